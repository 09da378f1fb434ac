/*
 * Drives the repair screens end to end under Robolectric against the test backend: warning lights
 * and symptom lookups lead to garage or mechanic searches, then to a profile and finally to the
 * damage report. Static helpers set up the shared state that the screens read: the "login"
 * preferences, granted permissions and a simulated GPS fix. They also act as a user would, picking
 * from spinners and suggestion lists and following the next started activity. Each test opens a
 * screen, acts on it, and then checks either the next Intent's extras or what the backend stored.
 * The offline tests stop the backend and only wait for the screen's dialogs to close.
 */
package com.dorrevel.mcarfix.activities;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.dorrevel.mcarfix.BackendTest;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.model.CarMakesModel;
import com.dorrevel.mcarfix.payments.PaymentModes;
import com.dorrevel.mcarfix.views.PermitView;
import com.dorrevel.mcarfix.views.StaticRead;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import server.BackendServer;

/** Warning lights, symptoms, garages, mechanics and damage reports (issue 9). */
public class RepairServiceTest extends BackendTest {

    static final Intent WARNING = new Intent().putExtra("warnHeading", "Oil Pressure Warning");
    /**
     * Resource ids of the SweetAlert dialog's title text and confirm button, used to read and
     * press the app's alert dialogs.
     */
    static final int TITLE = cn.pedant.SweetAlert.R.id.title_text, CONFIRM = cn.pedant.SweetAlert.R.id.confirm_button;

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs the screen through create, start and resume, so its views exist and its
        // first network calls have been sent before the test acts on it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static Intent next(Activity activity, Class<?> expected) {
        // Takes the next started Intent off the activity's queue, so calling this twice expects
        // two separate launches.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void login() {
        // Writes the same "login" preferences the screens read the signed-in user from; commit()
        // writes them synchronously, so they are in place before any screen opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit()
                .putString("id", "1").putString("role", "0").putString("email", "jane.wanjiru@example.com").commit();
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Location on and granted, the device last seen at lat/lng. */
    static void locateAt(double lat, double lng) {
        grant(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // Both location permissions are granted first, so screens that check them go straight to
        // reading the simulated position.
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService("location");
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The simulated location becomes the provider's last known position, which the search
        // screens read as the device's place.
        shadowOf(manager).simulateLocation(location);
    }

    /** Picks an item from a spinner's dropdown, which hides the item shown. */
    static void pick(MaterialSpinner spinner, String text) {
        int index = spinner.getItems().indexOf(text);
        // The dropdown hides the selected item, so every entry after it moves up one place. With
        // items [Select Car, KCC 111A] and index 0 selected, "KCC 111A" is at index 1, which is
        // greater than 0, so position 0 is clicked.
        spinner.getListView().performItemClick(null, index > spinner.getSelectedIndex() ? index - 1 : index, 0);
    }

    /** Types a suggestion and picks it from the suggestions. */
    @SuppressWarnings("unchecked")
    static void pick(AutoCompleteTextView field, String text) {
        field.setText(text);
        // A throwaway ListView backed by the field's own adapter gives the click listener a parent
        // whose items are the suggestions, as a real dropdown would.
        ListView suggestions = new ListView(field.getContext());
        suggestions.setAdapter(field.getAdapter());
        // ArrayAdapter.getPosition returns -1 for text that is not among the suggestions, and that
        // -1 is then passed on as the clicked position.
        int position = ((ArrayAdapter<String>) field.getAdapter()).getPosition(text);
        field.getOnItemClickListener().onItemClick(suggestions, null, position, position);
    }

    static String dialogTitle() {
        // Reads the title of whichever dialog was shown last, so it must be called right after the
        // dialog under test appears.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(TITLE)).getText().toString();
    }

    static void spinnersFilled(MaterialSpinner cars, MaterialSpinner specs) {
        waitFor("cars and specialities", () -> cars.getItems() != null && specs.getItems() != null);
        // The car spinner holds a placeholder plus the signed-in user's single car, and the
        // speciality spinner holds six entries in all.
        assertEquals(List.of("Select Car", "KCC 111A"), cars.getItems());
        assertEquals(6, specs.getItems().size());
    }

    List<JsonObject> stored(String collection) {
        // Reads are made while holding the store's monitor, the same lock every store read in
        // these tests takes.
        synchronized (backend.store()) {
            return backend.store().all(collection);
        }
    }

    String tokensOf(String userId) {
        synchronized (backend.store()) {
            return backend.store().byId("users", userId).get("tokens").getAsString();
        }
    }

    @Test
    public void aWarningLightOpensTheRepairChoicesWithItsText() {
        Troubleshooting menu = open(Troubleshooting.class, new Intent());
        menu.findViewById(R.id.btnWarningLights).performClick();
        DashboardWarnings warnings = open(DashboardWarnings.class, next(menu, DashboardWarnings.class));
        RecyclerView list = warnings.findViewById(R.id.recycleWarnings);
        // The warning list is built on the screen itself, with no backend wait, and has 25 rows;
        // row 1 is the coolant warning picked below.
        assertEquals(25, list.getAdapter().getItemCount());
        assertEquals("Coolant Temp Warning", rowText(list, 1, R.id.warnHead));

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.relaClick).performClick();
        CustomRepair repair = open(CustomRepair.class, next(warnings, CustomRepair.class));
        repair.findViewById(R.id.btnmech).performClick();
        // The heading of the tapped row, not the class's WARNING constant, is what reaches the
        // mechanic search.
        assertEquals("Coolant Temp Warning", next(repair, MechanicsFix.class).getStringExtra("warnHeading"));
        repair.findViewById(R.id.btnautogarage).performClick();
        // The garage search gets the description held by the repair screen, under the key
        // warnDescription.
        assertEquals(repair.warnDescriptor, next(repair, FilterSearchGarage.class).getStringExtra("warnDescription"));
    }

