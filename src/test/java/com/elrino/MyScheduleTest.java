/*
 * Adds the opening keynote to the user's schedule on phone and tablet, each time choosing a
 * reminder that becomes an alarm before the event's start, and then removes it. Alarms are read
 * from the AlarmManager shadow and the schedule from UserScheduleDao, which AppTest empties before
 * each test. A fired alarm must post a notification that leads to StartActivity. The room filter
 * tests cover the phone's filter activity, whose result is delivered by hand, and the tablet's
 * dialog, which applies only on apply and keeps its choice across a rotation.
 */
package com.elrino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.elrino.activity.MainActivityTablet;
import com.elrino.activity.ScheduleActivity;
import com.elrino.activity.ScheduleDetailsActivity;
import com.elrino.activity.ScheduleFilterActivity;
import com.elrino.activity.StartActivity;
import com.elrino.cache.dao.UserScheduleDao;
import com.elrino.fragment.ScheduleAddEventDialog;
import com.elrino.fragment.ScheduleFilterDialog;
import com.elrino.model.ScheduleItem;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

public class MyScheduleTest extends AppTest {

    /**
     * The id of the Opening keynote event. The notification test also looks up its notification by
     * this id.
     */
    private static final long OPENING_KEYNOTE = 201;

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Returns the drawable resource the row's add button was created from, which tells the add
     * state from the remove state.
     */
    private static int imageOf(View row) {
        ImageView button = (ImageView) row.findViewById(R.id.schedule_add_button);
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /** Tomorrow at 10:00, the start of the opening keynote. */
    private static long keynoteStart() {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 10);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        // Seconds and milliseconds are zeroed so the value can equal an alarm time exactly.
        start.set(Calendar.MILLISECOND, 0);
        return start.getTimeInMillis();
    }

    @Test
    public void phoneAddsAnEventWithAReminderToMyScheduleAndRemovesBoth() {
        ScheduleActivity activity = ProgrammeTest.openProgramme();
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        View buttons = activity.findViewById(R.id.schedule_add_buttons_container);
        // Row 1 is the keynote. Its add button first shows the reminder choices instead of adding
        // the event at once.
        list.getChildAt(1).findViewById(R.id.schedule_add_button).performClick();
        assertEquals(View.VISIBLE, buttons.getVisibility());
        // Cancel hides the choices and adds nothing.
        activity.findViewById(R.id.schedule_cancel).performClick();
        assertEquals(View.GONE, buttons.getVisibility());
        assertFalse(UserScheduleDao.isInUsersSchedule(OPENING_KEYNOTE));

        list.getChildAt(1).findViewById(R.id.schedule_add_button).performClick();
        // Choosing 10 minutes adds the event and sets its alarm, and the row's button turns to
        // remove.
        activity.findViewById(R.id.schedule_10_min).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UserScheduleDao.isInUsersSchedule(OPENING_KEYNOTE));
        assertEquals(R.drawable.schedule_remove_button, imageOf(list.getChildAt(1)));
        // Ten minutes is 10*60*1000 = 600000 ms, so the alarm fires 600000 ms before the keynote
        // start.
        assertEquals(keynoteStart() - 10 * 60 * 1000, alarms().peekNextScheduledAlarm().getTriggerAtMs());

