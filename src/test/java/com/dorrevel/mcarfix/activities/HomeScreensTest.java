/*
 * Drives the motorist home Dashboardnav, the garage home GarageDashboard and ServiceMenu against
 * the BackendServer. Login preferences, location permission, device position and connectivity are
 * set through Robolectric shadows. Most tests seed the preferences through open() and build the
 * screen directly; the first two go through the Login form instead. A typical step taps a view by
 * its visible text, drains the main looper, and takes the next started activity with opened(),
 * which also asserts its class. Location-gated actions are completed by allowLocation with the
 * request code the screen asked with.
 */
package com.dorrevel.mcarfix.activities;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorrevel.mcarfix.BackendTest;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.adverts.NewAdvertCategory;
import com.dorrevel.mcarfix.articles.ArticlesListing;
import com.dorrevel.mcarfix.askexperts.ForumListing;
import com.dorrevel.mcarfix.authentication.Login;
import com.dorrevel.mcarfix.authentication.RegisterVehicle;
import com.dorrevel.mcarfix.authentication.UpdateProfile;
import com.dorrevel.mcarfix.nearbyplaces.MapsActivity;
import com.dorrevel.mcarfix.payments.CheckTokenBalance;
import com.dorrevel.mcarfix.payments.PaymentModes;
import com.dorrevel.mcarfix.payments.PaymentToken;
import com.dorrevel.mcarfix.payments.SubscriptionOptionsGarage;
import com.dorrevel.mcarfix.payments.TokenHistory;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import server.BackendServer;

/** Dashboardnav (motorist home), GarageDashboard (garage home) and ServiceMenu. */
public class HomeScreensTest extends BackendTest {

    /**
     * The same Application the activities run in, so preferences and shadows set through it are
     * the ones the screens see.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The login preferences the tests both seed and check: id, role, email, and the cached regCar,
     * reg_code and car_type.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("login", Context.MODE_PRIVATE);

    private <T extends Activity> T open(Class<T> screen, String id, String role) {
        // commit() writes synchronously, so these values are in place before the screen is built.
        prefs.edit().putString("id", id).putString("role", role).putString("email", "user" + id + "@example.com").commit();
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Clicks the view showing this text, as a user taps it, and lets the callbacks run. */
    private static void tap(Activity screen, String text) {
        // findViewsWithText matches any view whose text contains the given text, ignoring case.
        // The first match is clicked, and an empty result throws IndexOutOfBoundsException.
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // Runs what the click posted, such as dialogs and permission requests, before the caller
        // checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent tapOpens(Activity screen, String text, Class<?> target) {
        tap(screen, text);
        return opened(screen, target);
    }

