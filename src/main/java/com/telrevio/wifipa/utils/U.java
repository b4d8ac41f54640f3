/*
 * Static helpers that each take a context: a short toast, a notification builder, one-shot
 * playback of a raw sound, and a fixed-length vibration. The notification helper is the only one
 * that keeps state, a counter shared by all callers. Because the method is static synchronized,
 * the class lock guards that counter, so concurrent calls never get the same id.
 */
package com.telrevio.wifipa.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

/**
 * Short helpers used across the app: toast, notification, sound and vibration.
 */
public class U {

    /**
     * Shared by v and by the notification vibration pattern, so both vibrate for the same length.
     */
    private static final long VIBRATE_MILLIS = 300;
    // Each notification gets its own id and request code, so none replaces another.
    private static int notificationId = 0;

    public static void t(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts a notification that opens the intent when tapped. A soundRes of -1 means no sound.
     */
    public static synchronized void n(Context context, String title, String text, Intent intent,
                                      int smallIcon, int soundRes, boolean vibrate, boolean light) {
        // Incremented before use, so the first notification gets id 1. The same number is the
        // PendingIntent request code, and with FLAG_UPDATE_CURRENT a shared code on an equal
        // intent would overwrite the earlier one's extras.
        notificationId++;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        if (soundRes != -1)
            builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + soundRes));
        if (vibrate)
            builder.setVibrate(new long[]{0, VIBRATE_MILLIS});
        if (light)
            builder.setLights(Color.GREEN, 500, 1000);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId, builder.build());
    }

    public static void ps(Context context, int rawRes) {
        MediaPlayer player = MediaPlayer.create(context, rawRes);
        // Each player releases itself when playback ends; no reference is kept, so the caller
        // cannot stop a sound once it has started.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }

    public static void v(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(VIBRATE_MILLIS);
    }
}