    Symptom looksLike() {
        Troubleshooting menu = open(Troubleshooting.class, new Intent());
        menu.findViewById(R.id.btnLooksLike).performClick();
        return open(Symptom.class, next(menu, Symptom.class));
    }

    @Test
    public void aSymptomGivesItsPartsAndAPartItsCauses() {
        locateAt(-1.2864, 36.8172);
        // Fine location is denied after locateAt granted it, so the later mechanic search has to
        // ask for permission first.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(ACCESS_FINE_LOCATION);
        Symptom screen = looksLike();
        assertEquals("Looks Like", ((TextView) screen.findViewById(R.id.title_here)).getText().toString());
        pick(screen.symptomTxt, "White smoke from exhaust");
        pick(screen.whenTxt, "When starting the engine");
        pick(screen.whereTxt, "Exhaust pipe");
        waitFor("the parts", () -> screen.parts.getItems().size() == 3);
        // Picking the same place again repeats the lookup; the test waits for that second answer
        // and then checks that the parts were not duplicated.
        pick(screen.whereTxt, "Exhaust pipe");
        waitFor("the second answer", () -> !screen.progressDialog.isShowing());
        // Three entries: the placeholder and the two parts for that symptom, timing and place.
        assertEquals(List.of("Select Part Name", "Head Gasket", "Valve Stem Seals"), screen.parts.getItems());

        pick(screen.parts, "Head Gasket");
        waitFor("the causes", () -> screen.causesTxt.getItems().size() == 3);
        assertEquals("Engine overheating", screen.causesTxt.getItems().get(1));
        screen.findViewById(R.id.btnInspect).performClick();
        assertEquals("Head Gasket", next(screen, Carpart2.class).getStringExtra("part_name"));

        screen.findViewById(R.id.btnRepair).performClick();
        // The repair dialog offers a mechanic button; pressing it starts a location permission
        // request, because fine location is denied.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnmech).performClick();
        waitFor("the permission request", () -> shadowOf(screen).getLastRequestedPermission() != null);
        shadowOf(screen).getNextStartedActivity(); // the system's permission prompt
        grant(ACCESS_FINE_LOCATION);
        // Result 0 is PackageManager.PERMISSION_GRANTED, so the screen continues with the search
        // it was waiting to run.
        screen.onRequestPermissionsResult(503, new String[]{ACCESS_FINE_LOCATION}, new int[]{0});
        waitFor("the mechanic search", () -> shadowOf(screen).peekNextStartedActivity() != null);
        next(screen, MechanicsFix.class);
    }

    @Test
    public void aFieldLeftWithoutAPickIsRefused() {
        Symptom screen = looksLike();
        screen.symptomTxt.requestFocus();
        // Moving focus from the symptom field without picking a suggestion is what triggers the
        // "not found" dialog.
        screen.whenTxt.requestFocus();
        assertEquals("Sorry, Symptom not Found", dialogTitle());
        screen.findViewById(R.id.btnInspect).performClick();
        // With no fields picked, Inspect shows the validation dialog and starts nothing.
        assertEquals("One of the required fields is empty or has invalid details", dialogTitle());
    }

