/*
 * Holds the four tab buttons of the tablet home screen and keeps at most one of them highlighted.
 * A click goes through ClickListener, which records the tab id, tells the host activity through
 * OnTabClickListener and moves the highlight. onAttach rejects any activity that does not
 * implement that interface. On first creation the programme tab is clicked automatically. After
 * recreation the saved tab id restores only the highlight, without notifying the activity again.
 */
package com.elrino.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrino.R;
import com.elrino.activity.MainActivityTablet;

public class HomeFragment extends Fragment {

	
	private View.OnClickListener onClickListener;
	private View[] buttons;
	private View parent;
	/**
	 * -1 means no tab is selected, and unselectAll resets to it.
	 */
	private int selectedTabId = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parent = inflater.inflate(R.layout.fragment_home_tablet, container, false);
		int[] ids = new int[]{
			R.id.activity_home_business_programm_imageView,	
			R.id.activity_home_speakers_imageView,
			R.id.activity_home_partners_imageView,
			R.id.activity_home_info_imageView 
	};
		buttons = new View[ids.length];
		this.onClickListener = new ClickListener();
		// All buttons share one listener. The buttons array keeps them in the order of ids for the
		// later highlight loops.
		for(int i = 0; i < ids.length; i++) {
			int id = ids[i];
			View button = parent.findViewById(id);
			button.setOnClickListener(onClickListener);
			buttons[i] = button;
		}
		return parent;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		boolean isShowNewsTab = true;
		// A positive scheduleItemId in the launch intent opens the programme tab on first creation;
		// a restored fragment keeps the tab it had.
		if (savedInstanceState == null && getActivity().getIntent() != null &&
				getActivity().getIntent().getExtras() != null &&
				getActivity().getIntent().getExtras().getLong(MainActivityTablet.EXTRA_SCHEDULE_ITEM_ID, -1) > 0){
			// Clearing this flag keeps the first-setup branch below from clicking the same tab a
			// second time.
			isShowNewsTab = false;
			onClickListener.onClick(parent.findViewById(R.id.activity_home_business_programm_imageView));
		}
		
		if(savedInstanceState == null && isShowNewsTab) { // first setup
			onClickListener.onClick(parent.findViewById(R.id.activity_home_business_programm_imageView));
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("selectedTabId", selectedTabId);
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Only the highlight is restored; onTabClick is not called again.
		if (savedInstanceState != null) {
			selectedTabId = savedInstanceState.getInt("selectedTabId");
			if (buttons != null)
			for (View view : buttons) {
				if (view.getId() == selectedTabId)
					view.setSelected(true);
			}
		}
	}

	public void unselectAll() {
		for (View view : buttons) {
			view.setSelected(false);
		}
		selectedTabId = -1;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		if(!(activity instanceof OnTabClickListener)) {
			throw new RuntimeException("Activity must implement HomeFragment.OnTabClickListener");
		}
	}
	
	/**
	 * Highlights the button whose id matches and clears the rest, without changing selectedTabId
	 * or notifying the activity.
	 */
	public void setSelected(int res_id) {
		for (View v: buttons) {
			if (v.getId() != res_id) {
				v.setSelected(false);
			} else {
				v.setSelected(true);
			}
		}
	}
	
	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Records the tab for onSaveInstanceState, notifies the activity, then highlights the
			// clicked view and clears the others.
			selectedTabId = view.getId();
			((OnTabClickListener)getActivity()).onTabClick(view.getId());
			view.setSelected(true);
			for(View v: buttons) {
				if(v != view) {
					v.setSelected(false);
				}
			}
		}
	}
	
	
	public static interface OnTabClickListener {
		public void onTabClick(int tabId);
	}
}
