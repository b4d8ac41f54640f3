/*
 * Ties the receiver's lifetime to the service's: onCreate registers it for connectivity broadcasts
 * and onDestroy unregisters it, so broadcasts are handled only while the service exists.
 */
package com.telrevio.wifipa.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.telrevio.wifipa.receivers.WifiReceiver;

/**
 * Keeps a WifiReceiver registered for connectivity changes while it runs.
 */
public class WifiMonitorService extends Service {

    private WifiReceiver wifiReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        wifiReceiver = new WifiReceiver();
        registerReceiver(wifiReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky: if the system kills the service it is recreated, which runs onCreate again and
        // so registers the receiver again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(wifiReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
