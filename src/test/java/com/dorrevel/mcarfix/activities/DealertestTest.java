/*
 * Logs in as a dealer through OrdersTest.logIn and opens Dealertest. It checks the order lists,
 * the count badges on the bottom navigation, the drawer's destinations and logout, and how a
 * refused load, a failed load and a missing connection are reported in dialogs. open() is the
 * shared start; newOrder adds orders to the backend's store while the screen is running, to drive
 * the badges.
 */
package com.dorrevel.mcarfix.activities;

import static com.dorrevel.mcarfix.activities.OrdersTest.badge;
import static com.dorrevel.mcarfix.activities.OrdersTest.dialogTitle;
import static com.dorrevel.mcarfix.activities.OrdersTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.dorrevel.mcarfix.BackendTest;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.adapter.DealerCancelledAdapter;
import com.dorrevel.mcarfix.adapter.DealerConfirmAdapter;
import com.dorrevel.mcarfix.adapter.MotoristAdapter;
import com.dorrevel.mcarfix.authentication.Login;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.BackendServer;

public class DealertestTest extends BackendTest {

    private Dealertest dealer;
    private RecyclerView list;

    private void open() {
        logIn("4", "2");
        dealer = Robolectric.buildActivity(Dealertest.class).setup().get();
        list = dealer.findViewById(R.id.recylcerViewOrders);
        // A non-null adapter marks the end of the first load of price requests.
        waitFor("the price requests", () -> list.getAdapter() != null);
    }

    private Intent drawer(int item) {
        // Calls the listener directly instead of tapping the drawer, then returns the activity it
        // started, or null when none was started.
        dealer.onNavigationItemSelected(((NavigationView) dealer.findViewById(R.id.nav_view)).getMenu().findItem(item));
        return shadowOf(dealer).getNextStartedActivity();
    }

    private void newOrder(String dealerId, String status) {
        // The add holds the store's monitor, so it does not interleave with other code that
        // synchronises on the same store.
        synchronized (backend.store()) {
            backend.store().add("orders", BackendServer.obj("user_id", "5", "dealer_id", dealerId, "status", status));
        }
    }

    @Test
    public void listsTheDealersOrdersByStateWithLiveCountBadges() {
        open();
        assertEquals("Fetching requested prices", dialogTitle());
        assertEquals(MotoristAdapter.class, list.getAdapter().getClass());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Buyer: Jane Wanjiru 0712345678", rowText(list, 0, R.id.dealerOrderBuyer));

        // New orders are added only after notifyme holds four entries and one more second has
        // passed, so they arrive after the listeners' first snapshots, as the wait labels name
        // them.
        waitFor("the listeners", () -> dealer.getSharedPreferences("notifyme", 0).getAll().size() == 4);
        long settle = System.currentTimeMillis() + 1000;
        waitFor("the first snapshots", () -> System.currentTimeMillis() > settle);
        // Both orders are for dealer 4. Status 0 must set badge 0 to "1", status 4 must put some
        // count on badge 2, and badge 3 must stay empty.
        newOrder("4", "0");
        newOrder("4", "4");
        AHBottomNavigation nav = dealer.findViewById(R.id.navigationdealer);
        waitFor("the new-order badges", () -> badge(nav, 0).equals("1") && !badge(nav, 2).isEmpty());
        assertEquals("", badge(nav, 3));
        // An order for dealer 7, followed by 2.5 seconds of real time, must leave badge 0 at "1":
        // other dealers' orders are not counted.
        newOrder("7", "0");
        long poll = System.currentTimeMillis() + 2500;
        waitFor("another dealer's snapshot", () -> System.currentTimeMillis() > poll);
        assertEquals("1", badge(nav, 0));

        // Opening tab 2 must clear its badge and swap in the confirmed-orders adapter.
        nav.getChildAt(2).performClick();
        waitFor("the confirmed orders", () -> list.getAdapter() instanceof DealerConfirmAdapter);
        assertEquals("", badge(nav, 2));
        assertEquals("Buyer: Peter Kamau 0755000004", rowText(list, 0, R.id.dealerOrderBuyer));
    }

    @Test
    public void aRefusedOrFailedLoadClosesTheLoadingDialog() {
        // A 200 reply with success false: its message.msg text must become the dialog title, and
        // the loading dialog must close.
        backend.route("POST", "/api/order-history", req -> BackendServer.Response.json(200,
                BackendServer.obj("success", false, "message", BackendServer.obj("msg", "No orders found"))));
        logIn("4", "2");
        dealer = Robolectric.buildActivity(Dealertest.class).setup().get();
        waitFor("the refusal", () -> dialogTitle().equals("No orders found"));
        assertFalse(dealer.loadingDialog.isShowing());

        // With the backend stopped, the next tab's request fails to connect. That too must close
        // the loading dialog and show the generic error title.
        backend.stop();
        ((AHBottomNavigation) dealer.findViewById(R.id.navigationdealer)).getChildAt(1).performClick();
        waitFor("the connection error", () -> !dealer.loadingDialog.isShowing());
        assertEquals("An error occurred, please try again", dialogTitle());
    }

    @Test
    public void theDrawerOpensItsScreensAndLogsOut() {
        open();
        drawer(R.id.nav_cancel);
        waitFor("the cancelled orders", () -> list.getAdapter() instanceof DealerCancelledAdapter);
        assertEquals("Order MCF0005", rowText(list, 0, R.id.dealerOrderNumber));
        assertEquals(HowToPay.class.getName(), drawer(R.id.nav_howto).getComponent().getClassName());

        Intent login = drawer(R.id.nav_log);
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        // Logout must start Login with exactly these flags, empty the login preferences and finish
        // the dealer screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags());
        assertEquals(0, dealer.getSharedPreferences("login", 0).getAll().size());
        assertEquals(true, dealer.isFinishing());
    }

    @Test
    public void theSubscriptionsNeedAConnection() {
        open();
        // A null active network is how the shadow reports no connection. The subscriptions item
        // then starts nothing and only shows the dialog.
        shadowOf((ConnectivityManager) dealer.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(null, drawer(R.id.nav_sub));
        assertEquals("Check your internet connection and try again", dialogTitle());
    }
}
