/*
 * Starts WifiMonitorService and shows a long "Device Booted" toast whenever this receiver gets a
 * broadcast.
 */
package com.telrevio.wifipa.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.telrevio.wifipa.services.WifiMonitorService;

public class BootupReceiver extends BroadcastReceiver {
	 @Override
	    public void onReceive(Context context, Intent intent) {
	        // The intent's action is not checked, so any broadcast delivered here starts the
	        // service.
	        Intent myIntent = new Intent(context, WifiMonitorService.class);
	        context.startService(myIntent);
	        Toast.makeText(context, "Device Booted", Toast.LENGTH_LONG).show();
	    }
}