    @Test
    public void aPartsCausesFillItsDropdownAndOfflineLookupsFailQuietly() {
        Symptom screen = looksLike();
        pick(screen.symptomTxt, "White smoke from exhaust");
        pick(screen.whenTxt, "When starting the engine");
        pick(screen.whereTxt, "Exhaust pipe");
        waitFor("the parts", () -> screen.parts.getItems().size() == 3);
        pick(screen.parts, "Head Gasket");
        waitFor("the causes", () -> screen.causesTxt.getItems().size() == 3);
        assertEquals(2, screen.causesTxt.getListView().getCount()); // both causes; the shown placeholder is left out

        // From here the backend is down, so both the cause lookup and the part lookup fail; the
        // test only requires that the progress dialog closes and that no network calls are still
        // running.
        backend.stop();
        pick(screen.parts, "Valve Stem Seals");
        pick(screen.whereTxt, "Exhaust pipe");
        waitFor("both failures", () -> !screen.progressDialog.isShowing()
                && AndroidNetworking.getClient().dispatcher().runningCallsCount() == 0);
        // Runs the main-thread callbacks the failed calls posted, so any crash in them surfaces
        // inside this test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSubscribedCarFindsTheGaragesNearTheDevice() {
        login();
        // Without this mark the car counts as unsubscribed and the renewal dialog appears instead
        // of the search.
        backend.markCarSubscribed("KCC 111A");
        locateAt(-1.2864, 36.8172);
        FilterSearchGarage filter = open(FilterSearchGarage.class, WARNING);
        spinnersFilled(filter.spinnerReg, filter.spinnerSpec);
        pick(filter.spinnerReg, "KCC 111A");
        // The proceed button is pressed only after the subscription check has set the flag.
        waitFor("the subscription", () -> filter.subscribed);
        pick(filter.spinnerSpec, "Brakes and suspension");
        filter.findViewById(R.id.btnProceed).performClick();

        Mechanics garages = open(Mechanics.class, next(filter, Mechanics.class));
        RecyclerView list = garages.findViewById(R.id.recyclerGarages);
        waitFor("the garages", () -> list.getAdapter().getItemCount() > 0);
        assertEquals("Kiptoo Auto Garage", rowText(list, 0, R.id.garageName));
        assertEquals("Westlands Service Centre", rowText(list, 1, R.id.garageName)); // not the dealer between them
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        grant(RECORD_AUDIO);
        Mechprofile profile = open(Mechprofile.class, next(garages, Mechprofile.class));
        RatingBar bar = profile.ratingBar;
        // Waits until three loads have finished: the garage's average rating of 4.5, the stored
        // tokens for user "2" reading "4", and the resolved address.
        waitFor("rating, token and address", () -> bar.getRating() == 4.5f && tokensOf("2").equals("4") && profile.address != null);
        // fromUser is true, so this acts as the user rating the garage 3 stars. The new rating is
        // stored as the third entry, at index 2, after the two ratings already in the store.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 3f, true);
        waitFor("the user's rating", () -> stored("ratings").size() > 2);
        assertEquals("3.0", stored("ratings").get(2).get("ratings").getAsString());
        assertEquals("08:00 - 18:00", profile.tvWorkHrs.getText().toString());
        // The slider keeps its images in a private "posters" list, read here by reflection; the
        // garage has two.
        assertEquals(2, ((List<?>) ReflectionHelpers.getField(profile.findViewById(R.id.poster_slider), "posters")).size());

        profile.tvphone.performClick();
        // The phone tap starts a dial Intent with a tel: URI, not an app screen, so the data
        // string is checked instead of the class.
        assertEquals("tel:0722000001", shadowOf(profile).getNextStartedActivity().getDataString());
        profile.findViewById(R.id.btnReadMore).performClick();
        assertEquals("Kiptoo Auto Garage", next(profile, StaticRead.class).getStringExtra("name"));
        profile.findViewById(R.id.btnWebsite).performClick();
        assertEquals("http://kiptoogarage.example.com", shadowOf(profile).getNextStartedActivity().getDataString());
        profile.findViewById(R.id.btnMap).performClick();
        assertEquals("Tom Mboya Street, Nairobi", next(profile, ShowAccidentLocation.class).getStringExtra("formatted_address"));
        profile.tvRequest.performClick();
        Intent damage = next(profile, DamageDescription.class);
        assertEquals("KCC 111A", damage.getStringExtra("car_reg"));
        // The request carries both the car picked on the filter screen and the warning heading the
        // search began with.
        assertEquals("Oil Pressure Warning", damage.getStringExtra("warnHeading"));
    }

