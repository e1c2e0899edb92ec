/*
 * Fetches the SPEEKERS block when isNeedToUpdate allows and converts each object of response.data
 * into a Speeker. Each Speeker gets an id, title, short and full HTML and an optional thumbnail
 * link. After a full parse of a non-empty array it stores the modified date, saves through
 * SpeekersDao and hands the same list to the listener. Otherwise nothing is stored.
 */
package com.elrino.cache.http;

import android.util.Log;

import com.elrino.cache.Block;
import com.elrino.cache.Cache;
import com.elrino.cache.dao.SpeekersDao;
import com.elrino.model.Speeker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSpeekersRequest extends BaseRequest {
	private static final String TAG = GetSpeekersRequest.class.getSimpleName();
	/**
	 * A static lock, so only one SPEEKERS refresh runs at a time across instances.
	 */
	private static Object syncObject = new Object();
	private Cache.CacheSpeekersListener listener;

	public GetSpeekersRequest(Cache.CacheSpeekersListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		synchronized (syncObject) {

			// Get Modified Date
			String newDate = getModifiedDate(Block.SPEEKERS);

			if (isNeedToUpdate(Block.SPEEKERS, newDate)) {

				// Make API Call and parse response
				final String speekersUrl = "http://data.example/api/getDataForBlock.php?id=" + Block.SPEEKERS.getValue()
						+ getHttpRequestLocale();
				final String responseString = runRequest(speekersUrl);

				if (responseString != null) {
					try {
						// Parse JSON
						final JSONObject jObj = new JSONObject(responseString);
						final JSONObject jResponse = jObj.optJSONObject("response");
						if (jResponse != null) {
							final JSONArray jDataArray = jResponse.optJSONArray("data");
							// An empty array is treated like a failure: no save and no new date.
							if ((jDataArray != null) && (jDataArray.length() != 0)) {
								List<Speeker> fillList = new ArrayList<Speeker>();
								for (int i = 0; i < jDataArray.length(); i++) {
									final JSONObject jCurrentObject = jDataArray.optJSONObject(i);
									if (jCurrentObject != null) {
										final Speeker item = new Speeker();

										final String id = jCurrentObject.optString("id");
										// The id is parsed from text, so "12" becomes 12.
										item.setId(Long.parseLong(id));
										item.setTitle(jCurrentObject.optString("title"));
										item.setHtmlContentShort(jCurrentObject.optString("html_content_short"));

										// thumb_img fills the ext url, and the null default keeps
										// a missing key unset.
										final String url = jCurrentObject.optString("thumb_img", null);
										if (url != null && url.length() > 0) {
											item.setExtUrl(url);
										}

										item.setHtmlContent(jCurrentObject.optString("html_content"));

										fillList.add(item);
									}
								}
								// Date, save and callback happen together, and a JSONException in
								// the loop skips all three.
								updateModifiedDate(Block.SPEEKERS, newDate);
								SpeekersDao.saveSpeekers(fillList);

								if (listener != null) {
									listener.onDataUpdated(fillList);
								}

							}
						}
					} catch (JSONException e) {
						Log.e(TAG, "JSONException: " + e.getMessage());
						Log.e(TAG, "Failed to parse JSON: " + responseString);
					}
				}
			}

		}
	}

}
