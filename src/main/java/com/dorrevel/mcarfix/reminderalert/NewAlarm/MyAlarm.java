/*
 * Runs each time the alarm broadcast reaches this receiver: checkSubscribed posts the stored login
 * id to the server's subscription endpoint, and whichever listener fires sets the subscribed field
 * and then calls remind. remind reads that field, so it must run only after the reply arrives. For
 * a subscribed user, remind cancels the broadcast alarm for this class. For anyone else, it
 * advances a counter kept in the "notifyme" preferences. Counts 1, 2 and 3 each post a trial
 * countdown through displayCustomNotificationForOrders. The third count also shows a toast, opens
 * AlertClass and cancels the alarm.
 */
package com.dorrevel.mcarfix.reminderalert.NewAlarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.payments.SubscriptionOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The state this receiver shares between its callbacks lives in instance fields, so subscribed,
 * notifManager and mChannel last only as long as this instance does.
 */
public class MyAlarm extends BroadcastReceiver {

    private static final int DAILY_REMINDER_REQUEST_CODE = 5000;
    private final static String Channel_ID = "monster";
    private final static String Channel_Name = "monster_one";
    private final static String Channel_Desc = "monster_one_desc";
    int i = 0;
    /**
     * Written by checkSubscribed's listeners and read by remind; it starts false, and only a reply
     * with success true sets it true.
     */
    boolean subscribed = false;
    /**
     * Fetched by displayCustomNotificationForOrders on its first call and reused on later calls.
     */
    NotificationManager notifManager;
    /**
     * Created once, on Android O and later, from the title and message of the first notification
     * shown, and reused after that.
     */
    NotificationChannel mChannel;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The reply decides: checkSubscribed's listeners set subscribed, then run remind.
        checkSubscribed(context);
    }

    /**
     * Branches on subscribed, so it must run after checkSubscribed's reply. Both the subscribed
     * branch and the third trial message end by cancelling the alarm registered through a
     * broadcast PendingIntent for this class under request code 0.
     */
    void remind(Context context) {
        if (subscribed) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // A PendingIntent with the same target class and request code 0 matches one already
            // registered, so the cancel below removes that alarm; cancelling the PendingIntent
            // itself then voids it as well.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, MyAlarm.class), 0);

            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();

        }else {

            // Count how many times the trial reminder has fired
            SharedPreferences prefssmssleep = context.getSharedPreferences("notifyme", 0);
            // The count is stored under "unix"; the default of 0 makes the first firing count 1.
            int forsmssleep = prefssmssleep.getInt("unix", 0); //0 is the default value.
            forsmssleep = forsmssleep + 1;

            SharedPreferences settings = context.getSharedPreferences("notifyme", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("unix", (forsmssleep));


            // commit writes synchronously, so the new count is stored before any branch below
            // shows a notification or stops the alarm.
            editor.commit();

            SharedPreferences prefssms = context.getSharedPreferences("notifyme", 0);
            // This re-read returns the value just committed, the same value as forsmssleep.
            int forsms = prefssms.getInt("unix", 0); //0 is the default value.
            // Trace: a stored 0 becomes 1 and gives the two-days message, 1 becomes 2 and gives
            // the one-day message, and 2 becomes 3 and gives the final message. From the fourth
            // firing on, no branch matches and only the counter grows.
            if (forsms == 1){
                displayCustomNotificationForOrders("AutoMend", "You have two days left before expiry of your trial period", context);
            }else if (forsms == 2) {
                displayCustomNotificationForOrders("AutoMend", "You have one day left before expiry of your trial period", context);
            }else if (forsms == 3) {
                displayCustomNotificationForOrders("AutoMend", "Thank you for using AutoMend Trial Version", context);
                Toast.makeText(context, "Thank you for using AutoMend free trial.", Toast.LENGTH_LONG).show();
                // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
                // activity.
                Intent alerteClass = new Intent(context.getApplicationContext(), AlertClass.class);
                alerteClass.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(alerteClass);

                AndroidNetworking.get("https://jsonplaceholder.typicode.com/posts")
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsJSONArray(new JSONArrayRequestListener() {
                            @Override
                            public void onResponse(JSONArray response) {
                            }
                            @Override
                            public void onError(ANError error) {
                            }
                        });
                // Same cancellation as in the subscribed branch, here done only after the third
                // message.
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, MyAlarm.class), 0);

                alarmManager.cancel(pendingIntent);
                pendingIntent.cancel();
            }
        }

    }

    /**
     * Posts the stored login id, or an empty string if none is stored. subscribed becomes true
     * only for a reply with "success" true. The method returns before any reply arrives; each
     * listener ends by calling remind.
     */
    public void checkSubscribed(final Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        final String user_id = sharedPref.getString("id", "");

        AndroidNetworking.post(context.getString(R.string.server_url) + "/api/payments/subscription")
                .addBodyParameter("user_id",user_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A missing success key counts as false. Nothing on this path resets
                        // subscribed to false, so a true value set earlier on the same instance
                        // stays true.
                        if (response.optBoolean("success", false)){
                            subscribed = true;
                        }
                        remind(context);
                    }

                    @Override
                    public void onError(ANError anError) {
                        try {
                            // The parsed object is not used; parsing only decides whether the next
                            // line runs. String.valueOf turns a null body into "null", which
                            // JSONObject rejects, so subscribed is left unchanged whenever the
                            // body is not a JSON object.
                            JSONObject jsonObject = new JSONObject(String.valueOf(anError.getErrorBody()));
                            subscribed = false;

                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        // remind runs whether or not the body parsed, so an error reply still
                        // advances the trial counter unless subscribed was already true.
                        remind(context);
                    }
                });
    }
    /**
     * Posts a notification whose tap opens SubscriptionOptions. On Android O and later it goes
     * through channel "0" with notification id 0; on older versions it uses id 1251. Each path
     * reuses its id, so a new message replaces the one shown before it.
     */
    private void displayCustomNotificationForOrders(String title, String message, Context context) {

        if (notifManager == null) {
            notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Intent intent = new Intent(context, SubscriptionOptions.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            if (mChannel == null) {
                // The channel takes its name and description from the first call's title and
                // message; later calls reuse it unchanged.
                mChannel = new NotificationChannel("0", title, importance);
                mChannel.setDescription(message);
                mChannel.enableVibration(true);
                notifManager.createNotificationChannel(mChannel);
            }
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "0");
            // setFlags replaces the flag added above, leaving CLEAR_TOP together with SINGLE_TOP,
            // so an existing SubscriptionOptions at the top of the task is reused.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1251, intent, PendingIntent.FLAG_ONE_SHOT);
            notificationBuilder.setContentTitle(title)
                    .setSmallIcon(getNotificationIcon())
                    .setContentText(message)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))

                    .setContentIntent(pendingIntent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            Notification notification = notificationBuilder.build();
            notifManager.notify(0, notification);

        } else {
            Intent intent = new Intent(context, SubscriptionOptions.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1251, intent, PendingIntent.FLAG_ONE_SHOT);


            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                            .setSound(uri)
                            .setSmallIcon(getNotificationIcon())
                            .setContentIntent(pendingIntent)

                            .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title)
                                    .bigText(message));
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(1251, builder.build());

        }
    }
    /**
     * Returns R.drawable.newlogo on every SDK level, because the LOLLIPOP check has an empty body.
     */
    private int getNotificationIcon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }
        return R.drawable.newlogo;
    }

}
