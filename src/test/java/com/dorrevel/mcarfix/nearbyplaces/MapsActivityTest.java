/*
 * Checks the nearby-places map screen against place searches and details answered by the test
 * backend. The @Before step grants fine location, builds MapsActivity, captures the GoogleMap from
 * the map fragment and idles the looper so that callback has run. Each test feeds a GPS fix
 * through the shadow LocationManager, waits for the RecyclerView of places, and then reads the
 * markers and camera from the map. tapRow sends real touch events to a laid-out row so the
 * adapter's own click handling runs.
 */
package com.dorrevel.mcarfix.nearbyplaces;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevel.mcarfix.BackendTest;
import com.dorrevel.mcarfix.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

import server.BackendServer;

public class MapsActivityTest extends BackendTest {

    /**
     * The controller is kept so a test can drive pause, stop and destroy itself.
     */
    private ActivityController<MapsActivity> controller;
    private MapsActivity activity;
    private GoogleMap map;
    private RecyclerView rows;

    @Before
    public void openTheMap() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller = Robolectric.buildActivity(MapsActivity.class).setup();
        activity = controller.get();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        shadowOf(Looper.getMainLooper()).idle();
        rows = activity.findViewById(R.id.contactList);
    }

    @Test
    public void showsThePoliceStationsNearTheFirstFixAndFocusesATappedOne() {
        // A disclaimer dialog is already shown when the screen opens, before any fix.
        AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Disclaimer", shadowOf(disclaimer).getTitle().toString());

        fixAt(-1.2864, 36.8172);
        waitFor("the place rows", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        // The start marker, then one per police station within 5 km; the camera rests on the last.
        assertEquals(List.of("Marker in Nairobi", "Central Police Station", "Kilimani Police Station"), titles());
        assertEquals(-1.2925, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(14f, map.getCameraPosition().zoom, 0);

        assertEquals("Kilimani Police Station", rowText(rows, 1, R.id.nearbyPlaceName));
        tapRow(1);
        // Index 3 is a fourth marker added after the three listed, so tapping a row adds a red
        // marker at that place and zooms the camera to 17.
        Marker focused = map.getMarkers().get(3);
        assertEquals("Kilimani Police Station", focused.getTitle());
        assertEquals(36.7845, focused.getPosition().longitude, 1e-9);
        assertEquals(BitmapDescriptorFactory.HUE_RED, focused.getIcon().getHue(), 0);
        assertEquals(17f, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void switchesToHospitalsAndOpensAndClosesTheSheet() {
        fixAt(-1.2864, 36.8172);
        waitFor("the police rows", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);

        activity.findViewById(R.id.nav_hospital).performClick();
        // After switching, only the two hospital markers remain, so the start marker and the
        // police markers were cleared.
        waitFor("the hospital rows", () -> map.getMarkers().size() == 2 && rows.getAdapter().getItemCount() == 2);
        assertEquals("hospital", ((TextView) activity.findViewById(R.id.idPlaceText)).getText().toString());
        assertEquals(List.of("Nairobi Hospital", "Kenyatta National Hospital"), titles());
        tapRow(0);
        // Tapping a row adds one more marker to the two hospitals.
        assertEquals(3, map.getMarkers().size());

        TextView sheetButton = activity.findViewById(R.id.bottomsheetbtn);
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(activity.findViewById(R.id.bottom_sheet));
        sheetButton.performClick();
        // idleFor moves the looper clock forward 2 seconds so the sheet finishes settling before
        // its state and the button text are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        assertEquals("Close Sheet", sheetButton.getText().toString());
        sheetButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
    }

    @Test
    public void aFixFarFromEveryPlaceListsNothing() {
        // This fix is far from every backend place, so the list is empty and only the start marker
        // is placed; the camera latitude is asserted exactly.
        fixAt(0.5, 34.0);
        waitFor("the empty list", () -> rows.getAdapter() != null);
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals(List.of("Marker in Nairobi"), titles());
        assertEquals(-1.0, map.getCameraPosition().target.latitude, 0);
    }

    @Test
    public void placesWhoseDetailsFailAreListedWithTheirOwnPositions() {
        // Every details request now fails with a 500, yet the row and the tapped marker still get
        // the same longitude 36.7845 seen when details succeed.
        backend.route("GET", "/maps/api/place/details/json", req -> BackendServer.fail(500, "Server error"));
        fixAt(-1.2864, 36.8172);
        waitFor("the place rows", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        assertEquals("Kilimani Police Station", rowText(rows, 1, R.id.nearbyPlaceName));
        tapRow(1);
        assertEquals(36.7845, map.getMarkers().get(3).getPosition().longitude, 1e-9);
    }

    @Test
    public void leavingStopsTheLocationUpdatesOfEverySearch() {
        // Two more categories are opened before leaving, so requests from three searches exist;
        // after destroy neither provider may hold any of them.
        activity.findViewById(R.id.nav_hospital).performClick();
        activity.findViewById(R.id.nav_towing).performClick();
        controller.pause().stop().destroy();
        LocationManager locations = activity.getApplicationContext().getSystemService(LocationManager.class);
        assertEquals(List.of(), shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER));
        assertEquals(List.of(), shadowOf(locations).getLocationRequests(LocationManager.NETWORK_PROVIDER));
    }

    private void fixAt(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation delivers the fix to the listeners registered with the shadow
        // LocationManager for its provider.
        shadowOf(activity.getApplicationContext().getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    private List<String> titles() {
        // Titles in the order the map returns its markers; the assertions compare whole lists, so
        // order matters.
        return map.getMarkers().stream().map(Marker::getTitle).toList();
    }

    /** A finger's tap on row position of the (laid out) list. */
    private void tapRow(int position) {
        // The result is discarded; the call comes first so that findViewHolderForAdapterPosition
        // finds a holder, which is null for a row that is not laid out.
        rowText(rows, position, R.id.nearbyPlaceName);
        View row = rows.findViewHolderForAdapterPosition(position).itemView;
        // Aims at the row's centre in the list's coordinates; for example left 0, width 400, top
        // 100 and height 80 give x 200 and y 140.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP 50 ms after DOWN at the same point is read as a tap, not a move or a long press.
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
