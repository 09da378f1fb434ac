/*
 * Lets a signed-in user report a road accident. It fills one spinner with nearby police stations,
 * using coordinates passed in the launching intent, and another with the user's registered cars.
 * Picking a car starts a server check of that car's subscription, and the result is kept in a
 * shared flag. Once a car is set, the gallery button opens a picker for four photos. Those photos,
 * a one-time location fix, the chosen station and the emergency contact are then uploaded as a
 * multipart report. A successful report recreates the screen, which clears all of this state and
 * loads the lists again.
 */
package com.dorrevel.mcarfix.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.payments.PaymentModes;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the selection state read at upload time in fields: car_reg_id, station_id, subscribed, and
 * lat and lon with their fetchLocation flag.
 */
public class ReportAccident extends AppCompatActivity {
    EditText emergencyContact;
    MaterialSpinner etoffstation;
    MaterialSpinner spinnerReg;
    SweetAlertDialog selectedDialog, progressDialog, errorDialog;
    SharedPreferences sp;
    /**
     * Maps each registration number shown in spinnerReg to the car id sent with the report; a
     * repeated registration number keeps only the last id put.
     */
    HashMap<String, String> carDetails;
    /**
     * stationList and station_idList are filled in step, so a spinner position indexes both;
     * position 0 is the placeholder paired with an empty id.
     */
    ArrayList<String> regs, stationList, station_idList;
    private static final int ID = 3333;
    Button btnGallery;
    boolean check = false;
    LocationRequest locationRequest;
    LocationCallback locationCallback;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Holds the first fix from the location callback; it is sent only once fetchLocation has
     * turned false.
     */
    private double lat, lon;
    /**
     * car_reg_id starts empty so openGallery refuses to continue until a real car has been picked.
     */
    String car_reg_number, car_reg_id = "", station_id, station_name = "", user_id, str_lat, str_lon;
    private static final int PICK_FROM_GALLERY = 2222;
    /**
     * fetchLocation stays true until the first fix arrives; subscribed changes only through
     * checkSubscribed's callbacks.
     */
    boolean fetchLocation = true, subscribed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_accident);

        emergencyContact = findViewById(R.id.emergency_contact);
        etoffstation = findViewById(R.id.etoffstation);
        stationList = new ArrayList<>();
        station_idList = new ArrayList<>();

        Intent intent = getIntent();
        // These extras must be read before getStations runs, because its request body is built
        // from them.
        str_lat = intent.getStringExtra("lat");
        str_lon = intent.getStringExtra("lon");
        getStations();
        spinnerReg = findViewById(R.id.tvcarreg);
        regs = new ArrayList<>();
        carDetails = new HashMap<>();
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        buildLocationRequest();
        buildLocationCallBack();

        // Updates are delivered on the main looper, so the callback writes lat and lon on the same
        // thread that later reads them in reportAccident.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
        sp = getSharedPreferences("login", MODE_PRIVATE);
        // An empty id is sent when no login id was stored; the server then answers getVehicles.
        user_id = sp.getString("id", "");
        getVehicles(user_id);

        btnGallery = findViewById(R.id.btnGallery);
        if (check) {
            btnGallery.setBackgroundColor(Color.GRAY);
        }

        spinnerReg.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // Position 0 is the "Select Vehicle" placeholder, so choosing it leaves the
                // previous selection and subscription state unchanged.
                if (position != 0) {
                    car_reg_number = item;
                    checkSubscribed(car_reg_number);
                    // If the registration is not in the map, get returns null, and
                    // TextUtils.isEmpty treats null as empty, so openGallery still blocks.
                    car_reg_id = carDetails.get(car_reg_number);
                }
            }
        });

        etoffstation.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // Position 0 gives the placeholder's empty id, so a report can go out with an
                // empty station_id.
                station_id = station_idList.get(position);
                Log.d("bill ", "station id " + station_idList + "station name is " + station_name);

                // station_name is assigned after the log line, so the log shows the previously
                // selected name.
                station_name = stationList.get(position);
            }
        });
    }


    private void getStations() {
        // Seeds index 0 of both lists with the placeholder before the server's entries are
        // appended after it.
        stationList.clear();
        stationList.add("Select Police Station");
        station_idList.add("");

        String url = getString(R.string.server_url) + "/api/get/nearby/stations";
        AndroidNetworking.post(url)
                .addBodyParameter("lat", str_lat)
                .addBodyParameter("lng", str_lon)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A response without a true success flag leaves the spinner with no items
                        // set.
                        Boolean success = response.optBoolean("success", false);
                        if (success) {
                            try {
                                JSONArray jsonArray = response.getJSONArray("message");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    String station_id = object.optString("id", "");
                                    String station_name = object.optString("name", "");

                                    // For a reply of two stations, stationList becomes
                                    // [placeholder, A, B] and station_idList becomes ["", idA,
                                    // idB].
                                    stationList.add(station_name);
                                    station_idList.add(station_id);
                                }
                                etoffstation.setItems(stationList);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // The progress dialog only exists once a subscription check has started
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        try {
                            String errorResponse = anError.getErrorBody();
                            // With no error body, String.valueOf gives "null", which fails to
                            // parse, so the catch below only logs and no toast appears.
                            JSONObject errResponse = new JSONObject(String.valueOf(errorResponse));
                            boolean success = errResponse.optBoolean("success", false);
                            if (!success) {
                                // The message is read from a nested "message" object; if that
                                // object is missing, getJSONObject throws and the catch logs it.
                                String msg = errResponse.getJSONObject("message").optString("msg", "An error occurred, please try again");
                                Toast.makeText(ReportAccident.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * A new progress dialog replaces the field each time, so the callbacks below dismiss the
     * dialog of the latest check.
     */
    private void checkSubscribed(String car_reg_number) {
        progressDialog = new SweetAlertDialog(ReportAccident.this, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.setTitleText("Checking car subscription ...");
        progressDialog.setCancelable(true);
        progressDialog.show();

        AndroidNetworking.post(getString(R.string.server_url) + "/api/payments/subscription")
                .addBodyParameter("car_id",  car_reg_number)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        boolean success = response.optBoolean("success", false);
                        // A reply with success false leaves subscribed as it was, so an earlier
                        // true survives a later failed check on another car.
                        if (success) {
                            subscribed = true;
                            Toast.makeText(ReportAccident.this, "Car has active subscription", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        progressDialog.dismiss();
                        try {
                            String errorResponse = anError.getErrorBody();
                            // The error body is parsed only so that a non-JSON body skips the
                            // renewal dialog; in that case subscribed is not reset.
                            new JSONObject(String.valueOf(errorResponse));
                            subscribed = false;
                            errorDialog = new SweetAlertDialog(ReportAccident.this, SweetAlertDialog.ERROR_TYPE);
                            errorDialog.setContentText("Car subscription is used up. Kindly reactivate this vehicle's subscription again to use this feature ...");
                            errorDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // The confirm button opens renewal payment for the same
                                    // registration; the dialog is not dismissed here, and it
                                    // cannot be cancelled.
                                    Intent intent = new Intent(ReportAccident.this, PaymentModes.class);
                                    intent.putExtra("reg_number", car_reg_number);
                                    intent.putExtra("classType", "renewalPayment");
                                    startActivity(intent);
                                }
                            });
                            errorDialog.setCancelable(false);
                            errorDialog.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Goes back through the superclass, the same as the system back action.
     */
    public void bucky(View view) {
        super.onBackPressed();
    }

    private void getVehicles(String user_id) {
        // The placeholder goes first so index 0 lines up with the position check in the spinner
        // listener.
        regs.clear();
        regs.add("Select Vehicle");
        SweetAlertDialog loadingDialog = new SweetAlertDialog(ReportAccident.this, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText("Loading ...");
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        AndroidNetworking.post(getString(R.string.server_url) + "/api/get/cars/info")
                .addBodyParameter("user_id", user_id)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loadingDialog.dismiss();
                        Boolean success = response.optBoolean("success", false);
                        if (success) {
                            try {
                                JSONArray jsonArray = response.getJSONArray("message");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // optString with no fallback gives an empty string for a
                                    // missing key, so a car without a registration shows as a
                                    // blank entry.
                                    String reg_number = jsonObject.optString("reg_number");
                                    String car_id = jsonObject.optString("id");
                                    regs.add(reg_number);
                                    carDetails.put(reg_number, car_id);
                                }
                                // Items are set only after the whole array is parsed, so a
                                // JSONException part-way leaves the spinner unfilled.
                                spinnerReg.setItems(regs);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        loadingDialog.dismiss();
                        // Any network or server error gets the same "car not found" message,
                        // whatever the cause.
                        errorDialog = new SweetAlertDialog(ReportAccident.this, SweetAlertDialog.ERROR_TYPE);
                        errorDialog.setTitleText("Car not found, Register a vehicle first. Use the register vehicle option in Service Checklist.");
                        errorDialog.setCancelable(false);
                        errorDialog.show();
                    }
                });
    }

    /**
     * Expects exactly four image files; onActivityResult calls this only after the count and
     * subscription checks pass.
     */
    private void reportAccident(File img_1, File img_2, File img_3, File img_4, String emergencyContact) {
        SweetAlertDialog loadingDialog = new SweetAlertDialog(ReportAccident.this, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText("Reporting ...");
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        String url = getString(R.string.server_url) + "/api/report/accident";
        AndroidNetworking.upload(url)
                .addMultipartFile("img_1", img_1)
                .addMultipartFile("img_2", img_2)
                .addMultipartFile("img_3", img_3)
                .addMultipartFile("img_4", img_4)
                // Until the first fix arrives, the caller's coordinates from the extras are sent.
                .addMultipartParameter("lat", fetchLocation ? str_lat : String.valueOf(lat))
                .addMultipartParameter("lng", fetchLocation ? str_lon : String.valueOf(lon))
                .addMultipartParameter("user_id", user_id)
                .addMultipartParameter("car_id", car_reg_id)
                .addMultipartParameter("emergency", emergencyContact)
                .addMultipartParameter("station_id", station_id)
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                    }
                })
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loadingDialog.dismiss();
                        boolean success = response.optBoolean("success", false);
                        // A reply with success false only closes the progress dialog, and the user
                        // sees no message.
                        if (success) {
                            ReportAccident.this.emergencyContact.setText("");
                            selectedDialog = new SweetAlertDialog(ReportAccident.this, SweetAlertDialog.SUCCESS_TYPE);
                            selectedDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                            selectedDialog.setTitleText("Accident Reported");
                            selectedDialog.setCancelable(false);
                            selectedDialog.show();

                            Toast.makeText(ReportAccident.this, "Accident Reported Successfully", Toast.LENGTH_SHORT).show();
                            // Recreating the activity reruns onCreate, which reloads both lists
                            // and resets subscribed, car_reg_id and fetchLocation.
                            reload();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        loadingDialog.dismiss();
                        Toast.makeText(ReportAccident.this, "An error occured ", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * recreate destroys and rebuilds this activity, so onDestroy removes the location updates
     * before onCreate requests them again.
     */
    public void reload() {
        super.recreate();
    }

    @Override
    protected void onDestroy() {
        // Removing the callback stops updates for this instance, which would otherwise keep firing
        // after the activity is gone.
        fusedLocationClient.removeLocationUpdates(locationCallback);
        super.onDestroy();
    }

    public void openGallery(View view) {
        check = true;
        // car_reg_id is empty or null until a non-placeholder car is selected.
        if (TextUtils.isEmpty(car_reg_id)) {
            errorDialog = new SweetAlertDialog(ReportAccident.this, SweetAlertDialog.ERROR_TYPE);
            errorDialog.setTitleText("Please select vehicle first");
            errorDialog.setCancelable(false);
            errorDialog.show();
            Toast.makeText(ReportAccident.this, "Please select vehicle first", Toast.LENGTH_LONG).show();
        } else {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){

                // limit(4) caps the picker at four images, so together with the check in
                // onActivityResult only exactly four can be reported.
                ImagePicker.create(this).multi().limit(4).start();

            } else {
                // The picker opens only if both read storage and camera are granted; otherwise
                // permissions are requested under PICK_FROM_GALLERY and the picker does not start
                // from this tap.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA}, PICK_FROM_GALLERY);
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // shouldHandle filters out results that do not belong to the image picker, which then fall
        // through to the superclass call.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            List<Image> images = ImagePicker.getImages(data);
            ImagePicker.getFirstImageOrNull(data);

            SweetAlertDialog selectedDialog = new SweetAlertDialog(ReportAccident.this, SweetAlertDialog.SUCCESS_TYPE);
            selectedDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            // A title such as "4 Images Selected" shows the count before any check is made.
            selectedDialog.setTitleText(images.size() + " Images Selected");
            selectedDialog.setCancelable(true);
            selectedDialog.setCanceledOnTouchOutside(false);
            selectedDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(final SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();

                    // With the limit of four, three picked images end here, and only four reach
                    // the upload.
                    if (images.size() < 4) {
                        errorDialog = new SweetAlertDialog(ReportAccident.this, SweetAlertDialog.ERROR_TYPE);
                        errorDialog.setTitleText("Please select at least 4 images");
                        errorDialog.setCancelable(false);
                        errorDialog.show();
                        Toast.makeText(ReportAccident.this, "Please select at least 4 images", Toast.LENGTH_LONG).show();
                    } else if (!subscribed) {
                        // Without an active subscription the check runs again and offers renewal.
                        checkSubscribed(car_reg_number);
                    } else {
                        String emergency_contact = emergencyContact.getText().toString().trim();
                        // The first four images in picker order become img_1 to img_4.
                        File img_1 = new File(images.get(0).getPath());
                        File img_2 = new File(images.get(1).getPath());
                        File img_3 = new File(images.get(2).getPath());
                        File img_4 = new File(images.get(3).getPath());

                        reportAccident(img_1, img_2, img_3, img_4, emergency_contact);
                    }
                }
            });
            selectedDialog.show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }



    void buildLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Values are in milliseconds: updates every 15 s, never faster than every 5 s, and only
        // after at least 10 m of movement.
        locationRequest.setInterval(15000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setSmallestDisplacement(10f);
    }

    void buildLocationCallBack() {
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Only the first received location is kept
                for (Location location : locationResult.getLocations()) {
                    // Clearing fetchLocation after the first location ignores the rest of this
                    // batch and all later ones, so lat and lon stay at the first fix for the life
                    // of the activity.
                    if (fetchLocation) {
                        lat = location.getLatitude();
                        lon = location.getLongitude();
                        fetchLocation = false;
                    }
                }
            }
        };
    }
}
