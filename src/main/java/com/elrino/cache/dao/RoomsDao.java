/*
 * Caches Room entries (id, title, color, text color) in the table derived from the room base name
 * and reads them back. saveRooms always empties the table first and then inserts one row per room.
 * loadRooms rebuilds the rooms, reading both colors as ints.
 */
package com.elrino.cache.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.elrino.cache.Cache;
import com.elrino.cache.db.DBOpenHelper;
import com.elrino.model.Room;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RoomsDao {
	private static final String TAG = RoomsDao.class.getSimpleName();
	
	public static void saveRooms(List<Room> roomsList) {
		// The delete runs before the null and size check, so passing null or an empty list clears
		// the cached rooms rather than keeping the old ones.
		Cache.getDatabase().delete(DBOpenHelper.getLocalizedTableName("room"), null, null);
		if ((roomsList != null) && (roomsList.size() != 0)) {
			Iterator<Room> roomsIterator = roomsList.iterator();
			while (roomsIterator.hasNext()) {
				Room room = roomsIterator.next();
				ContentValues cv = new ContentValues();
				cv.put("title", room.getTitle());
				cv.put("color", room.getColor());
				cv.put("text_color", room.getTextColor());
				cv.put("id", room.getId());
				Cache.getDatabase().insertOrThrow(DBOpenHelper.getLocalizedTableName("room"), null, cv);
			}
		}
	}
	
	public static List<Room> loadRooms() {
		List<Room> result = null;
		Cursor c = Cache.getDatabase().query(DBOpenHelper.getLocalizedTableName("room"), null, null, null, null, null, null);
		if (c != null) {
			// Created before the checks, so an empty table or an unresolved column yields an empty
			// list; null comes back only when the query returns no cursor.
			result = new ArrayList<Room>();
			if (c.getCount() > 0) {
				int columnId;
				int columnTitle;
				int columnColor;
				int columnTextColor;
				try {
					columnId = c.getColumnIndexOrThrow("id");
					columnTitle = c.getColumnIndexOrThrow("title");
					columnColor = c.getColumnIndexOrThrow("color");
					columnTextColor = c.getColumnIndexOrThrow("text_color");
				} catch (IllegalArgumentException e) {
					Log.e(TAG, "Failed to resolve column names");
					return result;
				}
				while (c.moveToNext()) {
					Room room = new Room();
					room.setId(c.getLong(columnId));
					room.setTitle(c.getString(columnTitle));
					room.setColor(c.getInt(columnColor));
					room.setTextColor(c.getInt(columnTextColor));
					result.add(room);
				}
			}
			c.close();
		}
		return result;
	}
	
}
