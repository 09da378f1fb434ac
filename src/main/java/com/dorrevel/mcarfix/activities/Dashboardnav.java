/*
 * Runs the home dashboard shown after login. It reads the saved user id from the "login"
 * preferences, wires a navigation drawer and tappable tiles to other screens, and fires three HTTP
 * calls whose replies hide a badge, fill a stolen-vehicle label and cache car details. Most tile
 * and drawer actions first check connectivity, and purchase-type flows also check a
 * registered-vehicle flag in those preferences. Location-dependent flows follow one chain: a
 * device-settings check, then a permission check, each with its own request code so that
 * onActivityResult and onRequestPermissionsResult can resume the right flow. A separate flow keeps
 * lat and lon updated from fused location while the screen is in the foreground; it is started in
 * onCreate and onResume and stopped in onPause, onStop and onDestroy.
 */
package com.dorrevel.mcarfix.activities;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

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
import com.google.android.material.navigation.NavigationView;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.adverts.NewAdvertCategory;
import com.dorrevel.mcarfix.articles.ArticlesListing;
import com.dorrevel.mcarfix.askexperts.ForumListing;
import com.dorrevel.mcarfix.authentication.Login;
import com.dorrevel.mcarfix.authentication.UpdateProfile;
import com.dorrevel.mcarfix.nearbyplaces.MapsActivity;
import com.dorrevel.mcarfix.obd.MainActivity;
import com.dorrevel.mcarfix.payments.PaymentModes;
import com.tomer.fadingtextview.FadingTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the drawer's item listener in onCreate, so onNavigationItemSelected receives
 * every tap on a menu entry in nav_view.
 */
