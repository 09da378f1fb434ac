/*
 * Walks through the payment screens against the test backend. It chooses an amount, sends an
 * M-PESA request from PaymentNail2, and lets the screen keep checking the payment's status until a
 * success or failure dialog appears; it also covers invalid input, the mode menu and the PayPal
 * page. login writes a short session, tap clicks whichever view shows a text, next checks a
 * started intent's class and builds that activity, and dialog waits for a shown SweetAlertDialog
 * by title. Payments are marked paid on the server with backend.markPaymentMade while the screen
 * is still checking, so several tests depend on real elapsed time.
 */
package com.dorrevel.mcarfix.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorrevel.mcarfix.BackendTest;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.activities.Dashboardnav;
import com.dorrevel.mcarfix.activities.Transactions;
import com.dorrevel.mcarfix.authentication.RegisterVehicle;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import java.util.ArrayList;

import cn.pedant.SweetAlert.SweetAlertDialog;
import server.Store;

public class PaymentsTest extends BackendTest {

    /**
     * Unlike AccountsTest.session this always writes role "0" and no name, verified or station
     * fields.
     */
    static void login(String id, String phone) {
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("id", id)
                .putString("role", "0").putString("email", "user" + id + "@example.com").putString("phone", phone).commit();
    }

    /** Clicks the view showing this text, as a tap on it does. */
    static void tap(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches the text as a case-insensitive part of a view's text, and the
        // first match is clicked; no match throws IndexOutOfBoundsException.
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    static String text(Object where, int id) {
        // Looks the id up on a dialog or an activity; any other object, or a view that is not a
        // TextView, throws ClassCastException.
        View view = where instanceof Dialog ? ((Dialog) where).findViewById(id) : ((Activity) where).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** The shown SweetAlertDialog titled title, once it appears. */
    static SweetAlertDialog dialog(String title) {
        // The one-element array lets the lambda hand back its match.
        SweetAlertDialog[] found = new SweetAlertDialog[1];
        waitFor("the dialog \"" + title + "\"", () -> {
            // All shown dialogs are scanned and the last one still showing with this title wins,
            // so an older dismissed dialog with the same title is skipped.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof SweetAlertDialog && d.isShowing() && title.equals(text(d, cn.pedant.SweetAlert.R.id.title_text))) {
                    found[0] = (SweetAlertDialog) d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class is asserted before building, so a wrong target fails here and shows both
        // names.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void aFirstCarPaymentATestMarksMadeLeadsToRegisteringTheCar() {
        login("1", "0712345678");
        SubscriptionOptions2 options = Robolectric.buildActivity(SubscriptionOptions2.class,
                new Intent().putExtra("classType", "firstPayment")).setup().get();
        // For firstPayment the 100 button is hidden and only the 1,000 amount is offered.
        assertEquals(View.GONE, options.findViewById(R.id.btnAmount100).getVisibility());
        tap(options, "KSh 1,000");
        PaymentNail2 pay = next(options, PaymentNail2.class);
        // The amount chosen and the session's phone fill in the payment screen.
        assertEquals("1000", text(pay, R.id.tvkshfive));
        assertEquals("0712345678", text(pay, R.id.etphone));

        tap(pay, "Pay now");
        dialog("You'll be redirected to M-PESA menu shortly, upon finishing the transaction in M-PESA, click your device back option to return to app.");
        // The one second beyond the label's 3 s lets the first check run while nothing is paid, so
        // the success must come from a later check.
        long firstCheck = System.currentTimeMillis() + 4_000;
        waitFor("the first check, 3 s after Pay now, to find it not yet paid", () -> System.currentTimeMillis() > firstCheck);
        // markPaymentMade returns the paid record, and its reference must appear in the success
        // text.
        String reference = Store.str(backend.markPaymentMade("1"), "reference");
        SweetAlertDialog paid = dialog("Payment Successful");
        assertEquals("Reference: " + reference + " Press 'Okay' to proceed!", text(paid, cn.pedant.SweetAlert.R.id.content_text));
        paid.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // For firstPayment, Okay leads to RegisterVehicle; the KSh 100 test below goes to
        // Dashboardnav instead.
        assertEquals(RegisterVehicle.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCarPaymentFromTheKsh100ScreenGoesHomeOnOkay() {
        login("1", "0712345678");
        PaymentModes modes = Robolectric.buildActivity(PaymentModes.class).setup().get();
        tap(modes, "M-Pesa");
        SubscriptionOptions2 options = next(modes, SubscriptionOptions2.class);
        tap(options, "KSh 100");
        PaymentNail2 pay = next(options, PaymentNail2.class);
        tap(pay, "Pay for car");
        // The payment is marked only once user 1's request is in the store.
        waitFor("the request", () -> backend.store().find("payments", "user_id", "1") != null);
        backend.markPaymentMade("1");
        SweetAlertDialog paid = dialog("Payment Successful");
        paid.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(Dashboardnav.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paymentModesOpenEachModeWithTheCarAndTheBottomBarNeedsALogin() {
        PaymentModes modes = Robolectric.buildActivity(PaymentModes.class, new Intent()
                .putExtra("classType", "renewalPayment").putExtra("reg_number", "KCC 111A")).setup().get();
        BottomNavigationView bar = modes.findViewById(R.id.navigation);
        bar.setSelectedItemId(R.id.nav_dash);
        // Without a session, choosing the dashboard in the bottom bar starts nothing.
        assertNull(shadowOf(modes).getNextStartedActivity());

        login("1", "0712345678");
        // Rebuilt with the same intent so the renewal extras carry over and the session just
        // written is present at setup.
        modes = Robolectric.buildActivity(PaymentModes.class, modes.getIntent()).setup().get();
        for (String mode : new String[]{"M-Pesa", "PayPal"}) {
            tap(modes, mode);
            Intent intent = shadowOf(modes).getNextStartedActivity();
            assertEquals("renewalPayment", intent.getStringExtra("classType"));
            assertEquals("KCC 111A", intent.getStringExtra("reg_number"));
        }
        tap(modes, "Prizes");
        next(modes, Prizes.class);
        tap(modes, "Help");
        // Help opens a dialog that shows the inspay string.
        assertEquals(modes.getString(R.string.inspay), text(ShadowDialog.getLatestDialog(), R.id.instructions1));
        bar = modes.findViewById(R.id.navigation);
        bar.setSelectedItemId(R.id.nav_dash);
        next(modes, Dashboardnav.class);
        bar.setSelectedItemId(R.id.nav_trans);
        next(modes, Transactions.class);
    }

    @Test
    public void anAccountPaymentLeftUnpaidFailsThoughAnotherUsersIsMade() throws InterruptedException {
        login("5", "0755000004");
        PaymentModes modes = Robolectric.buildActivity(PaymentModes.class).setup().get();
        tap(modes, "M-Pesa");
        SubscriptionOptions2 options = next(modes, SubscriptionOptions2.class);
        assertEquals(View.GONE, options.findViewById(R.id.btnAmount1000).getVisibility());
        tap(options, "KSh 100");
        PaymentNail2 pay = next(options, PaymentNail2.class);
        ((TextView) pay.findViewById(R.id.etphone)).setText("0722111222");
        tap(pay, "Pay now");
        dialog("You'll be redirected to M-PESA menu shortly");
        login("1", "0712345678");
        // A second screen for user 1 is built from the same intent, so both screens poll while
        // only user 1's payment is made.
        PaymentNail2 other = Robolectric.buildActivity(PaymentNail2.class, pay.getIntent()).setup().get();
        tap(other, "Pay now");
        waitFor("the other request", () -> backend.store().find("payments", "user_id", "1") != null);
        String reference = Store.str(backend.markPaymentMade("1"), "reference");
        JsonObject request = backend.store().find("payments", "user_id", "5");
        assertEquals("100 0722111222 unpaid", Store.str(request, "amount") + " " + Store.str(request, "phone") + " " + Store.str(request, "status"));

        // A real 30 s sleep gives user 5's screen time to end in failure, while user 1's paid
        // request shows success with its own reference.
        Thread.sleep(30_000);
        SweetAlertDialog failed = dialog("Payment failed");
        assertEquals("Your transaction was not completed", text(failed, cn.pedant.SweetAlert.R.id.content_text));
        assertEquals("Reference: " + reference + " Press 'Okay' to use the app!",
                text(dialog("Payment Successful"), cn.pedant.SweetAlert.R.id.content_text));
    }

    @Test
    public void anInvalidPhoneOrNoConnectionStopsThePayment() {
        // "07123" is too short, so both buttons refuse it before any request is stored.
        login("1", "07123");
        PaymentNail2 pay = Robolectric.buildActivity(PaymentNail2.class, new Intent()
                .putExtra("amount", "1000").putExtra("trial_version", "car").putExtra("classType", "renewalPayment")).setup().get();
        tap(pay, "Pay now");
        dialog("Dear customer, the phone number you've entered is invalid");
        tap(pay, "Pay for car");
        waitFor("the refusal", () -> ShadowToast.showedToast("Enter a valid M-PESA phone number"));
        waitFor("the check that ends the polling", () -> ShadowToast.showedToast("No payment request found"));

        login("1", "0712345678");
        pay = Robolectric.buildActivity(PaymentNail2.class, pay.getIntent()).setup().get();
        // This screen sends with the backend stopped; once its progress dialog closes it is
        // destroyed, and the wait past 3.5 s gives a pending check time to run against the
        // destroyed screen.
        ActivityController<PaymentNail2> unanswered = Robolectric.buildActivity(PaymentNail2.class, pay.getIntent()).setup();
        backend.stop();
        tap(unanswered.get(), "Pay now");
        waitFor("the unanswered request", () -> !unanswered.get().progressDialog.isShowing());
        unanswered.destroy();
        long destroyed = System.currentTimeMillis();
        waitFor("the last check, which ends the polling", () -> System.currentTimeMillis() > destroyed + 3500);
        // With no active network the screen refuses before sending; the store still has no
        // payments, since every attempt in this test failed.
        shadowOf((ConnectivityManager) pay.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(pay, "Pay now");
        dialog("Error, Please check your internet and try again");
        assertEquals(0, backend.store().all("payments").size());
    }

    @Test
    public void thePayPalPageLoadsFromTheBackendAndAFailedLoadShowsTheErrorPage() throws Exception {
        login("1", "0712345678");
        PaypalCarPayments choice = Robolectric.buildActivity(PaypalCarPayments.class).setup().get();
        tap(choice, "Pay 1,000");
        PayPal1000 paypal = next(choice, PayPal1000.class);
        WebView web = paypal.findViewById(R.id.web1000);
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL carries the amount, plus the user id and payer phone taken from the session.
        assertEquals(paypal.getString(R.string.server_url) + "/savepaypal.php?amount=1000&user_id=1&payer_number=0712345678#section-name", url);
        // The page is fetched straight from the backend to check that it reports the payment as
        // not completed.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("by 0712345678: the payment is not completed."));
        }
        // A host lookup error makes the page's client load the bundled error.html; opening the
        // asset then shows that the file exists.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "unreachable", url);
        assertEquals("file:///android_asset/error.html", shadowOf(web).getLastLoadedUrl());
        paypal.getAssets().open("error.html").close();

        ((BottomNavigationView) paypal.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_reg);
        // Leaving for registration from the bar shows a warning toast but still opens
        // RegisterVehicle.
        assertEquals("Make sure u complete the payment first or this registration will be invalid", ShadowToast.getTextOfLatestToast());
        next(paypal, RegisterVehicle.class);
    }
}
