/*
 * Stand-in for the Parse SDK's push service: it records the activity that pushes would open and
 * the subscribed channels. No push ever arrives through it.
 */
package com.parse;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PushService {

    static Class<? extends Activity> defaultPushCallback;
    static final Map<String, Class<? extends Activity>> channels = new HashMap<String, Class<? extends Activity>>();

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        defaultPushCallback = cls;
    }

    public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
        channels.put(channel, cls);
    }
}
