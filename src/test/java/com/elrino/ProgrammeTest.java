/*
 * Tests of the programme screens: the phone list and its details activity, the tablet programme
 * tab with its sliding details pane, and the parsing of odd rooms and events sent by the server.
 * The static helpers open the programme and wait until all of it is listed. loadedHtml, which
 * reads a WebView's last loaded HTML, is also used by the news and partners tests. answering()
 * subclasses GetSchedulesRequest so that runRequest returns fixed JSON instead of calling the
 * server, and the odd-data test refetches real data in its finally block.
 */
package com.elrino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.elrino.activity.MainActivityTablet;
import com.elrino.activity.ScheduleActivity;
import com.elrino.activity.ScheduleDetailsActivity;
import com.elrino.cache.Block;
import com.elrino.cache.Cache;
import com.elrino.cache.http.GetSchedulesRequest;
import com.elrino.model.ScheduleItem;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

public class ProgrammeTest extends AppTest {

    /** Rows of the stand-in's programme: two days, four events in three rooms. */
    static final int PROGRAMME_ROWS = 6;

    static ScheduleActivity openProgramme() {
        // The block id extra tells ScheduleActivity which block to list, here the schedule.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleActivity.class)
                .putExtra(ScheduleActivity.EXTRA_BLOCK_ID, Block.SCHEDULE.getValue());
        ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
        waitForProgramme(activity);
        return activity;
    }

    /** The tablet home, which opens the programme tab at start, once the programme is listed. */
    static MainActivityTablet openTabletProgramme() {
        MainActivityTablet activity = Robolectric.buildActivity(MainActivityTablet.class).setup().get();
        waitForProgramme(activity);
        return activity;
    }

    /** The activity's programme list, once it lists the whole programme. */
    static ListView waitForProgramme(android.app.Activity activity) {
        final ListView list = (ListView) activity.findViewById(R.id.list_view);
        // The adapter is checked for null first because it may not be set yet when the wait starts
        // polling.
        waitFor("the programme", () -> list.getAdapter() != null && list.getAdapter().getCount() == PROGRAMME_ROWS);
        return list;
    }

