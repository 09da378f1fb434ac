/*
 * Runs a dashboard screen that gates most feature buttons on a subscription flag fetched from the
 * server and tracks device location through the fused location provider. onCreate reads the stored
 * user id from the "login" preferences, then asks the server about that user's subscription and
 * car details, and saves the car details back into the same preferences. The location flows first
 * check device settings with SettingsClient, then check the fine location permission, then either
 * start updates or open a location-based screen. Settings dialogs report back through
 * onActivityResult under codes 1 to 4, and permission prompts report back through
 * onRequestPermissionsResult under codes 500 to 503. Updates are removed in onPause, onStop and
 * onDestroy, and restarted from onResume.
 */
package com.dorrevel.mcarfix.activities;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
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
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.dorrevel.mcarfix.authentication.Login;
import com.dorrevel.mcarfix.authentication.UpdateProfile;
import com.dorrevel.mcarfix.obd.MainActivity;
import com.dorrevel.mcarfix.payments.CheckTokenBalance;
import com.dorrevel.mcarfix.payments.PaymentToken;
import com.dorrevel.mcarfix.payments.SubscriptionOptions2;
import com.dorrevel.mcarfix.payments.SubscriptionOptionsGarage;
import com.dorrevel.mcarfix.payments.TokenHistory;

import org.json.JSONException;
import org.json.JSONObject;

public class GarageDashboard extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {


