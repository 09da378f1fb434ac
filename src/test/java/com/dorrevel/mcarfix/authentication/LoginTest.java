/*
 * Logs stored accounts in through the login screen against the test backend and checks which home
 * activity each role is sent to. Login finishing is taken as the sign that a home screen was
 * started; an empty password is refused before any session is written.
 */
package com.dorrevel.mcarfix.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.dorrevel.mcarfix.BackendTest;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.activities.Dealertest;
import com.dorrevel.mcarfix.activities.GarageDashboard;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends BackendTest {

    @Test
    public void aSeededGarageLogsInAndReachesItsHome() {
        Login login = typeAndLogin("info@kiptoogarage.example.com", "garage123");
        waitFor("the home screen", login::isFinishing);

        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(GarageDashboard.class.getName(), home.getComponent().getClassName());
        SharedPreferences prefs = login.getSharedPreferences("login", 0);
        // The saved session holds id "2" with role "1", the same pair that AccountsTest uses for a
        // garage.
        assertEquals("2", prefs.getString("id", null));
        assertEquals("1", prefs.getString("role", null));
    }

    @Test
    public void aDealerLoggingInByPhoneReachesTheDealerHome() {
        // The phone number works as the login name just as an email does.
        Login login = typeAndLogin("0744000003", "dealer123");
        waitFor("the home screen", login::isFinishing);
        assertEquals(Dealertest.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        Login login = typeAndLogin("jane.wanjiru@example.com", "");
        assertEquals("Enter your email or phone number and your password", ShadowToast.getTextOfLatestToast());
        // With no saved id, the empty password stopped the login before a session was stored.
        assertNull(login.getSharedPreferences("login", 0).getString("id", null));
    }
}
