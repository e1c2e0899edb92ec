/*
 * Shows one News item's title, date and HTML body, with the body in a WebView. The news and the
 * hide-date flag are kept in fields and written to the saved-state bundle, so a recreated fragment
 * reads them back in onCreateView. Both setNews and onCreateView go through showNews, which draws
 * only once a news item and the views both exist. Because of this, the news may be set before the
 * view is created or afterwards.
 */
package com.elrino.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.elrino.R;
import com.elrino.html.HtmlWrapper;
import com.elrino.model.News;
import com.elrino.util.AppWebViewClient;

/**
 * One news item (or about-Kazakhstan section): title, date and HTML text. The news may be set
 * before or after the view exists.
 */
public class NewsDetaledFragment extends Fragment {

	private static final String STATE_NEWS = "news";
	private static final String STATE_HIDE_DATE = "hideDate";

	private News news;
	private boolean hideDate;
	private TextView titleTextView;
	private TextView dateTextView;
	private WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A recreated fragment starts with empty fields, so the news and flag come back from the
		// bundle written in onSaveInstanceState.
		if (savedInstanceState != null) {
			news = (News) savedInstanceState.getSerializable(STATE_NEWS);
			hideDate = savedInstanceState.getBoolean(STATE_HIDE_DATE);
		}
		View v = inflater.inflate(R.layout.fragment_news_detailed, null);
		titleTextView = (TextView) v.findViewById(R.id.news_detailed_news_header_textView);
		dateTextView = (TextView) v.findViewById(R.id.news_detailed_news_header_date);
		webView = (WebView) v.findViewById(R.id.news_detailed_news_content_webView);
		// Links tapped in the body are handed to AppWebViewClient instead of loading inside this
		// view.
		webView.setWebViewClient(new AppWebViewClient(getActivity().getApplicationContext()));
		// Draws news that setNews stored before the view existed; with no news yet this does
		// nothing.
		showNews();
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(STATE_NEWS, news);
		outState.putBoolean(STATE_HIDE_DATE, hideDate);
	}

	public void setNews(News news) {
		// Before onCreateView the views are still null, so showNews skips drawing and onCreateView
		// draws the item later.
		this.news = news;
		showNews();
	}

	/**
	 * For entries that have no date worth showing, such as the about-Kazakhstan sections.
	 */
	public void setHideDate(boolean hideDate) {
		// Only stored here; it takes effect at the next showNews, from setNews or onCreateView.
		this.hideDate = hideDate;
	}

	private void showNews() {
		// webView stands in for all three views because onCreateView assigns them together.
		if (news != null && webView != null) {
			titleTextView.setText(news.getTitle());
			dateTextView.setVisibility(hideDate ? View.GONE : View.VISIBLE);
			dateTextView.setText(news.getCreationDate());
			// The body is unescaped and wrapped into a full page, then loaded with no base URL and
			// no history URL.
			webView.loadDataWithBaseURL(null, HtmlWrapper.wrapAndUnescapeHtmlContent(news.getHtmlContent()),
					"text/html; charset=utf-8", "utf-8", null);
		}
	}
}
