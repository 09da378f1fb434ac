/*
 * Exercises the orders screens with Robolectric against the test backend: the order list with its
 * tab badges, the purchase receipt screen and installation confirmation in Conpur. Each test logs
 * in by writing the login preferences, opens Orders, switches tabs on the bottom navigation and
 * taps the first row to get the intent for the next screen. Some tests replace a backend route to
 * record requests, force a refusal or drop the connection mid-request. They then wait on dialogs,
 * toasts or the backend's store to check the outcome.
 */
package com.dorrevel.mcarfix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.dorrevel.mcarfix.BackendTest;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.adapter.AcceptedAdapter;
import com.dorrevel.mcarfix.adapter.OrdersAdapter;

import com.dorrevel.mcarfix.purchasereceipts.Mpesa_Receipts;
import com.jaredrummler.materialspinner.MaterialSpinner;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.BackendServer;
import server.Store;

public class OrdersTest extends BackendTest {

    /**
     * commit() is synchronous, so the values are in place when an activity built afterwards reads
     * them; the email is derived from the id.
     */
    static void logIn(String id, String role) {
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit()
                .putString("id", id).putString("role", role).putString("email", "user" + id + "@example.com").commit();
    }

    static String badge(AHBottomNavigation nav, int tab) {
        // Each tab view's second child is its badge text view; a hidden badge reads as empty, so a
        // cleared badge and a missing count compare equal.
        TextView badge = (TextView) ((ViewGroup) nav.getChildAt(tab)).getChildAt(1);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /** The title of the latest SweetAlert dialog. */
    static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives an empty string before any dialog exists, so polls that call it early don't fail.
        return dialog == null ? "" : ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString();
    }

