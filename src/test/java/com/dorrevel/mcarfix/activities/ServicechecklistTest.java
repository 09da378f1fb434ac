/*
 * Drives the service checklist screen under Robolectric against the test backend from BackendTest.
 * Each test logs in as user 1 through the login preferences, builds the activity, waits for the
 * car spinner to fill and picks a car. It then checks the owner details, the per-part service
 * rows, the subscription renewal path, and mileage saving with its validation. Every check that
 * depends on a backend reply goes through waitFor instead of asserting at once. The static helpers
 * pick, dialog and text are not private and hold no state of the test.
 */
package com.dorrevel.mcarfix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevel.mcarfix.BackendTest;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.payments.PaymentModes;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class ServicechecklistTest extends BackendTest {

    static void login(String userId) {
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit()
                .putString("id", userId).putString("role", "0").putString("email", "user" + userId + "@example.com").commit();
    }

    /** Picks item of a MaterialSpinner as a tap in its dropdown does (the selected item is hidden there). */
    static void pick(MaterialSpinner spinner, int item) {
        // The dropdown lists every item but the selected one, so items after the selection sit one
        // position earlier. With index 0 selected, item 1 is list position 0; with item 1
        // selected, item 0 stays at position 0.
        spinner.getListView().performItemClick(null, item > spinner.getSelectedIndex() ? item - 1 : item, 0);
    }

    /** The shown SweetAlertDialog whose title or content is text, once it appears. */
    static SweetAlertDialog dialog(String text) {
        // A one-element array lets the lambda, which can only capture effectively final locals,
        // hand the match back out of the polled condition.
        SweetAlertDialog[] found = new SweetAlertDialog[1];
        waitFor("the dialog \"" + text + "\"", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Only dialogs still showing count, and a match on either SweetAlert text view is
                // enough. If several match, the last one in shown order wins.
                if (d.isShowing() && (text.equals(text(d, cn.pedant.SweetAlert.R.id.title_text))
                        || text.equals(text(d, cn.pedant.SweetAlert.R.id.content_text)))) {
                    found[0] = (SweetAlertDialog) d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static String text(Dialog d, int id) {
        TextView view = d.findViewById(id);
        // A dialog without that view gives null, which never equals the sought text, so other
        // kinds of dialog are skipped instead of throwing.
        return view == null ? null : view.getText().toString();
    }

    private Servicechecklist openAndPickFirstCar() {
        login("1");
        Servicechecklist screen = Robolectric.buildActivity(Servicechecklist.class).setup().get();
        // The car items must be set before picking, since pick's index arithmetic works on the
        // spinner's items and selection.
        waitFor("the cars", () -> screen.spinnerReg.getItems() != null);
        // Item 1 is the first car. Item 0, when picked, asks for a car to be registered, as the
        // renewal test shows.
        pick(screen.spinnerReg, 1);
        RecyclerView list = screen.findViewById(R.id.recyclerservice);
        // The records adapter appears only after the picked car's reply, so its presence marks the
        // checklist as loaded.
        waitFor("the service records", () -> list.getAdapter() != null);
        return screen;
    }

    private static String text(Servicechecklist screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheDetailsAndEachPartsServiceOfThePickedCar() throws Exception {
        // Marked subscribed before the screen opens, so the renewal prompt of the next test does
        // not appear.
        backend.markCarSubscribed("KCC 111A");
        Servicechecklist screen = openAndPickFirstCar();

        assertEquals("Jane Wanjiru", text(screen, R.id.tvowner));
        assertEquals("1NZ-5512093", text(screen, R.id.tvengno));
        assertEquals("84000", text(screen, R.id.tvmileage));
        assertEquals("NZE141-6012346", text(screen, R.id.tvchasisno));
        RecyclerView list = screen.findViewById(R.id.recyclerservice);
        // Five part rows. Row 0's next service of 85000 is its last service of 80000 plus 5000.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Engine Oil", rowText(list, 0, R.id.servicePartName));
        assertEquals("Last service: 80000", rowText(list, 0, R.id.serviceLast));
        assertEquals("Next service: 85000", rowText(list, 0, R.id.serviceNext));
        assertEquals("Next service: 100000", rowText(list, 3, R.id.serviceNext));
        // The icon path is fetched from the backend, proving it points at a served PNG.
        HttpURLConnection icon = (HttpURLConnection) new URL(screen.serviceModelList.get(0).getIconPath()).openConnection();
        assertEquals("image/png", icon.getContentType());

        screen.findViewById(R.id.book_service).performClick();
        // getNextStartedActivity removes the intent it returns, so each started screen is checked
        // once.
        Intent booking = shadowOf(screen).getNextStartedActivity();
        assertEquals(ServiceBooking.class.getName(), booking.getComponent().getClassName());
        assertEquals("KCC 111A", booking.getStringExtra("reg_number"));
    }

    @Test
    public void anUnsubscribedCarOffersRenewalAndNoCarOpensPayment() {
        Servicechecklist screen = openAndPickFirstCar();
        // Without markCarSubscribed the backend reports the subscription used up, so the renewal
        // prompt appears.
        SweetAlertDialog renewal = dialog("Car subscription is used up. Kindly reactivate this vehicle's subscription again to use this feature ...");
        renewal.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent payment = shadowOf(screen).getNextStartedActivity();
        assertEquals(PaymentModes.class.getName(), payment.getComponent().getClassName());
        assertEquals("renewalPayment", payment.getStringExtra("classType"));
        assertEquals("KCC 111A", payment.getStringExtra("reg_number"));
        // Confirming both starts the payment screen and closes the prompt.
        assertFalse(renewal.isShowing());

        // Item 0 is not a car, so the screen asks for a registration and then moves on to payment
        // by itself.
        pick(screen.spinnerReg, 0);
        dialog("Please register a car before proceeding");
        // peekNextStartedActivity leaves the intent queued, and the poll runs until the payment
        // screen is the next one started.
        waitFor("the payment screen", () -> {
            Intent next = shadowOf(screen).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(PaymentModes.class.getName());
        });
        assertFalse(screen.loadingDialog.isShowing());
    }

    @Test
    public void savesTheMileageAndTheRecordsFollowIt() {
        backend.markCarSubscribed("KCC 111A");
        Servicechecklist screen = openAndPickFirstCar();
        EditText mileage = screen.findViewById(R.id.etcmile);
        RecyclerView list = screen.findViewById(R.id.recyclerservice);

        // 79000 is below the last service mileage of 80000, so the save is refused with a dialog.
        mileage.setText("79000");
        screen.findViewById(R.id.saveMile).performClick();
        // Dismissed so that later dialog lookups cannot find it still showing.
        dialog("Current mileage cannot be less than last service mileage ").dismiss();

        // The padding spaces are accepted, so the entry is trimmed before its digits are checked.
        mileage.setText(" 90000 ");
        screen.findViewById(R.id.saveMile).performClick();
        waitFor("the saved toast", () -> ShadowToast.showedToast("Mileage of KCC 111A saved: 90000 km"));
        waitFor("the new records", () -> list.getAdapter() != null);
        // The last service moves to the saved 90000, and the next one follows by the same 5000,
        // giving 95000.
        assertEquals("Last service: 90000", rowText(list, 0, R.id.serviceLast));
        assertEquals("Next service: 95000", rowText(list, 0, R.id.serviceNext));
        assertEquals("Next service: 105000", rowText(list, 2, R.id.serviceNext));
    }

    @Test
    public void theMileageNeedsACarAndDigits() {
        login("1");
        Servicechecklist screen = Robolectric.buildActivity(Servicechecklist.class).setup().get();
        // No car has been picked yet, so saving is refused with its own prompt.
        screen.findViewById(R.id.saveMile).performClick();
        dialog("Please select a car first");

        screen = openAndPickFirstCar();
        ((EditText) screen.findViewById(R.id.etcmile)).setText("12,000");
        screen.findViewById(R.id.saveMile).performClick();
        dialog("Please enter a valid mileage");
    }

    @Test
    public void anUnreachableBackendLeavesTheChecklistOpen() {
        Servicechecklist screen = openAndPickFirstCar();
        // The subscription check has to finish while the backend is still up, so that only the
        // later requests meet the stopped backend.
        waitFor("the subscription check", () -> !screen.progressDialog.isShowing());
        backend.stop();
        pick(screen.spinnerReg, 0);
        // With the backend down, the progress dialog and the loading dialog must both close rather
        // than stay up.
        waitFor("the car's checks", () -> !screen.progressDialog.isShowing() && !screen.loadingDialog.isShowing());
        ((EditText) screen.findViewById(R.id.etcmile)).setText("90000");
        screen.findViewById(R.id.saveMile).performClick();
        waitFor("the mileage", () -> !screen.loadingDialog.isShowing());

        // A fresh screen against the stopped backend must also close its loading dialog once the
        // car request fails.
        Servicechecklist again = Robolectric.buildActivity(Servicechecklist.class).setup().get();
        waitFor("the cars", () -> !again.loadingDialog.isShowing());
    }
}
