/*
 * Turns an hour and minute into today's wall-clock time, with seconds and milliseconds zeroed. It
 * wraps a broadcast to the given receiver class in a PendingIntent and gives both to AlarmManager
 * as a wake-up alarm.
 */
package com.dorrevel.mcarfix.reminderalert;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

/**
 * Schedules the one-off part installation reminder (Conpur): an alarm at the given time today
 * that broadcasts to the given receiver.
 */
public class NotificationScheduler {

    /**
     * Keep this request code stable: matching on it is what lets a new call update the pending
     * alarm instead of adding one.
     */
    public static final int REMINDER_REQUEST_CODE = 100;

    /**
     * Sets the alarm for hour:minute today. Calendar is lenient, so minute 60 means the next
     * hour's minute 0. A later call replaces the earlier alarm.
     */
    public static void setReminder(Context context, Class<? extends BroadcastReceiver> cls, int hour, int minute) {
        // A time that has already passed today is not moved to tomorrow. For example,
        // setReminder(…, 9, 30) called at 15:00 gives a past time, and AlarmManager fires such an
        // alarm at once.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Intent intent = new Intent(context, cls);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists from API 23. From API 31 a PendingIntent must state immutable or
        // mutable, and getBroadcast throws without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REMINDER_REQUEST_CODE, intent, flags);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From API 19 set() is inexact, so the reminder can arrive somewhat after the computed
        // time.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }
}