    @Test
    public void listsTheUsersOrdersByStateWithCountBadges() {
        logIn("1", "0");
        Orders orders = Robolectric.buildActivity(Orders.class).setup().get();
        RecyclerView list = orders.findViewById(R.id.recylcerViewOrders);
        AHBottomNavigation nav = orders.findViewById(R.id.navigation);
        // Tab 4's badge being filled shows that the counts request has answered.
        waitFor("the pending orders and counts", () -> list.getAdapter() != null && !badge(nav, 4).isEmpty());
        assertEquals(OrdersAdapter.class, list.getAdapter().getClass());
        assertEquals("Brake Pads (04465-12610), new", rowText(list, 0, R.id.orderPart));
        assertEquals("1", badge(nav, 0));

        // Tapping the pending tab clears its badge at once and reloads the list.
        nav.getChildAt(0).performClick();
        assertEquals("", badge(nav, 0));
        waitFor("the pending orders again", () -> list.getAdapter() != null);
        // Advances the main looper's clock by 15 seconds, so that a count poll scheduled within
        // that time runs and sets the badge again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitFor("the next count poll", () -> !badge(nav, 0).isEmpty());
        assertEquals("1", badge(nav, 0));

        nav.getChildAt(2).performClick();
        // The test waits on the adapter's type, not just its presence, because the pending adapter
        // stays set until the accepted list arrives.
        waitFor("the accepted orders", () -> list.getAdapter() instanceof AcceptedAdapter);
        assertEquals("Accepted Orders", ((TextView) orders.findViewById(R.id.orderTitle)).getText().toString());
        assertEquals("Brake Disc (43512-12700), new", rowText(list, 0, R.id.orderPart));

        // The dashboard button starts Dashboardnav.
        orders.findViewById(R.id.btndashy).performClick();
        Intent home = shadowOf(orders).getNextStartedActivity();
        assertEquals(Dashboardnav.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void everyTabAsksWithTheUsersOwnRegistrationCode() {
        logIn("1", "0");
        // Stored apart from the login; every request is expected to carry it.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("reg_code", "MCF1").commit();
        // A thread-safe list, since the route handler runs on the backend's threads while the test
        // reads the list.
        List<String> codes = new CopyOnWriteArrayList<>();
        backend.route("POST", "/api/order-history", req -> {
            codes.add(req.param("reg_code"));
            // The returned order carries a different code, so a request that reused a row's code
            // would show up in the list.
            return BackendServer.ok(JsonParser.parseString("{\"success\":true,\"order\":[{\"reg_code\":\"MCF2\","
                    + "\"price\":\"850\",\"additional_cost\":\"0\",\"dealer\":{}}]}"));
        });
        Orders orders = Robolectric.buildActivity(Orders.class).setup().get();
        RecyclerView list = orders.findViewById(R.id.recylcerViewOrders);
        waitFor("the pending orders", () -> list.getAdapter() != null);
        ((AHBottomNavigation) orders.findViewById(R.id.navigation)).getChildAt(2).performClick();
        waitFor("the accepted orders", () -> list.getAdapter() instanceof AcceptedAdapter);
        // Two requests are recorded, the opening pending list and the accepted tab, and both carry
        // the user's code.
        assertEquals(List.of("MCF1", "MCF1"), codes);
    }

    @Test
    public void offlineTheOrdersLoaderCloses() {
        logIn("1", "0");
        backend.stop();
        Orders orders = Robolectric.buildActivity(Orders.class).setup().get();
        // The loading dialog closing is the only sign that the failed request was handled.
        waitFor("the failed request", () -> !orders.loadingDialog.isShowing());
    }

    @Test
    public void aUserWithoutOrdersIsToldSo() {
        // User 3 with role 6 has no orders in the backend's data.
        logIn("3", "6");
        Robolectric.buildActivity(Orders.class).setup();
        waitFor("the error", () -> dialogTitle().equals("No orders found"));
    }

    /** The screen a tap on the first row of an Orders tab opens. */
    static Intent tapFirstRow(int tab) {
        // The caller must log in first, because the screen reads the login preferences when it is
        // built.
        Orders orders = Robolectric.buildActivity(Orders.class).setup().get();
        RecyclerView list = orders.findViewById(R.id.recylcerViewOrders);
        waitFor("the pending orders", () -> list.getAdapter() != null);
        ((AHBottomNavigation) orders.findViewById(R.id.navigation)).getChildAt(tab).performClick();
        // Waits until the adapter is no longer the pending list's OrdersAdapter, which means the
        // tapped tab's list has arrived.
        waitFor("the orders", () -> list.getAdapter() != null && list.getAdapter().getClass() != OrdersAdapter.class);
        // The text is discarded; the call precedes the view-holder lookup, which gives null for a
        // position with no bound holder.
        rowText(list, 0, R.id.orderPart);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return shadowOf(orders).getNextStartedActivity();
    }

    @Test
    public void recordsAReceiptForAnAcceptedOrder() {
        logIn("1", "0");
        // Tab 2 holds the accepted orders, and its row opens RecordPurchaseReceipt.
        Intent receipt = tapFirstRow(2);
        RecordPurchaseReceipt screen = Robolectric.buildActivity(RecordPurchaseReceipt.class, receipt).setup().get();
        assertEquals("Brake Disc", ((TextView) screen.findViewById(R.id.part_name)).getText().toString());
        assertEquals("KES 3500", ((TextView) screen.findViewById(R.id.total_price)).getText().toString());

        MaterialSpinner methods = screen.findViewById(R.id.methodPay);
        // Position 1 of the dropdown is Mpesa; its screen gets the method, price and model as
        // extras.
        methods.getListView().performItemClick(null, 1, 0);
        Intent paid = shadowOf(screen).getNextStartedActivity();
        assertEquals(Mpesa_Receipts.class.getName(), paid.getComponent().getClassName());
        assertEquals("Mpesa", paid.getStringExtra("paymethod"));
        assertEquals("3500", paid.getStringExtra("price"));
        assertEquals("Axio", paid.getStringExtra("models"));
    }

    @Test
    public void aReceiptTotalsPricesWithDecimalsAndThousandsSeparators() {
        // Commas are dropped and decimals kept: 1500.50 × 2 + 500.00 = 3501.00, shown as KES 3501.
        Intent order = new Intent().putExtra("partPrice", "1,500.50").putExtra("quantity", "2").putExtra("servicePrice", "500.00");
        RecordPurchaseReceipt screen = Robolectric.buildActivity(RecordPurchaseReceipt.class, order).setup().get();
        assertEquals("KES 3501", ((TextView) screen.findViewById(R.id.total_price)).getText().toString());
    }

    @Test
    public void theBlankPaymentOptionIsRefusedAndTheReminderShowsOnEachStart() {
        ActivityController<RecordPurchaseReceipt> controller = Robolectric.buildActivity(RecordPurchaseReceipt.class).setup();
        MaterialSpinner methods = controller.get().findViewById(R.id.methodPay);
        // The dropdown leaves out the item shown, so this first pick at position 0 is a real
        // method, and the screen it starts is discarded. The blank option is then at position 0,
        // and the second pick is refused.
        methods.getListView().performItemClick(null, 0, 0);
        shadowOf(controller.get()).getNextStartedActivity();
        methods.getListView().performItemClick(null, 0, 0);
        assertEquals("Select a valid payment option", ShadowToast.getTextOfLatestToast());

        // Dismissed, so that the next latest dialog can only come from the restart.
        ShadowDialog.getLatestDialog().dismiss();
        // The stop-and-start cycle makes the screen show its reminder again when it starts.
        controller.pause().stop().restart().start();
        TextView reminder = ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.content_text);
        assertEquals(true, ShadowDialog.getLatestDialog().isShowing());
        assertEquals(true, reminder.getText().toString().startsWith("Record a purchase receipt only if"));
    }

    @Test
    public void confirmsAnInstallationAndRemindsOfIt() throws Exception {
        logIn("1", "0");
        // Tab 3's row opens Conpur for order 9.
        Intent confirm = tapFirstRow(3);
        Conpur conpur = Robolectric.buildActivity(Conpur.class, confirm).setup().get();
        // carDetails fills once the user's cars have loaded; every test waits for this before
        // entering a code.
        waitFor("the user's cars", () -> !conpur.carDetails.isEmpty());
        ((EditText) conpur.findViewById(R.id.etpin)).setText("mcf1");
        // The code was typed in lowercase and is still accepted, so the check ignores case.
        conpur.findViewById(R.id.btnconpart).performClick();
        Dialog mileage = ShadowDialog.getLatestDialog();
        // The part mileage is already filled with 60000 when the dialog opens.
        assertEquals("60000", ((EditText) mileage.findViewById(R.id.partMileage)).getText().toString());
        ((EditText) mileage.findViewById(R.id.vehicleMileage)).setText("91000");
        mileage.findViewById(R.id.btngarage1).performClick();
        waitFor("the dashboard", () -> shadowOf(conpur).peekNextStartedActivity() != null);
        assertEquals("Part Installation recorded successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Dashboardnav.class.getName(), shadowOf(conpur).getNextStartedActivity().getComponent().getClassName());
        // Order 9 is marked installed, and its mileage is stored under the order's id.
        assertEquals("1", Store.str(backend.store().byId("orders", "9"), "part_installation_status"));
        assertEquals("91000", Store.str(backend.store().find("part_mileages", "order_id", "9"), "vehicle_mileage"));

        AlarmManager alarms = (AlarmManager) conpur.getSystemService(Context.ALARM_SERVICE);
        // Sends the scheduled alarm's PendingIntent directly, then idles the main looper so the
        // broadcast runs and posts the notification.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) conpur.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Part installation", shadowOf(reminder).getContentTitle().toString());

        // Reusing the same intent confirms order 9 a second time, which is refused.
        Conpur again = Robolectric.buildActivity(Conpur.class, confirm).setup().get();
        waitFor("the user's cars", () -> !again.carDetails.isEmpty());
        ((EditText) again.findViewById(R.id.etpin)).setText("MCF1");
        again.findViewById(R.id.btnconpart).performClick();
        Dialog mileageAgain = ShadowDialog.getLatestDialog();
        ((EditText) mileageAgain.findViewById(R.id.vehicleMileage)).setText("91000");
        mileageAgain.findViewById(R.id.btngarage1).performClick();
        // Waits until the success toast has been replaced by a later one.
        waitFor("the refusal", () -> !ShadowToast.getTextOfLatestToast().startsWith("Part"));
        assertEquals("An error occurred, please try again", ShadowToast.getTextOfLatestToast());
    }

    /** Conpur for the first confirmed order of user 1, with its mileage dialog open (the latest dialog). */
    private static Conpur withMileageDialog() {
        // Logs in here, since tapFirstRow needs the login in place before Orders is built.
        logIn("1", "0");
        Conpur conpur = Robolectric.buildActivity(Conpur.class, tapFirstRow(3)).setup().get();
        waitFor("the user's cars", () -> !conpur.carDetails.isEmpty());
        ((EditText) conpur.findViewById(R.id.etpin)).setText("MCF1");
        conpur.findViewById(R.id.btnconpart).performClick();
        return conpur;
    }

    @Test
    public void confirmAndRemindNeedsBothMileagesAndSavesThePartsOne() {
        Conpur conpur = withMileageDialog();
        Dialog mileage = ShadowDialog.getLatestDialog();
        // Pressed with only the prefilled part mileage, so it is refused with a SweetAlert title.
        mileage.findViewById(R.id.btngarage1).performClick();
        assertEquals("Please fill in the part mileage and the vehicle mileage first", dialogTitle());
        ((EditText) mileage.findViewById(R.id.vehicleMileage)).setText("91000");
        mileage.findViewById(R.id.btngarage1).performClick();
        waitFor("the dashboard", () -> shadowOf(conpur).peekNextStartedActivity() != null);
        // The part mileage saved is the prefilled 60000, which the test never typed.
        assertEquals("60000", Store.str(backend.store().find("part_mileages", "order_id", "9"), "part_mileage"));
    }

    @Test
    public void aLostConnectionWhileConfirmingLeavesTheScreenUp() {
        Conpur conpur = withMileageDialog();
        Dialog mileage = ShadowDialog.getLatestDialog();
        ((EditText) mileage.findViewById(R.id.vehicleMileage)).setText("91000");
        // the connection drops while the mileages are being saved, and stays down
        backend.route("POST", "/api/save-mileage", req -> {
            // Stopping inside the handler makes this request fail partway through, and every later
            // request fails too.
            backend.stop();
            throw new java.io.IOException("connection lost");
        });
        mileage.findViewById(R.id.btngarage).performClick();
        waitFor("the failed save", () -> !mileage.isShowing());
        // Pressed again after the dialog has closed; its handler still runs and this time ends in
        // the failed confirmation.
        mileage.findViewById(R.id.btngarage).performClick();
        waitFor("the failed confirmation", () -> !conpur.progressDialog.isShowing());
    }

    @Test
    public void aConfirmationTheServerRefusesSaysSoAndSavesNoMileage() {
        // The route is replaced before the screen opens, so the first confirmation is refused.
        backend.route("POST", "/api/confirm-purchase", req -> BackendServer.ok(BackendServer.obj("success", false)));
        Conpur conpur = withMileageDialog();
        Dialog mileage = ShadowDialog.getLatestDialog();
        ((EditText) mileage.findViewById(R.id.vehicleMileage)).setText("91000");
        mileage.findViewById(R.id.btngarage1).performClick();
        // showedToast matches any toast shown so far, not only the latest.
        waitFor("the refusal", () -> ShadowToast.showedToast("An error occurred, please try again"));
        // Order 9 has no mileage record, so after the refusal the mileage is not saved.
        assertNull(backend.store().find("part_mileages", "order_id", "9"));
    }

    @Test
    public void aWrongRegistrationCodeIsRefused() {
        logIn("1", "0");
        // Built straight from an intent carrying a registration, so no Orders screen is needed.
        Conpur conpur = Robolectric.buildActivity(Conpur.class, new Intent().putExtra("reg_numbers", "KCC 111A")).setup().get();
        waitFor("the user's cars", () -> !conpur.carDetails.isEmpty());
        ((EditText) conpur.findViewById(R.id.etpin)).setText("MCF2");
        conpur.findViewById(R.id.btnconpart).performClick();
        // Read without waiting, so the refusal is shown within the click.
        assertEquals("Error, please enter a valid registration code", ShadowToast.getTextOfLatestToast());
    }
}