    static String tomorrow() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        // The pattern gives the day of the month, the full month name and the full weekday, the
        // format of the list's day headers. The first header must read as tomorrow's date.
        return new SimpleDateFormat("d MMMM, EEEE").format(day.getTime());
    }

    static String loadedHtml(View webView) {
        // This throws a NullPointerException if the view has not loaded any data yet, so callers
        // wait for a load first.
        return shadowOf((WebView) webView).getLastLoadDataWithBaseURL().data;
    }

    /** A programme request that hears the given rooms and events and no modified date. */
    private static GetSchedulesRequest answering(final String rooms, final String events, List<ScheduleItem> delivered) {
        // The consumer appends the parsed events to the caller's list, so a test can check what
        // one run delivered.
        return new GetSchedulesRequest(delivered::addAll, Block.RATE_THE_FORUM) {
            @Override
            protected String runRequest(String url) {
                // Any URL other than categories or block data gets null, including the
                // modified-date query.
                return url.contains("getCategories") ? rooms : url.contains("getDataForBlock") ? events : null;
            }
        };
    }

    @Test
    public void oddRoomsAndEventsFromTheServerAreReadWithoutStoppingTheRequest() {
        // category_id and room_id hold the string "null" instead of a number, while floor_id is 2.
        String coffee = "{\"response\":{\"data\":[{\"id\":\"9101\",\"title\":\"Welcome coffee\","
                + "\"start_date\":\"2030-05-21 09:00:00\",\"end_date\":\"2030-05-21 09:30:00\","
                + "\"category_id\":\"null\",\"room_id\":\"null\",\"floor_id\":\"2\"}]}}";
        List<ScheduleItem> delivered = new ArrayList<ScheduleItem>();
        try {
            // A rooms response with no data array delivers no events, and run returns without
            // throwing.
            answering("{\"response\":{}}", coffee, delivered).run();
            assertTrue(delivered.isEmpty());
            // A room with an empty hexcolor gets Color.WHITE, and the coffee event is now
            // delivered.
            answering("{\"response\":{\"data\":[{\"id\":\"1\",\"title\":\"Hall A\",\"hexcolor\":\"\"}]}}", coffee, delivered).run();
            assertEquals(Color.WHITE, Cache.getInstance().getRoomsList().get(0).getColor());
        } finally {
            // the server's rooms come back for the other tests
            forgetFetchDates();
            new GetSchedulesRequest(null, Block.SCHEDULE).run();
        }
        assertEquals("Welcome coffee", delivered.get(0).getTitle());
        // The "null" room id is read as 0, and the floor id still comes through as 2.
        assertEquals(0, delivered.get(0).getRoomId());
        assertEquals(2, delivered.get(0).getFloorId());
    }

    @Test
    public void phoneProgrammeListsEventsByDayAndOpensAnEventWithTheNextOneInItsRoom() {
        ScheduleActivity activity = openProgramme();
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        // Idling lets the list create its row views before getChildAt is used.
        shadowOf(Looper.getMainLooper()).idle();
        // Position 0 is a day header, so its item is null.
        assertNull(list.getAdapter().getItem(0));
        assertEquals(Arrays.asList(tomorrow()), texts(list.getChildAt(0)));
        View first = list.getChildAt(1);
        assertEquals(Arrays.asList("Opening keynote", "Anna Petrova", "10:00 - 11:00", "Hall A"), texts(first));
        // The room's colour is painted as the background of the row's colour swatch.
        assertEquals(0xFF1E88E5, ((ColorDrawable) first.findViewById(R.id.schedule_room_color).getBackground()).getColor());

        clickRow(list, 1);
        // The click only records the Intent, so the details activity is built from it and kept
        // through its controller so that it can be recreated below.
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScheduleDetailsActivity.class.getName(), details.getComponent().getClassName());
        ActivityController<ScheduleDetailsActivity> detailsController = Robolectric.buildActivity(ScheduleDetailsActivity.class, details).setup();
        ScheduleDetailsActivity detailsActivity = detailsController.get();
        assertTrue(loadedHtml(detailsActivity.findViewById(R.id.webview)).contains("<p>The forum opens with a keynote on its goals.</p>"));
        // container_2 offers the next event in the same room as the one shown.
        assertTrue(texts(detailsActivity.findViewById(R.id.container_2)).contains("Digital government services"));

        // Tapping the bottom event moves it into container_1. With no later event in that room,
        // container_2 is then hidden.
        detailsActivity.findViewById(R.id.schedule_bottom_event).performClick();
        assertTrue(texts(detailsActivity.findViewById(R.id.container_1)).contains("Digital government services"));
        assertTrue(loadedHtml(detailsActivity.findViewById(R.id.webview)).contains("<p>How public services move online.</p>"));
        assertEquals(View.GONE, detailsActivity.findViewById(R.id.container_2).getVisibility());
        // a rotation keeps the event shown last
        detailsActivity = detailsController.recreate().get();
        assertTrue(texts(detailsActivity.findViewById(R.id.container_1)).contains("Digital government services"));

        detailsActivity.findViewById(R.id.header_button_back).performClick();
        assertTrue(detailsActivity.isFinishing());
        // Each screen's header back button finishes only its own activity.
        activity.findViewById(R.id.header_button_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    public void tabletShowsTheProgrammeTabWithTheDetailsPaneBesideTheList() {
        MainActivityTablet activity = openTabletProgramme();
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        View pane = activity.findViewById(R.id.container_second);
        // The left edge of fake_layout is the margin of the collapsed pane, so the pane starts
        // just beside the list.
        int collapsed = activity.findViewById(R.id.fake_layout).getLeft();
        assertTrue(collapsed > 0);
        assertEquals(collapsed, leftMargin(pane));

        // Tapping an event shows it in the pane, and the pane then slides open to a zero margin.
        clickRow(list, 3);
        assertTrue(texts(activity.findViewById(R.id.container_1)).contains("Digital government services"));
        slide();
        assertEquals(0, leftMargin(pane));
        // The show/hide button collapses an open pane, and tapping the pane's header opens it
        // again.
        activity.findViewById(R.id.show_hide_button).performClick();
        slide();
        assertEquals(collapsed, leftMargin(pane));
        activity.findViewById(R.id.container_second_header).performClick();
        slide();
        assertEquals(0, leftMargin(pane));

        // With the pane open, a new tap replaces both the event and its next-in-room suggestion.
        clickRow(list, 1);
        assertTrue(texts(activity.findViewById(R.id.container_1)).contains("Opening keynote"));
        assertTrue(texts(activity.findViewById(R.id.container_2)).contains("Digital government services"));
    }

    private static void slide() {
        // Advancing the main looper clock by a second runs the slide's queued steps, so the margin
        // read next is the final one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static int leftMargin(View view) {
        // This assumes the pane's parent is a FrameLayout; other layout params would fail the
        // cast.
        return ((FrameLayout.LayoutParams) view.getLayoutParams()).leftMargin;
    }
}
