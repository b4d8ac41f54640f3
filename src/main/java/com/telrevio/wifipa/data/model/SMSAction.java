/*
 * Action that sends the content as one plain text SMS to each recipient number in turn through the
 * default SmsManager.
 */
package com.telrevio.wifipa.data.model;

import android.telephony.SmsManager;

public class SMSAction extends AbstractAction {

    public static final String TYPE = "sms";

    /**
     * The array is kept by reference as passed to the constructor, and the getter returns that
     * same array.
     */
    private String[] recipientMobiles;

    public String[] getRecipientMobiles() {
        return recipientMobiles;
    }

    public SMSAction(String[] recipientMobiles) {

        this.recipientMobiles = recipientMobiles;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public Boolean doAction() {
        boolean success;

        try {
            String message = getContent();
            String[] mobiles = getRecipientMobiles();
            SmsManager smsManager = SmsManager.getDefault();
            for (String mobile : mobiles) {
                // The sent and delivery intents are null, so no status comes back, and success
                // only means that every send call returned without throwing.
                smsManager.sendTextMessage(mobile, null, message, null, null);
            }
            success = true;
        } catch (Exception ex) {
            // The first failing number stops the loop, and earlier messages have already gone out.
            // A null array also ends here with false, while an empty array returns true with
            // nothing sent.
            success = false;
        }

        return success;
    }

}
