/*
 * Robolectric tests for the settings, credits and help screens and for the boot broadcast, driving
 * each screen the way a user reaches it. Screens opened from the main menu go through
 * fromMainMenu, which checks the launched intent and builds the target activity from it. Settings
 * checkboxes are compared position by position through assertBoxes against the parallel BOXES and
 * DEFAULTS arrays. Every test starts from TestSupport.reset(), so stored settings and static
 * receiver state do not leak between tests.
 */
package com.telrevio.wifipa;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telrevio.wifipa.activities.CreditsActivity;
import com.telrevio.wifipa.activities.HelpActivity;
import com.telrevio.wifipa.activities.MainActivity;
import com.telrevio.wifipa.activities.SettingsActivity;
import com.telrevio.wifipa.data.ApplicationStorage;
import com.telrevio.wifipa.data.repositories.NetworkRepository;
import com.telrevio.wifipa.services.WifiMonitorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.telrevio.wifipa.TestSupport.app;
import static com.telrevio.wifipa.TestSupport.latestToast;
import static com.telrevio.wifipa.TestSupport.notifications;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensAndBootTest {

    /**
     * Checkbox ids in a fixed order; DEFAULTS and any expected array passed to assertBoxes are
     * read by the same index.
     */
    private static final int[] BOXES = {R.id.chkOnActionSound, R.id.chkOnActionVibrate, R.id.chkOnConnectSound,
            R.id.chkOnConnectVibrate, R.id.chkOnNewSound, R.id.chkOnNewVibrate, R.id.chkOnNewLight};
    /**
     * Fresh-install state of each box in BOXES: both action flags off, connect sound on, connect
     * vibrate off, and all three new-network flags on.
     */
    private static final boolean[] DEFAULTS = {false, false, true, false, true, true, true};

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void settingsShowStoreAndResetTheFlags() throws Exception {
        LaunchTest.launch();
        SettingsActivity settings = fromMainMenu(R.id.mnuSettings, SettingsActivity.class);
        assertBoxes(settings, DEFAULTS);

        // Each click flips one box: action vibrate goes false to true and new-network sound goes
        // true to false, which gives the changed array below.
        settings.findViewById(R.id.chkOnActionVibrate).performClick();
        settings.findViewById(R.id.chkOnNewSound).performClick();
        assertTrue(ApplicationStorage.getInstance(app()).getSettingsBoolean(ApplicationStorage.VIBRATE_ON_ACTION));
        boolean[] changed = {false, true, true, false, false, true, true};
        // A newly built SettingsActivity must show the changed flags, so they are read back from
        // storage rather than only from the open screen's views.
        assertBoxes(Robolectric.buildActivity(SettingsActivity.class).setup().get(), changed);
        TestSupport.startMonitoring();
        TestSupport.connectWifi("Cafe", "aa:aa:aa:aa:aa:aa", 4);
        TestSupport.broadcastConnectivity(ConnectivityManager.TYPE_WIFI, true);
        // With new-network sound now off, the first notification posted for the newly seen network
        // is expected to carry no sound.
        assertNull(notifications().get(0).sound);

        // The reset menu item must restore the defaults both on the open screen and in storage,
        // checked here by building a second screen.
        shadowOf(settings).clickMenuItem(R.id.mnuSettingsReset);
        assertBoxes(settings, DEFAULTS);
        assertBoxes(Robolectric.buildActivity(SettingsActivity.class).setup().get(), DEFAULTS);
    }

    @Test
    public void creditsOpenTheirLinks() {
        CreditsActivity credits = fromMainMenu(R.id.mnuCredits, CreditsActivity.class);
        credits.findViewById(R.id.txtIcons8).performClick();
        // getNextStartedActivity pops the recorded intent, so the next click's intent is read
        // fresh at the following step.
        Intent icons = shadowOf(credits).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, icons.getAction());
        assertEquals("https", icons.getData().getScheme());
        credits.findViewById(R.id.txtFeras).performClick();
        Uri mail = shadowOf(credits).getNextStartedActivity().getData();
        assertEquals("mailto", mail.getScheme());
    }

    @Test
    public void helpOpensFromStartAndMainMenu() throws Exception {
        Activity start = LaunchTest.launch().get();
        start.findViewById(R.id.ibHow).performClick();
        Intent how = shadowOf(start).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), how.getComponent().getClassName());
        // Opening help from the start screen is expected to leave the first-time flag still set.
        assertTrue(ApplicationStorage.getInstance(app()).getFirstTimeStatus());

        HelpActivity help = fromMainMenu(R.id.mnuHelp, HelpActivity.class);
        ViewGroup content = help.findViewById(android.R.id.content);
        // The help screen's text is reached as the first child of the first child of the content
        // view.
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(app().getString(R.string.help_text), text.getText().toString());
    }

    @Test
    public void bootStartsMonitoring() {
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestSupport.idle();
        assertEquals("Device Booted", latestToast());
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(WifiMonitorService.class.getName(), service.getComponent().getClassName());

        // Robolectric only records the started service, so it is created and given a start command
        // here with that same intent; afterwards a Wi-Fi connection must store exactly one
        // network.
        Robolectric.buildService(WifiMonitorService.class, service).create().startCommand(0, 1);
        TestSupport.connectWifi("Cafe", "aa:aa:aa:aa:aa:aa", 4);
        TestSupport.broadcastConnectivity(ConnectivityManager.TYPE_WIFI, true);
        assertEquals(1, new NetworkRepository(app()).getAll(false).size());
    }

    /**
     * Always builds a fresh MainActivity, clicks the menu item, asserts the intent targets screen,
     * and returns that screen built and set up with the intent so any extras reach it.
     */
    private static <T extends Activity> T fromMainMenu(int item, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(item);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * expected must hold at least BOXES.length entries; any extra entries are ignored.
     */
    private static void assertBoxes(Activity settings, boolean[] expected) {
        for (int i = 0; i < BOXES.length; i++)
            assertEquals(expected[i], ((CheckBox) settings.findViewById(BOXES[i])).isChecked());
    }
}
