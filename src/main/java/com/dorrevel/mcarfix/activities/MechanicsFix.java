/*
 * Lets a signed-in user pick one of their registered cars and a mechanic specialization, then
 * lists mechanics near the device for that car. On start it reads the user id and role from the
 * "login" preferences, fetches the user's cars and the specialization names from the server, and
 * fills the two spinners from the replies. Choosing a car posts its registration to a subscription
 * check. Choosing a specialization runs the search chain: connectivity check, location-settings
 * check, permission check, last known location, then a search request whose results fill the
 * RecyclerView through MechanicsAdapter. When settings or permission must be granted first, the
 * chain resumes from onActivityResult or onRequestPermissionsResult.
 */
package com.dorrevel.mcarfix.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.adapter.MechanicsAdapter;
import com.dorrevel.mcarfix.model.MechList;
import com.dorrevel.mcarfix.payments.PaymentModes;
import com.dorrevel.mcarfix.payments.SubscriptionOptions;
import com.dorrevel.mcarfix.payments.SubscriptionOptionsGarage;
import com.dorrevel.mcarfix.payments.SubscriptionOptionsMechanic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MechanicsFix extends AppCompatActivity {
    /**
     * errorDialog and progressDialog are replaced by new instances in several methods, so each one
     * refers to whichever dialog was made last. loadingDialog is made and used only in getCarRegs.
     */
    SweetAlertDialog loadingDialog,errorDialog,progressDialog;
    /**
     * lat and lon stay null until a location is first read, and they then keep the last
     * coordinates as decimal text. The lat null checks in the result handlers rely on this.
     */
    String full_name,role,reg_code,current_millage,lat,lon,chasis_number,engine_number,user_id;
    /**
     * Ties the requestPermissions calls to the matching case in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;
    /**
     * Ties startResolutionForResult to the matching case in onActivityResult.
     */
    private static final int REQUEST_CHECK_SETTINGS = 1 ;
    /**
     * Set true once the settings check passes or the user accepts the settings dialog. Set false
     * when permission or settings are refused.
     */
    boolean locationSet = false;

    List<MechList> mechList;
    /**
     * Maps a registration number to its car id. A repeated registration number keeps only the id
     * that arrived last.
     */
    HashMap<String,String> carDtls ;
    /**
     * specs and specIds are filled side by side, but specs also holds a placeholder at index 0, so
     * the two lists are offset by one.
     */
    ArrayList<String> regs,specs,specIds ;

    /**
     * Holds the id of the last specialization chosen; it is empty until the first choice.
     */
    String speciality_id="";

    LocationRequest locationRequest;
    LocationCallback locationCallback;
    private FusedLocationProviderClient fusedLocationClient;


    SharedPreferences sp;
    MechanicsAdapter mechanicsAdapter;
    RecyclerView recyclerView ;

    /**
     * Holds the registration chosen in the car spinner; it is empty until a car is picked. The
     * search sends it as car_reg.
     */
    String reg_number = "" ,car_id="";
    String TAG = "evanso";
    boolean subscribed = false;

    MaterialSpinner  spinnerReg,spinnerSpec;
    AutoCompleteTextView reg_car;

    /**
     * Order matters here. The location client, request and callback are built before the update
     * request uses them. The lists are created before getCarRegs and getSpecs, which clear and
     * append to them at once and again in their reply callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mechanics_fix);

        // The user id and role are read once here. The "email" key that the navigation listener
        // checks is read from the preferences each time a tab is tapped.
        sp = getSharedPreferences("login", MODE_PRIVATE);
        user_id = sp.getString("id", "");
        role = sp.getString("role","");

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        buildLocationRequest();
        buildLocationCallBack();
        // Updates start only if fine location is already granted. onResume, which runs after
        // onCreate, requests them again with the same callback. Searches take their coordinates
        // from getLastLocation, not from these updates.
        if (checkLocPermission()) fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
        progressDialog  = new SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE);


        spinnerSpec = findViewById(R.id.etparttype);

        // Must run before getCarRegs and getSpecs below, which send the first requests through
        // this library.
        AndroidNetworking.initialize(getApplicationContext());

        carDtls = new HashMap<>();


        spinnerReg = findViewById(R.id.etSelectCar);


        specs = new ArrayList<>();
        specIds = new ArrayList<>();
        mechList = new ArrayList<>();
        regs = new ArrayList<>();


        // Both requests return at once, and their replies may arrive in either order. Each reply
        // fills only its own spinner.
        getCarRegs(user_id);
        getSpecs();



        recyclerView = findViewById(R.id.recyclermechcards);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        spinnerSpec.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<Object>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {

                        // position 0 is the "Select Specialization" placeholder
                        if (position != 0){
                            // specIds has no placeholder, so spinner positions are one ahead of
                            // it. With specs ["Select Specialization", "Brakes", "Tyres"],
                            // choosing position 2 reads specIds index 1, the id that arrived with
                            // "Tyres".
                            speciality_id = specIds.get(position-1);
                            // Each real selection starts a new search with this id. The toast
                            // appears at once, before any reply.
                            search();
                            Toast.makeText(MechanicsFix.this, "searching...", Toast.LENGTH_SHORT).show();
                        }

            }
        });

        spinnerReg.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<Object>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {

                // The chosen item becomes reg_number. The search later sends it as car_reg and
                // passes it to MechanicsAdapter.
                reg_number = item.toString();

                // Runs on every car selection. Its reply sets the subscribed flag or shows the
                // renewal dialog.
                checkSubscribed(reg_number);

            }
        });


        BottomNavigationView navView = findViewById(R.id.navigation);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Passing null removes the tint, so the menu icons keep their own colors.
        navView.setItemIconTintList(null);

    }

    /**
     * Loads all cars registered by the user into the car spinner.
     * @param user_id
     */
    public void getCarRegs(String user_id){

        // Starting again from only the placeholder means a repeat call does not append duplicates,
        // and index 0 is always "Select Car".
        regs.clear();
        regs.add("Select Car");

        loadingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText("Loading ...");
        loadingDialog.setCancelable(true);
        loadingDialog.show();


        // Posts user_id as a form field. The reply is read as success plus a msg array whose
        // entries each wrap a car_registration object that holds reg_number and id.
        AndroidNetworking.post(getString(R.string.server_url) + "/api/my-cars")
                .addBodyParameter("user_id", user_id)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        loadingDialog.dismiss();
                        try {
                            // A missing or false success flag takes the else branch. The spinner
                            // is filled only on this path.
                            if (jsonObject.optBoolean("success",false)) {
                                JSONArray jsonArray = jsonObject.getJSONArray("msg");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject entry = jsonArray.getJSONObject(i);
                                    // If any entry lacks car_registration, a JSONException is
                                    // thrown and caught below. That ends the loop early and skips
                                    // setItems, so no cars are shown.
                                    JSONObject car = entry.getJSONObject("car_registration");

                                    String reg_number = car.optString("reg_number","");
                                    String car_id = car.optString("id","");

                                    // regs feeds the spinner in reply order, while carDtls keys
                                    // each id by its number. Two cars with the same number
                                    // therefore give two spinner entries but only the later id.
                                    regs.add(reg_number);
                                    carDtls.put(reg_number,car_id);

                                }
                                spinnerReg.setItems(regs);
                            }else {
                                String msg = jsonObject.optString("message", "Car(s) not found");
                                // Shown when the reply reports failure. The spinner is left
                                // without cars.
                                errorDialog = new SweetAlertDialog(MechanicsFix.this, SweetAlertDialog.ERROR_TYPE);
                                errorDialog.setTitleText("Register Your Vehicle first to use this feature.Register at Service Checklist option on dashboard.");
                                errorDialog.setCancelable(true);
                                errorDialog.show();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();


                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        loadingDialog.dismiss();
                        try {
                            // String.valueOf turns a missing body into the text "null", which is
                            // not a JSON object, so the constructor throws and the catch skips the
                            // dialog. Only a JSON error body leads to the dialog below, which
                            // cannot be cancelled, unlike the one in onResponse.
                            JSONObject err = new JSONObject(String.valueOf(anError.getErrorBody()));
                            String msg = err.optString("message", "Car(s) not found");
                            errorDialog = new SweetAlertDialog(MechanicsFix.this, SweetAlertDialog.ERROR_TYPE);
                            errorDialog.setTitleText("Register Your Vehicle first to use this feature.Register at Service Checklist option on dashboard.");
                            errorDialog.setCancelable(false);
                            errorDialog.show();


                        } catch (JSONException e) {
                            e.printStackTrace();



                        }

                    }
                });
    }


    /**
     * Fetches the specialization names with a GET request and fills spinnerSpec. specs gets the
     * placeholder at index 0 while specIds does not, and the selection listener relies on that
     * offset. A failed request shows nothing and leaves the spinner empty.
     */
    private void getSpecs() {


        specs.clear();// Clear so as to new ones can be added
        specIds.clear();

        specs.add("Select Specialization");

        AndroidNetworking.get(getString(R.string.server_url) + "/api/mechanic/speciality")

                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {

                        boolean success = jsonObject.optBoolean("success");
                        String specialization = "";

                        try {

                            // Unlike the other replies, the list here is nested as message.msg. If
                            // either key is missing, an exception is thrown and setItems is
                            // skipped.
                            JSONObject message = jsonObject.getJSONObject("message");

                            JSONArray jsonArray = message.getJSONArray("msg");

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject spec = jsonArray.getJSONObject(i);
                                String id = spec.optString("id", "");

                                specialization = spec.optString("speciality", "");
                                specs.add(specialization);
                                specIds.add(id);

                            }

                            // Called once, after the loop, so the spinner gets the full list in
                            // server order.
                            spinnerSpec.setItems(specs);



                        } catch (JSONException e) {
                            e.printStackTrace();

                        }


                    }

                    @Override
                    public void onError(ANError anError) {

                    }
                });

    }

    /**
     * Removing the adapter blanks the list while a new search is pending, so rows from the
     * previous search are not shown.
     */
    public void clearSearch(){
        recyclerView.setAdapter(null);
    }

    /**
     * Clears the old results, shows the progress dialog and posts a search request. On success,
     * each mechanic object in the reply becomes a MechList, and a new adapter is attached to show
     * them.
     */
    private void getMechanics(String speciality_id,String lat,String lon){

        // mechList is the same list the previous adapter was given, so it is emptied here and that
        // adapter is detached right after.
        mechList.clear();// Clear so as to new ones can be added

        clearSearch();

        // Created before the request so onError can fill it in and show it. A successful reply
        // never shows it.
        errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);



        // progressDialog may be the one made in onCreate or the one checkSubscribed made last. The
        // title is set again here because checkSubscribed gives it a different one.
        progressDialog.setTitleText("Searching ...");
        progressDialog.setCancelable(true);
        progressDialog.show();

        // The body carries lat, lng and car_reg, where car_reg is the reg_number field.
        AndroidNetworking.post(getString(R.string.server_url) + "/api/search/mechanics")
                .addBodyParameter("lat",lat)
                .addBodyParameter("lng",lon)
                .addBodyParameter("car_reg", reg_number)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        progressDialog.dismiss();

                        // When success is false, nothing is shown and the list stays empty, since
                        // it was cleared above.
                        if (jsonObject.optBoolean("success",false)){

                            try {
                                JSONArray arrayMessage = jsonObject.getJSONArray("message");
                                for (int i = 0; i < arrayMessage.length(); i++) {

                                    JSONObject mechanic = arrayMessage.getJSONObject(i);
                                    String id = mechanic.optString("id","");
                                    String phone = mechanic.optString("phone","");
                                    String email = mechanic.optString("email","");
                                    String fullname = mechanic.optString("fullname","");
                                    String profile_image = mechanic.optString("profile_image","");
                                    String permit_image = mechanic.optString("permit_image","");
                                    String service_name = "";


                                    String specialisation_id = mechanic.optString("specialisation_id","");
                                    JSONArray services = mechanic.optJSONArray("service");
                                    String all_services = "";

                                    // When service is absent, optJSONArray returns null, the loop
                                    // never runs and all_services stays empty. Each name is
                                    // followed by a comma, so "Brakes" then "Tyres" give
                                    // "Brakes,Tyres,".
                                    for (int x=0; services != null && x<services.length(); x++){
                                        JSONObject service = services.getJSONObject(x);
                                        service_name = service.optString("name","");

                                        all_services = all_services + service_name + ",";
                                    }

                                    mechList.add(new MechList(id,fullname,email,phone,specialisation_id,profile_image,permit_image,all_services));


                                    Log.d("details","Mech details " + profile_image+ " "+ service_name + specialisation_id +all_services);

                                }
                                // A new adapter is built for each search from the refilled list
                                // and the chosen reg_number.
                                mechanicsAdapter = new MechanicsAdapter (MechanicsFix.this,mechList,reg_number);

                                recyclerView.setAdapter(mechanicsAdapter);

                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }


                    }

                    @Override
                    public void onError(ANError anError) {
                        progressDialog.dismiss();

                        try {
                            // As in getCarRegs, a body that is not a JSON object throws here, and
                            // no dialog is shown. An error body with success true also shows
                            // nothing.
                            JSONObject jsonObject = new JSONObject(String.valueOf(anError.getErrorBody()));

                            boolean success = jsonObject.optBoolean("success",false);

                            if (!success){
                                JSONObject message = jsonObject.optJSONObject("message");
                                // The server message sits under message.msg. The fixed text is
                                // used when msg or the message object is absent.
                                if (message == null) message = new JSONObject();
                                String msg = message.optString("msg","Dear motorist, no mechanic was found");

                                errorDialog.setTitleText(msg);
                                errorDialog.setCancelable(true);
                                errorDialog.show();
                            }



                        } catch (JSONException e) {
                            e.printStackTrace();



                        }
                    }
                });
    }




    //....................location request and callback......................
    @SuppressLint("RestrictedApi")
    void buildLocationRequest(){
        // Sets up the background updates: high accuracy, a 15 s target interval, never more often
        // than every 5 s, and only after the device moves at least 10 m.
        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(15000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setSmallestDisplacement(10);

    }

    void buildLocationCallBack(){

        // Receives the updates started in onCreate and onResume. Searches read their coordinates
        // from getLastLocation calls elsewhere, not from this callback.
        locationCallback = new LocationCallback(){
            @Override
            public void onLocationResult(LocationResult locationResult) {

                for (Location location:locationResult.getLocations()){

                }

            }
        };

    }

    //....................end........................


    public boolean checkInternet(Context context) {
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline. A network that is still connecting counts as online.
        ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connec.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    //..............search here..................

    public void search(){
        // The search goes on only when online. The rest of the chain, down to getMechanics,
        // continues in the callbacks of the settings task.
        if(checkInternet(this)){
            createLocationRequest();


        }else {

            errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            errorDialog.setTitleText("Error, please check your internet connection and try again");

            errorDialog.setCancelable(true);
            errorDialog.show();
        }
    }

    protected void createLocationRequest() {

        // A local request, separate from the field built in buildLocationRequest. It is used only
        // to ask the settings client whether high-accuracy location can be served, and no updates
        // are requested with it.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        SettingsClient client = LocationServices.getSettingsClient(this);
        // The check runs asynchronously. Both listeners are registered with this activity, so they
        // are removed if it stops before the check finishes.
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // All location settings are satisfied. The client can initialize
                // location requests here.
                locationSet = true;
                // Without permission the search waits. The permission result arrives in
                // onRequestPermissionsResult, which reads the location and runs the search there.
                if (checkLocPermission()) {

                    // getLastLocation can return null when no location is cached. In that case
                    // this path runs no search.
                    fusedLocationClient.getLastLocation()
                            .addOnSuccessListener(MechanicsFix.this, new OnSuccessListener<Location>() {
                                @Override
                                public void onSuccess(Location location) {
                                    // Got last known location. In some rare situations this can be null.
                                    if (location != null) {

                                        // lat and lon keep the coordinates as decimal text, so
                                        // -1.2921 becomes "-1.2921". They stay set, so later paths
                                        // can reuse them.
                                        lat = String.valueOf(location.getLatitude()).isEmpty()? "0" : String.valueOf(location.getLatitude());
                                        lon = !String.valueOf(location.getLongitude()).isEmpty()? String.valueOf(location.getLongitude()) : "0";
                                        getMechanics(speciality_id,lat,lon);



                                    }
                                }
                            });


                } else {
                    //ACCESS_FINE_LOCATION
                    ActivityCompat.requestPermissions(MechanicsFix.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            PERMISSION_REQUEST_CODE);
                }
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A resolvable failure opens the system dialog, and the answer comes back to
                // onActivityResult with REQUEST_CHECK_SETTINGS. Any other failure ends the search
                // without a message.
                if (e instanceof ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.

                    try {
                        // Show the dialog by calling startResolutionForResult(),
                        // and check the result in onActivityResult().
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        resolvable.startResolutionForResult(MechanicsFix.this,
                                REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    }
                }
            }
        });

    }

    //................end........................

    private boolean checkLocPermission() {

        // Checks only ACCESS_FINE_LOCATION. It guards the update requests and the getLastLocation
        // calls in the settings paths.
        return ActivityCompat.checkSelfPermission(MechanicsFix.this ,android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:

                // An empty grantResults, as when the request is interrupted, does nothing. Only
                // the first result is read, because a single permission was requested.
                if (grantResults.length > 0) {
                    boolean accepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (accepted) {

                        // Reached only after the grant, so no permission check comes before this
                        // call.
                        fusedLocationClient.getLastLocation()
                                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                                    @Override
                                    public void onSuccess(Location location) {
                                        // Got last known location. In some rare situations this can be null.
                                        if (location != null) {
                                            lat = String.valueOf(location.getLatitude()).isEmpty()? "0" : String.valueOf(location.getLatitude());
                                            lon = !String.valueOf(location.getLongitude()).isEmpty()? String.valueOf(location.getLongitude()) : "0";

                                        }

                                        // This runs even when location is null, so the search uses
                                        // whatever lat and lon already hold; with none yet, nothing is searched.
                                        if (lat != null) getMechanics(speciality_id,lat,lon);
                                    }
                                });




                    } else {
                        // After a denial the chain stops here. A later specialization choice
                        // starts it again from search.
                        locationSet = false;// mean not alright, enable location permissions
                        errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                        errorDialog.setTitleText("Please enable location permissions for search to work");
                        errorDialog.setCancelable(true);
                        errorDialog.show();



                    }
                }
                break;
        }
    }

    //requires activity start result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Check for the integer request code originally supplied to startResolutionForResult().
            case REQUEST_CHECK_SETTINGS:
                // RESULT_OK means the user turned location on from the settings dialog. The search
                // then resumes through the same permission branch used in createLocationRequest.
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        locationSet = true;
                        if (checkLocPermission()) {

                            fusedLocationClient.getLastLocation()
                                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                                        @Override
                                        public void onSuccess(Location location) {
                                            // Got last known location. In some rare situations this can be null.
                                            if (location != null) {
                                                lat = String.valueOf(location.getLatitude()).isEmpty()?"0":String.valueOf(location.getLatitude());
                                                lon = !String.valueOf(location.getLongitude()).isEmpty()?String.valueOf(location.getLongitude()):"0";

                                            }
                                            // As in onRequestPermissionsResult, a null location
                                            // falls back to coordinates from an earlier read, and
                                            // nothing is searched if none were ever read.
                                            if (lat != null) getMechanics(speciality_id,lat,lon);
                                        }
                                    });

                        } else {
                            //ACCESS_FINE_LOCATION
                            ActivityCompat.requestPermissions(MechanicsFix.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    PERMISSION_REQUEST_CODE);
                        }

                        break;
                    // Any other result, such as a dismissed dialog, clears locationSet and
                    // explains why the search stopped.
                    default:
                        // The user was asked to change settings, but chose not to
                        locationSet = false;
                        errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                        errorDialog.setTitleText("Device location is required for the next step");
                        errorDialog.setCancelable(true);
                        errorDialog.show();

                        break;
                }
                break;
        }
    }
    /** Location Updates **/

    private void startLocationUpdates() {
        // Called from onResume, so updates restart each time the activity comes back to the
        // foreground, provided fine location has been granted.
        if (checkLocPermission()) fusedLocationClient.requestLocationUpdates(locationRequest,
                locationCallback,
                Looper.myLooper());
    }


    private void stopLocationUpdates() {
        // Removes the updates registered with the shared callback object. It is called from
        // onPause and onDestroy.
        fusedLocationClient.removeLocationUpdates(locationCallback);
    }

    /**
     * Posts the chosen registration as the car_id form field and shows a cancelable progress
     * dialog. That dialog replaces the shared progressDialog, so later searches reuse it. A
     * success reply sets subscribed, and a reply with success false leaves the flag unchanged. An
     * error reply with a JSON body clears the flag and shows a renewal dialog.
     */
    public void checkSubscribed(String reg_number) {
        progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);

        progressDialog.setTitleText("Checking car subscription ...");
        progressDialog.setCancelable(true);
        progressDialog.show();


        AndroidNetworking.post(getString(R.string.server_url) + "/api/payments/subscription")
                .addBodyParameter("car_id",reg_number)

                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        progressDialog.dismiss();

                        if (jsonObject.optBoolean("success",false)){

                            subscribed = true;



                        }


                    }

                    @Override
                    public void onError(ANError anError) {
                        progressDialog.dismiss();

                        try {
                            // If the error body is not a JSON object, the constructor throws,
                            // subscribed keeps its old value and no dialog appears.
                            JSONObject jsonObject = new JSONObject(String.valueOf(anError.getErrorBody()));
                            subscribed = false;

                            errorDialog = new SweetAlertDialog(MechanicsFix.this, SweetAlertDialog.ERROR_TYPE);
                            errorDialog.setContentText("Car subscription is used up. Kindly reactivate this vehicle's subscription again to use this feature ...");


                            // The listener uses the reg_number parameter, not the field. The
                            // payment screen therefore gets the car checked here, even if another
                            // car has been picked since.
                            errorDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {

                                    Intent pay = new Intent(MechanicsFix.this, PaymentModes.class);
                                    pay.putExtra("reg_number",reg_number);

                                    pay.putExtra("classType","renewalPayment");

                                    startActivity(pay);

                                }
                            });

                            errorDialog.setCancelable(true);
                            errorDialog.show();


                        } catch (JSONException e) {
                            e.printStackTrace();



                        }
                    }
                });
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Updates run only while the activity is in the foreground. They start here and are
        // removed in onPause.
        startLocationUpdates();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopLocationUpdates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the updates once more at teardown, using the same callback object as every
        // request.
        stopLocationUpdates();
    }

    //............bottom nav listener......................................
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        // Opens a screen by role, but only when the "login" preferences hold an email. Role "1"
        // opens the Garage screens, "6" the Mechanic screens and "0" the plain dashboard and
        // subscription options; any other role does nothing. This activity is not finished, so
        // Back returns here. Returning false keeps the tapped item from being shown as selected.
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            Intent i = null;
            switch (item.getItemId()) {
                case R.id.nav_dash:
                    if (sp.contains("email")) {
                        if(role.equals("1")) {
                            i = new Intent(MechanicsFix.this, GarageDashboard.class);
                            startActivity(i);
                        }else if (role.equals("6")){
                            i = new Intent(MechanicsFix.this, MechanicDashboard.class);
                            startActivity(i);

                        }else if (role.equals("0")){
                            i = new Intent(MechanicsFix.this, Dashboardnav.class);
                            startActivity(i);
                        }

                    }
                    break;


                case R.id.nav_sub:
                    if (sp.contains("email")) {
                        switch (role){
                            case "0":
                                i = new Intent(MechanicsFix.this, SubscriptionOptions.class);
                                startActivity(i);
                                break;

                            case "1":
                                i = new Intent(MechanicsFix.this, SubscriptionOptionsGarage.class);
                                startActivity(i);
                                break;

                            case "6":
                                i = new Intent(MechanicsFix.this, SubscriptionOptionsMechanic.class);
                                startActivity(i);
                                break;
                        }

                    }
                    break;
            }
            return false;
        }
    };

}
