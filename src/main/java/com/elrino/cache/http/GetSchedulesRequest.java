/*
 * Refreshes one schedule block in two dependent fetches: first the room categories, then the
 * block's schedule items, which refer to rooms by category_id. The new modified date is stored
 * first, then rooms and schedules are saved together, and the listener gets the schedule list. All
 * of this happens only when the schedule array is non-empty. A null or unreadable rooms reply
 * stops before the schedule request, and each reply has its own JSONException handler that logs
 * and leaves the cache as it was.
 */
package com.elrino.cache.http;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.elrino.cache.Block;
import com.elrino.cache.Cache;
import com.elrino.cache.dao.RoomsDao;
import com.elrino.cache.dao.SchedulesDao;
import com.elrino.model.Room;
import com.elrino.model.ScheduleItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSchedulesRequest extends BaseRequest {
	private static final String TAG = GetSchedulesRequest.class.getSimpleName();
	/**
	 * Static and shared by every block, so refreshes of different schedule blocks also wait for
	 * each other.
	 */
	private static Object syncObject = new Object();
	private Cache.CacheSchedulesListener listener;
	private final Block block;
	/**
	 * Used for notify_date, which must include seconds; any other layout throws ParseException.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public GetSchedulesRequest(Cache.CacheSchedulesListener listener, Block block) {
		this.listener = listener;
		this.block = block;
	}

	@Override
	public void run() {
		synchronized (syncObject) {

			// Get Modified Date
			String newDate = getModifiedDate(block);

			if (isNeedToUpdate(block, newDate)) {

				// Make API Call to get Rooms (categories)
				final String roomsListUrl = "http://data.example/api/getCategories.php?type=10"
						+ getHttpRequestLocale();
				final String roomsResponseString = runRequest(roomsListUrl);
				if (roomsResponseString != null) {
					try {

						// Parse JSON
						final JSONObject roomsJsonObject = new JSONObject(roomsResponseString);
						final JSONObject jResponse = roomsJsonObject.optJSONObject("response");
						// An empty data array still passes, giving an empty room list and going on
						// to the schedule fetch.
						if (jResponse != null && jResponse.optJSONArray("data") != null) {
							final JSONArray jDataArray = jResponse.optJSONArray("data");
							final List<Room> roomsList = new ArrayList<Room>();
							for (int i = 0; i < jDataArray.length(); i++) {
								final JSONObject jCurrentObject = jDataArray.optJSONObject(i);
								if (jCurrentObject != null) {
									final Room room = new Room();
									room.setId(Long.parseLong(jCurrentObject.optString("id")));
									room.setTitle(jCurrentObject.optString("title"));
									try {
										// Integer.decode accepts forms such as "0xFF0000" or
										// "#FF0000", both giving 16711680. A missing key gives ""
										// from optString, which throws and lands in the catch.
										room.setColor(Integer.decode(jCurrentObject.optString("hexcolor")));
									} catch (NumberFormatException e) {
										// A missing or unreadable colour is drawn like a room without one
										room.setColor(Color.WHITE);
									}
									room.setTextColor(0);
									roomsList.add(room);
								}
							}

							// Make API Call to get Schedules and parse response
							final String url = "http://data.example/api/getDataForBlock.php?id=" + block.getValue()
									+ getHttpRequestLocale();
							// Still inside the rooms try block, so the room list stays in hand
							// until the schedules are known.
							final String responseString = runRequest(url);

							if (responseString != null) {
								try {
									// Parse JSON
									final JSONObject jObj = new JSONObject(responseString);
									final JSONObject jScheduleResponse = jObj.optJSONObject("response");
									if (jScheduleResponse != null) {
										final JSONArray jScheduleDataArray = jScheduleResponse
												.optJSONArray("data");
										if ((jScheduleDataArray != null) && (jScheduleDataArray.length() != 0)) {
											// One ScheduleItem per object entry; entries that are
											// not objects are skipped.
											List<ScheduleItem> fillList = new ArrayList<ScheduleItem>();
											for (int i = 0; i < jScheduleDataArray.length(); i++) {
												final JSONObject jCurrentObject = jScheduleDataArray.optJSONObject(i);
												if (jCurrentObject != null) {
													ScheduleItem item = new ScheduleItem();

													final String id = jCurrentObject.optString("id");
													item.setId(Long.parseLong(id));
													item.setTitle(jCurrentObject.optString("title"));
													item.setStartDate(jCurrentObject.optString("start_date"));
													item.setEndDate(jCurrentObject.optString("end_date"));
													item.setHtmlContentShort(jCurrentObject
															.optString("html_content_short"));

													final String categoryId = jCurrentObject
															.optString("category_id");
													// category_id links the item to a Room from the
													// first fetch. A missing value ("") or the text
													// "null" leaves the room id unset.
													if (!categoryId.isEmpty() && !categoryId.equals("null")) {
														item.setRoomId(Long.parseLong(categoryId));
													}

													// The server may send the text "null" instead of an empty value
													final String roomId = jCurrentObject.optString("room_id", null);
													if (!TextUtils.isEmpty(roomId) && !roomId.equals("null")) {
														item.setRealRoomId(Long.parseLong(jCurrentObject
																.optString("room_id")));
													}

													final String personId = jCurrentObject
															.optString("person_id", null);
													if (!TextUtils.isEmpty(personId) && !personId.equals("null")) {
														item.setPersonId(Long.parseLong(personId));
													}

													final String image = jCurrentObject
															.optString("thumb_img", null);
													// The image is kept only when thumb_img is present,
													// non-empty and not the text "null".
													if (!TextUtils.isEmpty(image) && !image.equals("null")) {
														item.setImage(image);
													}

													item.setPersonName(jCurrentObject.optString("person_name"));
													item.setPersonPosition(jCurrentObject.optString("person_position"));
													item.setHtmlContent(jCurrentObject.optString("html_content"));
													item.setRoomTitle(jCurrentObject.optString("room_title"));
													// Missing floor or building ids become 0 through
													// optInt.
													item.setFloorId(jCurrentObject.optInt("floor_id"));
													item.setBuildingId(jCurrentObject.optInt("building_id"));

													// Notification
													boolean notify = jCurrentObject.optInt("notify") == 1;
													if (notify) {
														try {
															item.setNotificationTime(dateFormat
																	.parse(jCurrentObject
																			.optString("notify_date")));
														} catch (ParseException e) {
															// An unreadable notify_date leaves the notification
															// time unset rather than Date(0), and the item is
															// still added.
															Log.e(TAG,
																	"Failed to parse date: "
																			+ e.getMessage());
														}
													} else {
														// Date(0), the epoch, stands for no reminder.
														item.setNotificationTime(new Date(0));
													}

													// Filling ArrayLIst for
													// output
													fillList.add(item);
												}
											}

											// Updating caches
											updateModifiedDate(block, newDate);
											// Rooms are written only on this path, so a run with
											// an empty schedule array keeps the old rooms too.
											SchedulesDao.saveSchedules(fillList, block);
											RoomsDao.saveRooms(roomsList);

											// Return it
											if (listener != null) {
												// The listener receives only the schedules; the
												// rooms go to the cache alone.
												listener.onDataUpdated(fillList);
											}
										}
									}
								} catch (JSONException e) {
									Log.e(TAG, "JSONException: " + e.getMessage());
									Log.e(TAG,
											"Failed to parse JSON: " + responseString);
								}
							}
						}
					} catch (JSONException e) {
						Log.e(TAG, "JSONException: " + e.getMessage());
						Log.e(TAG,
								"Failed to parse JSON: " + roomsResponseString);
					}
				}
			}
		}
	}
}
