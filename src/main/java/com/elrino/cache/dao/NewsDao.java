/*
 * Caches a list of News items in the table derived from the news base name and reads them back in
 * query order. The list form of saveNews empties the table and writes each item through the
 * single-item form, which only inserts. loadNews returns an empty list for an empty table or an
 * unresolved column, and null only when no cursor is returned.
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

public class NewsDao {
	private static final String TAG = NewsDao.class.getSimpleName();
	
	public static void saveNews(List<News> news) {
		Cache.getDatabase().delete(DBOpenHelper.getLocalizedTableName("news"), null, null);
		Iterator<News> newsIterator = news.iterator();
		while (newsIterator.hasNext()) {
			saveNews(newsIterator.next());
		}
	}
	
	/**
	 * Writes id, title, both HTML bodies and date_created, plus ext_url only when present;
	 * insertOrThrow throws SQLException if the row is rejected, which stops the list form partway
	 * with earlier rows kept.
	 */
	public static void saveNews(News news) {
		ContentValues cv = new ContentValues();
		cv.put("id", news.getId());
		cv.put("title", news.getTitle());
		cv.put("html_content_short", news.getHtmlContentShort());
		cv.put("html_content", news.getHtmlContent());
		cv.put("date_created", news.getCreationDate());
		if (news.getExtUrl() != null) {
			cv.put("ext_url", news.getExtUrl());
		}
		Cache.getDatabase().insertOrThrow(DBOpenHelper.getLocalizedTableName("news"), null, cv);
	}
	
	public static List<News> loadNews() {
		List<News> result = null;
		Cursor c = Cache.getDatabase().query(DBOpenHelper.getLocalizedTableName("news"), null, null, null, null, null, null);
		if (c != null) {
			result = new ArrayList<News>();
			if (c.getCount() > 0) {
				int columnId;
				int columnTitle;
				int columnHtmlContentShort;
				int columnHtmlContent;
				int columnExtUrl;
				int columnDateCreated;
				try {
					columnId = c.getColumnIndexOrThrow("id");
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
					news.setTitle(c.getString(columnTitle));
					news.setHtmlContentShort(c.getString(columnHtmlContentShort));
					news.setHtmlContent(c.getString(columnHtmlContent));
					news.setCreationDate(c.getString(columnDateCreated));
					// ext_url is omitted on save when null, so a NULL here leaves the News default
					// in place.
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
