/*
 * Caches four single-text pages, each in its own table whose name
 * DBOpenHelper.getLocalizedTableName derives from a fixed base name, and reads them back as About
 * objects. Every save method clears its table and then inserts one row holding the text in
 * html_content, so each table keeps at most one row. The matching load method reads only the first
 * row of the query. Loads return null when the query yields no cursor, the table is empty, or
 * html_content cannot be resolved; otherwise they return a new About carrying the stored text.
 */
package com.elrino.cache.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.elrino.cache.Cache;
import com.elrino.cache.db.DBOpenHelper;
import com.elrino.model.About;

public class AboutDao {
	private static final String TAG = AboutDao.class.getSimpleName();
	
	public static void saveForPartners(About about) {
		// Clearing first keeps the table at one row; without it each save would add a row, and the
		// loader, which reads only the first row, could return older text.
		Cache.getDatabase().delete(DBOpenHelper.getLocalizedTableName("for_partners"), null, null);
		ContentValues cv = new ContentValues();
		cv.put("html_content", about.getText());
		// insertOrThrow raises SQLException when the row cannot be written, so a failed save
		// reaches the caller instead of returning -1 as insert would.
		Cache.getDatabase().insertOrThrow(DBOpenHelper.getLocalizedTableName("for_partners"), null, cv);
	}
	
	public static About loadForPartners() {
		About result = null;
		Cursor c = Cache.getDatabase().query(DBOpenHelper.getLocalizedTableName("for_partners"), null, null, null, null, null, null);
		if (c != null) {
			// An empty table skips straight to close and leaves result null, so callers get null
			// both for a page never saved and for a missing cursor.
			if (c.getCount() > 0) {
				int columnHtmlContent;
				try {
					columnHtmlContent = c.getColumnIndexOrThrow("html_content");
				} catch (IllegalArgumentException e) {
					Log.e(TAG, "Failed to resolve column names");
					return result;
				}
				// getCount above is positive, so this lands on the first row; any further rows are
				// ignored.
				c.moveToNext();
				result = new About();
				result.setText(c.getString(columnHtmlContent));
			}
			c.close();
		}
		return result;
	}
	
	public static void saveWhyBelarus(About about) {
		Cache.getDatabase().delete(DBOpenHelper.getLocalizedTableName("why_belarus"), null, null);
		ContentValues cv = new ContentValues();
		cv.put("html_content", about.getText());
		Cache.getDatabase().insertOrThrow(DBOpenHelper.getLocalizedTableName("why_belarus"), null, cv);
	}
	
	public static About loadWhyBelarus() {
		About result = null;
		Cursor c = Cache.getDatabase().query(DBOpenHelper.getLocalizedTableName("why_belarus"), null, null, null, null, null, null);
		if (c != null) {
			if (c.getCount() > 0) {
				int columnHtmlContent;
				try {
					columnHtmlContent = c.getColumnIndexOrThrow("html_content");
				} catch (IllegalArgumentException e) {
					Log.e(TAG, "Failed to resolve column names");
					return result;
				}
				c.moveToNext();
				result = new About();
				result.setText(c.getString(columnHtmlContent));
			}
			c.close();
		}
		return result;
	}
	
	public static void saveContacts(About about) {
		Cache.getDatabase().delete(DBOpenHelper.getLocalizedTableName("contacts"), null, null);
		ContentValues cv = new ContentValues();
		cv.put("html_content", about.getText());
		Cache.getDatabase().insertOrThrow(DBOpenHelper.getLocalizedTableName("contacts"), null, cv);
	}
	
	public static About loadContacts() {
		About result = null;
		Cursor c = Cache.getDatabase().query(DBOpenHelper.getLocalizedTableName("contacts"), null, null, null, null, null, null);
		if (c != null) {
			if (c.getCount() > 0) {
				int columnHtmlContent;
				try {
					columnHtmlContent = c.getColumnIndexOrThrow("html_content");
				} catch (IllegalArgumentException e) {
					Log.e(TAG, "Failed to resolve column names");
					return result;
				}
				c.moveToNext();
				result = new About();
				result.setText(c.getString(columnHtmlContent));
			}
			c.close();
		}
		return result;
	}
	
	/**
	 * Same read path as loadForPartners, run against the about_agency table; saveAboutAgency below
	 * is its writer.
	 */
	public static About loadAboutAgency() {
		About result = null;
		Cursor c = Cache.getDatabase().query(DBOpenHelper.getLocalizedTableName("about_agency"), null, null, null, null, null, null);
		if (c != null) {
			if (c.getCount() > 0) {
				int columnHtmlContent;
				try {
					columnHtmlContent = c.getColumnIndexOrThrow("html_content");
				} catch (IllegalArgumentException e) {
					Log.e(TAG, "Failed to resolve column names");
					return result;
				}
				c.moveToNext();
				result = new About();
				result.setText(c.getString(columnHtmlContent));
			}
			c.close();
		}
		return result;
	}
	
	public static void saveAboutAgency(About about) {
		Cache.getDatabase().delete(DBOpenHelper.getLocalizedTableName("about_agency"), null, null);
		ContentValues cv = new ContentValues();
		cv.put("html_content", about.getText());
		Cache.getDatabase().insertOrThrow(DBOpenHelper.getLocalizedTableName("about_agency"), null, cv);
	}
	
}
