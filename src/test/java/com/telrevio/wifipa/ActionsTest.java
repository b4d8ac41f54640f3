/*
 * Robolectric tests that drive the action screens the way a user would, then check both the views
 * and what ActionConstraintsRepository stored. The last three tests fire connectivity broadcasts
 * and watch actions run. setUp wipes shared test state and settings and stores one configured
 * network whose id every test reuses. The private helpers chain the screens: viewNetwork starts
 * the network's detail screen, openNew or openListed click in it, and open turns the intent that
 * click produced into a running AddActionActivity. Form helpers idle the main looper after spinner
 * or checkbox changes, so work those changes post has run before the next step.
 */
package com.telrevio.wifipa;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.support.v7.view.menu.MenuBuilder;
import android.telephony.SmsManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrevio.wifipa.activities.AddActionActivity;
import com.telrevio.wifipa.activities.MainActivity;
import com.telrevio.wifipa.activities.ViewNetworkActivity;
import com.telrevio.wifipa.data.ApplicationStorage;
import com.telrevio.wifipa.data.model.ActionConstraints;
import com.telrevio.wifipa.data.model.EmailAction;
import com.telrevio.wifipa.data.model.RingerModeAction;
import com.telrevio.wifipa.data.model.SMSAction;
import com.telrevio.wifipa.data.repositories.ActionConstraintsRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Set;

