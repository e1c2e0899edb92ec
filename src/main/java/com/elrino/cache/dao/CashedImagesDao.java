/*
 * Records image URLs in the cached_images table and answers whether a URL was recorded, by reading
 * every row and comparing the first column of each with equals until one matches.
 */
package com.elrino.cache.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.elrino.cache.Cache;

public class CashedImagesDao {
	
	public static void markImageAsCached(String imageUrl) {
		ContentValues cv = new ContentValues();
		cv.put("image_url", imageUrl);
		Cache.getDatabase().insert("cached_images", null, cv);
	}
	
	public static boolean checkImageIsCached(String checkedUrl) {
		boolean result = false;
		Cursor c = Cache.getDatabase().query("cached_images", null, null, null, null, null, null);
		if (c != null) {
				if (c.getCount() > 0) {
					while (c.moveToNext()) {
						String urlFromBase = c.getString(0);
						if (urlFromBase.equals(checkedUrl)) {
							result  = true;
							break;
						}
					}
				}
				c.close();
			}
		return result;
	}
	
}
