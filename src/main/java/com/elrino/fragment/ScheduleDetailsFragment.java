/*
 * Shows one schedule event and the next event in the same room in two containers, with the event's
 * HTML in a WebView, and lets the user add or remove either event from a personal schedule with an
 * optional reminder. onCreate resolves the current event from saved state or the activity intent,
 * and findNextEvent picks the earliest later event in the same real room within the block.
 * setScheduleEvent repeats that lookup whenever the shown event changes, then updateHtmlContent
 * and updateUI redraw. A click on an add button sets selectedEvent, which addToUsersSchedule reads
 * later, so a reminder choice must always follow such a click. On a MainActivityTablet the
 * reminder is chosen in ScheduleAddEventDialog and the master ScheduleFragment is refreshed;
 * otherwise an inline button panel is shown.
 */
package com.elrino.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrino.R;
import com.elrino.activity.MainActivityTablet;
import com.elrino.adapter.ScheduleAdapter;
import com.elrino.alarm.ScheduleAlarmManager;
import com.elrino.cache.Block;
import com.elrino.cache.Cache;
import com.elrino.cache.dao.SchedulesDao;
import com.elrino.cache.dao.UserScheduleDao;
import com.elrino.html.HtmlWrapper;
import com.elrino.model.Room;
import com.elrino.model.ScheduleItem;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

public class ScheduleDetailsFragment extends Fragment implements View.OnClickListener, ScheduleAddEventDialog.OnAddEventDialogListener {

    /**
     * Intent extra keys: a serialized event is read first, the id is the fallback looked up in
     * SchedulesDao.
     */
    public static final String PARAM_SCHEDULE_EVENT = "schedule_event";
    public static final String PARAM_SCHEDULE_EVENT_ID = "scheduleItemId";
    /**
     * Holds the block as its int value, which newInstance writes and onCreate turns back with
     * Block.valueOf.
     */
    private static final String ARG_BLOCK_ID = "blockId";
    private static final String STATE_CURRENT_EVENT = "currentEvent";
    private static final String STATE_NEXT_EVENT = "nextEvent";
    private WebView webView;
    private View buttonsContainer;
    /**
     * Keyed by room id; stays null when the cache has no rooms list, and then every room color
     * falls back to white.
     */
    private Map<Long, Room> roomsMap;
    private ScheduleItem currentEvent;
    /**
     * Set only by the add-button branch of onClick; addToUsersSchedule and
     * updateButtonForSelectedEvent both dereference it.
     */
    private ScheduleItem selectedEvent;
    private ScheduleItem nextEvent;
    private Block block;
    private View currentEventContainer;
    private View nextEventContainer;

