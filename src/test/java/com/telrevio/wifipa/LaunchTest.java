/*
 * Robolectric tests of the launcher screen, reached through the manifest rather than a fixed
 * class. On the first run it stores the current Wi-Fi network as unconfigured and moves on only
 * when its start button is pressed, which also clears the first-time flag. On later runs it opens
 * MainActivity by itself after a delay. Pausing before that delay ends must cancel the pending
 * start, and resuming must schedule exactly one new one.
 */
package com.telrevio.wifipa;

import android.app.Activity;
import android.content.Intent;

import com.telrevio.wifipa.activities.MainActivity;
import com.telrevio.wifipa.data.ApplicationStorage;
import com.telrevio.wifipa.data.model.WifiNetwork;
import com.telrevio.wifipa.data.repositories.NetworkRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static com.telrevio.wifipa.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** Starts the activity that the manifest's MAIN/LAUNCHER intent resolves to. */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> launch() throws Exception {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The manifest names the class as a string, so it is loaded by name and cast unchecked to
        // an Activity class.
        Class<Activity> start = (Class<Activity>) Class.forName(launcher.getComponent().getClassName());
        return Robolectric.buildActivity(start, launcher).setup();
    }

    @Test
    public void firstRunStoresCurrentNetworkAndStartOpensMain() throws Exception {
        // The network is connected before launch, so the launcher finds it while starting.
        TestSupport.connectWifi("Home", "aa:bb:cc:dd:ee:ff", 3);
        Activity start = launch().get();

        List<WifiNetwork> unconfigured = new NetworkRepository(app()).getAll(false);
        assertEquals(1, unconfigured.size());
        assertEquals("Home", unconfigured.get(0).getSsid());
        String key = unconfigured.get(0).getMacAddress();
        // The stored key is the given MAC, a dot, a middle part, a dot and the last value passed
        // to connectWifi.
        assertTrue(key.startsWith("aa:bb:cc:dd:ee:ff.") && key.endsWith(".3"));

        start.findViewById(R.id.ibStart).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(ApplicationStorage.getInstance(app()).getFirstTimeStatus());
    }

    @Test
    public void laterRunOpensMainByItself() throws Exception {
        // Marks the app as already run, so the launcher takes the automatic path.
        ApplicationStorage.getInstance(app()).setFirstTimeStatus(false);
        Activity start = launch().get();
        ShadowActivity shadow = shadowOf(start);
        // The start is delayed, so the test polls for it instead of checking once.
        TestSupport.waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertNotNull(shadow.peekNextStartedActivity());
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingBeforeTheDelayOpensNothingAndComingBackStartsItAgain() throws Exception {
        ApplicationStorage.getInstance(app()).setFirstTimeStatus(false);
        ActivityController<Activity> start = launch();
        ShadowActivity shadow = shadowOf(start.get());
        start.pause();
        // Long enough that a timer left running would have fired, yet nothing may have started.
        Thread.sleep(3500);
        TestSupport.idle();
        assertNull(shadow.peekNextStartedActivity());

        start.resume();
        TestSupport.waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // Half a second more brings no second start, so resuming left only one timer pending.
        Thread.sleep(500);
        assertNull(shadow.peekNextStartedActivity());
    }
}
