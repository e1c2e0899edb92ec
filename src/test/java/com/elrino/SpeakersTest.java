/*
 * Covers the speakers and members screens on phone and tablet against the test content server.
 * openList starts SpeakersActivityPhone with a Block as its module extra and waits for the
 * expected row count. The phone test then opens a speaker's details in that same activity, follows
 * an event, toggles it in the user's schedule with a reminder alarm and goes back. One test loads
 * everything once, stops the server and expects photos and events from the cache. The tablet test
 * checks the two-pane details and that an empty list update keeps the current selection.
 */
package com.elrino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrino.activity.MainActivityPhone;
import com.elrino.activity.MainActivityTablet;
import com.elrino.activity.ScheduleDetailsActivity;
import com.elrino.activity.SpeakersActivityPhone;
import com.elrino.cache.Block;
import com.elrino.cache.Cache;
import com.elrino.cache.dao.UserScheduleDao;
import com.elrino.fragment.SpeakersListFragment;
import com.elrino.model.ScheduleItem;
import com.elrino.model.Speeker;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class SpeakersTest extends AppTest {

    /**
     * Photo address of the list's first speaker, which the offline test expects the image cache to
     * hold after an online pass.
     */
    private static final String ANNA_PHOTO = "http://cache-server.example/sams/files/images/speaker_101.png";

    static SpeakersActivityPhone openList(Block block, final int count) {
        // The Block goes in as the MODULE_ID extra, the same way the home screen sends it in the
        // first test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpeakersActivityPhone.class)
                .putExtra(MainActivityPhone.MODULE_ID, block);
        SpeakersActivityPhone activity = Robolectric.buildActivity(SpeakersActivityPhone.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.fragments_speakers_list_listView);
        // Waiting on the adapter count means the list data has arrived, not just that the activity
        // was built.
        waitFor(block + " list", () -> list.getAdapter().getCount() == count);
        return activity;
    }

    static boolean showsPhoto(ImageView image) {
        // A drawable still made from the placeholder resource means no photo has loaded yet; any
        // other drawable counts as the photo, and no drawable counts as none.
        return image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.placeholder;
    }

    private static ListView eventsOf(SpeakersActivityPhone activity) {
        // The events list belongs to the details view, so this only succeeds after a speaker row
        // has been clicked.
        final ListView events = (ListView) activity.findViewById(R.id.list_view);
        // two days, one event each
        waitFor("the speaker's events", () -> events.getAdapter() != null && events.getAdapter().getCount() == 4);
        return events;
    }

    @Test
    public void phoneSpeakersOpenASpeakerWithHisEventsAndBackReturnsToTheList() {
        MainActivityPhone home = Robolectric.buildActivity(MainActivityPhone.class).setup().get();
        // The home's speakers icon only starts the activity; the test checks its extra and then
        // builds the list itself through openList.
        home.findViewById(R.id.activity_home_speakers_imageView).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(Block.SPEEKERS, started.getSerializableExtra(MainActivityPhone.MODULE_ID));
        SpeakersActivityPhone activity = openList(Block.SPEEKERS, 3);
        TextView title = (TextView) activity.findViewById(R.id.activity_speakers_title);
        assertEquals("Speakers", title.getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.fragments_speakers_list_listView);
        // Idling lets the list lay out its rows before the first row's texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Anna Petrova", "Opening the forum"), texts(list.getChildAt(0)));

        // Opening a speaker swaps the details into the same activity and changes the title, rather
        // than starting another activity.
        clickRow(list, 0);
        assertEquals("Speaker", title.getText().toString());
        assertEquals("Anna Petrova", ((TextView) activity.findViewById(R.id.speakers_detailed_person_textView)).getText().toString());
        // The biography is HTML loaded into a web view, read back through ProgrammeTest's helper.
        assertTrue(ProgrammeTest.loadedHtml(activity.findViewById(R.id.speakers_detailed_webView))
                .contains("<p>Anna Petrova chairs the organising committee of the forum.</p>"));
        final ImageView photo = (ImageView) activity.findViewById(R.id.speakers_detailed_speaker_photo_imageView);
        waitFor("the speaker's photo", () -> showsPhoto(photo));
        ListView events = eventsOf(activity);
        assertEquals("Opening keynote", ((ScheduleItem) events.getAdapter().getItem(1)).getTitle());
        assertEquals("Open data panel", ((ScheduleItem) events.getAdapter().getItem(3)).getTitle());

        // Clicking an event row starts ScheduleDetailsActivity with the ScheduleItem under the
        // schedule_event extra; row 3 holds the item with id 204.
        clickRow(events, 3);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScheduleDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(204, ((ScheduleItem) details.getSerializableExtra("schedule_event")).getId());

        // Adding takes two clicks, the row's add button and then the 10-minute reminder choice;
        // after that the event is in the user's schedule with one alarm set.
        events.getChildAt(3).findViewById(R.id.schedule_add_button).performClick();
        activity.findViewById(R.id.schedule_10_min).performClick();
        assertTrue(UserScheduleDao.isInUsersSchedule(204));
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        // Lets queued main-thread work finish before the same button is clicked again, which
        // removes the event and cancels its alarm.
        shadowOf(Looper.getMainLooper()).idle();
        events.getChildAt(3).findViewById(R.id.schedule_add_button).performClick();
        assertFalse(UserScheduleDao.isInUsersSchedule(204));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        // Back inside the activity returns from the details to the list rather than finishing, and
        // the list keeps its three rows.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Speakers", title.getText().toString());
        assertEquals(3, ((ListView) activity.findViewById(R.id.fragments_speakers_list_listView)).getAdapter().getCount());
    }

    @Test
    public void photosAndASpeakersEventsComeFromTheCacheOnceTheServerIsGone() {
        SpeakersActivityPhone online = openList(Block.SPEEKERS, 3);
        final ListView list = (ListView) online.findViewById(R.id.fragments_speakers_list_listView);
        waitFor("the photos", () -> showsPhoto((ImageView) list.getChildAt(0)
                .findViewById(R.id.speaker_list_item_speaker_image_imageView)));
        // Once the photo has been shown online, it is stored in the image cache under its address.
        assertTrue(Cache.getInstance().checkImageIsCached(ANNA_PHOTO));
        // Opening the speaker and waiting for his events loads them while the server is up, so the
        // offline pass has them to read.
        clickRow(list, 0);
        eventsOf(online);

        // With the server stopped, the second activity can only get rows, photo and events from
        // what the online pass stored.
        ContentServer.stop();
        try {
            SpeakersActivityPhone offline = openList(Block.SPEEKERS, 3);
            final ListView cached = (ListView) offline.findViewById(R.id.fragments_speakers_list_listView);
            waitFor("the cached photo", () -> showsPhoto((ImageView) cached.getChildAt(0)
                    .findViewById(R.id.speaker_list_item_speaker_image_imageView)));
            clickRow(cached, 0);
            ListView events = eventsOf(offline);
            assertEquals("Opening keynote", ((ScheduleItem) events.getAdapter().getItem(1)).getTitle());
        } finally {
            // Restarted in finally, so later tests find the server even when an assertion here
            // fails.
            ContentServer.start();
        }
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    public void tabletSpeakersTabShowsTheFirstSpeakerAndAnEventPickedInHisDetails() {
        MainActivityTablet activity = Robolectric.buildActivity(MainActivityTablet.class).setup().get();
        activity.findViewById(R.id.activity_home_speakers_imageView).performClick();
        // The first speaker shows up in the details without any click; the name view may not exist
        // yet while the tab loads, hence the null check.
        waitFor("the first speaker", () -> {
            TextView person = (TextView) activity.findViewById(R.id.speakers_detailed_person_textView);
            return person != null && "Anna Petrova".equals(person.getText().toString());
        });
        ListView list = (ListView) activity.findViewById(R.id.fragments_speakers_list_listView);

        // Clicking a row replaces the details with that speaker, and his events list is filled
        // again, here with two rows.
        clickRow(list, 1);
        TextView shown = (TextView) activity.findViewById(R.id.speakers_detailed_person_textView);
        assertEquals("John Smith", shown.getText().toString());
        final ListView events = (ListView) activity.findViewById(R.id.list_view);
        waitFor("his event", () -> events.getAdapter() != null && events.getAdapter().getCount() == 2);
        // An event picked from the details shows its description in container_1 instead of
        // starting ScheduleDetailsActivity.
        clickRow(events, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(activity.findViewById(R.id.container_1)).contains("Digital government services"));

        clickRow(list, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // The details now sit in fragment_container_second, so the name is looked up inside that
        // pane.
        View pane = activity.findViewById(R.id.fragment_container_second);
        assertEquals("Aliya Nurlanova", ((TextView) pane.findViewById(R.id.speakers_detailed_person_textView)).getText().toString());

        // the cache hands over an empty list: nothing is selected from it
        ((SpeakersListFragment) activity.getSupportFragmentManager().findFragmentByTag(SpeakersListFragment.class.getName()))
                .onDataUpdated(new ArrayList<Speeker>());
        // Idling runs any work the update posted; the pane must still show the speaker picked
        // before.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Aliya Nurlanova", ((TextView) pane.findViewById(R.id.speakers_detailed_person_textView)).getText().toString());
    }

    @Test
    public void membersListOpensAMembersDetails() {
        // The same activity given Block.MEMBERS lists members, with two rows and its own titles.
        SpeakersActivityPhone activity = openList(Block.MEMBERS, 2);
        TextView title = (TextView) activity.findViewById(R.id.activity_speakers_title);
        assertEquals("Members", title.getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.fragments_speakers_list_listView);
        clickRow(list, 1);
        assertEquals("Member", title.getText().toString());
        // A member's header holds the name and an organisation line.
        assertEquals(Arrays.asList("Elena Kim", "City administration"),
                texts(activity.findViewById(R.id.speakers_detailed_header_container_linearLayout)));
        assertTrue(ProgrammeTest.loadedHtml(activity.findViewById(R.id.speakers_detailed_webView))
                .contains("<p>Elena Kim represents the city.</p>"));
        // The sliding map panel is hidden in a member's details.
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_map_sliding_panel).getVisibility());
        final ImageView photo = (ImageView) activity.findViewById(R.id.speakers_detailed_speaker_photo_imageView);
        waitFor("the member's photo", () -> showsPhoto(photo));
    }
}
