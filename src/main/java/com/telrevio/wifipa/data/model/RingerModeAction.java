/*
 * Action that sets the device ringer mode through AudioManager to the value chosen at
 * construction.
 */
package com.telrevio.wifipa.data.model;

import android.content.Context;
import android.media.AudioManager;

import com.telrevio.wifipa.application.WifiPAApp;

public class RingerModeAction extends AbstractAction {

    public static final String TYPE = "RingerMode";

    /**
     * These hold the same values as AudioManager's RINGER_MODE_SILENT, RINGER_MODE_VIBRATE and
     * RINGER_MODE_NORMAL, so they can be passed straight to setRingerMode.
     */
    public static final int RINGER_MODE_SILENT = 0;
    public static final int RINGER_MODE_VIBRATE = 1;
    public static final int RINGER_MODE_NORMAL = 2;

    private int ringerMode;

    /**
     * The mode is stored as given, with no check against the three constants.
     */
    public RingerModeAction(int ringerMode) {
        this.ringerMode = ringerMode;
    }

    /**
     * The ringer mode code. see constants of AudioManager.java for possible values
     *
     * @return the ringer mode to apply
     */
    public int getRingerMode() {
        return ringerMode;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public Boolean doAction() {
        boolean success;

        try {
            Context context = WifiPAApp.getContext();
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setRingerMode(ringerMode);
            success = true;
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
            success = false;
        }

        return success;
    }

}