public class Dashboardnav extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Preferences named "login": onCreate reads id and role from them, getCarDetails writes the
     * vehicle fields and regCar, and logout clears them.
     */
    SharedPreferences sp;
    /**
     * Sent with the bookings and car-details requests and passed as an extra to several screens;
     * it holds an empty string when the preferences have no id.
     */
    String user_id;
    /**
     * The runtime-permission codes 500 to 504 and the settings-resolution codes 1 to 5 pair up by
     * suffix. devLoc, for example, uses REQUEST_CHECK_SETTINGS4 and PERMISSION_REQUEST_CODE4, and
     * both paths end at MechanicsFix. Keeping the two sets distinct lets each callback's switch
     * tell the flows apart.
     */
    private static final int PERMISSION_REQUEST_CODE=500;
    private static final int PERMISSION_REQUEST_CODE2=501;
    private static final int PERMISSION_REQUEST_CODE3=502;
    private static final int PERMISSION_REQUEST_CODE4=503;
    private static final int PERMISSION_REQUEST_CODE5=504;
    /**
     * Codes handed to startResolutionForResult; onActivityResult switches on them to resume the
     * flow that raised the settings dialog.
     */
    private static final int REQUEST_CHECK_SETTINGS=1;
    private static final int REQUEST_CHECK_SETTINGS2=2;
    private static final int REQUEST_CHECK_SETTINGS3=3;
    private static final int REQUEST_CHECK_SETTINGS4=4;
    private static final int REQUEST_CHECK_SETTINGS5=5;
    /**
     * errorDialog is replaced by a new instance each time an error is shown, so it refers only to
     * the latest one.
     */
    SweetAlertDialog errorDialog, progressDialog;
    Dialog myDialog;
    /**
     * permEnabled becomes true when a location grant arrives under codes 500, 501 or 502;
     * locationSet is set false when the settings dialog under code 1 or 2 is declined.
     */
    boolean locationSet=false,permEnabled=false,subscribed=false;
    /**
     * Created in onCreate; some grant and settings callbacks fetch a fresh client before
     * requesting updates.
     */
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Filled by buildLocationRequest. The method-local requests in the settings checks shadow this
     * name, so only this field is ever passed to requestLocationUpdates.
     */
    LocationRequest locationRequest;
    /**
     * Null until buildLocationCallBack first runs; stopLocationUpdates removes whichever callback
     * is current.
     */
    LocationCallback locationCallback;
    LocationManager mLocationManager;
    ImageView gif;

    FadingTextView btnAds;
    TextView stolenUnseen;
    String role = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboardnav);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Removing the overflow icon hides the toolbar's three-dot menu button.
        toolbar.setOverflowIcon(null);
        btnAds = findViewById(R.id.btnAdvert);
        btnAds.setSelected(true);
        btnAds.setOnClickListener(v -> listAds());
        stolenUnseen = findViewById(R.id.stolenUnseen);

        progressDialog = new SweetAlertDialog(Dashboardnav.this, SweetAlertDialog.PROGRESS_TYPE);
        // Missing keys fall back to empty strings, for example on a fresh install.
        sp=getSharedPreferences("login", MODE_PRIVATE);
        role = sp.getString("role","");
        user_id = sp.getString("id","");

        myDialog = new Dialog(this);

        // The drawer toggle ties the toolbar's navigation icon to opening and closing the drawer.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState makes the toolbar icon match the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        // A null tint list keeps each menu icon's own colours instead of tinting them.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);

        // The networking library must be set up before getCarDetails and getStolenUnseenCount send
        // their requests below.
        AndroidNetworking.initialize(getApplicationContext());


        IntentFilter intf = new IntentFilter();
        intf.addAction("com.package.ACTION_LOGOUT");

        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The client must exist before checkDevLoc1, whose success path requests updates on it.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // The settings check is asynchronous; onCreate goes on at once and tracking starts later
        // from its listener.
        checkDevLoc1();

        // The reply is asynchronous, so a tile tapped before it arrives still sees the regCar
        // value saved earlier.
        getCarDetails(user_id);
        getStolenUnseenCount();
    }

    /**
     * Runs on every return to this screen, so the bookings badge is checked again each time; on
     * first launch it follows onCreate.
     */
    @Override
    protected void onStart() {
        super.onStart();
        getrequestedbookings();
    }

    /**
     * Posts the user id to the motorist records search and hides the new_dash_nav badge when the
     * reply reports success with a count of zero or less. Example: {success: true, count: 0} hides
     * it, count 3 leaves its visibility as it was, and a failed request or success false only
     * closes the loading dialog.
     */
    private void getrequestedbookings() {
        SweetAlertDialog loadingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText("Loading ...");
        // Back can dismiss the loading dialog but a touch outside it can't.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        AndroidNetworking.post(getString(R.string.server_url) + "/api/search/motorists/records")
                .addBodyParameter("user_id",user_id)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loadingDialog.dismiss();
                        // A reply without a success key counts as failure because the default is
                        // false.
                        boolean success = response.optBoolean("success", false);
                        if (success){
                            // A missing count reads as 0, which hides the badge.
                            int count = response.optInt("count", 0);
                            TextView newNav = findViewById(R.id.new_dash_nav);
                            if (count <= 0){
                                newNav.setVisibility(View.GONE);
                            }
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * Fetches the stolen-vehicles endpoint and shows the reply's message text in the stolenUnseen
     * label. When the call fails or success is false the label keeps whatever text it had.
     */
    private void getStolenUnseenCount() {
        SweetAlertDialog loadingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText("Loading ...");
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        AndroidNetworking.get(getString(R.string.server_url) + "/api/get/all/stolen/vehicles")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loadingDialog.dismiss();
                        boolean success = response.optBoolean("success", false);
                        if (success){
                            // optString without a default gives an empty string for a missing key,
                            // which blanks the label.
                            String msg = response.optString("message");
                            stolenUnseen.setText(msg);
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        loadingDialog.dismiss();
                    }
                });
    }

    public void imgHelp(View view){
        startActivity(new Intent(Dashboardnav.this, DemoVideos.class));
    }

    /**
     * Bound to the btnAds click in onCreate.
     */
    private void listAds() {
        Intent intent = new Intent(Dashboardnav.this, NewAdvertCategory.class);
        startActivity(intent);
    }

    /**
     * Starts background position tracking. It asks Play services whether the current device
     * settings satisfy a high-accuracy request with a 10 s interval and a 5 s fastest rate. On
     * success it either starts updates, if fine location is granted, or asks for it under
     * PERMISSION_REQUEST_CODE3. If the settings fall short and the failure is resolvable, the
     * system dialog is shown under REQUEST_CHECK_SETTINGS3 and onActivityResult continues the
     * flow; any other failure ends the flow with nothing shown.
     */
    protected void checkDevLoc1() {
        // This local request only describes what the settings check tests; the updates themselves
        // use the field built by buildLocationRequest.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        // Binding the listener to the activity lets the Tasks API drop it once the activity stops,
        // so it can't fire against a stopped screen.
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                if (checkPerm()){
                    buildLocationRequest();
                    buildLocationCallBack();

                    // Fixes are delivered on this thread's looper. Task listeners run on the main
                    // thread, so lat and lon are written on the UI thread.
                    fusedLocationClient.requestLocationUpdates(Dashboardnav.this.locationRequest,locationCallback, Looper.myLooper());
                }else {
                    ActivityCompat.requestPermissions(Dashboardnav.this,new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION},
                            PERMISSION_REQUEST_CODE3);
                }
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A resolvable failure means the user can switch location on from a system dialog;
                // its answer arrives in onActivityResult.
                if (e instanceof ResolvableApiException) {
                    try {

                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        resolvable.startResolutionForResult(Dashboardnav.this, REQUEST_CHECK_SETTINGS3);
                    } catch (IntentSender.SendIntentException sendEx) {
                    }
                }
            }
        });
    }

    /**
     * Sets the request used for live tracking: high accuracy, a 15 s interval, updates no faster
     * than every 5 s, and none until the device has moved at least 5 metres. A phone standing
     * still therefore gets no new fix even after 15 s.
     */
    void buildLocationRequest()
    {
        // Each caller runs this before requestLocationUpdates, because that call reads this field.
        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(15000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setSmallestDisplacement(5f);
    }

    /**
     * Replaces locationCallback with one that copies each reported fix into lat and lon. Callers
     * pair it with buildLocationRequest and then requestLocationUpdates; a callback built without
     * that request receives nothing.
     */
    void buildLocationCallBack()
    {
        // The callback being replaced is removed first, or its updates could never be stopped.
        stopLocationUpdates();
        locationCallback = new LocationCallback(){
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // A result can batch several fixes, ordered oldest to newest, and the loop leaves
                // the last one in lat and lon. If three locations arrive together, only the third
                // survives.
                for(Location location : locationResult.getLocations()) {
                    lat = location.getLatitude();
                    lon = location.getLongitude();
                }

            }
        };
    }

    /**
     * Both stay 0.0 until the first fix arrives, so fixx sends "0.0" for each coordinate before
     * tracking has produced anything.
     */
    public double lat,lon;

    /**
     * Opens NewSelectCategory directly, without the location checks that dealsss runs before the
     * same screen. When offline it shows an error dialog that back can't dismiss.
     */
    public void fun(View view){
        if (checkInternet(Dashboardnav.this)){
            // regCar defaults to false and becomes true once getCarDetails has stored a successful
            // reply.
            boolean regcar = sp.getBoolean("regCar", false);
            if (!regcar){
                Toast toast = Toast.makeText(Dashboardnav.this,"Register vehicle to proceed to purchase",Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // The early return keeps the purchase screen from opening along with PaymentModes.
                startActivity(new Intent(Dashboardnav.this, PaymentModes.class));
                return;
            }
            Intent intent = new Intent(Dashboardnav.this,NewSelectCategory.class);
            startActivity(intent);
        } else {
            errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            errorDialog.setTitleText("Check your internet connection and try again");
            errorDialog.setCancelable(false);
            errorDialog.show();
        }
    }

    /**
     * Opens Servicechecklist with the latest tracked position. Coordinates travel as text: before
     * any fix both extras read "0.0", and a fix at latitude 12.5 gives the extra "12.5". The same
     * connectivity and vehicle checks as fun apply.
     */
    public void fixx(View view){
        if (checkInternet(Dashboardnav.this)){
            boolean regcar = sp.getBoolean("regCar", false);
            if (!regcar){
                Toast toast = Toast.makeText(Dashboardnav.this,"Register vehicle to proceed to Service Checklist",Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                startActivity(new Intent(Dashboardnav.this, PaymentModes.class));
                return;
            }
            Intent intent = new Intent(Dashboardnav.this,Servicechecklist.class);
            intent.putExtra("lat", String.valueOf(lat));
            intent.putExtra("lon", String.valueOf(lon));
            startActivity(intent);
        } else {
            errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            errorDialog.setTitleText("Check your internet connection and try again");
            errorDialog.setCancelable(false);
            errorDialog.show();
        }
    }

    /**
     * Opens RequestedBookings with the user id; only connectivity is checked, not the vehicle
     * flag.
     */
    public void search(View v){
        if (checkInternet(Dashboardnav.this)){
            Intent intent1 = new Intent(Dashboardnav.this, RequestedBookings.class);
            intent1.putExtra("user_id",user_id);
            startActivity(intent1);
        } else {
            errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            errorDialog.setTitleText("Check your internet connection and try again");
            errorDialog.setCancelable(false);
            errorDialog.show();
        }
    }

    /**
     * Reaches NewSelectCategory like fun, but after the connectivity and registration checks it
     * goes through createLocationRequest5, so device location and the permission must also be on
     * before the screen opens.
     */
    public void dealsss(View view){
        if (checkInternet(Dashboardnav.this)) {
            boolean regcar = sp.getBoolean("regCar", false);
            if (!regcar){
                Toast toast = Toast.makeText(Dashboardnav.this,"Register vehicle to proceed to purchase", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                startActivity(new Intent(Dashboardnav.this, PaymentModes.class));
                return;
            }
            createLocationRequest5();
        } else {
            errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            errorDialog.setTitleText("Check your internet connection and try again");
            errorDialog.setCancelable(false);
            errorDialog.show();
        }
    }

    /**
     * Shows a dialog offering the garage flow or the mechanic flow. setContentView loads the
     * layout again on every call, so each tap gets fresh buttons and listeners instead of stacking
     * them. When offline, the error dialog is shown and the choice dialog still opens, with only
     * its close icon wired.
     */
    public void mechy(View view){

        myDialog.setContentView(R.layout.customrepair);

        Button btnautogarage = myDialog.findViewById(R.id.btnautogarage);
        Button btnmech = myDialog.findViewById(R.id.btnmech);

        ImageView close = myDialog.findViewById((R.id.closeup));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });

        if (checkInternet(Dashboardnav.this)) {

            btnautogarage.setOnClickListener(v -> {
                // Connectivity is checked again at tap time because the network can drop while the
                // dialog is open; an offline tap does nothing.
                if (checkInternet(Dashboardnav.this)) {
                    createLocationRequest2();
                }
            });

            btnmech.setOnClickListener(v -> {
                if (checkInternet(Dashboardnav.this)) {
                    devLoc();
                }
            });
        } else {
            errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            errorDialog.setTitleText("Check your internet connection and try again");
            errorDialog.setCancelable(false);
            errorDialog.show();
        }
        // A transparent window background means only the layout's own background is drawn, not the
        // default dialog frame.
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.show();
    }

    /**
     * Opens ServiceMenu after the connectivity check, with no vehicle or location requirement.
     */
    public void service(View view){
        if (checkInternet(Dashboardnav.this)) {
            Intent intent = new Intent(Dashboardnav.this, ServiceMenu.class);
            startActivity(intent);
        } else {
            errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            errorDialog.setTitleText("Check your internet connection and try again");
            errorDialog.setCancelable(false);
            errorDialog.show();
        }
    }

    /**
     * Garage flow. It runs the settings check with a 5 s interval and a 3 s fastest rate, then
     * opens FilterSearchGarage when fine location is granted, or asks for it under
     * PERMISSION_REQUEST_CODE2. A resolvable settings failure raises the system dialog under
     * REQUEST_CHECK_SETTINGS2.
     */
    protected void createLocationRequest2() {
        // These intervals matter only to the settings check; this flow requests no updates.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(3000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // checkLocationPermission makes the same test as checkPerm.
                if (checkLocationPermission()){

                    Intent intent = new Intent(Dashboardnav.this, FilterSearchGarage.class);
                    startActivity(intent);
                }else {
                    ActivityCompat.requestPermissions(Dashboardnav.this,new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION},
                            PERMISSION_REQUEST_CODE2);
                }
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ResolvableApiException) {
                    try {

                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        resolvable.startResolutionForResult(Dashboardnav.this, REQUEST_CHECK_SETTINGS2);
                    } catch (IntentSender.SendIntentException sendEx) {
                    }
                }
            }
        });
    }

    /**
     * Same chain as createLocationRequest2, ending at NewSelectCategory and using
     * PERMISSION_REQUEST_CODE5 and REQUEST_CHECK_SETTINGS5.
     */
    protected void createLocationRequest5() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(3000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                if (checkLocationPermission()){

                    Intent intent = new Intent(Dashboardnav.this,NewSelectCategory.class);
                    startActivity(intent);
                }else {
                    ActivityCompat.requestPermissions(Dashboardnav.this,new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION},
                            PERMISSION_REQUEST_CODE5);
                }
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ResolvableApiException) {
                    try {

                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        resolvable.startResolutionForResult(Dashboardnav.this, REQUEST_CHECK_SETTINGS5);
                    } catch (IntentSender.SendIntentException sendEx) {
                    }
                }
            }
        });
    }

    // Result of the location settings resolution dialogs started above
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each case resumes its flow once the user has turned location on. With permission it goes
        // straight on; without it, the permission dialog is raised under the matching 50x code so
        // onRequestPermissionsResult can finish. Any result other than RESULT_OK, such as backing
        // out of the system dialog, shows an error instead, and unknown codes pass through the
        // switch untouched.
        switch (requestCode) {
            // Code 1 opens Authorised_Dealers; its permission request uses
            // PERMISSION_REQUEST_CODE, whose grant handler starts tracking rather than opening a
            // screen.
            case REQUEST_CHECK_SETTINGS:
                if (resultCode == RESULT_OK) {

                    if (checkPerm()){
                        startActivity(new Intent(this,Authorised_Dealers.class));
                    }else {
                        ActivityCompat.requestPermissions(Dashboardnav.this,new String[]{
                                        Manifest.permission.ACCESS_FINE_LOCATION},
                                PERMISSION_REQUEST_CODE);
                    }

                } else {
                    // Unlike the tracking flow, the garage and dealer flows phrase a refusal as
                    // blocking the next step.
                    locationSet = false;
                    errorDialog = new SweetAlertDialog(Dashboardnav.this, SweetAlertDialog.ERROR_TYPE);
                    errorDialog.setTitleText("Device location is required for the next step");
                    errorDialog.setCancelable(false);
                    errorDialog.show();
                }
                break;
            case REQUEST_CHECK_SETTINGS2:
                if (resultCode == RESULT_OK) {

                    if (checkPerm()){
                        startActivity(new Intent(this, FilterSearchGarage.class));
                    }else {
                        ActivityCompat.requestPermissions(Dashboardnav.this,new String[]{
                                        Manifest.permission.ACCESS_FINE_LOCATION},
                                PERMISSION_REQUEST_CODE2);
                    }
                } else {
                    locationSet = false;
                    errorDialog = new SweetAlertDialog(Dashboardnav.this, SweetAlertDialog.ERROR_TYPE);
                    errorDialog.setTitleText("Device location is required for for the next step");
                    errorDialog.setCancelable(false);
                    errorDialog.show();
                }
                break;

            // Repeats the tracking start from checkDevLoc1's success path, first fetching a fresh
            // client.
            case REQUEST_CHECK_SETTINGS3:
                if (resultCode == RESULT_OK) {

                    if (checkPerm()){
                        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
                        buildLocationRequest();
                        buildLocationCallBack();

                        fusedLocationClient.requestLocationUpdates(locationRequest,locationCallback, Looper.myLooper());
                    }else {
                        ActivityCompat.requestPermissions(Dashboardnav.this,new String[]{
                                        Manifest.permission.ACCESS_FINE_LOCATION},
                                PERMISSION_REQUEST_CODE3);
                    }

                } else {
                    // Declining here only triggers advice; the screen stays usable without
                    // tracking.
                    errorDialog = new SweetAlertDialog(Dashboardnav.this, SweetAlertDialog.ERROR_TYPE);
                    errorDialog.setTitleText("Turn on device location for best results");
                    errorDialog.setCancelable(false);
                    errorDialog.show();
                }
                break;
            // Mechanic flow from devLoc.
            case REQUEST_CHECK_SETTINGS4:
                if (resultCode == RESULT_OK) {

                    if (checkPerm()){
                        startActivity(new Intent(Dashboardnav.this, MechanicsFix.class));
                    }else {
                        ActivityCompat.requestPermissions(Dashboardnav.this,new String[]{
                                        Manifest.permission.ACCESS_FINE_LOCATION},
                                PERMISSION_REQUEST_CODE4);
                    }


                } else {
                    errorDialog = new SweetAlertDialog(Dashboardnav.this, SweetAlertDialog.ERROR_TYPE);
                    errorDialog.setTitleText("Turn on device location for best results");
                    errorDialog.setCancelable(false);
                    errorDialog.show();
                }
                break;
            // Purchase flow from createLocationRequest5.
            case REQUEST_CHECK_SETTINGS5:
                if (resultCode == RESULT_OK) {

                    if (checkPerm()){
                        startActivity(new Intent(Dashboardnav.this, NewSelectCategory.class));
                    }else {
                        ActivityCompat.requestPermissions(Dashboardnav.this,new String[]{
                                        Manifest.permission.ACCESS_FINE_LOCATION},
                                PERMISSION_REQUEST_CODE5);
                    }


                } else {
                    errorDialog = new SweetAlertDialog(Dashboardnav.this, SweetAlertDialog.ERROR_TYPE);
                    errorDialog.setTitleText("Turn on device location for best results");
                    errorDialog.setCancelable(false);
                    errorDialog.show();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {

                    // Only the first entry is read because every request here asks for the single
                    // fine-location permission.
                    boolean locationAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (locationAccepted) {

                        permEnabled = true;
                        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
                        buildLocationRequest();
                        buildLocationCallBack();

                        fusedLocationClient.requestLocationUpdates(locationRequest,locationCallback, Looper.myLooper());
                    }
                    else {
                        permRequiredMsg(requestCode);
                    }
                }
                break;
            case PERMISSION_REQUEST_CODE2:
                if (grantResults.length > 0) {

                    boolean locationAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (locationAccepted) {

                        permEnabled = true;
                        startActivity(new Intent(Dashboardnav.this,FilterSearchGarage.class));
                    }
                    else {

                        // The inline handling for 501 matches permRequiredMsg.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION))
                            {
                                showMessageOKCancel(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            // This retry keeps PERMISSION_REQUEST_CODE2, so a
                                            // grant on retry opens FilterSearchGarage.
                                            requestPermissions(new String[]{ACCESS_FINE_LOCATION},
                                                    PERMISSION_REQUEST_CODE2);
                                        }
                                    }
                                });
                            }
                        }

                    }
                }
                break;
            case PERMISSION_REQUEST_CODE3:
                if (grantResults.length > 0) {

                    boolean locationAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (locationAccepted) {
                        // Same tracking start as in checkDevLoc1, reached once the user grants the
                        // permission it asked for.
                        permEnabled = true;
                        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
                        buildLocationRequest();
                        buildLocationCallBack();

                        fusedLocationClient.requestLocationUpdates(locationRequest,locationCallback, Looper.myLooper());
                    }
                    else {
                        permRequiredMsg(requestCode);
                    }
                }
                break;
            case PERMISSION_REQUEST_CODE4:
                if (grantResults.length > 0) {

                    boolean locationAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (locationAccepted) {

                        // A grant for the mechanic flow goes straight to MechanicsFix; settings
                        // were already confirmed by devLoc.
                        startActivity(new Intent(Dashboardnav.this, MechanicsFix.class));
                    }
                    else {
                        permRequiredMsg(requestCode);
                    }
                }
                break;
            case PERMISSION_REQUEST_CODE5:
                if (grantResults.length > 0) {

                    boolean locationAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (locationAccepted) {

                        startActivity(new Intent(Dashboardnav.this, NewSelectCategory.class));
                    }
                    else {
                        permRequiredMsg(requestCode);
                    }
                }
                break;
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * Offers one more try after a denial. shouldShowRequestPermissionRationale is true only when
     * the user has denied before without choosing not to be asked again, so after a permanent
     * denial nothing is shown and the flow stops. Below API 23 permissions are granted at install,
     * so the version guard skips everything there.
     */
    private void permRequiredMsg(int requestCode)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (shouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION))
            {
                showMessageOKCancel(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The retry keeps the flow's own code, so a grant goes on where it was going.
                            requestPermissions(new String[]{ACCESS_FINE_LOCATION},
                                    requestCode);
                        }
                    }
                });
            }
        }
    }

    /**
     * OK runs okListener, normally a new permission request; Cancel only closes the dialog and the
     * flow ends.
     */
    private void showMessageOKCancel(DialogInterface.OnClickListener okListener)
    {
        new AlertDialog.Builder(this)
                .setMessage("You need to allow access to this permission for the app to work")
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Used by the garage, mechanic and purchase flows; checkPerm makes the same test for the
     * tracking and settings-result paths.
     */
    private boolean checkLocationPermission()
    {
        return ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Back first closes an open drawer. Otherwise finishAffinity finishes this activity and those
     * below it in the task with the same affinity, so back leaves the app rather than returning to
     * an earlier screen.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            finishAffinity();
        }
    }

    /**
     * Maps each drawer item to a screen or action. Most entries require a connection and show the
     * standard error dialog otherwise, while logout, the how-to, dial and nearby-map items skip
     * that check. Unmatched ids fall through to closing the drawer, and returning true marks the
     * tapped item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();


        if(id == R.id.nav_log) {

            logout(Dashboardnav.this);

        }
        else if (id == R.id.nav_howto){

            startActivity(new Intent(this, HowToPay.class));

        }
        else if (id == R.id.nav_phone) {
            // ACTION_DIAL only opens the dialer with the number filled in; the user still presses
            // call, so no call permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + "+254700000000"));
            startActivity(intent);
        }
        else if (id == R.id.nav_nearbyservice){
            startActivity(new Intent(this, MapsActivity.class));
        }
        else if (id == R.id.nav_trans){
            if (checkInternet(Dashboardnav.this)){
                startActivity(new Intent(this, Transactions.class));
            }

            else {
                errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                errorDialog.setTitleText("Check your internet connection and try again");
                errorDialog.setCancelable(false);
                errorDialog.show();
            }

        }

        else if (id == R.id.nav_orderhist){
            if (checkInternet(Dashboardnav.this)){
                startActivity(new Intent(this, Orders.class));
            }

            else {
                errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                errorDialog.setTitleText("Check your internet connection and try again");
                errorDialog.setCancelable(false);
                errorDialog.show();
            }

        }
        else if (id == R.id.nav_diagnose){

            if (checkInternet(Dashboardnav.this)){
                startActivity(new Intent(this, MainActivity.class));
            }
            else {
                errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                errorDialog.setTitleText("Check your internet connection and try again");
                errorDialog.setCancelable(false);
                errorDialog.show();
            }

        }
        else if (id == R.id.nav_update){

            if (checkInternet(Dashboardnav.this)){
                startActivity(new Intent(this, UpdateProfile.class));
            }
            else {
                errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                errorDialog.setTitleText("Check your internet connection and try again");
                errorDialog.setCancelable(false);
                errorDialog.show();
            }

        }
        else if (id == R.id.nav_articles) {
            if (checkInternet(Dashboardnav.this)) {
                // The articles, forum, traffic-rules, financing, emergency and stolen-vehicle
                // screens all receive the user id as the "user_id" extra.
                Intent intent2 = new Intent(this, ArticlesListing.class);
                intent2.putExtra("user_id", user_id);
                startActivity(intent2);
            } else {
                errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                errorDialog.setTitleText("Check your internet connection and try again");
                errorDialog.setCancelable(false);
                errorDialog.show();
            }
        } else if (id == R.id.nav_query){
            if (checkInternet(Dashboardnav.this)){
                Intent intent2 = new Intent(this, ForumListing.class);
                intent2.putExtra("user_id", user_id);
                startActivity(intent2);
            }
            else {
                errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                errorDialog.setTitleText("Check your internet connection and try again");
                errorDialog.setCancelable(false);
                errorDialog.show();
            }
        } else if (id == R.id.nav_traffic_rules) {
            if (checkInternet(Dashboardnav.this)) {
                Intent intent2 = new Intent(this, TrafficRules.class);
                intent2.putExtra("user_id", user_id);
                startActivity(intent2);
            } else {
                errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                errorDialog.setTitleText("Check your internet connection and try again");
                errorDialog.setCancelable(false);
                errorDialog.show();
            }
        } else if(id == R.id.nav_car_financing){
            if (checkInternet(Dashboardnav.this)) {
                Intent intent3 = new Intent(this, CarFinancing.class);
                intent3.putExtra("user_id", user_id);
                startActivity(intent3);
            } else {
                errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                errorDialog.setTitleText("Check your internet connection and try again");
                errorDialog.setCancelable(false);
                errorDialog.show();
            }
        } else if (id == R.id.nav_emergency_services){
            if (checkInternet(Dashboardnav.this)) {
                Intent intent3 = new Intent(this, EmergencyServicesActivity.class);
                intent3.putExtra("user_id", user_id);
                startActivity(intent3);
            } else {
                errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                errorDialog.setTitleText("Check your internet connection and try again");
                errorDialog.setCancelable(false);
                errorDialog.show();
            }
        } else if (id == R.id.nav_terms) {
            if (checkInternet(Dashboardnav.this)) {
                goToTerms();
            } else {
                errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                errorDialog.setTitleText("Check your internet connection and try again");
                errorDialog.setCancelable(false);
                errorDialog.show();
            }
        } else if (id == R.id.nav_stolenvehicles) {
            if (checkInternet(Dashboardnav.this)) {
                Intent intent2 = new Intent(this, StolenVehicles.class);
                intent2.putExtra("user_id", user_id);
                startActivity(intent2);
            } else {
                errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                errorDialog.setTitleText("Check your internet connection and try again");
                errorDialog.setCancelable(false);
                errorDialog.show();
            }
        }

        // The drawer is looked up again here and closed after every item, including those that
        // start another activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Same action as the drawer's stolen-vehicles item, for a tile on the dashboard.
     */
    public void stolenVehicles(View v){
        if (checkInternet(Dashboardnav.this)){
            Intent intent1 = new Intent(this, StolenVehicles.class);
            intent1.putExtra("user_id", user_id);
            startActivity(intent1);
        }
        else {
            errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            errorDialog.setTitleText("Check your internet connection and try again");
            errorDialog.setCancelable(false);
            errorDialog.show();
        }
    }

    /**
     * Opens the terms page in whatever app handles web links, through goToUrl.
     */
    private void goToTerms() {
        String url = "https://service-portal.example/terms";
        goToUrl(url);
    }

    /**
     * An ACTION_VIEW intent on the parsed URI lets the system pick the app that shows it.
     */
    private void goToUrl(String url) {
        Uri uriUrl = Uri.parse(url);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        startActivity(launchBrowser);
    }

    /**
     * Returns true when there is an active network that is connected or still connecting, so a
     * link that is only coming up already counts; it doesn't test that the server answers. With no
     * active network the info is null and the result is false.
     */
    public boolean checkInternet(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * True only when fine location has been granted; coarse location alone gives false.
     */
    private boolean checkPerm(){
        return ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Unregisters the current callback from the fused client. Any exception from the removal is
     * swallowed, so the lifecycle methods that call this complete normally.
     */
    private void stopLocationUpdates() {
        try {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }catch (Exception ig){}
    }

    /**
     * Stopping in onPause, onStop and onDestroy keeps updates running only while the screen is in
     * the foreground; onResume starts them again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopLocationUpdates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLocationUpdates();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopLocationUpdates();
    }

    /**
     * Restarts tracking on every return to the foreground, balancing the stop in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();

        onResumeStartUpdates();
    }

    /**
     * A quiet form of checkDevLoc1: the same settings check, but tracking starts only when
     * settings and permission are both already in place, and neither is asked for. On first launch
     * it runs right after checkDevLoc1, and since buildLocationCallBack removes the prior
     * callback, whichever success arrives last owns the single registered callback.
     */
    protected void onResumeStartUpdates() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                if (checkPerm()){
                    buildLocationRequest();
                    buildLocationCallBack();

                    fusedLocationClient.requestLocationUpdates(Dashboardnav.this.locationRequest,locationCallback, Looper.myLooper());
                }
            }
        });
    }

    /**
     * Caches the user's vehicle in the login preferences. A successful reply must carry msg as an
     * object holding a car_registration object; if either is missing or isn't an object,
     * getJSONObject throws, the exception is printed and nothing is saved. Missing string fields
     * inside them are stored as empty strings. After a failure, or when success is false, the
     * cache, including regCar, keeps its earlier values.
     */
    private void getCarDetails(String user_id) {
        AndroidNetworking.post(getString(R.string.server_url) + "/api/car-details")
                .addBodyParameter("user_id", user_id)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            boolean success = response.optBoolean("success", false);

                            if (success){
                                JSONObject data = response.getJSONObject("msg");
                                String full_name = data.optString("fullname","");
                                JSONObject car_registration = data.getJSONObject("car_registration");

                                String reg_number = car_registration.optString("reg_number","");
                                String current_mileage = car_registration.optString("current_mileage","");
                                String engine_number = car_registration.optString("engine_number","");
                                String chasis_number = car_registration.optString("chasis_number","");
                                String reg_code = car_registration.optString("reg_code","");
                                String make = car_registration.optString("make","");
                                String model = car_registration.optString("model","");
                                String yom = car_registration.optString("yom","");

                                SharedPreferences.Editor editor = sp.edit();
                                // Setting regCar to true is what lets fun, fixx and dealsss past
                                // their registration check.
                                editor.putBoolean("regCar", true);
                                editor.putString("full_name", full_name);
                                editor.putString("reg_number", reg_number);
                                editor.putString("current_mileage", current_mileage);
                                editor.putString("engine_number", engine_number);
                                editor.putString("chasis_number", chasis_number);
                                editor.putString("reg_code", reg_code);
                                // make is stored under car_type and model under car_model, so
                                // readers must use those key names.
                                editor.putString("car_type", make);
                                editor.putString("car_model", model);
                                editor.putString("yom", yom);
                                // apply writes to disk in the background, but the new values are
                                // readable from the preferences at once.
                                editor.apply();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(ANError error) {

                    }
                });
    }

    /**
     * Mechanic flow. It uses the same settings-then-permission chain as createLocationRequest2,
     * ending at MechanicsFix with REQUEST_CHECK_SETTINGS4 and PERMISSION_REQUEST_CODE4.
     */
    protected void devLoc() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(3000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                if (checkLocationPermission()){

                    Intent intent = new Intent(Dashboardnav.this, MechanicsFix.class);
                    startActivity(intent);
                }else {
                    ActivityCompat.requestPermissions(Dashboardnav.this,new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION},
                            PERMISSION_REQUEST_CODE4);
                }
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ResolvableApiException) {
                    try {

                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        resolvable.startResolutionForResult(Dashboardnav.this, REQUEST_CHECK_SETTINGS4);
                    } catch (IntentSender.SendIntentException sendEx) {
                    }
                }
            }
        });
    }

    /**
     * Clears every key in the login preferences, including id, role and regCar, then opens Login
     * as a new task that clears the activities above it. finishAffinity also removes this
     * dashboard and the activities below it, so back can't return to them.
     */
    public void logout(Context context){
        SharedPreferences sp = context.getSharedPreferences("login", MODE_PRIVATE);
        SharedPreferences.Editor Ed = sp.edit();
        Ed.clear();
        Ed.apply();
        Intent intent = new Intent(context, Login.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        finishAffinity();
    }

}