        // After button_3 the adapter holds two items, with the keynote second.
        activity.findViewById(R.id.button_3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Opening keynote", ((ScheduleItem) list.getAdapter().getItem(1)).getTitle());

        // In that list the same button removes the event: the adapter empties, the schedule no
        // longer holds it and no alarm is left.
        list.getChildAt(1).findViewById(R.id.schedule_add_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(UserScheduleDao.isInUsersSchedule(OPENING_KEYNOTE));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void theReminderShowsTheEventsNotificationThatOpensTheApp() {
        ScheduleActivity activity = ProgrammeTest.openProgramme();
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        list.getChildAt(1).findViewById(R.id.schedule_add_button).performClick();
        activity.findViewById(R.id.schedule_5_min).performClick();

        // Firing the alarm runs its pending intent. Idling lets the resulting notification post.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the event id cast to int.
        Notification notification = shadowOf(notifications).getNotification((int) OPENING_KEYNOTE);
        assertEquals("Opening keynote", notification.extras.getString(Notification.EXTRA_TITLE));
        // The text gives the start and end times, and the second text line gives the speaker.
        assertEquals("10:00 - 11:00", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Anna Petrova", notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)[1].toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        // Tapping the notification starts StartActivity.
        assertEquals(StartActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void detailsAddButtonAsksForAReminderToo() {
        ScheduleActivity programme = ProgrammeTest.openProgramme();
        ListView list = (ListView) programme.findViewById(R.id.list_view);
        // Clicking the keynote row starts ScheduleDetailsActivity, whose intent is built into an
        // activity here.
        clickRow(list, 1);
        Intent details = shadowOf(programme).getNextStartedActivity();
        ScheduleDetailsActivity activity = Robolectric.buildActivity(ScheduleDetailsActivity.class, details).setup().get();
        View top = activity.findViewById(R.id.schedule_top_event);
        // The add button in the details top block also shows the reminder choices first.
        top.findViewById(R.id.schedule_add_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.schedule_add_buttons_container).getVisibility());
        activity.findViewById(R.id.schedule_30_min).performClick();
        assertTrue(UserScheduleDao.isInUsersSchedule(OPENING_KEYNOTE));
        assertEquals(R.drawable.schedule_remove_button, imageOf(top));
        assertEquals(keynoteStart() - 30 * 60 * 1000, alarms().peekNextScheduledAlarm().getTriggerAtMs());

        // A second click removes the event directly, with no choices, and clears its alarm.
        top.findViewById(R.id.schedule_add_button).performClick();
        assertFalse(UserScheduleDao.isInUsersSchedule(OPENING_KEYNOTE));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    public void tabletAsksForTheReminderInADialog() {
        MainActivityTablet activity = ProgrammeTest.openTabletProgramme();
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        clickRow(list, 1);
        // On a tablet the row click selects the keynote. The add button then opens
        // ScheduleAddEventDialog, which is found by its tag.
        list.getChildAt(1).findViewById(R.id.schedule_add_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ScheduleAddEventDialog dialog = (ScheduleAddEventDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("add_schedule_dialog");
        dialog.getView().findViewById(R.id.schedule_60_min).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UserScheduleDao.isInUsersSchedule(OPENING_KEYNOTE));
        // Sixty minutes puts the alarm 3600000 ms before the start, and the top event block's
        // button turns to remove.
        assertEquals(keynoteStart() - 60 * 60 * 1000, alarms().peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(R.drawable.schedule_remove_button, imageOf(activity.findViewById(R.id.schedule_top_event)));
    }

    @Test
    public void phoneRoomFilterHidesTheUncheckedRoomAndBackKeepsTheOldFilter() {
        ScheduleActivity activity = ProgrammeTest.openProgramme();
        ListView list = (ListView) activity.findViewById(R.id.list_view);

        ScheduleFilterActivity filter = openFilter(activity);
        ListView rooms = (ListView) filter.findViewById(android.R.id.list);
        // The filter offers three rooms, all checked at first.
        assertEquals(3, rooms.getAdapter().getCount());
        assertTrue(Arrays.equals(new boolean[] { true, true, true }, checkedRooms(rooms)));
        // Unchecks the second room.
        clickRow(rooms, 1);
        filter.findViewById(R.id.header_button_filter_apply).performClick();
        assertTrue(filter.isFinishing());
        // The filter's result code and intent are passed to the programme activity by hand, and
        // idling then lets the list refresh.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // Events in the unchecked room are gone from the list.
        assertEquals(Arrays.asList("Opening keynote", "Digital government services", "Open data panel"), titles(list));

        filter = openFilter(activity);
        rooms = (ListView) filter.findViewById(android.R.id.list);
        // The filter reopens with the saved choice, second room unchecked.
        assertTrue(Arrays.equals(new boolean[] { true, false, true }, checkedRooms(rooms)));
        // The first room is unchecked and the screen is left with back. The list must keep the
        // same three titles, so back discards the change.
        clickRow(rooms, 0);
        filter.findViewById(R.id.header_button_back).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Opening keynote", "Digital government services", "Open data panel"), titles(list));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    public void tabletRoomFilterDialogAppliesOnlyOnApply() {
        MainActivityTablet activity = ProgrammeTest.openTabletProgramme();
        ListView list = (ListView) activity.findViewById(R.id.list_view);

        // The third room is unchecked and then cancelled, so every programme row, PROGRAMME_ROWS
        // in all, stays.
        ScheduleFilterDialog dialog = openFilterDialog(activity);
        clickRow((ListView) dialog.getView().findViewById(android.R.id.list), 2);
        dialog.getView().findViewById(R.id.schedule_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ProgrammeTest.PROGRAMME_ROWS, list.getAdapter().getCount());

        // The same change with apply drops that room's events.
        dialog = openFilterDialog(activity);
        clickRow((ListView) dialog.getView().findViewById(android.R.id.list), 2);
        dialog.getView().findViewById(R.id.schedule_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Opening keynote", "Open data workshop", "Digital government services"), titles(list));
    }

    @Test
    public void aRotatedFilterScreenShowsOneListAndAppliesIt() {
        ScheduleActivity activity = ProgrammeTest.openProgramme();
        activity.findViewById(R.id.header_button_filter).performClick();
        ActivityController<ScheduleFilterActivity> filter = Robolectric.buildActivity(ScheduleFilterActivity.class,
                shadowOf(activity).peekNextStartedActivityForResult().intent).setup();
        filter.recreate();
        // After recreate the container must hold a single filter list. The choice made on the
        // rebuilt screen comes back in PARAM_SELECTION_STATE.
        assertEquals(1, ((ViewGroup) filter.get().findViewById(R.id.fragment_container)).getChildCount());
        clickRow((ListView) filter.get().findViewById(android.R.id.list), 1);
        filter.get().findViewById(R.id.header_button_filter_apply).performClick();
        // Unchecking row 1 gives the selection true, false, true.
        assertTrue(Arrays.equals(new boolean[] { true, false, true }, shadowOf(filter.get()).getResultIntent()
                .getBooleanArrayExtra(ScheduleFilterActivity.PARAM_SELECTION_STATE)));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    public void tabletRoomFilterDialogKeepsItsChoiceAcrossARotation() {
        ActivityController<MainActivityTablet> controller = Robolectric.buildActivity(MainActivityTablet.class).setup();
        // The programme is loaded first, so the dialog opens over a filled list.
        ProgrammeTest.waitForProgramme(controller.get());
        ScheduleFilterDialog dialog = openFilterDialog(controller.get());
        clickRow((ListView) dialog.getView().findViewById(android.R.id.list), 2);
        // The room is unchecked before the rotation and applied after it. The dialog found again
        // by its tag must still hold that choice, which gives the same titles as the plain apply
        // test.
        controller.recreate();
        // The list is looked up again because the rotation built a new activity.
        ListView list = ProgrammeTest.waitForProgramme(controller.get());
        dialog = (ScheduleFilterDialog) controller.get().getSupportFragmentManager().findFragmentByTag("schedule_filter_dialog");
        dialog.getView().findViewById(R.id.schedule_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Opening keynote", "Open data workshop", "Digital government services"), titles(list));
    }

    private static ScheduleFilterActivity openFilter(ScheduleActivity activity) {
        activity.findViewById(R.id.header_button_filter).performClick();
        // peek leaves the intent queued, so getNextStartedActivityForResult can still take it when
        // the result is delivered.
        Intent intent = shadowOf(activity).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ScheduleFilterActivity.class, intent).setup().get();
    }

    private static ScheduleFilterDialog openFilterDialog(Activity activity) {
        activity.findViewById(R.id.schedule_filter_button).performClick();
        // The dialog is added through the fragment manager, so the looper is idled before it is
        // looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (ScheduleFilterDialog) ((MainActivityTablet) activity).getSupportFragmentManager()
                .findFragmentByTag("schedule_filter_dialog");
    }

    private static boolean[] checkedRooms(ListView rooms) {
        // Reads the check state from the laid-out rows, so only rows currently shown are covered.
        boolean[] checked = new boolean[rooms.getChildCount()];
        for (int i = 0; i < checked.length; i++) {
            checked[i] = ((android.widget.Checkable) rooms.getChildAt(i)).isChecked();
        }
        return checked;
    }

    private static java.util.List<String> titles(ListView list) {
        java.util.List<String> titles = new java.util.ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Null adapter items are skipped, so only ScheduleItem titles are collected.
            if (item != null) {
                titles.add(((ScheduleItem) item).getTitle());
            }
        }
        return titles;
    }
}
