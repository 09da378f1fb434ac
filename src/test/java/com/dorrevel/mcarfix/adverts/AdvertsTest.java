/*
 * Covers the advert flows under Robolectric against the test backend. These are the category list,
 * a category's favourite adverts, a single advert with its links, images and video, the fullscreen
 * video, and the cars for sale with their details. Screens are built through open, which logs in
 * as user 1 and passes string extras in key, value pairs; started checks and consumes the next
 * screen started. Side effects on the backend, such as reads and clicks, are checked by reading
 * its store through recorded. Failure paths reroute an endpoint, edit a stored record, stop the
 * backend or drop the network.
 */
package com.dorrevel.mcarfix.adverts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevel.mcarfix.BackendTest;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.activities.FetchCarDetails;
import com.dorrevel.mcarfix.adverts.carsale.CarSaleActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import server.BackendServer;
import server.Store;

/** Advert categories, favourite adverts, an advert and its video, cars for sale (issue 13). */
public class AdvertsTest extends BackendTest {

    /**
     * Extras come in key, value pairs, so ("category_id", "2") adds one string extra. A trailing
     * key without a value is dropped, because the loop needs i + 1 inside the array.
     */
    private static <T extends Activity> T open(Class<T> screen, String... extras) {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the login of user 1 is in place before the screen is
        // built.
        app.getSharedPreferences("login", 0).edit().putString("id", "1").putString("role", "0").commit();
        Intent intent = new Intent(app, screen);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent started(Activity screen, Class<?> expected) {
        // Removes the intent from the queue, so the next call sees the following start. With
        // nothing started, getComponent fails on the null intent.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits for the image, moving the clock on for Picasso's batched delivery. */
    private static void shown(ImageView image) {
        waitFor("the image", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return image.getDrawable() != null;
        });
    }

    /** "field value" of each record of a collection, joined with ", ". */
    private String recorded(String collection, String... fields) {
        // Fields of one record are joined by single spaces and records by ", ". A click on
        // category 2 by user 1 therefore reads "2 1". The order is the store's record order.
        List<String> out = new ArrayList<>();
        for (JsonObject r : backend.store().all(collection)) {
            StringBuilder line = new StringBuilder();
            for (String f : fields) {
                line.append(line.length() > 0 ? " " : "").append(Store.str(r, f));
            }
            out.add(line.toString());
        }
        return String.join(", ", out);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void categoriesOpenTheirAdvertsAndTheCarsOnSale() {
        NewAdvertCategory screen = open(NewAdvertCategory.class);
        ListView list = screen.findViewById(R.id.listCategories);
        // Waits until exactly three categories are listed; position 1 is then checked by its
        // label.
        waitFor("the categories", () -> list.getAdapter().getCount() == 3);
        assertEquals("Lubricants", list.getAdapter().getItem(1));

        // Clicking position 1 opens its adverts with category id "2", the id the later tests pass
        // to Favorites.
        list.performItemClick(null, 1, 1);
        assertEquals("2", started(screen, Favorites.class).getStringExtra("category_id"));
        // carsOnSale is a click handler, called here directly with a null view.
        screen.carsOnSale(null);
        started(screen, CarSaleActivity.class);
    }

    @Test
    public void favouritesAreListedOpenedAndOneTakenOffStaysOff() {
        Favorites screen = favourites();
        RecyclerView list = screen.findViewById(R.id.recyclerAds);
        // Opening a category's favourites records a category click, stored as category 2 by user
        // 1.
        waitFor("the category click", () -> recorded("advert_category_clicks", "category_id", "user_id").equals("2 1"));
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Bridgestone Tyre Centre", rowText(list, 0, R.id.tvtitle));
        assertEquals("Tyres that grip in every season", rowText(list, 0, R.id.tvSlogan));
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // Row 0 shows its unread marker, and its image is waited for until it loads.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvUnread).getVisibility());
        shown(row.findViewById(R.id.imageView2));

        row.findViewById(R.id.cardList).performClick();
        Intent advert = started(screen, AdvertActivity.class);
        // The advert screen gets the company id and name of the clicked row.
        assertEquals("2 Bridgestone Tyre Centre", advert.getStringExtra("company_id") + " " + advert.getStringExtra("company"));

        // Tapping the favourite toggle on a listed favourite takes it off the list.
        row.findViewById(R.id.add_to_favorite).performClick();
        waitFor("the row to go", () -> list.getAdapter().getItemCount() == 2);
        // A fresh screen still lists two, so the removal reached the backend and was not only
        // dropped from the adapter.
        RecyclerView again = favourites().findViewById(R.id.recyclerAds);
        assertEquals(2, again.getAdapter().getItemCount());
        assertEquals("Total Kenya", rowText(again, 0, R.id.tvtitle));
    }

    private static Favorites favourites() {
        // unread_ids is passed empty. The adapter field is set once the favourites reply is
        // handled, which is what the wait checks.
        Favorites screen = open(Favorites.class, "category_id", "2", "unread_ids", "");
        waitFor("the favourites", () -> screen.adapter != null);
        return screen;
    }

    @Test
    public void aFavouriteTheServerRefusesOrCannotReachStaysListed() {
        RecyclerView list = favourites().findViewById(R.id.recyclerAds);
        // The returned text is unused; the call comes before row 0's view holder is looked up
        // below.
        rowText(list, 0, R.id.tvtitle);
        View unfavourite = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.add_to_favorite);
        // The endpoint is rerouted to answer success false, and later the backend is stopped. Both
        // a refusal and an unreachable server are thus tried on the same row.
        backend.route("POST", "/api/add/advert/favourites", req -> BackendServer.ok(BackendServer.obj("success", false, "message", "Try again")));
        unfavourite.performClick();
        // Each wait ends when the latest dialog has closed after the reply or the failure.
        waitFor("the refusal", () -> !ShadowDialog.getLatestDialog().isShowing());
        backend.stop();
        unfavourite.performClick();
        waitFor("the connection error", () -> !ShadowDialog.getLatestDialog().isShowing());
        // Neither attempt removed the row, so all three favourites remain.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void aSuccessWithoutAListShowsNoFavouritesAndNoAdvertInsteadOfCrashing() {
        // Both endpoints answer success true but carry no list and no advert.
        backend.route("POST", "/api/get/advert/favourites", req -> BackendServer.ok(BackendServer.obj("success", true, "message", "No favourites")));
        backend.route("POST", "/api/view/adverts", req -> BackendServer.ok(BackendServer.obj("success", true, "message", "No advert")));
        assertEquals(0, favourites().adapter.getItemCount());
        AdvertActivity advert = open(AdvertActivity.class, "company_id", "2", "company", "Gone");
        waitFor("the advert", () -> !advert.loadingDialog.isShowing());
        // The advert screen stays up with an empty description.
        assertEquals("", text(advert, R.id.tvDescription));
    }

    @Test
    public void anAdvertShowsItsContentRecordsTheVisitAndOpensItsLinksAndViewers() throws Exception {
        AdvertActivity screen = open(AdvertActivity.class, "company_id", "2", "company", "Bridgestone Tyre Centre");
        // Opening advert 2 also records a read and a click of it by user 1, which the wait checks
        // alongside the load.
        waitFor("the advert, its read and its click", () -> !screen.loadingDialog.isShowing()
                && recorded("advert_reads", "advert_id", "user_id").equals("2 1")
                && recorded("advert_clicks", "advert_id", "user_id").equals("2 1"));
        assertEquals("Bridgestone Tyre Centre", text(screen, R.id.prodName));
        assertEquals("Tyres that grip in every season", text(screen, R.id.tvDescription));
        assertEquals("Buy 3 tyres, get the 4th free.\n\nFree fitting and wheel alignment in Westlands.",
                text(screen, R.id.tvAdvertDescription).trim());
        // The video view's source is the advert's video file served by the backend.
        assertTrue(videoOf(screen, R.id.videoView).endsWith("/AdvertImages/advert2_video.mp4"));

        screen.findViewById(R.id.tvWeb).performClick();
        assertEquals("https://www.bridgestone-centre.example.com", shadowOf(screen).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.inquiryCall).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        // Action and data are compared as one string, so a mismatch shows both.
        assertEquals(Intent.ACTION_DIAL + " tel: 0700300400", dial.getAction() + " " + dial.getDataString());
        // Both taps end up as click-type records, and the wait also needs the thank-you toast.
        waitFor("the clicks and their answers", () -> backend.store().all("advert_click_types").size() == 2
                && "Thank you for viewing the advert".equals(ShadowToast.getTextOfLatestToast()));
        // the two requests run at once: either may be stored first
        String types = recorded("advert_click_types", "click_type");
        assertTrue(types, types.equals("website, phone") || types.equals("phone, website"));

        // The first child of the poster slider is the first poster image.
        ImageView poster = (ImageView) ((ViewGroup) screen.findViewById(R.id.poster_slider)).getChildAt(0);
        shown(poster);
        poster.performClick();
        Intent trial = started(screen, TrialImage.class);
        // The trial-image screen gets the poster's file name and is built from that same intent to
        // see the image load.
        assertEquals("advert2_poster1.png", trial.getStringExtra("image_name"));
        shown(Robolectric.buildActivity(TrialImage.class, trial).setup().get().findViewById(R.id.trialImage));
        // imageFull and posterFull are click handlers called with a null view; they open the full
        // image and the full video for category 2.
        screen.imageFull(null);
        Intent full = started(screen, FullImage.class);
        assertEquals("2", full.getStringExtra("category_id"));
        shown(Robolectric.buildActivity(FullImage.class, full).setup().get().findViewById(R.id.fullImage));
        screen.posterFull(null);
        assertEquals("2", started(screen, FullVideo.class).getStringExtra("category_id"));
    }

    @Test
    public void anAdvertsLinkWithoutASchemeOpensAsHttpAndAnEmptyOneOpensNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // A browser activity handling http view intents is registered. With checkActivities(true),
        // starting an intent that no activity resolves throws, so only an http URL can be started.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(app).checkActivities(true);
        for (String website : new String[]{"www.tyres.example.com", ""}) {
            // The stored advert's website is changed before each screen opens, first to a host
            // without a scheme and then to empty.
            backend.store().byId("adverts", "2").addProperty("website", website);
            AdvertActivity screen = open(AdvertActivity.class, "company_id", "2", "company", "Tyre Centre");
            waitFor("the advert", () -> !screen.loadingDialog.isShowing());
            screen.findViewById(R.id.tvWeb).performClick();
            Intent opened = shadowOf(screen).getNextStartedActivity();
            assertEquals(website.isEmpty() ? null : "http://" + website, opened == null ? null : opened.getDataString());
        }
    }

