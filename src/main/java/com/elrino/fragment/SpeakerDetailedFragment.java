/*
 * Shows one speaker's details (name, short topic, HTML biography in a WebView, photo) above a list
 * of that speaker's events, with the same add-to-my-schedule flow as the schedule list.
 * setSpeakerData fills the views and builds or refreshes the single ScheduleAdapter from the
 * Cache. The Cache may later deliver the speaker's events through onDataUpdated, which applies
 * them on the UI thread. Tapping an event opens its details, through the activity's
 * ScheduleSelectedFromSpeakerListener on tablets or by starting ScheduleDetailsActivity on phones.
 * selectedSpeaker goes into the saved state, so the views are refilled after recreation.
 */
package com.elrino.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrino.R;
import com.elrino.activity.MainActivityTablet;
import com.elrino.activity.ScheduleDetailsActivity;
import com.elrino.adapter.ScheduleAdapter;
import com.elrino.alarm.ScheduleAlarmManager;
import com.elrino.cache.Block;
import com.elrino.cache.Cache;
import com.elrino.cache.dao.UserScheduleDao;
import com.elrino.html.HtmlWrapper;
import com.elrino.model.Room;
import com.elrino.model.ScheduleItem;
import com.elrino.model.Speeker;
import com.elrino.util.AppWebViewClient;
import com.elrino.util.RSImageLoader;
import com.elrino.widget.TopSlidingLayout;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class SpeakerDetailedFragment extends Fragment implements 
											AdapterView.OnItemClickListener,
											View.OnClickListener,
											ScheduleAddEventDialog.OnAddEventDialogListener,
											ScheduleAdapter.OnScheduleAddClickListener,
											Cache.CacheSchedulesOfSpeakerListener {
	
	private static final String STATE_SELECTED_SPEAKER = "selectedSpeaker";
	private TextView personTextView;
	private TextView topicTextView;
	private TopSlidingLayout slidingLayout;
	private WebView webView;
	private ImageView speakerImageView;
	/**
	 * May be set through setSpeakerData before the views exist; onCreateView then applies it.
	 */
	private Speeker selectedSpeaker;
	private ScheduleAdapter adapter;
	private List<ScheduleItem> schedule;
	private List<Room> rooms;
	private PinnedSectionListView listView;
	private View buttonsContainer;
	private ScheduleItem currentEvent;
	
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
    	// Restored before setSpeakerData runs below, so a recreated view shows the same speaker.
    	if(savedInstanceState!=null) {
    		selectedSpeaker=(Speeker) savedInstanceState.getSerializable(STATE_SELECTED_SPEAKER);
    	}
    	View v = inflater.inflate(R.layout.fragment_speakers_detailed, null);
    	v.findViewById(R.id.fragment_speaker_detail_sliding_header).setVisibility(View.GONE);
    	personTextView=(TextView)v.findViewById(R.id.speakers_detailed_person_textView);
    	topicTextView=(TextView)v.findViewById(R.id.speakers_detailed_topic_textView);
    	slidingLayout=(TopSlidingLayout) v.findViewById(R.id.fragment_map_sliding_panel);
    	webView=(WebView)v.findViewById(R.id.speakers_detailed_webView);
    	webView.setWebViewClient(new AppWebViewClient(getActivity().getApplicationContext()));
    	speakerImageView=(ImageView)v.findViewById(R.id.speakers_detailed_speaker_photo_imageView);
    	// listView is assigned only further down, so on a first creation this call cannot attach
    	// the adapter. The posted updateUI runs after onCreateView returns, once listView points
    	// at this view's list.
    	setSpeakerData(selectedSpeaker);
    	v.post(new Runnable() {
			@Override
			public void run() {
				updateUI();
			}
		});
    	listView=((PinnedSectionListView)v.findViewById(R.id.list_view));
    	listView.setOnItemClickListener(this);
    	// SCHEDULE ADD BUTTONS
    	buttonsContainer = v.findViewById(R.id.schedule_add_buttons_container);
		buttonsContainer.findViewById(R.id.schedule_cancel).setOnClickListener(this);
		buttonsContainer.findViewById(R.id.schedule_5_min).setOnClickListener(this);
		buttonsContainer.findViewById(R.id.schedule_10_min).setOnClickListener(this);
		buttonsContainer.findViewById(R.id.schedule_30_min).setOnClickListener(this);
		buttonsContainer.findViewById(R.id.schedule_60_min).setOnClickListener(this);
		buttonsContainer.findViewById(R.id.schedule_dont_remind).setOnClickListener(this);
    	return v;
    }
    	
    /**
     * Public so another screen can switch the speaker. Without views only the field is stored;
     * with views it closes an open sliding panel and refills everything. The speaker id is turned
     * into a string for the Cache lookup.
     */
    public void setSpeakerData(Speeker selectedSpeaker) {
    	this.selectedSpeaker = selectedSpeaker;
    	if(slidingLayout!=null) {
    		if(slidingLayout.isOpened()) {
    			slidingLayout.close();
    		}
    	}
    	if(selectedSpeaker!=null && 
    			personTextView!=null &&
    			topicTextView!=null&&
    			webView!=null &&
    			speakerImageView!=null) {
    		    personTextView.setText(selectedSpeaker.getTitle());
    		    topicTextView.setText(selectedSpeaker.getHtmlContentShort());
    		    // Entities in the stored HTML are unescaped before wrapping, and the page is
    		    // loaded with no base URL.
    		    String htmlContent = HtmlWrapper.wrapHtmlContent(StringEscapeUtils.unescapeHtml4(selectedSpeaker.getHtmlContent()));
    		    webView.loadDataWithBaseURL(null, htmlContent, "text/html; charset=utf-8", "utf-8", null);
    		    // The placeholder replaces the previous speaker's photo first; a load starts only
    		    // when extUrl is non-empty.
    		    speakerImageView.setImageResource(R.drawable.placeholder);
    			String extUrl = selectedSpeaker.getExtUrl();
    			if(extUrl!=null && extUrl.length()>0) {
    				RSImageLoader.loadSpeakerImage(getActivity().getAssets(), selectedSpeaker.getExtUrl(), speakerImageView, true);
    			}
    			
    			
    			if (selectedSpeaker != null) {
    				// The first speaker builds the adapter with rooms; later speakers refetch
    				// their events and hand them to the existing adapter with null rooms.
    				if (adapter == null) {
    					boolean tablet = isTablet();
    					rooms = Cache.getInstance().getRoomsList();
    					schedule = Cache.getInstance().getSchedulesOfSpeakerList(Long.toString(selectedSpeaker.getId()), this);
    					adapter = new ScheduleAdapter(getActivity(), schedule, rooms, false);
    					adapter.setOnScheduleButtonClickListener(this);
    					adapter.setIsTabled(tablet);
    					updateUI();
    				} else {
    					schedule = Cache.getInstance().getSchedulesOfSpeakerList(Long.toString(selectedSpeaker.getId()), this);
    					updateAdapters(schedule, null);
    					updateUI();
    				}
    			}
    			
    			
    	}
    }
    
    /**
     * Reattaches the adapter on each call, so it also works after listView is replaced by a
     * recreated view.
     */
    private void updateUI() {
    	if (adapter != null) {
			setListAdapter(adapter);
			adapter.notifyDataSetChanged();
		} 
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putSerializable(STATE_SELECTED_SPEAKER, selectedSpeaker);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// On tablets the details title is set to the speaker heading each time the fragment
    	// resumes.
    	if (isTablet() && getActivity() instanceof MainActivityTablet) {
    		((MainActivityTablet) getActivity()).setDetailsTitleFromFragment(getString(R.string.activity_home_speaker_text));
    	}
    	
    }
    
    @Override
    public void onScheduleAddClick(ScheduleItem event) {
		boolean isInUsersSchedule = UserScheduleDao.isInUsersSchedule(event.getId());
		// A second tap removes the event and its alarm at once.
		if (isInUsersSchedule) { // REMOVE EVENT
			UserScheduleDao.removeSchedule(event.getId());
			ScheduleAlarmManager.removeAlarm(getActivity(), event);
			// Unlike the schedule list, no details pane is refreshed here.
			updateAdapters(null, null);
		} else { // ASK ABOUT NOTIFICATION DELAY
			currentEvent = event;
			showButtonsContainer(true);
		}
	}
    
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter attached to the list is always a ScheduleAdapter, which the cast relies on.
		ScheduleAdapter currentAdapter = (ScheduleAdapter) getListAdapter();
		ScheduleItem item = (ScheduleItem) currentAdapter.getItem(position);
		scheduleItemSelected(item);
	}

	/**
	 * On tablets the activity must implement ScheduleSelectedFromSpeakerListener, or the cast
	 * throws. Phones start the details activity with the SCHEDULE block and the event as extras.
	 */
	public void scheduleItemSelected(ScheduleItem selectedItem) {
		if (isTablet()) {
			((ScheduleSelectedFromSpeakerListener) getActivity()).onScheduleSelectedFromSpeaker(selectedItem);
		} else {
			Intent intent = new Intent(getActivity(), ScheduleDetailsActivity.class);
			intent.putExtra(ScheduleDetailsActivity.EXTRA_BLOCK_ID, Block.SCHEDULE.getValue());
			intent.putExtra(ScheduleDetailsFragment.PARAM_SCHEDULE_EVENT, selectedItem);
			startActivity(intent);
		}
	}
    
    // TABLET
    
	public interface ScheduleSelectedFromSpeakerListener {
    	void onScheduleSelectedFromSpeaker(ScheduleItem selectedEvent);
    }

	// SCHEDULE ADD BUTTONS
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.schedule_cancel:
			showButtonsContainer(false);
			break;
		// SCHEDULE ADD BUTTONS
		case R.id.schedule_5_min:
			addToUsersSchedule(5);
			break;
		case R.id.schedule_10_min:
			addToUsersSchedule(10);
			break;
		case R.id.schedule_30_min:
			addToUsersSchedule(30);
			break;
		case R.id.schedule_60_min:
			addToUsersSchedule(60);
			break;
		case R.id.schedule_dont_remind:
			addToUsersSchedule(0);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Works the same way as in the schedule list: a dialog on tablets, otherwise the inline strip
	 * with the list disabled while it is shown.
	 */
	private void showButtonsContainer(boolean show) {
		if (show && isTablet()) { // TABLET
			ScheduleAddEventDialog dialog = new ScheduleAddEventDialog();
			dialog.setOnAddEventDialogListener(SpeakerDetailedFragment.this);
			dialog.show(getFragmentManager(), "add_schedule_dialog");
		} else {
			getListView().setEnabled(!show);
			getListView().setClickable(!show);
			buttonsContainer.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}
	
	protected ListView getListView() {
		return listView;
	}
	
	protected void setListAdapter(BaseAdapter adapter) {
		if (listView != null) {
			listView.setAdapter(adapter);
		}
	}
	
	protected ListAdapter getListAdapter() {
		return listView != null ? listView.getAdapter() : null;
	}
	
	private boolean isTablet() {
		return getActivity() != null && getActivity() instanceof MainActivityTablet;
	}
	
	/**
	 * currentEvent must already be set. A delay of 0 stores the event without an alarm, and an
	 * event that is already stored is removed instead.
	 */
	private void addToUsersSchedule(int minutes) {
		boolean isInUsersSchedule = UserScheduleDao.isInUsersSchedule(currentEvent.getId());
		if (isInUsersSchedule) { // REMOVE
			UserScheduleDao.removeSchedule(currentEvent.getId());
			ScheduleAlarmManager.removeAlarm(getActivity(), currentEvent);
		} else { // ADD TO SCHEDULE
			UserScheduleDao.addSchedule(currentEvent.getId());
			if (minutes > 0) {
				ScheduleAlarmManager.addAlarm(getActivity(), currentEvent, minutes, isTablet());
			}
		}
		showButtonsContainer(false);
		updateAdapters(null, null);
	}
	
	/**
	 * adapter must exist; add clicks come only from that adapter, so it is always set when this
	 * runs from them.
	 */
	public void updateAdapters(List<ScheduleItem> schedulesList, List<Room> roomsList) {
		adapter.updateData(schedulesList, roomsList);
	}

	@Override
	public void onAddEventDialogFinished(int minutes) {
		addToUsersSchedule(minutes);
	}
	
	@Override
	public void onDataUpdated(final List<ScheduleItem> schedulesList) {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					rooms = Cache.getInstance().getRoomsList();
					schedule = schedulesList;
					updateAdapters(schedule, rooms);
					updateUI();
				}
			});
		}
	}
}
