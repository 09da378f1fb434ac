/*
 * Checks the two fields, posts them to the login endpoint, and on a reply carrying success and a
 * user object picks the home activity from the role, rewrites the login preferences and finishes.
 * Any other reply, or a network error, opens an error dialog that prefers the server's message
 * text. For role 0 a repeating daily alarm is also made sure of before leaving.
 */
package com.dorrevel.mcarfix.authentication;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.activities.Dashboardnav;
import com.dorrevel.mcarfix.activities.Dealertest;
import com.dorrevel.mcarfix.activities.GarageDashboard;
import com.dorrevel.mcarfix.activities.MechanicDashboard;
import com.dorrevel.mcarfix.reminderalert.NewAlarm.MyAlarm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. Posts the email or phone and the password to /api/login; on success stores the
 * session in prefs "login" (all Strings) and opens the home screen for the user's role.
 */
public class Login extends AppCompatActivity {

    EditText emailTxt, passTxt;
    SweetAlertDialog progressDialog, errorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Networking is initialised here, before the first request this screen makes.
        AndroidNetworking.initialize(getApplicationContext());
        emailTxt = findViewById(R.id.loginEmail);
        passTxt = findViewById(R.id.loginPassword);
        progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.setTitleText("Logging in ...");
        // Not cancelable, so the progress dialog cannot be dismissed while the login request is in
        // flight; both callbacks dismiss it.
        progressDialog.setCancelable(false);
    }

    public void login(View view) {
        String email = emailTxt.getText().toString().trim();
        String password = passTxt.getText().toString();
        // The email is trimmed but the password is sent as typed; a password of only spaces is
        // still rejected by the trim in this check.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password.trim())) {
            Toast.makeText(this, "Enter your email or phone number and your password", Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();
        AndroidNetworking.post(getString(R.string.server_url) + "/api/login")
                .addBodyParameter("email", email)
                .addBodyParameter("password", password)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        JSONObject user = response.optJSONObject("user");
                        if (response.optBoolean("success", false) && user != null) {
                            loggedIn(user);
                        } else {
                            showError(response.optString("message", "Login failed, please try again"));
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        progressDialog.dismiss();
                        String message = "Check your internet connection and try again";
                        String body = anError.getErrorBody();
                        // An error body may still be JSON carrying a message; if it parses, that
                        // message replaces the connection text, otherwise the connection text
                        // stays.
                        if (body != null && !body.isEmpty()) {
                            try {
                                message = new JSONObject(body).optString("message", message);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        showError(message);
                    }
                });
    }

    /** Stores the session and opens the home screen for the role, then closes Login. */
    private void loggedIn(JSONObject user) {
        String role = user.optString("role", "");
        Class<?> home;
        // Only the four listed role strings open a screen; any other value, a missing role
        // included, shows an error and stores nothing.
        switch (role) {
            case "0": home = Dashboardnav.class; break;
            case "1": home = GarageDashboard.class; break;
            case "6": home = MechanicDashboard.class; break;
            case "2": home = Dealertest.class; break;
            default:
                showError("This account type cannot use the app");
                return;
        }
        // clear() drops any earlier session first, so only these seven keys remain, each stored as
        // a String and as empty text when the user object lacks it.
        SharedPreferences.Editor editor = getSharedPreferences("login", MODE_PRIVATE).edit().clear();
        for (String key : new String[]{"id", "role", "email", "fullname", "phone", "verified", "station_id"}) {
            editor.putString(key, user.optString(key, ""));
        }
        // apply writes to disk in the background, but the new values are readable from these
        // preferences at once by the next activity.
        editor.apply();

        if ("0".equals(role)) {
            scheduleTrialAlarm(this);
        }
        startActivity(new Intent(this, home));
        // Finishing Login takes it off the back stack, so back from the home screen does not
        // return to the login form.
        finish();
    }

    /**
     * Sets MyAlarm's daily alarm if none is set. Request code 0 and a plain explicit Intent are
     * what MyAlarm's cancel calls match. The first firing is a day from now (MyAlarm's first
     * message says two days of the trial are left).
     */
    static void scheduleTrialAlarm(Context context) {
        Intent intent = new Intent(context, MyAlarm.class);
        // FLAG_NO_CREATE returns an existing matching PendingIntent without making one, so logging
        // in again does not reset the alarm's schedule.
        if (PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE) != null) {
            return;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP runs on wall-clock time and wakes the device; starting at now plus
        // INTERVAL_DAY, a login at 09:00 first fires at about 09:00 the next day, then daily.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    private void showError(String message) {
        // A new dialog is made for each error so each call shows its own message; the field keeps
        // only the latest one.
        errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        errorDialog.setTitleText(message);
        errorDialog.show();
    }

    public void signUp(View view) {
        startActivity(new Intent(this, Usergroup.class));
    }
}
