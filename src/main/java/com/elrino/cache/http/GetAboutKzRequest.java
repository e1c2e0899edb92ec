/*
 * Background job that downloads the about-KZ block for the current locale. It turns each JSON item
 * of response.data into a News object, saves the list through AboutKzDao, then hands the same list
 * to the listener. All instances share one static lock, so runs of this class never interleave
 * their fetching and saving. It never consults the modified-date helpers, so every run fetches
 * again.
 */
package com.elrino.cache.http;

import android.util.Log;

import com.elrino.cache.Block;
import com.elrino.cache.Cache;
import com.elrino.cache.dao.AboutKzDao;
import com.elrino.model.News;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAboutKzRequest extends BaseRequest {
	private static final String TAG = GetAboutKzRequest.class.getSimpleName();
	
	/**
	 * Static, so one lock covers every instance.
	 */
	private static Object syncObject = new Object();
	
	private Cache.CacheNewsListener listener;
	private long contentId;
	
	public GetAboutKzRequest(Cache.CacheNewsListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void run() {
		synchronized (syncObject) {
			String url = HTTP_DATA_FOR_BLOCK_URL + Block.ABOUT_KZ.getValue() + getHttpRequestLocale();
			// Zero means the whole block. Any other id set through setContentId before run narrows
			// the request with content_id.
			if (0 != contentId) {
				url += HTTP_ARG_CONTENT_ID + contentId;
			}
			
			String response = runRequest(url);
			
			// No response, no response object or an empty data array ends the run without calling
			// the listener, so the listener is told only about saved data.
			if (response == null) {
				// no data
				return;
			}
						
			try {
				JSONObject root = new JSONObject(response).optJSONObject(TAG_RESPONSE);
				if (root == null) {
					// no data
					return;
				}
				
				JSONArray data = root.optJSONArray(TAG_DATA);
				if (data == null || data.length() == 0) {
					// no data
					return;
				}
				
				List<News> news = new ArrayList<News>();
				for (int i=0; i<data.length(); i++) {
					JSONObject newsJson = data.optJSONObject(i);
					// Entries that are not JSON objects are skipped, and the rest keep their
					// order.
					if (newsJson == null) {
						continue;
					}
					
					News newsItem = new News();
					String id = newsJson.optString(TAG_ID);
					newsItem.setId(Long.parseLong(id));
					newsItem.setTitle(newsJson.optString(TAG_TITLE));
					newsItem.setHtmlContentShort(newsJson.optString(TAG_HTML_CONTENT_SHORT));
					newsItem.setCreationDate(newsJson.optString(TAG_NEWS_CREATION_DATE));
					newsItem.setItems(newsJson.optInt(TAG_ITEMS));
					
					// The null fallback plus the length test leave extUrl unset for a missing key
					// and for an empty string alike.
					String extUrl = newsJson.optString(TAG_EXT_URL, null);
					if (extUrl != null && extUrl.length() > 0) {
						newsItem.setExtUrl(extUrl);
					}
					newsItem.setHtmlContent(newsJson.optString(TAG_HTML_CONTENT));
					news.add(newsItem);
				}
				
				AboutKzDao.saveNews(news);
				if (listener != null) {
					// Called on this background thread, after the save, with the list that was
					// just stored.
					listener.onDataUpdated(news);
				}
				
			} catch (JSONException e) {
				Log.e(TAG, "JSONException: " + e.getMessage());
				Log.e(TAG, "Failed to parse JSON: " + response);
			}
		}
	}
	
	/**
	 * Read only inside run, so it must be set before the job starts.
	 */
	public void setContentId(long contentId) {
		this.contentId = contentId;
	}
	
	public long getContentId() {
		return contentId;
	}

}
