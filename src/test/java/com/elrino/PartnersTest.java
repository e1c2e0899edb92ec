/*
 * Tests of the partners screens. On the phone, the list is reached from the home screen's partners
 * button; the tests also parse a sponsor category with no colour, and check the tablet pane that
 * shows one sponsor's page. Robolectric records started activities instead of launching them, so
 * the phone test takes each recorded Intent and builds the next activity from it. The colour test
 * subclasses GetSponsorsRequest to answer some URLs itself, then restores the cache from the
 * server for the other tests.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrino.activity.MainActivityPhone;
import com.elrino.activity.MainActivityTablet;
import com.elrino.activity.SponsorItemActivityPhone;
import com.elrino.activity.SponsorListActivityPhone;
import com.elrino.adapter.SponsorsAdapter;
import com.elrino.cache.http.GetSponsorsRequest;
import com.elrino.model.SponsorCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class PartnersTest extends AppTest {

    /** Gold first by its order, then Silver: two headers and three sponsors. */
    private static final int PARTNER_ROWS = 5;

    private static String shownSponsorPage(View screen) {
        return ProgrammeTest.loadedHtml(screen.findViewById(R.id.sponsor_item_webview));
    }

    @Test
    public void phonePartnersListSponsorsUnderTheirCategoriesAndOpenASponsorsPage() {
        MainActivityPhone home = Robolectric.buildActivity(MainActivityPhone.class).setup().get();
        home.findViewById(R.id.activity_home_partners_imageView).performClick();
        // getNextStartedActivity returns the Intent the click recorded, and the list activity has
        // to be built from it by hand.
        Intent started = shadowOf(home).getNextStartedActivity();
        SponsorListActivityPhone activity = Robolectric.buildActivity(SponsorListActivityPhone.class, started).setup().get();
        // a fragment of a layout gives its root view the id of its <fragment> tag
        final ListView list = (ListView) activity.findViewById(R.id.fragment_sponsor_list);
        waitFor("the partners", () -> list.getAdapter().getCount() == PARTNER_ROWS);
        // Idling lets the list lay out its child views. getChildAt indexes visible children, so it
        // matches adapter positions only while the list starts at row 0.
        shadowOf(Looper.getMainLooper()).idle();

        SponsorsAdapter adapter = (SponsorsAdapter) list.getAdapter();
        // getSponsor returns null for a header position.
        assertNull(adapter.getSponsor(0));
        assertEquals("Gold partners", header(list, 0).getText().toString());
        // Each header takes its text colour from its category and its row background from the
        // category colour: the Gold header has black text on 0xFFFFD54F.
        assertEquals(0xFF000000, header(list, 0).getCurrentTextColor());
        assertEquals(0xFFFFD54F, ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
        assertEquals(Arrays.asList("Steppe Telecom", "Altyn Bank"),
                Arrays.asList(adapter.getSponsor(1).getTitle(), adapter.getSponsor(2).getTitle()));
        assertEquals("Silver partners", header(list, 3).getText().toString());
        assertEquals(0xFFFFFFFF, header(list, 3).getCurrentTextColor());
        assertEquals("Nomad Software", adapter.getSponsor(4).getTitle());
        // Child 1 is the first sponsor row. The wait lasts until its logo image has been loaded
        // into the ImageView.
        waitFor("the logos", () -> SpeakersTest.showsPhoto((ImageView) list.getChildAt(1)
                .findViewById(R.id.sponsor_list_item_image)));

        // Position 2 is the second Gold sponsor, which the page below must show.
        clickRow(list, 2);
        Intent page = shadowOf(activity).getNextStartedActivity();
        SponsorItemActivityPhone item = Robolectric.buildActivity(SponsorItemActivityPhone.class, page).setup().get();
        assertEquals("Altyn Bank", ((TextView) item.findViewById(R.id.fragment_title_textView)).getText().toString());
        assertTrue(ProgrammeTest.loadedHtml(item.findViewById(R.id.fragment_sponsor_item)).contains("<h2>Altyn Bank</h2>"));
    }

    @Test
    public void aCategoryWithoutAColourStillBringsItsSponsors() {
        // The category's hexcolor is an empty string while its font colour is set.
        final String categories = "{\"response\":{\"data\":[{\"id\":\"1\",\"title\":\"Gold partners\","
                + "\"hexcolor\":\"\",\"hexfontcolor\":\"#000000\",\"order_type\":\"1\"}]}}";
        List<SponsorCategory> delivered = new ArrayList<SponsorCategory>();
        try {
            // The anonymous subclass answers the categories URL with this JSON and the
            // modified-date URL with null. Any other URL, such as the sponsors list, still goes to
            // the server through super. The delivered list collects whatever the request hands to
            // its consumer.
            new GetSponsorsRequest(delivered::addAll) {
                @Override
                protected String runRequest(String url) {
                    return url.contains("getCategories") ? categories
                            : url.contains("getModifiedDate") ? null : super.runRequest(url);
                }
            }.run();
        } finally {
            // the server's categories come back for the other tests
            forgetFetchDates();
            new GetSponsorsRequest(null).run();
        }
        // An empty hexcolor leaves the category colour at Color.BLACK, and its sponsors are still
        // attached.
        assertEquals(Color.BLACK, delivered.get(0).getColor());
        assertEquals("Altyn Bank", delivered.get(0).getSponsors().get(1).getTitle());
    }

    private static TextView header(ListView list, int position) {
        // The header's TextView sits inside the row's view, so it is found through the child at
        // that position.
        return (TextView) list.getChildAt(position).findViewById(R.id.sponsor_list_header_title);
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    public void tabletPartnersTabShowsTheFirstSponsorAndThePickedOne() {
        MainActivityTablet activity = Robolectric.buildActivity(MainActivityTablet.class).setup().get();
        activity.findViewById(R.id.activity_home_partners_imageView).performClick();
        View screen = activity.getWindow().getDecorView();
        // The web view is absent until the sponsor fragment is attached, and it has no loaded data
        // before its first load. Both are checked first because loadedHtml would throw a
        // NullPointerException on either.
        waitFor("the first sponsor", () -> screen.findViewById(R.id.sponsor_item_webview) != null
                && shadowOf((android.webkit.WebView) screen.findViewById(R.id.sponsor_item_webview)).getLastLoadDataWithBaseURL() != null
                && shownSponsorPage(screen).contains("<h2>Steppe Telecom</h2>"));
        ListView list = (ListView) activity.findViewById(R.id.sponsor_list);

        clickRow(list, 4);
        assertTrue(shownSponsorPage(screen).contains("<h2>Nomad Software</h2>"));
        // Position 3 is the Silver header, so clicking it leaves the previous sponsor's page on
        // screen.
        clickRow(list, 3);
        assertTrue(shownSponsorPage(screen).contains("<h2>Nomad Software</h2>"));
    }
}