    @Test
    public void anAdvertTheBackendDoesNotKnowShowsTheErrorToast() {
        // Advert id 99 is not in the store, and the screen answers the backend's reply with the
        // generic error toast.
        AdvertActivity screen = open(AdvertActivity.class, "company_id", "99", "company", "Gone");
        waitFor("the toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Something went wrong, try again.", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(screen, R.id.tvDescription));
    }

    /** The video source of the UniversalVideoView's VideoView. */
    private static String videoOf(Activity screen, int id) {
        // The UniversalVideoView is a ViewGroup whose first child is the VideoView, and its shadow
        // reports the URI it was given.
        return shadowOf((VideoView) ((ViewGroup) screen.findViewById(id)).getChildAt(0)).getVideoURIString();
    }

    @Test
    public void theAdvertsVideoPlaysAndBackLeavesFullscreenFirst() throws Exception {
        FullVideo screen = open(FullVideo.class, "category_id", "2");
        waitFor("the video", () -> !screen.loadingDialog.isShowing());
        String video = videoOf(screen, R.id.videoView2);
        assertTrue(video, video.endsWith("/AdvertImages/advert2_video.mp4"));
        // The file is fetched and read as ISO-8859-1, which maps each byte to one character, so
        // the MP4 "ftyp" box type can be found among the raw bytes.
        assertTrue(new String(new URL(video).openStream().readAllBytes(), StandardCharsets.ISO_8859_1).contains("ftyp"));
        assertTrue(screen.mVideoView.isPlaying());

        View bottom = screen.findViewById(R.id.bottom_layout);
        ((ViewGroup) screen.findViewById(R.id.media_controller)).getChildAt(1).performClick();
        assertEquals(View.GONE, bottom.getVisibility());
        // The first back press only leaves fullscreen and shows the bottom layout again; only the
        // second one finishes the screen.
        screen.onBackPressed();
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aCarPutOnSaleAndTheSeededOneAreListedWithTheirDetails() throws Exception {
        // A sale of car 1 by user 1 at 850000 is posted straight to the backend as multipart form
        // data, with four small image parts.
        MultipartBody.Builder sale = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("user_id", "1").addFormDataPart("car_reg_id", "1").addFormDataPart("price", "850000");
        for (int i = 1; i <= 4; i++) {
            sale.addFormDataPart("image_" + i, "photo" + i + ".png", RequestBody.create(
                    MediaType.parse("image/png"), "photo " + i));
        }
        // The response is closed so its connection is released; its body is not checked.
        new OkHttpClient().newCall(new Request.Builder().url("http://localhost:8089/api/cars/sell")
                .post(sale.build()).build()).execute().close();

        CarSaleActivity screen = open(CarSaleActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerCars);
        // Two cars are listed: the one just posted and the seeded one.
        waitFor("the cars", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // The posted car comes first. Prices carry the "KSh. " prefix and a trailing space.
        assertEquals("KSh. 850000 ", rowText(list, 0, R.id.text_price));
        assertEquals("KSh. 3200000 ", rowText(list, 1, R.id.text_price));
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        shown(row.findViewById(R.id.poster_slider));

        row.findViewById(R.id.btn_more_details).performClick();
        Intent details = started(screen, FetchCarDetails.class);
        // The details intent carries each photo's name; image_4 is the seeded car's fourth photo.
        assertEquals("sale_kdh333c_inside.png", details.getStringExtra("image_4"));
        FetchCarDetails car = Robolectric.buildActivity(FetchCarDetails.class, details).setup().get();
        // Registration, model and year are read from the details screen built from that intent.
        assertEquals("KDH 333C Hilux 2018", text(car, R.id.carReg) + " " + text(car, R.id.carModel) + " " + text(car, R.id.carYOM));
        shown((ImageView) ((ViewGroup) car.findViewById(R.id.poster_slider)).getChildAt(0));

        // checkDetails, called with a null view, opens a dialog that lists the serviced parts as
        // one text.
        car.checkDetails(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("lift,engine,door,mileage=100", ((TextView) dialog.findViewById(R.id.part_services_dialog)).getText().toString());
        // The OK button closes the dialog.
        dialog.findViewById(R.id.button_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aCarOnSaleWithFewerThanFourPhotosOpensItsDetails() {
        // The seeded sale's images are cut to two names joined by ':', so the details screen must
        // open with fewer than four photos.
        backend.store().all("sales").get(0).addProperty("images", "sale_kdh333c_front.png:sale_kdh333c_side.png");
        CarSaleActivity screen = open(CarSaleActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerCars);
        waitFor("the car", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        rowText(list, 0, R.id.text_price);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // the row's photo is waited for, so that no load of it is left in flight for the next test
        shown(row.findViewById(R.id.poster_slider));
        row.findViewById(R.id.btn_more_details).performClick();
        Intent details = started(screen, FetchCarDetails.class);
        // The second name of the two becomes image_2.
        assertEquals("sale_kdh333c_side.png", details.getStringExtra("image_2"));
    }

    @Test
    public void withoutAConnectionTheListsShowTheConnectionToast() {
        // With no active network the screens report the missing connection. The toast is already
        // there right after setup, so no wait is needed.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open(Favorites.class, "category_id", "2");
        assertEquals("Error, please check your internet connection and try again", ShadowToast.getTextOfLatestToast());
        // Reset so the next assertion reads the sale screen's toast and not this one.
        ShadowToast.reset();
        open(CarSaleActivity.class);
        assertEquals("Error, please check your internet connection and try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnreachableBackendShowsEachListsToast() {
        // With the backend stopped, each list's load fails. The toast is reset between screens, so
        // each wait sees only the next screen's toast.
        backend.stop();
        open(NewAdvertCategory.class);
        waitFor("the categories toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals("No advert categories found. Try again later.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        open(Favorites.class, "category_id", "2");
        waitFor("the favourites toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals("No Adverts found under this category.Try again later.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        open(CarSaleActivity.class);
        waitFor("the cars toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals("No Vehicles for sale found.Try again later.", ShadowToast.getTextOfLatestToast());
    }
}
