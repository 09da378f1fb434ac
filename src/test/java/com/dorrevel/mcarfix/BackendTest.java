/*
 * Starts a BackendServer on port 8089 and the app's content providers before every test, and stops
 * the server afterwards, so each test begins with fresh backend data. The app's callbacks run on
 * the main looper while replies arrive on network threads. Tests therefore trigger an action and
 * then call waitFor, which drains the looper and sleeps in turns until the expected state appears.
 */
package com.dorrevel.mcarfix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.dorrevel.mcarfix.authentication.Login;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import server.BackendServer;

/**
 * Base of the job tests: a fresh backend stand-in on the port of the server_url setting for each
 * test, the app's content providers started, and waits that let the app's network callbacks reach
 * the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    /**
     * Replaced for each test; subclasses add routes and records to it, or stop it to cut the app
     * off.
     */
    protected BackendServer backend;

    @Before
    public void startBackend() {
        // Changing this port alone would leave the app's requests going to the port named in
        // server_url.
        backend = BackendServer.start(8089);
        startProviders();
    }

    /** Opens Login, types the email or phone and the password, and taps Log in. */
    protected static Login typeAndLogin(String who, String password) {
        // setup() runs create, start and resume, so the form's views exist before typing. The
        // click only starts the login; callers wait for its outcome themselves.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.loginEmail)).setText(who);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** Starts the content providers the manifest declares, as Android does with the app; Robolectric does not. */
    public static void startProviders() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            for (ProviderInfo provider : app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                // A declared provider whose class cannot be loaded becomes an
                // IllegalStateException, which fails the test before its body runs.
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class),
                        provider.authority);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void stopBackend() {
        backend.stop();
        // The app's client outlives the test: drop its connections to this backend, so that none
        // that the stop left half open is reused against the next test's.
        AndroidNetworking.getClient().connectionPool().evictAll();
    }

    /** Runs the main looper until the condition holds, for up to ten seconds of real time. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Measured in real time, because the replies come from other threads and only the sleep
        // gives them time to arrive.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            // The condition is checked right after each drain, so one that already holds returns
            // without any sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("Timed out waiting for " + what);
    }

    /** The text of view textId in row position of a RecyclerView, laid out off screen. */
    protected static String rowText(RecyclerView list, int position, int textId) {
        // A fixed 1080 by 20000 pixel layout gives rows real views. A position with no laid-out
        // row has no holder, and the cast below then throws NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(textId)).getText().toString();
    }
}
