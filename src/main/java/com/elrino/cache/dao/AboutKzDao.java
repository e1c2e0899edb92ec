/*
 * Caches a list of News items in the table derived from the aboutkz base name and reads them back.
 * The list form of saveNews empties the table and then writes each item through the single-item
 * form, so the stored rows mirror the last list saved. loadNews rebuilds News objects in cursor
 * order, including the items count.
 */
package com.elrino.cache.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.elrino.cache.Cache;
import com.elrino.cache.db.DBOpenHelper;
import com.elrino.model.News;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AboutKzDao {
	private static final String TAG = AboutKzDao.class.getSimpleName();
	
	public static void saveNews(List<News> news) {
		Cache.getDatabase().delete(DBOpenHelper.getLocalizedTableName("aboutkz"), null, null);
		Iterator<News> newsIterator = news.iterator();
		while (newsIterator.hasNext()) {
			saveNews(newsIterator.next());
		}
	}
	
	/**
	 * Inserts without clearing, so calling it directly adds to what the last list save left; if
	 * the row is rejected, insertOrThrow throws SQLException and the list form stops with earlier
	 * rows kept.
	 */
	public static void saveNews(News news) {
		ContentValues cv = new ContentValues();
		cv.put("id", news.getId());
		cv.put("items", news.getItems());
		cv.put("title", news.getTitle());
		cv.put("html_content_short", news.getHtmlContentShort());
		cv.put("html_content", news.getHtmlContent());
		cv.put("date_created", news.getCreationDate());
		// ext_url is left out when null, and loadNews checks isNull before setting it, so a
		// missing link stays at the News default.
		if (news.getExtUrl() != null) {
			cv.put("ext_url", news.getExtUrl());
		}
		Cache.getDatabase().insertOrThrow(DBOpenHelper.getLocalizedTableName("aboutkz"), null, cv);
	}
	
	public static List<News> loadNews() {
		List<News> result = null;
		Cursor c = Cache.getDatabase().query(DBOpenHelper.getLocalizedTableName("aboutkz"), null, null, null, null, null, null);
		if (c != null) {
			// The list exists before the count and column checks, so an empty table or an
			// unresolved column both yield an empty list; null means only that no cursor came
			// back.
			result = new ArrayList<News>();
			if (c.getCount() > 0) {
				int columnId;
				int columnItems;
				int columnTitle;
				int columnHtmlContentShort;
				int columnHtmlContent;
				int columnExtUrl;
				int columnDateCreated;
				try {
					columnId = c.getColumnIndexOrThrow("id");
					columnItems = c.getColumnIndexOrThrow("items");
					columnTitle = c.getColumnIndexOrThrow("title");
					columnHtmlContentShort = c.getColumnIndexOrThrow("html_content_short");
					columnHtmlContent = c.getColumnIndexOrThrow("html_content");
					columnExtUrl = c.getColumnIndexOrThrow("ext_url");
					columnDateCreated = c.getColumnIndexOrThrow("date_created");
				} catch (IllegalArgumentException e) {
					Log.e(TAG, "Failed to resolve column names");
					return result;
				}
				while (c.moveToNext()) {
					News news = new News();
					news.setId(c.getLong(columnId));
					news.setItems(c.getInt(columnItems));
					news.setTitle(c.getString(columnTitle));
					news.setHtmlContentShort(c.getString(columnHtmlContentShort));
					news.setHtmlContent(c.getString(columnHtmlContent));
					news.setCreationDate(c.getString(columnDateCreated));
					if (!c.isNull(columnExtUrl)) {
						news.setExtUrl(c.getString(columnExtUrl));
					}
					result.add(news);
				}
			}
			c.close();
		}
		return result;
	}
	
}
