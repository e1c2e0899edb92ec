/*
 * Names every SQLite table and column of the cache as string constants, one nested interface per
 * table, so that the schema built in DBOpenHelper.onCreate and the reads and writes elsewhere use
 * one spelling. The tables that DBOpenHelper creates inside its locale loop exist once per locale,
 * under the name locale + "_" + TABLE, which DBOpenHelper.getLocalizedTableName builds for the
 * current locale. UserSchedule and CachedImages keep their bare names. Changing a value here only
 * affects databases created afterwards, because onCreate runs once per file and onUpgrade changes
 * nothing.
 */
package com.elrino.cache.db;

public class DBModel {
	
	/**
	 * DBOpenHelper.onCreate builds no table from Map, Floor, MapLegend or Questionnare, so these
	 * names are used only by code that reads or writes such tables directly.
	 */
	public interface Map {
		public static final String TABLE = "map";
		public static final String ID = "id";
		public static final String LATITUDE = "latitude";
		public static final String LONGITUDE = "longitude";
		public static final String COLOR_HEX = "color_hex";
		public static final String MARKER_URL = "marker_url";
		/**
		 * desc is an SQL keyword, so any SQL text that names this column has to quote it.
		 */
		public static final String DESC = "desc";
		public static final String PLACE_TITLE = "place_title";
	}
	
	public interface Floor {
		public static final String TABLE = "floor";
		public static final String ID = "id";
		public static final String MAP_ID = "map_id";
		public static final String FLOOR_TITLE = "floor_title";
		public static final String IMG_URL = "img_url";
	}
	
	@Deprecated
	public interface MapLegend {
		public static final String TABLE = "map_legend";
		public static final String ID = "id";
		public static final String PLACE_NAME = "place_name";
		public static final String COLOR = "color";
	}
	
	public interface Room {
		public static final String TABLE = "room";
		public static final String ID = "id";
		public static final String TITLE = "title";
		public static final String COLOR = "color";
		public static final String TEXT_COLOR = "text_color";
	}
	
	public interface Questionnare {
		/**
		 * The table has a single data column and no id, so nothing here gives its rows a key.
		 */
		public static final String TABLE = "questionnare";
		public static final String DATA = "data";
	}
	
	public interface UserSchedule {
		public static final String TABLE = "user_schedule";
		public static final String ID = "id";
	}
	
	public interface CachedImages {
		public static final String TABLE = "cached_images";
		/**
		 * The constant is called URL but the column is image_url. It is the text primary key of
		 * cached_images, so each image URL can be stored at most once.
		 */
		public static final String URL = "image_url";
	}
	
	/* localizd cached tables */
	public interface ModifiedDate {
		public static final String TABLE = "modified_date";
		/**
		 * The id holds Block.getValue() of a block, so there is one row per block in each locale's
		 * modified_date table. BaseRequest compares DATE as text with String.equals, so any change
		 * in its format counts as a new date.
		 */
		public static final String ID = "id";
		public static final String DATE = "mod_date";
	}
	
	/* localizd cached tables */
	public interface News {
		public static final String TABLE = "news";
		public static final String ID = "id";
		public static final String TITLE = "title";
		public static final String DATE_CREATED = "date_created";
		public static final String HTML_CONTENT_SHORT = "html_content_short";
		public static final String HTML_CONTENT = "html_content";
		public static final String EXT_URL = "ext_url";
	}
	
	/* localizd cached tables */
	public interface AboutKZ {
		public static final String TABLE = "aboutkz";
		public static final String ID = "id";
		public static final String TITLE = "title";
		public static final String DATE_CREATED = "date_created";
		public static final String HTML_CONTENT_SHORT = "html_content_short";
		public static final String HTML_CONTENT = "html_content";
		public static final String EXT_URL = "ext_url";
		/**
		 * Created as INTEGER NOT NULL. GetAboutKzRequest fills it with optInt, which gives 0 when
		 * the JSON key is missing, so the constraint is still met.
		 */
		public static final String ITEMS = "items";
	}
	
