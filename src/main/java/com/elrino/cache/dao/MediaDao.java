/*
 * Caches a list of Media items in the table derived from the media base name and returns them in
 * saved order. saveMedia clears the table and inserts one row per item, stamping each with a
 * sort_order from System.nanoTime. loadMedia sorts on that column. Dates are stored as epoch
 * milliseconds and rebuilt with new Date.
 */
package com.elrino.cache.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.elrino.cache.Cache;
import com.elrino.cache.db.DBOpenHelper;
import com.elrino.model.Media;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MediaDao {
	private static final String TAG = MediaDao.class.getSimpleName();
	
	public static void saveMedia(List<Media> media) {
		Cache.getDatabase().delete(DBOpenHelper.getLocalizedTableName("media"), null, null);
		Iterator<Media> iterator = media.iterator();
		while (iterator.hasNext()) {
			Media m = iterator.next();
			ContentValues cv = new ContentValues();
			cv.put("id", m.getId());
			cv.put("title", m.getTitle());
			cv.put("html_content", m.getContent());
			cv.put("html_content_short", m.getContentShort());
			cv.put("thumb_url", m.getThumbUrl());
			cv.put("file_url", m.getFileUrl());
			cv.put("type", m.getType());
			// getDate must be non-null here; getTime stores milliseconds, which loadMedia turns
			// back into a Date.
			cv.put("date", m.getDate().getTime());
			cv.put("parent_id", m.getParentId());
			cv.put("inner_item_count", m.getInnerItemCount());
			cv.put("file_length", m.getLength());
			// nanoTime does not decrease between calls in one process, and the delete above means
			// every row comes from this one call, so ascending sort_order follows list order while
			// stamps differ: items A, B, C get rising stamps and load back as A, B, C.
			cv.put("sort_order", System.nanoTime());
			// insert, unlike insertOrThrow, returns -1 on failure instead of throwing, so a row
			// that cannot be written is skipped and the loop goes on.
			Cache.getDatabase().insert(DBOpenHelper.getLocalizedTableName("media"), null, cv);
		}
	}
	
	public static List<Media> loadMedia() {
		List<Media> result = null;
		Cursor c = Cache.getDatabase().query(DBOpenHelper.getLocalizedTableName("media"), null, null, null, null, null, 
				"sort_order ASC");
		if (c != null) {
			// Unlike the other loaders in this package, this one creates the list only when rows
			// exist, so an empty table returns null, as does an unresolved column.
			if (c.getCount() > 0) {
				result = new ArrayList<Media>(c.getCount());
				int columnId;
				int columnParentId;
				int columnTitle;
				int columnHtmlContent;
				int columnHtmlContentShort;
				int columnThumbUrl;
				int columnFileUrl;
				int columnType;
				int columnDate;
				int columnInnerItemCount;
				int columnLength;
				try {
					columnId = c.getColumnIndexOrThrow("id");
					columnParentId = c.getColumnIndexOrThrow("parent_id");
					columnTitle = c.getColumnIndexOrThrow("title");
					columnHtmlContent = c.getColumnIndexOrThrow("html_content");
					columnHtmlContentShort = c.getColumnIndexOrThrow("html_content_short");
					columnThumbUrl = c.getColumnIndexOrThrow("thumb_url");
					columnFileUrl = c.getColumnIndexOrThrow("file_url");
					columnType = c.getColumnIndexOrThrow("type");
					columnDate = c.getColumnIndexOrThrow("date");
					columnInnerItemCount = c.getColumnIndexOrThrow("inner_item_count");
					columnLength = c.getColumnIndexOrThrow("file_length");
				} catch (IllegalArgumentException e) {
					Log.e(TAG, "Failed to resolve column names");
					return null;
				}
				while (c.moveToNext()) {
					Media m = new Media();
					m.setId(c.getLong(columnId));
					m.setParentId(c.getLong(columnParentId));
					m.setTitle(c.getString(columnTitle));
					m.setContent(c.getString(columnHtmlContent));
					m.setContentShort(c.getString(columnHtmlContentShort));
					m.setThumbUrl(c.getString(columnThumbUrl));
					m.setFileUrl(c.getString(columnFileUrl));
					m.setType(c.getInt(columnType));
					m.setDate(new Date(c.getLong(columnDate)));
					m.setInnerItemCount(c.getInt(columnInnerItemCount));
					m.setLength(c.getString(columnLength));
					result.add(m);
				}
			}
			c.close();
		}
		return result;
	}
}
