/*
 * Drives the part-purchase screens end to end under Robolectric against the backend inherited from
 * BackendTest. Each test builds an activity, waits with waitFor for its background loads to land,
 * taps views, and then checks toasts, dialog titles and the intent the screen starts next. The
 * screens chain through those intents: the car-and-part chooser leads to the franchise list or the
 * part's details, the franchise list to the purchase screen, that to the dealers and a dealer's
 * profile, where a price request becomes an order row read back from the backend store. Shared
 * state is the "login" preferences written before every test and the backend, which some tests
 * stop to exercise offline paths.
 */
package com.dorrevel.mcarfix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevel.mcarfix.BackendTest;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.payments.PaymentModes;
import com.dorrevel.mcarfix.payments.SubscriptionOptions2;
import com.dorrevel.mcarfix.views.Imgpart;
import com.google.gson.JsonObject;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Function;

import server.BackendServer;
import server.Store;

/** Buying a part: from choosing the car and the part to a dealer's price request. */
public class PartsPurchaseTest extends BackendTest {

    /**
     * An image path passed as an extra; several tests expect it back unchanged in the intents the
     * screens start.
     */
    private static final String PHOTO = "/photos/part.jpg";
    /**
     * The Robolectric application whose preferences, granted permissions, location manager and
     * content resolver are what every screen under test sees.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so every screen starts with these login values; commit() writes
     * synchronously, so they are stored before the activity is built and reads them.
     */
    @Before
    public void logInJane() {
        // The user id "1" is what the stored order's user_id is checked against later, and regCar
        // true is what sends Carpart2's purchase button to NewSelectCategory rather than
        // PaymentModes.
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("id", "1").putString("role", "0")
                .putString("email", "jane.wanjiru@example.com").putBoolean("regCar", true).commit();
    }