	/* localizd cached tables */
	public interface Sponsor {
		public static final String TABLE = "sponsor";
		public static final String ID = "id";
		public static final String CATEGORY_ID = "category_id";
		public static final String TITLE = "title";
		public static final String IMAGE = "image";
		public static final String HTML_CONTENT = "html_content";
	}
	
	public interface SponsorCategory {
		public static final String TABLE = "sponsor_category";
		public static final String ID = "id";
		public static final String TITLE = "title";
		public static final String COLOR = "color";
		public static final String TEXT_COLOR = "text_color";
		/**
		 * The only sponsor_category column that onCreate leaves nullable.
		 */
		public static final String ORDER_TYPE = "order_type";
	}
	
	/* localizd cached tables */
	public interface ForPartners {
		public static final String TABLE = "for_partners";
		public static final String HTML_CONTENT = "html_content";
	}
	
	/* localizd cached tables */
	public interface WhyBelarus {
		public static final String TABLE = "why_belarus";
		public static final String HTML_CONTENT = "html_content";
	}
	
	/* localizd cached tables */
	public interface Contacts {
		public static final String TABLE = "contacts";
		public static final String HTML_CONTENT = "html_content";		
	}
	
	/* localizd cached tables */
	public interface AboutAgency {
		public static final String TABLE = "about_agency";
		public static final String HTML_CONTENT = "html_content";		
	}
	
	/* localizd cached tables */
	public interface Media {
		public static final String TABLE = "media";
		public static final String ID = "id";
		public static final String PARENT_ID = "parent_id";
		public static final String SORT_ORDER = "sort_order";
		public static final String TITLE = "title";
		public static final String HTML_CONTENT = "html_content";
		public static final String HTML_CONTENT_SHORT = "html_content_short";
		public static final String THUMB_URL = "thumb_url";
		public static final String FILE_URL = "file_url";
		public static final String TYPE = "type";
		/**
		 * In media, DATE is an INTEGER and FILE_LENGTH is TEXT, unlike the TEXT date_created
		 * column of news and aboutkz.
		 */
		public static final String DATE = "date";
		public static final String INNER_ITEM_COUNT = "inner_item_count";
		public static final String FILE_LENGTH = "file_length";
	}
	
	/* localizd cached tables */
	public interface Speeker {
		public static final String TABLE = "speekers";
		public static final String ID = "id";
		public static final String TITLE = "title";
		public static final String HTML_CONTENT_SHORT = "html_content_short";
		public static final String HTML_CONTENT = "html_content";
		public static final String EXT_URL = "ext_url";
	}
	
	/* localizd cached tables */
	public interface Member {
		public static final String TABLE = "members";
		public static final String ID = "id";
		public static final String TITLE = "title";
		public static final String HTML_CONTENT_SHORT = "html_content_short";
		public static final String HTML_CONTENT = "html_content";
		public static final String EXT_URL = "ext_url";
	}
	
	/**
	 * In the schedule table IMAGE is the only nullable column. All the id, flag and time columns
	 * are INTEGER NOT NULL.
	 */
	public interface Schedule {
		public static final String TABLE = "schedule";
		public static final String ID = "id";
		public static final String TITLE = "title";
		public static final String START_DATE = "start_date";
		public static final String END_DATE = "end_date";
		public static final String HTML_CONTENT_SHORT = "html_content_short";
		public static final String HTML_CONTENT = "html_content";
		public static final String CATEGORY_ID = "category_id";
		public static final String PERSON_ID = "person_id";
		public static final String IMAGE = "image";
		public static final String PERSON_NAME = "person_name";
		public static final String PERSON_POSITION = "person_position";
		public static final String ROOM_TITLE = "room_title";
		public static final String FLOOR_ID = "floor_id";
		public static final String BUILDING_ID = "building_id";
		/**
		 * The constant name differs from its column, which is room_id, the same string as the
		 * server key BaseRequest.TAG_ROOM_ID.
		 */
		public static final String REAL_ROOM_ID = "room_id";
		public static final String IS_BUSINESS = "is_business";
		public static final String NOTIFICATION_TIME = "notification_time";		
	}
}
