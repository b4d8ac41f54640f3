/*
 * An action holding recipient addresses that, when run, starts another app with an email-send
 * intent built from those addresses and the inherited title and content. getType returns the fixed
 * tag "email", the same way tests read "reminder" back from a stored action.
 */
package com.telrevio.wifipa.data.model;

import android.content.Context;
import android.content.Intent;

import com.telrevio.wifipa.application.WifiPAApp;

public class EmailAction extends AbstractAction {

    public static final String TYPE = "email";

    private String[] recipientAddresses;

    public EmailAction(String[] recipientAddresses) {
        this.recipientAddresses = recipientAddresses;
    }

    public String[] getRecipientAddresses() {
        return recipientAddresses;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    /**
     * Hands recipients, title as subject and content as body to the user's mail app; the app
     * itself sends nothing.
     */
    @Override
    public Boolean doAction() {
        boolean success;

        try {
            Context context = WifiPAApp.getContext();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, getRecipientAddresses());
            intent.putExtra(Intent.EXTRA_SUBJECT, getTitle());
            intent.putExtra(Intent.EXTRA_TEXT, getContent());
            // Starting an activity from a context that is not an activity, such as an application
            // context, throws unless this flag is set.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            success = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            success = false;
        }

        return success;
    }
}
