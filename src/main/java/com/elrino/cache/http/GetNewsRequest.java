/*
 * When isNeedToUpdate allows, downloads the news block and maps each object in response.data to a
 * News item. Each item gets an id, title, short and full HTML, a creation date and an optional
 * external link. Only a non-empty array leads to storing the new modified date, saving through
 * NewsDao and notifying the listener. Any other outcome keeps the old date, so a later run fetches
 * again.
 */
package com.elrino.cache.http;

import android.util.Log;

import com.elrino.cache.Block;
import com.elrino.cache.Cache;
import com.elrino.cache.dao.NewsDao;
import com.elrino.model.News;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNewsRequest extends BaseRequest {
	private static final String TAG = GetNewsRequest.class.getSimpleName();
	/**
	 * Shared by every instance, so news refreshes run one at a time without waiting on the other
	 * request classes' locks.
	 */
	private static Object syncObject = new Object();
	private Cache.CacheNewsListener listener;

	public GetNewsRequest(Cache.CacheNewsListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		synchronized (syncObject) {

			// Get Modified Date
			String newDate = getModifiedDate(Block.NEWS);

			if (isNeedToUpdate(Block.NEWS, newDate)) {
				// Make API Call and parse response
				final String newsUrl = "http://data.example/api/getDataForBlock.php?id=" + Block.NEWS.getValue()
						+ getHttpRequestLocale();
				final String responseString = runRequest(newsUrl);

				if (responseString != null) {
					try {
						// Parse JSON
						final JSONObject jObj = new JSONObject(responseString);
						final JSONObject jResponse = jObj.optJSONObject("response");
						if (jResponse != null) {
							final JSONArray jDataArray = jResponse.optJSONArray("data");
							if ((jDataArray != null) && (jDataArray.length() != 0)) {
								List<News> fillList = new ArrayList<News>();
								for (int i = 0; i < jDataArray.length(); i++) {
									final JSONObject jCurrentObject = jDataArray.optJSONObject(i);
									if (jCurrentObject != null) {
										final News item = new News();

										final String id = jCurrentObject.optString("id");
										item.setId(Long.parseLong(id));
										item.setTitle(jCurrentObject.optString("title"));
										item.setHtmlContentShort(jCurrentObject.optString("html_content_short"));
										// created_date is kept as the raw string and is not parsed
										// here.
										item.setCreationDate(jCurrentObject.optString("created_date"));

										// A missing ext_url yields null and leaves the link unset,
										// and an empty one is skipped too.
										final String url = jCurrentObject.optString("ext_url", null);
										if (url != null && url.length() > 0) {
											item.setExtUrl(url);
										}

										item.setHtmlContent(jCurrentObject.optString("html_content"));

										fillList.add(item);
									}
								}
								// The date is stored together with the save and the callback, and
								// only after every entry was read.
								updateModifiedDate(Block.NEWS, newDate);
								NewsDao.saveNews(fillList);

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
