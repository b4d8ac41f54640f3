/*
 * Action that calls U.n with the action's title and content, an Intent for MainActivity, fixed
 * icon and sound resources and two true flags.
 */
package com.telrevio.wifipa.data.model;

import android.content.Context;
import android.content.Intent;

import com.telrevio.wifipa.R;
import com.telrevio.wifipa.activities.MainActivity;
import com.telrevio.wifipa.application.WifiPAApp;
import com.telrevio.wifipa.utils.U;

public class ReminderAction extends AbstractAction {

    /**
     * notifyForAction matches this value to skip its feedback for reminders.
     */
    public final static String TYPE = "reminder";


    @Override
    public String getType() {
        return TYPE;
    }

    public Boolean doAction() {
        boolean success;

        try {
            Context context = WifiPAApp.getContext();
            Intent resultIntent = new Intent(context, MainActivity.class);
            U.n(context,
                    this.getTitle(),
                    this.getContent(),
                    resultIntent,
                    R.drawable.ic_menu_wifi,
                    R.raw.new_net,
                    true,
                    true
            );

            success = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            success = false;
        }

        return success;
    }
}
