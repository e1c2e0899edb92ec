/*
 * Sends a JSON object of registration answers to register.php in one blocking HTTP POST, on
 * whatever thread calls run(), then reports the response body to the listener. The JSON text goes
 * as the single form field "answers", URL-encoded as UTF-8. Connecting and reading both use
 * HTTP_TIMEOUT.
 */
package com.elrino.cache.http;

import android.util.Log;

import com.elrino.cache.Cache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

/**
 * Posts registration data to the server as the "answers" field and hands the server's answer
 * text, or null when it could not be had, to the listener.
 */
public class SendRegistrationDataRequest extends BaseRequest {
	private static final String TAG = SendRegistrationDataRequest.class.getSimpleName();
	private static final String HTTP_REGISTER_URL = HTTP_SERVER_URL + "register.php";

	private Cache.CacheRegistrationDataListener listener;
	private final JSONObject data;

	public SendRegistrationDataRequest(Cache.CacheRegistrationDataListener listener, JSONObject data) {
		this.listener = listener;
		this.data = data;
	}

	@Override
	public void run() {
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, HTTP_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParams);

		// Stays null when the request or reading of the body throws, and null is what the listener
		// receives on failure. An unsupported encoding is also an IOException and ends up here.
		String result = null;
		try {
			HttpPost post = new HttpPost(HTTP_REGISTER_URL);
			List<NameValuePair> fields = new ArrayList<NameValuePair>();
			fields.add(new BasicNameValuePair("answers", data.toString()));
			post.setEntity(new UrlEncodedFormEntity(fields, "UTF-8"));
			HttpResponse response = client.execute(post);
			result = streamToString(response.getEntity().getContent());
		} catch (IOException e) {
			Log.e(TAG, "IOException: " + e.getMessage());
		}

		// The listener is called once whether or not the post worked, and only if one was given.
		if (listener != null) {
			listener.onDataUpdated(result);
		}
	}
}
