/*
 * Tests the accident report screen against the test backend for a signed-in user with camera,
 * storage and location already granted. Before each test, the screen opens with caller coordinates
 * in the Intent and waits until the backend has filled both its vehicle and station spinners. The
 * tests then pick a car, which triggers a subscription check, choose a station and return photos
 * through the picker. Finally they read the stored accident, or check the dialog, toast or started
 * payment screen.
 */
package com.dorrevel.mcarfix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrevel.mcarfix.BackendTest;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.payments.PaymentModes;
import com.google.gson.JsonObject;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.List;

import server.Store;

/**
 * Each test starts from the screen built in openAsJane, with its two spinners already filled.
 */
public class ReportAccidentTest extends BackendTest {

    private ReportAccident activity;
    private MaterialSpinner vehicles, stations;

    @Before
    public void openAsJane() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION);
        app.getSharedPreferences("login", 0).edit().putString("id", "1").putString("role", "0").commit();
        // lat and lon are passed as strings and serve as the report's position until a GPS fix
        // arrives.
        Intent intent = new Intent(app, ReportAccident.class).putExtra("lat", "-1.2864").putExtra("lon", "36.8172");
        activity = Robolectric.buildActivity(ReportAccident.class, intent).setup().get();
        vehicles = activity.findViewById(R.id.tvcarreg);
        stations = activity.findViewById(R.id.etoffstation);
        waitFor("the spinners", () -> vehicles.getItems() != null && stations.getItems() != null);
    }

    @Test
    public void reportsAnAccidentWithFourPhotosOfASubscribedCar() {
        assertEquals(List.of("Select Police Station", "Central Police Station", "Parklands Police Station",
                "Kilimani Police Station"), stations.getItems());
        assertEquals(List.of("Select Vehicle", "KCC 111A"), vehicles.getItems());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-1.2870);
        fix.setLongitude(36.8180);
        fix.setTime(System.currentTimeMillis());
        // This fix lands after the screen is open, so the report uses it in place of the Intent's
        // coordinates.
        shadowOf(activity.getApplicationContext().getSystemService(LocationManager.class)).simulateLocation(fix);

        backend.markCarSubscribed("KCC 111A");
        // Position 0 of the dropdown is "KCC 111A", because the selected "Select Vehicle"
        // placeholder is left out.
        pick(vehicles, 0);
        waitFor("the subscription check", () -> ShadowToast.showedToast("Car has active subscription"));
        pick(stations, 1);
        ((EditText) activity.findViewById(R.id.emergency_contact)).setText(" 0711111111 ");
        pickPhotos(4);
        // Picking the fourth photo both confirms the count and submits, so the report is sent with
        // no separate button press.
        waitFor("the report", () -> ShadowToast.showedToast("Accident Reported Successfully"));

        JsonObject report = backend.store().all("accidents").get(0);
        assertEquals("1", Store.str(report, "car_id"));
        assertEquals("3", Store.str(report, "station_id"));
        assertEquals("0711111111", Store.str(report, "emergency"));
        // The latitude is the simulated fix's -1.2870, stored as "-1.287", not the Intent's
        // -1.2864.
        assertEquals("-1.287", Store.str(report, "lat"));
        assertNotNull(backend.uploadFile(Store.str(report, "img_4")));
    }

    @Test
    public void aReportBeforeTheFirstFixGivesTheCallersPlace() {
        backend.markCarSubscribed("KCC 111A");
        pick(vehicles, 0);
        waitFor("the subscription check", () -> ShadowToast.showedToast("Car has active subscription"));
        pickPhotos(4);
        waitFor("the report", () -> ShadowToast.showedToast("Accident Reported Successfully"));
        JsonObject report = backend.store().all("accidents").get(0);
        // No fix was simulated, so both coordinates come from the Intent's extras.
        assertEquals("-1.2864 36.8172", Store.str(report, "lat") + " " + Store.str(report, "lng"));
    }

    @Test
    public void aClosedReportStopsFollowingTheLocation() {
        ShadowLocationManager gps = shadowOf(activity.getSystemService(LocationManager.class));
        // A second screen is built and then destroyed; only the first one's location listener
        // should still be registered afterward.
        Robolectric.buildActivity(ReportAccident.class, activity.getIntent()).setup().destroy();
        assertEquals(1, gps.getLocationUpdateListeners().size());
    }

    @Test
    public void anUnreachableBackendLeavesTheReportOpen() {
        backend.stop();
        pick(vehicles, 0);
        // With the backend down the check fails, and the test only requires that the progress
        // dialog closes.
        waitFor("the subscription check", () -> !activity.progressDialog.isShowing());
    }

    @Test
    public void anUnsubscribedCarLeadsToTheRenewalPayment() {
        pick(vehicles, 0);
        // The car was not marked subscribed, so the check ends in the renewal dialog, matched by
        // its message's start.
        waitFor("the renewal dialog", () -> text(cn.pedant.SweetAlert.R.id.content_text).startsWith("Car subscription is used up"));
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent payment = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentModes.class.getName(), payment.getComponent().getClassName());
        assertEquals("KCC 111A", payment.getStringExtra("reg_number"));
        assertEquals("renewalPayment", payment.getStringExtra("classType"));
    }

    @Test
    public void refusesPhotosBeforeAVehicleAndFewerThanFour() {
        activity.findViewById(R.id.btnGallery).performClick();
        assertEquals("Please select vehicle first", title());
        // With no vehicle picked the gallery button only shows a dialog, and no picker is started.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());

        backend.markCarSubscribed("KCC 111A");
        pick(vehicles, 0);
        pickPhotos(3);
        // Three photos are refused after the count, and no accident reaches the store.
        assertEquals("Please select at least 4 images", title());
        assertTrue(backend.store().all("accidents").isEmpty());
    }

    /** Picks dropdown entry position (the shown item is left out of the dropdown). */
    private static void pick(MaterialSpinner spinner, int position) {
        // The position counts dropdown rows, which leave out the shown item; it is not the
        // spinner's item index.
        spinner.getListView().performItemClick(null, position, position);
    }

    private static String title() {
        return text(cn.pedant.SweetAlert.R.id.title_text);
    }

    private static String text(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Taps the photo button, answers the picker with count photos and confirms the count dialog. */
    private void pickPhotos(int count) {
        activity.findViewById(R.id.btnGallery).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        ClipData photos = null;
        for (int i = 1; i <= count; i++) {
            Uri uri = Uri.parse("content://media/external/images/media/" + i);
            // Each photo is a single byte equal to its number, so the stored uploads are distinct.
            shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{(byte) i}));
            if (photos == null) {
                photos = ClipData.newRawUri("photos", uri);
            } else {
                photos.addItem(new ClipData.Item(uri));
            }
        }
        Intent result = new Intent();
        result.setClipData(photos);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
        // The count dialog must show the returned number before it is confirmed; confirming it
        // continues the flow.
        assertEquals(count + " Images Selected", title());
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }
}
