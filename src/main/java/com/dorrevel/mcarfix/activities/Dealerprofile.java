/*
 * Shows one dealer's offer for a car part and lets the user send that dealer a price request.
 * onCreate reads the part, car and dealer details from the launching Intent. It then starts three
 * independent requests: a reverse geocode of the dealer's coordinates, a token deduction and a
 * unit-price lookup, each of which updates the screen from its own callback. The "login"
 * preferences supply the user id and role, and the bottom navigation uses the role to pick a
 * dashboard or subscription screen. ordPrt checks the form and sends the request either as a
 * multipart upload with the order image or as a plain form post; on success both lead to Orders.
 */
package com.dorrevel.mcarfix.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.NetworkResponse;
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
import com.androidnetworking.interfaces.UploadProgressListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.payments.SubscriptionOptions;
import com.dorrevel.mcarfix.payments.SubscriptionOptionsGarage;
import com.dorrevel.mcarfix.payments.SubscriptionOptionsMechanic;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the launch extras as String fields so that network callbacks and click handlers can read
 * them after onCreate returns; every request runs asynchronously and reports back through
 * listeners.
 */
public class Dealerprofile extends AppCompatActivity {
    TextView tvlocdetails, tvnum, txtpartno;
    /**
     * Filled from Intent extras in onCreate, except name and address; address is set only by
     * setData after a successful geocode, so it stays null until then.
     */
    String name, address, lat, lon, phone, part_name, part_number, part_image, image, dealer_id;
    ImageView partimage;
    EditText txtvrc, txtquantity, etAdd;
    /**
     * Only order_image2 has an initializer; the other Strings start null, and order_image later
     * decides in ordPrt whether the image upload path is taken.
     */
    String part_condition, chasis_frame, car_make, car_model, reg_number, reg_code, order_image, order_image2 = "";
    String user_id, role;
    /**
     * Private "login" preferences, read once in onCreate for id and role and again by the
     * navigation listener, which checks for an "email" key.
     */
    SharedPreferences sp;
    /**
     * One progress dialog shared by fetchPrices, orderPartImage and orderPart; each retitles and
     * shows it, and their response and error callbacks dismiss it.
     */
    SweetAlertDialog progressDialog;
    SweetAlertDialog selectedDialog, errorDialog;
    TextView unitPrice;
    String IMAGE_DIRECTORY = "/mcarfix/uploads/images";
    String price;
    Button btnorder;
    /**
     * Read from etAdd on each ordPrt click; the order methods replace an empty value with "N/A"
     * before sending.
     */
    String additional_services = "";
    /**
     * Set to true by ordPrt; onCreate greys the order button only if the flag is already true when
     * the activity is created.
     */
    boolean check = false;
    String TAG = "defcon";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealerprofile);

        //hook components
        tvlocdetails = findViewById(R.id.tvdealerloc);
        tvnum = findViewById(R.id.tvdealerphone);
        unitPrice = findViewById(R.id.unitPrice);
        partimage = findViewById(R.id.imgpart);

        // The user id falls back to an empty string and so does the role, which matches none of
        // the navigation cases, so without a stored role the dashboard and subscription items do
        // nothing.
        sp = getSharedPreferences("login", Context.MODE_PRIVATE);
        user_id = sp.getString("id", "");
        role = sp.getString("role", "");

        btnorder = findViewById(R.id.btnorder);
        if (check == true) {
            btnorder.setBackgroundColor(Color.GRAY);
        }

        //network request code
        AndroidNetworking.initialize(getApplicationContext());
        // Created before any request is started so that every callback has a dialog to dismiss.
        progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        Intent i = getIntent();
        //retrieve input data
        lat = i.getStringExtra("lat");
        lon = i.getStringExtra("lon");
        phone = i.getStringExtra("phone");
        image = i.getStringExtra("image");
        part_image = i.getStringExtra("part_image");
        part_name = i.getStringExtra("part_name");
        Log.d("bill", "part name is " + part_name);

        dealer_id = i.getStringExtra("dealer_id");
        Log.d("bill", "dealer id at Dealer profile is " + dealer_id);

        part_condition = i.getStringExtra("condition");
        Log.d("bill", "condition received from dealer profile is  " + part_condition);

        chasis_frame = i.getStringExtra("chasis_frame");
        part_number = i.getStringExtra("part_number");

        Log.d("bill", "part number at Dealer profile is " + part_number);


        // A path to a local image file; ordPrt treats both null and the literal text "null" as no
        // image.
        order_image = i.getStringExtra("order_image");

        car_make = i.getStringExtra("car_make");
        car_model = i.getStringExtra("car_model");
        reg_number = i.getStringExtra("reg_number");
        //gecode longitute and latitude
        reverseGeocode(lat, lon);

        //hook components
        txtquantity = findViewById(R.id.txtquantity);
        txtpartno = findViewById(R.id.txtpartno);
        // The label uses the raw extra; the "N/A" default below applies to the values sent in the
        // requests and to the text that setData later writes over this label.
        txtpartno.setText("Part Number " + part_number);
        if (TextUtils.isEmpty(part_number)) {
            part_number = "N/A";
        }
        txtvrc = findViewById(R.id.txtvrc);
        etAdd = findViewById(R.id.etAdd);

        //bottom navigation stuff
        BottomNavigationView navView = findViewById(R.id.navigation);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // A null tint list lets the menu icons keep their own colors instead of being tinted.
        navView.setItemIconTintList(null);
        // Both requests start right away and run alongside the geocode; the order in which they
        // complete is not fixed.
        deductToken();
        fetchPrices();
    }

    /**
     * Asks the server for this dealer's price for the part, keyed by dealer, part number and part
     * name; part_number is already "N/A" here if the extra was empty.
     */
    private void fetchPrices() {
        progressDialog.setTitleText("Fetching Part Price ...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        AndroidNetworking.post(getString(R.string.server_url) + "/api/unit-price")
                .addBodyParameter("dealer_id", dealer_id)
                .addBodyParameter("part_number", part_number)
                .addBodyParameter("part_name", part_name)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        // A missing or non-boolean "success" counts as false; then only the dialog
                        // is dismissed and unitPrice keeps its layout text.
                        boolean success = response.optBoolean("success", false);

                        if (success) {
                            JSONArray msg = response.optJSONArray("message");

                            // Each array entry overwrites the same TextView, so with prices [120,
                            // 135] the screen ends on 135; an empty array leaves the text
                            // unchanged.
                            for (int i = 0; i < msg.length(); i++) {
                                try {
                                    JSONObject data = msg.getJSONObject(i);
                                    // optString returns "" when an entry has no price key, which
                                    // blanks the label.
                                    String price = data.optString("price");
                                    unitPrice.setText(price);


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        progressDialog.dismiss();
                        progressDialog.dismiss();
                        unitPrice.setText("Not Provided");
                        Toast.makeText(Dealerprofile.this, "No Price Found.", Toast.LENGTH_LONG).show();
                    }
                });
    }


    /**
     * Routes the bottom navigation by the stored role: "0" opens Dashboardnav or
     * SubscriptionOptions, "1" the garage screens and "6" the mechanic screens.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.nav_dash:
                    // The presence of the email key serves as the logged-in check; without it the
                    // tap is ignored.
                    if (sp.contains("email")) {
                        switch (role) {
                            case "0":
                                Intent vendorDashboard = new Intent(Dealerprofile.this, Dashboardnav.class);
                                startActivity(vendorDashboard);
                                break;
                            case "1":
                                Intent garageDashboard = new Intent(Dealerprofile.this, GarageDashboard.class);
                                startActivity(garageDashboard);
                                break;
                            case "6":
                                Intent mechanicDashboard = new Intent(Dealerprofile.this, MechanicDashboard.class);
                                startActivity(mechanicDashboard);
                                break;
                        }
                    }
                    break;

                case R.id.nav_sub:
                    if (sp.contains("email")) {
                        switch (role) {
                            case "0":
                                Intent mSubscription = new Intent(Dealerprofile.this, SubscriptionOptions.class);
                                startActivity(mSubscription);
                                break;
                            case "1":
                                Intent garageSub = new Intent(Dealerprofile.this, SubscriptionOptionsGarage.class);
                                startActivity(garageSub);
                                break;
                            case "6":
                                Intent mechanicSub = new Intent(Dealerprofile.this, SubscriptionOptionsMechanic.class);
                                startActivity(mechanicSub);
                                break;
                        }
                        break;
                    }


            }
            // Returning false tells BottomNavigationView not to show the tapped item as selected,
            // while this screen stays in the back stack behind the launched activity.
            return false;
        }
    };

    //back code
    public void bucky(View view) {
        super.onBackPressed();
    }

    //maps code onclick event
    public void openMap(View view) {
        try {
            Intent intent = new Intent(this, ShowAccidentLocation.class);
            intent.putExtra("lat", lat);
            intent.putExtra("lon", lon);
            intent.putExtra("formatted_address", address);
            startActivity(intent);
            Toast.makeText(this, "Opening map", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            System.out.println("No current location set");
        }
    }


    //reverse geocode latitude and longitude into an address
    private void reverseGeocode(final String lat, final String lon) {
        // Builds a geocoding request from the maps_api_url resource with the coordinates joined as
        // "lat,lon"; for example lat "-1.28" and lon "36.82" give latlng=-1.28,36.82.
        String url = getString(R.string.maps_api_url) + "/maps/api/geocode/json?latlng=" + lat + "," + lon + "&key=YOUR_GOOGLE_MAPS_API_KEY";
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // Only the first result is used; an empty results array makes getJSONObject(0)
                    // throw a JSONException, which is caught, so setData never runs and the
                    // location view gets no click listener.
                    JSONArray jsonArray = jsonResponse.getJSONArray("results");
                    JSONObject resultObject = jsonArray.getJSONObject(0);
                    // optString falls back to "Address" when the first result has no
                    // formatted_address.
                    String formatted_address = resultObject.optString("formatted_address", "Address");
                    // Passes the part_number field, which onCreate has already set to "N/A" if the
                    // extra was empty.
                    setData(name, formatted_address, phone, part_number);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                NetworkResponse networkResponse = error.networkResponse;
                // The error dialog appears only when the server sent a response body; timeouts and
                // connection failures carry no networkResponse and pass silently.
                if (networkResponse != null && networkResponse.data != null) {
                    String result = new String(networkResponse.data);

                    errorDialog = new SweetAlertDialog(Dealerprofile.this, SweetAlertDialog.ERROR_TYPE);

                    errorDialog.setTitleText("We encountered an error, please try again");

                    // Not cancelable, so the user must press its button to close it.
                    errorDialog.setCancelable(false);
                    errorDialog.show();
                }
            }
        });
        // A new Volley queue is created on every call; reverseGeocode itself runs once per
        // onCreate.
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(request);
    }

    /**
     * name is not used. The geocoded address is kept for openMap, and the click listener captures
     * it, so the location view only opens the map after geocoding succeeds.
     */
    private void setData(String name, final String address, String phone, String part_number) {
        // Stored in the field so that openMap can also pass the address.
        this.address = address;
        tvnum.setText(phone);
        // Replaces the "Part Number ..." label set in onCreate with the bare part number.
        txtpartno.setText(part_number);
        //Open maps code onclick event
        tvlocdetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1 = new Intent(Dealerprofile.this, ShowAccidentLocation.class);
                intent1.putExtra("lat", lat);
                intent1.putExtra("lon", lon);
                intent1.putExtra("formatted_address", address);
                startActivity(intent1);
            }
        });
    }

    /**
     * Click handler for the order button: reads the form, requires a quantity and a registration
     * code, then chooses the upload or the plain post depending on whether an order image path was
     * passed in.
     */
    public void ordPrt(View view) {
        Toast.makeText(Dealerprofile.this, "clicked. Wait for response.", Toast.LENGTH_SHORT).show();
        check = true;
        String quantity = txtquantity.getText().toString().trim();
        String regCode = txtvrc.getText().toString().trim();
        additional_services = etAdd.getText().toString().trim();
        // Values are trimmed first, so a field holding only spaces counts as empty.
        if (TextUtils.isEmpty(quantity) || TextUtils.isEmpty(regCode)) {
            errorDialog = new SweetAlertDialog(Dealerprofile.this, SweetAlertDialog.ERROR_TYPE);
            errorDialog.setTitleText("One of the required fields is empty");

            errorDialog.setCancelable(false);
            errorDialog.show();
        } else {
            // TextUtils.equals(order_image, null) is true only when the extra is absent; the
            // second test also treats the literal text "null" as no image.
            if (!TextUtils.equals(order_image, null) && !TextUtils.equals(order_image, "null")) {
                orderPartImage(quantity, regCode);
            } else {
                orderPart(quantity, regCode);
            }
        }
    }

    /**
     * Sends the price request as multipart form data, with the image file under "order_image" and
     * the same text fields that orderPart sends.
     */
    public void orderPartImage(String quantity, String regCode) {
        // Empty fields are replaced with placeholders before sending; these assignments change the
        // fields themselves, so later clicks send the placeholders too.
        if (TextUtils.isEmpty(part_name)) {
            part_name = "As per image";
        }
        if (TextUtils.isEmpty(part_number)) {
            part_number = "N/A";
        }
        if (TextUtils.isEmpty(chasis_frame)) {
            chasis_frame = "N/A";
        }
        if (TextUtils.isEmpty(additional_services)) {
            additional_services = "N/A";
        }

        progressDialog.setTitleText("Submitting Price Request ...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        // order_image is used as a file-system path; ordPrt has already ruled out null.
        File file = new File(order_image);
        AndroidNetworking.upload(getString(R.string.server_url) + "/api/request-price")
                .addMultipartFile("order_image", file)
                .addMultipartParameter("user_id", user_id)
                .addMultipartParameter("dealer_id", dealer_id)
                .addMultipartParameter("car_reg", reg_number)
                .addMultipartParameter("quantity", quantity)
                .addMultipartParameter("part_name", part_name)
                .addMultipartParameter("part_condition", part_condition)
                .addMultipartParameter("reg_code", regCode)
                .addMultipartParameter("chasis_frame", chasis_frame)
                .addMultipartParameter("part_number", part_number)
                .addMultipartParameter("car_make", car_make)
                .addMultipartParameter("car_model", car_model)
                .addMultipartParameter("additional_services", additional_services)
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                        //empty body
                    }
                }).getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                try {
                    boolean success = response.optBoolean("success", false);

                    // getJSONObject throws when "message" is missing or is not an object, which
                    // skips both the success dialog and the toast; the progress dialog has already
                    // been dismissed by then.
                    JSONObject body = response.getJSONObject("message");

                    if (success) {
                        String orderNumber = body.optString("OrderNO", "");
                        String message = body.optString("msg", "");
                        // For msg "Request sent" and OrderNO "PR12", the title reads "Request
                        // sent" followed by a new line saying "Your Price Request number is PR12".
                        String confirm = message + "\n Your Price Request number is " + orderNumber;
                        final SweetAlertDialog sDialog = new SweetAlertDialog(Dealerprofile.this, SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText(confirm);

                        // Confirming opens Orders without finishing this activity.
                        sDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                Intent intent = new Intent(Dealerprofile.this, Orders.class);
                                startActivity(intent);
                            }
                        }).show();
                    } else {
                        // When success is false, the server's msg is shown as a toast; an empty
                        // msg gives an empty toast.
                        String pRequest = body.optString("msg", "");

                        Toast.makeText(Dealerprofile.this, pRequest, Toast.LENGTH_LONG).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(ANError anError) {
                progressDialog.dismiss();
                try {
                    // String.valueOf turns a null error body into the text "null", which does not
                    // parse as an object, so the JSONException path runs and no toast appears.
                    JSONObject obj = new JSONObject(String.valueOf(anError.getErrorBody()));
                    JSONObject o = obj.getJSONObject("message");
                    String msg = o.optString("msg", "");
                    // Removes every character that is not a word character, dot, @ or whitespace,
                    // so "Quantity must be > 0!" becomes "Quantity must be  0".
                    String pRequest = msg.replaceAll("[^\\w\\.\\@\\s]", "");
                    Toast.makeText(Dealerprofile.this, pRequest, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the same request as orderPartImage without the image, as a URL-encoded form post.
     */
    public void orderPart(String quantity, String regCode) {

        if (TextUtils.isEmpty(part_name)) {
            part_name = "As per image";
        }
        if (TextUtils.isEmpty(part_number)) {
            part_number = "N/A";
        }
        if (TextUtils.isEmpty(chasis_frame)) {
            chasis_frame = "N/A";
        }
        if (TextUtils.isEmpty(additional_services)) {
            additional_services = "N/A";
        }

        progressDialog.setTitleText("Submitting Price Request ...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        AndroidNetworking.post(getString(R.string.server_url) + "/api/request-price")
                .addBodyParameter("user_id", user_id)
                .addBodyParameter("dealer_id", dealer_id)
                .addBodyParameter("car_reg", reg_number)
                .addBodyParameter("quantity", quantity)
                .addBodyParameter("part_name", part_name)
                .addBodyParameter("part_condition", part_condition)
                .addBodyParameter("reg_code", regCode)
                .addBodyParameter("chasis_frame", chasis_frame)
                .addBodyParameter("part_number", part_number)
                .addBodyParameter("car_make", car_make)
                .addBodyParameter("car_model", car_model)
                .addBodyParameter("additional_services", additional_services)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        try {
                            boolean success = response.optBoolean("success", false);

                            JSONObject body = response.getJSONObject("message");

                            // Only success true produces feedback here; with success false the
                            // progress dialog closes and nothing else is shown.
                            if (success) {
                                String orderNumber = body.optString("OrderNO", "");
                                String message = body.optString("msg", "");
                                String confirm = message + "\n Your Price Request number is " + orderNumber;
                                final SweetAlertDialog sDialog = new SweetAlertDialog(Dealerprofile.this, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText(confirm);

                                sDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        Intent intent = new Intent(Dealerprofile.this, Orders.class);
                                        startActivity(intent);
                                    }
                                }).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        progressDialog.dismiss();
                        // Logs the raw error body, detail and messages under TAG before trying to
                        // pull a server message out of the body.
                        Log.d(TAG, "onError: error->" + anError.getErrorBody());
                        Log.d(TAG, "onError: getErrorDetail->" + anError.getErrorDetail());
                        Log.d(TAG, "onError: getMessage->" + anError.getMessage());
                        Log.d(TAG, "onError: getLocalizedMessage->" + anError.getLocalizedMessage());
                        try {
                            JSONObject obj = new JSONObject(String.valueOf(anError.getErrorBody()));
                            JSONObject o = obj.getJSONObject("message");
                            String msg = o.optString("msg", "");
                            // Uses the same filter as orderPartImage: anything other than word
                            // characters, dots, @ and whitespace is dropped before the toast.
                            String pRequest=msg.replaceAll("[^\\w\\.\\@\\s]","");

                            Toast.makeText(Dealerprofile.this, pRequest, Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Posts the dealer id under the "user_id" key to the token deduction endpoint; neither
     * callback changes the screen, so it looks the same whatever the server answers.
     */
    public void deductToken() {
        AndroidNetworking.post(getString(R.string.server_url) + "/api/tokens/deduct")
                .addBodyParameter("user_id", dealer_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        response.optBoolean("success", false);
                    }

                    @Override
                    public void onError(ANError anError) {
                    }
                });
    }

}
