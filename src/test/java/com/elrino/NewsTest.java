/*
 * Robolectric tests drive the phone news screen and the About Kazakhstan screen, which reuse the
 * same list and detail views, and check what tapping a row and pressing back do. rows() turns each
 * adapter position into one string, so waitForRows can poll through AppTest's waitFor until the
 * list matches an expected sequence. tapRow and detailTitle act on that same list and on the
 * detail header. Each test builds the activity with setup() and then waits for the rows, since the
 * list may be filled after setup returns.
 */
package com.elrino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrino.activity.AboutKzActivityPhone;
import com.elrino.activity.NewsActivityPhone;
import com.elrino.model.News;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NewsTest extends AppTest {

    /** The rows of the list on screen: a header's text, or a news item's title. */
    private static List<String> rows(FragmentActivity activity) {
        List<String> rows = new ArrayList<String>();
        ListView list = (ListView) activity.findViewById(R.id.fragments_news_list_listView);
        // With no list view in the layout, the result stays empty, so a wait keeps polling instead
        // of failing on a null view.
        if (list != null) {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                // Header rows have no News item, so getItem returns null and the first text in the
                // row's view, its label, is used instead. In the first test this gives six
                // strings: three headers, each followed by one title.
                News news = (News) adapter.getItem(i);
                rows.add(news != null ? news.getTitle() : texts(adapter.getView(i, null, list)).get(0));
            }
        }
        return rows;
    }

    private static void waitForRows(final FragmentActivity activity, final List<String> expected) {
        // List.equals compares in order, so the wait succeeds only when headers and titles appear
        // in exactly this sequence. The string labels the wait.
        waitFor("rows " + expected, () -> expected.equals(rows(activity)));
    }

    private static void tapRow(FragmentActivity activity, int position) {
        clickRow((ListView) activity.findViewById(R.id.fragments_news_list_listView), position);
    }

    private static String detailTitle(FragmentActivity activity) {
        return ((TextView) activity.findViewById(R.id.news_detailed_news_header_textView)).getText().toString();
    }

    @Test
    public void newsShowUnderTheirAgeHeadersAndOpenAndBackReturnsThenCloses() {
        NewsActivityPhone activity = Robolectric.buildActivity(NewsActivityPhone.class).setup().get();
        // Headers sit at positions 0, 2 and 4 and news items at 1, 3 and 5, which is why the taps
        // below use 1 and 5.
        waitForRows(activity, Arrays.asList("Today", "Registration is open", "Yesterday", "Programme published",
                "Last week", "Call for papers closed"));

        tapRow(activity, 1);
        assertEquals("Registration is open", detailTitle(activity));
        // The date header shows the item's date as yyyy-MM-dd, and the item listed under "Today"
        // carries the current date.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                ((TextView) activity.findViewById(R.id.news_detailed_news_header_date)).getText().toString());
        assertTrue(ProgrammeTest.loadedHtml(activity.findViewById(R.id.news_detailed_news_content_webView))
                .contains("<p>Registration for the forum is open.</p>"));
        activity.findViewById(R.id.activity_news_header_back_button).performClick();
        // Idling runs the posted main-looper work, so the switch back to the list is finished
        // before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, rows(activity).size());

        tapRow(activity, 5);
        assertEquals("Call for papers closed", detailTitle(activity));
        // The first back leaves a detail for the list without finishing the activity. The second,
        // with no detail left, finishes it.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutKazakhstanWalksDownToALeafWithoutADateAndBackUpALevelAtATime() {
        // The screen uses the news layout's title view, so the title is read through
        // activity_news_title_text.
        AboutKzActivityPhone activity = Robolectric.buildActivity(AboutKzActivityPhone.class).setup().get();
        assertEquals("About Kazakhstan",
                ((TextView) activity.findViewById(R.id.activity_news_title_text)).getText().toString());
        List<String> top = Arrays.asList("Geography", "Culture");
        waitForRows(activity, top);

        tapRow(activity, 1);
        waitForRows(activity, Arrays.asList("Cuisine", "Music"));
        // Position 1 in the nested list opens a leaf rather than another list. Its header holds
        // only the title, with no date.
        tapRow(activity, 1);
        assertEquals(Arrays.asList("Music"), texts(activity.findViewById(R.id.news_detailed_news_header)));
        assertTrue(ProgrammeTest.loadedHtml(activity.findViewById(R.id.news_detailed_news_content_webView))
                .contains("<p>The dombra is the national instrument.</p>"));

        // Each back press climbs exactly one level: leaf to nested list, then to the top list,
        // then out of the activity.
        activity.onBackPressed();
        waitForRows(activity, Arrays.asList("Cuisine", "Music"));
        activity.onBackPressed();
        waitForRows(activity, top);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNestedAboutKazakhstanListStaysAcrossARotationAndBackStillGoesUpALevel() {
        ActivityController<AboutKzActivityPhone> controller = Robolectric.buildActivity(AboutKzActivityPhone.class).setup();
        waitForRows(controller.get(), Arrays.asList("Geography", "Culture"));
        tapRow(controller.get(), 1);
        waitForRows(controller.get(), Arrays.asList("Cuisine", "Music"));

        // recreate rebuilds the activity as a rotation would. controller.get() then returns the
        // new instance, and the old one must not be used again.
        controller.recreate();
        AboutKzActivityPhone activity = controller.get();
        waitForRows(activity, Arrays.asList("Cuisine", "Music"));
        activity.onBackPressed();
        waitForRows(activity, Arrays.asList("Geography", "Culture"));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
