/*
 * Fills the vehicle registration screen for motorist 5 and checks what the backend stores. open
 * writes the session and waits for the makes spinner to load, pick taps a spinner row by its text,
 * models waits for the models of the chosen make, and fillInWithAPhoto types the text fields and
 * returns a temporary photo through the picker. confirmRegister clicks Register, accepts the
 * confirmation and idles the main looper. The tests cover a full registration and a repeat of it,
 * the spinners' default values with a model left over from another make, and a submit with nothing
 * filled in.
 */
package com.dorrevel.mcarfix.authentication;

import static com.dorrevel.mcarfix.authentication.AccountsTest.session;
import static com.dorrevel.mcarfix.authentication.AccountsTest.started;
import static com.dorrevel.mcarfix.authentication.AccountsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.dorrevel.mcarfix.BackendTest;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.activities.Dashboardnav;
import com.google.gson.JsonObject;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import server.Store;

public class RegisterVehicleTest extends BackendTest {

    /** Picks the dropdown row showing this text, as a user taps it. */
    private static void pick(RegisterVehicle screen, int spinnerId, String text) {
        ListView rows = ((MaterialSpinner) screen.findViewById(spinnerId)).getListView();
        for (int row = 0; row < rows.getAdapter().getCount(); row++) {
            if (text.equals(rows.getAdapter().getItem(row).toString())) {
                // performItemClick passes null as the view and the row index as both position and
                // id, which is what the spinner's click listener receives.
                rows.performItemClick(null, row, row);
                return;
            }
        }
        // A missing entry fails the test at once instead of leaving the previous choice in place.
        throw new AssertionError("no row " + text);
    }

    private static void models(RegisterVehicle screen, String first) {
        MaterialSpinner models = screen.findViewById(R.id.spinnerCarModel);
        // The wait checks the second item's value, not just the size, so it cannot pass on the
        // previous make's model list, which is still shown while the new one loads.
        waitFor("the " + first + " models", () -> models.getItems() != null && models.getItems().size() > 1 && first.equals(models.getItems().get(1)));
    }

    private static void confirmRegister(RegisterVehicle screen) {
        screen.findViewById(R.id.btnRegisterCar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the confirm click posted, so a toast shown at once, such as "Please fill all
        // fields", can be read right after this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RegisterVehicle open() {
        // Motorist 5 with role 0 is signed in before the build, so the session exists when setup
        // runs.
        session("5", "0", "0755000004");
        RegisterVehicle screen = Robolectric.buildActivity(RegisterVehicle.class).setup().get();
        MaterialSpinner makes = screen.findViewById(R.id.spinnerCarType);
        // More than one item means the makes have arrived from the server.
        waitFor("the car makes", () -> makes.getItems().size() > 1);
        return screen;
    }

    /** Types the car's and owner's fields and picks a photo, confirming its dialog. */
    private static void fillInWithAPhoto(RegisterVehicle screen, String reg, String chassis, String engine) throws Exception {
        // Eight ids get eight texts in order: the three given numbers, then a fixed 1800, 42000
        // and 1600, then the owner's name and ID number.
        type(screen, new int[]{R.id.reg_numbery, R.id.chasis_number, R.id.engine_number, R.id.rating, R.id.current_millage,
                R.id.gross_weight, R.id.full_name, R.id.id_number},
                reg, chassis, engine, "1800", "42000", "1600", "Peter Kamau", "23456789");
        screen.findViewById(R.id.btnPickPhoto).performClick();
        // A three-byte temporary file is returned as the data URI of the intent the pick button
        // started; its bytes reach the server, where the test later finds the uploaded file.
        File photo = File.createTempFile("car", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Picking a photo opens a SweetAlertDialog, which must be confirmed before registering.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    @Test
    public void registersTheCarOfTheSecondMakePicked() throws Exception {
        // Storage and camera are granted before the screen opens, so the pick button can start its
        // picker straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        RegisterVehicle screen = open();
        // Nissan is picked first so the test can check that choosing Toyota reloads the models and
        // that the stored car carries Toyota and Premio.
        pick(screen, R.id.spinnerCarType, "Nissan");
        models(screen, "Note");
        pick(screen, R.id.spinnerCarType, "Toyota");
        models(screen, "Axio");
        pick(screen, R.id.spinnerCarModel, "Premio");
        pick(screen, R.id.type, "Other");
        pick(screen, R.id.body, "Hatchback");
        pick(screen, R.id.fuel, "Diesel");
        pick(screen, R.id.yom, "2015");
        pick(screen, R.id.color, "Silver");
        fillInWithAPhoto(screen, "KDE 555E", "NZT260-301234", "2ZR-778812");

        confirmRegister(screen);
        waitFor("the registration", () -> ShadowToast.showedToast("Car has been registered"));
        assertEquals(Dashboardnav.class.getName(), started(screen));
        assertTrue(screen.getSharedPreferences("login", 0).getBoolean("regCar", false));
        JsonObject car = backend.store().find("cars", "reg_number", "KDE 555E");
        // user_id 5 comes from the session, and reg_code is the value the server assigns; the
        // fields are joined with spaces so one assertion checks them all.
        assertEquals("5 Toyota Premio Other Hatchback 2015 MCF4", String.join(" ", Store.str(car, "user_id"), Store.str(car, "make"),
                Store.str(car, "model"), Store.str(car, "type"), Store.str(car, "body"), Store.str(car, "yom"), Store.str(car, "reg_code")));
        // The stored car_image name must resolve to a real file on the backend.
        assertTrue(backend.uploadFile(Store.str(car, "car_image")).isFile());

        // Sending the same car again is refused because the information already exists on the
        // server.
        confirmRegister(screen);
        waitFor("the refusal", () -> ShadowToast.showedToast("Information entered already exists"));
    }

    @Test
    public void theShownSpinnerValuesCountAndAnotherMakeAsksForItsModelAgain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        RegisterVehicle screen = open();
        pick(screen, R.id.spinnerCarType, "Nissan");
        models(screen, "Note");
        // Note stays selected as the model after the make changes to Toyota, so the first submit
        // is refused until a Toyota model is picked.
        pick(screen, R.id.spinnerCarModel, "Note");
        pick(screen, R.id.spinnerCarType, "Toyota");
        models(screen, "Axio");
        fillInWithAPhoto(screen, "KDE 556E", "NZT260-301235", "2ZR-778813");

        confirmRegister(screen);
        assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast());
        pick(screen, R.id.spinnerCarModel, "Premio");
        confirmRegister(screen);
        waitFor("the registration", () -> ShadowToast.showedToast("Car has been registered"));
        JsonObject car = backend.store().find("cars", "reg_number", "KDE 556E");
        // The spinners never touched are stored with the values they show by default: Motor
        // Vehicle, Sedan, Petrol, 2000 and White.
        assertEquals("Toyota Premio Motor Vehicle Sedan Petrol 2000 White", String.join(" ", Store.str(car, "make"), Store.str(car, "model"),
                Store.str(car, "type"), Store.str(car, "body"), Store.str(car, "fuel"), Store.str(car, "yom"), Store.str(car, "color")));
    }

    @Test
    public void withoutAPhotoItAsksForEveryField() {
        RegisterVehicle screen = open();
        confirmRegister(screen);
        assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast());
        // The count stays at 1, the car motorist 5 already had, so an empty form sends nothing.
        assertEquals(1, backend.store().where("cars", "user_id", "5").size());
    }
}
