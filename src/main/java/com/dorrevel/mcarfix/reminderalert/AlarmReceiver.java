/*
 * Builds and posts the reminder notification each time the broadcast arrives. On Android 8.0 and
 * later it first creates the notification channel, because a notification posted to a channel that
 * was never created is not shown there.
 */
package com.dorrevel.mcarfix.reminderalert;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dorrevel.mcarfix.R;

/**
 * Fired by the alarm NotificationScheduler sets after a part installation is confirmed; shows the
 * installation reminder notification.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * The channel and the builder both use this id, and they must agree for the notification to
     * appear in this channel.
     */
    public static final String CHANNEL_ID = "part_installation";
    /**
     * A fixed id, so a second reminder replaces the one still showing rather than adding another.
     */
    public static final int NOTIFICATION_ID = 100;

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so repeating
            // this on every broadcast leaves a single channel.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.reminder_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }

        // Auto-cancel removes the notification when it is tapped. No content intent is set, so the
        // tap opens no screen.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.reminder_title))
                .setContentText(context.getString(R.string.reminder_text))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true);

        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
