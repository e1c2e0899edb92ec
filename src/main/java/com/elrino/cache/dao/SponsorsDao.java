/*
 * Persists sponsor categories and their sponsors in two localized tables, "sponsor_category" and
 * "sponsor", linked by the sponsor's category_id. Saving wipes both tables and rewrites them from
 * the category tree. Loading queries categories in order_type order, then issues one extra query
 * per category to attach its sponsors through loadSubCategory.
 */
package com.elrino.cache.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.elrino.cache.Cache;
import com.elrino.cache.db.DBOpenHelper;
import com.elrino.model.Sponsor;
import com.elrino.model.SponsorCategory;

import java.util.ArrayList;
import java.util.List;

public class SponsorsDao {

	private static final String TAG = SponsorsDao.class.getSimpleName();
	
	public static void saveSponsors( List<SponsorCategory> categories ){
		// Both tables are cleared before the null check, so passing null or an empty list empties
		// the sponsor cache.
		Cache.getDatabase().delete(DBOpenHelper.getLocalizedTableName("sponsor_category"), null, null );
		Cache.getDatabase().delete(DBOpenHelper.getLocalizedTableName("sponsor"), null, null );
		if( categories == null || categories.size() == 0 )
			return;
		
		for( SponsorCategory sc : categories ){
			ContentValues cv = new ContentValues();
			cv.put("order_type", sc.getOrder() );
			cv.put("title", sc.getTitle() );
			cv.put("color", sc.getColor() );
			cv.put("text_color", sc.getTextColor() );
			// The category keeps its own id, because that same id is written into each of its
			// sponsors' category_id below.
			cv.put("id", sc.getId() );
			
			Cache.getDatabase().insertOrThrow( DBOpenHelper.getLocalizedTableName("sponsor_category"), null, cv );
			
			List<Sponsor> sponsors = sc.getSponsors();
			// A category with no sponsors is still stored; only its sponsor loop is skipped.
			if( sponsors == null || sponsors.size() == 0 )
				continue;
			
			for( Sponsor s : sponsors ){
				cv = new ContentValues();
				// The sponsor's own id is not written here; only the link to its category and its
				// content are stored.
				cv.put("category_id", sc.getId() );
				cv.put("title", s.getTitle() );
				cv.put("image", s.getImage() );
				cv.put("html_content", s.getHtmlContent() );
				
				Cache.getDatabase().insertOrThrow( DBOpenHelper.getLocalizedTableName("sponsor"), null, cv );
			}
			
		}
	}
	
	public static List<SponsorCategory> loadSponsors(){
		List<SponsorCategory> result = null;
		// Sorting by order_type ascending makes the returned list follow the categories' stored
		// order values.
		Cursor c = Cache.getDatabase().query( DBOpenHelper.getLocalizedTableName(
				"sponsor_category"), null, null, null, null, null, "order_type" );
		
		if( c != null ){
			result = new ArrayList<SponsorCategory>();
			
			if( c.getCount() > 0 ){
				int columnId, columnTitle, columnColor, columnTextColor, columnOrder;
				try{
					columnId = c.getColumnIndexOrThrow( "id" );
					columnTitle = c.getColumnIndexOrThrow( "title" );
					columnColor = c.getColumnIndexOrThrow( "color" );
					columnTextColor = c.getColumnIndexOrThrow( "text_color" );
					columnOrder = c.getColumnIndexOrThrow( "order_type" );
				} catch( IllegalArgumentException ex ){
				    Log.e(TAG, "Failed to resolve column names");
				    return result;
				}
				
				while( c.moveToNext() ){
					SponsorCategory sp = new SponsorCategory();
					sp.setId( c.getLong(columnId) );
					sp.setTitle( c.getString(columnTitle) );
					sp.setColor( c.getInt(columnColor) );
					sp.setTextColor( c.getInt(columnTextColor) );
					// A NULL order leaves the category's order unset.
					if( !c.isNull( columnOrder ) )
						sp.setOrder(c.getInt(columnOrder) );
					
					result.add(sp);
					// Sponsors are loaded for each category right after it is added, costing one
					// query per category row.
					loadSubCategory(sp);
				}
			}
			c.close();
		}
		return result;
	}
	
	/**
	 * Fills the category's sponsor list from rows whose category_id matches its id; when no rows
	 * match, or a column is missing, setSponsors is never called.
	 */
	private static void loadSubCategory( SponsorCategory category ){
		Cursor c = Cache.getDatabase().query( DBOpenHelper.getLocalizedTableName(
				"sponsor"), null, "category_id=?",
				new String[]{String.valueOf(category.getId())}, null, null, null );
		if( c != null ){
			if( c.getCount() > 0 ){
				int columnId, columnTitle, columnImage, columnHtmlContent;
				try{
					columnId = c.getColumnIndexOrThrow( "id" );
					columnTitle = c.getColumnIndexOrThrow( "title" );
					columnImage = c.getColumnIndexOrThrow( "image" );
					columnHtmlContent = c.getColumnIndexOrThrow( "html_content" );
				} catch( IllegalArgumentException ex ){
				    Log.e(TAG, "Failed to resolve column names");
				    return;
				}
				
				List<Sponsor> sponsorsList = new ArrayList<Sponsor>();
				category.setSponsors(sponsorsList);
				while( c.moveToNext() ){
					Sponsor sp = new Sponsor();
					sp.setId(c.getLong(columnId) );
					sp.setTitle( c.getString(columnTitle) );
					sp.setImage(c.getString(columnImage) );
					sp.setHtmlContent(c.getString(columnHtmlContent) );
					
					sponsorsList.add(sp);
				}
				
			}
			c.close();
		}
	}
}
