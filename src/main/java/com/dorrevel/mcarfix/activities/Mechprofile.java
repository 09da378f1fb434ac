/*
 * Shows one provider's profile from values passed in the launching intent, and lets the user call,
 * email, open a map or website, rate the provider, or ask for a damage estimate. onCreate copies
 * every extra into fields first, because the network calls and click handlers read those fields
 * later, mainly dealer_id. Three background requests start from onCreate: a rating fetch, a token
 * deduction, and a reverse geocode whose result fills address for openMap. The estimate request
 * needs microphone permission, and onRequestPermissionsResult replays the click once it is
 * granted, so DamageDescription opens only while that permission is held.
 */
package com.dorrevel.mcarfix.activities;

import static android.Manifest.permission.RECORD_AUDIO;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.asura.library.posters.DrawableImage;
import com.asura.library.posters.Poster;
import com.asura.library.posters.RemoteImage;
import com.asura.library.views.PosterSlider;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.views.StaticRead;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mechprofile extends AppCompatActivity{
    private static final String TAG = "defcon";
    private PosterSlider posterSlider;
    TextView tvmechname, tvlocdetails, tvphone, tvEmail, tvWorkHrs, tvRequest;

    Button btncall;
    /**
     * These fields hold the intent extras read in onCreate, and the handlers read the fields
     * rather than the intent, so onCreate must set them before any click or callback can run.
     */
    String name, phone, email, lat,lon, address, reg_number, dealer_id, opening_hour, closing_hour, extra_website, website,description;
    /**
     * warnHeading and warnDescriptor are passed on unchanged to DamageDescription, and the ""
     * start value is replaced in onCreate by whatever the intent carries, which may be null.
     */
    String warnHeading, warnDescriptor = "", new_rating;
    ImageView avatar;
    RatingBar ratingBar;
    /**
     * The same request code is sent when asking for RECORD_AUDIO and matched when the answer
     * arrives in onRequestPermissionsResult, so both uses must keep this one constant.
     */
    public static final int MY_PERMISSIONS_RECORD_AUDIO = 0;
    String amount;
    String image;
    String extra_images;
    SweetAlertDialog errorDialog;
    String statImage;
    ArrayList<String> imageList;
    TextView tvDesc, tvHeading;
    TextView tvWeb;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mechprofile);
        tvmechname = findViewById(R.id.tvmechname);
        tvlocdetails = findViewById(R.id.tvlocdetail);
        tvphone = findViewById(R.id.tvphone);
        tvEmail = findViewById(R.id.tvEmail);
        tvWorkHrs = findViewById(R.id.tvWorkHrs);
        ratingBar = findViewById(R.id.ratingBarMech);
        tvRequest = findViewById(R.id.tvRequest);


        // getStringExtra gives null for any key the launcher did not put, and such nulls flow on
        // into text views, URLs and request bodies below.
        Intent intent = getIntent();
        warnHeading = intent.getStringExtra("warnHeading");
        warnDescriptor = intent.getStringExtra("warnDescription");

        reg_number = intent.getStringExtra("reg_number");
        Log.d("damage", "reg number in garage profile is " + reg_number);
         name = intent.getStringExtra("name");
         amount = intent.getStringExtra("amount");
         lat = intent.getStringExtra("lat");
        lon = intent.getStringExtra("lon");
         phone = intent.getStringExtra("phone");
         email = intent.getStringExtra("email");
        Log.d(TAG, "onCreate: phone->"+phone+"\t email->"+email+"\t name->"+name);
         image = intent.getStringExtra("image");
         dealer_id = intent.getStringExtra("dealer_id");

        extra_images = intent.getStringExtra("extra_images");
        extra_website = intent.getStringExtra("extra_website");
        opening_hour = intent.getStringExtra("opening_hour");
        closing_hour = intent.getStringExtra("closing_hour");
        description =intent.getStringExtra("description");

        // getRating posts dealer_id, so it must run after dealer_id is read above, or the request
        // would carry null.
        getRating();
        tvRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // code for requesting the damages estimate
                if (ContextCompat.checkSelfPermission(Mechprofile.this, RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    // requestPermissions returns at once, and the user's answer arrives later in
                    // onRequestPermissionsResult, which clicks this view again to continue.
                    ActivityCompat.requestPermissions(Mechprofile.this, new String[]{RECORD_AUDIO}, MY_PERMISSIONS_RECORD_AUDIO);
                } else {
                    // This branch runs only with the microphone granted, and the estimate screen
                    // receives the provider id, car registration and warning texts under the keys
                    // set here.
                    Intent intent = new Intent(Mechprofile.this, DamageDescription.class);
                    intent.putExtra("mechanic_id", dealer_id);
                    intent.putExtra("car_reg", reg_number);
                    intent.putExtra("warnHeading", warnHeading);

                    intent.putExtra("warnDescription", warnDescriptor);
                    startActivity(intent);
                }



            }
        });

        // The listener reacts only to changes made by the user, so the fetched average that
        // getRating sets later does not trigger a submit.
        addListenerOnRatingBar();

        posterSlider = findViewById(R.id.poster_slider);

        // This local list of posters shadows the imageList field, and only the local list reaches
        // the slider.
        List<Poster> imageList = new ArrayList<>();

        // extra images come as a colon-separated list of file names
        if (!TextUtils.isEmpty(extra_images)){
            // For example, "a.jpg:b.png" gives two remote posters at server_url +
            // "/BusinessImages/a.jpg" and ".../b.png", while a null or empty value falls to one
            // bundled drawable, so the slider always has at least one poster.
            String[] imagePics = extra_images.split(":");

            for (int i = 0; i < imagePics.length; i++) {
                imageList.add(new RemoteImage(getString(R.string.server_url) + "/BusinessImages/" + imagePics[i]));
            }
        }else {
            imageList.add(new DrawableImage(R.drawable.usegar));
        }



        // Opening "08:00" and closing "17:00" show as "08:00 - 17:00", and String.format prints a
        // missing extra as "null" in its place.
        tvWorkHrs.setText(String.format("%s - %s", opening_hour, closing_hour));


        Log.d(TAG, "onCreate: lat->>"+lat+"\tlong->" + lon +"website->"+website+"\textra->"+extra_website);
     // The geocode reply arrives asynchronously, so address stays null until it does, and openMap
     // called before then passes a null address.
     reverseGeocode(lat,lon);

        // Sets the displayed name and binds the phone and email taps to the values read from the
        // intent.
        setData(name, "", phone, email, website);



        posterSlider.setPosters(imageList);
        // Posts dealer_id to the token deduction endpoint each time onCreate runs, and nothing
        // from the reply is shown to the user.
        deductToken();

    }

    /**
     * Fetches the stored rating for dealer_id and shows it on the bar; when success is false or
     * the request fails, the bar keeps its layout default.
     */
    private void getRating() {
        AndroidNetworking.post(getString(R.string.server_url) + "/api/fetch/rating")
                .addBodyParameter("user_id", dealer_id)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response.optBoolean("success", false)){
                            JSONObject object = response.optJSONObject("message");
                           // The rating arrives as a string, so "3.5" is parsed and shown as three
                           // and a half stars, and a missing key counts as "0".
                           String ratings =  object.optString("ratings", "0");
                            // A rating set from code reports fromUser as false, so the listener
                            // from addListenerOnRatingBar does not send this value back as a new
                            // rating.
                            ratingBar.setRating(Float.parseFloat(ratings));
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                    }
                });
    }

    /**
     * Hands extra_website to whichever app handles ACTION_VIEW, and startActivity throws when no
     * app does, which readMoreWeb catches.
     */
    private void goToUrl() {
        Uri uriUrl = Uri.parse(extra_website);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        startActivity(launchBrowser);
    }

    /**
     * The View parameter lets this method act as a click handler, and it passes the name and full
     * description on to StaticRead.
     */
    public void readMore(View v) {
        try {

            Intent intent = new Intent(Mechprofile.this, StaticRead.class);
            intent.putExtra("name", name);
            intent.putExtra("description", description);
            startActivity(intent);
        } catch (Exception e) {
            System.out.println("No current location set");
        }
    }

    public void readMoreWeb(View v) {
        Log.d(TAG, "readMoreWeb: read more clicked "+extra_website);
        // TextUtils.isEmpty is true for both null and "", so a missing website shows the toast
        // instead of being parsed.
        if (TextUtils.isEmpty(extra_website)) {
            Toast.makeText(Mechprofile.this, "Sorry, the website is not available", Toast.LENGTH_SHORT).show();
        } else {

            try {
                goToUrl();

            } catch (Exception e) {
                System.out.println("No current web set");
            }
        }
    }

    /**
     * Passes lat and lon as the raw strings from the intent, together with the geocoded address if
     * it has arrived.
     */
    public void openMap(View v) {
        try {

            Intent intent = new Intent(Mechprofile.this, ShowAccidentLocation.class);
            intent.putExtra("lat", lat);
            intent.putExtra("lon", lon);
            intent.putExtra("formatted_address", address);
            startActivity(intent);
            Toast.makeText(Mechprofile.this, "Opening map", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            System.out.println("No current location set");
        }
    }


    /**
     * cancel, okay and bucky all do the same thing: they act as the back button and leave this
     * screen.
     */
    public void cancel(View v) {
        super.onBackPressed();
    }

    public void okay(View v) {
        super.onBackPressed();
    }

    public void bucky(View v) {
        super.onBackPressed();
    }


    private void reverseGeocode(String lat, String lon) {
        Log.d(TAG, "running reverse geocode");
        // lat and lon are concatenated as given, so "1.5" and "2.5" become latlng=1.5,2.5 in the
        // query.
        String URL = getString(R.string.maps_api_url) + "/maps/api/geocode/json?latlng=" + lat + ","+lon + "&key=YOUR_GOOGLE_MAPS_API_KEY";


                // Request a string response from the provided URL.
                                StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject json = new JSONObject(response);
                                    JSONArray jsonArray = json.getJSONArray("results");
                                    // Only the first result is used, and an empty results array
                                    // makes getJSONObject(0) throw, which is caught below and
                                    // leaves address unchanged.
                                    JSONObject results = jsonArray.getJSONObject(0);
                                    address = results.optString("formatted_address", "Address");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error dialog appears only when the server sent a response body, so
                        // failures without any response, such as a timeout, show nothing.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            String body = new String(error.networkResponse.data);
                            errorDialog = new SweetAlertDialog(Mechprofile.this,SweetAlertDialog.ERROR_TYPE);
                            errorDialog.setTitleText("We encountered an error, please try again");
                            errorDialog.setCancelable(false);
                            errorDialog.show();
                        }


                    }

                });

        // Instantiate the RequestQueue.
        RequestQueue queue = Volley.newRequestQueue(Mechprofile.this);

        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }


    /**
     * The phone and email listeners capture the parameters as passed in, not the fields, so the
     * values at call time are the ones later dialled or emailed.
     */
    private void setData(String name, String s, String phone,  String email, String website) {
        Log.d(TAG, "setting data->" + name+"\tphone->"+phone+"\t email->"+email+"\twebiste->"+website);
        tvmechname.setText(name);
        tvphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: calliing garage"+phone);
                try {


                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call, so no call permission is needed.
                    intent.setData(Uri.parse("tel:"+phone));
                    startActivity(intent);

                } catch (Exception e) {
                    System.out.println("No current location set");
                }

            }
        });

        tvEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: emailing garage"+email);
                try {

                    // Uri.fromParts builds a mailto address for email, so only email apps match,
                    // and the chooser lets the user pick one with a fixed subject and body.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto",email, null));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                    intent.putExtra(Intent.EXTRA_TEXT, "Body");
                    startActivity(Intent.createChooser(intent, "Send email..."));


                } catch (Exception e) {
                    System.out.println("No current location set");
                }

            }
        });
    }

    public void deductToken(){
        AndroidNetworking.post(getString(R.string.server_url) + "/api/tokens/deduct")
                .addBodyParameter("user_id", dealer_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        boolean success = response.optBoolean("success", false);


                    }
                    @Override
                    public void onError(ANError error) {
                    }
                });
    }

    public void addListenerOnRatingBar() {


        // Sends only ratings that the user sets by touch to submitRating.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                //value is selected with rating; the fetched average set in getRating is not a rating of the user's
                if (fromUser) submitRating(String.valueOf(rating));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults can be empty when the request is interrupted, hence the length check before
        // reading index 0.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // once the microphone is granted, go on to the estimate request the user asked for
        if (requestCode == MY_PERMISSIONS_RECORD_AUDIO && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // performClick runs the tvRequest handler again, which now finds the permission
            // granted and opens DamageDescription.
            tvRequest.performClick();
        }
    }

    /**
     * Sends the new star value with dealer_id; for example, four stars go as "4.0" from
     * String.valueOf, and only a failed request is reported, as a toast.
     */
    private void submitRating(String rating) {
        AndroidNetworking.post(getString(R.string.server_url) + "/api/update/rating")
                .addBodyParameter("ratings", rating)
                .addBodyParameter("user_id", dealer_id)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response.optBoolean("success", false)){
                            String message = response.optString("message", "Rating Updated");
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        Toast.makeText(Mechprofile.this, "Error, check internet settings", Toast.LENGTH_SHORT).show();
                    }
                });
    }


}