    @Test
    public void anUnsubscribedCarIsSentToRenewal() {
        login();
        // Opened with no warning extras; Proceed before both spinners are picked only shows a
        // toast.
        FilterSearchGarage filter = open(FilterSearchGarage.class, new Intent());
        filter.findViewById(R.id.btnProceed).performClick();
        assertEquals("Please select both fields", ShadowToast.getTextOfLatestToast());
        spinnersFilled(filter.spinnerReg, filter.spinnerSpec);
        pick(filter.spinnerReg, "KCC 111A");
        // The car was not marked subscribed, so the check opens the renewal dialog, whose confirm
        // button leads to payment.
        waitFor("the renewal dialog", () -> filter.errorDialog != null);
        filter.errorDialog.findViewById(CONFIRM).performClick();
        Intent pay = next(filter, PaymentModes.class);
        assertEquals("KCC 111A", pay.getStringExtra("reg_number"));
        assertEquals("renewalPayment", pay.getStringExtra("classType"));
    }

    @Test
    public void offlineTheCarsAndTheSubscriptionCheckFailQuietly() {
        login();
        FilterSearchGarage filter = open(FilterSearchGarage.class, WARNING);
        spinnersFilled(filter.spinnerReg, filter.spinnerSpec);
        // The backend is stopped after the car list has loaded, so only the subscription check
        // fails on this screen.
        backend.stop();
        pick(filter.spinnerReg, "KCC 111A");
        waitFor("the failed check", () -> !filter.progressDialog.isShowing());
        // A second screen opened while offline fails its first car-list load instead; both
        // failures must close their dialogs.
        FilterSearchGarage offline = open(FilterSearchGarage.class, WARNING);
        waitFor("the failed car list", () -> !offline.loadingDialog.isShowing());
    }

