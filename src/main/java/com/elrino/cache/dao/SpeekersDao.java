/*
 * Stores speaker records in the localized "speekers" table and reads them back as a list. Saving
 * replaces the whole table, and loading maps each row to a Speeker, treating the external URL as
 * optional.
 */
package com.elrino.cache.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.elrino.cache.Cache;
import com.elrino.cache.db.DBOpenHelper;
import com.elrino.model.Speeker;

import java.util.ArrayList;
import java.util.List;

public class SpeekersDao {

	private static final String TAG = SpeekersDao.class.getSimpleName();
	
	
	/**
	 * Replaces all speaker rows, keeping the server's ids, which the events' person_id refers to.
	 */
	public static void saveSpeekers( List<Speeker> speekersList ){
		// Clearing the table first makes each save a full replacement, so speakers missing from
		// the new list disappear.
		Cache.getDatabase().delete( DBOpenHelper.getLocalizedTableName("speekers"), null, null);
		
		for( Speeker ls : speekersList ){
			ContentValues cv = new ContentValues();
			cv.put("id", ls.getId() );
			cv.put("title", ls.getTitle() );
			cv.put("html_content_short", ls.getHtmlContentShort() );
			cv.put("html_content", ls.getHtmlContent() );
			// A null external URL is left out of the row rather than written explicitly.
			if( ls.getExtUrl() != null )
				cv.put("ext_url", ls.getExtUrl() );
			
			Cache.getDatabase().insert(
					DBOpenHelper.getLocalizedTableName("speekers"), null, cv );
		}
	}
	
	public static List<Speeker> loadSpeekers(){
		List<Speeker> result = null;
		
		// The result is null only when the query returns no cursor; otherwise it is a list, empty
		// when the table has no rows.
		Cursor c = Cache.getDatabase().query(
				DBOpenHelper.getLocalizedTableName("speekers"), null, null, null, null, null, null );
		if( c != null ){
			result = new ArrayList<Speeker>();
			if( c.getCount() > 0 ){
				int columnId, columnTitle, columnHtmlContentShort, columnHtmlContent, columnExtUrl;
				try{
				    columnId = c.getColumnIndexOrThrow( "id" );
				    columnTitle = c.getColumnIndexOrThrow( "title" );
				    columnHtmlContentShort = c.getColumnIndexOrThrow( "html_content_short" );
				    columnHtmlContent = c.getColumnIndexOrThrow( "html_content" );
				    columnExtUrl = c.getColumnIndexOrThrow( "ext_url" );
				} catch( IllegalArgumentException ex ){
				    Log.e(TAG, "Failed to resolve column names");
				    return result;
				}
				while( c.moveToNext() ){
					Speeker ls = new Speeker();
					ls.setId(c.getLong(columnId));
					ls.setTitle( c.getString(columnTitle) );
					ls.setHtmlContentShort( c.getString(columnHtmlContentShort) );
					ls.setHtmlContent( c.getString(columnHtmlContent) );
					// The external URL is set only when the column holds a value, so for a speaker
					// saved without one the setter is never called.
					if( !c.isNull( columnExtUrl ) )
						ls.setExtUrl( c.getString(columnExtUrl) );
					
					result.add(ls);
				}
			}
			c.close();
		}
		
		return result;
	}
	
}