    private static void tapDialog(int button) {
        // Only the most recently shown dialog is searched, so the button must belong to the dialog
        // opened last.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent opened(Activity from, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so started screens are checked one
        // at a time in start order. A null result fails with NullPointerException.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private void drawer(Activity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    /** The device is at this place; the app may or may not yet have the location permission. */
    private void deviceAt(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        // The fix goes to any registered listener and becomes the provider's last known position,
        // so a screen that starts listening later can still read it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** The user allows the location permission the screen asked for with this request code. */
    private void allowLocation(Activity screen, int requestCode) {
        // The grant comes before the callback, so a screen that checks the permission again on the
        // result sees it granted. Result 0 is PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        screen.onRequestPermissionsResult(requestCode, new String[]{ACCESS_FINE_LOCATION}, new int[]{0});
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many location listeners the app has registered and not removed. */
    private int locationListeners() {
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().size();
    }

    /** Opens the screen with the location allowed, closes it, and checks that it left no location updates running. */
    private void assertClosingStopsTheLocationUpdates(Class<? extends Activity> screen) {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        // The wait allows for location registration that happens only after setup returns.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        waitFor("the location updates", () -> locationListeners() > 0);
        // Goes through pause, stop and destroy in order, so the check holds whichever of those
        // callbacks removes the listener.
        controller.pause().stop().destroy();
        assertEquals(0, locationListeners());
    }

    private static String dialogTitle() {
        // Reads the title view of a SweetAlert dialog. If the latest dialog is another kind,
        // findViewById returns null and this throws.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString();
    }

    // ---- Dashboardnav ----

    /** Logs a motorist in on the Login screen and opens the home it starts. */
    private static Dashboardnav logInHome(String email, String password) {
        // Once Login finishes, the home is built from the exact intent Login started, so any
        // extras it carried reach Dashboardnav.
        Login login = typeAndLogin(email, password);
        waitFor("the home screen", login::isFinishing);
        return Robolectric.buildActivity(Dashboardnav.class, opened(login, Dashboardnav.class)).setup().get();
    }

    @Test
    public void aMotoristLogsInAndTheHomeCachesTheCarAndShowsTheCounts() {
        Dashboardnav home = logInHome("peter.kamau@example.com", "peter123");
        TextView stolen = home.findViewById(R.id.stolenUnseen);
        // Three things settle at different times after login: the regCar flag with the cached car,
        // the stolen count text, and new_dash_nav being hidden.
        waitFor("the car and the counts", () -> prefs.getBoolean("regCar", false) && stolen.length() > 0
                && home.findViewById(R.id.new_dash_nav).getVisibility() == View.GONE);
        assertEquals("MCF2", prefs.getString("reg_code", null));
        assertEquals("Nissan", prefs.getString("car_type", null));
        assertEquals("5", stolen.getText().toString());
    }

    @Test
    public void aMotoristWithNoCarLoggingInAfterOneWithACarIsSentToPayment() {
        // A second motorist with no car, added straight into the users store.
        backend.store().add("users", BackendServer.obj("fullname", "Mary Achieng", "email", "mary.achieng@example.com",
                "password", "secret1", "role", "0"));
        logInHome("peter.kamau@example.com", "peter123");
        // The first login caches a car in the shared preferences. The second user must not inherit
        // it, so Buy parts goes to payment rather than to the parts screen.
        waitFor("the first motorist's car", () -> prefs.getBoolean("regCar", false));
        Dashboardnav home = logInHome("mary.achieng@example.com", "secret1");
        tap(home, "Buy parts");
        opened(home, PaymentModes.class);
    }

    @Test
    public void theMotoristTilesOpenTheirScreens() {
        // The permission is granted and the position set before the home is built, so the location
        // is already known when the tiles are tapped.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        deviceAt(-1.2864, 36.8172);
        Dashboardnav home = open(Dashboardnav.class, "1", "0");
        waitFor("the car", () -> prefs.getBoolean("regCar", false));

        tapOpens(home, "Buy parts", NewSelectCategory.class);
        tapOpens(home, "Part deals near me", NewSelectCategory.class);
        // Service checklist carries the latitude as a string extra, here -1.2864 from deviceAt.
        assertEquals("-1.2864", tapOpens(home, "Service checklist", Servicechecklist.class).getStringExtra("lat"));
        // Requested bookings gets the logged-in id 1 from the preferences as user_id.
        assertEquals("1", tapOpens(home, "Requested bookings", RequestedBookings.class).getStringExtra("user_id"));
        // Repair opens a dialog with two choices. The second tap is made on the latest dialog,
        // which must still offer the mechanic button.
        tap(home, "Repair");
        tapDialog(R.id.btnautogarage);
        opened(home, FilterSearchGarage.class);
        tapDialog(R.id.btnmech);
        opened(home, MechanicsFix.class);
        tapOpens(home, "Service menu", ServiceMenu.class);
        tapOpens(home, "Adverts", NewAdvertCategory.class);
    }

    @Test
    public void partDealsNearMeAskForTheLocationPermissionFirst() {
        Dashboardnav home = open(Dashboardnav.class, "1", "0");
        waitFor("the car", () -> prefs.getBoolean("regCar", false));
        tap(home, "Part deals near me");
        // Without the permission the tap only asks for it, with code 504. The parts screen opens
        // once allowLocation answers that request.
        assertEquals(504, shadowOf(home).getLastRequestedPermission().requestCode);
        allowLocation(home, 504);
        opened(home, NewSelectCategory.class);
    }

    @Test
    public void theRepairChoicesGoOnWhereTheyWereGoingOnceLocationIsAllowed() {
        Dashboardnav home = open(Dashboardnav.class, "1", "0");
        tap(home, "Repair");
        tapDialog(R.id.btnautogarage);
        allowLocation(home, 501);
        opened(home, FilterSearchGarage.class);

        // The permission is now denied and the rationale flag set, so a denial result (-1) for
        // code 503 brings up an explanation AlertDialog. Its positive button must ask for the
        // permission again.
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);
        tapDialog(R.id.btnmech);
        home.onRequestPermissionsResult(503, new String[]{ACCESS_FINE_LOCATION}, new int[]{-1});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(503, shadowOf(home).getLastRequestedPermission().requestCode); // asked again for the mechanic
        allowLocation(home, 503);
        opened(home, MechanicsFix.class);
    }

    @Test
    public void aPausedHomeStopsFollowingTheDevice() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        deviceAt(-1.2864, 36.8172);
        ActivityController<Dashboardnav> home = Robolectric.buildActivity(Dashboardnav.class).setup();
        // Exact comparison of doubles works here because the value is taken from the fix
        // unchanged.
        waitFor("the position", () -> home.get().lat == -1.2864);
        // After pause, a new fix must not move lat, so the home must stop listening when paused.
        home.pause();
        deviceAt(-0.0917, 34.7680);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1.2864, home.get().lat, 0);
    }

