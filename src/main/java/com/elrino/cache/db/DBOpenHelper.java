/*
 * Owns the cache.db file. createDatabase copies a prebuilt cache.db from the app's assets to the
 * database path when no file exists there yet. If no file is present when SQLiteOpenHelper opens
 * it, onCreate builds the schema from the DBModel names instead. onCreate makes two shared tables
 * plus one set of content tables per entry of App.LOCALES, each named with the locale and an
 * underscore; getLocalizedTableName picks the set for the current locale. createDatabase must run
 * before the first getReadableDatabase or getWritableDatabase call: once SQLiteOpenHelper has made
 * the file, the exists check skips the copy.
 */
package com.elrino.cache.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.elrino.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBOpenHelper extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper compares this with the version stored in the file. Because onUpgrade is
	 * empty, raising it leaves every existing table and row unchanged.
	 */
	public static final int DB_VERSION = 1;
	public static final String DB_NAME = "cache.db";
	/**
	 * Joins a locale and a table name. For a locale value en and News.TABLE this gives en_news.
	 */
	private static final String TABLE_NAME_DEVIDER = "_";
	private static final String TAG = DBOpenHelper.class.getSimpleName();

	/**
	 * Uses App's application context and no cursor factory. Nothing is opened until a
	 * getReadableDatabase or getWritableDatabase call.
	 */
	public DBOpenHelper() {
		super(App.getAppContext(), DB_NAME, null, DB_VERSION);
	}

	/**
	 * Reads App.getCurrentLocal() on every call, so a name built before a locale switch still
	 * points at the old locale's tables.
	 */
	public static String getLocalizedTableName(String tableName) {
		return App.getCurrentLocal() + TABLE_NAME_DEVIDER + tableName;
	}
	
	/**
	 * SQLiteOpenHelper calls this once, in a transaction, for a file with no schema. If any
	 * statement throws, every table made so far is rolled back. Two shared tables come first:
	 * user_schedule keyed by id and cached_images keyed by image_url. Then each locale gets
	 * fourteen tables, so two locales give 2 + 2 × 14 = 30 tables. for_partners, why_belarus,
	 * contacts and about_agency have one html_content column and no key, so every insert adds a
	 * row. Every other locale table has an INTEGER primary key named id.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// default table
		db.execSQL("create table " + DBModel.UserSchedule.TABLE + "(" +
				DBModel.UserSchedule.ID + " INTEGER NOT NULL, " +
				"PRIMARY KEY(" + DBModel.UserSchedule.ID + "));");
		
		// default table
		db.execSQL("create table " + DBModel.CachedImages.TABLE + "(" +
				DBModel.CachedImages.URL + " TEXT NOT NULL, " +
				"PRIMARY KEY(" + DBModel.CachedImages.URL + "));");
		
		// localized tables
		for (String locale: App.LOCALES) {
			// modified dates
			db.execSQL("create table " + locale + TABLE_NAME_DEVIDER
					+ DBModel.ModifiedDate.TABLE + "(" + DBModel.ModifiedDate.ID
					+ " INTEGER NOT NULL,"
					+ DBModel.ModifiedDate.DATE + " TEXT NOT NULL, "
					+ "PRIMARY KEY(" + DBModel.ModifiedDate.ID + "));");
			
			// news
			db.execSQL("create table " + locale + TABLE_NAME_DEVIDER
					+ DBModel.News.TABLE + "(" + DBModel.News.ID
					+ " INTEGER NOT NULL,"
					+ DBModel.News.TITLE + " TEXT NOT NULL,"
					+ DBModel.News.DATE_CREATED + " TEXT NOT NULL,"
					+ DBModel.News.HTML_CONTENT_SHORT + " TEXT NOT NULL,"
					+ DBModel.News.HTML_CONTENT + " TEXT NOT NULL,"
					+ DBModel.News.EXT_URL + " TEXT, "
					+ "PRIMARY KEY(" + DBModel.News.ID + "));");
			
			// about KZ
			db.execSQL("create table " + locale + TABLE_NAME_DEVIDER
					+ DBModel.AboutKZ.TABLE + "(" + DBModel.AboutKZ.ID
					+ " INTEGER NOT NULL,"
					+ DBModel.AboutKZ.TITLE + " TEXT NOT NULL,"
					+ DBModel.AboutKZ.DATE_CREATED + " TEXT NOT NULL,"
					+ DBModel.AboutKZ.HTML_CONTENT_SHORT + " TEXT NOT NULL,"
					+ DBModel.AboutKZ.HTML_CONTENT + " TEXT NOT NULL,"
					+ DBModel.AboutKZ.ITEMS + " INTEGER NOT NULL,"
					+ DBModel.AboutKZ.EXT_URL + " TEXT, "
					+ "PRIMARY KEY(" + DBModel.AboutKZ.ID + "));");
			
			// for partners
			db.execSQL("create table " + locale + TABLE_NAME_DEVIDER
					+ DBModel.ForPartners.TABLE + "("
					+ DBModel.ForPartners.HTML_CONTENT + " TEXT NOT NULL);");
			
			// why belarus
			db.execSQL("create table " + locale + TABLE_NAME_DEVIDER
					+ DBModel.WhyBelarus.TABLE + "("
					+ DBModel.WhyBelarus.HTML_CONTENT + " TEXT NOT NULL);");
			
			// contacts
			db.execSQL("create table " + locale + TABLE_NAME_DEVIDER
					+ DBModel.Contacts.TABLE + "("
					+ DBModel.Contacts.HTML_CONTENT + " TEXT NOT NULL);");
			
			// about agency
			db.execSQL("create table " + locale + TABLE_NAME_DEVIDER
					+ DBModel.AboutAgency.TABLE + "("
					+ DBModel.AboutAgency.HTML_CONTENT + " TEXT NOT NULL);");
			
			// media
			db.execSQL("create table " + locale + TABLE_NAME_DEVIDER
					+ DBModel.Media.TABLE + "(" + DBModel.Media.ID
					+ " INTEGER NOT NULL,"
					+ DBModel.Media.PARENT_ID + " INTEGER NOT NULL,"
					+ DBModel.Media.TITLE + " TEXT NOT NULL,"
					+ DBModel.Media.HTML_CONTENT + " TEXT NOT NULL,"
					+ DBModel.Media.HTML_CONTENT_SHORT + " TEXT NOT NULL,"
					+ DBModel.Media.THUMB_URL + " TEXT NOT NULL,"
					+ DBModel.Media.FILE_URL + " TEXT NOT NULL,"
					+ DBModel.Media.TYPE + " INTEGER NOT NULL,"
					+ DBModel.Media.DATE + " INTEGER NOT NULL,"
					+ DBModel.Media.INNER_ITEM_COUNT + " INTEGER NOT NULL,"
					+ DBModel.Media.FILE_LENGTH + " TEXT NOT NULL,"
					+ DBModel.Media.SORT_ORDER + " INTEGER NOT NULL, "
					+ "PRIMARY KEY(" + DBModel.Media.ID + ") "
					+ ");");

			// speekers
			db.execSQL("create table " + locale + TABLE_NAME_DEVIDER
					+ DBModel.Speeker.TABLE + "(" + DBModel.Speeker.ID
					+ " INTEGER NOT NULL,"
					+ DBModel.Speeker.TITLE + " TEXT NOT NULL,"
					+ DBModel.Speeker.HTML_CONTENT_SHORT + " TEXT NOT NULL,"
					+ DBModel.Speeker.HTML_CONTENT + " TEXT NOT NULL,"
					+ DBModel.Speeker.EXT_URL + " TEXT, "
					+ "PRIMARY KEY(" + DBModel.Speeker.ID + "));");
			
			// members
			db.execSQL("create table " + locale + TABLE_NAME_DEVIDER
					+ DBModel.Member.TABLE + "(" + DBModel.Member.ID
					+ " INTEGER NOT NULL,"
					+ DBModel.Member.TITLE + " TEXT NOT NULL,"
					+ DBModel.Member.HTML_CONTENT_SHORT + " TEXT NOT NULL,"
					+ DBModel.Member.HTML_CONTENT + " TEXT NOT NULL,"
					+ DBModel.Member.EXT_URL + " TEXT, "
					+ "PRIMARY KEY(" + DBModel.Member.ID + "));");
			
			// schedule
			db.execSQL("create table " + locale + TABLE_NAME_DEVIDER
					+ DBModel.Schedule.TABLE + "(" + DBModel.Schedule.ID
					+ " INTEGER NOT NULL,"
					+ DBModel.Schedule.TITLE + " TEXT NOT NULL,"
					+ DBModel.Schedule.START_DATE + " TEXT NOT NULL,"
					+ DBModel.Schedule.END_DATE + " TEXT NOT NULL,"
					+ DBModel.Schedule.HTML_CONTENT_SHORT + " TEXT NOT NULL,"
					+ DBModel.Schedule.HTML_CONTENT + " TEXT NOT NULL,"
					+ DBModel.Schedule.CATEGORY_ID + " INTEGER NOT NULL,"
					+ DBModel.Schedule.PERSON_ID + " INTEGER NOT NULL,"
					+ DBModel.Schedule.IMAGE + " TEXT,"
					+ DBModel.Schedule.PERSON_NAME + " TEXT NOT NULL,"
					+ DBModel.Schedule.PERSON_POSITION + " TEXT NOT NULL,"
					+ DBModel.Schedule.ROOM_TITLE + " TEXT NOT NULL,"
					+ DBModel.Schedule.FLOOR_ID + " INTEGER NOT NULL,"
					+ DBModel.Schedule.BUILDING_ID + " INTEGER NOT NULL,"
					+ DBModel.Schedule.REAL_ROOM_ID + " INTEGER NOT NULL,"
					+ DBModel.Schedule.IS_BUSINESS + " INTEGER NOT NULL,"
					+ DBModel.Schedule.NOTIFICATION_TIME + " INTEGER NOT NULL, "
					+ "PRIMARY KEY(" + DBModel.Schedule.ID + "));");
			
			// sponsor category
			db.execSQL("create table " + locale + TABLE_NAME_DEVIDER
					+ DBModel.SponsorCategory.TABLE + "(" + DBModel.SponsorCategory.ID 
					+ " INTEGER NOT NULL,"
					+ DBModel.SponsorCategory.TITLE + " TEXT NOT NULL,"
					+ DBModel.SponsorCategory.COLOR + " INTEGER NOT NULL,"
					+ DBModel.SponsorCategory.TEXT_COLOR + " INTEGER NOT NULL,"
					+ DBModel.SponsorCategory.ORDER_TYPE + " INTEGER, "
					+ "PRIMARY KEY(" + DBModel.SponsorCategory.ID + "));");
			
			// sponsor
			db.execSQL("create table " + locale + TABLE_NAME_DEVIDER
					+ DBModel.Sponsor.TABLE + "(" + DBModel.Sponsor.ID
					+ " INTEGER NOT NULL,"
					+ DBModel.Sponsor.CATEGORY_ID + " INTEGER NOT NULL,"
					+ DBModel.Sponsor.TITLE + " TEXT NOT NULL,"
					+ DBModel.Sponsor.IMAGE + " TEXT,"
					+ DBModel.Sponsor.HTML_CONTENT + " TEXT NOT NULL, "
					+ "PRIMARY KEY(" + DBModel.Sponsor.ID + "), "
					+ "FOREIGN KEY(" + DBModel.Sponsor.CATEGORY_ID + ")"
					+ " REFERENCES " 
					+ locale + TABLE_NAME_DEVIDER + DBModel.SponsorCategory.TABLE
					+ " ON DELETE CASCADE);");
			// rooms
			db.execSQL("create table " + locale + TABLE_NAME_DEVIDER
					+ DBModel.Room.TABLE + "(" + DBModel.Room.ID
					+ " INTEGER NOT NULL,"
					+ DBModel.Room.TITLE + " TEXT NOT NULL,"
					+ DBModel.Room.COLOR + " INTEGER NOT NULL,"
					+ DBModel.Room.TEXT_COLOR + " INTEGER NOT NULL, "
					+ "PRIMARY KEY(" + DBModel.Room.ID + "));");
		}
	}

	/**
	 * Empty, so a version change neither alters nor drops any table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * getDatabasePath returns the same path SQLiteOpenHelper opens for DB_NAME. A file already
	 * there, whatever its contents, is kept as it is.
	 */
	public void createDatabase() {
		File dbFile = App.getAppContext().getDatabasePath(DB_NAME);
		if (!dbFile.exists()) {
			try {
				copyDatabase(dbFile);
			} catch (IOException e) {
				// A partial file would be opened later as if whole, so it goes and onCreate runs.
				Log.e(TAG, "Failed to copy asset database");
				dbFile.delete();
			}
		}
	}

	private void copyDatabase(File dbFile) throws IOException {
		// The databases directory may not exist before the first open. The mkdirs result is
		// ignored; if it fails, FileOutputStream throws FileNotFoundException, an IOException that
		// createDatabase handles.
		dbFile.getParentFile().mkdirs();
		// Throws before any output file is made if the assets contain no cache.db, so
		// createDatabase's delete then finds nothing to remove.
		InputStream is = App.getAppContext().getAssets().open(DB_NAME);
		try {
			// Opened inside the outer try so the asset stream is still closed if creating the
			// output file throws.
			OutputStream os = new FileOutputStream(dbFile);
			try {
				byte[] buffer = new byte[1024];
				int length;
				// Copies in 1024-byte chunks until read returns -1. A 3000-byte asset is written
				// as 1024, 1024 and 952 bytes.
				while ((length = is.read(buffer)) > 0) {
					os.write(buffer, 0, length);
				}
				os.flush();
			} finally {
				// The output is closed before the input, and each close sits in its own finally,
				// so both run even when the copy throws.
				os.close();
			}
		} finally {
			is.close();
		}
	}

}