    public static ScheduleDetailsFragment newInstance(Block block) {
        ScheduleDetailsFragment fragment = new ScheduleDetailsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_BLOCK_ID, block.getValue());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            block = Block.valueOf(getArguments().getInt(ARG_BLOCK_ID));
        }
        // If two rooms share an id, the later one in the list replaces the earlier in the map.
        List<Room> roomsList = Cache.getInstance().getRoomsList();
        if (roomsList != null) {
            roomsMap = new HashMap<Long, Room>();
            for (Room room : roomsList) {
                roomsMap.put(room.getId(), room);
            }
        }
        // Saved state takes priority over the activity intent, which is read only on first
        // creation: a serialized event is used first, then an id looked up in the DAO. Ids of zero
        // or below, including the -1 default, are ignored.
        if (savedInstanceState == null && getActivity().getIntent() != null
                && getActivity().getIntent().getExtras() != null) {
            Bundle extra = getActivity().getIntent().getExtras();
            currentEvent = (ScheduleItem) extra.getSerializable(PARAM_SCHEDULE_EVENT);
            if (currentEvent == null) {
                long scheduleItemId = extra.getLong(PARAM_SCHEDULE_EVENT_ID, -1);
                if (scheduleItemId > 0) {
                    currentEvent = SchedulesDao.loadSchedule(scheduleItemId);
                }
            }
            // Runs after block has been assigned above, because the lookup is limited to that
            // block's schedules.
            nextEvent = findNextEvent(currentEvent);
        }
        // A rotation keeps whatever event was shown last.
        if (currentEvent == null && savedInstanceState != null) {
            currentEvent = (ScheduleItem) savedInstanceState.getSerializable(STATE_CURRENT_EVENT);
            nextEvent = (ScheduleItem) savedInstanceState.getSerializable(STATE_NEXT_EVENT);
        }
        if (getActivity() != null && getActivity() instanceof MainActivityTablet) {
            ((MainActivityTablet) getActivity()).setMapButtonVisibility(true, currentEvent);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both events are saved so the rotation branch in onCreate can restore them without
        // reading the intent again.
        outState.putSerializable(STATE_CURRENT_EVENT, currentEvent);
        outState.putSerializable(STATE_NEXT_EVENT, nextEvent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every button, including the add buttons in both containers, routes to onClick; the add
        // buttons carry no case of their own and fall to its default branch.
        View v = inflater.inflate(R.layout.fragment_schedule_details, container, false);
        currentEventContainer = v.findViewById(R.id.container_1);
        currentEventContainer.findViewById(R.id.schedule_add_button).setOnClickListener(this);
        nextEventContainer = v.findViewById(R.id.container_2);
        nextEventContainer.findViewById(R.id.schedule_add_button).setOnClickListener(this);
        v.findViewById(R.id.schedule_bottom_event).setOnClickListener(this);
        webView = (WebView) v.findViewById(R.id.webview);
        // The WebViewClient makes links load inside this WebView instead of handing them to
        // another app.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        buttonsContainer = v.findViewById(R.id.schedule_add_buttons_container);
        buttonsContainer.findViewById(R.id.schedule_cancel).setOnClickListener(this);
        buttonsContainer.findViewById(R.id.schedule_5_min).setOnClickListener(this);
        buttonsContainer.findViewById(R.id.schedule_10_min).setOnClickListener(this);
        buttonsContainer.findViewById(R.id.schedule_30_min).setOnClickListener(this);
        buttonsContainer.findViewById(R.id.schedule_60_min).setOnClickListener(this);
        buttonsContainer.findViewById(R.id.schedule_dont_remind).setOnClickListener(this);
        // Drawn here as well because setScheduleEvent skips the views when it runs before they
        // exist.
        updateHtmlContent();
        updateUI();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the tablet activity has a details title to set.
        if (isTablet() && (getActivity() instanceof MainActivityTablet)) {
            ((MainActivityTablet) getActivity()).setDetailsTitleFromFragment(getString(R.string.activity_home_calendar_text));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the map button that onCreate and setScheduleEvent showed for the current event.
        if (isTablet() && (getActivity() instanceof MainActivityTablet)) {
            ((MainActivityTablet) getActivity()).setMapButtonVisibility(false, null);
        }
    }

    public ScheduleItem getCurrentEvent() {
        return currentEvent;
    }

    /**
     * Scans the block's cached schedules for events in the same real room that start strictly
     * after the given one and keeps the earliest. Example: current at 10:00, same-room events at
     * 11:00 and 10:30 give 10:30; one also at 10:00 is skipped. With two equal earliest starts,
     * the first in the list wins because before is strict. Returns null for a null event, an empty
     * list, or no later event.
     */
    private ScheduleItem findNextEvent(ScheduleItem event) {
        ScheduleItem result = null;
        if (event != null) {
            // Fills block from the arguments when this runs before onCreate has assigned it.
            if (block == null && getArguments() != null) {
                block = Block.valueOf(getArguments().getInt(ARG_BLOCK_ID));
            }
            List<ScheduleItem> schedulesList = Cache.getInstance().getSchedulesList(null, block);
            if (schedulesList == null || schedulesList.size() == 0) {
                return result;
            }
            Date resultDate = null;
            Date currentDate = event.getStartTime();
            for (ScheduleItem scheduleItem : schedulesList) {
                // Matches on the real room id, while the color lookup in updateScheduleContainer
                // uses getRoomId.
                if (scheduleItem.getRealRoomId() == event.getRealRoomId()) {
                    Date date = scheduleItem.getStartTime();
                    // The first later event seeds the result; after that only a strictly earlier
                    // later event replaces it.
                    if (result == null && date.after(currentDate)) {
                        result = scheduleItem;
                        resultDate = date;
                    } else if (date.after(currentDate) && date.before(resultDate)) {
                        result = scheduleItem;
                        resultDate = date;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Switches the shown event, showing the map button on a tablet, recomputing the next event and
     * redrawing both the HTML and the containers.
     */
    public void setScheduleEvent(ScheduleItem scheduleEvent) {
        currentEvent = scheduleEvent;
        if (getActivity() != null && getActivity() instanceof MainActivityTablet) {
            ((MainActivityTablet) getActivity()).setMapButtonVisibility(true, currentEvent);
        }
        nextEvent = findNextEvent(currentEvent);
        updateHtmlContent();
        updateUI();
    }

    protected void updateHtmlContent() {
        // Nothing loads before the view exists or when the event has no HTML; the stored content
        // is HTML-escaped, so it is unescaped before wrapping.
        if (webView != null && currentEvent != null && currentEvent.getHtmlContent() != null) {
            String htmlContent = StringEscapeUtils.unescapeHtml4(currentEvent.getHtmlContent());
            webView.loadDataWithBaseURL(null, HtmlWrapper.wrapHtmlContent(htmlContent), "text/html; charset=utf-8", "utf-8", null);
        }
    }

    public void updateUI() {
        updateScheduleContainer(currentEventContainer, currentEvent);
        updateScheduleContainer(nextEventContainer, nextEvent);
    }

    /**
     * Hides the whole container for a null event; otherwise each text field is hidden when its
     * value is empty, and the add button's icon shows whether the event is already in the user's
     * schedule.
     */
    protected void updateScheduleContainer(View container, ScheduleItem event) {
        if (container != null) {
            if (event != null) {
                container.setVisibility(View.VISIBLE);
                boolean isInUsersSchedule = UserScheduleDao.isInUsersSchedule(event.getId());
                Room room = roomsMap != null ? roomsMap.get(event.getRoomId()) : null;

                TextView description = (TextView) container.findViewById(R.id.schedule_description);
                description.setText(event.getTitle());

                TextView speeker = (TextView) container.findViewById(R.id.schedule_speeker);
                if (event.getPersonName().isEmpty()) {
                    speeker.setVisibility(View.GONE);
                } else {
                    speeker.setVisibility(View.VISIBLE);
                    speeker.setText(event.getPersonName());
                }

                TextView time = (TextView) container.findViewById(R.id.schedule_time);
                if (ScheduleAdapter.getTimeText(event).isEmpty()) {
                    time.setVisibility(View.GONE);
                } else {
                    time.setVisibility(View.VISIBLE);
                    time.setText(ScheduleAdapter.getTimeText(event));
                }

                TextView location = (TextView) container.findViewById(R.id.schedule_location);
                if (event.getRoomTitle().isEmpty()) {
                    location.setVisibility(View.GONE);
                } else {
                    location.setVisibility(View.VISIBLE);
                    location.setText(event.getRoomTitle());
                }

                // Room colors are stored without alpha, so force them opaque
                View roomColor = container.findViewById(R.id.schedule_room_color);
                // Example: a stored color 0x336699 becomes 0xFF336699.
                roomColor.setBackgroundColor(room != null ? 0xFF000000 | room.getColor() : Color.WHITE);

                ImageView button = (ImageView) container.findViewById(R.id.schedule_add_button);
                button.setImageResource(isInUsersSchedule ? R.drawable.schedule_remove_button : R.drawable.schedule_add_button);

            } else {
                container.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.schedule_cancel:
                showButtonsContainer(false);
                break;
            // Tapping the lower container makes the next event current, and a new next event is
            // then looked up after it.
            case R.id.schedule_bottom_event:
                if (nextEvent != null) {
                    setScheduleEvent(nextEvent);
                }
                break;
            // Each minute button passes its reminder lead time; the do-not-remind button passes 0,
            // which adds the event without an alarm.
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
            // Add buttons are told apart by their parent's id: the top event container selects the
            // current event, the bottom one the next event.
            default:
                ViewParent parentView = v.getParent();
                if (parentView != null) {
                    int id = ((View) parentView).getId();
                    selectedEvent = null;
                    if (id == R.id.schedule_top_event) {
                        selectedEvent = currentEvent;
                    } else if (id == R.id.schedule_bottom_event) {
                        selectedEvent = nextEvent;
                    }
                    if (selectedEvent != null) {
                        boolean isInUsersSchedule = UserScheduleDao.isInUsersSchedule(selectedEvent.getId());
                        // An event already in the schedule is removed at once with its alarm, with
                        // no prompt; otherwise the reminder choice is shown.
                        if (isInUsersSchedule) {
                            UserScheduleDao.removeSchedule(selectedEvent.getId());
                            ScheduleAlarmManager.removeAlarm(getActivity(), selectedEvent);
                            // Passes the new state, false, so the icon switches back to the add
                            // image.
                            updateButtonForSelectedEvent(!isInUsersSchedule);
                            updateMasterFragment();
                        } else {
                            showButtonsContainer(true);
                        }
                    }
                }
        }
    }

    /**
     * Toggles membership: a scheduled event is removed with its alarm, otherwise it is added and
     * an alarm set only for positive minutes. Example: 30 on an unscheduled event adds it with a
     * 30-minute alarm; 0 adds it with none. The panel is then hidden and the icon updated.
     */
    private void addToUsersSchedule(int minutes) {
        boolean isInUsersSchedule = UserScheduleDao.isInUsersSchedule(selectedEvent.getId());
        if (isInUsersSchedule) {
            UserScheduleDao.removeSchedule(selectedEvent.getId());
            ScheduleAlarmManager.removeAlarm(getActivity(), selectedEvent);
        } else {
            UserScheduleDao.addSchedule(selectedEvent.getId());
            if (minutes > 0) {
                ScheduleAlarmManager.addAlarm(getActivity(), selectedEvent, minutes, isTablet());
            }
        }
        showButtonsContainer(false);
        updateButtonForSelectedEvent(!isInUsersSchedule);
    }

    private void updateButtonForSelectedEvent(boolean isInUsersSchedule) {
        View container;
        // Compares references, so any event other than the current one updates the lower
        // container.
        if (selectedEvent == currentEvent) {
            container = currentEventContainer;
        } else {
            container = nextEventContainer;
        }
        ImageView button = (ImageView) container.findViewById(R.id.schedule_add_button);
        button.setImageResource(isInUsersSchedule ? R.drawable.schedule_remove_button : R.drawable.schedule_add_button);
    }

    private void showButtonsContainer(boolean show) {
        // Only showing on a tablet opens the dialog; hiding, or any phone call, toggles the inline
        // panel and disables the containers and WebView clicks while it is open.
        if (isTablet() & show) {
            ScheduleAddEventDialog dialog = new ScheduleAddEventDialog();
            dialog.setOnAddEventDialogListener(this);
            dialog.show(getFragmentManager(), "add_schedule_dialog");
        } else {
            currentEventContainer.setEnabled(!show);
            nextEventContainer.setEnabled(!show);
            webView.setClickable(!show);
            buttonsContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private boolean isTablet() {
        return getActivity() != null && getActivity() instanceof MainActivityTablet;
    }

    /**
     * Refreshes the master list after the change, since the inline path runs only off tablets,
     * where the master refresh does nothing.
     */
    @Override
    public void onAddEventDialogFinished(int minutes) {
        addToUsersSchedule(minutes);
        updateMasterFragment();
    }

    private void updateMasterFragment() {
        if (isTablet()) {
            // The master fragment is looked up by its class name as tag; if absent, nothing is
            // refreshed.
            ScheduleFragment fragment = (ScheduleFragment) getFragmentManager().findFragmentByTag(ScheduleFragment.class.getName());
            if (fragment != null) {
                fragment.updateAdapters(null, null);
            }
        }
    }
}