    @Test
    public void theMotoristDrawerOpensEachScreenAndLogsOut() {
        Dashboardnav home = open(Dashboardnav.class, "1", "0");
        // items and screens are parallel arrays: entry i of one must open entry i of the other.
        int[] items = {R.id.nav_howto, R.id.nav_nearbyservice, R.id.nav_trans, R.id.nav_orderhist, R.id.nav_diagnose,
                R.id.nav_update, R.id.nav_articles, R.id.nav_query, R.id.nav_traffic_rules, R.id.nav_car_financing,
                R.id.nav_emergency_services, R.id.nav_stolenvehicles};
        Class<?>[] screens = {HowToPay.class, MapsActivity.class, Transactions.class, Orders.class,
                com.dorrevel.mcarfix.obd.MainActivity.class, UpdateProfile.class, ArticlesListing.class,
                ForumListing.class, TrafficRules.class, CarFinancing.class, EmergencyServicesActivity.class, StolenVehicles.class};
        for (int i = 0; i < items.length; i++) {
            drawer(home, items[i]);
            opened(home, screens[i]);
        }
        // The phone item starts an intent whose data is a tel: address.
        drawer(home, R.id.nav_phone);
        assertEquals("tel:+254700000000", shadowOf(home).getNextStartedActivity().getDataString());

        drawer(home, R.id.nav_log);
        opened(home, Login.class);
        assertFalse(prefs.contains("id"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void offlineTheTilesShowTheConnectionMessage() {
        Dashboardnav home = open(Dashboardnav.class, "1", "0");
        // With no active network, the tile is refused with the connection dialog before any screen
        // opens.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(home, "Buy parts");
        assertEquals("Check your internet connection and try again", dialogTitle());
    }

    @Test
    public void withoutARegisteredCarBuyingPartsLeadsToPayment() {
        // User 9 is given no regCar flag, so Buy parts shows the toast and starts PaymentModes.
        Dashboardnav home = open(Dashboardnav.class, "9", "0");
        tap(home, "Buy parts");
        assertEquals("Register vehicle to proceed to purchase", ShadowToast.getTextOfLatestToast());
        opened(home, PaymentModes.class);
    }

    // ---- GarageDashboard ----

    @Test
    public void aSubscribedGarageOpensEachTile() {
        // Marks account 2 subscribed before the home asks; the subscribed field turns true once
        // the check comes back.
        backend.markAccountSubscribed("2");
        GarageDashboard home = open(GarageDashboard.class, "2", "1");
        waitFor("the subscription and the car", () -> home.subscribed && prefs.getBoolean("regCar", false));

        tapOpens(home, "Car parts", Carpart2.class);
        tapOpens(home, "How to fix", Howtofix.class);
        tapOpens(home, "Troubleshooting", Troubleshooting.class);
        tapOpens(home, "Part deals", NewSelectCategory.class);
        tapOpens(home, "Service menu", ServiceMenu.class);
        // The mechanic choice comes first and needs allowLocation with code 503. The garage choice
        // after it opens without a new request, since the permission is now granted.
        tap(home, "Repair");
        tapDialog(R.id.btnmech);
        allowLocation(home, 503);
        opened(home, MechanicsFix.class);
        tapDialog(R.id.btnautogarage);
        opened(home, FilterSearchGarage.class);
    }

    @Test
    public void theGarageButtonAsksForTheLocationThenOpensTheGarageSearch() {
        backend.markAccountSubscribed("2");
        GarageDashboard home = open(GarageDashboard.class, "2", "1");
        waitFor("the subscription", () -> home.subscribed);
        tap(home, "Repair");
        tapDialog(R.id.btnautogarage);
        assertEquals(501, shadowOf(home).getLastRequestedPermission().requestCode);
        allowLocation(home, 501);
        opened(home, FilterSearchGarage.class);
    }

    @Test
    public void closingTheGarageHomeStopsItsLocationUpdates() {
        assertClosingStopsTheLocationUpdates(GarageDashboard.class);
    }

    @Test
    public void withoutASubscriptionTheTilesLeadToTokenPayment() {
        GarageDashboard home = open(GarageDashboard.class, "2", "1");
        // A closed progress dialog marks the end of the subscription check. With no subscription,
        // a tile shows the toast and opens PaymentToken.
        waitFor("the subscription check", () -> !home.progressDialog.isShowing());
        tap(home, "Car parts");
        assertEquals("Please subscribe to a package to continue", ShadowToast.getTextOfLatestToast());
        opened(home, PaymentToken.class);
    }

    @Test
    public void offlineTheGarageHomeOpensUnsubscribed() {
        // With the backend stopped before the screen opens, the subscription request fails. The
        // screen must still close its dialog and stay unsubscribed.
        backend.stop();
        GarageDashboard home = open(GarageDashboard.class, "2", "1");
        waitFor("the subscription check", () -> !home.progressDialog.isShowing());
        assertFalse(home.subscribed);
    }

    @Test
    public void theGarageDrawerOpensEachScreenAndLogsOut() {
        GarageDashboard home = open(GarageDashboard.class, "2", "1");
        // Same pairing of items and screens as the motorist drawer. No subscription is set and no
        // check is awaited, so these items open regardless.
        int[] items = {R.id.nav_sub, R.id.nav_howto, R.id.nav_req, R.id.nav_token, R.id.nav_ctoken, R.id.nav_ptoken,
                R.id.nav_trans, R.id.nav_appdemo, R.id.nav_orderhist, R.id.nav_diagnose, R.id.nav_update};
        Class<?>[] screens = {SubscriptionOptionsGarage.class, HowToPay.class, RequestServiceCard.class, PaymentToken.class,
                CheckTokenBalance.class, TokenHistory.class, Transactions.class, DemoVideos.class, Orders.class,
                com.dorrevel.mcarfix.obd.MainActivity.class, UpdateProfile.class};
        for (int i = 0; i < items.length; i++) {
            drawer(home, items[i]);
            opened(home, screens[i]);
        }
        drawer(home, R.id.nav_log);
        opened(home, Login.class);
        assertFalse(prefs.contains("id"));
    }

    // ---- ServiceMenu ----

    @Test
    public void theServiceMenuOpensItsScreensWithTheDeviceLocation() {
        // regCar is set up front so the menu does not send the user to payment. hasCar turns true
        // once the cars have loaded.
        prefs.edit().putBoolean("regCar", true).commit();
        deviceAt(-1.2921, 36.8219);
        ServiceMenu menu = open(ServiceMenu.class, "1", "0");
        waitFor("the cars", () -> menu.hasCar);
        // Request code 502 belongs to the service menu. Once it is allowed, the tiles pass lat and
        // lon as string extras taken from deviceAt.
        allowLocation(menu, 502);

        assertEquals("-1.2921", tapOpens(menu, "Report an accident", ReportAccident.class).getStringExtra("lat"));
        assertEquals("36.8219", tapOpens(menu, "Report a theft", ReportTheft.class).getStringExtra("lon"));
        assertEquals("-1.2921", tapOpens(menu, "Service checklist", Servicechecklist.class).getStringExtra("lat"));
        tapOpens(menu, "Buy a part", NewSelectCategory.class);
        tapOpens(menu, "Generate report", GenerateReport.class);
        tapOpens(menu, "Confirmed purchases", Orders.class);
        tapOpens(menu, "Troubleshooting", Troubleshooting.class);
    }

    @Test
    public void closingTheServiceMenuStopsItsLocationUpdates() {
        assertClosingStopsTheLocationUpdates(ServiceMenu.class);
    }

    @Test
    public void registeringACarNeedsAnUnusedPayment() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        ServiceMenu menu = open(ServiceMenu.class, "1", "0");
        tap(menu, "Register a vehicle");
        // The payment check goes to the backend, so the start is awaited. Without a recorded
        // payment, classType is "firstPayment".
        waitFor("the payment screen", () -> shadowOf(menu).peekNextStartedActivity() != null);
        assertEquals("firstPayment", opened(menu, PaymentModes.class).getStringExtra("classType"));

        // Once a payment is recorded for user 1, the same tile opens RegisterVehicle and finishes
        // the menu.
        backend.markPaymentMade("1");
        tap(menu, "Register a vehicle");
        waitFor("the registration", menu::isFinishing);
        opened(menu, RegisterVehicle.class);
    }

    @Test
    public void myCarsAndInsuredAskThePasswordAgain() {
        prefs.edit().putBoolean("regCar", true).commit();
        ServiceMenu menu = open(ServiceMenu.class, "1", "0");
        tap(menu, "My cars");
        // The password dialog is kept so the same instance can be typed into twice. A wrong
        // password leaves it open with a toast; the right one closes it and opens MyCars.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.login_pass)).setText("wrong");
        tapDialog(R.id.btnOk);
        waitFor("the answer", () -> ShadowToast.showedToast("The password entered is incorrect"));
        ((EditText) dialog.findViewById(R.id.login_pass)).setText("motorist123");
        tapDialog(R.id.btnOk);
        waitFor("my cars", () -> !dialog.isShowing());
        opened(menu, MyCars.class);

        // With the backend stopped the check fails. The toast starts with "Error is ", and the OK
        // button is enabled again so the user can retry.
        backend.stop();
        tap(menu, "Insured cars");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.login_pass)).setText("motorist123");
        tapDialog(R.id.btnOk);
        waitFor("the error", () -> ShadowToast.getTextOfLatestToast().startsWith("Error is "));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).isEnabled());
    }

    @Test
    public void withoutARegisteredCarTheMenuLeadsToPayment() {
        // Without regCar, My cars shows the toast and starts PaymentModes instead of the car list.
        ServiceMenu menu = open(ServiceMenu.class, "1", "0");
        tap(menu, "My cars");
        assertEquals("Register vehicle first", ShadowToast.getTextOfLatestToast());
        opened(menu, PaymentModes.class);
    }
}
