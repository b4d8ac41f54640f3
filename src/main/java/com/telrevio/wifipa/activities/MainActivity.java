/*
 * Home screen listing the configured networks, with the navigation to every other screen. onCreate
 * builds the repository and wires the views before the first onResume fills the list from
 * NetworkRepository.getAll(true). A row tap opens that network's details, and the add button opens
 * the add-network screen. Menu items open settings, credits or help. Every creation of this
 * activity also asks for the monitoring service to be started.
 */
package com.telrevio.wifipa.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.telrevio.wifipa.R;
import com.telrevio.wifipa.data.model.WifiNetwork;
import com.telrevio.wifipa.data.repositories.NetworkRepository;
import com.telrevio.wifipa.services.WifiMonitorService;

/**
 * Lists the configured networks and leads to every other screen. Starts the Wi-Fi monitoring.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView lvNetworks;
    private NetworkRepository networkRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Created before initView and onResume run, since onResume reads from it; the one instance
        // is reused on every later resume.
        networkRepository = new NetworkRepository(this);
        initView();
        // On later re-creations the service already runs, so Android only delivers a new
        // onStartCommand; the service's onCreate, which registers the receiver, runs once per
        // instance.
        startService(new Intent(this, WifiMonitorService.class));
    }

    private void initView() {
        ImageButton ibAddNetwork = (ImageButton) findViewById(R.id.ibAddNetwork);
        ibAddNetwork.setOnClickListener(this);
        lvNetworks = (ListView) findViewById(R.id.lvNetworks);
        lvNetworks.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        // Reloaded on every resume, so networks configured or deleted elsewhere show at once.
        lvNetworks.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                networkRepository.getAll(true)));
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibAddNetwork)
            startActivity(new Intent(this, AddNetworkActivity.class));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter was filled with WifiNetwork objects, so the row item casts back; its alias
        // and id are sent as the extras the detail screen reads.
        WifiNetwork network = (WifiNetwork) lvNetworks.getItemAtPosition(position);
        Intent i = new Intent(this, ViewNetworkActivity.class);
        i.putExtra(ViewNetworkActivity.EXTRA_NET_NAME, network.getAlias());
        i.putExtra(ViewNetworkActivity.EXTRA_NET_ID, network.getId());
        startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The three known items return true after starting their screen; any other id is passed to
        // the superclass, whose result is returned as is.
        if (id == R.id.mnuSettings)
            startActivity(new Intent(this, SettingsActivity.class));
        else if (id == R.id.mnuCredits)
            startActivity(new Intent(this, CreditsActivity.class));
        else if (id == R.id.mnuHelp)
            startActivity(new Intent(this, HelpActivity.class));
        else
            return super.onOptionsItemSelected(item);
        return true;
    }
}
