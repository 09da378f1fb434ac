/*
 * Menu screen that sends the user to the vehicle features while it tracks the device's location.
 * onCreate loads the user id from the "login" preferences, asks the server for the user's cars,
 * and calls checkDevLoc1. That method checks the location settings, then the permission, and then
 * starts fused updates that overwrite lat and lon. The accident, theft and service-checklist
 * handlers pass those coordinates on as strings, so before the first fix they send "0.0". Several
 * handlers check the "regCar" preference flag and send unregistered users to PaymentModes, and
 * mycars and insured also ask for a password that the server checks before MyCars opens.
 */
package com.dorrevel.mcarfix.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.authentication.RegisterVehicle;
import com.dorrevel.mcarfix.payments.PaymentModes;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceMenu extends AppCompatActivity {

    /**
     * The request actually used for updates, rebuilt by buildLocationRequest; the local request in
     * checkDevLoc1 is only used for the settings check.
     */
    LocationRequest locationRequest;
    LocationManager mLocationManager;
    /**
     * onActivityResult acts on REQUEST_CHECK_SETTINGS3, the code checkDevLoc1 passes to the
     * settings dialog.
     */
    private static final int REQUEST_CHECK_SETTINGS = 1;
    private static final int REQUEST_CHECK_SETTINGS2 = 2;
    private static final int REQUEST_CHECK_SETTINGS3 = 3;
    private static final int REQUEST_CHECK_SETTINGS4 = 4;
    private static final int REQUEST_CHECK_SETTINGS5 = 5;
    /**
     * onRequestPermissionsResult acts on PERMISSION_REQUEST_CODE3 (502), the code checkDevLoc1
     * uses when it asks for fine location.
     */
    private static final int PERMISSION_REQUEST_CODE = 500;
    private static final int PERMISSION_REQUEST_CODE2 = 501;
    private static final int PERMISSION_REQUEST_CODE3 = 502;
    private static final int PERMISSION_REQUEST_CODE4 = 503;
    private static final int PERMISSION_REQUEST_CODE5 = 504;

    Button btngenrep, btninsured, btnmycar, btnpurpart, btnservcheck, btnregcar, nav_theft, nav_accident;
    /**
     * Stays 0.0 until the first location result arrives, and is overwritten by each later batch.
     */
    public double lat, lon;
    String user_id = "";
    boolean hasCar = false;
    boolean locationSet = false;
    boolean permEnabled = false;
    boolean subscribed = false;
    boolean check = false;
    SharedPreferences sp;
    private FusedLocationProviderClient fusedLocationClient;
    LocationCallback locationCallback;
    SweetAlertDialog errorDialog, progressDialog;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_service_menu);
        // The networking library is set up before getCarDetails below sends its first request.
        AndroidNetworking.initialize(getApplicationContext());
        // Created before getCarDetails, which shows and dismisses this same dialog.
        progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        sp = getSharedPreferences("login", Context.MODE_PRIVATE);
        user_id = sp.getString("id", "");

        // The request is asynchronous, so hasCar is not yet set when onCreate goes on.
        getCarDetails(user_id);
        btngenrep = findViewById(R.id.btngenrep);
        btninsured = findViewById(R.id.btninsured);
        btnmycar = findViewById(R.id.btnmycar);
        btnpurpart = findViewById(R.id.btnpurpart);
        btnservcheck = findViewById(R.id.btnservcheck);
        btnregcar = findViewById(R.id.btnregcar);
        nav_theft = findViewById(R.id.nav_theft);
        nav_accident = findViewById(R.id.nav_accident);


        if (check) {
            btngenrep.setBackgroundColor(Color.GRAY);
            btninsured.setBackgroundColor(Color.GRAY);
            btnpurpart.setBackgroundColor(Color.GRAY);
            btnservcheck.setBackgroundColor(Color.GRAY);
            btnregcar.setBackgroundColor(Color.GRAY);
            nav_theft.setBackgroundColor(Color.GRAY);
            nav_accident.setBackgroundColor(Color.GRAY);
        }
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Starts the settings, permission and update chain.
        checkDevLoc1();//check for location
    }


    public void regcar(View v) {
        unused();
    }

    /**
     * A successful reply opens RegisterVehicle and closes this menu. Otherwise PaymentModes opens
     * with classType "firstPayment" and the menu stays underneath it. A network error shows
     * nothing and opens no screen.
     */
    public void unused() {//check for an unused payment
        AndroidNetworking.post(getString(R.string.server_url) + "/api/payments/check-unused")
                .addBodyParameter("user_id", user_id)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Boolean success = response.optBoolean("success", false);
                        if (success) {
                            Intent z = new Intent(ServiceMenu.this, RegisterVehicle.class);
                            startActivity(z);
                            finish();
                        } else {
                            check = true;
                            Intent l = new Intent(ServiceMenu.this, PaymentModes.class);
                            l.putExtra("classType", "firstPayment");
                            startActivity(l);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {

                    }
                });
    }

    protected void checkDevLoc1() {
        // Only describes what the settings check should require; the updates use the field built
        // by buildLocationRequest.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        // The listener is tied to this activity, so it runs on the main thread, and
        // Looper.myLooper() then sends location callbacks there as well.
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                boolean perm = checkPerm();
                if (perm) {
                    // start fetching
                    buildLocationRequest();
                    buildLocationCallBack();
                    fusedLocationClient.requestLocationUpdates(
                            ServiceMenu.this.locationRequest, locationCallback, Looper.myLooper()
                    );

                } else {
                    //asking for permission
                    ActivityCompat.requestPermissions(ServiceMenu.this, new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION},
                            PERMISSION_REQUEST_CODE3);
                }
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Failures that cannot be resolved start no updates and show nothing.
                if (e instanceof ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        // Show the dialog by calling startResolutionForResult().
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        // The user's choice in the dialog comes back through onActivityResult with
                        // code 3.
                        resolvable.startResolutionForResult(ServiceMenu.this,
                                REQUEST_CHECK_SETTINGS3);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    }
                }
            }
        });
    }

    void buildLocationRequest() {
        // Updates come nominally every 15 s and at most every 5 s, and only after the device moves
        // at least 5 m.
        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(15000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setSmallestDisplacement(5);//5m
    }

    void buildLocationCallBack() {
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                List<Location> locationList = locationResult.getLocations();
                // A batch can hold several fixes; the loop leaves lat and lon at the last one, so
                // with two fixes the second wins.
                for (Location location : locationList) {
                    // keep the latest latitude and longitude
                    lat = location.getLatitude();
                    lon = location.getLongitude();

                }
            }
        };
    }

    private boolean checkPerm() {//true if the fine location permission is granted
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

    }//end of checkPerm

    // A grant (502) or location turned on from the settings dialog (3) runs the check again, which
    // then starts the updates.
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE3 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) checkDevLoc1();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHECK_SETTINGS3 && resultCode == RESULT_OK) checkDevLoc1();
    }

    public void purpart(View v) {
        check = true;
        // A missing "regCar" key reads as false, so the user is treated as unregistered.
        boolean registered = sp.getBoolean("regCar", false);
        if (registered) {
            Intent i = new Intent(this, NewSelectCategory.class);
            startActivity(i);
        } else {
            Toast mToast = Toast.makeText(this, "Register vehicle to proceed to purchase", Toast.LENGTH_LONG);
            // The toast is centred on screen before PaymentModes opens.
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.show();
            Intent z = new Intent(this, PaymentModes.class);
            startActivity(z);
        }
    }

    /**
     * Opens Orders without the registration check.
     */
    public void conpur(View v) {
        check = true;
        Intent i = new Intent(this, Orders.class);
        startActivity(i);
    }

    public void mycars(View v) {
        check = true;
        boolean registered = sp.getBoolean("regCar", false);
        if (registered) {
            // The dialog asks for the password again before showing the user's cars.
            final Dialog myDialog = new Dialog(this);
            myDialog.setContentView(R.layout.mycar_login);
            final Button btnConfirm = myDialog.findViewById(R.id.btnOk);
            ImageView closeup = myDialog.findViewById(R.id.closeup);
            final EditText editText = myDialog.findViewById(R.id.login_pass);
            closeup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                }
            });
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-reads the same "login" store as the sp field to get the user id.
                    SharedPreferences sp = ServiceMenu.this.getSharedPreferences("login", Context.MODE_PRIVATE);
                    String userId = sp.getString("id", "");
                    String pass = editText.getText().toString().trim();
                    // Stays disabled while the post is pending so repeated taps send no extra
                    // requests; each callback enables it again.
                    btnConfirm.setEnabled(false);
                    Toast.makeText(ServiceMenu.this, "Please Wait.....", Toast.LENGTH_SHORT).show();
                    AndroidNetworking.post(getString(R.string.server_url) + "/api/id/login")
                            .addBodyParameter("user_id", userId)
                            .addBodyParameter("password", pass)
                            .setPriority(Priority.MEDIUM)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // optBoolean with no default returns false for a missing key,
                                    // so such a reply counts as a wrong password.
                                    Boolean success = response.optBoolean("success");
                                    if (success) {
                                        btnConfirm.setEnabled(true);
                                        myDialog.dismiss();
                                        Intent z = new Intent(ServiceMenu.this, MyCars.class);
                                        startActivity(z);
                                    } else {
                                        Toast.makeText(ServiceMenu.this, "The password entered is incorrect", Toast.LENGTH_SHORT).show();
                                        btnConfirm.setEnabled(true);
                                    }
                                }

                                @Override
                                public void onError(ANError anError) {
                                    Toast.makeText(ServiceMenu.this, "Error is " + anError.getErrorDetail(), Toast.LENGTH_SHORT).show();
                                    btnConfirm.setEnabled(true);
                                }
                            });

                }
            });

            // The transparent window background lets the layout's own shape show.
            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            myDialog.show();
        } else {
            Toast mToast = Toast.makeText(this, "Register vehicle first", Toast.LENGTH_LONG);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.show();
            Intent z = new Intent(this, PaymentModes.class);
            startActivity(z);
        }
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network; isConnectedOrConnecting
     * also counts a connection still being set up as online.
     */
    public boolean checkInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public void nav_accident(View v) {
        check = true;
        if (checkInternet(this)) {
            Intent i = new Intent(this, ReportAccident.class);
            // Coordinates go as strings, e.g. a fix of -1.5 becomes "-1.5", and "0.0" is sent
            // before any fix.
            i.putExtra("lat", String.valueOf(lat));
            i.putExtra("lon", String.valueOf(lon));
            startActivity(i);
        } else {
            errorDialog = new SweetAlertDialog(ServiceMenu.this, SweetAlertDialog.ERROR_TYPE);
            errorDialog.setTitleText("Check your internet connection and try again");

            // Not cancellable, so back or an outside tap does not dismiss the error.
            errorDialog.setCancelable(false);
            errorDialog.show();
        }

    }

    public void nav_theft(View v) {
        check = true;
        if (checkInternet(this)) {
            Intent i = new Intent(this, ReportTheft.class);
            i.putExtra("lat", String.valueOf(lat));
            i.putExtra("lon", String.valueOf(lon));
            startActivity(i);
        } else {
            errorDialog = new SweetAlertDialog(ServiceMenu.this, SweetAlertDialog.ERROR_TYPE);
            errorDialog.setTitleText("Check your internet connection and try again");
            errorDialog.setCancelable(false);
            errorDialog.show();
        }
    }

    /**
     * Same password flow as mycars, and a correct password also opens MyCars.
     */
    public void insured(View v) {
        check = true;
        boolean registered = sp.getBoolean("regCar", false);
        if (registered) {
            final Dialog myDialog = new Dialog(this);
            myDialog.setContentView(R.layout.mycar_login);
            final Button btnConfirm = myDialog.findViewById(R.id.btnOk);
            ImageView closeup = myDialog.findViewById(R.id.closeup);
            final EditText editText = myDialog.findViewById(R.id.login_pass);
            closeup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                }
            });
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences sp = ServiceMenu.this.getSharedPreferences("login", Context.MODE_PRIVATE);
                    String userId = sp.getString("id", "");
                    String pass = editText.getText().toString().trim();
                    btnConfirm.setEnabled(false);
                    Toast.makeText(ServiceMenu.this, "Please Wait.....", Toast.LENGTH_SHORT).show();
                    AndroidNetworking.post(getString(R.string.server_url) + "/api/id/login")
                            .addBodyParameter("user_id", userId)
                            .addBodyParameter("password", pass)
                            .setPriority(Priority.MEDIUM)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Boolean success = response.optBoolean("success");
                                    if (success) {
                                        btnConfirm.setEnabled(true);
                                        myDialog.dismiss();
                                        Intent z = new Intent(ServiceMenu.this, MyCars.class);
                                        startActivity(z);
                                    } else {
                                        Toast.makeText(ServiceMenu.this, "The password entered is incorrect", Toast.LENGTH_SHORT).show();
                                        btnConfirm.setEnabled(true);
                                    }
                                }

                                @Override
                                public void onError(ANError anError) {
                                    Toast.makeText(ServiceMenu.this, "Error is " + anError.getErrorDetail(), Toast.LENGTH_SHORT).show();
                                    btnConfirm.setEnabled(true);
                                }
                            });

                }
            });

            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            myDialog.show();
        } else {
            Toast mToast = Toast.makeText(this, "Register vehicle first.", Toast.LENGTH_LONG);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.show();
            Intent z = new Intent(this, PaymentModes.class);
            startActivity(z);
        }
    }

    /**
     * Passes the current coordinates like the accident and theft handlers, but only for registered
     * users.
     */
    public void servcheck(View v) {
        check = true;
        boolean registered = sp.getBoolean("regCar", false);
        if (registered) {
            Intent i = new Intent(this, Servicechecklist.class);
            i.putExtra("lat", String.valueOf(lat));
            i.putExtra("lon", String.valueOf(lon));
            startActivity(i);
        } else {
            Toast mToast = Toast.makeText(this, "Register vehicle to proceed to Service Checklist", Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.show();
            Intent z = new Intent(this, PaymentModes.class);
            startActivity(z);
        }
    }

    /**
     * Opens GenerateReport for registered users; others see a short centred toast and go to
     * PaymentModes.
     */
    public void genrep(View v) {
        check = true;
        boolean registered = sp.getBoolean("regCar", false);
        if (registered) {
            Intent i = new Intent(this, GenerateReport.class);
            startActivity(i);
        } else {
            Toast mToast = Toast.makeText(this, "Register vehicle", Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.show();
            Intent z = new Intent(this, PaymentModes.class);
            startActivity(z);
        }
    }

    private void checkUnusedPayments() {
    }

    /**
     * Goes back through the default back handling.
     */
    public void bucky(View v) {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // locationCallback stays null until settings and permission allowed updates to start, so
        // the guard skips removal in that case.
        super.onDestroy();
        // The updates checkDevLoc1 started would otherwise keep the GPS on and this screen alive.
        if (locationCallback != null) fusedLocationClient.removeLocationUpdates(locationCallback);
    }

    /**
     * A successful reply whose "msg" array has at least one entry sets hasCar true, and an empty
     * array leaves it unchanged. A reply without success shows its "message" text. A network error
     * sets hasCar false.
     */
    private void getCarDetails(String user_id) {
        progressDialog.setTitleText("Loading ...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        AndroidNetworking.post(getString(R.string.server_url) + "/api/my-cars")
                .addBodyParameter("user_id", user_id)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        try {
                            if (response.optBoolean("success", false)) {
                                // get array
                                JSONArray array = response.getJSONArray("msg");
                                if (array.length() >= 1) {
                                    hasCar = true;
                                }
                            } else {
                                String message = response.optString("message", "An error occurred, please try again");
                                Toast.makeText(ServiceMenu.this, message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        progressDialog.dismiss();
                        hasCar = false;
                    }
                });
    }

    /**
     * Opens Troubleshooting only when a network is connected or connecting; otherwise it shows an
     * error dialog that cannot be cancelled.
     */
    public void search(View view) {
        if (checkInternet(ServiceMenu.this)) {
            Intent n = new Intent(ServiceMenu.this, Troubleshooting.class);
            startActivity(n);
        } else {
            errorDialog = new SweetAlertDialog(ServiceMenu.this, SweetAlertDialog.ERROR_TYPE);
            errorDialog.setTitleText("Error, please check your internet and try again");
            errorDialog.setCancelable(false);
            errorDialog.show();
        }
    }
}
