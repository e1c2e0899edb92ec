/*
 * Stand-in for the Parse SDK (a hosted push back-end), with only the members the app calls.
 * It connects to nothing and delivers no pushes; it keeps what the app hands it.
 */
package com.parse;

import android.content.Context;

public class Parse {

    static Context applicationContext;
    static String applicationId;
    static String clientKey;

    public static void initialize(Context context, String applicationId, String clientKey) {
        Parse.applicationContext = context.getApplicationContext();
        Parse.applicationId = applicationId;
        Parse.clientKey = clientKey;
    }
}
