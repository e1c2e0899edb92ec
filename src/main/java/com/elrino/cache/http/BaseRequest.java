/*
 * Shared base for background jobs that refresh the per-locale cache from the server. Each
 * subclass's run builds a URL from the constants here, fetches it through runRequest and reads the
 * JSON using the TAG_ keys; the server wraps payloads as response, then data. runRequest returns
 * the body text or null, and on null posts a toast on the main thread. getModifiedDate fetches a
 * block's date, isNeedToUpdate compares it with the current locale's modified_date row, and a
 * caller that has saved fresh data can record the date with updateModifiedDate. Each of these
 * reads the locale from App when called, so one refresh should run under one locale.
 */
package com.elrino.cache.http;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.elrino.App;
import com.elrino.cache.Block;
import com.elrino.cache.Cache;
import com.elrino.cache.db.DBModel;
import com.elrino.cache.db.DBOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest implements Runnable {
	/**
	 * Responses are expected to be shaped as {"response": {"data": [...]}}, and both
	 * getModifiedDate and the subclasses walk down these two keys.
	 */
	protected static final String TAG_RESPONSE = "response";
	protected static final String TAG_DATA = "data";
	protected static final String TAG_MODIFIED_DATE = "modified_date";
	protected static final String TAG_PARENT_ID = "parent_id";
	protected static final String TAG_ID = "id";
	protected static final String TAG_TYPE = "type";
	protected static final String TAG_TITLE = "title";
	protected static final String TAG_EXT_URL = "ext_url";
	protected static final String TAG_HTML_CONTENT = "html_content";
	protected static final String TAG_HTML_CONTENT_SHORT = "html_content_short";
	/**
	 * The JSON key is created_date, while the column it fills is date_created.
	 */
	protected static final String TAG_NEWS_CREATION_DATE = "created_date";
	protected static final String TAG_MEDIA_FILE_URL = "media_file_url";
	protected static final String TAG_THUMB_IMG = "thumb_img";
	protected static final String TAG_FILE_SIZE = "file_size";
	@Deprecated
	protected static final String TAG_TEXT_HEXCOLOR = "hexfontcolor";
	protected static final String TAG_HEXCOLOR = "hexcolor";
	protected static final String TAG_ITEMS = "items";
	protected static final String TAG_PERSON_NAME = "person_name";
	protected static final String TAG_NOTIFY = "notify";
	protected static final String TAG_NOTIFY_DATE = "notify_date";
	protected static final String TAG_URL = "url";
	
	protected static final String TAG_COLOR_HEX = "color";
	protected static final String TAG_COLOR_HEX_CODE = "colorHexCode";
	protected static final String TAG_ORDER_TYPE = "order_type";
	
	protected static final String TAG_IMG_URL = "imgUrl";
	
	// map
	protected static final String TAG_MAP_ID = "id";
	protected static final String TAG_LATITUDE = "latitude";
	protected static final String TAG_LONGITUDE = "longitude";
	protected static final String TAG_MAP_MARKER = "mapMarker";
	protected static final String TAG_MARKER_IMG_URL = "imgURL";
	/**
	 * Several keys share a string, such as id, title and imgURL, because each names a field in a
	 * different JSON object.
	 */
	protected static final String TAG_PLACE_TITLE = "title";
	
	protected static final String TAG_FLOORS = "floors";
	protected static final String TAG_FLOOR_TITLE = "title";
	protected static final String TAG_FLOOR_IMG_URL = "imgURL";
	protected static final String TAG_FLOOR_ID = "id";
	
	protected static final String TAG_LEGEND = "legend";
	protected static final String TAG_LEGENDA = "legend";
	protected static final String TAG_PLACE_NAME = "PlaceName";
	
	protected static final String TAG_EVENTS = "events";
	protected static final String TAG_SCH_FLOOR_ID = "floor_id";
	protected static final String TAG_SCH_BUILDING_ID = "building_id";
	protected static final String TAG_ROOM_ID = "room_id";
	protected static final String TAG_PERSON_ID = "person_id";
	protected static final String TAG_SCH_ROOM_TITLE = "room_title";
	protected static final String TAG_PERSON_POSITION = "person_position";
	protected static final String TAG_START_DATE = "start_date";
	protected static final String TAG_END_DATE = "end_date";
	protected static final String TAG_CATEGORY_ID = "category_id";
	/**
	 * Same key as TAG_HTML_CONTENT, so both read one field.
	 */
	protected static final String TAG_DESC = "html_content";
	
	
	// http
	public static final String HTTP_HOST = "http://cache-server.example";
	/**
	 * Every endpoint URL below is this prefix plus a script path and query.
	 */
	public static final String HTTP_SERVER_URL = HTTP_HOST + "/sams/";

	
	/**
	 * Ids are appended raw, and the locale follows through HTTP_REQUEST_LOCALE. For block value 5
	 * and locale en, the URL is HTTP_MODIFIED_DATE_URL + "5&lang=en".
	 */
	public static final String HTTP_MODIFIED_DATE_URL = HTTP_SERVER_URL + "getModifiedDate.php?id=";
	public static final String HTTP_DATA_FOR_BLOCK_URL = HTTP_SERVER_URL + "getDataForBlock.php?id=";
	public static final String HTTP_REQUEST_LOCALE = "&lang=";
	/**
	 * GetAboutKzRequest appends this only when its contentId is nonzero.
	 */
	public static final String HTTP_ARG_CONTENT_ID = "&content_id=";
	
	public static final String HTTP_ROOMS_URL = HTTP_SERVER_URL +"getCategories.php?type=10";
	public static final String HTTP_SPONSOR_CATEGORIES_URL = HTTP_SERVER_URL +"getCategories.php?type=11";
	
	/**
	 * In milliseconds, used for both connecting and each socket read. A stalled server can hold
	 * the calling thread for 30 s per wait.
	 */
	public static final int HTTP_TIMEOUT = 30 * 1000;
	private static final String TAG = BaseRequest.class.getSimpleName();

	/**
	 * Builds a new DefaultHttpClient for every call. Returns the body text only for status 200.
	 * Returns null on a protocol or I/O failure, a failed read in streamToString, or any other
	 * status. The body is read before the status check so that error responses are logged in full.
	 */
	protected String runRequest(String url) {
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, HTTP_TIMEOUT);

		HttpClient client = new DefaultHttpClient(httpParams);
		HttpGet httpRequest = new HttpGet(url);

		String result = null;
		try {
			HttpResponse response = client.execute(httpRequest);
			int status = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();

			InputStream is = entity.getContent();
			result = streamToString(is);
			
			if (result == null ) Log.d("Responce", "NULL");
			else Log.d("Responce", result);

			if (status != HttpStatus.SC_OK) {
				Log.e(TAG, "Http status code: " + status);
				Log.e(TAG, "Response: " + result);
				result = null;
			}

		} catch (ClientProtocolException e) {
			Log.e(TAG, "ClientProtocolException: " + e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, "IOException: " + e.getMessage());
		}
		
		// Toast needs a thread with a Looper, and this runs on a request thread, so the message is
		// posted to the main looper. It is shown for every null result, including a non-200
		// status, not only when the network is down.
		if (result == null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(App.getAppContext(), "network unavailable",
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		return result;
	}

	/**
	 * Returns the single value of response.data, or null when the request fails, the JSON has no
	 * response object, or data is missing or does not hold exactly one element. A null result
	 * makes isNeedToUpdate return true and updateModifiedDate do nothing, so a failed date check
	 * forces a reload but records nothing.
	 */
	protected String getModifiedDate(Block blockId) {
		String url = HTTP_MODIFIED_DATE_URL + blockId.getValue() + getHttpRequestLocale();
		String response = runRequest(url);

		String result = null;
		if (response != null) {
			try {
				JSONObject root = new JSONObject(response)
						.optJSONObject(TAG_RESPONSE);
				if (root == null) {
					return result;
				}

				JSONArray data = root.optJSONArray(TAG_DATA);
				if (data != null && data.length() == 1) {
					// getString turns a number into its text form, so a numeric date arrives as a
					// string like any other.
					result = data.getString(0);
				}

			} catch (JSONException e) {
				Log.e(TAG, "JSONException: " + e.getMessage());
				Log.e(TAG, "Failed to parse JSON: " + response);
			}
		}

		return result;
	}

	/**
	 * True when newDate is null, when no row exists for the block, or when the stored text
	 * differs. It is false when they match or the cursor is null. For example, stored "101"
	 * against new "102" returns true, and "101" against "101" returns false.
	 */
	protected boolean isNeedToUpdate(Block blockId, String newDate) {
		if (newDate == null) {
			return true;
		}

		boolean result = false;
		SQLiteDatabase readableDatabase = Cache.getDatabase();

		// The block value is numeric, so it is joined into the WHERE text directly instead of
		// passed as a selection argument.
		String where = DBModel.ModifiedDate.ID + "=" + blockId.getValue();
		Cursor c = readableDatabase.query(DBOpenHelper.getLocalizedTableName(DBModel.ModifiedDate.TABLE),
				new String[] { DBModel.ModifiedDate.DATE }, where, null, null,
				null, null);

		if (c != null) {
			c.moveToFirst();
			// moveToFirst's result is ignored: an empty cursor is caught by the count check before
			// getString is called.
			if (0 == c.getCount()) {
				result = true;
			} else {
				String oldDate = c.getString(0);
				result = !oldDate.equals(newDate);
			}

			c.close();
		}

		return result;
	}

	/**
	 * A null date is skipped so that a failed fetch never overwrites a good stored date.
	 */
	protected void updateModifiedDate(Block blockId, String newDate) {
		if (newDate == null) {
			return;
		}

		ContentValues cv = new ContentValues();
		cv.put(DBModel.ModifiedDate.ID, blockId.getValue());
		cv.put(DBModel.ModifiedDate.DATE, newDate);

		SQLiteDatabase db = Cache.getDatabase();
		// CONFLICT_REPLACE on the id primary key keeps one row per block, replacing the old date.
		db.insertWithOnConflict(DBOpenHelper.getLocalizedTableName(DBModel.ModifiedDate.TABLE), null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Reads UTF-8 text line by line and joins the lines without separators, so "a\nb" becomes
	 * "ab". This leaves JSON intact, because JSON strings cannot hold raw line breaks. Returns
	 * null if a read fails, and closes the stream in every case.
	 */
	protected static String streamToString(InputStream is) {
		String str = null;
		StringBuilder sb = null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

			sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			Log.e(TAG, "IOException: " + e.getMessage());
			sb = null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				Log.e(TAG, "IOException: " + e.getMessage());
			}
		}

		if (null != sb) {
			str = sb.toString();
		}

		return str;
	}
	
	/**
	 * Yields "&lang=" plus the current locale, for example "&lang=en", read fresh on each call.
	 */
	public String getHttpRequestLocale() {
		return HTTP_REQUEST_LOCALE + App.getCurrentLocal();
	}
	
}
