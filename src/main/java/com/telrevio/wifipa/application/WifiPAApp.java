/*
 * Logs startup and keeps the application context in a static field for code that has no Context of
 * its own, such as the action classes.
 */
package com.telrevio.wifipa.application;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class WifiPAApp extends Application {
    public static final String APP_TAG = "WIFI_PA"; // Application-wide log tag
    private static Context context;

    public void onCreate() {
        Log.d(APP_TAG, "App started");

        super.onCreate();
        context = getApplicationContext();
    }

    /**
     * Returns null until onCreate has stored the context.
     */
    public static Context getContext() {
        return context;
    }
}
