/*
 * Caches schedule events in the localized "schedule" table and keeps alarms in step with the
 * stored rows. The rows fall into two groups by the is_business flag: 0 for Block.SCHEDULE and 1
 * for any other block. saveSchedules first reads the group's current rows through loadSchedules to
 * cancel their alarms. It then deletes the group, inserts the new list and arms alarms for
 * notification times still in the future. Every read path builds items through
 * loadSchedulesFromCursor, which leaves closing the cursor to its caller.
 */
package com.elrino.cache.dao;

import android.content.ContentValues;
import android.content.res.Configuration;
import android.database.Cursor;
import android.util.Log;

import com.elrino.App;
import com.elrino.alarm.ScheduleAlarmManager;
import com.elrino.cache.Block;
import com.elrino.cache.Cache;
import com.elrino.cache.db.DBOpenHelper;
import com.elrino.model.ScheduleItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SchedulesDao {

	private static final String TAG = SchedulesDao.class.getSimpleName();
	
	public static void saveSchedules( List<ScheduleItem> schedulesList, Block block){
		// The old rows must be read before the delete below, because their items are what the
		// alarm manager is asked to cancel; after the delete they could no longer be found.
		List<ScheduleItem> oldSchedules = loadSchedules(block);
		if( oldSchedules != null ){
			for( ScheduleItem ls : oldSchedules )
				ScheduleAlarmManager.removeAlarm(App.getAppContext(), ls);
		}
		
		// Only the two named blocks clear their group; for any other block nothing is deleted, yet
		// new rows are still written with is_business = 1.
		if( block == Block.SCHEDULE ){
			Cache.getDatabase().delete( DBOpenHelper.getLocalizedTableName("schedule"), "is_business = 0", null);
		} else if( block == Block.RATE_THE_FORUM ){
			Cache.getDatabase().delete( DBOpenHelper.getLocalizedTableName("schedule"), "is_business = 1", null);
		}
		
		// Each item must carry a notification time, since its getTime is called unconditionally
		// when building the row.
		for( ScheduleItem ls : schedulesList ){
			ContentValues cv = new ContentValues();
			cv.put("id", ls.getId() );
			cv.put("title", ls.getTitle() );
			cv.put("start_date", ls.getStartDate() );
			cv.put("end_date", ls.getEndDate() );
			cv.put("html_content_short", ls.getHtmlContentShort() );
			cv.put("html_content", ls.getHtmlContent() );
			// The item's room id goes into category_id, while its real room id goes into room_id;
			// loadSchedulesFromCursor reverses this same mapping.
			cv.put("category_id", ls.getRoomId() );
			cv.put("person_id", ls.getPersonId() );
			cv.put("image", ls.getImage() );
			cv.put("person_name", ls.getPersonName() );
			cv.put("person_position", ls.getPersonPosition() );
			cv.put("room_title", ls.getRoomTitle() );
			cv.put("floor_id", ls.getFloorId() );
			cv.put("building_id", ls.getBuildingId() );
			cv.put("room_id", ls.getRealRoomId() );
			cv.put("is_business", (block == Block.SCHEDULE) ? 0 : 1 );
			cv.put("notification_time", ls.getNotificationTime().getTime() );
			// insertOrThrow raises an exception instead of returning -1 on failure, so a failed
			// insert stops the loop and leaves the earlier rows of the list written.
			long id = Cache.getDatabase().insertOrThrow(
					DBOpenHelper.getLocalizedTableName("schedule"), null, cv );
			// The item's id is replaced by the row ID the insert returned, so the alarms set below
			// see that value.
			ls.setId(id);
		}
		
		// Large and extra-large screens are treated as tablets
		boolean isTablet = (App.getAppContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		for( ScheduleItem ls : schedulesList ){
			// Only times strictly later than now get an alarm; for example, a notification time
			// one minute in the past is stored but never armed.
			if( ls.getNotificationTime().getTime() > System.currentTimeMillis() )
				ScheduleAlarmManager.addAlarm(App.getAppContext(), ls, ls.getNotificationTime().getTime(), isTablet);
		}
	}
	
	public static List<ScheduleItem> loadSchedules( Block block ){
		List<ScheduleItem> result = null;

		// Any block other than SCHEDULE reads the is_business = 1 group, matching how
		// saveSchedules writes it.
		String s = (block == Block.SCHEDULE) ? "0" : "1";
		Cursor c = Cache.getDatabase().query(
				DBOpenHelper.getLocalizedTableName("schedule"), null, "is_business = " + s, null, null, null, null );
		
		// Returns null only when no cursor comes back; an empty group gives an empty list.
		if( c != null ){
			result = loadSchedulesFromCursor(c);
			c.close();
		}
		
		return result;
	}

	public static ScheduleItem loadSchedule( long id ){
		ScheduleItem result = null;
		// The id is joined into the selection as a number; the first matching row is returned, or
		// null when none match.
		Cursor c = Cache.getDatabase().query(
				DBOpenHelper.getLocalizedTableName("schedule"), null,
				"id=" + id, null, null, null, null );
		if( c != null ){
			List<ScheduleItem> list = loadSchedulesFromCursor(c);
			if( list != null && list.size() > 0 )
				result = list.get(0);
			c.close();
		}
		return result;
	}
	
	public static List<ScheduleItem> loadSchedulesByPersonId( String personId ){
		List<ScheduleItem> result = null;
		Cursor c = Cache.getDatabase().query(
				DBOpenHelper.getLocalizedTableName("schedule"), null,
				"person_id=?", new String[]{String.valueOf(personId)}, null, null, null );
		if( c != null ){
			result = loadSchedulesFromCursor(c);
			c.close();
		}
		return result;
	}
	
	/**
	 * Returns an empty list when the cursor has no rows or when a required column is missing; the
	 * cursor is left open for the caller to close.
	 */
	private static List<ScheduleItem> loadSchedulesFromCursor( Cursor c ){
		if( c == null )
			return null;
		
		List<ScheduleItem> result = new ArrayList<ScheduleItem>();
		if( c.getCount() > 0 ){
			int columnId, columnTitle, columnStartDate, columnEndDate, columnhtmlContentShort,
			columnhtmlContent, columnCategoryId, columnPersonId, columnImage,
			columnPersonName, columnPersonPosition, columnRoomTitle, columnFloorId, columnBuildingId,
			columnRealRoomId, columnIsBusiness, columnNotificationTime;
			try{
				columnId = c.getColumnIndexOrThrow( "id" );
				columnTitle = c.getColumnIndexOrThrow( "title" );
				columnStartDate = c.getColumnIndexOrThrow( "start_date" );
				columnEndDate = c.getColumnIndexOrThrow( "end_date" );
				columnhtmlContentShort = c.getColumnIndexOrThrow( "html_content_short" );
				columnhtmlContent = c.getColumnIndexOrThrow( "html_content" );
				columnCategoryId = c.getColumnIndexOrThrow( "category_id" );
				columnPersonId = c.getColumnIndexOrThrow( "person_id" );
				columnImage = c.getColumnIndexOrThrow( "image" );
				columnPersonName = c.getColumnIndexOrThrow( "person_name" );
				columnPersonPosition = c.getColumnIndexOrThrow( "person_position" );
				columnRoomTitle = c.getColumnIndexOrThrow( "room_title" );
				columnFloorId = c.getColumnIndexOrThrow( "floor_id" );
				columnBuildingId = c.getColumnIndexOrThrow( "building_id" );
				columnRealRoomId = c.getColumnIndexOrThrow( "room_id" );
				columnIsBusiness = c.getColumnIndexOrThrow( "is_business" );
				columnNotificationTime = c.getColumnIndexOrThrow( "notification_time" );
			} catch( IllegalArgumentException ex ){
				Log.e(TAG, "Failed to resolve column names");
				// At this point result is still empty, so the caller gets an empty list rather
				// than a partial one.
				return result;
			}
			
			while( c.moveToNext() ){
				ScheduleItem ls = new ScheduleItem();
				ls.setId( c.getLong(columnId) );
				ls.setTitle( c.getString(columnTitle) );
				ls.setStartDate( c.getString(columnStartDate));
				ls.setEndDate( c.getString(columnEndDate) );
				ls.setHtmlContentShort( c.getString(columnhtmlContentShort) );
				ls.setHtmlContent( c.getString(columnhtmlContent) );
				
				ls.setRoomId( c.getLong(columnCategoryId) );
				ls.setPersonId( c.getLong(columnPersonId) );
				// A NULL image leaves the item's image unset instead of passing null to the
				// setter.
				if( !c.isNull(columnImage) )
					ls.setImage(c.getString(columnImage));
				ls.setPersonName( c.getString(columnPersonName) );
				ls.setPersonPosition( c.getString(columnPersonPosition) );
				ls.setRoomTitle( c.getString(columnRoomTitle) );
				ls.setFloorId( c.getInt(columnFloorId) );
				ls.setBuildingId( c.getInt(columnBuildingId) );
				ls.setRealRoomId( c.getInt(columnRealRoomId) );
				// Only a stored value of exactly 1 marks the item as business.
				ls.setBusiness( c.getInt(columnIsBusiness) == 1 );
				// Stored milliseconds are turned back into a Date, the inverse of the getTime call
				// used when saving.
				ls.setNotificationTime( new Date( c.getLong(columnNotificationTime) ) );
				
				result.add(ls);
			}
		}
		return result;
	}
}
