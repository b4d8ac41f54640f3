/*
 * Lets the user switch seven on/off preferences: sound, vibration and light reactions for the
 * action, connect and new cases. The current values come from the shared ApplicationStorage
 * instance as a map keyed by its constants. Each checkbox is set from that map and then writes
 * every change straight back to storage, one key per checkbox, with no save step. A menu item
 * resets all settings in storage and runs the view setup again to show the values.
 */
package com.telrevio.wifipa.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.telrevio.wifipa.R;
import com.telrevio.wifipa.data.ApplicationStorage;

import java.util.HashMap;

public class SettingsActivity extends AppCompatActivity implements  CompoundButton.OnCheckedChangeListener {

    // application settings, current
    private HashMap<String,Object> settings;

    // settings view
    private CheckBox chkOnActionSound,
            chkOnActionVibrate,
            chkOnConnectSound,
            chkOnConnectVibrate,
            chkOnNewSound,
            chkOnNewVibrate,
            chkOnNewLight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get storage
        settings = ApplicationStorage.getInstance(this).getSettings();

        // layout
        setContentView(R.layout.activity_settings);

        // initViews
        initView();

    }

    private void initView() {
        // views
        chkOnActionSound = (CheckBox)findViewById(R.id.chkOnActionSound);
        chkOnActionVibrate = (CheckBox)findViewById(R.id.chkOnActionVibrate);
        chkOnConnectSound = (CheckBox)findViewById(R.id.chkOnConnectSound);
        chkOnConnectVibrate = (CheckBox)findViewById(R.id.chkOnConnectVibrate);
        chkOnNewSound = (CheckBox)findViewById(R.id.chkOnNewSound);
        chkOnNewVibrate = (CheckBox)findViewById(R.id.chkOnNewVibrate);
        chkOnNewLight = (CheckBox)findViewById(R.id.chkOnNewLight);

        // check status
        chkOnActionSound.setChecked((Boolean)settings.get(ApplicationStorage.SOUND_ON_ACTION));
        chkOnActionVibrate.setChecked((Boolean)settings.get(ApplicationStorage.VIBRATE_ON_ACTION));
        chkOnNewLight.setChecked((Boolean)settings.get(ApplicationStorage.LIGHT_ON_NEW));
        chkOnNewSound.setChecked((Boolean)settings.get(ApplicationStorage.SOUND_ON_NEW));
        chkOnNewVibrate.setChecked((Boolean)settings.get(ApplicationStorage.VIBRATE_ON_NEW));
        chkOnConnectSound.setChecked((Boolean)settings.get(ApplicationStorage.SOUND_ON_CONNECT));
        chkOnConnectVibrate.setChecked((Boolean)settings.get(ApplicationStorage.VIBRATE_ON_CONNECT));

        // add change listeners
        chkOnActionSound.setOnCheckedChangeListener(this);
        chkOnActionVibrate.setOnCheckedChangeListener(this);
        chkOnNewLight.setOnCheckedChangeListener(this);
        chkOnNewSound.setOnCheckedChangeListener(this);
        chkOnNewVibrate.setOnCheckedChangeListener(this);
        chkOnConnectSound.setOnCheckedChangeListener(this);
        chkOnConnectVibrate.setOnCheckedChangeListener(this);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the reset item from the settings menu resource; returning true makes the menu show.
        getMenuInflater().inflate(R.menu.settings, menu);
        return true;
    }



    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The view id picks which storage key to update; each of the seven checkboxes maps to
        // exactly one key, and any other id is ignored.
        switch (buttonView.getId()) {
            case R.id.chkOnConnectSound:
                ApplicationStorage.getInstance(this).putSettingsBoolean(ApplicationStorage.SOUND_ON_CONNECT,isChecked);
                break;
            case R.id.chkOnConnectVibrate:
                ApplicationStorage.getInstance(this).putSettingsBoolean(ApplicationStorage.VIBRATE_ON_CONNECT,isChecked);
                break;
            case R.id.chkOnNewSound:
                ApplicationStorage.getInstance(this).putSettingsBoolean(ApplicationStorage.SOUND_ON_NEW,isChecked);
                break;
            case R.id.chkOnNewVibrate:
                ApplicationStorage.getInstance(this).putSettingsBoolean(ApplicationStorage.VIBRATE_ON_NEW,isChecked);
                break;
            case R.id.chkOnNewLight:
                ApplicationStorage.getInstance(this).putSettingsBoolean(ApplicationStorage.LIGHT_ON_NEW,isChecked);
                break;
            case R.id.chkOnActionSound:
                ApplicationStorage.getInstance(this).putSettingsBoolean(ApplicationStorage.SOUND_ON_ACTION,isChecked);
                break;
            case R.id.chkOnActionVibrate:
                ApplicationStorage.getInstance(this).putSettingsBoolean(ApplicationStorage.VIBRATE_ON_ACTION,isChecked);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==R.id.mnuSettingsReset){
            // reset settings
            ApplicationStorage.getInstance(this).resetSettings();
            // refresh view
            initView();
            // done
            return true;
        }
        // Any other menu item is left to the default AppCompatActivity handling.
        return super.onOptionsItemSelected(item);
    }



}
