/*
 * Checks booking a service at a nearby station and how the booking then appears in the
 * requested-bookings list and the dashboard badge. Sign-in, spinner picking and dialog lookup come
 * from ServicechecklistTest. The badge check opens the dashboard, waits until no "Loading ..."
 * dialog is still showing and then reads the badge's visibility. The two offline tests stop the
 * backend and require that each screen either closes its progress dialog or shows the error toast.
 */
package com.dorrevel.mcarfix.activities;

import static com.dorrevel.mcarfix.activities.ServicechecklistTest.dialog;
import static com.dorrevel.mcarfix.activities.ServicechecklistTest.login;
import static com.dorrevel.mcarfix.activities.ServicechecklistTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevel.mcarfix.BackendTest;
import com.dorrevel.mcarfix.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ServiceBookingTest extends BackendTest {

    /**
     * Opens a fresh bookings screen each time and waits until its list has an adapter, meaning the
     * backend has answered.
     */
    private static RecyclerView bookings() {
        RecyclerView list = Robolectric.buildActivity(RequestedBookings.class).setup().get().findViewById(R.id.recyclerBookings);
        waitFor("the bookings", () -> list.getAdapter() != null);
        return list;
    }

    private static boolean badgeShown() {
        Dashboardnav home = Robolectric.buildActivity(Dashboardnav.class).setup().get();
        waitFor("the bookings count", () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d.isShowing() && "Loading ...".equals(ServicechecklistTest.text(d, cn.pedant.SweetAlert.R.id.title_text))));
        return home.findViewById(R.id.new_dash_nav).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aBookedServiceIsListedWithItsFeesAndCounted() {
        login("1");
        // User "1" starts with no new booking, so the badge is hidden.
        assertEquals(false, badgeShown());
        Intent fromChecklist = new Intent(RuntimeEnvironment.getApplication(), ServiceBooking.class)
                .putExtra("lat", "-1.28").putExtra("lon", "36.81").putExtra("reg_number", "KCC 111A");
        ServiceBooking booking = Robolectric.buildActivity(ServiceBooking.class, fromChecklist).setup().get();
        waitFor("the stations", () -> booking.etoffstation.getItems() != null);
        assertEquals("Westlands Service Centre", booking.etoffstation.getItems().get(1));

        booking.findViewById(R.id.btnSubmitBooking).performClick();
        // Submitting before a station is picked only shows a toast, and nothing is sent.
        assertEquals("Please select a nearby station from the dropdown", ShadowToast.getTextOfLatestToast());

        pick(booking.etoffstation, 1);
        booking.findViewById(R.id.btnSubmitBooking).performClick();
        dialog("Service request sent to Westlands Service Centre")
                .findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Confirming the success dialog finishes the booking screen.
        assertTrue(booking.isFinishing());

        RecyclerView list = bookings();
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 is the user's earlier booking with its services and fees, and row 1 is the one
        // just made.
        assertEquals("Services: Engine Oil,Oil Filter,labour=1500,vat=800,discount=0", rowText(list, 0, R.id.bookingServices));
        assertEquals("KCC 111A", rowText(list, 1, R.id.bookingVrn));
        assertEquals("Garage: Westlands Service Centre", rowText(list, 1, R.id.bookingRepName));
        // The new booking has no services chosen, so every fee reads zero.
        assertEquals("Services: labour=0,vat=0,discount=0", rowText(list, 1, R.id.bookingServices));
        // After the booking the dashboard shows the badge.
        assertEquals(true, badgeShown());
    }

    @Test
    public void stationsThatCannotBeFetchedLeaveTheBookingOpen() {
        login("1");
        backend.stop();
        ServiceBooking booking = Robolectric.buildActivity(ServiceBooking.class).setup().get();
        // With the backend stopped, the station load fails and the screen must only close its
        // progress dialog.
        waitFor("the stations", () -> !booking.progressDialog.isShowing());
    }

    @Test
    public void bookingsThatCannotBeFetchedShowAnError() {
        login("1");
        backend.stop();
        Robolectric.buildActivity(RequestedBookings.class).setup();
        waitFor("the toast", () -> ShadowToast.getLatestToast() != null);
        // A failed bookings fetch shows this fixed toast text.
        assertEquals("Something went wrong , try again", ShadowToast.getTextOfLatestToast());
    }
}
