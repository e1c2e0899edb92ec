package com.elrino.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the app's pages in place: a followed link opens in whichever app views it.
 */
public class AppWebViewClient extends WebViewClient {

	private final Context context;

	/**
	 * Takes the application context, so the link is started in a new task.
	 */
	public AppWebViewClient(Context context) {
		this.context = context;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Required to start an activity from a non-Activity context such as the application
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		// true stops the WebView from loading the url itself.
		return true;
	}
}
