/*
 * Shows the schedule of one block in a pinned-section list, with two ScheduleAdapters over the
 * same events: one for the full list and one, built with its last flag set, for the "my" list. The
 * segment buttons choose between them. On the first onResume both adapters are built from the
 * Cache, and the fragment passes itself in as the schedules listener. Fresh lists that arrive
 * later through onDataUpdated are applied on the UI thread. Tapping an event's add control either
 * removes it at once or asks for a reminder delay, through the inline button strip on phones or a
 * dialog on tablets. The chosen delay goes to addToUsersSchedule, which updates UserScheduleDao
 * and ScheduleAlarmManager. currentList and currentItem are kept in the saved-state bundle.
 */
package com.elrino.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrino.R;
import com.elrino.activity.MainActivityTablet;
import com.elrino.adapter.ScheduleAdapter;
import com.elrino.alarm.ScheduleAlarmManager;
import com.elrino.cache.Block;
import com.elrino.cache.Cache;
import com.elrino.cache.dao.UserScheduleDao;
import com.elrino.model.Room;
import com.elrino.model.ScheduleItem;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.List;

public class ScheduleFragment extends Fragment implements View.OnClickListener,
							Cache.CacheSchedulesListener,
							ScheduleAdapter.OnScheduleAddClickListener,
							ScheduleAddEventDialog.OnAddEventDialogListener,
							ScheduleFilterDialog.OnFilterDialogListener {
	// ARGUMENTS
	private static final String ARG_BLOCK_ID = "blockId";
	// STATES
	private static final String STATE_SELECTED_LIST = "selected_list";
	private static final String STATE_BLOCK_ID = "blockId";
	private static final String STATE_SELECTED_ITEM = "selected_item";
	// SCHEDULE LISTS
	private static final int SCHEDULE_LIST_ALL = 0;
	private static final int SCHEDULE_LIST_MY = 1;
	private static final String TAG = ScheduleFragment.class.getSimpleName();
	/**
	 * Chooses the adapter that updateUI attaches; it is restored in onCreateView, so the same tab
	 * is shown after recreation.
	 */
	private int currentList = SCHEDULE_LIST_ALL;
	/**
	 * Position of the last clicked row, or -1 when none has been clicked; on tablets onResume
	 * reselects it.
	 */
	private int currentItem = -1;
	// FIELDS
	private Block block;
	/**
	 * Receives the selected item from handleItemClick; it may stay null, and clicks then only
	 * update the selection.
	 */
	private OnScheduleItemClickListener listener;
	// MODEL 
	private ScheduleAdapter adapter;
	private ScheduleAdapter adapterUser;
	private List<ScheduleItem> schedule;
	private List<Room> rooms;
	// UI
	private PinnedSectionListView listView;
	private TextView allListButton;
	private TextView myListButton;
	private View buttonsContainer;
	/**
	 * Event waiting for a reminder choice; set in onScheduleAddClick and read by
	 * addToUsersSchedule.
	 */
	private ScheduleItem currentEvent;
	
	/**
	 * Only the block's int value goes into the arguments, and onCreate turns it back with
	 * Block.valueOf, so block must not be null here.
	 */
	public static ScheduleFragment newInstance(Block block) {
		ScheduleFragment fragment = new ScheduleFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_BLOCK_ID, block.getValue());
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Without arguments block stays null and is passed as null to Cache.getSchedulesList
			// in onResume.
			block = Block.valueOf(getArguments().getInt(ARG_BLOCK_ID));
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_schedule, container, false);
		listView = (PinnedSectionListView) v.findViewById(R.id.list_view);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// On tablets the activity starts its slide animation before the click is handled.
				if (isTablet()) {
					((MainActivityTablet) getActivity()).startRightToLeftAnimation();
				}
				handleItemClick(parent, view, position, id);
			}
		});
		listView.setSelector(R.drawable.list_item_selector_phone);
		allListButton = (TextView) v.findViewById(R.id.button_1);
		allListButton.setOnClickListener(this);
		myListButton = (TextView) v.findViewById(R.id.button_3);
		myListButton.setOnClickListener(this);
		// SCHEDULE ADD BUTTONS
		buttonsContainer = v.findViewById(R.id.schedule_add_buttons_container);
		buttonsContainer.findViewById(R.id.schedule_cancel).setOnClickListener(this);
		buttonsContainer.findViewById(R.id.schedule_5_min).setOnClickListener(this);
		buttonsContainer.findViewById(R.id.schedule_10_min).setOnClickListener(this);
		buttonsContainer.findViewById(R.id.schedule_30_min).setOnClickListener(this);
		buttonsContainer.findViewById(R.id.schedule_60_min).setOnClickListener(this);
		buttonsContainer.findViewById(R.id.schedule_dont_remind).setOnClickListener(this);
		// Only tablets get a working filter button; on phones it is removed from the layout.
		if (isTablet()) {
			v.findViewById(R.id.schedule_filter_button).setOnClickListener(this);
		} else {
			v.findViewById(R.id.schedule_filter_button).setVisibility(View.GONE);
		}
		// Restored here, before onResume, so the tablet auto-selection in onResume sees the saved
		// currentItem.
		if (savedInstanceState != null) {
			currentList = savedInstanceState.getInt(STATE_SELECTED_LIST);
			currentItem = savedInstanceState.getInt(STATE_SELECTED_ITEM);
		}
		return v;
	}
	
	protected ListView getListView() {
		return listView;
	}
	
	/**
	 * Guarded so that calls made before the view exists do nothing.
	 */
	protected void setListAdapter(BaseAdapter adapter) {
		if (listView != null) {
			listView.setAdapter(adapter);
		}
	}
	
	protected ListAdapter getListAdapter() {
		return listView != null ? listView.getAdapter() : null;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_SELECTED_LIST, currentList);
		outState.putInt(STATE_SELECTED_ITEM, currentItem);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.schedule_cancel:
			showButtonsContainer(false);
			break;
		// LIST BUTTONS
		case R.id.button_1:
			// The list is disabled while the delay button strip is open, so switching tabs waits
			// until the user picks a delay or cancels.
			if (currentList != SCHEDULE_LIST_ALL && getListView().isEnabled()) {
				currentList = SCHEDULE_LIST_ALL;
				updateUI();
			}
			break;
		case R.id.button_3:
			if (currentList != SCHEDULE_LIST_MY && getListView().isEnabled()) {
				currentList = SCHEDULE_LIST_MY;
				updateUI();
			}
			break;
		// TABLET
		case R.id.schedule_filter_button:
			showFilterDialog();
			break;
		// SCHEDULE ADD BUTTONS
		case R.id.schedule_5_min:
			// The number is the reminder lead time in minutes; 0 below adds the event without an
			// alarm.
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
	 * Colours the two segment buttons so that only the current one looks selected, then attaches
	 * the matching adapter; needs an attached activity to read the colours.
	 */
	private void updateUI() {
		allListButton.setBackgroundResource(currentList == SCHEDULE_LIST_ALL ? R.drawable.schedule_left_selected 
				: R.drawable.schedule_left);
		allListButton.setTextColor(getActivity().getResources().getColor(
				currentList == SCHEDULE_LIST_ALL ? android.R.color.white : R.color.schedule_red));
		myListButton.setBackgroundResource(currentList == SCHEDULE_LIST_MY ? R.drawable.schedule_right_selected 
				: R.drawable.schedule_right);
		myListButton.setTextColor(getActivity().getResources().getColor(
				currentList == SCHEDULE_LIST_MY ? android.R.color.white : R.color.schedule_red));
		setListAdapter(currentList == SCHEDULE_LIST_ALL ? adapter : adapterUser);
	}
	
	/**
	 * Only position is read, which lets onResume call this with null parent and view. currentItem
	 * is set before the lookup, so it is saved even when the row holds no item.
	 */
	public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
		currentItem = position;
		ScheduleAdapter currentAdapter = (ScheduleAdapter) getListAdapter();
		ScheduleItem item = (ScheduleItem) currentAdapter.getItem(position);
		if (listener != null && item != null) {
			listener.scheduleItemSelected(item);
		}
		if (item != null && isTablet()) {
			currentAdapter.setSelectedEvent(item, getListView());
		}
	}
	
	@Override
	public void onDataUpdated(final List<ScheduleItem> schedulesList) {
		// Called with results from the Cache; the work is moved to the UI thread and dropped when
		// the fragment is not attached. Rooms are read again from the Cache.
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
	
	// FILTER
	
	public void setFilter(boolean[] selection) {
		// A null selection is ignored. Both adapters get the same array, so the two lists always
		// filter alike.
		if (selection != null) {
			if (adapter != null) {
				adapter.setFilter(selection);
			}
			if (adapterUser != null) {
				adapterUser.setFilter(selection);
			}
		}
	}
	
	public boolean[] getFilter() {
		// Read from the full-list adapter alone, because setFilter keeps both adapters equal.
		return adapter != null ? adapter.getFilter() : null;
	}
	
	private void showFilterDialog() {
		ScheduleFilterDialog dialog = new ScheduleFilterDialog();
		dialog.setFilter(getFilter());
		dialog.setOnFilterDialogListener(this);
		dialog.setTargetFragment(this, 0);
		dialog.show(getFragmentManager(), "schedule_filter_dialog");
	}

	@Override
	public void onFilterDialogFinished(boolean[] selection) {
		setFilter(selection);
	}
	
	@Override
	public void onScheduleAddClick(ScheduleItem event) {
		// A second tap on an event already in the user's schedule removes it and its alarm right
		// away, with no confirmation.
		boolean isInUsersSchedule = UserScheduleDao.isInUsersSchedule(event.getId());
		// Removal refreshes the adapters without new lists, and on tablets refreshes the details
		// pane.
		if (isInUsersSchedule) { // REMOVE EVENT
			UserScheduleDao.removeSchedule(event.getId());
			ScheduleAlarmManager.removeAlarm(getActivity(), event);
			updateAdapters(null, null);
			updateDetailsFragment();
		} else { // ASK ABOUT NOTIFICATION DELAY
			currentEvent = event;
			showButtonsContainer(true);
		}
	}
	
	/**
	 * Showing on a tablet opens a dialog and leaves the list usable. Otherwise the inline strip is
	 * toggled, and the list is disabled while the strip is visible. Hiding always takes the second
	 * branch.
	 */
	private void showButtonsContainer(boolean show) {
		if (show && isTablet()) { 
			ScheduleAddEventDialog dialog = new ScheduleAddEventDialog();
			dialog.setOnAddEventDialogListener(ScheduleFragment.this);
			dialog.show(getFragmentManager(), "add_schedule_dialog");
		} else {
			getListView().setEnabled(!show);
			getListView().setClickable(!show);
			buttonsContainer.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}
	
	private boolean isTablet() {
		return getActivity() != null && getActivity() instanceof MainActivityTablet;
	}
	
	private void addToUsersSchedule(int minutes) {
		// currentEvent must have been set by onScheduleAddClick. Membership is checked again, so a
		// delay choice for an event that is already stored removes it instead.
		boolean isInUsersSchedule = UserScheduleDao.isInUsersSchedule(currentEvent.getId());
		if (isInUsersSchedule) { // REMOVE
			UserScheduleDao.removeSchedule(currentEvent.getId());
			ScheduleAlarmManager.removeAlarm(getActivity(), currentEvent);
		} else { 
			// ADD TO SCHEDULE
			UserScheduleDao.addSchedule(currentEvent.getId());
			// "Don't remind" passes 0, which stores the event without scheduling an alarm.
			if (minutes > 0) {
				ScheduleAlarmManager.addAlarm(getActivity(), currentEvent, minutes, isTablet());
			}
		}
		showButtonsContainer(false);
		updateAdapters(null, null);
	}

	@Override
	public void onAddEventDialogFinished(int minutes) {
		addToUsersSchedule(minutes);
		// Dialog choices come only from tablets, so the details pane is refreshed here as well.
		updateDetailsFragment();
	}
	
	private void updateDetailsFragment() {
		if (isTablet()) {
			// The details fragment is found by a tag equal to its class name; if it is absent,
			// nothing is refreshed.
			ScheduleDetailsFragment fragment = (ScheduleDetailsFragment) getFragmentManager().
					findFragmentByTag(ScheduleDetailsFragment.class.getName());
			if (fragment != null) {
				fragment.updateUI();
			}
		}
	}
	
	// LISTENER
	
	public void setOnScheduleItemClickListener(OnScheduleItemClickListener listener) {
		this.listener = listener;
	}
	
	public interface OnScheduleItemClickListener {
		void scheduleItemSelected(ScheduleItem selectedItem);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Adapters are built once, on the first resume. Later resumes only refresh them, and the
		// tablet auto-selection below does not run again; a view made anew, as on return from the
		// back stack, gets its adapter and button look back.
		if (adapter != null && adapterUser != null) {
			updateAdapters(null, null);
			// After the view is rebuilt, the new list has no adapter, so updateUI reattaches one
			// and repaints the buttons.
			if (getListAdapter() == null) {
				updateUI();
			}
		} else {
			boolean isTablet = isTablet();
			rooms = Cache.getInstance().getRoomsList();
			// The Cache gets this fragment as listener, so fuller data may arrive later through
			// onDataUpdated.
			schedule = Cache.getInstance().getSchedulesList(this, block);
			adapter = new ScheduleAdapter(getActivity(), schedule, rooms, false);
			adapter.setOnScheduleButtonClickListener(ScheduleFragment.this);
			adapter.setIsTabled(isTablet);
			// Both adapters share the same schedule and rooms lists.
			adapterUser = new ScheduleAdapter(getActivity(), schedule, rooms, true);
			adapterUser.setOnScheduleButtonClickListener(ScheduleFragment.this);
			adapterUser.setIsTabled(isTablet);
			updateUI();
			// A saved position is reselected only if it lies inside the list. For example, with 10
			// rows, currentItem 4 selects row 4, 12 selects nothing, and -1 selects position 1.
			if (isTablet()) {
				if (currentItem >= 0) {
					if (getListAdapter() != null && getListAdapter().getCount() > 0
							&& currentItem < getListAdapter().getCount()) {
						handleItemClick(null, null, currentItem, 0);
					}
				} else {
					if (getListAdapter() != null && getListAdapter().getCount() > 0) {
						handleItemClick(null, null, 1, 0);
					}
				}
			}
		}
	}
	
	/**
	 * Both adapters must exist, so this is only valid after the first onResume.
	 */
	public void updateAdapters(List<ScheduleItem> schedulesList, List<Room> roomsList) {
		adapter.updateData(schedulesList, roomsList);
		adapterUser.updateData(schedulesList, roomsList);
	}
	
}
