// Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.appevents): app events are written
// to android.util.Log instead of being sent to the analytics service.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    private final String packageName;

    private AppEventsLogger(Context context) {
        this.packageName = context != null ? context.getPackageName() : "";
    }

    public static void activateApp(Context context) {
        Log.i(TAG, "activateApp " + (context != null ? context.getPackageName() : ""));
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public void logEvent(String eventName) {
        Log.i(TAG, "logEvent " + eventName + " (" + packageName + ")");
    }
}
