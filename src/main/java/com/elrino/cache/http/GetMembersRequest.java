/*
 * When isNeedToUpdate allows, fetches the members block and turns each JSON object under
 * response.data into a Member. It then stores the new modified date, saves the list through
 * MembersDao and passes it to the listener. A null response, unreadable JSON or an empty data
 * array leaves the date and the stored members untouched, so the next run tries again.
 */
package com.elrino.cache.http;

import android.util.Log;

import com.elrino.cache.Block;
import com.elrino.cache.Cache;
import com.elrino.cache.dao.MembersDao;
import com.elrino.model.Member;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMembersRequest extends BaseRequest {
	private static final String TAG = GetMembersRequest.class.getSimpleName();
	/**
	 * Static and shared by all instances, so member refreshes run one at a time.
	 */
	private static Object syncObject = new Object();
	private Cache.CacheMembersListener listener;

	public GetMembersRequest(Cache.CacheMembersListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		synchronized (syncObject) {

			// Get Modified Date
			String newDate = getModifiedDate(Block.MEMBERS);

			if (isNeedToUpdate(Block.MEMBERS, newDate)) {
				// Make API Call and parse response
				final String membersUrl = "http://data.example/api/getDataForBlock.php?id=" + Block.MEMBERS.getValue()
						+ getHttpRequestLocale();
				final String responseString = runRequest(membersUrl);

				if (responseString != null) {
					try {
						// Parse JSON
						final JSONObject jObj = new JSONObject(responseString);
						final JSONObject jResponse = jObj.optJSONObject("response");
						if (jResponse != null) {
							final JSONArray jDataArray = jResponse.optJSONArray("data");
							if ((jDataArray != null) && (jDataArray.length() != 0)) {
								List<Member> fillList = new ArrayList<Member>();
								for (int i = 0; i < jDataArray.length(); i++) {
									final JSONObject jCurrentObject = jDataArray.optJSONObject(i);
									if (jCurrentObject != null) {
										final Member item = new Member();

										final String id = jCurrentObject.optString("id");
										// The id arrives as text and is parsed to a long, so "15"
										// gives 15.
										item.setId(Long.parseLong(id));
										item.setTitle(jCurrentObject.optString("title"));
										item.setHtmlContentShort(jCurrentObject.optString("html_content_short"));

										// The null default lets a missing thumb_img stay unset
										// instead of becoming an empty string. Only a non-empty
										// value is stored, and it goes into the item's ext url.
										final String url = jCurrentObject.optString("thumb_img", null);
										if (url != null && url.length() > 0) {
											item.setExtUrl(url);
										}

										item.setHtmlContent(jCurrentObject.optString("html_content"));

										fillList.add(item);
									}
								}
								// Reached only after the whole array was parsed, so a
								// JSONException inside the loop skips the date, the save and the
								// callback.
								updateModifiedDate(Block.MEMBERS, newDate);
								MembersDao.saveMembers(fillList);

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