    /**
     * Settings-resolution codes. createLocationRequest2 starts a resolution with 2, checkDevLoc1
     * with 3 and devLoc with 4, and onActivityResult matches 1, 2 and 3.
     */
    private static final int REQUEST_CHECK_SETTINGS = 1;
    private static final int REQUEST_CHECK_SETTINGS2 = 2;
    private static final int REQUEST_CHECK_SETTINGS3 = 3;
    private static final int REQUEST_CHECK_SETTINGS4 = 4;
    /**
     * The "login" preferences. "id" and "regCar" are read from it, getCarDetails writes the car
     * fields into it, and logout clears it.
     */
    SharedPreferences sp;
    /**
     * Each error path builds a new dialog and stores it here, so this field holds only the most
     * recently shown one.
     */
    SweetAlertDialog errorDialog;
    /**
     * Permission request codes. 501 comes from createLocationRequest2, 502 from checkDevLoc1 and
     * 503 from devLoc. 500 comes from permRequiredMsg and from the settings results for codes 1
     * and 3. onRequestPermissionsResult handles 500 and 502 in one shared case.
     */
    private static final int PERMISSION_REQUEST_CODE = 500;
    private static final int PERMISSION_REQUEST_CODE2 = 501;
    private static final int PERMISSION_REQUEST_CODE3 = 502;
    private static final int PERMISSION_REQUEST_CODE4 = 503;
    /**
     * Created once and reused by mechy, which sets its content view again on every tap, so the
     * buttons and listeners are fresh each time.
     */
    Dialog myDialog;
    LocationManager mLocationManager;
    private FusedLocationProviderClient fusedLocationClient;
    boolean locationSet = false;
    LocationRequest locationRequest;
    LocationCallback locationCallback;
    boolean permEnabled = false;
    /**
     * Starts false and becomes true only when a subscription response reports success. Taps that
     * arrive before the first response follow the unsubscribed path.
     */
    boolean subscribed = false;
    SweetAlertDialog progressDialog;
    /**
     * Empty when no "id" is stored, and it is sent to the server as it is in both requests.
     */
    String user_id = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garage_dashboard);

        // Must exist before checkSubscribed runs, because checkSubscribed calls show on it
        // straight away.
        progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);

        sp = getSharedPreferences("login", MODE_PRIVATE);
        // Read before checkSubscribed because that method posts this field rather than taking a
        // parameter.
        user_id = sp.getString("id", "");

        myDialog = new Dialog(this);

        // onResume also calls checkSubscribed, and it runs right after onCreate. So on first start
        // two subscription requests are in flight, and both use the same progress dialog.
        checkSubscribed();


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        final NavigationView navigationView = findViewById(R.id.nav_view);
        // A null tint list makes the drawer show each menu icon in its own colours instead of a
        // single tint.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);

        AndroidNetworking.initialize(getApplicationContext());

        IntentFilter i = new IntentFilter();
        i.addAction("com.package.ACTION_LOGOUT");
        // Because the receiver is not exported, other apps cannot deliver this action to it. On
        // receipt it wipes the login preferences and closes every activity in this task.
        ContextCompat.registerReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
                SharedPreferences.Editor ed = preferences.edit();
                ed.clear();
                // commit writes synchronously, so the cleared preferences are on disk before
                // finishAffinity tears the activities down.
                ed.commit();
                finishAffinity();
            }
        }, i, ContextCompat.RECEIVER_NOT_EXPORTED);

        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Both calls return at once and their results arrive later through listeners, so
        // getCarDetails does not wait for the location check.
        checkDevLoc1();

        getCarDetails(user_id);

    }


    /**
     * The request built here is used only to test device settings (10 s interval, 5 s fastest,
     * high accuracy). The updates that actually start use the values from buildLocationRequest
     * instead: 15 s interval, 5 s fastest and 5 m displacement.
     */
    protected void checkDevLoc1() {
        LocationRequest lrequest = LocationRequest.create();
        lrequest.setInterval(10000);
        lrequest.setFastestInterval(5000);
        lrequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(lrequest);
        SettingsClient client = LocationServices.getSettingsClient(GarageDashboard.this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        task.addOnSuccessListener(GarageDashboard.this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // With the permission already held, updates start here. Without it, the prompt
                // uses code 502, and a grant under that code starts the same updates from
                // onRequestPermissionsResult.
                if (checkPerm())
                {
                    buildLocationRequest();
                    buildLocationCallBack();
                    fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                }
                else {
                    ActivityCompat.requestPermissions(
                            GarageDashboard.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            PERMISSION_REQUEST_CODE3
                    );
                }
            }
        });
        task.addOnFailureListener(GarageDashboard.this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Failures that cannot be resolved by a dialog end here without any message to the
                // user.
                if (e instanceof ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        // Show the dialog by calling startResolutionForResult(),
                        // and check the result in onActivityResult().
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        resolvable.startResolutionForResult
                                (GarageDashboard.this, REQUEST_CHECK_SETTINGS3);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    }
                }
            }
        });
    }


    void buildLocationRequest()
    {
        // Stored in a field because requestLocationUpdates reads it, so this must run before every
        // such call.
        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(15000);
        locationRequest.setFastestInterval(5000);
        //set location displacement
        locationRequest.setSmallestDisplacement(5.0f);
    }


    /**
     * Each call replaces locationCallback. stopLocationUpdates removes only the callback held in
     * this field at that moment, so the callback being replaced is removed first.
     */
    void buildLocationCallBack()
    {
        // On the very first call locationCallback is still null. Any exception that removal throws
        // is swallowed inside stopLocationUpdates.
        stopLocationUpdates();
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                for (Location location: locationResult.getLocations())
                {
                    double lat = location.getLatitude();
                    double lng = location.getLongitude();
                }
            }
        };
    }


    /**
     * Opens Carpart2 for a subscribed user. Otherwise it shows a toast and sends the user to
     * PaymentToken when a network is present, or shows an error dialog when none is. fixx, search
     * and service repeat this pattern with their own target screens.
     */
    public void fun(View v)
    {
        if (subscribed)
        {
            Intent carPart = new Intent(this,Carpart2.class);
            startActivity(carPart);
        }
        else {
            Toast.makeText(this, "Please subscribe to a package to continue", Toast.LENGTH_SHORT).show();
            // Connectivity is checked only on the unsubscribed branch, so subscribed users reach
            // the feature screen even when offline.
            if (checkInternet(this))
            {
                Intent intent = new Intent(this, PaymentToken.class);
                startActivity(intent);
            }
            else {
                errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                errorDialog.setTitleText("Check your internet connection and try again");
                // Not cancelable, so a back press or an outside touch does not close it, and only
                // its own button does.
                errorDialog.setCancelable(false);
                errorDialog.show();
            }
        }
    }

    public void fixx(View v)
    {
        if (subscribed)
        {
            // Same gate as fun; only the target screen differs.
            Intent first=new Intent(this, Howtofix.class);
            startActivity(first);
        }
        else {
            Toast.makeText(this, "Please subscribe to a package to continue", Toast.LENGTH_SHORT).show();
            if (checkInternet(this))
            {
                Intent intent = new Intent(this, PaymentToken.class);
                startActivity(intent);
            }
            else {
                errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                errorDialog.setTitleText("Check your internet connection and try again");
                errorDialog.setCancelable(false);
                errorDialog.show();
            }
        }
    }

    public void search(View v)
    {
        if (subscribed)
        {
            // Same gate as fun; only the target screen differs.
            Intent trouble = new Intent(this,Troubleshooting.class);
            startActivity(trouble);
        }
        else {
            Toast.makeText(this, "Please subscribe to a package to continue", Toast.LENGTH_SHORT).show();
            if (checkInternet(this))
            {
                Intent intent = new Intent(this, PaymentToken.class);
                startActivity(intent);
            }
            else {
                errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                errorDialog.setTitleText("Check your internet connection and try again");
                errorDialog.setCancelable(false);
                errorDialog.show();
            }
        }
    }

    /**
     * Has a second gate after the subscription check. "regCar" is set true by getCarDetails when
     * the server returns car details, and it is removed only when the preferences are cleared.
     * Without it, the user is sent to SubscriptionOptions2 instead of NewSelectCategory.
     */
    public void dealsss(View v)
    {
        if (subscribed) {
            if (sp.getBoolean("regCar", false) == false) {
                Toast.makeText(this, "Register a vehicle to proceed", Toast.LENGTH_SHORT).show();
                Intent sub = new Intent(this, SubscriptionOptions2.class);
                startActivity(sub);
            } else {
                Intent deals = new Intent(this, NewSelectCategory.class);
                startActivity(deals);
            }
        }
        else {
            Toast.makeText(this, "Please subscribe to a package to continue", Toast.LENGTH_SHORT).show();
            if (checkInternet(this))
            {
                Intent intent = new Intent(this, PaymentToken.class);
                startActivity(intent);
            }
            else {
                errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                errorDialog.setTitleText("Check your internet connection and try again");
                errorDialog.setCancelable(false);
                errorDialog.show();
            }
        }
    }

    /**
     * Shows a chooser dialog for subscribed users. The garage button goes through
     * createLocationRequest2 to FilterSearchGarage, and the mechanic button goes through devLoc to
     * MechanicsFix.
     */
    public void mechy(View v)
    {
        if (subscribed) {
            myDialog.setContentView(R.layout.customrepair);
            Button garage = myDialog.findViewById(R.id.btnautogarage);
            Button mechanic = myDialog.findViewById(R.id.btnmech);
            ImageView imageClose = myDialog.findViewById(R.id.closeup);
            imageClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                }
            });
            // Connectivity is checked once when the dialog opens and again on each button tap.
            // When offline at open, the buttons get no listeners, yet the chooser is still shown
            // after the error dialog.
            if (checkInternet(this)) {
                garage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkInternet(GarageDashboard.this)) {
                            createLocationRequest2();
                        }
                    }
                });
                mechanic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkInternet(GarageDashboard.this)) {
                            devLoc();
                        }
                    }
                });
            } else {
                errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                errorDialog.setTitleText("Check your internet connection and try again");
                errorDialog.setCancelable(false);
                errorDialog.show();
            }
            // Clearing the window background keeps the default dialog frame colour from showing
            // around the custom layout.
            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            myDialog.show();
        }
        else {
            Toast.makeText(this, "Please subscribe to a package to continue", Toast.LENGTH_SHORT).show();
            if (checkInternet(this))
            {
                Intent intent = new Intent(this, PaymentToken.class);
                startActivity(intent);
            }
            else {
                errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                errorDialog.setTitleText("Check your internet connection and try again");
                errorDialog.setCancelable(false);
                errorDialog.show();
            }
        }
    }

    public void imgHelp(View v)
    {
        Intent help = new Intent(this, DemoVideos.class);
        startActivity(help);
    }


    /**
     * Tests settings with a 5 s interval, 3 s fastest, high-accuracy request. Success with the
     * permission held opens MechanicsFix; without the permission it prompts under code 503, whose
     * grant opens MechanicsFix as well.
     */
    protected void devLoc() {
        LocationRequest request = LocationRequest.create();
        request.setInterval(5000);
        request.setFastestInterval(3000);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(request);
        SettingsClient client = LocationServices.getSettingsClient(GarageDashboard.this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        task.addOnSuccessListener(GarageDashboard.this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                if (checkLocationPermission()) {
                    Intent i = new Intent(GarageDashboard.this, MechanicsFix.class);
                    startActivity(i);
                } else {
                    ActivityCompat.requestPermissions(
                            GarageDashboard.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            PERMISSION_REQUEST_CODE4);
                }
            }
        });
        task.addOnFailureListener(GarageDashboard.this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A resolution started with code 4 ends in onActivityResult's super call only, so
                // nothing here opens MechanicsFix after that settings dialog closes.
                if (e instanceof ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        // Show the dialog by calling startResolutionForResult(),
                        // and check the result in onActivityResult().
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        resolvable.startResolutionForResult
                                (GarageDashboard.this, REQUEST_CHECK_SETTINGS4);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    }
                }
            }
        });
    }


    public void service(View v)
    {
        if (subscribed)
        {
            // Same gate as fun; only the target screen differs.
            Intent ser = new Intent(this, ServiceMenu.class);
            startActivity(ser);
        }
        else {
            Toast.makeText(this, "Please subscribe to a package to continue", Toast.LENGTH_SHORT).show();
            if (checkInternet(this))
            {
                Intent intent = new Intent(this, PaymentToken.class);
                startActivity(intent);
            }
            else {
                errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                errorDialog.setTitleText("Check your internet connection and try again");
                errorDialog.setCancelable(false);
                errorDialog.show();
            }
        }
    }



    /**
     * Same settings test as devLoc, but it leads to FilterSearchGarage. Without the permission it
     * prompts under code 501, and a grant under that code opens FilterSearchGarage.
     */
    protected void createLocationRequest2() {
        LocationRequest request = LocationRequest.create();
        request.setInterval(5000);
        request.setFastestInterval(3000);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(request);
        SettingsClient client = LocationServices.getSettingsClient(GarageDashboard.this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        task.addOnSuccessListener(GarageDashboard.this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                if (checkLocationPermission())
                {
                    Intent i = new Intent(GarageDashboard.this, FilterSearchGarage.class);
                    startActivity(i);
                }
                else {
                    ActivityCompat.requestPermissions(
                            GarageDashboard.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            PERMISSION_REQUEST_CODE2);
                }
            }
        });
        task.addOnFailureListener(GarageDashboard.this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The result comes back as code 2. An OK there with the permission held only sets
                // locationSet and does not open FilterSearchGarage.
                if (e instanceof ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        // Show the dialog by calling startResolutionForResult(),
                        // and check the result in onActivityResult().
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        resolvable.startResolutionForResult
                                (GarageDashboard.this, REQUEST_CHECK_SETTINGS2);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    }
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, final int resultCode, @Nullable Intent data) {
        // Only codes 1 to 3 are handled here. Any other code, REQUEST_CHECK_SETTINGS4 included,
        // only reaches the super call.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            // When the user accepts the dialog and the permission is held, Authorised_Dealers
            // opens. When the permission is missing, the prompt uses code 500, and a grant under
            // 500 starts location updates rather than opening Authorised_Dealers.
            if (resultCode == Activity.RESULT_OK) {
                if (checkPerm()) {
                    Intent autoDealer = new Intent(this, Authorised_Dealers.class);
                    startActivity(autoDealer);
                } else {
                    ActivityCompat.requestPermissions(
                            GarageDashboard.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            PERMISSION_REQUEST_CODE);
                }
            } else {
                // Any result other than RESULT_OK lands here, including the user cancelling the
                // settings dialog.
                locationSet = false;
                errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                errorDialog.setTitleText("Device location is required for the next step");
                errorDialog.setCancelable(false);
                errorDialog.show();
            }
        } else if (requestCode == REQUEST_CHECK_SETTINGS2) {
            // With the permission missing, the prompt reuses code 501, so a grant then opens
            // FilterSearchGarage through onRequestPermissionsResult.
            if (resultCode == Activity.RESULT_OK) {
                if (checkPerm()) {
                    locationSet = true;
                } else {
                    ActivityCompat.requestPermissions(
                            GarageDashboard.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            PERMISSION_REQUEST_CODE2);
                }
            } else {
                locationSet = false;
                errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                errorDialog.setTitleText("Device location is required for the next step");
                errorDialog.setCancelable(false);
                errorDialog.show();
            }
        } else if (requestCode == REQUEST_CHECK_SETTINGS3) {
            if (resultCode == Activity.RESULT_OK) {
                if (checkPerm()) {
                    // Repeats checkDevLoc1's success path once settings are fixed: rebuild the
                    // request and the callback, then start updates.
                    fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
                    buildLocationRequest();
                    buildLocationCallBack();
                    fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                }
                else {
                    // Uses 500 rather than 502, but both codes share one case in
                    // onRequestPermissionsResult, so a grant starts updates either way.
                    ActivityCompat.requestPermissions(
                            GarageDashboard.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            PERMISSION_REQUEST_CODE);                }
            } else {
                // Unlike codes 1 and 2, this branch leaves locationSet unchanged.
                errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                errorDialog.setTitleText("Device location is required for the next step");
                errorDialog.setCancelable(false);
                errorDialog.show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        // An empty grantResults array means the prompt was interrupted. Every case then does
        // nothing.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE2: {
                if (grantResults.length > 0) {
                    boolean locationAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    // A grant under code 501 opens FilterSearchGarage, as createLocationRequest2
                    // does when permission was already held.
                    if (locationAccepted) {
                        permEnabled = true;
                        Intent i = new Intent(this, FilterSearchGarage.class);
                        startActivity(i);
                    } else {
                        // On a denial with API 23 or higher, a rationale dialog appears only when
                        // the system says one should. Its OK button asks again under 501.
                        // Otherwise nothing happens: both returns and the break leave the method,
                        // since nothing follows the switch.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION)) {
                                showMessageOKCancel(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermissions(new String[]{ACCESS_FINE_LOCATION},
                                                    PERMISSION_REQUEST_CODE2);
                                        }
                                    }
                                });
                                return;
                            } else {
                                return;
                            }
                        }
                    }
                }
                break;
            }
            // devLoc's request: a grant opens MechanicsFix, as a tap with the permission held does.
            case PERMISSION_REQUEST_CODE4:
                // The same length guard as the other cases applies, so an empty result array does
                // nothing here too.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(this, MechanicsFix.class));
                }
                break;
            // 500 and 502 share this case. A grant starts location updates with a fresh client,
            // request and callback. A denial goes to permRequiredMsg, which may ask again under
            // 500.
            case PERMISSION_REQUEST_CODE:
            case PERMISSION_REQUEST_CODE3:{
                if (grantResults.length > 0) {
                    boolean locationAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (locationAccepted) {
                        permEnabled = true;
                        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
                        buildLocationRequest();
                        buildLocationCallBack();
                        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                    } else {
                        permRequiredMsg();
                    }
                }
                break;
            }
        }
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    private void permRequiredMsg() {
        // Below API 23 nothing is shown. On 23 and above, the dialog appears only when the system
        // reports that a rationale should be shown, so after a permanent denial the method returns
        // silently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (shouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION)) {
                showMessageOKCancel(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(new String[]{ACCESS_FINE_LOCATION},
                                    PERMISSION_REQUEST_CODE);
                        }
                    }
                });
                return;
            } else {
                return;
            }
        }
    }

    private void showMessageOKCancel(DialogInterface.OnClickListener okListener) {
        // The Cancel button has a null listener, so it only closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage("You need to allow access to this permission for the app to work")
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    private boolean checkLocationPermission() {
        // Performs the same check as checkPerm. The devLoc and createLocationRequest2 flows use
        // this one, and the other location flows use checkPerm.
        return (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }


    /**
     * Performs the same test as checkInternet, but against the given activity's connectivity
     * service.
     */
    public boolean isOnline(Activity context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // While the drawer is open, back only closes it, and it leaves the screen on a later
        // press.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * No drawer item checks the subscription flag. Some items first check connectivity and show
     * the shared error dialog when offline. Ids that match no branch skip straight to closing the
     * drawer.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_sub) {
           if (checkInternet(this))
           {
               Intent subscription = new Intent(this, SubscriptionOptionsGarage.class);
               startActivity(subscription);
           }
           else {
               errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
               errorDialog.setTitleText("Check your internet connection and try again");
               errorDialog.setCancelable(false);
               errorDialog.show();
           }
        } else if (id == R.id.nav_log) {
            SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);

            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            // apply writes the cleared preferences in the background. The logout broadcast
            // receiver uses commit instead.
            editor.apply();

            Intent intent = new Intent(this, Login.class);
            // CLEAR_TOP together with finishAffinity makes sure no screen from this task stays
            // behind the login screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finishAffinity();
        } else if (id == R.id.nav_phone) {
            Intent dialIntent = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is needed.
            dialIntent.setData(Uri.parse("tel:+10000000000"));
            startActivity(dialIntent);
        } else if (id == R.id.nav_howto) {
            Intent instructions = new Intent(this, HowToPay.class);
            startActivity(instructions);
        } else if (id == R.id.nav_req) {
            Intent request = new Intent(this, RequestServiceCard.class);
            startActivity(request);
        } else if (id == R.id.nav_token) {
            Intent token = new Intent(this, PaymentToken.class);
            startActivity(token);
        } else if (id == R.id.nav_ctoken) {
            Intent token = new Intent(this, CheckTokenBalance.class);
            startActivity(token);
        } else if (id == R.id.nav_ptoken) {
            Intent token = new Intent(this, TokenHistory.class);
            startActivity(token);
        } else if (id == R.id.nav_trans) {
            if (checkInternet(this))
            {
                Intent trans = new Intent(this, Transactions.class);
                startActivity(trans);
            }
            else {
                errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                errorDialog.setTitleText("Check your internet connection and try again");
                errorDialog.setCancelable(false);
                errorDialog.show();
            }
        } else if (id == R.id.nav_appdemo) {
            if (checkInternet(this))
            {
                Intent trans = new Intent(this, DemoVideos.class);
                startActivity(trans);
            }
            else {
                errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                errorDialog.setTitleText("Check your internet connection and try again");
                errorDialog.setCancelable(false);
                errorDialog.show();
            }
        }
        else if (id == R.id.nav_orderhist) {
            if (checkInternet(this))
            {
                Intent trans = new Intent(this, Orders.class);
                startActivity(trans);
            }
            else {
                errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                errorDialog.setTitleText("Check your internet connection and try again");
                errorDialog.setCancelable(false);
                errorDialog.show();
            }
        }
        else if (id == R.id.nav_diagnose) {
            if (checkInternet(this))
            {
                Intent trans = new Intent(this, MainActivity.class);
                startActivity(trans);
            }
            else {
                errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                errorDialog.setTitleText("Check your internet connection and try again");
                errorDialog.setCancelable(false);
                errorDialog.show();
            }
        }
        else if (id == R.id.nav_update) {
            if (checkInternet(this))
            {
                Intent trans = new Intent(this, UpdateProfile.class);
                startActivity(trans);
            }
            else {
                errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                errorDialog.setTitleText("Check your internet connection and try again");
                errorDialog.setCancelable(false);
                errorDialog.show();
            }
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the tapped item as selected in the navigation view.
        return true;
    }




    public boolean checkInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active. isConnectedOrConnecting is
        // also true while a link is still coming up, so a true result does not promise that a
        // request will succeed.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }



    private boolean checkPerm() {
        return (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    private void stopLocationUpdates() {
        try {
            // Any exception from removal is swallowed. This covers the null callback before the
            // first build, and calls from onPause, onStop and onDestroy in a row.
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }catch (Exception f){}
    }

    @Override
    protected void onPause() {
        // To stop updates when application paused
        super.onPause();
        // Runs after super.onPause, so updates stop every time the screen leaves the foreground.
        stopLocationUpdates();
    }

    @Override
    protected void onDestroy() {
        // To stop updates when application destroyed
        super.onDestroy();
        stopLocationUpdates();
    }

    @Override
    protected void onStop() {
        // To stop updates when application stopped
        super.onStop();
        stopLocationUpdates();
    }

    @Override
    protected void onResume() {
        // To update location when user opens the app
        super.onResume();
        // Each resume restarts updates when settings and the permission allow it.
        // buildLocationCallBack removes the callback it replaces, so only the newest callback
        // stays registered.
        onResumeStartUpdates();

        // Refreshes the flag on each return, for example from PaymentToken. A success response
        // sets it true, but a response without success does not reset it to false.
        checkSubscribed();
    }


    /**
     * Unlike checkDevLoc1, this adds no failure listener and makes no permission request, so unmet
     * settings or a missing permission simply leave updates off.
     */
    protected void onResumeStartUpdates() {
        LocationRequest request = LocationRequest.create();
        request.setInterval(10000);
        request.setFastestInterval(5000);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(request);
        SettingsClient client = LocationServices.getSettingsClient(GarageDashboard.this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        task.addOnSuccessListener(GarageDashboard.this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                if (checkPerm())
                {
                    buildLocationRequest();
                    buildLocationCallBack();
                    fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                }
            }
        });
    }



    //Car Details
    private void getCarDetails(String user_id){
        // Posts the user id to the car-details endpoint. onError is empty, so network failures
        // leave the stored car data and "regCar" as they were.
        AndroidNetworking.post(getString(R.string.server_url) + "/api/car-details")
                .addBodyParameter("user_id", user_id)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // When "success" is missing or false, nothing is stored.
                            if (response.optBoolean("success", false)) {


                                String fullName = response.getJSONObject("msg").optString("fullname","");
                                // getJSONObject throws JSONException when "msg" or
                                // "car_registration" is missing. That is caught below, so nothing
                                // is written, including "regCar". Missing leaf fields become ""
                                // through optString.
                                String reg_number = response.getJSONObject("msg").getJSONObject("car_registration").optString("reg_number","");
                                String current_mileage = response.getJSONObject("msg").getJSONObject("car_registration").optString("current_mileage", "");
                                String engine_number = response.getJSONObject("msg").getJSONObject("car_registration").optString("engine_number","");
                                String chasis_number = response.getJSONObject("msg").getJSONObject("car_registration").optString("chasis_number", "");
                                String reg_code = response.getJSONObject("msg").getJSONObject("car_registration").optString("reg_code", "");
                                String make = response.getJSONObject("msg").getJSONObject("car_registration").optString("make", "");
                                String model = response.getJSONObject("msg").getJSONObject("car_registration").optString("model", "");
                                String yom = response.getJSONObject("msg").getJSONObject("car_registration").optString("yom", "");


                                // Every key is written in one apply call, so "regCar" becomes true
                                // together with the car fields. make and model are stored under
                                // "car_type" and "car_model".
                                SharedPreferences.Editor ed = sp.edit();
                                ed.putBoolean("regCar", true);
                                ed.putString("full_name", fullName);
                                ed.putString("reg_number", reg_number);
                                ed.putString("current_mileage", current_mileage);
                                ed.putString("engine_number", engine_number);
                                ed.putString("chasis_number", chasis_number);
                                ed.putString("reg_code", reg_code);
                                ed.putString("car_type", make);
                                ed.putString("car_model", model);
                                ed.putString("yom", yom);
                                ed.apply();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                    }
                });
    }



    public void checkSubscribed()
    {
        // The dialog is cancelable, so the user can close it before the response arrives. The
        // response handlers dismiss it either way.
        progressDialog.setTitleText("Loading ...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        AndroidNetworking.post(getString(R.string.server_url) + "/api/payments/subscription")
                .addBodyParameter("user_id", user_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();

                        // Only a true "success" changes the flag. A false or missing value leaves
                        // it unchanged, so a user already marked subscribed stays subscribed.
                        if(response.optBoolean("success",false)){
                            subscribed = true;
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        progressDialog.dismiss();
                        JSONObject response = null;
                        try {
                            // Whether the error body parses as a JSON object decides the outcome;
                            // its contents are not read. A null body becomes the text "null"
                            // through String.valueOf, which throws JSONException, so subscribed
                            // keeps its previous value.
                            response = new JSONObject(String.valueOf(anError.getErrorBody()));

                            subscribed = false;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


}
