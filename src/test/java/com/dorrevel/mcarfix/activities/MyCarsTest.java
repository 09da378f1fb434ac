/*
 * Drives the car screens through Robolectric against the test backend from BackendTest. A user is
 * logged in by writing the login preferences, the car list is opened, and taps on its first row
 * give the intents that build the details, renewal and sale screens. Requests finish off the main
 * thread, so each step waits on a dialog or field before it asserts. Photos are fed in by
 * answering the screen's content request with registered streams. They are checked afterwards by
 * fetching the stored files back from the backend and reading the name appended to each.
 */
package com.dorrevel.mcarfix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevel.mcarfix.BackendTest;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.payments.PaymentModes;
import com.dorrevel.mcarfix.views.ImgPart2;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import cn.pedant.SweetAlert.SweetAlertDialog;
import server.Store;

/** My cars, a car's details and insurance, selling a car (issue 11). */
public class MyCarsTest extends BackendTest {

    /** MyCars for this user, once its list (or its message) has arrived. */
    private MyCars myCars(String userId) {
        // commit() writes synchronously, so the id is in place before the activity reads it during
        // setup; every user here gets role "0".
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit()
                .putString("id", userId).putString("role", "0").commit();
        // setup() runs create, start and resume, so the list request is already under way when it
        // returns; the progress dialog hiding is the sign that its answer or message has arrived.
        MyCars screen = Robolectric.buildActivity(MyCars.class).setup().get();
        waitFor("my cars", () -> !screen.progressDialog.isShowing());
        return screen;
    }

