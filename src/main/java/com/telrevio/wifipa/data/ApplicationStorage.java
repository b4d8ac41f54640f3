/*
 * Singleton over one private SharedPreferences file that stores the current network name, a
 * location, a first-run flag and seven boolean feedback settings. Every setter writes through one
 * shared editor and commits at once, so the value is on disk before the setter returns. Settings
 * are read back from the preferences on each request, and getSettings copies all seven into one
 * shared map that callers such as AbstractAction read by key.
 */
package com.telrevio.wifipa.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class ApplicationStorage {

    public static final String SP_NAME = "APP_SETTINGS";

    //region Settings Consts
    public static final String VIBRATE_ON_ACTION = "vibrate_on_action";
    public static final String SOUND_ON_ACTION = "sound_on_action";
    public static final String VIBRATE_ON_NEW = "vibrate_on_new";
    public static final String LIGHT_ON_NEW = "light_on_new";
    public static final String SOUND_ON_NEW = "sound_on_new";
    public static final String VIBRATE_ON_CONNECT = "vibrate_on_connect";
    public static final String SOUND_ON_CONNECT = "sound_on_connect";
    //endregion

    private static ApplicationStorage instance;

    /**
     * Read side of the same file the editor below writes to, so a committed value is visible here
     * right away.
     */
    SharedPreferences appStorage;
    /**
     * One editor is reused for every write; each setter commits right after its puts, so nothing
     * stays pending between calls.
     */
    private SharedPreferences.Editor userLocalDatabaseEditor;
    /**
     * Holds the values last copied in by getSettings or putSettingsBoolean; it is created in
     * getInstance after the constructor has run.
     */
    private HashMap<String, Object> settings;

    /**
     * Synchronized so that concurrent first calls build a single instance; after that the context
     * argument is ignored and the existing instance is returned.
     */
    public static synchronized ApplicationStorage getInstance(Context context) {
        if (instance == null) {
            instance = new ApplicationStorage(context);
            instance.settings = new HashMap<String, Object>();
        }
        return instance;
    }

    private ApplicationStorage(Context context) {
        // MODE_PRIVATE limits the file to this app, and every key in this class lives in this one
        // SP_NAME file.
        appStorage = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        userLocalDatabaseEditor = appStorage.edit();
    }

    public void setCurrentNetworkName(String networkName) {
        userLocalDatabaseEditor.putString("networkName", networkName);
        userLocalDatabaseEditor.commit();
    }

    public void setCurrentLocation(float lon, float lat) {
        userLocalDatabaseEditor.putFloat("locationLon", lon);
        userLocalDatabaseEditor.putFloat("locationLat", lat);
        userLocalDatabaseEditor.commit();
    }

    public String getCurrentNetworkName() {
        // Null when no network name has been committed yet.
        return appStorage.getString("networkName", null);
    }


    public void setFirstTimeStatus(boolean firstTimeStatus) {
        userLocalDatabaseEditor.putBoolean("is_first_time", firstTimeStatus);
        userLocalDatabaseEditor.commit();
    }

    public boolean getFirstTimeStatus() {
        // Defaults to true, so a fresh install reads as first time until false has been committed.
        return appStorage.getBoolean("is_first_time", true);
    }

    /**
     * Writes and commits to preferences first, then mirrors the value into the map; a null value
     * fails on unboxing before anything is written.
     */
    public synchronized void putSettingsBoolean(String key, Boolean value) {
        userLocalDatabaseEditor.putBoolean(key, value);
        userLocalDatabaseEditor.commit();
        settings.put(key, value);
    }

    public boolean getSettingsBoolean(String key) {
        // A key that was never written reads as false, so until resetSettings runs every setting
        // reads false, including the ones it turns on.
        return appStorage.getBoolean(key, false);
    }

    /**
     * Defaults are vibrate and sound on action off, vibrate on connect off, sound on connect on,
     * and all three on-new settings on. Each one is a separate commit.
     */
    public void resetSettings() {
        putSettingsBoolean(VIBRATE_ON_ACTION, false);
        putSettingsBoolean(SOUND_ON_ACTION, false);
        putSettingsBoolean(VIBRATE_ON_CONNECT, false);
        putSettingsBoolean(SOUND_ON_CONNECT, true);
        putSettingsBoolean(VIBRATE_ON_NEW, true);
        putSettingsBoolean(LIGHT_ON_NEW, true);
        putSettingsBoolean(SOUND_ON_NEW, true);
    }

    /**
     * Reloads all seven keys from preferences on every call and returns the shared map itself, not
     * a copy, so later calls update what earlier callers hold. Every key is filled, so callers can
     * unbox the values directly.
     */
    public synchronized HashMap<String, Object> getSettings() {
        settings.put(VIBRATE_ON_ACTION, getSettingsBoolean(VIBRATE_ON_ACTION));
        settings.put(SOUND_ON_ACTION, getSettingsBoolean(SOUND_ON_ACTION));
        settings.put(VIBRATE_ON_NEW, getSettingsBoolean(VIBRATE_ON_NEW));
        settings.put(SOUND_ON_NEW, getSettingsBoolean(SOUND_ON_NEW));
        settings.put(LIGHT_ON_NEW, getSettingsBoolean(LIGHT_ON_NEW));
        settings.put(VIBRATE_ON_CONNECT, getSettingsBoolean(VIBRATE_ON_CONNECT));
        settings.put(SOUND_ON_CONNECT, getSettingsBoolean(SOUND_ON_CONNECT));
        return settings;
    }

}
