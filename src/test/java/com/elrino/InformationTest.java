/*
 * Drives the information screens. On a phone, the info button opens a sheet whose choices start
 * AboutActivityPhone. On a tablet, an info tab lists five pages and shows each one in a side pane.
 * Pages come from the content server through the Cache, so each check polls the WebView's last
 * loaded HTML with waitFor. Further tests cover links that leave the app, pages read back with the
 * server stopped, and a single fragment after a rotation.
 */
package com.elrino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrino.activity.AboutActivityPhone;
import com.elrino.activity.MainActivityPhone;
import com.elrino.activity.MainActivityTablet;
import com.elrino.cache.Block;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class InformationTest extends AppTest {

    /**
     * Builds the activity from intent and waits until its WebView holds HTML containing page. The
     * null check comes first because nothing is loaded until the Cache answers on the main looper.
     */
    private static AboutActivityPhone openAbout(Intent intent, final String page) {
        AboutActivityPhone activity = Robolectric.buildActivity(AboutActivityPhone.class, intent).setup().get();
        final View web = activity.findViewById(R.id.fragment_about_webview);
        waitFor(page, () -> shadowOf((WebView) web).getLastLoadDataWithBaseURL() != null
                && ProgrammeTest.loadedHtml(web).contains(page));
        return activity;
    }

    private static String titleOf(Activity activity) {
        return ((TextView) activity.findViewById(R.id.fragment_title_textView)).getText().toString();
    }

    /**
     * The link intent is read from the application, not from an activity, and carries
     * FLAG_ACTIVITY_NEW_TASK as checked below.
     */
    private static Intent nextStartedByTheApp() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void phoneInfoSheetOpensTheAboutAndContactsPagesAndCancelOrOutsideCloseIt() {
        MainActivityPhone home = Robolectric.buildActivity(MainActivityPhone.class).setup().get();
        ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
        home.findViewById(R.id.activity_home_info_imageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel closes the sheet, so its Contacts entry is no longer found among the shown views.
        viewWithText(decor, "Cancel").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(viewWithText(decor, "Contacts"));

        home.findViewById(R.id.activity_home_info_imageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((View) viewWithText(decor, "Contacts").getParent().getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(viewWithText(decor, "Contacts"));

        // Each pair holds a choice's label and an HTML fragment its page must contain. The opened
        // page's title must equal the label.
        for (String[] choice : new String[][] { { "About the forum", "<h2>About the forum</h2>" },
                { "Contacts", "<h2>Contacts</h2>" } }) {
            home.findViewById(R.id.activity_home_info_imageView).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            viewWithText(decor, choice[0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Picking a choice also dismisses the sheet.
            assertNull(viewWithText(decor, "Cancel"));
            AboutActivityPhone about = openAbout(shadowOf(home).getNextStartedActivity(), choice[1]);
            assertEquals(choice[0], titleOf(about));
        }
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    public void tabletInfoTabListsThePagesAndShowsEachInThePane() {
        MainActivityTablet activity = Robolectric.buildActivity(MainActivityTablet.class).setup().get();
        activity.findViewById(R.id.activity_home_info_imageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.fragments_information_list_listView);
        // The adapter's items are the title strings themselves, five in this order.
        assertEquals(5, list.getAdapter().getCount());
        String[] titles = { "About the forum", "Contacts", "Venue", "Map", "Rate the forum" };
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], list.getAdapter().getItem(i));
        }
        TextView paneTitle = (TextView) activity.findViewById(R.id.container_second_title);
        // Before any row is clicked, the pane already shows the first page.
        showsPage(activity, "<h2>About the forum</h2>");
        assertEquals("About the forum", paneTitle.getText().toString());

        // Index 0 is null because the first page was checked above, so the loop starts at 1.
        String[] pages = { null, "<h2>Contacts</h2>", "<h2>Venue</h2>", "<h2>Map</h2>", "<h2>Rate the forum</h2>" };
        for (int i = 1; i < pages.length; i++) {
            clickRow(list, i);
            showsPage(activity, pages[i]);
            assertEquals(titles[i], paneTitle.getText().toString());
        }
    }

    /**
     * Looks the WebView up again on each poll and allows null, so a view placed in the pane after
     * a row click is still found.
     */
    private static void showsPage(Activity activity, final String page) {
        waitFor(page, () -> {
            View web = activity.findViewById(R.id.fragment_about_webview);
            return web != null && shadowOf((WebView) web).getLastLoadDataWithBaseURL() != null
                    && ProgrammeTest.loadedHtml(web).contains(page);
        });
    }

    @Test
    public void linksInPagesAndTheLogosOpenOutsideTheApp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutActivityPhone.class)
                .putExtra(MainActivityPhone.MODULE_ID, Block.ABOUT_FORUM.getValue());
        AboutActivityPhone about = openAbout(intent, "<h2>About the forum</h2>");
        WebView web = (WebView) about.findViewById(R.id.fragment_about_webview);
        // A true result means the WebView does not load the link itself; instead the app starts an
        // ACTION_VIEW intent for the URL.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://forum.example/about"));
        Intent link = nextStartedByTheApp();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://forum.example/about", link.getDataString());
        assertTrue((link.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        MainActivityPhone home = Robolectric.buildActivity(MainActivityPhone.class).setup().get();
        // The logo on the phone home opens the rstyle_link string, read here from the activity's
        // resources.
        home.findViewById(R.id.rstyle_logo_img).performClick();
        assertEquals(home.getString(R.string.rstyle_link), shadowOf(home).getNextStartedActivity().getDataString());

        MainActivityTablet tablet = Robolectric.buildActivity(MainActivityTablet.class).setup().get();
        // Idling first lets posted work finish before the icon is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        tablet.findViewById(R.id.fragment_title_icon).performClick();
        Intent icon = shadowOf(tablet).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, icon.getAction());
        assertEquals(home.getString(R.string.rstyle_link), icon.getDataString());
    }

    @Test
    public void pagesSeenBeforeComeFromTheCacheWhenTheServerIsUnreachable() {
        // Each block is opened once while the server runs, which fills the cache for the offline
        // pass below.
        Block[] cached = { Block.ABOUT_FORUM, Block.CONTACTS, Block.RATE_THE_FORUM };
        String[] pages = { "<h2>About the forum</h2>", "<h2>Contacts</h2>", "<h2>Rate the forum</h2>" };
        for (int i = 0; i < cached.length; i++) {
            openAbout(aboutIntent(cached[i]), pages[i]);
        }
        // stop() throws unless this JVM started the server. The finally block starts it again so
        // later tests find one listening.
        ContentServer.stop();
        try {
            for (int i = 0; i < cached.length; i++) {
                // Resetting toasts makes the latest toast checked below belong to this page's
                // activity.
                ShadowToast.reset();
                AboutActivityPhone offline = Robolectric.buildActivity(AboutActivityPhone.class, aboutIntent(cached[i]))
                        .setup().get();
                // The cached page must already be loaded right after setup, with no waiting. The
                // network warning toast can come later, so it is polled.
                assertTrue(ProgrammeTest.loadedHtml(offline.findViewById(R.id.fragment_about_webview)).contains(pages[i]));
                waitFor("the network warning", () -> "network unavailable".equals(ShadowToast.getTextOfLatestToast()));
            }
        } finally {
            ContentServer.start();
        }
    }

    @Test
    public void aRotatedPageShowsOnce() {
        ActivityController<AboutActivityPhone> about = Robolectric.buildActivity(AboutActivityPhone.class,
                aboutIntent(Block.CONTACTS)).setup();
        // recreate() rebuilds the activity as a rotation would. The container must then hold one
        // child, not a second copy of the page.
        about.recreate();
        assertEquals(1, ((ViewGroup) about.get().findViewById(R.id.fragment_abount)).getChildCount());
    }

    /**
     * Builds an AboutActivityPhone intent with the block's value under MODULE_ID, the same form
     * the links test uses.
     */
    private static Intent aboutIntent(Block block) {
        return new Intent(RuntimeEnvironment.getApplication(), AboutActivityPhone.class)
                .putExtra(MainActivityPhone.MODULE_ID, block.getValue());
    }
}
