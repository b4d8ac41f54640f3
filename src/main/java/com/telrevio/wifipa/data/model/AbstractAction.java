/*
 * Base for runnable actions: it holds an id, a title and content, and leaves the type tag and the
 * actual work to subclasses. execute runs doAction after a delay in milliseconds on a background
 * thread. It does so only if WifiReceiver still reports the connected, idle and charging state the
 * caller passed in. When doAction returns true, notifyForAction reads the stored settings and, for
 * every type except reminder, calls U.ps and U.v as the sound and vibrate settings allow.
 */
package com.telrevio.wifipa.data.model;

import android.content.Context;

import com.telrevio.wifipa.R;
import com.telrevio.wifipa.application.WifiPAApp;
import com.telrevio.wifipa.data.ApplicationStorage;
import com.telrevio.wifipa.receivers.WifiReceiver;
import com.telrevio.wifipa.utils.U;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class AbstractAction {

    private String content;
    private long id;
    private String title;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Type tag that notifyForAction compares against ReminderAction.TYPE.
     */
    public abstract String getType();

    /**
     * Return true only when the work was done. execute unboxes the result, so it must not be null,
     * and only true leads to notifyForAction.
     */
    public abstract Boolean doAction();

    /**
     * A negative delay schedules nothing. Each call creates its own single-thread scheduler, so
     * the task runs off the caller's thread; the scheduler ends once the task has run.
     */
    public final void execute(long delay, final boolean isConnected, final boolean isIdle, final boolean isCharging) {
        if (delay >= 0) {
            ScheduledExecutorService worker =
                    Executors.newSingleThreadScheduledExecutor();

            Runnable task = new Runnable() {
                public void run() {
                    // The three flags were captured when execute was called. For example, if the
                    // action was scheduled while connected and WifiReceiver reports disconnected
                    // when the delay ends, the task returns without acting.
                    if (WifiReceiver.isConnected() != isConnected || WifiReceiver.isCharging() != isCharging || WifiReceiver.isIdle() != isIdle)
                        return; //State changed since scheduling --> skip the action

                    boolean success = AbstractAction.this.doAction();
                    if (success) {
                        notifyForAction();
                    }
                }
            };
            worker.schedule(task, delay, TimeUnit.MILLISECONDS);
            worker.shutdown(); // the scheduled task still runs, then the thread ends
        }
    }

    private void notifyForAction() {
        // Reminders get no feedback here; ReminderAction passes its own resources to U.n instead.
        if (ReminderAction.TYPE.equals(getType())) //Don't notify on reminders
            return;

        Context context = WifiPAApp.getContext();
        // getSettings fills every key, so the casts below always find a value.
        HashMap<String, Object> settings = ApplicationStorage.getInstance(context).getSettings();
        boolean vibrate = (boolean) settings.get(ApplicationStorage.VIBRATE_ON_ACTION);
        boolean sound = (boolean) settings.get(ApplicationStorage.SOUND_ON_ACTION);
        // Sound and vibration are checked independently, so both, either or neither may run.
        if (sound)
            U.ps(context, R.raw.new_net);
        if (vibrate)
            U.v(context);
    }
}