    @Test
    public void grantingTheMicrophoneGoesOnToTheEstimate() {
        // RECORD_AUDIO has not been granted yet, so the request tap asks for the microphone
        // instead of moving on.
        Mechprofile profile = open(Mechprofile.class, new Intent().putExtra("dealer_id", "2"));
        profile.tvRequest.performClick();
        assertEquals(RECORD_AUDIO, shadowOf(profile).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(profile).getNextStartedActivity(); // the system's permission prompt
        grant(RECORD_AUDIO);
        // A granted result for request code 0 lets the profile go on to the damage description.
        profile.onRequestPermissionsResult(0, new String[]{RECORD_AUDIO}, new int[]{0});
        // The profile's dealer_id extra is passed on as mechanic_id.
        assertEquals("2", next(profile, DamageDescription.class).getStringExtra("mechanic_id"));
    }

    @Test
    public void aSpecialityFindsTheMechanicsNearTheDevice() {
        login();
        locateAt(-1.2864, 36.8172);
        MechanicsFix fix = open(MechanicsFix.class, WARNING);
        spinnersFilled(fix.spinnerReg, fix.spinnerSpec);
        // Both spinners are picked with the car first; the mechanics list is only expected once
        // both are set.
        pick(fix.spinnerReg, "KCC 111A");
        pick(fix.spinnerSpec, "Auto electrical");
        waitFor("the mechanics", () -> fix.recyclerView.getAdapter() != null);
        // Two mechanics are near the simulated position; the tap below opens row 1, Otieno.
        assertEquals(2, fix.recyclerView.getAdapter().getItemCount());
        assertEquals("Grace Wambui", rowText(fix.recyclerView, 0, R.id.mechName));
        fix.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        grant(RECORD_AUDIO);
        MechanicsProfile profile = open(MechanicsProfile.class, next(fix, MechanicsProfile.class));
        assertEquals("Otieno Mechanic", profile.tvmechnames.getText().toString());
        // The profile loads services, car makes and the token update separately, so the test waits
        // for all three.
        waitFor("services, makes and token", () -> profile.servicesArray.size() == 3
                && profile.carMakesArray.size() == 2 && tokensOf("3").equals("4"));
        profile.btnSpecialization.performClick();
        Dialog services = ShadowDialog.getLatestDialog();
        assertEquals(3, ((ListView) services.findViewById(R.id.list_services)).getAdapter().getCount());
        ((AlertDialog) services).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor("the car models", () -> ShadowDialog.getLatestDialog() != services);
        ListView makes = ShadowDialog.getLatestDialog().findViewById(R.id.list_services);
        assertEquals("Toyota", ((CarMakesModel) makes.getAdapter().getItem(0)).getMake());

        profile.findViewById(R.id.btnPermit).performClick();
        // The permit extra is a full image URL pointing at the local test backend.
        assertEquals("http://localhost:8089/MechanicImages/otieno_permit.jpg",
                next(profile, PermitView.class).getStringExtra("permit_image"));
        profile.tvMechRequest.performClick();
        Intent damage = next(profile, DamageDescription.class);
        assertEquals("KCC 111A", damage.getStringExtra("car_reg"));
        assertEquals("Oil Pressure Warning", damage.getStringExtra("warnHeading"));
    }

    @Test
    public void noMechanicNearTheDeviceIsSaid() {
        login();
        // A position far from the stored mechanics, so the search comes back empty and the screen
        // shows its "near you" dialog.
        locateAt(-0.0917, 34.7680);
        MechanicsFix fix = open(MechanicsFix.class, new Intent());
        spinnersFilled(fix.spinnerReg, fix.spinnerSpec);
        pick(fix.spinnerSpec, "Auto electrical");
        waitFor("the answer", () -> fix.errorDialog != null && fix.errorDialog.isShowing());
        assertEquals("Dear motorist, no mechanic was found near you", dialogTitle());
    }

    @Test
    public void aMechanicWithoutServicesIsListedAndAPlainRefusalShowsTheFixedText() {
        login();
        locateAt(-1.2864, 36.8172);
        JsonArray found = new JsonArray();
        // The overridden search returns a mechanic with only an id and a name and no services,
        // which the list must still accept as one row.
        found.add(BackendServer.obj("id", "3", "fullname", "Otieno Mechanic"));
        backend.route("POST", "/api/search/mechanics", req -> BackendServer.ok(BackendServer.obj("success", true, "message", found)));
        MechanicsFix fix = open(MechanicsFix.class, new Intent());
        spinnersFilled(fix.spinnerReg, fix.spinnerSpec);
        pick(fix.spinnerSpec, "Auto electrical");
        waitFor("the mechanics", () -> fix.recyclerView.getAdapter() != null);
        assertEquals(1, fix.recyclerView.getAdapter().getItemCount());

        // A 404 with a server message; the dialog shows the screen's own fixed title, not that
        // message.
        backend.route("POST", "/api/search/mechanics", req -> BackendServer.fail(404, "No mechanic near you"));
        pick(fix.spinnerSpec, "Brakes and suspension");
        waitFor("the answer", () -> fix.errorDialog.isShowing());
        assertEquals("Dear motorist, no mechanic was found", dialogTitle());
    }

    @Test
    public void aGrantWithNoKnownPositionSearchesNothing() {
        login();
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService("location");
        // The provider is enabled, but no location is simulated or granted, so there is no last
        // known position.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MechanicsFix fix = open(MechanicsFix.class, new Intent());
        spinnersFilled(fix.spinnerReg, fix.spinnerSpec);
        pick(fix.spinnerSpec, "Auto electrical");
        waitFor("the permission request", () -> shadowOf(fix).getLastRequestedPermission() != null);
        grant(ACCESS_FINE_LOCATION);
        // Permission is granted, but with no position the search is skipped. The screen's
        // errorDialog stays null, as the assertion below checks.
        fix.onRequestPermissionsResult(200, new String[]{ACCESS_FINE_LOCATION}, new int[]{0});
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fix.errorDialog); // getMechanics, which makes it, did not run
    }

    @Test
    public void offlineTheMechanicScreenStaysOpen() {
        login();
        locateAt(-1.2864, 36.8172);
        backend.stop();
        MechanicsFix fix = open(MechanicsFix.class, new Intent());
        waitFor("the cars", () -> !fix.loadingDialog.isShowing());
        // The subscription check and the search are called directly, since the spinners never fill
        // while the backend is down.
        fix.checkSubscribed("KCC 111A");
        waitFor("the subscription", () -> !fix.progressDialog.isShowing());
        fix.search();
        // A failed search sets errorDialog and closes the progress dialog, leaving the screen
        // open.
        waitFor("the search", () -> fix.errorDialog != null && !fix.progressDialog.isShowing());
    }

