/*
 * Shows one saved network's actions and lets the user add or edit actions, rename the network or
 * delete it. The network id and name arrive as intent extras and are read again on every resume.
 * Each resume also reloads the list from ActionConstraintsRepository, so changes made in
 * AddActionActivity show on return. Tapping the add button or a list row opens AddActionActivity
 * with the network id, plus the action's alias and id when a row is tapped. The options menu
 * renames the network or, after a confirmation dialog, deletes it through NetworkRepository.
 */
package com.telrevio.wifipa.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.telrevio.wifipa.R;
import com.telrevio.wifipa.data.model.ActionConstraints;
import com.telrevio.wifipa.data.repositories.ActionConstraintsRepository;
import com.telrevio.wifipa.data.repositories.NetworkRepository;
import com.telrevio.wifipa.receivers.WifiReceiver;
import com.telrevio.wifipa.utils.U;

import java.util.ArrayList;

public class ViewNetworkActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Intent extra keys this activity reads; callers put the name as a String and the id as a
     * long.
     */
    public static String EXTRA_NET_NAME="NET_NAME", EXTRA_NET_ID = "NET_ID";

    private Toolbar toolbar;
    private ImageButton ibAddAction;
    private ListView lvActions;
    private NetworkRepository networkRepository;
    private ActionConstraintsRepository actionConstraintsRepository;

    /**
     * Both are set from the intent in onResume; networkId stays 0 when no extras are present.
     */
    private long networkId;
    private String networkName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_network);
        // repository
        networkRepository = new NetworkRepository(this);
        // Both repositories are created once with this activity as context and reused by every
        // resume and dialog.
        actionConstraintsRepository = new ActionConstraintsRepository(this);
        // init views
        initView();
    }

    private void initView() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ibAddAction = (ImageButton)findViewById(R.id.ibAddAction);
        ibAddAction.setOnClickListener(this);
        lvActions = (ListView)findViewById(R.id.lvActions);
        lvActions.setClickable(true);
        lvActions.setOnItemClickListener(this);
    }

    private void populateActions() {
        // The adapter is rebuilt from a fresh query each time, so the list matches the repository
        // after every resume.
        ArrayList<ActionConstraints> actions = actionConstraintsRepository.getAll(networkId);
        ArrayAdapter<ActionConstraints> arrayAdapter = new ActionsArrayAdapter(this,actions);
        lvActions.setAdapter(arrayAdapter);
    }

    @Override
    protected void onResume() {
        Bundle extras = getIntent().getExtras();
        String defaultTitle = getResources().getString(R.string.network_actions);
        networkName = "";
        networkId = 0L;
        // With no extras, both values keep their defaults: an empty name and id 0, which give a
        // title of a space plus the default text and a query for network 0.
        if(extras!=null){
            networkName = extras.getString(EXTRA_NET_NAME,"");
            // getLong falls back to 0 when the key is absent.
            networkId = extras.getLong(EXTRA_NET_ID);
        }
        // Example: the name "Home" gives the title "Home " followed by the network_actions string.
        setTitle(networkName + " "+ defaultTitle);
        populateActions();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ibAddAction:
                Intent i = new Intent(this,AddActionActivity.class);
                // Only the network id is passed, so AddActionActivity starts without an action to
                // edit.
                i.putExtra(AddActionActivity.EXTRA_NET_ID,networkId);
                startActivity(i);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.network, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.ac_net_delete) {
            // The delete happens only in the positive button's listener; the negative button does
            // nothing and the dialog just closes.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.network_delete_warning_title)
                    .setMessage(R.string.network_delete_warning)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // delete reports whether the row was removed; the dialog closes either
                            // way.
                            boolean success = networkRepository.delete(networkId);
                            if(success){
                                // After success, WifiReceiver's current network is cleared if it
                                // is the one deleted. Then the activity goes back.
                                U.t(ViewNetworkActivity.this,getResources().getString(R.string.network_delete_succeeded));
                                // clear current network
                                if (WifiReceiver.getCurrentNetwork() != null && WifiReceiver.getCurrentNetwork().getId() == networkId)
                                    WifiReceiver.setCurrentNetwork(null);
                                // delete done, go back
                                onBackPressed();
                            }else{
                                // On failure the network stays and so does this screen.
                                U.t(ViewNetworkActivity.this,getResources().getString(R.string.network_delete_failed));
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // cancel
                        }
                    })
                    .setIcon(android.R.drawable.stat_sys_warning)
                    .show();
            return true;
        }
        if(id == R.id.ac_net_edit){
                // Prefilled with the current name and declared final so the positive-button
                // listener can read it when pressed.
                final EditText etNewNetWorkName = new EditText(this);
                etNewNetWorkName.setText(networkName);
                new AlertDialog.Builder(this)
                        .setView(etNewNetWorkName)
                        .setTitle(R.string.network_edit_dialog_title)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Surrounding spaces are trimmed, and an empty result is still
                                // passed to update, whose return value decides success.
                                String newName = etNewNetWorkName.getText().toString().trim();
                                boolean success = networkRepository.update(networkId, newName);
                                if (success) {

                                    // The intent extra changes too, as onResume reads the name from
                                    // the intent extras again.
                                    networkName = newName; // update local network name
                                    getIntent().putExtra(EXTRA_NET_NAME, networkName);

                                    U.t(ViewNetworkActivity.this, getResources().getString(R.string.network_update_succeeded));
                                    // reset network title using defaultTitle
                                    String defaultTitle = getResources().getString(R.string.network_actions);
                                    // The title is built the same way as in onResume, so it
                                    // matches without waiting for a resume.
                                    setTitle(networkName + " "+ defaultTitle);
                                } else {
                                    U.t(ViewNetworkActivity.this, getResources().getString(R.string.network_update_failed));
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // cancel
                            }
                        })
                        .show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back, including the call after a successful delete, always ends this activity and
        // returns to the previous screen.
        finish();
        super.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Switching on the parent id ties this handler to the actions list only.
        switch (parent.getId()){
            case R.id.lvActions:
                // The row's object comes from the adapter at the tapped position; its alias and id
                // let AddActionActivity open that action for editing.
                ActionConstraints action = (ActionConstraints) lvActions.getItemAtPosition(position);
                Intent i = new Intent(this,AddActionActivity.class);
                // set network id
                i.putExtra(AddActionActivity.EXTRA_NET_ID,networkId);
                // set action name, to edit
                i.putExtra(AddActionActivity.EXTRA_ACTION_NAME,action.getAlias());
                // set action id
                i.putExtra(AddActionActivity.EXTRA_ACTION_ID,action.getId());
                // start
                startActivity(i);
                break;
        }

    }
}