import static com.telrevio.wifipa.TestSupport.action;
import static com.telrevio.wifipa.TestSupport.app;
import static com.telrevio.wifipa.TestSupport.latestToast;
import static com.telrevio.wifipa.TestSupport.notifications;
import static com.telrevio.wifipa.TestSupport.reminder;
import static com.telrevio.wifipa.TestSupport.store;
import static com.telrevio.wifipa.TestSupport.string;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActionsTest {

    private long networkId;
    private ActionConstraintsRepository actions;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Settings go back to defaults here, so flags that connectingRunsEachKindOfAction turns on
        // do not carry into other tests.
        ApplicationStorage.getInstance(app()).resetSettings();
        // The alias "House" makes this a configured network; its id scopes every repository query
        // below.
        networkId = TestSupport.network("Home", "House");
        actions = new ActionConstraintsRepository(app());
    }

    @Test
    public void addActionsOfEachType() {
        ActivityController<ViewNetworkActivity> view = viewNetwork();
        AddActionActivity add = openNew(view);
        assertEquals(string(R.string.add_action), add.getTitle().toString());
        // Type position 0 is the reminder, as the stored type "reminder" checked below confirms;
        // it gets a title and a body but no recipients.
        fill(add, "Remind", 0, "Title", "Body", null);
        check(add, R.id.chkExact, true);
        save(add, R.string.action_added_successfully);
        assertTrue(add.isFinishing());

        add = openNew(view);
        // Position 1 is email; recipients are typed comma-separated and must come back as an array
        // split at the commas.
        fill(add, "Mail", 1, "Subject", "Body", "a@x.org,b@x.org");
        text(add, R.id.etExactTime, "07:30");
        save(add, R.string.action_added_successfully);

        add = openNew(view);
        // Position 2 is SMS, which takes no title. The delay is read as minutes, so 15 becomes 15
        // * 60 * 1000 = 900000 ms below.
        fill(add, "Text", 2, null, "Hi", "123,456");
        text(add, R.id.etDelay, "15");
        check(add, R.id.chkCharging, true);
        save(add, R.string.action_added_successfully);

        add = openNew(view);
        fill(add, "Quiet", 3, null, null, null);
        ((Spinner) add.findViewById(R.id.spnRingerModes)).setSelection(1);
        check(add, R.id.chkExact, true);
        check(add, R.id.chkRecurring, true);
        save(add, R.string.action_added_successfully);

        // Pausing and resuming makes the detail screen reload its list, so the four saved rows
        // show.
        view.pause().resume();
        ListView list = view.get().findViewById(R.id.lvActions);
        assertEquals(4, list.getCount());
        List<ActionConstraints> stored = actions.getAll(networkId);
        // Rows come back newest first: the last saved form, Quiet, is at 0 and the first, Remind,
        // at 3.
        ActionConstraints quiet = stored.get(0), text = stored.get(1), mail = stored.get(2), remind = stored.get(3);
        assertEquals(1, ((RingerModeAction) quiet.getAction()).getRingerMode());
        // Active and when-connected are never touched in these forms, so this checks that both
        // default to true.
        assertTrue(quiet.isRecurring() && quiet.isExact() && quiet.isActive() && quiet.isWhenConnected());
        assertArrayEquals(new String[]{"123", "456"}, ((SMSAction) text.getAction()).getRecipientMobiles());
        assertEquals("Hi", text.getAction().getContent());
        assertEquals(15 * 60 * 1000, text.getRelativeTimeMillis());
        assertTrue(text.isCharging());
        assertArrayEquals(new String[]{"a@x.org", "b@x.org"}, ((EmailAction) mail.getAction()).getRecipientAddresses());
        assertEquals("Subject", mail.getAction().getTitle());
        // Only the HH:mm part of the stored absolute time is compared, so its date does not
        // matter.
        assertEquals("07:30", new SimpleDateFormat("HH:mm").format(mail.getAbsoluteTime()));
        assertEquals("reminder", remind.getAction().getType());
        assertEquals("Title", remind.getAction().getTitle());
        // Recurring was left unchecked for Remind, so a new form starts with that box unchecked.
        assertTrue(remind.isExact() && !remind.isRecurring());
    }

    @Test
    public void saveRefusesAnIncompleteForm() {
        // Each save below must be refused with a specific message. Fixing one complaint exposes
        // the next, so this sequence pins the order in which the form is validated.
        AddActionActivity add = openNew(viewNetwork());
        save(add, R.string.action_alias_error);
        text(add, R.id.etActionAlias, "Remind");
        save(add, R.string.timing_error);

        // Exact is ticked, both fields are filled, and Exact is then cleared, leaving a time and a
        // delay together; that pair must get the absolute-or-delay message.
        check(add, R.id.chkExact, true);
        text(add, R.id.etExactTime, "07:30");
        text(add, R.id.etDelay, "5");
        check(add, R.id.chkExact, false);
        save(add, R.string.abs_or_delay);
        text(add, R.id.etDelay, "");
        // A dot instead of the colon accepted above, so the time format message is expected.
        text(add, R.id.etExactTime, "7.30");
        save(add, R.string.invalid_time_format);
        // 181 is one over 180, which is accepted further down, so the delay message appears.
        text(add, R.id.etDelay, "181");
        save(add, R.string.delay_error);
        // Too large for an int; it must still end in the delay message rather than an exception.
        text(add, R.id.etDelay, "99999999999");
        save(add, R.string.delay_error);
        text(add, R.id.etDelay, "180");
        // Timing passes with 180, so the empty body is the next complaint, followed by the title a
        // reminder needs.
        save(add, R.string.action_content_error);
        text(add, R.id.etActionContent, "Body");
        save(add, R.string.action_title_error);

        // fill sets every other field, so an empty recipient list is the only gap, first for email
        // and then for SMS.
        fill(add, "Mail", 1, "Subject", "Body", "");
        save(add, R.string.action_recipient_error);
        fill(add, "Text", 2, null, "Body", "");
        save(add, R.string.action_recipient_error);
        // After all these refusals the screen is still open and nothing was stored.
        assertFalse(add.isFinishing());
        assertEquals(0, actions.getAll(networkId).size());
    }

    @Test
    public void editActionComesBackFilledAndUpdatesItsRow() throws Exception {
        // Both actions are stored through the helpers instead of the form, so the edit screen must
        // rebuild every field from storage alone.
        EmailAction email = new EmailAction(new String[]{"a@x.org", "b@x.org"});
        email.setTitle("Subject");
        email.setContent("Body");
        ActionConstraints mail = action(networkId, "Mail", email);
        // Not exact but with an absolute time, so the form must show the time, leave Exact
        // unticked and keep the delay empty.
        mail.setIsExact(false);
        mail.setAbsoluteTime(new SimpleDateFormat("HH:mm").parse("07:30"));
        mail.setIsCharging(true);
        store(mail);
        ActionConstraints quiet = action(networkId, "Quiet", new RingerModeAction(2));
        quiet.setIsExact(false);
        // Fifteen minutes in milliseconds; the form must turn it back into the text 15.
        quiet.setRelativeTimeMillis(15 * 60 * 1000);
        quiet.setWhenConnected(false);
        quiet.setIsRecurring(false);
        store(quiet);

        ActivityController<ViewNetworkActivity> view = viewNetwork();
        // Position 1 is Mail because the list shows the later-stored Quiet first.
        AddActionActivity edit = openListed(view, 1);
        assertEquals(string(R.string.edit_action) + " Mail", edit.getTitle().toString());
        assertEquals(1, ((Spinner) edit.findViewById(R.id.spnActionTypes)).getSelectedItemPosition());
        assertEquals("Subject", text(edit, R.id.etActionTitle));
        assertEquals("Body", text(edit, R.id.etActionContent));
        // The recipient array is joined back with commas and no spaces.
        assertEquals("a@x.org,b@x.org", text(edit, R.id.etActionRecipient));
        assertEquals("07:30", text(edit, R.id.etExactTime));
        assertEquals("", text(edit, R.id.etDelay));
        // Recurring and connected were left as TestSupport.action made them, so both boxes are
        // ticked.
        assertTrue(checked(edit, R.id.chkCharging) && checked(edit, R.id.chkRecurring)
                && checked(edit, R.id.chkConnected) && !checked(edit, R.id.chkExact));

        text(edit, R.id.etActionAlias, "Mail 2");
        save(edit, R.string.action_updated_successfully);
        // An edit updates the same row: the count stays 2 and the new alias is read back by Mail's
        // own id.
        assertEquals(2, actions.getAll(networkId).size());
        assertEquals("Mail 2", actions.get(mail.getId()).getAlias());

        edit = openListed(view, 0);
        assertEquals(3, ((Spinner) edit.findViewById(R.id.spnActionTypes)).getSelectedItemPosition());
        // Ringer mode 2 selects spinner position 2, the same mapping addActionsOfEachType checks
        // in the other direction.
        assertEquals(2, ((Spinner) edit.findViewById(R.id.spnRingerModes)).getSelectedItemPosition());
        assertEquals("15", text(edit, R.id.etDelay));
        assertFalse(checked(edit, R.id.chkConnected) || checked(edit, R.id.chkRecurring));
        // Loading a disconnected action relabels the box the same way unchecking it by hand does.
        assertEquals(string(R.string.isDisconnected), ((CheckBox) edit.findViewById(R.id.chkConnected)).getText().toString());
        // Unlike unchecking by hand, filling the form from storage must not raise the metered-data
        // dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void uncheckingConnectedAsksAboutMeteredData() {
        AddActionActivity add = openNew(viewNetwork());
        check(add, R.id.chkConnected, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.metered_data_usage_warning), shadowOf(dialog).getMessage().toString());
        // Declining the warning must put the tick back.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling lets the button's dismissal and listener work run before the box is read.
        TestSupport.idle();
        assertTrue(checked(add, R.id.chkConnected));

        check(add, R.id.chkConnected, false);
        // Accepting keeps the box unticked and switches its label to the disconnected text.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertFalse(checked(add, R.id.chkConnected));
        assertEquals(string(R.string.isDisconnected), ((CheckBox) add.findViewById(R.id.chkConnected)).getText().toString());
    }

    @Test
    public void menuActivatesCancelsAndDeletes() {
        // store returns the new row's id, which is used to read the action back after each menu
        // click.
        long id = store(action(networkId, "Remind", reminder("Remind")));
        ActivityController<ViewNetworkActivity> view = viewNetwork();

        AddActionActivity edit = openListed(view, 0);
        // Activate toggles: the first click clears the stored active flag and the second sets it
        // again.
        shadowOf(edit).clickMenuItem(R.id.mnuActionActivate);
        assertEquals(string(R.string.state_changed_successfully), latestToast());
        assertFalse(actions.get(id).isActive());
        // The list reloads only on resume; inactive rows are drawn grey and active ones black.
        view.pause().resume();
        assertEquals(Color.GRAY, rowColour(view));
        shadowOf(edit).clickMenuItem(R.id.mnuActionActivate);
        assertTrue(actions.get(id).isActive());
        view.pause().resume();
        assertEquals(Color.BLACK, rowColour(view));

        // The alias change is typed but never saved; Cancel must finish without writing it.
        text(edit, R.id.etActionAlias, "Changed");
        shadowOf(edit).clickMenuItem(R.id.mnuActionCancel);
        assertTrue(edit.isFinishing());
        assertEquals("Remind", actions.get(id).getAlias());

        // A fresh edit screen, since the previous one is finishing.
        edit = openListed(view, 0);
        shadowOf(edit).clickMenuItem(R.id.mnuActionDelete);
        TestSupport.idle();
        // Declining the confirmation leaves the single action in place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertEquals(1, actions.getAll(networkId).size());
        shadowOf(edit).clickMenuItem(R.id.mnuActionDelete);
        TestSupport.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(string(R.string.action_delete_succeeded), latestToast());
        assertEquals(0, actions.getAll(networkId).size());
        assertTrue(edit.isFinishing());

        AddActionActivity add = openNew(view);
        // A menu is built by hand and passed through onPrepareOptionsMenu, so the enabled states
        // the activity sets can be read directly.
        MenuBuilder menu = new MenuBuilder(add);
        add.getMenuInflater().inflate(R.menu.actions, menu);
        add.onPrepareOptionsMenu(menu);
        // A new, unsaved action has nothing to delete or toggle, so only Save stays enabled.
        assertFalse(menu.findItem(R.id.mnuActionDelete).isEnabled());
        assertFalse(menu.findItem(R.id.mnuActionActivate).isEnabled());
        assertTrue(menu.findItem(R.id.mnuActionSave).isEnabled());
    }

    @Test
    public void connectingRunsEachKindOfAction() throws Exception {
        // joinAndNameCafe leaves one new-network notification behind, so the two notifications
        // waited for below are that one plus the reminder's.
        long cafe = TestSupport.joinAndNameCafe();
        // Turned on so that running actions makes sound and vibrates; setUp restores the defaults
        // for the next test.
        ApplicationStorage.getInstance(app()).putSettingsBoolean(ApplicationStorage.SOUND_ON_ACTION, true);
        ApplicationStorage.getInstance(app()).putSettingsBoolean(ApplicationStorage.VIBRATE_ON_ACTION, true);
        long reminderId = store(action(cafe, "Remind", reminder("Remind")));
        EmailAction email = new EmailAction(new String[]{"a@x.org", "b@x.org"});
        email.setTitle("Subject");
        email.setContent("Body");
        store(action(cafe, "Mail", email));
        // Threads alive at this point are excluded, so only threads started afterwards are counted
        // at the end.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        SMSAction sms = new SMSAction(new String[]{"123", "456"});
        sms.setContent("Hi");
        store(action(cafe, "Text", sms));
        // A one-time ringer action must be marked inactive after it runs, while the recurring
        // reminder stays active.
        ActionConstraints ringer = action(cafe, "Quiet", new RingerModeAction(RingerModeAction.RINGER_MODE_VIBRATE));
        ringer.setIsRecurring(false);
        long ringerId = store(ringer);

        // Actions run off the calling thread, so their effects are polled for in waitFor instead
        // of being checked right after the broadcast.
        TestSupport.broadcastConnectivity(ConnectivityManager.TYPE_WIFI, true);
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        SmsManager smsManager = SmsManager.getDefault();
        // All five effects must be there together: two notifications, four sounds, vibrate ringer
        // mode, a sent text and a started activity.
        TestSupport.waitFor(() -> notifications().size() == 2 && TestSupport.sounds.get() == 4
                && audio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE
                && shadowOf(smsManager).getLastSentTextMessageParams() != null
                && shadowOf(app()).peekNextStartedActivity() != null);

        Intent reminderOpens = TestSupport.opens(TestSupport.notification("Remind"));
        assertEquals(MainActivity.class.getName(), reminderOpens.getComponent().getClassName());
        // The email intent was started from the application, so it lands on the application's
        // shadow rather than on an activity's.
        Intent mail = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"a@x.org", "b@x.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));
        // The shadow keeps only the last text sent; 456 shows the second recipient was the last
        // one sent to.
        assertEquals("456", shadowOf(smsManager).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("Hi", shadowOf(smsManager).getLastSentTextMessageParams().getText());
        // one sound on connect, one after each of the three actions that are not reminders
        assertEquals(4, TestSupport.sounds.get());
        assertTrue(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertTrue(actions.get(reminderId).isActive());
        assertFalse(actions.get(ringerId).isActive());
        // each action's scheduler thread ends once its action has run
        TestSupport.waitFor(() -> newPoolThreads(before) == 0);
        assertEquals(0, newPoolThreads(before));
    }

    /**
     * Counts threads that were not in the snapshot and carry the "pool-" prefix that Executors'
     * default thread factory gives its threads.
     */
    private static long newPoolThreads(Set<Thread> before) {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.getName().startsWith("pool-")).count();
    }

    @Test
    public void inactiveAndUnmatchedActionsAreSkippedWithoutStoppingOthers() throws Exception {
        long cafe = TestSupport.joinAndNameCafe();
        // A one-time reminder that meets every condition, so it runs and is then marked inactive.
        ActionConstraints older = action(cafe, "Older", reminder("Older"));
        older.setIsRecurring(false);
        long olderId = store(older);
        ActionConstraints inactive = action(cafe, "Inactive", reminder("Inactive"));
        // Inactive actions are skipped outright.
        inactive.setIsActive(false);
        store(inactive);
        ActionConstraints charging = action(cafe, "Charging", reminder("Charging"));
        // Requires charging, which does not hold here, so the action is skipped and its active
        // flag is left alone.
        charging.setIsCharging(true);
        charging.setIsRecurring(false);
        long chargingId = store(charging);

        TestSupport.broadcastConnectivity(ConnectivityManager.TYPE_WIFI, true);
        TestSupport.waitFor(() -> notifications().size() == 2);
        // An extra pause, so that a late notification from a skipped action would have time to
        // show.
        Thread.sleep(200);
        // Two means the new-network notification that joinAndNameCafe left plus Older's.
        assertEquals(2, notifications().size());
        assertNotNull(TestSupport.notification("Older"));
        assertFalse(actions.get(olderId).isActive());
        assertTrue(actions.get(chargingId).isActive());
    }

    @Test
    public void timeOfDayCountsToTodayAndIsSkippedOncePassed() throws Exception {
        long cafe = TestSupport.joinAndNameCafe();
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
        ActionConstraints later = action(cafe, "Later", reminder("Later"));
        later.setIsExact(false);
        later.setIsRecurring(false);
        // Only the time of day counts; the parsed value falls on the epoch day.
        later.setAbsoluteTime(hhmm.parse("23:59"));
        long laterId = store(later);
        ActionConstraints passed = action(cafe, "Passed", reminder("Passed"));
        passed.setIsExact(false);
        passed.setIsRecurring(false);
        passed.setAbsoluteTime(hhmm.parse("00:01"));
        long passedId = store(passed);

        TestSupport.broadcastConnectivity(ConnectivityManager.TYPE_WIFI, true);
        Thread.sleep(200);
        TestSupport.idle();
        // The single notification is the one joining left, so neither reminder has fired within
        // the wait.
        assertEquals(1, notifications().size());
        // scheduled for later today, so the one-time action is used up; the passed one waits
        assertFalse(actions.get(laterId).isActive());
        assertTrue(actions.get(passedId).isActive());
    }

    /**
     * Starts the detail screen for setUp's network with the same extras MainActivity sends, and
     * runs it through creation to resume.
     */
    private ActivityController<ViewNetworkActivity> viewNetwork() {
        Intent intent = new Intent(app(), ViewNetworkActivity.class)
                .putExtra(ViewNetworkActivity.EXTRA_NET_NAME, "House")
                .putExtra(ViewNetworkActivity.EXTRA_NET_ID, networkId);
        return Robolectric.buildActivity(ViewNetworkActivity.class, intent).setup();
    }

    /**
     * Clicks the add button, then opens the screen that click asked for.
     */
    private AddActionActivity openNew(ActivityController<ViewNetworkActivity> view) {
        view.get().findViewById(R.id.ibAddAction).performClick();
        return open(view);
    }

    /**
     * Clicks a row of the action list, which opens that action for editing.
     */
    private AddActionActivity openListed(ActivityController<ViewNetworkActivity> view, int position) {
        ListView list = view.get().findViewById(R.id.lvActions);
        shadowOf(list).performItemClick(position);
        return open(view);
    }

    private AddActionActivity open(ActivityController<ViewNetworkActivity> view) {
        // Takes and removes the next started intent, so each call consumes exactly one click's
        // intent.
        Intent intent = shadowOf(view.get()).getNextStartedActivity();
        AddActionActivity activity = Robolectric.buildActivity(AddActionActivity.class, intent).setup().get();
        // Lets work posted during creation run before the caller inspects fields.
        TestSupport.idle();
        return activity;
    }

    /**
     * Builds row 0's view from the adapter and reads its text colour, which shows whether that
     * action is active.
     */
    private int rowColour(ActivityController<ViewNetworkActivity> view) {
        ListView list = view.get().findViewById(R.id.lvActions);
        return ((TextView) list.getAdapter().getView(0, null, list)).getCurrentTextColor();
    }

    /** Chooses the type first: choosing it clears the fields that type does not use. */
    private void fill(AddActionActivity activity, String alias, int type, String title, String content, String recipients) {
        ((Spinner) activity.findViewById(R.id.spnActionTypes)).setSelection(type);
        TestSupport.idle();
        text(activity, R.id.etActionAlias, alias);
        if (title != null)
            text(activity, R.id.etActionTitle, title);
        if (content != null)
            text(activity, R.id.etActionContent, content);
        if (recipients != null)
            text(activity, R.id.etActionRecipient, recipients);
    }

    /**
     * Success and refusal are both told apart only by the toast the save leaves.
     */
    private void save(AddActionActivity activity, int expectedToast) {
        shadowOf(activity).clickMenuItem(R.id.mnuActionSave);
        assertEquals(string(expectedToast), latestToast());
    }

    private static void text(AddActionActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(AddActionActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static void check(AddActionActivity activity, int id, boolean checked) {
        ((CheckBox) activity.findViewById(id)).setChecked(checked);
        // Idles after the change, so work the box's listener posts, such as a dialog, has run.
        TestSupport.idle();
    }

    private static boolean checked(AddActionActivity activity, int id) {
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }
}
