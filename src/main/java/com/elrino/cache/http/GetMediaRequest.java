/*
 * Rebuilds the media tree when isNeedToUpdate allows. It fetches the root folder list, then walks
 * every folder that has items, depth first, and flattens all levels into one list that is saved
 * and passed to the listener. parseResponse turns each JSON reply into Media items.
 * getMediaSubListRecursive reports whether every subfolder reply arrived, and only in that case is
 * the modified date stored.
 */
package com.elrino.cache.http;

import android.text.TextUtils;
import android.util.Log;

import com.elrino.cache.Block;
import com.elrino.cache.Cache;
import com.elrino.cache.dao.MediaDao;
import com.elrino.model.Media;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMediaRequest extends BaseRequest {
	private static final String TAG = GetMediaRequest.class.getSimpleName();
	/**
	 * One lock for the whole class, so two media refreshes never interleave their fetches and
	 * saves.
	 */
	private static Object syncObject = new Object();
	private Cache.CacheMediaListener listener;
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public GetMediaRequest(Cache.CacheMediaListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		synchronized (syncObject) {

			// Get Modified Date
			String newDate = getModifiedDate(Block.MEDIA);

			if (isNeedToUpdate(Block.MEDIA, newDate)) {

				// Get root media folder
				String mediaListUrl = "http://data.example/api/getDataForBlock.php?id=" + Block.MEDIA.getValue()
						+ getHttpRequestLocale();

				String responseString = runRequest(mediaListUrl);

				if (responseString != null) {
					List<Media> parentList = parseResponse(responseString);
					if (parentList != null) {
						// Starts with the root items and the walk appends below them. The saved
						// list holds the root level first, then each folder's children, each
						// followed by its own descendants.
						List<Media> result = new ArrayList<Media>();
						result.addAll(parentList);
						// A subfolder that did not come keeps the old date, so the next call fetches it again
						if (getMediaSubListRecursive(parentList, result)) {
							updateModifiedDate(Block.MEDIA, newDate);
						}
						// Saved and reported even when the walk was incomplete, so the cache gets
						// whatever did arrive.
						MediaDao.saveMedia(result);

						if (listener != null) {
							listener.onDataUpdated(result);
						}
					}
				}

			}
		}
	}

	/**
	 * Returns false if a folder fetch at any depth came back null, and the &= carries a false up
	 * from deeper calls. A reply that parses to no items adds nothing and leaves the flag as it
	 * is. Example: root folder id 7 with items 3 is fetched with content id 7 and its children are
	 * appended. Each child with items above 0 is then fetched before folder 7's next sibling.
	 */
	private boolean getMediaSubListRecursive(List<Media> parentList, List<Media> result) {
		boolean complete = true;
		for (Media media : parentList) {
			// Items with no children, or with an id of 0 or below, are leaves and cost no request.
			if (media.getInnerItemCount() > 0 && media.getId() > 0) {

				// Get sub folder
				String mediaSubListUrl = "http://data.example/api/getDataForBlock.php?id=" + Block.MEDIA.getValue()
						+ HTTP_ARG_CONTENT_ID + media.getId() + getHttpRequestLocale();

				String responseString = runRequest(mediaSubListUrl);

				if (responseString != null) {
					List<Media> subListResult = parseResponse(responseString);
					if (subListResult != null) {
						result.addAll(subListResult);
						complete &= getMediaSubListRecursive(subListResult, result);
					}
				} else {
					complete = false;
				}

			}
		}
		return complete;
	}

	/**
	 * Returns null when the JSON is unreadable, lacks response, or has a missing or empty data
	 * array. Otherwise it returns one Media per object entry and skips entries that are not
	 * objects.
	 */
	private List<Media> parseResponse(String responseString) {
		List<Media> fillList = null;
		try {
			// Parse JSON
			final JSONObject jObj = new JSONObject(responseString);
			final JSONObject jResponse = jObj.optJSONObject("response");
			if (jResponse != null) {
				final JSONArray jDataArray = jResponse.optJSONArray("data");
				if ((jDataArray != null) && (jDataArray.length() != 0)) {
					fillList = new ArrayList<Media>();
					for (int i = 0; i < jDataArray.length(); i++) {
						final JSONObject jCurrentObject = jDataArray.optJSONObject(i);
						if (jCurrentObject != null) {
							final Media item = new Media();

							item.setId(jCurrentObject.optLong("id"));
							item.setTitle(jCurrentObject.optString("title"));
							item.setContentShort(jCurrentObject.optString("html_content_short"));
							item.setContent(jCurrentObject.optString("html_content"));
							item.setThumbUrl(jCurrentObject.optString("thumb_img"));
							item.setFileUrl("http://data.example" + jCurrentObject.optString("media_file_url"));
							item.setType(jCurrentObject.optInt("type"));
							item.setInnerItemCount(jCurrentObject.optInt("items"));
							item.setLength(jCurrentObject.optString("file_size"));
							String parentId = jCurrentObject.optString("parent_id");
							// A missing or empty parent_id, or the text "null", becomes -1, while
							// "42" becomes 42.
							if (TextUtils.isEmpty(parentId) || parentId.equalsIgnoreCase("null")) {
								item.setParentId(-1);
							} else {
								item.setParentId(Long.parseLong(parentId));
							}

							String date = jCurrentObject.optString("created_date");
							try {
								item.setDate(dateFormat.parse(date));
							} catch (ParseException e) {
								// An unreadable date loses only itself, not the items after it
								Log.e(TAG, "Failed to parse Date: " + date);
								item.setDate(new Date(0));
							}
							fillList.add(item);
						}
					}
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "JSONException: " + e.getMessage());
			Log.e(TAG, "Failed to parse JSON: " + responseString);
		}
		return fillList;
	}
}
