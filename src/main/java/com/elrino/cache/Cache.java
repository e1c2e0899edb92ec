/*
 * Gives the app one process-wide entry point for its content. Each getter returns whatever the
 * local SQLite cache holds right away and queues a network request that refreshes the data and
 * then reports to the supplied listener. The single instance is built when the class loads,
 * opening the writable database and a two-thread executor that all requests share. Callers thus
 * get data twice: a possibly stale or empty snapshot now and an update later through the listener.
 * Image cache flags and the rooms list come straight from the DAOs with no network step.
 */
package com.elrino.cache;

import android.database.sqlite.SQLiteDatabase;

import com.elrino.cache.dao.AboutDao;
import com.elrino.cache.dao.AboutKzDao;
import com.elrino.cache.dao.CashedImagesDao;
import com.elrino.cache.dao.MediaDao;
import com.elrino.cache.dao.MembersDao;
import com.elrino.cache.dao.NewsDao;
import com.elrino.cache.dao.RoomsDao;
import com.elrino.cache.dao.SchedulesDao;
import com.elrino.cache.dao.SpeekersDao;
import com.elrino.cache.dao.SponsorsDao;
import com.elrino.cache.db.DBOpenHelper;
import com.elrino.cache.http.GetAboutKzRequest;
import com.elrino.cache.http.GetAboutRequest;
import com.elrino.cache.http.GetMediaRequest;
import com.elrino.cache.http.GetMembersRequest;
import com.elrino.cache.http.GetNewsRequest;
import com.elrino.cache.http.GetSchedulesRequest;
import com.elrino.cache.http.GetSpeekersRequest;
import com.elrino.cache.http.GetSponsorsRequest;
import com.elrino.cache.http.SendRegistrationDataRequest;
import com.elrino.model.About;
import com.elrino.model.Media;
import com.elrino.model.Member;
import com.elrino.model.News;
import com.elrino.model.Room;
import com.elrino.model.ScheduleItem;
import com.elrino.model.Speeker;
import com.elrino.model.SponsorCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class Cache {
	
	/**
	 * Used as both core and maximum pool size; with the unbounded queue the pool never grows past
	 * this, so at most two requests run at once and the rest wait in FIFO order.
	 */
	public static final int NUM_DOWNLOAD_THREADS = 2;
	/**
	 * Eager creation means the database is opened the first time Cache is touched, including
	 * through getDatabase.
	 */
	private static Cache instance = new Cache();
	private ThreadPoolExecutor executor;
	/**
	 * A LinkedBlockingQueue built without a capacity holds up to Integer.MAX_VALUE tasks, so
	 * execute does not reject requests; they just wait.
	 */
	private BlockingQueue<Runnable> requestsQueue;
	private SQLiteDatabase db;
	
	public interface CacheNewsListener {
		public void onDataUpdated(List<News> newsList);
	}

	public interface CacheSpeekersListener {
		public void onDataUpdated(List<Speeker> speekersList);
	}
	
	public interface CacheMembersListener {
		public void onDataUpdated(List<Member> membersList);
	}	
	
	public interface CacheAboutListener {
		public void onDataUpdated(About about);
	}
	
	public interface CacheSponsorsListener {
		public void onDataUpdated(List<SponsorCategory> categoriesList);
	}
	
	public interface CacheMediaListener {
		public void onDataUpdated(List<Media> mediaList);
	}
	
	public interface CacheSchedulesListener {
		public void onDataUpdated(List<ScheduleItem> schedulesList);
	}
	
	public interface CacheSchedulesOfSpeakerListener {
		public void onDataUpdated(List<ScheduleItem> schedulesList);
	}
	
    public interface CacheRegistrationDataListener{
        public void onDataUpdated(String about);
    }
	
	public static Cache getInstance(){
		return instance;
	}
	
	/**
	 * Static access to the connection opened in the constructor, for code that does not hold the
	 * instance.
	 */
	public static SQLiteDatabase getDatabase(){
		return instance.db;
	}

	/**
	 * The database is opened once here and kept for the life of the process; nothing in this class
	 * closes it.
	 */
	private Cache(){
		DBOpenHelper dbOpenHelper = new DBOpenHelper();
		dbOpenHelper.createDatabase();
		db = dbOpenHelper.getWritableDatabase();
		
		requestsQueue = new LinkedBlockingQueue<Runnable>();
		// The one-second keep-alive only applies to threads above the core count, which never
		// exist with these sizes.
		executor = new ThreadPoolExecutor(NUM_DOWNLOAD_THREADS, NUM_DOWNLOAD_THREADS, 1, TimeUnit.SECONDS, requestsQueue);
	}
	
	/**
	 * The snapshot is read before the request is queued, so the returned list never includes this
	 * refresh's results.
	 */
	public List<ScheduleItem> getSchedulesList(final CacheSchedulesListener listener, Block block){
		List<ScheduleItem> schedulesList = SchedulesDao.loadSchedules(block);
		
		GetSchedulesRequest request = new GetSchedulesRequest(listener, block);		
		executor.execute(request);
		return schedulesList;
	}
	
	public List<ScheduleItem> getSchedulesOfSpeakerList(final String speakerId, final CacheSchedulesOfSpeakerListener listener){
		List<ScheduleItem> schedulesList = SchedulesDao.loadSchedulesByPersonId(speakerId);
		
		// The refresh fetches the whole SCHEDULE block; this wrapper ignores the list it receives
		// and re-queries by speaker id, so the caller's listener sees only that speaker's items. A
		// null listener still triggers the refresh.
		GetSchedulesRequest request = new GetSchedulesRequest(new CacheSchedulesListener() {					
			@Override
			public void onDataUpdated(List<ScheduleItem> schedulesList) {
				List<ScheduleItem> schedulesListUpdated = SchedulesDao.loadSchedulesByPersonId(speakerId);
				if(listener != null){
					listener.onDataUpdated(schedulesListUpdated);
				}
			}
		}, Block.SCHEDULE);			
		executor.execute(request);
		
		return schedulesList;
	}
	
	
	
	/**
	 * Nothing is returned to the caller; any result arrives only through the listener.
	 */
	public void sendRegistrationDataRequest(CacheRegistrationDataListener listener, JSONObject facebookData){
		SendRegistrationDataRequest request = new SendRegistrationDataRequest(listener, facebookData);	
		executor.execute(request);
	}
	
	public List<SponsorCategory> getSponsorsList(final CacheSponsorsListener listener){
		List<SponsorCategory> categoiesList = SponsorsDao.loadSponsors();
		GetSponsorsRequest request = new GetSponsorsRequest(listener);
		executor.execute(request);		
		return categoiesList;
	}
	
	public List<Speeker> getSpeekersList(final CacheSpeekersListener listener){
		List<Speeker> speekersList = SpeekersDao.loadSpeekers();
		GetSpeekersRequest speekersRequest = new GetSpeekersRequest(listener);
		executor.execute(speekersRequest);		
		return speekersList;
	}
	
	public List<Member> getMembersList(final CacheMembersListener listener){
		List<Member> membersList = MembersDao.loadMembers();
		GetMembersRequest membersRequest = new GetMembersRequest(listener);
		executor.execute(membersRequest);		
		return membersList;
	}
	
	public List<News> getNewsList(final CacheNewsListener listener){
		List<News> newsList = NewsDao.loadNews();
		GetNewsRequest newsRequest = new GetNewsRequest(listener);
		executor.execute(newsRequest);		
		return newsList;
	}
	
	public List<News> getAboutKzList(final CacheNewsListener listener){
    	List<News> newsList = AboutKzDao.loadNews();
    	GetAboutKzRequest aboutKzRequest = new GetAboutKzRequest(listener);
    	executor.execute(aboutKzRequest);    	
		return newsList;
	}	
	
	/**
	 * Only contentId 0 returns cached rows; any other id returns an empty list now, e.g. contentId
	 * 5 gives an empty list and queues a request carrying 5.
	 */
	public List<News> getAboutKzList(final CacheNewsListener listener, long contentId){
		List<News> newsList = new ArrayList<News>();
		if(contentId == 0){
			newsList = AboutKzDao.loadNews();
		}
    	GetAboutKzRequest aboutKzRequest = new GetAboutKzRequest(listener);
    	aboutKzRequest.setContentId(contentId);
    	executor.execute(aboutKzRequest);    	
		return newsList;
	}		
		
	public List<Media> getMedia(final CacheMediaListener listener){
    	List<Media> mediaList = MediaDao.loadMedia();
    	GetMediaRequest mediaRequest = new GetMediaRequest(listener);
    	executor.execute(mediaRequest);    	
		return mediaList;		
	}
	
	public About getAboutAgency(final CacheAboutListener listener){
    	About about = AboutDao.loadAboutAgency();
    	GetAboutRequest result = new GetAboutRequest(listener, Block.ABOUT_FORUM);
    	executor.execute(result);
    	return about;
	}
	
	public About getContacts(final CacheAboutListener listener){
    	About about = AboutDao.loadContacts();
    	GetAboutRequest result = new GetAboutRequest(listener, Block.CONTACTS);
    	executor.execute(result);
    	return about;
	}
	
	public About getAboutForPartners(final CacheAboutListener listener){
    	About about = AboutDao.loadForPartners();
    	GetAboutRequest result = new GetAboutRequest(listener, Block.RATE_THE_FORUM);
    	executor.execute(result);
    	return about;
	}

	/**
	 * No cached copy is read for the map, so the caller always gets null and must wait for the
	 * listener; getVenue works the same way.
	 */
	public About getMap(final CacheAboutListener listener) {
		GetAboutRequest result = new GetAboutRequest(listener, Block.MAP);
		executor.execute(result);
		return null;
	}

	public About getVenue(final CacheAboutListener listener){
		GetAboutRequest result = new GetAboutRequest(listener, Block.VENUE);
		executor.execute(result);
		return null;
	}
	
	/**
	 * Reads the cache only and queues no refresh, so rooms change only when some other request
	 * writes them.
	 */
	public List<Room> getRoomsList() {
		List<Room> roomsList = RoomsDao.loadRooms();
		return roomsList;
	}
	
	/**
	 * Both image methods pass the URL straight to the DAO, which holds the cached flags.
	 */
	public boolean checkImageIsCached(String url){
		return CashedImagesDao.checkImageIsCached(url);
	}
	
	public void markImageIsCached(String url){
		CashedImagesDao.markImageAsCached(url);
	}	
}
