/*
 * Reacts to Wi-Fi connectivity broadcasts by recording the connected network and running the
 * stored actions for it. On connect, the SSID and a composite id are looked up in
 * NetworkRepository. A network not found there is inserted as unconfigured and the user is
 * notified; a known network is either configured, giving connect feedback and running its connect
 * actions, or unconfigured, giving the notification again. On disconnect, the actions of the last
 * current network run for the disconnected state. The latest SSID, connection flag and current
 * network are static, so every receiver instance in the process shares them.
 */
package com.telrevio.wifipa.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.util.Log;

import com.telrevio.wifipa.R;
import com.telrevio.wifipa.activities.AddNetworkActivity;
import com.telrevio.wifipa.application.WifiPAApp;
import com.telrevio.wifipa.data.ApplicationStorage;
import com.telrevio.wifipa.data.model.ActionConstraints;
import com.telrevio.wifipa.data.model.WifiNetwork;
import com.telrevio.wifipa.data.repositories.ActionConstraintsRepository;
import com.telrevio.wifipa.data.repositories.NetworkRepository;
import com.telrevio.wifipa.utils.U;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class WifiReceiver extends BroadcastReceiver {

	private static String latestConnectedNetwork; //SSID of latest connected wireless network
	/**
	 * Not cleared on disconnect, so executeActions(false) still finds the network that was last
	 * connected.
	 */
	private static WifiNetwork currentNetwork;
	private static boolean isConnected = false;
	/**
	 * Both are set at the start of each onReceive, and every private helper reads them, so they
	 * are only valid during that call.
	 */
	private Context context;
	private HashMap<String, Object> settings;
	
	public static String getLatestConnectedNetwork() {
		return latestConnectedNetwork;
	}

	public static boolean isConnected() {
		return isConnected;
	}

	/**
	 * For example, "\"Home Net\"" becomes Home Net, and an unquoted " Cafe " becomes Cafe after
	 * the trim.
	 */
	public static void setLatestConnectedNetwork(String lcn) {
		if (lcn == null)
			throw new NullPointerException("Latest connected network name cannot be null");
		// Strip the surrounding quotes that WifiInfo puts around SSIDs
		if (lcn.startsWith("\"")) lcn = lcn.substring(1);
		if (lcn.endsWith("\"")) lcn = lcn.substring(0, lcn.length() - 1);
		latestConnectedNetwork = lcn.trim();
	}

	public static void setIsConnected(boolean isConnected) {
		WifiReceiver.isConnected = isConnected;
	}

	public static WifiNetwork getCurrentNetwork() {
		return currentNetwork;
	}

	public static void setCurrentNetwork(WifiNetwork currentNetwork) {
		WifiReceiver.currentNetwork = currentNetwork;
	}

	/**
	 * Reads the id from getCurrentNetwork(), so callers set the current network first, as both
	 * call sites in onConnect do.
	 */
	private void notifyForUnconfiguredNetwork(String ssid, String uniqueId) {
		String newNetStr = context.getResources().getString(
				R.string.new_network_connected);
		String clickToConfig = ssid
				+ " "
				+ context.getResources().getString(R.string.click_to_configure);
		Intent intent = new Intent(context, AddNetworkActivity.class);
		intent.putExtra(AddNetworkActivity.EXTRA_NET_NAME, ssid);
		intent.putExtra(AddNetworkActivity.EXTRA_NET_ID, getCurrentNetwork()
				.getId());
		boolean vibrate = (boolean) this.settings.get(ApplicationStorage.VIBRATE_ON_NEW);
		boolean light = (boolean) this.settings.get(ApplicationStorage.LIGHT_ON_NEW);
		boolean sound = (boolean) this.settings.get(ApplicationStorage.SOUND_ON_NEW);
		// When sound is off, -1 is passed instead of a raw sound resource.
		U.n(context, newNetStr, clickToConfig, intent,
				R.drawable.ic_menu_wifi, sound ? R.raw.new_net : -1, vibrate, light);
	}

	private void onConnect() {
		NetworkRepository repository = new NetworkRepository(context);
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String ssid = wifiInfo.getSSID();
		// A negative network id means WifiInfo reports no configured network, and nothing happens
		// in that case.
		if (wifiInfo.getNetworkId() >= 0) {
			WifiNetwork network;
			// BSSID, device MAC and network id are joined with dots and stored in the mac_address
			// column as part of the lookup key.
			String uniqueId = wifiInfo.getBSSID() + "."
					+ wifiInfo.getMacAddress() + "." + wifiInfo.getNetworkId();
			setLatestConnectedNetwork(ssid);
			// The SSID is re-read through the setter so that lookups and inserts use the unquoted,
			// trimmed form.
			ssid = WifiReceiver.getLatestConnectedNetwork();
			setIsConnected(true);
			// Both SSID and composite id must match, so the same SSID seen through a different
			// access point or network id gets a new row.
			network = repository.getNetworkByUniqueKey(ssid, uniqueId);
			if (network == null) {
				network = new WifiNetwork();
				network.setMacAddress(uniqueId);
				network.setSsid(ssid);
				network.setIsConfigured(false);
				long net_id = repository.insert(network);
				// SQLiteDatabase.insert returns -1 on failure, so only a positive row id is
				// treated as success.
				if (net_id > 0) {
					network.setId(net_id);
					setCurrentNetwork(network);
					notifyForUnconfiguredNetwork(ssid, uniqueId);
				} else {
					Log.d("RECEIVER", "Failed to add pre-config network");
				}
			} else {
				if (network.isConfigured()) {
					setCurrentNetwork(network);
					if ((boolean) this.settings.get(ApplicationStorage.SOUND_ON_CONNECT))
						U.ps(context, R.raw.new_net);
					if ((boolean) this.settings.get(ApplicationStorage.VIBRATE_ON_CONNECT))
						U.v(context);
					executeActions(true);
				} else {
					// An unconfigured network triggers the configuration notification on every
					// connect until it is configured.
					setCurrentNetwork(network);
					notifyForUnconfiguredNetwork(ssid, uniqueId);
				}
			}
		}
	}

	/**
	 * Runs the disconnect actions for whatever network onConnect last stored.
	 */
	private void onDisconnect() {
		WifiReceiver.setIsConnected(false);
		executeActions(false);
	}
	
	/**
	 * Fetches the actions for the current network and this connection state, then works out a
	 * delay for each action and runs the ones whose flags match.
	 */
	private void executeActions(boolean isConnected){
		WifiNetwork network = getCurrentNetwork();
		if(network != null && network.isConfigured()){
			boolean isCharging = isCharging();
			boolean isIdle = isIdle();
			ActionConstraintsRepository repository = new ActionConstraintsRepository(context);
			ArrayList<ActionConstraints> actions = repository.
					getAll(network.getId(), isConnected);
			long delay;
			for(ActionConstraints action : actions){
				// An inactive action is skipped
				if(!action.isActive()) continue;
				if(action.isExact()){
					// Exact actions run with no delay.
					delay = 0;
				}else{
					if(action.getAbsoluteTime() != null){
						// The stored time holds only hour and minute, so the delay counts from now
						// to that time of day today. It is negative once that time has passed.
						Calendar now = Calendar.getInstance();
						Calendar time = Calendar.getInstance();
						time.setTime(action.getAbsoluteTime());
						time.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
						delay = time.getTimeInMillis() - now.getTimeInMillis();
					}else {
						// Without a time of day, the stored relative offset is used as the delay.
						delay = action.getRelativeTimeMillis();
					}
				}
				// Both flags must equal the current state. Since isIdle() is always false, only
				// actions with isIdle false run. A time of day that has passed is skipped.
				if(action.isIdle() == isIdle && action.isCharging() == isCharging && delay >= 0) {
					// Actions run in the order the repository returns them, and each one receives
					// the computed delay and the current state.
					action.getAction().execute(delay, isConnected, isIdle, isCharging);
					// A non-recurring action is deactivated once it has been run.
					if(!action.isRecurring()){
						action.setIsActive(false);
						repository.update(action);
					}
				}
			}
			
		}
	}
	
	/**
	 * @return true if phone is charging via battery, usb or ac
	 */
	public static boolean isCharging() {
		Context context = WifiPAApp.getContext();
		// Registering with a null receiver returns the sticky battery broadcast without
		// subscribing to it.
		Intent batteryIntent = context.registerReceiver(null, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		boolean isBatteryCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;

		// How are we charging?
		int chargePlug = batteryIntent.getIntExtra(
				BatteryManager.EXTRA_PLUGGED, -1);
		boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
		boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
		// Charging is true if the status says charging or the plug is USB or AC. A plug type of -1
		// or any other value counts only through the status.
		return isBatteryCharging || usbCharge || acCharge;
	}

	/**
	 * @return true if idle, false if user is actively using phone.
	 */
	public static boolean isIdle() {
		boolean isIdle = false;
		// TODO: implement logic to determine whether user is idle
		return isIdle;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		// Settings are loaded before dispatch because the notification and feedback code unboxes
		// these values.
		this.settings = ApplicationStorage.getInstance(context).getSettings();
		String action = intent.getAction();
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			int networkType = intent.getIntExtra(
					ConnectivityManager.EXTRA_NETWORK_TYPE, -1);
			// Only Wi-Fi connectivity changes are handled, and a missing type extra gives -1, so
			// that broadcast is ignored.
			if (ConnectivityManager.TYPE_WIFI == networkType) {
				NetworkInfo netInfo = intent
						.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				// A broadcast without NetworkInfo changes no state.
				if (netInfo != null) {
					if (netInfo.isConnected()) {
						onConnect();
						Log.d(WifiPAApp.APP_TAG, "Connected");
					} else {
						onDisconnect();
						Log.d(WifiPAApp.APP_TAG, "Disconnected");
					}
				}
			}
		}
	}

}
