package com.telrevio.wifipa;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;

import com.telrevio.wifipa.data.ApplicationStorage;
import com.telrevio.wifipa.receivers.WifiReceiver;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** Shared set-up: fresh singletons, a Wi-Fi connection, battery state and broadcasts. */
public final class TestSupport {

    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Static state outlives Robolectric's per-test application, so each test starts clean. */
    public static void reset() throws Exception {
        Field instance = ApplicationStorage.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        WifiReceiver.setCurrentNetwork(null);
        WifiReceiver.setIsConnected(false);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        setCharging(false);
    }

    public static void connectWifi(String ssid, String bssid, int networkId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid); // getSSID() quotes it, as on a device
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setNetworkId(networkId);
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
    }

    public static void setCharging(boolean charging) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_STATUS, charging
                ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, 0);
        app().sendStickyBroadcast(battery);
    }

    /** Sends the system's connectivity broadcast for a network of the given type. */
    public static void broadcastConnectivity(int type, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        intent.putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, type);
        intent.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
        app().sendBroadcast(intent);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for work that the app hands to its own executor threads. */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle();
        }
    }
}
