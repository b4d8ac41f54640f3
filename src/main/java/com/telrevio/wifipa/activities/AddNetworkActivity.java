/*
 * Lets the user give a nickname to a Wi-Fi network record. onResume creates the repository, reads
 * the name and id extras, and switches to edit mode when both are present by locking the spinner
 * and filling in the current nickname. The spinner lists the networks from
 * networkRepository.getAll(false) and preselects the one whose id matches. Save checks the
 * nickname and the selection, writes the alias through networkRepository.update, and closes the
 * screen on success.
 */
package com.telrevio.wifipa.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.telrevio.wifipa.R;
import com.telrevio.wifipa.data.model.WifiNetwork;
import com.telrevio.wifipa.data.repositories.NetworkRepository;
import com.telrevio.wifipa.utils.U;

import java.util.List;

public class AddNetworkActivity extends AppCompatActivity implements View.OnClickListener {
    public static String EXTRA_NET_NAME = "NET_NAME";
    public static String EXTRA_NET_ID = "NET_ID";
    private NetworkRepository networkRepository;
    private Button btnSave;
    private Button btnCancel;
    private Spinner spnUnConfiguredNetworks;
    private EditText etNetNickname;
    private String netName;
    private long netId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_network);
        initView();
    }

    private void initView() {
        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        spnUnConfiguredNetworks = (Spinner) findViewById(R.id.spnNearbyNetworks);
        etNetNickname = (EditText) findViewById(R.id.etNetNickname);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnSave:
                // The alias is checked before the selection, so an empty alias is reported even
                // when the spinner is empty.
                String alias = etNetNickname.getText().toString().trim();
                if (alias.isEmpty()) {
                    U.t(this, getResources().getString(R.string.network_alias_empty));
                    return;
                }
                // This is null when the adapter holds no items, e.g. when getAll(false) returned
                // no networks.
                Object o = spnUnConfiguredNetworks.getSelectedItem();
                if (o == null) {
                    U.t(this, getResources().getString(R.string.no_selected_network));
                    return;
                }
                WifiNetwork wifiNetwork = (WifiNetwork) o;
                // In edit mode netId is used: the locked spinner may not hold that network, once it
                // has been configured since.
                boolean success = networkRepository.update((!netName.isEmpty() && netId > 0) ? netId : wifiNetwork.getId(),alias);
                if(success)
                {
                    U.t(this,getResources().getString(R.string.network_configured));
                    onBackPressed();
                }
                else
                    U.t(this, getResources().getString(R.string.network_config_failed));

                break;
            case R.id.btnCancel:
                onBackPressed();
                break;
        }
    }


    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // Created in onResume rather than in onCreate; onClick and populateUnConfiguredNetworks
        // both depend on resume having run.
        networkRepository = new NetworkRepository(this);

        Bundle extras = getIntent().getExtras();
        netName = "";
        netId = -1;
        if (extras != null) {
            netName = extras.getString(EXTRA_NET_NAME, "").trim();
            netId = extras.getLong(EXTRA_NET_ID, -1);

        }
        // Edit mode needs both a non-empty name and a positive id. Otherwise the screen attaches a
        // new alias to the network chosen in the spinner.
        if (!netName.isEmpty() && netId > 0) {
            String title = getResources().getString(R.string.title_activity_config_network) + " " + netName;
            setTitle(title);
            spnUnConfiguredNetworks.setEnabled(false);
            etNetNickname.setText(netName);
        }
        populateUnConfiguredNetworks(netId);
        super.onResume();
    }


    private void populateUnConfiguredNetworks(long netId) {

        List<WifiNetwork> networks = networkRepository.getAll(false);

        ArrayAdapter<WifiNetwork> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, networks);
        spnUnConfiguredNetworks.setAdapter(arrayAdapter);

        // The default id of -1 skips the search. When no item matches, the spinner keeps its first
        // item selected.
        if (netId >= 0) {
            for (int i = 0; i < arrayAdapter.getCount(); i++) {
                if (arrayAdapter.getItem(i).getId() == netId) {
                    spnUnConfiguredNetworks.setSelection(i);
                    return;
                }
            }
        }
    }
}
