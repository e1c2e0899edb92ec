/*
 * Shows one level of a nested news list from the Cache; contentId selects the level, and 0 is the
 * top level, which shows no back bar. Tapping an entry with no child items opens its details, and
 * an entry with children opens another instance of this fragment for that id. On tablets both go
 * through MainActivityTablet; on phones both go through fragment transactions added to the back
 * stack. The selected entry and the level survive recreation through the saved state.
 * onDataUpdated installs a new adapter when the Cache delivers a new list.
 */
package com.elrino.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrino.R;
import com.elrino.activity.MainActivityTablet;
import com.elrino.adapter.NewsAdapter;
import com.elrino.cache.Cache;
import com.elrino.model.News;

import java.util.List;

public class AboutKZListFragment extends Fragment 
	implements Cache.CacheNewsListener, AdapterView.OnItemClickListener{

	private List<News> mNewsList;
	private ListView mListView;
	private NewsAdapter adapter;
    private long contentId;
    private TextView labelForBarTxtView;
    private String labelForbar;

	public AboutKZListFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, 
							 ViewGroup container, Bundle savedInstanceState) {
		
		// A restored nested list keeps its level; a new instance has only what onSaveInstanceState wrote.
		if (savedInstanceState != null) {
			contentId = savedInstanceState.getLong("contentId");
			labelForbar = savedInstanceState.getString("labelForbar");
		}
		View v = inflater.inflate(R.layout.fragment_aboutkz_list, null);
		mListView = (ListView)v.findViewById(R.id.fragments_news_list_listView);
		mListView.setOnItemClickListener(this);

		// load the list from cache
		mNewsList = Cache.getInstance().getAboutKzList(this, contentId);
		// onDataUpdated may later replace this adapter with a new one instead of updating it.
		adapter = new NewsAdapter(mNewsList, getActivity(), isTabletLayout());
        mListView.setAdapter(adapter);
        // Nested levels on tablets show a bar with a back button and the parent's title. The
        // button removes this fragment by the tag made of the class name and contentId, so it must
        // have been added under that same tag.
        if(isTabletLayout() && contentId != 0) {
            v.findViewById(R.id.kostyl_bar_about_kz).setVisibility(View.VISIBLE);
            v.findViewById(R.id.activity_news_header_back_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    fm.beginTransaction().remove(fm.findFragmentByTag(AboutKZListFragment.class.getName() + contentId)).commit();
                }
            });
            labelForBarTxtView = (TextView) v.findViewById(R.id.activity_news_title_text);
            labelForBarTxtView.setText(labelForbar);
        }

        return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        News selectedNews;
        // A restored fragment reselects the saved entry, while a new one selects the adapter's
        // first entry. On tablets the activity is told in both cases.
        if (savedInstanceState != null) {
            selectedNews = (News) savedInstanceState.getSerializable("mSelectedNews");
            adapter.setSelectedNews(selectedNews, mListView);
        } else {
            selectedNews = adapter.getFirstNews();
            adapter.setSelectedNews(selectedNews, mListView);
        }
        if (isTabletLayout())
        {
        	((OnNewsSelectedListener)getActivity()).onNewsSelected(selectedNews);
        }
        
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The selection is read from the list's current adapter, which is the one onDataUpdated
		// last installed.
		outState.putSerializable("mSelectedNews", ((NewsAdapter) mListView.getAdapter()).getSelectedNews());
		outState.putLong("contentId", contentId);
		outState.putString("labelForbar", labelForbar);
	}
	
	private boolean isTabletLayout()
	{
		return getActivity() != null && getActivity() instanceof MainActivityTablet;
	}
	
	
	/**
	 * Called with the selected entry on tablets, both when the view is created and on taps on leaf
	 * entries.
	 */
	public interface OnNewsSelectedListener {
		public void onNewsSelected(News news);
	}

	@Override
	public void onDataUpdated(final List<News> newsList) {
		Activity activity = getActivity();
		if(activity != null) {
			// The ListView is replaced on the UI thread. The new list selects its first entry,
			// which drops any earlier selection.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mNewsList = newsList;
					adapter = new NewsAdapter(mNewsList, getActivity(), isTabletLayout());
					mListView.setAdapter(adapter);
					adapter.setSelectedNews(adapter.getFirstNews(), mListView);
				}
			});
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		NewsAdapter currentAdapter = (NewsAdapter) mListView.getAdapter();
        News news = currentAdapter.getItem(position);
        
        if (news != null)
        {
        	if (isTabletLayout())
            {
            	// A getItems() of 0 marks a leaf with its own detail view; a nonzero count opens
            	// the entry as a nested list.
            	if (news.getItems() == 0)
            	{
	            	currentAdapter.setSelectedNews(news, mListView);
	        		((OnNewsSelectedListener)getActivity()).onNewsSelected(news);
	        		((MainActivityTablet)getActivity()).startRightToLeftAnimation();
            	} else {
            		((MainActivityTablet)getActivity()).aboutKzNestedSelected(news.getId(), news.getTitle());
            	}
            }
            else 
            { //=== Phone Detail News
            	if (news.getItems() == 0)
            	{
	        		// A phone leaf replaces the container with the detail fragment and goes on the
	        		// back stack, so Back returns to this list.
	        		FragmentTransaction fTrans = getActivity().getSupportFragmentManager().beginTransaction();
	        		NewsDetaledFragment newsDetailedFrag = new NewsDetaledFragment();
	        		newsDetailedFrag.setNews(news);
	        		fTrans.replace(R.id.activity_news_fragment_container_relativeLayout,
	        				newsDetailedFrag).addToBackStack(null);
	        		fTrans.commit();
            	} else {
            		// setContentId runs before commit, so the new fragment's onCreateView loads
            		// the level for the tapped entry's id.
            		FragmentTransaction fTrans = getActivity().getSupportFragmentManager().beginTransaction();
	        		AboutKZListFragment aboutKZListFragment = new AboutKZListFragment();
					aboutKZListFragment.setContentId(news.getId(), news.getTitle());
	        		fTrans.replace(R.id.activity_news_fragment_container_relativeLayout,
	        				aboutKZListFragment).addToBackStack(null);
	        		fTrans.commit();
            	}
            }
        }
	}

    /**
     * Must be called before the view is created, because onCreateView reads contentId to load the
     * list. After that, onSaveInstanceState keeps both values.
     */
    public void setContentId(long id, String labelForbar) {
        contentId = id;
        this.labelForbar = labelForbar;
    }
}