    /** The device was last seen in Nairobi, near the seeded garages and the Nairobi dealer. */
    private void deviceInNairobi() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-1.2864);
        here.setLongitude(36.8172);
        // Delivers the fix through the shadow location manager, so screens that listen for
        // location or ask for the last position get these coordinates.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    @Test
    public void choosesACarAndAPartThenOpensTheFranchises() {
        // Granted before the activity is built, since the screen sets up location at creation.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        deviceInNairobi();
        // Makes the subscription check pass for this car, so no renewal dialog appears, unlike
        // aCarWithoutSubscriptionIsSentToRenewal.
        backend.markCarSubscribed("KCC 111A");
        // pickCar waits for the two cars and takes index 1, the "KCC 111A" expected in the
        // franchise extras below.
        NewSelectCategory screen = pickCar(Robolectric.buildActivity(NewSelectCategory.class).setup().get());
        AutoCompleteTextView name = screen.findViewById(R.id.etPartname);
        name.setText("bra");
        // Brake Disc is a Nissan part: only the Toyota's brake pads are offered.
        waitFor("the suggestions", () -> name.getAdapter().getCount() == 1);
        pick(name, 0);
        // Picking the suggestion both toasts name and number and fills the part number field from
        // it.
        assertEquals("Brake Pads 04465-12610", ShadowToast.getTextOfLatestToast());
        assertEquals("04465-12610", ((TextView) screen.findViewById(R.id.etPartnumber)).getText().toString());
        choose(screen.findViewById(R.id.partcondition), "New");
        // The click below is made only after the background subscription check has set subscribed,
        // so it does not race that network call.
        waitFor("the subscription check", () -> screen.subscribed);

        click(screen, R.id.btnProd);
        // extras joins the values with single spaces, so the device latitude set above shows up as
        // the "lat" extra -1.2864.
        assertEquals("Brake Pads KCC 111A Toyota New -1.2864",
                extras(started(screen, FranchiseList.class), "part_name", "reg_number", "car_make", "condition", "lat"));
        click(screen, R.id.btnPartFun);
        assertEquals("Brake Pads", extras(started(screen, Carpart2.class), "part_name"));
    }

    @Test
    public void proceedingNeedsACarAPartAndACondition() {
        NewSelectCategory screen = Robolectric.buildActivity(NewSelectCategory.class).setup().get();
        // Validation runs in a fixed order: car first, then a name, number or photo, then the
        // condition, each failure toasting and starting nothing.
        click(screen, R.id.btnProd);
        assertEquals("Please enter a valid vehicle registration", ShadowToast.getTextOfLatestToast());
        click(pickCar(screen), R.id.btnProd);
        assertEquals("Please enter either the part name,part number or take a photo to proceed with purchase.",
                ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(R.id.etPartnumber)).setText("04465-12610");
        click(screen, R.id.btnProd);
        assertEquals("Please select the part condition", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());

        // Called directly, with no view, and checked through the text of the latest dialog.
        screen.helpAid(null);
        assertEquals(screen.getString(R.string.overpart), text(ShadowDialog.getLatestDialog(), R.id.overView1));
    }

    @Test
    public void aCarWithoutSubscriptionIsSentToRenewal() {
        NewSelectCategory screen = pickCar(Robolectric.buildActivity(NewSelectCategory.class).setup().get());
        // String.valueOf turns a null text, while no dialog is up yet, into "null" so the wait
        // keeps polling instead of throwing.
        waitFor("the renewal dialog", () -> String.valueOf(text(ShadowDialog.getLatestDialog(),
                cn.pedant.SweetAlert.R.id.content_text)).startsWith("Car subscription is used up."));
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals("KCC 111A renewalPayment", extras(started(screen, PaymentModes.class), "reg_number", "classType"));
    }

    @Test
    public void offlineTheCarsAndTheSubscriptionCheckFailQuietly() {
        // With the backend stopped, the test passes only if both dialogs are dismissed before
        // waitFor gives up.
        backend.stop();
        NewSelectCategory screen = Robolectric.buildActivity(NewSelectCategory.class).setup().get();
        waitFor("the cars", () -> !screen.loadingDialog.isShowing());
        // Called directly because with no cars loaded no pick can trigger the check.
        screen.checkSubscribed("KCC 111A");
        waitFor("the subscription check", () -> !screen.progressDialog.isShowing());
    }

    @Test
    public void aClosedScreenNoLongerFollowsTheDevice() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        deviceInNairobi();
        ActivityController<NewSelectCategory> controller = Robolectric.buildActivity(NewSelectCategory.class).setup();
        // Exact equality works because the same double is fed in by deviceInNairobi.
        waitFor("the position", () -> controller.get().lat == -1.2864);
        controller.pause().stop().destroy();
        Location elsewhere = new Location(LocationManager.GPS_PROVIDER);
        elsewhere.setLatitude(-0.0917);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(elsewhere);
        // Idling runs any queued main-looper work, so a listener still registered would have
        // updated lat before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1.2864, controller.get().lat, 0);
    }

    @Test
    public void aPartPhotoFromTheGalleryGoesToTheFranchises() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        NewSelectCategory screen = pickCar(Robolectric.buildActivity(NewSelectCategory.class).setup().get());
        click(screen, R.id.btnPartCap);
        // The first item of the capture dialog leads to the document picker, not the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());

        Uri photo = Uri.parse("content://media/external/images/media/42");
        // The content resolver will hand back these four bytes for the picked URI; the assertion
        // below shows the screen copied them into the file named by image_path.
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream("jpeg".getBytes()));
        // Delivers the picker's result to the screen as if the user had chosen the photo.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        Intent next = started(screen, FranchiseList.class);
        assertEquals("jpeg", new String(Files.readAllBytes(new File(next.getStringExtra("image_path")).toPath())));
        assertEquals("KCC 111A", next.getStringExtra("reg_number"));
    }

    @Test
    public void aPartsFunctionAndImagesLeadToItsPurchase() {
        Carpart2 screen = carPart("Brake Pads");
        TextView function = screen.findViewById(R.id.tvfun);
        waitFor("the part's function", () -> function.getText().length() > 0);
        assertTrue(function.getText().toString().startsWith("Press against the brake discs"));
        click(screen, R.id.btnpartimage);
        // The image URL comes from the running backend; "part" is the type Imgpart is opened with.
        assertEquals("http://localhost:8089/PartImages/brake_pads.jpg part",
                extras(started(screen, Imgpart.class), "part_img", "type"));
        click(screen, R.id.btnpurchase);
        assertEquals("Brake Pads", extras(started(screen, NewSelectCategory.class), "part_name"));
    }

    @Test
    public void aPartsImageIsShown() {
        Carpart2 screen = carPart("Oil Filter");
        // Waits for the image lookup to finish, so the click below already has a URL to pass on.
        waitFor("the part's images", () -> screen.resulted);
        click(screen, R.id.btnpartimage);
        // Built from the exact intent Carpart2 started, so Imgpart gets the part_img extra.
        ImageView image = Robolectric.buildActivity(Imgpart.class, started(screen, Imgpart.class)).setup().get()
                .findViewById(R.id.imgpartImage);
        waitFor("the part's image", () -> image.getDrawable() != null);
    }

    @Test
    public void anUnknownPartHasNoImagesAndBuyingNeedsARegisteredCar() {
        // Overrides the @Before value for this test only, since preferences are written afresh
        // before every test.
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putBoolean("regCar", false).commit();
        Carpart2 screen = carPart("Flux Capacitor");
        waitFor("the toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals("No details are available for this part yet", ShadowToast.getTextOfLatestToast());
        click(screen, R.id.btnpartlocation);
        assertEquals("This image is currently not available.Please check next update.", title());
        click(screen, R.id.btnpurchase);
        // With regCar false, buying leads to PaymentModes instead of NewSelectCategory.
        started(screen, PaymentModes.class);
    }

    @Test
    public void aPartLookupWithoutConnectionLeavesTheScreenUp() {
        backend.stop();
        Carpart2 screen = carPart("Brake Pads");
        waitFor("the failed lookup", () -> !screen.progressDialog.isShowing());
        click(screen, R.id.btnpartimage);
        // After a failed lookup no image is known, so the image button shows the same unavailable
        // dialog.
        assertEquals("This image is currently not available.Please check next update.", title());
    }

    @Test
    public void franchisesNearTheUserLeadToThePurchase() {
        FranchiseList screen = franchises("-1.2864", "36.8172");
        RecyclerView list = screen.findViewById(R.id.recycler_franchise);
        waitFor("the franchises", () -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Toyota Genuine Parts", rowText(list, 0, R.id.franchiseName));
        assertEquals("Total: 1", rowText(list, 0, R.id.franchiseTotal));
        // The row click forwards the list's own extras, with image_path carried on as order_image.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Brake Pads 04465-12610 KCC 111A " + PHOTO,
                extras(started(screen, PurchaseNewPart.class), "part_name", "part_number", "reg_number", "order_image"));

        // A second screen at 0,0 finds no franchise and only toasts.
        franchises("0.0", "0.0");
        waitFor("the toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals("No franchise found near you", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFranchiseSearchFailingWithoutAMessageObjectOrConnectionLeavesTheScreenUp() {
        // The franchise search answers with a 500, so the server-error path runs; only the loading
        // dialog's dismissal is checked.
        backend.route("POST", "/api/search/franchise", req -> BackendServer.fail(500, "Server error"));
        FranchiseList screen = franchises("-1.2864", "36.8172");
        waitFor("the server error", () -> !screen.loadingDialog.isShowing());
        // Then the same screen is opened with no backend at all, covering the connection-failure
        // path.
        backend.stop();
        FranchiseList offline = franchises("-1.2864", "36.8172");
        waitFor("the connection error", () -> !offline.loadingDialog.isShowing());
    }

    @Test
    public void aRegisteredCarAndAConditionLeadToTheDealers() {
        PurchaseNewPart screen = purchase("KCC 111A");
        choose(screen.findViewById(R.id.partcondition), "New");
        click(screen, R.id.btnselectdealer);
        // The dealers screen is started only after the car lookup returns; peekNextStartedActivity
        // does not consume the intent, so started() can still read it.
        waitFor("the dealers screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        // The condition chosen as "New" arrives as "new", and the year 2012 comes from the
        // backend's record of the car.
        assertEquals("Toyota 2012 new Brake Pads " + PHOTO, extras(started(screen, Authorised_Dealers.class),
                "car_type", "yom", "part_condition", "part_name", "order_image"));
    }

    @Test
    public void purchaseNeedsAConditionAndARegisteredCar() {
        PurchaseNewPart screen = purchase("KZZ 999Z");
        click(screen, R.id.btnselectdealer);
        // The condition is checked before the car, so this dialog shows without any backend call.
        assertEquals("Please select part condition", title());
        choose(screen.findViewById(R.id.partcondition), "Used");
        click(screen, R.id.btnselectdealer);
        // An unknown registration gets the register dialog, and SubscriptionOptions2 is started
        // next.
        waitFor("the register dialog", () -> "Please register a car before proceeding ".equals(title()));
        started(screen, SubscriptionOptions2.class);
    }

    @Test
    public void withoutAPartTheCarIsNotLookedUp() {
        // No part_name extra is given.
        PurchaseNewPart screen = Robolectric.buildActivity(PurchaseNewPart.class,
                new Intent(app, PurchaseNewPart.class).putExtra("reg_number", "KCC 111A")).setup().get();
        waitFor("the cars", () -> !screen.progressDialog.isShowing());
        choose(screen.findViewById(R.id.partcondition), "New");
        click(screen, R.id.btnselectdealer);
        assertEquals("Dear valued customer, this part is currently unavailable. ", title());
        // The dismissed progress dialog shows no car lookup was started for the missing part.
        assertFalse(screen.progressDialog.isShowing());
    }

    @Test
    public void anUnreachableBackendLeavesThePurchaseOpen() {
        backend.stop();
        PurchaseNewPart screen = purchase("KCC 111A");
        waitFor("the cars", () -> !screen.progressDialog.isShowing());
        choose(screen.findViewById(R.id.partcondition), "New");
        click(screen, R.id.btnselectdealer);
        // Both the car load and the car-details lookup must end with the progress dialog
        // dismissed.
        waitFor("the car's details", () -> !screen.progressDialog.isShowing());
    }

    @Test
    public void aDealersOfferTakesAPriceRequestThatBecomesAnOrder() {
        Dealerprofile screen = dealerProfile(null);
        TextView price = screen.findViewById(R.id.unitPrice);
        TextView phone = screen.findViewById(R.id.tvdealerphone);
        // Price and phone are awaited together, as either may arrive first.
        waitFor("the price and the address", () -> "3500".equals(price.getText().toString())
                && "0744000003".equals(phone.getText().toString()));
        // The dealer's user record, id 4 as dealerProfile checks, must show tokens of "4" before
        // going on, so the profile's charge has landed.
        waitFor("the token charge", () -> "4".equals(Store.str(backend.store().byId("users", "4"), "tokens")));
        click(screen, R.id.btnopenmap);
        assertEquals("Kirinyaga Road, Nairobi", extras(started(screen, ShowAccidentLocation.class), "formatted_address"));

        // A lower-case code is accepted here; the photo test uses upper case.
        JsonObject order = requestPrice(screen, "2", "mcf1");
        // The dialog shows its title as HTML, where the newline is a space.
        String number = Store.str(order, "order_number");
        assertEquals("Your price request has been sent to Nairobi Auto Spares Ltd Your Price Request number is " + number, title());
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Confirming the dialog opens the orders screen.
        started(screen, Orders.class);
        // Stored as the seeded orders are, with the car's year and chassis number.
        assertEquals("0 1 4 new 2012 NZE141-6012346", joined(key -> Store.str(order, key),
                "status", "user_id", "dealer_id", "part_condition", "yom", "chasis_frame", "order_image"));
    }

    @Test
    public void aPriceRequestWithAPhotoIsCheckedThenSent() throws Exception {
        File photo = File.createTempFile("part", ".jpg");
        Files.write(photo.toPath(), "jpeg".getBytes());
        Dealerprofile screen = dealerProfile(photo.getPath());
        click(screen, R.id.btnorder);
        // Clicking with quantity and code empty shows this dialog and sends nothing.
        assertEquals("One of the required fields is empty", title());
        ((EditText) screen.findViewById(R.id.txtquantity)).setText("1");
        ((EditText) screen.findViewById(R.id.txtvrc)).setText("MCF2");
        click(screen, R.id.btnorder);
        // the screen's own loads may toast after it: look among every toast shown
        waitFor("the refusal", () -> ShadowToast.showedToast("The registration code does not match this car"));

        JsonObject order = requestPrice(screen, "1", "MCF1");
        // With no part name given, the order is stored under this name and the photo is uploaded.
        assertEquals("As per image", Store.str(order, "part_name"));
        assertEquals("jpeg", new String(Files.readAllBytes(backend.uploadFile(Store.str(order, "order_image")).toPath())));
    }

    @Test
    public void priceRequestsWithoutConnectionLeaveTheScreenUp() {
        backend.stop();
        // Covers both request paths, without a photo and with one, each needing its progress
        // dialog dismissed.
        for (String photo : new String[]{null, PHOTO}) {
            // Opened directly, without the dealers list, since only the failure paths are checked.
            Dealerprofile screen = Robolectric.buildActivity(Dealerprofile.class,
                    new Intent(app, Dealerprofile.class).putExtra("order_image", photo)).setup().get();
            waitFor("the price lookup", () -> !screen.progressDialog.isShowing());
            ((EditText) screen.findViewById(R.id.txtquantity)).setText("1");
            ((EditText) screen.findViewById(R.id.txtvrc)).setText("MCF1");
            click(screen, R.id.btnorder);
            waitFor("the failed request", () -> !screen.progressDialog.isShowing());
        }
    }

    private static NewSelectCategory pickCar(NewSelectCategory screen) {
        AutoCompleteTextView car = screen.findViewById(R.id.etscar);
        // Exactly two cars must load before one is picked.
        waitFor("the cars", () -> car.getAdapter().getCount() == 2);
        pick(car, 1);
        return screen;
    }

    /** Picks a suggestion of an autocomplete field, as a tap on its dropdown row does. */
    private static void pick(AutoCompleteTextView field, int position) {
        field.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        // onCommitCompletion only acts while the popup is showing, hence showDropDown and idling
        // first; the position selects the adapter row and fires its item click.
        field.onCommitCompletion(new CompletionInfo(position, position, ""));
    }

    /** Taps an item of the spinner's dropdown (the dropdown leaves out the prompt at index 0). */
    private static void choose(MaterialSpinner spinner, String item) {
        // For example, if getItems() holds "New" at index 1, dropdown row 0 is clicked.
        spinner.getListView().performItemClick(null, spinner.getItems().indexOf(item) - 1, 0);
    }

    private Carpart2 carPart(String part) {
        return Robolectric.buildActivity(Carpart2.class, new Intent(app, Carpart2.class).putExtra("part_name", part)).setup().get();
    }

    private FranchiseList franchises(String lat, String lon) {
        // The extras a franchise search needs; lat and lon are strings, unlike the doubles fed to
        // the location manager.
        Intent intent = new Intent(app, FranchiseList.class).putExtra("reg_number", "KCC 111A").putExtra("lat", lat)
                .putExtra("lon", lon).putExtra("part_name", "Brake Pads").putExtra("part_number", "04465-12610")
                .putExtra("condition", "New").putExtra("image_path", PHOTO);
        return Robolectric.buildActivity(FranchiseList.class, intent).setup().get();
    }

    private PurchaseNewPart purchase(String reg) {
        // The registration varies so tests can use a car the backend knows or one it does not.
        Intent intent = new Intent(app, PurchaseNewPart.class).putExtra("part_name", "Brake Pads")
                .putExtra("reg_number", reg).putExtra("part_number", "04465-12610").putExtra("order_image", PHOTO);
        return Robolectric.buildActivity(PurchaseNewPart.class, intent).setup().get();
    }

    /** Opens the dealers for the part, as PurchaseNewPart does, and the first one. */
    private Dealerprofile dealerProfile(String photo) {
        Intent intent = new Intent(app, Authorised_Dealers.class).putExtra("reg_number", "KCC 111A")
                .putExtra("car_type", "Toyota").putExtra("car_model", "Axio").putExtra("part_condition", "new")
                .putExtra("part_number", photo == null ? "04465-12610" : "").putExtra("chasis_frame", "")
                .putExtra("part_name", photo == null ? "Brake Pads" : "").putExtra("order_image", photo);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        deviceInNairobi();
        Authorised_Dealers dealers = Robolectric.buildActivity(Authorised_Dealers.class, intent).setup().get();
        ListView list = dealers.findViewById(R.id.dealersList);
        // Only the dealer is listed; the garages near it are not.
        waitFor("the dealers", () -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        Intent profile = started(dealers, Dealerprofile.class);
        assertEquals("4", profile.getStringExtra("dealer_id"));
        return Robolectric.buildActivity(Dealerprofile.class, profile).setup().get();
    }

    private JsonObject requestPrice(Dealerprofile screen, String quantity, String code) {
        ((EditText) screen.findViewById(R.id.txtquantity)).setText(quantity);
        ((EditText) screen.findViewById(R.id.txtvrc)).setText(code);
        click(screen, R.id.btnorder);
        waitFor("the request number", () -> String.valueOf(title()).contains("Request number is MCF"));
        // The greedy ".* " strips everything up to the last space, so a title ending "... is MCF7"
        // leaves "MCF7" to find the order by.
        return backend.store().find("orders", "order_number", title().replaceAll(".* ", ""));
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static Intent started(Activity screen, Class<?> target) {
        // Each call consumes the next started intent; if none was started, next is null and the
        // test fails.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(target.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String extras(Intent intent, String... keys) {
        // Reads each key as a string extra of the intent.
        return joined(intent::getStringExtra, keys);
    }

    private static String joined(Function<String, String> values, String... keys) {
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            // Every value gets a leading space, and a null value is appended as "null".
            text.append(' ').append(values.apply(key));
        }
        // trim removes the leading space: values "x" and "y" give " x y", returned as "x y".
        return text.toString().trim();
    }

    private static String title() {
        // The title of the latest sweet-alert dialog, or null when there is none.
        return text(ShadowDialog.getLatestDialog(), cn.pedant.SweetAlert.R.id.title_text);
    }

    private static String text(Dialog dialog, int id) {
        // Returns null when there is no dialog or it lacks that view, so callers compare with
        // equals on a literal or wrap it in String.valueOf.
        TextView view = dialog == null ? null : dialog.findViewById(id);
        return view == null ? null : view.getText().toString();
    }
}
