/*
 * Starts a BackendServer on port 8089, the app's content providers and the Login activity. It then
 * drains the main looper so startup callbacks run, and prints the app name, the activity's class
 * name and a text outline of the visible screen. The backend is stopped in finally, so the port is
 * freed even when startup throws.
 */
package com.dorrevel.mcarfix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrevel.mcarfix.authentication.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/**
 * The start (README): the backend stand-in on the server_url port, the content providers the
 * manifest declares, and the app's launcher activity in Robolectric, the app's host here; prints
 * what the screen shows. Not part of the
 * test suite (surefire excludes it); run with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        BackendServer backend = BackendServer.start(8089);
        try {
            BackendTest.startProviders();
            Login login = Robolectric.buildActivity(Login.class).setup().get();
            // Lets posted startup work finish before the screen is printed.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + login.getString(R.string.app_name) + ": " + login.getClass().getSimpleName());
            print(login.getWindow().getDecorView());
        } finally {
            backend.stop();
        }
    }

    /**
     * Walks the view tree depth first. A hidden view is skipped together with all its children.
     * EditText and Button are tested before TextView because both are TextViews: fields print
     * their hint, buttons their label, and other text views their text when it is not empty.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println("[field] " + ((EditText) view).getHint());
        } else if (view instanceof Button) {
            System.out.println("[button] " + ((Button) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
