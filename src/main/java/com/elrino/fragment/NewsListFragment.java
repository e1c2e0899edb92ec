/*
 * Lists news through NewsAdapter, filled first with the list Cache already holds and replaced when
 * Cache calls onDataUpdated with newer data. The layout counts as a tablet only when the hosting
 * activity is a MainActivityTablet. On a tablet the selected item is kept in the adapter, saved
 * across recreation, and passed to the activity through OnNewsSelectedListener. On a phone a tap
 * puts a NewsDetaledFragment in the container and adds it to the back stack.
 */
package com.elrino.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elrino.R;
import com.elrino.activity.MainActivityTablet;
import com.elrino.adapter.NewsAdapter;
import com.elrino.cache.Cache;
import com.elrino.model.News;

import java.util.List;

/**
 * List of news. On a phone a tapped news item replaces the list; on a tablet it is handed to the
 * activity, which shows it beside the list.
 */
public class NewsListFragment extends Fragment implements Cache.CacheNewsListener, AdapterView.OnItemClickListener {

	/**
	 * Bundle key for the adapter's selected news; it is saved on every layout but read back only
	 * on a tablet.
	 */
	private static final String STATE_SELECTED_NEWS = "mSelectedNews";

	private ListView mListView;
	private NewsAdapter adapter;

	/**
	 * The activity is cast to this type without a check, so on a tablet the activity must
	 * implement it.
	 */
	public interface OnNewsSelectedListener {
		public void onNewsSelected(News news);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_news_list, null);
		mListView = (ListView) v.findViewById(R.id.fragments_news_list_listView);
		mListView.setOnItemClickListener(this);

		// cached news now, the server's later through onDataUpdated
		adapter = new NewsAdapter(Cache.getInstance().getNewsList(this), getActivity(), isTabletLayout());
		mListView.setAdapter(adapter);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Phones keep no selection, because the detail screen replaces the list.
		if (isTabletLayout()) {
			// After recreation the saved selection is used; on first creation the adapter's first
			// news is selected.
			News selectedNews = savedInstanceState != null
					? (News) savedInstanceState.getSerializable(STATE_SELECTED_NEWS) : adapter.getFirstNews();
			adapter.setSelectedNews(selectedNews, mListView);
			((OnNewsSelectedListener) getActivity()).onNewsSelected(selectedNews);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(STATE_SELECTED_NEWS, adapter.getSelectedNews());
	}

	private boolean isTabletLayout() {
		return getActivity() != null && getActivity() instanceof MainActivityTablet;
	}

	@Override
	public void onDataUpdated(final List<News> newsList) {
		// A callback that arrives after the fragment is detached is dropped. Otherwise the adapter
		// and list are replaced on the UI thread, whatever thread makes the call.
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A fresh adapter replaces the old one, and the selection moves to the first
					// news of the new list.
					adapter = new NewsAdapter(newsList, getActivity(), isTabletLayout());
					mListView.setAdapter(adapter);
					adapter.setSelectedNews(adapter.getFirstNews(), mListView);
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		News news = adapter.getItem(position);
		// A null item is ignored, so the click neither selects nor opens anything.
		if (news == null) {
			return;
		}
		if (isTabletLayout()) {
			// The adapter highlights the row, the activity shows the news beside the list, and the
			// slide animation then runs.
			adapter.setSelectedNews(news, mListView);
			((OnNewsSelectedListener) getActivity()).onNewsSelected(news);
			((MainActivityTablet) getActivity()).startRightToLeftAnimation();
		} else {
			// setNews runs before the fragment has a view, so the news is stored and drawn later
			// in onCreateView.
			NewsDetaledFragment newsDetailedFrag = new NewsDetaledFragment();
			newsDetailedFrag.setNews(news);
			FragmentTransaction fTrans = getActivity().getSupportFragmentManager().beginTransaction();
			// The back stack entry lets Back bring the list back.
			fTrans.replace(R.id.activity_news_fragment_container_relativeLayout, newsDetailedFrag).addToBackStack(null);
			fTrans.commit();
		}
	}
}
