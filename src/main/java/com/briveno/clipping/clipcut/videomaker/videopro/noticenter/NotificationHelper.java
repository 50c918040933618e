/*
 * Posts a single reminder notification whose tap launches the intent it is given. createchannel
 * registers the channel on Android 8 and later, and must run before send_lollipop_notification,
 * because the builder posts on that same channel id. Below Android 8, NotificationCompat ignores
 * the channel id.
 */
package com.briveno.clipping.clipcut.videomaker.videopro.noticenter;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * Posts the reminder notification on its own channel; a tap opens the given intent.
 */
public class NotificationHelper {
    /**
     * Shared by the channel and the builder, so the two ids always match; on Android 8 and later a
     * notification posted to an unregistered channel is not shown.
     */
    private static final String CHANNEL_ID = "reminder";
    /**
     * The id is fixed, so each new reminder replaces the one already shown instead of stacking
     * beside it.
     */
    private static final int NOTIFICATION_ID = 100;

    /**
     * Channels exist from Android 8; creating one that exists again changes nothing.
     */
    public static void createchannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Reminder", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
    }

    public static void send_lollipop_notification(Context context, Intent intent, String title, String text) {
        // With request code 0 and FLAG_UPDATE_CURRENT, every call reuses one PendingIntent and
        // swaps in this intent's extras. FLAG_IMMUTABLE is required from Android 12.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
    }
}