    static Intent mechanic() {
        // new Intent(WARNING) copies the shared constant, so the extras added here do not leak
        // into other tests.
        return new Intent(WARNING).putExtra("mechanic_id", "3")
                .putExtra("carReg", "KCC 111A").putExtra("sname", "Brake repair,");
    }

    @Test
    public void requestingServiceAsksForTheMicrophoneAndKeepsTheCar() {
        MechanicsProfile profile = open(MechanicsProfile.class, mechanic());
        profile.tvMechRequest.performClick();
        assertEquals("Audio Permissions are required for the next step", ShadowToast.getTextOfLatestToast());
        shadowOf(profile).getNextStartedActivity(); // the system's permission prompt
        grant(RECORD_AUDIO);
        profile.onRequestPermissionsResult(3256, new String[]{RECORD_AUDIO}, new int[]{0});
        assertEquals("KCC 111A", next(profile, DamageDescription.class).getStringExtra("car_reg"));
    }

    DamageDescription describe(String text) {
        login();
        // Microphone, camera and storage are granted up front, so recording and the photo picker
        // start without permission prompts.
        grant(RECORD_AUDIO, CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        DamageDescription screen = open(DamageDescription.class, mechanic().putExtra("car_reg", "KCC 111A"));
        // The description field starts out filled with the warning heading from the Intent.
        assertEquals("Oil Pressure Warning", screen.editDescription.getText().toString());
        screen.editDescription.setText(text);
        return screen;
    }

    @Test
    public void aDamageReportIsStoredWithItsPhotosAndRecording() throws Exception {
        DamageDescription screen = describe("Oil light stays on");
        screen.btnRecord.performClick();
        assertEquals("Recording...", screen.txtAudio.getText().toString());
        screen.btnStop.performClick();
        File recording = new File(screen.getExternalCacheDir(), "recording.3gp");
        // Robolectric's recorder writes nothing, so a 3-byte file stands in at the path the screen
        // plays and uploads.
        Files.write(recording.toPath(), new byte[3]); // what the recorder would have written
        // Registers a 1000 ms clip at that path so the shadow media player can prepare and play
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        screen.btnPlay.performClick();
        assertEquals("Playing Audio", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.btnSelectImages).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        Intent picked = new Intent();
        for (int i = 1; i <= 2; i++) {
            Uri photo = Uri.parse("content://photos/" + i);
            // Photo i holds i bytes, so each uploaded image can be told apart by its length.
            byte[] bytes = new byte[i];
            shadowOf(screen.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(bytes));
            // The first URI creates the ClipData and later ones are appended, which gives the
            // picker result its multiple-selection form.
            if (i == 1) picked.setClipData(ClipData.newRawUri("photos", photo));
            else picked.getClipData().addItem(new ClipData.Item(photo));
        }
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, picked);
        // The screen reports the count of returned photos in a dialog that must be confirmed
        // before submitting.
        assertEquals("2 Images Selected", dialogTitle());
        ShadowDialog.getLatestDialog().findViewById(CONFIRM).performClick();

        screen.btnsubmit.performClick();
        waitFor("the report", () -> ShadowToast.showedToast("Service Description Submitted Successfully"));
        JsonObject report = stored("damage_reports").get(0);
        assertEquals("KCC 111A", report.get("reg_number").getAsString());
        assertEquals("Oil light stays on", report.get("desc").getAsString());
        assertEquals("3", report.get("mechanic_id").getAsString());
        // The stored image_3 upload is 1 byte long, the first photo's content; the audio upload is
        // the 3-byte recording.
        assertEquals(1, backend.uploadFile(report.get("image_3").getAsString()).length());
        assertEquals(3, backend.uploadFile(report.get("audio").getAsString()).length());
    }

    @Test
    public void anEmptyDescriptionIsRefused() {
        // A whitespace-only description counts as empty and is refused before anything is sent.
        DamageDescription screen = describe("  ");
        screen.btnsubmit.performClick();
        assertEquals("Please enter a description before proceeding", ShadowToast.getTextOfLatestToast());
    }
}