    /** Taps a control in the first car's row and returns the screen it starts. */
    private Intent tapFirstCar(String userId, int control) {
        MyCars screen = myCars(userId);
        RecyclerView list = screen.findViewById(R.id.recylcerViewMyCars);
        // The text is discarded; the call comes before the view-holder lookup, which gives null
        // for a position with no bound holder.
        rowText(list, 0, R.id.myCarRegNumber);
        // A control of 0 taps the whole row, since no resource id is 0; any other value taps that
        // child of the row.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        (control == 0 ? row : row.findViewById(control)).performClick();
        // Takes the intent off the shadow's queue of started activities, so a later call only sees
        // what was started after this.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The first car's details, once the subscription check has answered. */
    private ViewCarDetails details(String userId) {
        // A whole-row tap is used, so a fresh MyCars is built and loaded before the details open.
        ViewCarDetails screen = Robolectric.buildActivity(ViewCarDetails.class, tapFirstCar(userId, 0)).setup().get();
        // progressDialog4 hides once the subscription check has answered or failed; the
        // unreachable-backend test relies on the failing case.
        waitFor("the subscription check", () -> !screen.progressDialog4.isShowing());
        return screen;
    }

    /** A subscribed car's details, after a tap on its current policy. */
    private ViewCarDetails askForThePolicy(String reg, String userId) {
        // Must come before the details open, because the subscription check runs while the screen
        // is built.
        backend.markCarSubscribed(reg);
        ViewCarDetails screen = details(userId);
        // Only asks for the policy; each caller waits for its own expected outcome.
        screen.findViewById(R.id.btn_updatedetails).performClick();
        return screen;
    }

    private static String started(Activity screen) {
        // Consumes the next started intent and throws a NullPointerException if nothing was
        // started.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    private static void confirm(Dialog dialog) {
        // Runs whatever confirm handler the screen gave that SweetAlert dialog.
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    /** A one-pixel PNG, followed by the photo's name so that each photo's content is its own. */
    private static byte[] photo(String name) {
        // Decoded on every call, so each caller gets its own array to extend.
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        // Grows the array by one byte per character of the name; ISO-8859-1 writes each char as
        // one byte, so the lengths match. For "front.jpg" the result is the PNG length plus 9.
        byte[] out = Arrays.copyOf(png, png.length + name.length());
        System.arraycopy(name.getBytes(StandardCharsets.ISO_8859_1), 0, out, png.length, name.length());
        return out;
    }

    /** Answers the image picker with these photos and confirms the "n Images Selected" dialog. */
    private static void pick(Activity screen, String... names) {
        // Takes the screen's pending request for images off the queue, which means the screen must
        // already have asked for them.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        ClipData clip = null;
        for (String name : names) {
            Uri uri = Uri.parse("content://photos/" + name);
            // The supplier builds a new stream on each open, so the screen can read the same URI
            // more than once.
            shadowOf(screen.getContentResolver()).registerInputStreamSupplier(uri,
                    () -> new ByteArrayInputStream(photo(name)));
            // The first name creates the ClipData and later names are added as items, so one name
            // gives a one-item clip.
            if (clip == null) {
                clip = ClipData.newRawUri(name, uri);
            } else {
                clip.addItem(new ClipData.Item(uri));
            }
        }
        Intent result = new Intent();
        result.setClipData(clip);
        // Delivered as if the picker returned OK; the screen then shows its count dialog, which
        // the next line confirms.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, result);
        confirm(ShadowDialog.getLatestDialog());
    }

    private static void grantPhotoPermissions() {
        // Granted on the application shadow, so every permission check the screen makes after this
        // sees both as held.
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Picks the first item of the spinner's dropdown (the item after the one shown). */
    private static void choose(MaterialSpinner spinner) {
        spinner.getListView().performItemClick(null, 0, 0);
    }

    private static String get(String path) throws Exception {
        // Reads the whole response from the test backend; ISO-8859-1 maps each byte to one char,
        // so photo bytes round-trip unchanged.
        return new String(new URL("http://localhost:8089" + path).openStream().readAllBytes(), StandardCharsets.ISO_8859_1);
    }

    /** The name a photo served at this path was picked under. */
    private static String photoAt(String path) throws Exception {
        // photo("") is the bare PNG, so this skips exactly that prefix; get decodes with the same
        // charset, so what remains is the picked name.
        return get(path).substring(photo("").length);
    }

    @Test
    public void myCarsListsTheUsersCarsAndOpensOneWithItsDetails() {
        // User 1 owns one car in the backend's data.
        RecyclerView list = myCars("1").findViewById(R.id.recylcerViewMyCars);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Toyota Axio", rowText(list, 0, R.id.myCarMakeModel));

        // details opens its own MyCars and taps the first row, so this checks that the row opens
        // that car's record.
        ViewCarDetails screen = details("1");
        assertEquals("KCC 111A", ((TextView) screen.findViewById(R.id.carReg)).getText().toString());
        assertEquals("89000", ((TextView) screen.findViewById(R.id.new_mileage)).getText().toString());
        assertEquals("Jane Wanjiru", ((TextView) screen.findViewById(R.id.carowner)).getText().toString());
        screen.findViewById(R.id.viewrenewals).performClick();
        assertEquals(UserRenewals.class.getName(), started(screen));
    }

    @Test
    public void anAccountWithNoCarSeesTheBackendsMessage() {
        // User 3 owns no car, so the screen shows the backend's message in a SweetAlert dialog
        // instead of filling the list.
        myCars("3");
        assertEquals("Car(s) not found", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
    }

    @Test
    public void myCarsWithoutConnectionLeavesTheListEmpty() {
        // Stopped before the screen is built, so the request fails and no adapter is ever set.
        backend.stop();
        RecyclerView list = myCars("1").findViewById(R.id.recylcerViewMyCars);
        assertEquals(null, list.getAdapter());
    }

    @Test
    public void anUnsubscribedCarIsSentToTheRenewalPayment() {
        ViewCarDetails screen = details("1");
        // User 1's car starts unsubscribed, so the check ends in the payment prompt.
        waitFor("the payment prompt", () -> screen.errorDialog != null && screen.errorDialog.isShowing());
        // Kept so that it can still be confirmed after a second dialog replaces errorDialog.
        SweetAlertDialog prompt = screen.errorDialog;
        screen.findViewById(R.id.btn_updatedetails).performClick();
        // Tapping for the policy runs the check again, which replaces errorDialog instead of
        // showing a policy, so insurance_company stays null.
        waitFor("the second check", () -> screen.errorDialog != prompt);
        assertEquals(null, screen.insurance_company);

        // Confirming the first prompt starts the payment screen with the car's registration and
        // the renewal class type.
        confirm(prompt);
        Intent payment = shadowOf(screen).getNextStartedActivity();
        assertEquals(PaymentModes.class.getName(), payment.getComponent().getClassName());
        assertEquals("KCC 111A", payment.getStringExtra("reg_number"));
        assertEquals("renewalPayment", payment.getStringExtra("classType"));
    }

    @Test
    public void aSubscribedCarShowsItsCurrentPolicyAndSticker() {
        ViewCarDetails screen = askForThePolicy("KCC 111A", "1");
        // insurance_company stays null until the policy answer is shown.
        waitFor("the policy", () -> screen.insurance_company != null);

        assertEquals("Jubilee Insurance", screen.insurance_company.getText().toString());
        assertEquals("JUB/MCP/2026/08812", screen.etpolicyno.getText().toString());
        // The policy appears in a dialog, which is the latest one shown.
        Dialog policy = ShadowDialog.getLatestDialog();
        assertEquals("365 days", ((TextView) policy.findViewById(R.id.duration)).getText().toString());
        policy.findViewById(R.id.btnViewSticker).performClick();
        Intent sticker = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImgPart2.class.getName(), sticker.getComponent().getClassName());
        assertEquals("sticker_kcc111a.jpg", sticker.getStringExtra("part_img"));
    }

    @Test
    public void aCarWithoutAPolicyShowsTheNoPolicyMessage() {
        // This car belongs to user 5 and has no policy in the backend, even though it is marked
        // subscribed.
        ViewCarDetails screen = askForThePolicy("KDB 222B", "5");
        waitFor("the message", () -> screen.errorDialog != null);
        assertEquals("Sorry, you do not have an active insurance policy.Please contact an agent.",
                ((TextView) screen.errorDialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
    }

    @Test
    public void aNewPhotoIsUploadedAndShownInMyCars() throws Exception {
        ViewCarDetails screen = details("1");
        // The car has no image before any upload, so viewing it only shows a toast.
        screen.findViewById(R.id.btn_view_photo).performClick();
        assertEquals("No image available", ShadowToast.getTextOfLatestToast());

        grantPhotoPermissions();
        screen.findViewById(R.id.btn_update_photo).performClick();
        pick(screen, "front.jpg");
        // peek leaves the intent queued, so started() can still read it next.
        waitFor("my cars again", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(MyCars.class.getName(), started(screen));
        assertEquals("Image Updated Successfully", ShadowToast.getTextOfLatestToast());

        // A fresh MyCars fetches the list again, so the row shows the stored image.
        RecyclerView list = myCars("1").findViewById(R.id.recylcerViewMyCars);
        rowText(list, 0, R.id.myCarRegNumber);
        ImageView shown = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.myCarImage);
        waitFor("the new photo", () -> shown.getDrawable() != null);
        // The stored file name comes from car 1's record, and the served bytes end with the picked
        // name, so the uploaded content is the one stored.
        assertEquals("front.jpg", photoAt("/CarImages/" + Store.str(backend.store().byId("cars", "1"), "car_image")));
    }

    @Test
    public void anUnreachableBackendLeavesTheDetailsOpen() {
        // The car's intent is taken while the backend is up, and the backend is stopped before the
        // details open.
        Intent car = tapFirstCar("1", 0);
        backend.stop();
        ViewCarDetails screen = Robolectric.buildActivity(ViewCarDetails.class, car).setup().get();
        waitFor("the subscription check", () -> !screen.progressDialog4.isShowing());
        grantPhotoPermissions();
        screen.findViewById(R.id.btn_update_photo).performClick();
        pick(screen, "front.jpg");
        // After the count dialog is confirmed, the updating dialog is the latest one; the test
        // passes if it closes despite the failed upload.
        Dialog updating = ShadowDialog.getLatestDialog();
        waitFor("the upload", () -> !updating.isShowing());
    }

    @Test
    public void renewingOffersTheCompaniesAgentsAndBrokersAndABrokerIsAskedForAPolicy() {
        backend.markCarSubscribed("KCC 111A");
        ViewCarDetails screen = details("1");
        // The three lists fill asynchronously; 4, 3 and 3 are the counts in the backend's data.
        waitFor("the insurers", () -> screen.insuranceCompaniesList.size() == 4
                && screen.insuranceAgentsList.size() == 3 && screen.insuranceBrokersList.size() == 3);
        // Called with null as its view; it opens a dialog with one spinner per kind of insurer.
        screen.renewInsurance(null);
        // Choosing the first company starts Insurancebranches with that company's name as an
        // extra.
        choose(ShadowDialog.getLatestDialog().findViewById(R.id.renew_insurance));
        Intent company = shadowOf(screen).getNextStartedActivity();
        assertEquals(Insurancebranches.class.getName(), company.getComponent().getClassName());
        assertEquals("Jubilee Insurance", company.getStringExtra("insurance_name"));

        screen.renewInsurance(null);
        choose(ShadowDialog.getLatestDialog().findViewById(R.id.renew_broker));
        SelectPolicy policy = Robolectric.buildActivity(SelectPolicy.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        // Submitting before a type and a duration are chosen is refused with a toast.
        policy.findViewById(R.id.btnSRR).performClick();
        assertEquals("Please select your insurance type and the required duration", ShadowToast.getTextOfLatestToast());

        choose(policy.findViewById(R.id.policytype));
        assertTrue(((TextView) policy.findViewById(R.id.tvpolicyexplain)).getText().toString().startsWith("Third Party: "));
        choose(policy.findViewById(R.id.policyduration));
        policy.findViewById(R.id.btnSRR).performClick();
        // selectedDialog is set once the broker request has been answered.
        waitFor("the broker's answer", () -> policy.selectedDialog != null);
        assertEquals("Message sent successfully", ShadowToast.getTextOfLatestToast());
        com.google.gson.JsonObject asked = backend.store().all("broker_requests").get(0);
        // The four stored fields are joined into one string, so a single assertion shows every
        // mismatch together.
        assertEquals("car 1, broker 3, Third Party, 1 year", "car " + Store.str(asked, "car_id") + ", broker "
                + Store.str(asked, "broker_id") + ", " + Store.str(asked, "policy_type") + ", " + Store.str(asked, "policy_duration"));
    }

    @Test
    public void aCarPutOnSaleAppearsAmongTheCarsOnSale() throws Exception {
        // Passing R.id.myCarSell makes tapFirstCar press the row's sell control, whose intent
        // opens SellCar.
        SellCar screen = Robolectric.buildActivity(SellCar.class, tapFirstCar("1", R.id.myCarSell)).setup().get();
        ((EditText) screen.findViewById(R.id.unitPrice)).setText("850000");
        // A price alone is not enough, because a submit without photos is refused.
        screen.submit(null);
        assertEquals("Fields Can Not Be Empty", ShadowToast.getTextOfLatestToast());

        grantPhotoPermissions();
        screen.selectPhoto(null);
        // Both photos are given in one pick, so the clip carries two items.
        pick(screen, "side.jpg", "rear.jpg");
        screen.submit(null);
        // The screen finishes after a successful post, and isFinishing is polled until then.
        waitFor("the sale", screen::isFinishing);
        assertEquals("Vehicle was posted successfully", ShadowToast.getTextOfLatestToast());

        JSONObject sale = new JSONObject(get("/api/cars/onsale")).getJSONArray("msg").getJSONObject(0);
        assertEquals("KCC 111A", sale.getJSONObject("car_registration").getString("reg_number"));
        assertEquals("850000", sale.getString("price"));
        // images holds stored file names separated by colons; the assertion expects four, whose
        // contents name the picks in the order side, rear, side, rear.
        String[] photos = sale.getString("images").split(":");
        assertEquals("side.jpg rear.jpg side.jpg rear.jpg", String.join(" ", photoAt("/CarSaleImages/" + photos[0]),
                photoAt("/CarSaleImages/" + photos[1]), photoAt("/CarSaleImages/" + photos[2]), photoAt("/CarSaleImages/" + photos[3])));
    }
}
