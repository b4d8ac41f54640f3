/*
 * Helpers shared by the Robolectric tests to reset static state, fake device conditions and read
 * back what the app posted. reset() is meant to run before each test; it clears the
 * ApplicationStorage singleton and WifiReceiver's statics and restarts the sound counter. A
 * typical flow is startMonitoring, then connectWifi to set the connection info, then
 * broadcastConnectivity, which delivers the broadcast and drains the main looper so receivers have
 * finished before assertions. The network, action, store and reminder helpers build database rows
 * directly.
 */
package com.telrevio.wifipa;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;

import com.telrevio.wifipa.activities.MainActivity;
import com.telrevio.wifipa.data.ApplicationStorage;
import com.telrevio.wifipa.data.model.AbstractAction;
import com.telrevio.wifipa.data.model.ActionConstraints;
import com.telrevio.wifipa.data.model.ReminderAction;
import com.telrevio.wifipa.data.model.WifiNetwork;
import com.telrevio.wifipa.data.repositories.ActionConstraintsRepository;
import com.telrevio.wifipa.data.repositories.NetworkRepository;
import com.telrevio.wifipa.receivers.WifiReceiver;
import com.telrevio.wifipa.services.WifiMonitorService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/** Shared set-up: fresh singletons, a Wi-Fi connection, battery state and broadcasts. */
public final class TestSupport {

    /** How many sounds the app has loaded to play since reset(). */
    public static final AtomicInteger sounds = new AtomicInteger();

    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Static state outlives Robolectric's per-test application, so each test starts clean. */
    public static void reset() throws Exception {
        // Nulling the private static field makes the next getInstance call build a new storage
        // object for the current test's application.
        Field instance = ApplicationStorage.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        WifiReceiver.setCurrentNetwork(null);
        WifiReceiver.setIsConnected(false);
        sounds.set(0);
        // Each data source the shadow media player looks up bumps the counter, which is how tests
        // count sounds; the default MediaInfo lets playback proceed.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.incrementAndGet();
            return new ShadowMediaPlayer.MediaInfo();
        });
        // Sends a discharging sticky broadcast, so any battery query starts from not charging.
        setCharging(false);
    }

    /**
     * Only sets what WifiManager reports; no broadcast is sent, so callers follow with
     * broadcastConnectivity for the app to react.
     */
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
        // Plugged is 0, meaning no power source, matching both the charging and the discharging
        // status.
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
        // Draining the main looper runs the registered receivers before this returns.
        idle();
    }

    /** A network stored as the receiver stores it, then named as AddNetworkActivity names it. */
    public static long network(String ssid, String alias) {
        NetworkRepository repository = new NetworkRepository(app());
        WifiNetwork network = new WifiNetwork();
        network.setSsid(ssid);
        // The MAC is derived from the SSID, e.g. "Cafe" gives "bssid.Cafe.1", so different SSIDs
        // give different addresses.
        network.setMacAddress("bssid." + ssid + ".1");
        long id = repository.insert(network);
        // A null alias leaves the network stored without a name.
        if (alias != null)
            repository.update(id, alias);
        return id;
    }

    /** An active, recurring action that runs exactly when the network connects. */
    public static ActionConstraints action(long networkId, String alias, AbstractAction what) {
        ActionConstraints action = new ActionConstraints();
        action.setAlias(alias);
        action.setIsExact(true);
        action.setIsRecurring(true);
        action.setWhenConnected(true);
        action.setIsActive(true);
        action.setAction(what);
        // The network is loaded from the repository by id, so network(...) must have stored it
        // first.
        action.setWifiNetwork(new NetworkRepository(app()).get(networkId));
        return action;
    }

    public static long store(ActionConstraints action) {
        ActionConstraintsRepository repository = new ActionConstraintsRepository(app());
        // The id from insert is set on the object before update runs, so the update targets the
        // new row.
        action.setId(repository.insert(action));
        repository.update(action);
        return action.getId();
    }

    public static ReminderAction reminder(String title) {
        ReminderAction reminder = new ReminderAction();
        reminder.setTitle(title);
        reminder.setContent(title + " text");
        return reminder;
    }

    /** Starts WifiMonitorService as MainActivity starts it. */
    public static ServiceController<WifiMonitorService> startMonitoring() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent service = shadowOf(main).getNextStartedService();
        // Robolectric only records the intent MainActivity started; building the service from it
        // runs onCreate and then onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(WifiMonitorService.class, service).create().startCommand(0, 1);
    }

    /** Joins "Cafe", which the receiver stores unconfigured, and names it as AddNetworkActivity does. */
    public static long joinAndNameCafe() {
        startMonitoring();
        connectWifi("Cafe", "aa:aa:aa:aa:aa:aa", 2);
        broadcastConnectivity(ConnectivityManager.TYPE_WIFI, true);
        NetworkRepository networks = new NetworkRepository(app());
        // Takes the first stored network; with state reset, the Cafe network the receiver just
        // stored is expected to be the only one.
        long id = networks.getAll(false).get(0).getId();
        networks.update(id, "Coffee");
        return id;
    }

    public static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /** The posted notification with this title; the shadow keeps them in no set order. */
    public static Notification notification(String title) {
        for (Notification notification : notifications())
            if (title.equals(shadowOf(notification).getContentTitle().toString()))
                return notification;
        // Null when no posted notification has this title.
        return null;
    }

    public static Intent opens(Notification notification) {
        // The intent the notification's content PendingIntent would send when tapped.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static String string(int id) {
        return app().getString(id);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for work that the app hands to its own executor threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls for up to 10000 ms, every 50 ms, draining the main looper each time so posted
        // callbacks run; it returns quietly on timeout, so callers must assert the condition
        // themselves afterwards.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle();
        }
    }
}
