/*
 * Keeps the set of event ids the user has picked in the unlocalized "user_schedule" table, with
 * add, remove, membership check and bulk load.
 */
package com.elrino.cache.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.elrino.cache.Cache;

import java.util.HashSet;
import java.util.Set;

public class UserScheduleDao {

	public static void addSchedule( long id ){
		ContentValues cv = new ContentValues();
		cv.put("id", id );
		Cache.getDatabase().insertOrThrow(
				"user_schedule", null, cv );
	}
	
	public static void removeSchedule( long id ){
		Cache.getDatabase().delete(
				"user_schedule", "id=" + id, null);	
	}
	
	public static boolean isInUsersSchedule( long id ){
		boolean result = false;
		Cursor c = Cache.getDatabase().query("user_schedule", null,
				"id=" + id, null, null, null, null );
		
		if( c != null ){
			// The result depends only on the row count, so any matching row makes the id count as
			// present.
			c.moveToFirst();
			if( c.getCount() != 0 )
				result = true;
			c.close();
		}
		
		return result;
	}
	
	public static Set<Long> loadUserSchedule(){
		Set<Long> result = new HashSet<Long>();
		Cursor c = Cache.getDatabase().query("user_schedule", null, null, null, null, null, null);
		if( c != null ){
			while( c.moveToNext() ){
				// The id is read from column 0, so this relies on id being the table's first
				// column; the set drops duplicate ids.
				long id = c.getLong(0);
				result.add(id);
			}
			c.close();
		}
		return result;
	}
}
