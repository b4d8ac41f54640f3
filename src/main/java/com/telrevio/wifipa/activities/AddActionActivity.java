/*
 * Lets the user create or edit an ActionConstraints record linked to a Wi-Fi network. onCreate
 * builds the repositories and wires up the widgets through initView. onResume reads the intent
 * extras, and when an action name is present it loads the stored action and fills the form through
 * setupView. The text watchers and selection listeners keep the two timing fields exclusive of
 * each other and enable only the fields the chosen action type uses. The menu's save item runs
 * saveAction, which validates the form, builds the matching AbstractAction subtype and inserts or
 * updates it; other menu items delete the loaded action or switch its active flag.
 */
package com.telrevio.wifipa.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrevio.wifipa.R;
import com.telrevio.wifipa.data.model.AbstractAction;
import com.telrevio.wifipa.data.model.ActionConstraints;
import com.telrevio.wifipa.data.model.EmailAction;
import com.telrevio.wifipa.data.model.ReminderAction;
import com.telrevio.wifipa.data.model.RingerModeAction;
import com.telrevio.wifipa.data.model.SMSAction;
import com.telrevio.wifipa.data.model.WifiNetwork;
import com.telrevio.wifipa.data.repositories.ActionConstraintsRepository;
import com.telrevio.wifipa.data.repositories.NetworkRepository;
import com.telrevio.wifipa.utils.U;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddActionActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {
    /**
     * Intent extra keys read in onResume. The network id picks the WifiNetwork attached on save,
     * and the action id selects the record that is loaded, updated or deleted.
     */
    public static String EXTRA_NET_ID = "NET_ID";
    public static String EXTRA_ACTION_NAME = "ACTION_NAME";
    public static String EXTRA_ACTION_ID = "ACTION_ID";
    private ActionConstraintsRepository actionConstraintsRepository;
    private NetworkRepository networkRepository;
    private EditText etActionAlias;
    private EditText etExactTime;
    private EditText etDelay;
    private CheckBox chkConnected;
    private CheckBox chkCharging;
    private CheckBox chkRecurring;
    private CheckBox chkExact;
    private Spinner spnActionTypes;
    private EditText etActionTitle;
    private EditText etActionContent;
    private EditText etActionRecipient;
    /**
     * Loaded in onResume in edit mode; otherwise it stays null until saveAction creates it.
     */
    private ActionConstraints action;
    /**
     * True while the code itself fills the form, so the connected checkbox listener does not open
     * the metered-data dialog for changes the user did not make.
     */
    private boolean initializing;
    private Spinner spnRingerModes;
    private String actionName;
    private long netId;
    /**
     * Set to -1 when no id extra is passed. saveAction updates only when this is positive and
     * inserts otherwise.
     */
    private long actionId;
    private TextView tvHelpExact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_action);
        actionConstraintsRepository = new ActionConstraintsRepository(this);
        networkRepository = new NetworkRepository(this);
        initView();
    }


    private void initView() {
        initializing = true;
        etActionAlias = (EditText) findViewById(R.id.etActionAlias);
        etExactTime = (EditText) findViewById(R.id.etExactTime);
        etDelay = (EditText) findViewById(R.id.etDelay);
        etActionTitle = (EditText) findViewById(R.id.etActionTitle);
        etActionContent = (EditText) findViewById(R.id.etActionContent);
        etActionRecipient = (EditText) findViewById(R.id.etActionRecipient);
        // A non-empty exact time clears and disables the delay field, and emptying it enables the
        // delay field again, so at most one of the two holds text. While exact mode is checked,
        // both fields stay disabled whatever is typed.
        etExactTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (chkExact.isChecked()) {
                    etDelay.setEnabled(false);
                    etExactTime.setEnabled(false);
                } else {
                    etDelay.setEnabled(s.toString().trim().isEmpty());
                    if (!s.toString().trim().isEmpty())
                        etDelay.setText("");
                }
            }
        });
        // Mirror of the exact-time watcher: a non-empty delay clears and disables the exact-time
        // field.
        etDelay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (chkExact.isChecked()) {
                    etDelay.setEnabled(false);
                    etExactTime.setEnabled(false);
                } else {
                    etExactTime.setEnabled(s.toString().trim().isEmpty());
                    if (!s.toString().trim().isEmpty())
                        etExactTime.setText("");
                }
            }
        });
        chkConnected = (CheckBox) findViewById(R.id.chkConnected);
        chkCharging = (CheckBox) findViewById(R.id.chkCharging);
        chkRecurring = (CheckBox) findViewById(R.id.chkRecurring);
        chkExact = (CheckBox) findViewById(R.id.chkExact);
        // The activity handles all four checkboxes. onCheckedChanged dispatches on the view id and
        // acts only on the connected and exact boxes.
        chkConnected.setOnCheckedChangeListener(this);
        chkCharging.setOnCheckedChangeListener(this);
        chkRecurring.setOnCheckedChangeListener(this);
        chkExact.setOnCheckedChangeListener(this);
        tvHelpExact = (TextView) findViewById(R.id.tvHelpExact);

        spnRingerModes = (Spinner) findViewById(R.id.spnRingerModes);
        spnRingerModes.setOnItemSelectedListener(this);
        populateRingerModes();


        spnActionTypes = (Spinner) findViewById(R.id.spnActionTypes);
        spnActionTypes.setOnItemSelectedListener(this);
        populateActionTypes();
        initializing = false;
    }


    /**
     * This item order fixes the positions that saveAction and setupView rely on: 0 reminder, 1
     * email, 2 SMS, 3 ringer.
     */
    private void populateActionTypes() {
        List<String> actionTypes = new ArrayList<>();
        actionTypes.add(getString(R.string.action_types_reminder));
        actionTypes.add(getString(R.string.action_types_email));
        actionTypes.add(getString(R.string.action_types_sms));
        actionTypes.add(getString(R.string.action_types_ringer));

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, actionTypes);
        spnActionTypes.setAdapter(arrayAdapter);
    }

    /**
     * Positions 0 silent, 1 vibrate and 2 normal are what RingerModeAction receives on save and
     * what setupView selects again when editing.
     */
    private void populateRingerModes() {
        List<String> ringerModes = new ArrayList<>();
        ringerModes.add(getString(R.string.ringer_mode_silent));
        ringerModes.add(getString(R.string.ringer_mode_vibrate));
        ringerModes.add(getString(R.string.ringer_mode_normal));

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ringerModes);
        spnRingerModes.setAdapter(arrayAdapter);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking asks about metered data use. "No", or dismissing the dialog, re-checks the box,
        // which re-enters this method with isChecked true and restores the connected label.
        if (buttonView.getId() == R.id.chkConnected) {
            if (isChecked)
                chkConnected.setText(R.string.isConnected);
            else if (!initializing)
                new AlertDialog.Builder(this)
                        .setTitle(R.string.metered_data_usage_warning_title)
                        .setMessage(R.string.metered_data_usage_warning)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Yes leaves the box unchecked and changes its label to the
                                // disconnected text.
                                chkConnected.setText(R.string.isDisconnected);

                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                chkConnected.setChecked(true);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                chkConnected.setChecked(true);
                            }
                        })
                        .setIcon(android.R.drawable.stat_sys_warning)
                        .show();
        } else if (buttonView.getId() == R.id.chkExact) {

            // Exact mode disables and clears both timing fields. saveAction then skips the timing
            // checks and stores no time and a delay of 0.
            etExactTime.setEnabled(!isChecked);
            etDelay.setEnabled(!isChecked);
            tvHelpExact.setText((isChecked) ? R.string.exactHelpTrue : R.string.exactHelpFalse);
            if (isChecked) {
                etExactTime.setText("");
                etDelay.setText("");
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the action-type spinner is handled; selections in the ringer spinner fall through
        // the switch.
        switch (parent.getId()) {
            case R.id.spnActionTypes:
                // The type is matched by its displayed label, the same strings populateActionTypes
                // added. Each branch enables the fields that type uses and clears some of the ones
                // it disables.
                String actionType = (String) spnActionTypes.getItemAtPosition(position);
                if (getString(R.string.action_types_sms).equals(actionType)) {
                    etActionTitle.setEnabled(false);
                    etActionTitle.setText("");
                    etActionRecipient.setEnabled(true);
                    spnRingerModes.setEnabled(false);
                    etActionContent.setEnabled(true);
                } else if (getString(R.string.action_types_email).equals(actionType)) {
                    etActionTitle.setEnabled(true);
                    etActionRecipient.setEnabled(true);
                    etActionContent.setEnabled(true);
                    spnRingerModes.setEnabled(false);
                } else if (getString(R.string.action_types_reminder).equals(actionType)) {
                    etActionTitle.setEnabled(true);
                    etActionRecipient.setEnabled(false);
                    etActionRecipient.setText("");
                    etActionContent.setEnabled(true);
                    spnRingerModes.setEnabled(false);
                } else if (getString(R.string.action_types_ringer).equals(actionType)) {
                    spnRingerModes.setEnabled(true);
                    etActionTitle.setEnabled(false);
                    etActionTitle.setText("");
                    etActionRecipient.setEnabled(false);
                    etActionRecipient.setText("");
                    etActionContent.setEnabled(false);
                    etActionContent.setText("");
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Validation stops at the first broken rule, shows a toast and saves nothing. The order is:
     * alias, then timing unless exact mode is on, then content for every type but ringer, then the
     * title and recipient checks for each type.
     */
    public void saveAction() {
        String alias = etActionAlias.getText().toString().trim();
        String timeString = etExactTime.getText().toString().trim();
        String relative = etDelay.getText().toString().trim();
        String content = etActionContent.getText().toString().trim();
        String title = etActionTitle.getText().toString().trim();
        String recipients = etActionRecipient.getText().toString().trim();
        int actionType = spnActionTypes.getSelectedItemPosition();
        boolean isExactTime = chkExact.isChecked();
        Date time = null;
        int delayInMinutes = 0;

        if (alias.isEmpty()) {
            U.t(this, getString(R.string.action_alias_error));
            return;
        } else if (!isExactTime) {
            // Outside exact mode, exactly one of an absolute time or a delay must be given.
            if (timeString.isEmpty() && relative.isEmpty()) {
                U.t(this, getString(R.string.timing_error));
                return;
            } else if (!timeString.isEmpty() && !relative.isEmpty()) {
                U.t(this, getString(R.string.abs_or_delay));
                return;
            } else {
                if (!timeString.isEmpty()) {
                    try {
                        // An HH:mm pattern yields that time of day on the epoch day in the default
                        // time zone, e.g. "07:30" gives 07:30 with no real date.
                        time = new SimpleDateFormat("HH:mm").parse(timeString);
                    } catch (ParseException e) {
                        U.t(this, getString(R.string.invalid_time_format));
                        return;
                    }
                }
                if (!relative.isEmpty()) {
                    try {
                        // A delay that is not a number is rejected, and the limit is 180 minutes,
                        // e.g. "180" passes and "181" shows the delay error.
                        delayInMinutes = Integer.parseInt(relative);
                    } catch (NumberFormatException e) {
                        U.t(this, getString(R.string.delay_error));
                        return;
                    }
                    if (delayInMinutes > 180) {
                        U.t(this, getString(R.string.delay_error));
                        return;
                    }
                }
            }
        }
        if (content.isEmpty() && actionType != 3) {//Content is required for all actions except ringer action.
            U.t(this, getString(R.string.action_content_error));
            return;
        }

        // Branch values 0 to 3 follow the order in populateActionTypes, and each branch builds the
        // action subtype for that position.
        AbstractAction abstractAction = null;
        if (actionType == 0) {//Reminder
            if (title.isEmpty()) {
                U.t(this, getString(R.string.action_title_error));
                return;
            }
            abstractAction = new ReminderAction();
            abstractAction.setTitle(title);
            abstractAction.setContent(content);

        } else if (actionType == 1) {//Email

            if (title.isEmpty()) {
                U.t(this, getString(R.string.action_title_error));
                return;
            }
            if (recipients.isEmpty()) {
                U.t(this, getString(R.string.action_recipient_error));
                return;
            }
            // Recipients are split on commas as typed, e.g. "a,b" gives two entries. Spaces after
            // commas are kept because only the whole string was trimmed. setupView joins the
            // entries back with commas.
            abstractAction = new EmailAction(recipients.split(","));
            abstractAction.setTitle(title);
            abstractAction.setContent(content);

        } else if (actionType == 2) {//SMS
            if (recipients.isEmpty()) {
                U.t(this, getString(R.string.action_recipient_error));
                return;
            }

            abstractAction = new SMSAction(recipients.split(","));
            abstractAction.setTitle(title);
            abstractAction.setContent(content);
        } else if (actionType == 3) {
            // The ringer action stores the spinner position as its mode; title and content are not
            // set.
            abstractAction = new RingerModeAction(spnRingerModes.getSelectedItemPosition());
        }

        // In add mode a new record is built. In edit mode the loaded record is overwritten field
        // by field, so the update applies to that record.
        if (action == null)
            action = new ActionConstraints();
        action.setAlias(alias);
        action.setAbsoluteTime(time);
        // Converts minutes to milliseconds, e.g. 15 gives 900000. The 180-minute cap keeps this at
        // most 10800000, within int range, and it is 0 when an absolute time or exact mode was
        // used.
        action.setRelativeTimeMillis(delayInMinutes * 60 * 1000);
        action.setIsRecurring(chkRecurring.isChecked());
        action.setIsIdle(false);
        action.setIsExact(chkExact.isChecked());
        action.setIsCharging(chkCharging.isChecked());
        action.setWhenConnected(chkConnected.isChecked());
        action.setAction(abstractAction);
        action.setJobId(0);
        // netId comes from the extras and is 0 when no extras were passed.
        WifiNetwork network = networkRepository.get(netId);
        action.setWifiNetwork(network);
        // A positive actionId means the screen was opened for an existing action. An insert counts
        // as successful only when it returns a positive value.
        if (actionId > 0) {
            if (actionConstraintsRepository.update(action)) {
                U.t(this, getString(R.string.action_updated_successfully));
                onBackPressed();
            } else
                U.t(this, getString(R.string.action_update_failure));
        } else if (actionConstraintsRepository.insert(action) > 0) {
            U.t(this, getString(R.string.action_added_successfully));
            onBackPressed();
        } else
            U.t(this, getString(R.string.action_add_failure));
    }

    @Override
    protected void onResume() {
        // Extras are read again on every resume, so in edit mode returning to this screen reloads
        // the stored action and overwrites any unsaved edits in the form.
        Bundle extras = getIntent().getExtras();
        actionName = "";
        actionId = -1;
        netId = 0;
        if (extras != null) {
            actionName = extras.getString(EXTRA_ACTION_NAME, "").trim();
            actionId = extras.getLong(EXTRA_ACTION_ID, -1);
            netId = extras.getLong(EXTRA_NET_ID);
        }
        // A non-empty action name selects edit mode, and the record is then fetched by actionId.
        if (actionName.isEmpty())
            setTitle(R.string.add_action);
        else {
            String defaultTitle = getString(R.string.edit_action);
            setTitle(defaultTitle + " " + actionName);
            action = actionConstraintsRepository.get(actionId);
            setupView(action);
        }

        super.onResume();
    }

    private void setupView(ActionConstraints action) {
        // Keeps the listener from opening the metered-data dialog when a stored unchecked
        // connected value is restored.
        initializing = true;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date d=action.getAbsoluteTime();
        etActionAlias.setText(action.getAlias());
        etExactTime.setText((d==null)?"":sdf.format(d));
        String delay="";
        // The delay is shown in minutes, e.g. 900000 ms gives "15"; a stored 0 leaves the field
        // empty.
        if(action.getRelativeTimeMillis()>0)
            delay=String.valueOf(action.getRelativeTimeMillis()/(1000*60));
        etDelay.setText(delay);
        chkConnected.setChecked(action.isWhenConnected());
        chkConnected.setText(action.isWhenConnected() ? R.string.isConnected : R.string.isDisconnected);
        chkCharging.setChecked(action.isCharging());
        chkRecurring.setChecked(action.isRecurring());
        chkExact.setChecked(action.isExact());

        // The positions selected must match populateActionTypes.
        String actionType=action.getAction().getType();
        if(ReminderAction.TYPE.equals(actionType))
        {
            etActionTitle.setText(action.getAction().getTitle());
            etActionContent.setText(action.getAction().getContent());
            spnActionTypes.setSelection(0);
        }
        else if(EmailAction.TYPE.equals(actionType))
        {
            etActionTitle.setText(action.getAction().getTitle());
            etActionContent.setText(action.getAction().getContent());
            String[] addresses=((EmailAction)action.getAction()).getRecipientAddresses();
            etActionRecipient.setText(TextUtils.join(",", addresses));
            spnActionTypes.setSelection(1);
        }
        else if(SMSAction.TYPE.equals(actionType))
        {
            etActionTitle.setText(action.getAction().getTitle());
            etActionContent.setText(action.getAction().getContent());
            String[] mobiles=((SMSAction)action.getAction()).getRecipientMobiles();
            etActionRecipient.setText(TextUtils.join(",", mobiles));
            spnActionTypes.setSelection(2);
        }
        else if(RingerModeAction.TYPE.equals(actionType))
        {
            etActionTitle.setText("");
            etActionContent.setText("");
            etActionRecipient.setText("");
            spnActionTypes.setSelection(3);
            // The stored ringer mode is used directly as a spinner position, matching how
            // saveAction took it from the selection.
            spnRingerModes.setSelection(((RingerModeAction)action.getAction()).getRingerMode());
        }
        initializing = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the items handled here; other items take their result from the
        // superclass.
        boolean status = true;
        int id = item.getItemId();

        if (id == R.id.mnuActionCancel)
            onBackPressed();
        else if (id == R.id.mnuActionDelete) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.action_delete_warning_title)
                    .setMessage(R.string.action_delete_warning)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes by the actionId taken from the extras. onPrepareOptionsMenu
                            // enables this item only in edit mode.
                            boolean success = actionConstraintsRepository.delete(actionId);
                            if (success) {
                                U.t(AddActionActivity.this, getString(R.string.action_delete_succeeded));
                                onBackPressed();
                            } else
                                U.t(AddActionActivity.this, getString(R.string.action_delete_failed));
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setIcon(android.R.drawable.stat_sys_warning)
                    .show();
        } else {
            if (id == R.id.mnuActionActivate) {
                // Switches the flag and saves the loaded record at once, without copying the
                // unsaved form fields into it. action is set only in edit mode, which is the only
                // mode where this item is enabled.
                action.setIsActive(!action.isActive());
                boolean success = actionConstraintsRepository.update(action);
                if (success) {
                    U.t(this, getString(R.string.state_changed_successfully));
                } else
                    U.t(this, getString(R.string.state_failed_to_change));

            }
            // The activate item also reaches this point; after the switch, its return value comes
            // from super.onOptionsItemSelected.
            if (id == R.id.mnuActionSave)
                saveAction();
            else
                status = super.onOptionsItemSelected(item);
        }

        return status;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem activateMenuItem = menu.findItem(R.id.mnuActionActivate);
        MenuItem deleteMenuItem = menu.findItem(R.id.mnuActionDelete);
        if (actionName.isEmpty()) {
            activateMenuItem.setTitle(R.string.menu_action_deactivate);
            deleteMenuItem.setEnabled(false);
            activateMenuItem.setEnabled(false);
        } else {
            deleteMenuItem.setEnabled(true);
            activateMenuItem.setEnabled(true);
        }
        if (action != null) {
            if (action.isActive()) {
                activateMenuItem.setTitle(R.string.menu_action_deactivate);
            } else
                activateMenuItem.setTitle(R.string.menu_action_activate);
        } else {
            activateMenuItem.setTitle(R.string.menu_action_deactivate);
        }
        return true;
    }
}
