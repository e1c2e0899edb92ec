/*
 * Application subclass that runs once per process before any activity. It stores the application
 * context in a static field, starts the image loader and the Parse SDK, routes push notifications
 * to StartActivity and saves the current installation in the background. The static getters read
 * the stored context, so they only work after onCreate has run.
 */
package com.elrino;

import android.app.Application;
import android.content.Context;

import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.PushService;
import com.elrino.activity.StartActivity;
import com.elrino.util.RSImageLoader;

public class App extends Application {
	
	public static final String LOCALE_DEFAULT = "en";
	public static final String LOCALE_RU = "ru";
	public static final String LOCALE_KK = "kk";
	public static final String LOCALE_EN = "en";
	public static final String[] LOCALES = {LOCALE_EN, LOCALE_RU};
	
	/**
	 * Set in onCreate and null until then; getAppContext and getCurrentLocal both depend on it.
	 */
	private static Context context;
	
	

	public void onCreate(){
        super.onCreate();
        context = getApplicationContext();
		RSImageLoader.globalInit(context);
		
	    Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
	    
	    PushService.setDefaultPushCallback(this, StartActivity.class);
	    
	    PushService.subscribe(this, "SAMS-android", StartActivity.class);
	  	    
	    // The save runs asynchronously, and onCreate does not wait for it to finish.
	    ParseInstallation.getCurrentInstallation().saveInBackground();
    }

	public static Context getAppContext() {
		return App.context;
	}

	/**
	 * Maps the device language to one of the three known codes. Any other language, for example
	 * "de", falls back to LOCALE_DEFAULT, which is "en".
	 */
	public static String getCurrentLocal() {
        String locale = context.getResources().getConfiguration().locale.getLanguage();
        if (locale.equals(LOCALE_RU)) {
            return LOCALE_RU;
        }
        if (locale.equals(LOCALE_EN)) {
            return LOCALE_EN;
        }
        if(locale.equals(LOCALE_KK)){
            return LOCALE_KK;
        }
        return LOCALE_DEFAULT;
    }
}
