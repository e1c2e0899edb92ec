/*
 * Lists the Media entries under one parent, taken from the shared Cache and filtered by parent id.
 * Cache.getMedia is given this fragment as its listener, and onDataUpdated later filters the new
 * data again on the UI thread. On a phone a click opens a nested list activity for items with
 * inner items, or the item activity otherwise. On a tablet the item is marked selected and passed
 * to the host activity, which must implement OnMediaSelectedListener. The selected item survives
 * recreation through saved state.
 */
package com.elrino.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elrino.R;
import com.elrino.activity.MainActivityTablet;
import com.elrino.activity.MediaItemActivityPhone;
import com.elrino.activity.MediaListActivityPhone;
import com.elrino.adapter.MediaAdapter;
import com.elrino.cache.Cache;
import com.elrino.model.Media;

import java.util.ArrayList;
import java.util.List;

public class MediaListFragment extends Fragment implements Cache.CacheMediaListener {

	public static final String TAG = MediaListFragment.class.getSimpleName();
	private static final String ARG_MEDIA_PARENT_ID = "mediaParentId";
	private static final String STATE_MEDIA_ITEM = "mediaItem";
	
	private MediaAdapter adapter;
	private ListView listView;
	/**
	 * Zero or negative selects top-level items; see sortItemByParentId.
	 */
	private long mediaParentId;

	public static MediaListFragment newInstance(long mediaParentId) {
		MediaListFragment fragment = new MediaListFragment();
		Bundle args = new Bundle();
		args.putLong(ARG_MEDIA_PARENT_ID, mediaParentId);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mediaParentId = getArguments().getLong(ARG_MEDIA_PARENT_ID);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_media_list, null);

		listView = (ListView) view.findViewById(R.id.fragment_media_list_view);
		// The adapter is kept in a field because the click, restore and update callbacks all use
		// it.
		listView.setAdapter(adapter = new MediaAdapter(getActivity(), isTabletLayout()));
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isTabletLayout()) {
					((MainActivityTablet) getActivity()).startRightToLeftAnimation();
				}
				handleMediaItemClicked(adapter.getItem(position));
			}
		});
		
		// The Cache may return null; sortItemByParentId passes null through to adapter.update
		// unchanged.
		List<Media> items = Cache.getInstance().getMedia(this);
		items = sortItemByParentId(mediaParentId, items);
		adapter.update(items);
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(STATE_MEDIA_ITEM, adapter.getSelectedItem());
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Media item;
		// Restores the saved selection, or else selects the first item. On a tablet the host is
		// told right away so the detail pane matches the list.
		if (savedInstanceState != null) {
			item = (Media) savedInstanceState.getSerializable(STATE_MEDIA_ITEM);
			adapter.setSelectedItem(item, listView);
		}
		else {
			item = adapter.getFirstItem();
			adapter.setSelectedItem(item, listView);
		}
		
		if (isTabletLayout()) {
			((OnMediaSelectedListener) getActivity()).onMediaSelected(item);
		}
	}

	private void handleMediaItemClicked(Media item) {
		if (!isTabletLayout()) {
			if (item.getInnerItemCount() > 0) {
				Intent intent = new Intent(getActivity(), MediaListActivityPhone.class);
				intent.putExtra(MediaListActivityPhone.EXTRA_PARENT_MEDIA_ITEM, item);
				startActivity(intent);
			}
			else {
				Intent intent = new Intent(getActivity(), MediaItemActivityPhone.class);
				intent.putExtra(MediaItemActivityPhone.EXTRA_MEDIA_ITEM, item);
				startActivity(intent);
			}
		}
		else {
			adapter.setSelectedItem(item, listView);
			((OnMediaSelectedListener) getActivity()).onMediaSelected(item);
		}
	}
	
	private boolean isTabletLayout() {
		return (getActivity() != null) && (getActivity() instanceof MainActivityTablet);
	}
    
    public interface OnMediaSelectedListener {
        void onMediaSelected(Media item);
    }

	/**
	 * Filters without changing order. With parentId 5, only items whose parent is 5 are kept. With
	 * parentId 0, items whose parent is 0 or below are kept. Returns null for null input.
	 */
	private List<Media> sortItemByParentId(long parentId, List<Media> items) {
		if (items == null) {
			return null;
		}
		List<Media> outputList = new ArrayList<Media>();
		for (Media item : items) {
			if (parentId > 0 && item.getParentId() == parentId) {
				outputList.add(item);
			}
			else if (parentId <= 0 && item.getParentId() <= 0) {
				outputList.add(item);
			}
		}
		return outputList;
	}

	@Override
	public void onDataUpdated(final List<Media> media) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					List<Media> sortedItems = sortItemByParentId(mediaParentId, media);
					adapter.update(sortedItems);
					if (isTabletLayout() && adapter.getSelectedItem() == null) {
						if (adapter.getCount() > 0) {
							handleMediaItemClicked(adapter.getFirstItem());
						}
					}
				}
			});
		}
	}
}
