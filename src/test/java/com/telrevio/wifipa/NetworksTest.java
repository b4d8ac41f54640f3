/*
 * Robolectric tests of how networks are found and configured: connectivity broadcasts handled
 * through the monitoring service, the notification for an unknown network, and the add, view,
 * rename and delete screens. Each test starts from reset test state and default settings. Results
 * are read back through NetworkRepository, where getAll(false) lists unconfigured networks and
 * getAll(true) configured ones. TestSupport sets Wi-Fi state, sends broadcasts and reads posted
 * notifications. The two private helpers open a network's detail screen and drive its rename
 * dialog.
 */
package com.telrevio.wifipa;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.telrevio.wifipa.activities.AddNetworkActivity;
import com.telrevio.wifipa.activities.MainActivity;
import com.telrevio.wifipa.activities.ViewNetworkActivity;
import com.telrevio.wifipa.data.ApplicationStorage;
import com.telrevio.wifipa.data.model.ActionConstraints;
import com.telrevio.wifipa.data.model.WifiNetwork;
import com.telrevio.wifipa.data.repositories.NetworkRepository;
import com.telrevio.wifipa.services.WifiMonitorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static com.telrevio.wifipa.TestSupport.app;
import static com.telrevio.wifipa.TestSupport.latestToast;
import static com.telrevio.wifipa.TestSupport.network;
import static com.telrevio.wifipa.TestSupport.notifications;
import static com.telrevio.wifipa.TestSupport.opens;
import static com.telrevio.wifipa.TestSupport.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworksTest {

    private NetworkRepository networks;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        ApplicationStorage.getInstance(app()).resetSettings();
        networks = new NetworkRepository(app());
    }

    @Test
    public void joiningUnknownNetworkStoresItAndNotifies() {
        // The service must run, since the receiver it registers is what handles the broadcast;
        // connectWifi sets the connection the receiver then reads.
        TestSupport.startMonitoring();
        TestSupport.connectWifi("Cafe", "11:22:33:44:55:66", 5);
        TestSupport.broadcastConnectivity(ConnectivityManager.TYPE_WIFI, true);

        List<WifiNetwork> unconfigured = networks.getAll(false);
        assertEquals(1, unconfigured.size());
        WifiNetwork cafe = unconfigured.get(0);
        assertEquals("Cafe", cafe.getSsid());
        // The key begins with the MAC and a dot and ends with a dot and the last value passed to
        // connectWifi.
        assertTrue(cafe.getMacAddress().startsWith("11:22:33:44:55:66."));
        assertTrue(cafe.getMacAddress().endsWith(".5"));

        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        // With default settings a new-network notification has sound, vibration and lights.
        assertNotNull(notification.sound);
        assertNotNull(notification.vibrate);
        assertTrue((notification.flags & Notification.FLAG_SHOW_LIGHTS) != 0);
        Intent open = opens(notification);
        assertEquals(AddNetworkActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Cafe", open.getStringExtra(AddNetworkActivity.EXTRA_NET_NAME));
        // The default of -1 makes a missing id extra fail the comparison.
        assertEquals(cafe.getId(), open.getLongExtra(AddNetworkActivity.EXTRA_NET_ID, -1));

        // joining it again stores nothing new but reminds to configure it
        TestSupport.broadcastConnectivity(ConnectivityManager.TYPE_WIFI, true);
        assertEquals(1, networks.getAll(false).size());
        assertEquals(2, notifications().size());
    }

    @Test
    public void newNetworkNotificationFollowsTheOnNewSettings() {
        ApplicationStorage storage = ApplicationStorage.getInstance(app());
        // All three new-network effects are switched off before the network is joined.
        storage.putSettingsBoolean(ApplicationStorage.SOUND_ON_NEW, false);
        storage.putSettingsBoolean(ApplicationStorage.VIBRATE_ON_NEW, false);
        storage.putSettingsBoolean(ApplicationStorage.LIGHT_ON_NEW, false);
        TestSupport.startMonitoring();
        TestSupport.connectWifi("Cafe", "11:22:33:44:55:66", 5);
        TestSupport.broadcastConnectivity(ConnectivityManager.TYPE_WIFI, true);

        Notification notification = notifications().get(0);
        // Each setting maps to one part of the notification: no sound, no vibration pattern and no
        // lights flag.
        assertNull(notification.sound);
        assertNull(notification.vibrate);
        assertEquals(0, notification.flags & Notification.FLAG_SHOW_LIGHTS);
    }

    @Test
    public void joiningConfiguredNetworkPlaysSoundVibratesAndRunsItsActions() throws Exception {
        // Only vibration needs switching on; the connect sound counted below plays with default
        // settings.
        ApplicationStorage.getInstance(app()).putSettingsBoolean(ApplicationStorage.VIBRATE_ON_CONNECT, true);
        long id = TestSupport.joinAndNameCafe();
        TestSupport.store(TestSupport.action(id, "Hello", TestSupport.reminder("Hello")));
        ActionConstraints bye = TestSupport.action(id, "Bye", TestSupport.reminder("Bye"));
        // Runs on disconnect instead of connect.
        bye.setWhenConnected(false);
        TestSupport.store(bye);

        TestSupport.broadcastConnectivity(ConnectivityManager.TYPE_WIFI, true);
        // Joining the named Cafe again stores no new unconfigured network.
        assertEquals(0, networks.getAll(false).size());
        // Sound and vibration are checked right after the broadcast, while the actions are awaited
        // with waitFor.
        assertEquals(1, TestSupport.sounds.get());
        assertTrue(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // Two notifications: the one joining left behind plus Hello's; Bye must not have run yet.
        TestSupport.waitFor(() -> notifications().size() == 2);
        assertNotNull(TestSupport.notification("Hello"));

        // Dropping Wi-Fi runs the disconnect action, which adds the third.
        TestSupport.broadcastConnectivity(ConnectivityManager.TYPE_WIFI, false);
        TestSupport.waitFor(() -> notifications().size() == 3);
        assertNotNull(TestSupport.notification("Bye"));
    }

    @Test
    public void otherBroadcastsChangeNothing() {
        // The controller is kept so the service can be destroyed later in this test.
        ServiceController<WifiMonitorService> service = TestSupport.startMonitoring();
        TestSupport.connectWifi("Cafe", "11:22:33:44:55:66", 5);
        // A mobile-type broadcast is ignored even while Wi-Fi info is set.
        TestSupport.broadcastConnectivity(ConnectivityManager.TYPE_MOBILE, true);
        // With -1 as the last connection value, a Wi-Fi broadcast stores nothing either.
        TestSupport.connectWifi("Cafe", "11:22:33:44:55:66", -1);
        TestSupport.broadcastConnectivity(ConnectivityManager.TYPE_WIFI, true);
        assertEquals(0, networks.getAll(false).size());

        // once the service is gone its receiver is too
        service.destroy();
        TestSupport.connectWifi("Cafe", "11:22:33:44:55:66", 5);
        TestSupport.broadcastConnectivity(ConnectivityManager.TYPE_WIFI, true);
        assertEquals(0, networks.getAll(false).size());
        assertEquals(0, notifications().size());
    }

    @Test
    public void configureNetworkFromMainScreen() {
        // A null alias stores an unconfigured network, which the add screen then offers in its
        // spinner.
        network("Cafe", null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.ibAddNetwork).performClick();
        Intent add = shadowOf(main.get()).getNextStartedActivity();
        AddNetworkActivity activity = Robolectric.buildActivity(AddNetworkActivity.class, add).setup().get();

        Spinner spinner = activity.findViewById(R.id.spnNearbyNetworks);
        assertEquals(1, spinner.getCount());
        // Spinner items print as the SSID, while main-list items print as the alias, as checked at
        // the end.
        assertEquals("Cafe", spinner.getSelectedItem().toString());
        ((EditText) activity.findViewById(R.id.etNetNickname)).setText("Coffee");
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals(string(R.string.network_configured), latestToast());
        assertTrue(activity.isFinishing());

        // MainActivity reloads its list on resume.
        main.pause().resume();
        ListView list = main.get().findViewById(R.id.lvNetworks);
        assertEquals(1, list.getCount());
        assertEquals("Coffee", list.getItemAtPosition(0).toString());
    }

    @Test
    public void configuringIsRefusedWithoutNicknameOrNetwork() {
        // No network exists yet, so the spinner is empty, and that is reported even though a
        // nickname was typed.
        AddNetworkActivity activity = Robolectric.buildActivity(AddNetworkActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etNetNickname)).setText("Coffee");
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals(string(R.string.no_selected_network), latestToast());

        network("Cafe", null);
        activity = Robolectric.buildActivity(AddNetworkActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etNetNickname)).setText("  ");
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals(string(R.string.network_alias_empty), latestToast());
        assertFalse(activity.isFinishing());
        // Neither attempt configured anything.
        assertEquals(0, networks.getAll(true).size());
    }

    @Test
    public void notificationOpensConfigurationLockedOnItsNetwork() {
        TestSupport.startMonitoring();
        TestSupport.connectWifi("Cafe", "11:22:33:44:55:66", 5);
        TestSupport.broadcastConnectivity(ConnectivityManager.TYPE_WIFI, true);
        long cafe = networks.getAll(false).get(0).getId();
        // A second unconfigured network, so the spinner has another choice the notification must
        // steer away from.
        network("Later", null);

        AddNetworkActivity activity = Robolectric.buildActivity(AddNetworkActivity.class,
                opens(notifications().get(0))).setup().get();
        assertEquals(string(R.string.title_activity_config_network) + " Cafe", activity.getTitle().toString());
        Spinner spinner = activity.findViewById(R.id.spnNearbyNetworks);
        // Opened from the notification, the spinner is disabled and preset to the notified
        // network's id.
        assertFalse(spinner.isEnabled());
        assertEquals(cafe, ((WifiNetwork) spinner.getSelectedItem()).getId());
        ((EditText) activity.findViewById(R.id.etNetNickname)).setText("Coffee");
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals("Coffee", networks.get(cafe).getAlias());
        // Cafe is configured now, so the only unconfigured entry left is Later.
        assertFalse(networks.getAll(false).get(0).isConfigured());
    }

    @Test
    public void notificationForANetworkNamedMeanwhileRenamesThatNetwork() {
        // Cafe is already named, yet the notification from joining it still points at it.
        long cafe = TestSupport.joinAndNameCafe();
        network("Later", null);

        AddNetworkActivity activity = Robolectric.buildActivity(AddNetworkActivity.class,
                opens(notifications().get(0))).setup().get();
        ((EditText) activity.findViewById(R.id.etNetNickname)).setText("Espresso");
        activity.findViewById(R.id.btnSave).performClick();
        // Saving renames the same row rather than adding one, and Later stays the only
        // unconfigured network.
        assertEquals("Espresso", networks.get(cafe).getAlias());
        assertEquals(1, networks.getAll(false).size());
    }

    @Test
    public void tappingNetworkOpensItsActions() {
        long id = network("Home", "House");
        TestSupport.store(TestSupport.action(id, "Alarm", TestSupport.reminder("Alarm")));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.lvNetworks);
        shadowOf(list).performItemClick(0);

        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewNetworkActivity.class.getName(), view.getComponent().getClassName());
        ViewNetworkActivity activity = Robolectric.buildActivity(ViewNetworkActivity.class, view).setup().get();
        // The detail title uses the alias, not the SSID, followed by the network-actions text.
        assertEquals("House " + string(R.string.network_actions), activity.getTitle().toString());
        ListView actions = activity.findViewById(R.id.lvActions);
        assertEquals(1, actions.getCount());
        // Rows hold ActionConstraints objects, whose alias is compared.
        assertEquals("Alarm", ((ActionConstraints) actions.getItemAtPosition(0)).getAlias());
    }

    @Test
    public void renameNetworkThroughItsDialog() {
        long id = network("Home", "House");
        ViewNetworkActivity activity = viewNetwork(id, "House");

        // Renaming updates both the stored alias and the screen title.
        rename(activity, "Casa");
        assertEquals("Casa", networks.get(id).getAlias());
        assertEquals("Casa " + string(R.string.network_actions), activity.getTitle().toString());

        // A blank name is refused and the stored alias is kept.
        rename(activity, " ");
        assertEquals(string(R.string.network_update_failed), latestToast());
        assertEquals("Casa", networks.get(id).getAlias());
    }

    @Test
    public void deleteNetworkAsksThenMarksItUnconfigured() {
        long id = network("Home", "House");
        ViewNetworkActivity activity = viewNetwork(id, "House");

        shadowOf(activity).clickMenuItem(R.id.ac_net_delete);
        TestSupport.idle();
        // Declining the confirmation leaves the network configured.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertTrue(networks.get(id).isConfigured());

        shadowOf(activity).clickMenuItem(R.id.ac_net_delete);
        TestSupport.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(string(R.string.network_delete_succeeded), latestToast());
        assertTrue(activity.isFinishing());
        // Delete only unconfigures the network: it leaves the main list but is offered again by
        // the add screen with the same id.
        assertEquals(0, networks.getAll(true).size());
        ListView list = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.lvNetworks);
        assertEquals(0, list.getCount());
        Spinner spinner = Robolectric.buildActivity(AddNetworkActivity.class).setup().get()
                .findViewById(R.id.spnNearbyNetworks);
        assertEquals(id, ((WifiNetwork) spinner.getSelectedItem()).getId());
    }

    /**
     * Opens the detail screen with the same extras MainActivity puts on a row tap.
     */
    private ViewNetworkActivity viewNetwork(long id, String name) {
        Intent intent = new Intent(app(), ViewNetworkActivity.class)
                .putExtra(ViewNetworkActivity.EXTRA_NET_NAME, name)
                .putExtra(ViewNetworkActivity.EXTRA_NET_ID, id);
        return Robolectric.buildActivity(ViewNetworkActivity.class, intent).setup().get();
    }

    /**
     * Opens the rename dialog from the menu, types into its EditText view and confirms. Idling
     * after each step lets the dialog appear and its result apply.
     */
    private void rename(ViewNetworkActivity activity, String name) {
        shadowOf(activity).clickMenuItem(R.id.ac_net_edit);
        TestSupport.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }
}
