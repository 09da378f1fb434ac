/*
 * Drives the account screens end to end against the test backend. It covers sign-up from the login
 * link, the location permission step for garages and dealers, the local and server checks on
 * sign-up, a wrong and then a right password, a stopped backend, and profile updates for a
 * motorist and a garage. Each test builds an activity with Robolectric and builds the next screen
 * from the intent it started. It types into fields by id, clicks, and waits for a toast, a dialog
 * title or a finishing screen before checking the user in backend.store(). The static helpers
 * type, started and session are also used by RegisterVehicleTest.
 */
package com.dorrevel.mcarfix.authentication;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorrevel.mcarfix.BackendTest;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.activities.Dashboardnav;
import com.dorrevel.mcarfix.activities.MechanicDashboard;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AccountRoutes;
import server.Store;

public class AccountsTest extends BackendTest {

    /**
     * Sets the EditText with id ids[i] to texts[i]. texts must have at least ids.length entries or
     * the loop throws ArrayIndexOutOfBoundsException; any extra texts are ignored.
     */
    static void type(Activity screen, int[] ids, String... texts) {
        for (int i = 0; i < ids.length; i++) {
            ((EditText) screen.findViewById(ids[i])).setText(texts[i]);
        }
    }

    static String dialogTitle() {
        TextView title = ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.title_text);
        // A dialog without that title view gives an empty string rather than a
        // NullPointerException, so the assertion fails with a readable mismatch.
        return title == null ? "" : title.getText().toString();
    }

    static String started(Activity from) {
        // getNextStartedActivity removes the intent it returns, so two calls in a row check two
        // successive starts, and a call after nothing was started throws on the null intent.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * The six sign-up fields in the order every call passes its texts, as the typed values show:
     * name, phone, email, password, its repeat, then next of kin.
     */
    private static final int[] SIGNUP = {R.id.usrname, R.id.usrphone, R.id.usremail, R.id.usrpass, R.id.usrconpass, R.id.usrkin};

    private Signupuser signUpScreen() {
        return Robolectric.buildActivity(Signupuser.class).setup().get();
    }

    @Test
    public void signsUpFromTheLoginLinkThenLogsInToTheMotoristHome() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.signUpLink).performClick();
        // Each screen is built from the intent the previous one started, so any extras set by
        // Login and Usergroup reach Signupuser as they would in the app.
        Usergroup group = Robolectric.buildActivity(Usergroup.class, shadowOf(login).getNextStartedActivity()).setup().get();
        group.findViewById(R.id.btnMotorist).performClick();
        Signupuser signup = Robolectric.buildActivity(Signupuser.class, shadowOf(group).getNextStartedActivity()).setup().get();
        // An id is stored before signing up so that the later assertFalse(prefs.contains("id"))
        // proves the sign-up path removed it.
        SharedPreferences prefs = signup.getSharedPreferences("login", 0);
        prefs.edit().putString("id", "1").commit();

        type(signup, SIGNUP, "Mary Achieng", "0788123456", "mary.achieng@example.com", "secret1", "secret1", "0711000111");
        signup.findViewById(R.id.btnRegister).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the registration", () -> ShadowToast.showedToast("Registration successful"));

        assertEquals(Login.class.getName(), started(signup));
        assertFalse(prefs.contains("id"));
        JsonObject user = AccountRoutes.findByEmailOrPhone(backend.store(), "mary.achieng@example.com");
        // Role, notify and next_kin are joined with "|" so one assertion checks all three; role 0
        // is the value the motorist sessions below use.
        assertEquals("0|yes|0711000111", Store.str(user, "role") + "|" + Store.str(user, "notify") + "|" + Store.str(user, "next_kin"));

        // Logs in with the phone rather than the email, and the id saved afterwards must equal the
        // id the server gave the new user.
        Login again = typeAndLogin("0788123456", "secret1");
        waitFor("the home screen", again::isFinishing);
        assertEquals(Dashboardnav.class.getName(), started(again));
        assertEquals(Store.str(user, "id"), prefs.getString("id", null));
    }

    @Test
    public void theGarageOrDealerChoiceReachesItsSignUpOnceLocationIsGranted() {
        Application app = RuntimeEnvironment.getApplication();
        // GPS is enabled before the click, and the test then expects a fine-location permission
        // request rather than a started sign-up screen.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Usergroup group = Robolectric.buildActivity(Usergroup.class).setup().get();
        group.findViewById(R.id.btnGarageDealer).performClick();
        // Runs what the click posted to the main looper, so the permission request is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(group).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(group).getNextStartedActivity(); // the system's permission prompt
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        // Robolectric does not answer the request itself, so the result is delivered by hand; the
        // grant result 0 is PackageManager.PERMISSION_GRANTED, and the shadow grant above makes
        // later permission checks agree with it.
        group.onRequestPermissionsResult(200, new String[]{ACCESS_FINE_LOCATION}, new int[]{0});
        assertEquals(Garndeal.class.getName(), started(group));
    }

    @Test
    public void signUpShowsTheChecksAndTheServersMessages() {
        Signupuser signup = signUpScreen();
        // Each attempt retypes all six fields so that only one check fails at a time: first the
        // passwords differ, then the phone "07881" is too short.
        type(signup, SIGNUP, "Mary", "0788123456", "mary@example.com", "secret1", "secret2", "");
        signup.findViewById(R.id.btnRegister).performClick();
        assertEquals("Password and Confirm Password don't match", dialogTitle());

        type(signup, SIGNUP, "Mary", "07881", "mary@example.com", "secret1", "secret1", "");
        signup.findViewById(R.id.btnRegister).performClick();
        assertEquals("Error, please enter a valid phone number", dialogTitle());

        // This email and phone already belong to stored users, so the server refuses both and the
        // toast shows each message followed by a tab.
        type(signup, SIGNUP, "Jane", "0712345678", "jane.wanjiru@example.com", "secret1", "secret1", "");
        signup.findViewById(R.id.btnRegister).performClick();
        // Any toast is enough here, since nothing earlier in this test shows one.
        waitFor("the server's messages", () -> ShadowToast.getLatestToast() != null);
        assertEquals("The email has already been taken.\tThe phone has already been taken.\t", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndTheRightOneReachesTheMechanicHome() {
        // The password is one character short; the server's message arrives as a dialog title and
        // the login screen stays open.
        Login login = typeAndLogin("otieno.mech@example.com", "mechanic12");
        waitFor("the error", () -> "The password entered is incorrect".equals(dialogTitle()));
        assertFalse(login.isFinishing());

        login = typeAndLogin("otieno.mech@example.com", "mechanic123");
        waitFor("the home screen", login::isFinishing);
        assertEquals(MechanicDashboard.class.getName(), started(login));
    }

    @Test
    public void signUpAndProfileUpdateEndWithoutACrashWhenTheServerCannotBeReached() {
        Signupuser signup = signUpScreen();
        // The backend is stopped after the screen is built, so only the requests made from here on
        // find no server.
        backend.stop();
        type(signup, SIGNUP, "Mary", "0788123456", "mary@example.com", "secret1", "secret1", "");
        signup.findViewById(R.id.btnRegister).performClick();
        // No message is checked for sign-up; the test passes once the failing request's progress
        // dialog has been closed.
        waitFor("the sign-up error", () -> !signup.progressDialog.isShowing());

        // The profile screen is still built after the stop; its update must end in the generic
        // error toast and leave the screen open.
        UpdateProfile screen = profileOf("5", "0", "0755000004");
        screen.findViewById(R.id.btnUpdate).performClick();
        waitFor("the update error", () -> ShadowToast.showedToast("An error occurred, please try again"));
        assertFalse(screen.isFinishing());
    }

    static void session(String id, String role, String phone) {
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("id", id)
                .putString("role", role).putString("email", "user" + id + "@example.com").putString("phone", phone)
                .putString("fullname", "User " + id).putString("verified", "1").putString("station_id", "0").commit();
    }

    private UpdateProfile profileOf(String id, String role, String phone) {
        session(id, role, phone);
        // The session is written first because setup runs the activity's lifecycle, and the screen
        // must find it there.
        return Robolectric.buildActivity(UpdateProfile.class).setup().get();
    }

    @Test
    public void aMotoristUpdatesPhoneAndNextOfKin() {
        UpdateProfile screen = profileOf("5", "0", "0755000004");
        assertEquals("0755000004", ((EditText) screen.findViewById(R.id.phoneno)).getText().toString());
        // Role 0 shows the next-of-kin field and hides the shop services button; the role 1 test
        // below finds the field gone and uses that button.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.nok).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btnShopServe).getVisibility());

        type(screen, new int[]{R.id.phoneno, R.id.nok}, "0755999999", "0711222333");
        screen.findViewById(R.id.btnUpdate).performClick();
        // The screen finishes only after a successful update; both the local phone preference and
        // the stored user are then checked.
        waitFor("the update", screen::isFinishing);

        assertEquals("Your profile has been updated", ShadowToast.getTextOfLatestToast());
        assertEquals("0755999999", screen.getSharedPreferences("login", 0).getString("phone", null));
        JsonObject user = backend.store().byId("users", "5");
        assertEquals("0755999999 0711222333", Store.str(user, "phone") + " " + Store.str(user, "next_kin"));
    }

    @Test
    public void aGarageSeesItsShopServicesAndWorkProfile() {
        UpdateProfile screen = profileOf("2", "1", "0722000001");
        assertEquals(View.GONE, screen.findViewById(R.id.nok).getVisibility());
        screen.findViewById(R.id.btnShopServe).performClick();
        // Each started intent is built into its activity only to show the screen sets up without
        // throwing; nothing is asserted about it.
        Robolectric.buildActivity(UpdateShopServices.class, shadowOf(screen).getNextStartedActivity()).setup();
        screen.findViewById(R.id.btnWorkProfile).performClick();
        Robolectric.buildActivity(WorkProfile.class, shadowOf(screen).getNextStartedActivity()).setup();
    }

    @Test
    public void profileUpdateRefusesAnInvalidPhoneAndShowsTheServersMessage() {
        UpdateProfile screen = profileOf("5", "0", "0755000004");
        // "07551" is refused locally with a dialog before any request is sent.
        type(screen, new int[]{R.id.phoneno}, "07551");
        screen.findViewById(R.id.btnUpdate).performClick();
        assertEquals("Please enter a valid phone number", dialogTitle());

        // 0722000001 is the phone of stored user 2 (the garage above), so the server refuses it
        // and the screen stays open.
        type(screen, new int[]{R.id.phoneno}, "0722000001");
        screen.findViewById(R.id.btnUpdate).performClick();
        waitFor("the server's message", () -> ShadowToast.getLatestToast() != null);
        assertEquals("The phone has already been taken.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
