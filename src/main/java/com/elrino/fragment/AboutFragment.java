/*
 * Shows one HTML text block from the shared Cache in a WebView, chosen by the Block value that
 * newInstance stores in the arguments. onCreateView asks the Cache for that block, passes the
 * fragment as listener, and renders any text returned at once. When the Cache later calls
 * onDataUpdated, the text is rendered again on the UI thread. Both paths go through
 * setHtmlContent, which wraps the text with HtmlWrapper.
 */
package com.elrino.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.elrino.R;
import com.elrino.activity.MainActivityTablet;
import com.elrino.cache.Block;
import com.elrino.cache.Cache;
import com.elrino.html.HtmlWrapper;
import com.elrino.model.About;
import com.elrino.util.AppWebViewClient;

public class AboutFragment extends Fragment implements Cache.CacheAboutListener {

	public static final String BLOCK_ID = "blockId";

	private ProgressBar progressBar;
	private WebView webView;

	/**
	 * The Block is stored as its int value in the arguments Bundle, so it survives recreation of
	 * the fragment.
	 */
	public static AboutFragment newInstance(Block blockId) {
		AboutFragment fragment = new AboutFragment();
		Bundle args = new Bundle();
		args.putInt(BLOCK_ID, blockId.getValue());
		fragment.setArguments(args);
		return fragment;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_about, null);

		progressBar = (ProgressBar) view
				.findViewById(R.id.fragment_about_progress_bar);
		webView = (WebView) view.findViewById(R.id.fragment_about_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// The progress bar is hidden only when loading reports 100; lower progress values leave it
		// visible.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100)
					progressBar.setVisibility(View.GONE);
			}
		});
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebViewClient(new AppWebViewClient(getActivity()
				.getApplicationContext()));
		
		About about = null;
		int blockId = getArguments().getInt(BLOCK_ID);
		// Any other Block leaves about null and asks the Cache for nothing, so the WebView stays
		// empty.
		switch (Block.valueOf(blockId)) {
		case ABOUT_FORUM:
			about = Cache.getInstance().getAboutAgency(this);
			break;
		case RATE_THE_FORUM:
			about = Cache.getInstance().getAboutForPartners(this);
			break;
		case CONTACTS:
			about = Cache.getInstance().getContacts(this);
			break;
		case MAP:
			about = Cache.getInstance().getMap(this);
			break;
		case VENUE:
			about = Cache.getInstance().getVenue(this);
			break;
		}
		
		// A null result leaves the page blank until onDataUpdated delivers text.
		if (about != null) {
			setHtmlContent(about.getText());
		}
		
		return view;
	}

    private boolean isTabletlayout(){
        return getActivity() != null && getActivity() instanceof MainActivityTablet;
    }
	
	/**
	 * Loads the wrapped text as UTF-8 HTML with no base URL, and does nothing before onCreateView
	 * has created the WebView.
	 */
	private void setHtmlContent(String htmlContent) {
		if (webView != null)
			webView.loadDataWithBaseURL(null, HtmlWrapper.wrapHtmlContent(htmlContent),
					"text/html; charset=utf-8", "utf-8", null);
	}

	@Override
	public void onDataUpdated(final About about) {
		// Updates with no data, or arriving after the view or activity is gone, are dropped.
		if (about == null || webView == null || getActivity() == null) {
			return;
		}
		// The WebView is touched only on the UI thread, whichever thread delivers the callback.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setHtmlContent(about.getText());
			}
		});
	}
}
