package com.elrino.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.elrino.R;
import com.elrino.activity.MainActivityTablet;
import com.elrino.fragment.title.SimpleTitleFragmentPhone;
import com.elrino.html.HtmlWrapper;
import com.elrino.model.Sponsor;
import com.elrino.util.AppWebViewClient;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * This fragment represents detailed information about sponsor.
 * <p />
 * This fragment is used on 2 different places, depending on layout:
 * on phone layout it occupies the whole space, on tablet layout
 * (activity is MainActivityTablet) it is placed in part of the whole screen.
 * <p />
 * Fragment expects instance of valid Sponsor object - if Sponsor is not set...
 * its up to developer to implement proper behavior.
 */
public class SponsorItemFragment extends Fragment {


    public static final String EXTRA_SPONSOR_ITEM = "com.elrino.fragment.SponsorItemFragment.sponsor";


    private WebView webView;
    private Sponsor sponsor;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sources are checked in priority order: the activity intent extra, then the "sponsor"
        // argument, then saved state. Each later source is used only if the earlier ones gave
        // nothing.
        if (getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null) {
            sponsor = (Sponsor) getActivity().getIntent().getExtras().getSerializable(EXTRA_SPONSOR_ITEM);
        }

        if (sponsor == null && getArguments() != null && getArguments().getSerializable("sponsor") != null) {
            sponsor = (Sponsor) getArguments().getSerializable("sponsor");
        }

        if (savedInstanceState != null && sponsor == null) {
            sponsor = (Sponsor) savedInstanceState.getSerializable("sponsor");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("sponsor", sponsor);
    }

    private boolean isTabletLayout() {
        return getActivity() != null && getActivity() instanceof MainActivityTablet;
    }

    /**
     * Sets object of sponsor - call this function when user selects
     * certain sponsor in the list.
     * @param sponsor
     */
    public void setSponsor(Sponsor sponsor) {

        // The sponsor is stored even before the view exists. onCreateView calls this again, so the
        // content is loaded once webView is set.
        this.sponsor = sponsor;
        if (sponsor != null && webView != null) {
             // The content is unescaped first because the stored HTML is entity-escaped, and
             // the web view needs real markup.
             String htmlContent = StringEscapeUtils.unescapeHtml4(sponsor.getHtmlContent());
             webView.loadDataWithBaseURL(null, HtmlWrapper.wrapHtmlContent(htmlContent), "text/html; charset=utf-8", "utf-8", null);

             // The title fragment exists only in layouts that contain fragment_sponsor_title. When
             // it is absent, only the web content is updated.
             if (getFragmentManager().findFragmentById(R.id.fragment_sponsor_title) != null) {
                 SimpleTitleFragmentPhone titleFragment = (SimpleTitleFragmentPhone)
                     getFragmentManager().findFragmentById(R.id.fragment_sponsor_title);
                 titleFragment.setTitle(sponsor.getTitle());
             }

        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_sponsor_item, null);

        webView = (WebView) view.findViewById(R.id.sponsor_item_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new AppWebViewClient(getActivity().getApplicationContext()));

        // Loads any sponsor set before the view was created.
        setSponsor(sponsor);

        // A plain background color is applied on phone layout only. On tablet the layout's own
        // background is kept.
        if(!isTabletLayout()) {
            webView.setBackgroundColor(0xffebf2fa);
        }

        return view;
    }


}
