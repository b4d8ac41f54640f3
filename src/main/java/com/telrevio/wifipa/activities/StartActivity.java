/*
 * Acts as the entry screen and checks ApplicationStorage on every resume to see whether the app is
 * in its first-run state. If it is not, the screen hides its two buttons and, after a three-second
 * delay on a single background thread, opens MainActivity and finishes itself. On first run it
 * resets the settings and records the Wi-Fi network the device is joined to, both in
 * WifiReceiver's static state and in the network repository. It then leaves the start and help
 * buttons for the user, and only the start button clears the first-run flag.
 */
package com.telrevio.wifipa.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.telrevio.wifipa.R;
import com.telrevio.wifipa.data.ApplicationStorage;
import com.telrevio.wifipa.data.model.WifiNetwork;
import com.telrevio.wifipa.data.repositories.NetworkRepository;
import com.telrevio.wifipa.receivers.WifiReceiver;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StartActivity extends AppCompatActivity implements View.OnClickListener {

    ImageButton ibStart, ibHow;
    /**
     * Created anew on each non-first-run resume and shut down in onPause; it stays null if only
     * the first-run branch has run.
     */
    private ScheduledExecutorService worker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //PORTRAIT
        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // keep portrait
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // keep landscape
        }
        setContentView(R.layout.activity_start);
        // init views
        initView();
    }

    private void initView() {
        ibStart = (ImageButton) findViewById(R.id.ibStart);
        ibHow = (ImageButton) findViewById(R.id.ibHow);
        ibHow.setOnClickListener(this);
        ibStart.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        boolean isFirstTime = ApplicationStorage.getInstance(this).getFirstTimeStatus();
        if(!isFirstTime) {
            // hide views
            ibHow.setVisibility(View.INVISIBLE);
            ibStart.setVisibility(View.INVISIBLE);
            // schedule timer
            worker = Executors.newSingleThreadScheduledExecutor();
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // Runs on the executor's thread, not the UI thread; finish removes this
                    // screen, so Back from MainActivity doesn't return here.
                    StartActivity.this.startActivity(new Intent(StartActivity.this,MainActivity.class));
                    StartActivity.this.finish();
                }
            };
            // Example: resumed at t=0, MainActivity opens at about t=3 s unless onPause shuts the
            // executor down first.
            worker.schedule(task, 3, TimeUnit.SECONDS);
        }else{
            ApplicationStorage.getInstance(this).resetSettings();
            firstTimeConnection();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Leaving the screen cancels the timer; onResume schedules it again.
        if (worker != null) worker.shutdownNow();
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ibStart:
                startActivity(new Intent(this,MainActivity.class));
                // Clearing the flag here sends the next launch down the timed path in onResume;
                // the help button leaves the flag set, so the buttons show again on the next
                // start.
                ApplicationStorage.getInstance(this).setFirstTimeStatus(false);
                finish();
                break;
            case R.id.ibHow:
                startActivity(new Intent(this,HelpActivity.class));
                finish();
                break;
        }
    }

    private void firstTimeConnection() {
        WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        int networkId = wifiInfo.getNetworkId();
        // getNetworkId is -1 when the device isn't joined to a configured network, so nothing is
        // recorded then.
        if (networkId>=0) {
            // Joins BSSID, device MAC and network id with dots; for network id 3 the key ends in
            // ".3". It is stored as the network's MAC address field.
            String uniqueId = wifiInfo.getBSSID() + "." + wifiInfo.getMacAddress() + "." + networkId;

            // Update latest only
            WifiReceiver.setLatestConnectedNetwork(ssid);

            // The name is read back from WifiReceiver, so the lookup below uses the same value
            // WifiReceiver holds.
            ssid = WifiReceiver.getLatestConnectedNetwork();
            WifiReceiver.setIsConnected(true);

            // Either add or get network
            NetworkRepository repository = new NetworkRepository(StartActivity.this);
            WifiNetwork network = repository.getNetworkByUniqueKey(ssid, uniqueId);
            // A network missing from the repository is inserted as unconfigured; an insert id of 0
            // or less counts as failure and leaves WifiReceiver's current network unchanged.
            if (network == null) {

                // not configured yet
                WifiNetwork newNetwork = new WifiNetwork();
                newNetwork.setMacAddress(uniqueId);
                newNetwork.setSsid(ssid);
                newNetwork.setIsConfigured(false);

                // add it
                long net_id = repository.insert(newNetwork);

                // validate insert
                if (net_id > 0) {

                    // update id for current network
                    newNetwork.setId(net_id);

                    // done
                    WifiReceiver.setCurrentNetwork(newNetwork);

                } else {
                    Log.d("STARTER", "Failed to add pre-config network");
                }

            } else {

                // already exists
                WifiReceiver.setCurrentNetwork(network);
            }

        }
    }
}
