/*
 * Collects a car symptom, when it happens and where it happens, each picked from suggestion lists
 * passed in by the launching intent, and then asks the server for candidate part names and the
 * causes for a chosen part. Picking a "where" suggestion calls submitData once symptom and when
 * also hold picks, and its response fills the parts spinner. Choosing a part there calls
 * getDamages, which fills the causes spinner. Typing in a field clears its pick, so only values
 * chosen from the lists count. inspect opens Carpart2 for the part, and symMechy leads through
 * location checks to a garage or mechanic search screen.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.google.android.gms.location.LocationRequest;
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
import com.dorrevel.mcarfix.payments.SubscriptionOptions;
import com.dorrevel.mcarfix.payments.SubscriptionOptionsGarage;
import com.dorrevel.mcarfix.payments.SubscriptionOptionsMechanic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Symptom extends AppCompatActivity {
    String[][] array1;
    AutoCompleteTextView symptomTxt;
    AutoCompleteTextView whenTxt;
    AutoCompleteTextView whereTxt;
    MaterialSpinner parts;
    MaterialSpinner causesTxt;
    /**
     * Stays empty until a real part is chosen in the parts spinner, and inspect refuses to
     * continue while it is empty.
     */
    String pName ="";
    TextView title_here;

    /**
     * symptoms, whens and wheres come straight from intent extras and back the three autocomplete
     * adapters. partnames and causes are built here, each with a prompt entry at index 0.
     */
    ArrayList<String> symptoms;
    ArrayList<String> whens;
    ArrayList<String> wheres;
    ArrayList<String> partnames;
    ArrayList<String> causes;



    /**
     * role is read from the "login" preferences and decides which dashboard or subscription screen
     * the bottom navigation opens.
     */
    String user_id,symptom_like,role="";
    /**
     * Only PERMISSION_REQUEST_CODE2 and PERMISSION_REQUEST_CODE4 are checked in
     * onRequestPermissionsResult. Only REQUEST_CHECK_SETTINGS2 and REQUEST_CHECK_SETTINGS4 are
     * passed to a settings resolution.
     */
    private static final int PERMISSION_REQUEST_CODE = 500;
    private static final int PERMISSION_REQUEST_CODE2 = 501;
    private static final int PERMISSION_REQUEST_CODE3 = 502;
    private static final int PERMISSION_REQUEST_CODE4 = 503;
    private static final int PERMISSION_REQUEST_CODE5 = 504;
    private static final int REQUEST_CHECK_SETTINGS = 1;
    private static final int REQUEST_CHECK_SETTINGS2 = 2;
    private static final int REQUEST_CHECK_SETTINGS3 = 3;
    private static final int REQUEST_CHECK_SETTINGS4 = 4;
    private static final int REQUEST_CHECK_SETTINGS5 = 5;
    SharedPreferences sp;

    Dialog myDialog;

    /**
     * Each of these holds text only after a suggestion is clicked in its field. Any later edit
     * sets it back to null, and the submit and inspect checks rely on that.
     */
    String when = null;
    String where = null;
    String symptom = null;

    /**
     * progressDialog is a single instance reused by submitData. errorDialog is replaced by a new
     * dialog each time an error is shown.
     */
    SweetAlertDialog progressDialog,errorDialog;

    HashMap<Integer, List<String>> map;
    boolean subscribed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.symptom);
        map = new HashMap<Integer, List<String>>();

        // The networking library is initialised here, before submitData or getDamages can send a
        // request.
        AndroidNetworking.initialize(getApplicationContext());

        progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);

        title_here = findViewById(R.id.title_here);

        // The launching intent must carry extras. getExtras returns null without them, and these
        // calls would then throw.
        symptoms = getIntent().getExtras().getStringArrayList("symptoms");
        whens = getIntent().getExtras().getStringArrayList("whens");
        wheres = getIntent().getExtras().getStringArrayList("wheres");
        // symptom_like must be present, because the equals calls below would throw on null. It is
        // also sent to the server as the category.
        symptom_like = getIntent().getExtras().getString("symptom_like");

        // Only these four values set a title. Any other value leaves the title text from the
        // layout.
        if(symptom_like.equals("looks_like")){
            title_here.setText("Looks Like");
        }else if(symptom_like.equals("smells_like")){
            title_here.setText("Smells Like");
        }else if(symptom_like.equals("sounds_like")){
            title_here.setText("Sounds Like");
        }else if(symptom_like.equals("feels_like")){
            title_here.setText("Feels Like");
        }

        partnames = new ArrayList<>();
        causes = new ArrayList<>();

        myDialog = new Dialog(this);

        RelativeLayout relaySymp = findViewById(R.id.relaySymp);
        symptomTxt = relaySymp.findViewById(R.id.etsymptom);
        whenTxt = relaySymp.findViewById(R.id.etwhen);
        whereTxt = relaySymp.findViewById(R.id.etwhere);
        parts = findViewById(R.id.etparttype);

        parts.setBackgroundResource(R.drawable.btntv);

        causesTxt = findViewById(R.id.etcauses);


        sp = getSharedPreferences("login",Context.MODE_PRIVATE);
        user_id = sp.getString("id","");
        role = sp.getString("role","");

        // The prompt at index 0 is a real list item, so the spinner's selection listener skips
        // position 0 and submitData clears only the entries after it.
        partnames.add("Select Part Name");

        parts.setItems(partnames);



        // A threshold of 1 shows suggestions from the first typed character.
        whereTxt.setThreshold(1);
        symptomTxt.setThreshold(1);
        whenTxt.setThreshold(1);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(Symptom.this,android.R.layout.simple_list_item_1,symptoms);
        symptomTxt.setAdapter(adapter);
        // Clicking a suggestion hides the keyboard and stores the clicked text as the chosen
        // symptom.
        symptomTxt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(parent.getApplicationWindowToken(), 0);

                Object item = parent.getItemAtPosition(position);
                symptom = item.toString();
            }
        });

        // Any text change, including typing after a pick, resets symptom to null. Free text that
        // matches a suggestion therefore still counts as not chosen.
        symptomTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                symptom = null;
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // When the field loses focus with no pick, a non-cancelable error dialog is shown. The
        // dialog does not move focus or clear the text.
        symptomTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(!b){
                    if(symptom==null){
                        errorDialog = new SweetAlertDialog(Symptom.this, SweetAlertDialog.ERROR_TYPE);
                        errorDialog.setTitleText("Sorry, Symptom not Found");
                        errorDialog.setCancelable(false);
                        errorDialog.show();
                    }
                }
            }
        });

        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(Symptom.this,android.R.layout.simple_list_item_1,whens);
        whenTxt.setAdapter(adapter2);
        // Works like the symptom field. A clicked suggestion becomes when and hides the keyboard.
        whenTxt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(parent.getApplicationWindowToken(), 0);

                Object item = parent.getItemAtPosition(position);
                when = item.toString();
            }
        });

        // Resets when on every edit, so a pick followed by typing no longer counts.
        whenTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                when = null;
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Shows the same non-cancelable error as the symptom field when focus leaves with no pick.
        whenTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(!b){
                    if(when==null){
                        errorDialog = new SweetAlertDialog(Symptom.this, SweetAlertDialog.ERROR_TYPE);
                        errorDialog.setTitleText("Sorry, Symptom not Found");
                        errorDialog.setCancelable(false);
                        errorDialog.show();
                    }
                }
            }
        });


        ArrayAdapter<String> adapter3 = new ArrayAdapter<>(Symptom.this,android.R.layout.simple_list_item_1,wheres);
        whereTxt.setAdapter(adapter3);
        // The "where" pick is the only action that sends the symptom query. The other two fields
        // must already hold picks when it is made.
        whereTxt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(parent.getApplicationWindowToken(), 0);

                Object item = parent.getItemAtPosition(position);
                where = item.toString();

                // Example: if the user picks symptom and when, then types one more letter in when,
                // when becomes null, so picking where shows the error instead of calling
                // submitData. The isEmpty checks also reject suggestions whose text is empty.
                if( symptom!=null && when!=null && where!=null && !TextUtils.isEmpty(symptom) && !TextUtils.isEmpty(when) && !TextUtils.isEmpty(where)){
                    submitData(symptom,when,where,symptom_like);
                }else{
                    errorDialog = new SweetAlertDialog(Symptom.this, SweetAlertDialog.ERROR_TYPE);
                    errorDialog.setTitleText("One of the required fields is empty or has invalid details");
                    errorDialog.setCancelable(false);
                    errorDialog.show();
                }

            }
        });

        // Resets where on every edit, the same way as the other two fields.
        whereTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                where = null;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Shows the same error when the field loses focus with no pick.
        whereTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(!b){
                    if(where==null){
                        errorDialog = new SweetAlertDialog(Symptom.this, SweetAlertDialog.ERROR_TYPE);
                        errorDialog.setTitleText("Sorry, Symptom not Found");
                        errorDialog.setCancelable(false);
                        errorDialog.show();
                    }
                }
            }
        });


        // Position 0 is the "Select Part Name" prompt. Choosing it leaves pName and the causes
        // list as they were.
        parts.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                if(position != 0){
                    pName = item.toString();
                    getDamages(pName);
                    // getDamages has already reset causes to just its placeholder when this runs.
                    // The server's causes are added to the same list later, when the response
                    // arrives, and set on the spinner again then.
                    causesTxt.setItems(causes);
                }
            }
        });

            // A chosen cause is not stored anywhere, and inspect does not read it.
            causesTxt.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                }
            });

        BottomNavigationView bottomNavigationView = findViewById(R.id.navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // A null tint list keeps the icons' own colours instead of tinting them.
        bottomNavigationView.setItemIconTintList(null);
    }


    /**
     * Both items act only when the preferences hold an "email" entry, and they pick a screen by
     * role: "0", "1" or "6". Any other role starts nothing. Returning false keeps the tapped item
     * from being shown as selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.nav_dash:
                    if(sp.contains("email")){
                        switch (role){
                            case "0":
                                Intent intent = new Intent(getApplicationContext(), Dashboardnav.class);
                                startActivity(intent);
                                break;
                            case "1":
                                Intent intent2 = new Intent(getApplicationContext(), GarageDashboard.class);
                                startActivity(intent2);
                                break;
                            case "6":
                                Intent intent3 = new Intent(getApplicationContext(), MechanicDashboard.class);
                                startActivity(intent3);
                                break;
                        }
                    }
                    return false;

                case R.id.nav_sub:
                    if(sp.contains("email")){
                        switch (role){
                            case "0":
                                Intent intent = new Intent(getApplicationContext(), SubscriptionOptions.class);
                                startActivity(intent);
                                break;
                            case "1":
                                Intent intent2 = new Intent(getApplicationContext(), SubscriptionOptionsGarage.class);
                                startActivity(intent2);
                                break;
                            case "6":
                                Intent intent3 = new Intent(getApplicationContext(), SubscriptionOptionsMechanic.class);
                                startActivity(intent3);
                                break;
                        }
                    }
                    return false;
            }
            return false;
        }
    };

    /** A granted location permission goes on with the search it was asked for. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, because each request asks for just fine location. A
        // denial does nothing, and the user has to tap the button again.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == PERMISSION_REQUEST_CODE2) createLocationRequest2();
            if (requestCode == PERMISSION_REQUEST_CODE4) devLoc();
        }
    }

    public void bucky(View view) {
        // Calls the superclass back handling directly, which normally finishes this screen.
        super.onBackPressed();
    }

    /**
     * Posts the three picks and the category to the part-name endpoint. The progress dialog shown
     * here is dismissed in both callbacks, before any parsing.
     */
    private void submitData(final String symptom, String when, String where, String category) {
        progressDialog.setTitleText("Inspecting ...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        AndroidNetworking.post(getString(R.string.server_url) + "/api/get-part-name")
                .addBodyParameter("symptom", symptom)
                .addBodyParameter("when", when)
                .addBodyParameter("where", where)
                .addBodyParameter("category", category)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            progressDialog.dismiss();
                            // A missing "success" counts as failure. The failure path expects a
                            // "message" object holding "msg", and without one a JSONException is
                            // thrown, logged, and no toast appears.
                            if(response.optBoolean("success",false)){
                                    JSONArray array = response.getJSONArray("msg");
                                    // Part names replace an earlier answer's, after the
                                    // placeholder. An entry without part_name adds an empty
                                    // string.
                                    partnames.subList(1, partnames.size()).clear();
                                    // Example: msg [{"part_name":"Brake
                                    // pad"},{"part_name":"Rotor"}] makes partnames ["Select Part
                                    // Name","Brake pad","Rotor"], whatever the list held before.
                                    for(int i=0; i<array.length();i++){
                                        JSONObject Jobjt = array.getJSONObject(i);
                                        String partn  = Jobjt.optString("part_name","");
                                        partnames.add(partn);
                                    }

                                // setItems reloads the spinner from the list. The user must open
                                // it again to choose a part.
                                parts.setItems(partnames);
                            }else{
                                JSONObject messageobj = response.getJSONObject("message");
                                String message = messageobj.optString("msg","");
                                Toast.makeText(Symptom.this,message,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        progressDialog.dismiss();
                        try {
                            // The error body is parsed as JSON with a "message" object holding
                            // "msg". A body of any other shape ends in the catch, with no toast.
                            JSONObject Jobjt = new JSONObject(String.valueOf(anError.getErrorBody()));
                            JSONObject messageobj = Jobjt.getJSONObject("message");
                            String message = messageobj.optString("msg","");
                            Toast.makeText(Symptom.this,message,Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Uses the same endpoint as submitData but sends only part_name. Each "cause" field in the
     * response's msg array is appended after the "Possible causes" prompt.
     */
    private void getDamages(final String partName) {
        // The list is rebuilt before the request goes out, so the spinner set by the caller shows
        // only the prompt until the response arrives.
        causes.clear();
        causes.add("Possible causes");
        AndroidNetworking.post(getString(R.string.server_url) + "/api/get-part-name")
                .addBodyParameter("part_name", partName)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // No progress dialog is shown for this request. The user sees only the
                            // spinner refresh on success or a toast on failure.
                            if(response.optBoolean("success",false)){
                                JSONArray array = response.getJSONArray("msg");
                                for(int i=0; i<array.length();i++){
                                    JSONObject Jobjt = array.getJSONObject(i);
                                    // An entry without a cause adds an empty string, so the
                                    // spinner can show blank rows.
                                    String partn  = Jobjt.optString("cause","");
                                    causes.add(partn);
                                }
                                causesTxt.setItems(causes);
                            }else{
                                JSONObject messageobj = response.getJSONObject("message");
                                String message = messageobj.optString("msg","");
                                Toast.makeText(Symptom.this,message,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        try {
                            // Parsed the same way as the error body in submitData. A body of
                            // another shape is only logged.
                            JSONObject Jobjt = new JSONObject(String.valueOf(anError.getErrorBody()));
                            JSONObject messageobj = Jobjt.getJSONObject("message");
                            String message = messageobj.optString("msg","");
                            Toast.makeText(Symptom.this,message,Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Needs a chosen part and all three picks. Example: after a part is chosen, editing the
     * symptom text sets symptom to null, and this shows the error instead of opening Carpart2.
     */
    public void inspect(View view) {
        if(!TextUtils.isEmpty(pName) && symptom!=null && when !=null && where!=null && !TextUtils.isEmpty(symptom) && !TextUtils.isEmpty(when) && !TextUtils.isEmpty(where)){
            // Only the part name is passed on. The symptom, when and where values stay on this
            // screen.
            Intent intent = new Intent(Symptom.this,Carpart2.class);
            intent.putExtra("part_name",pName);
            startActivity(intent);
        }else{
            errorDialog = new SweetAlertDialog(Symptom.this, SweetAlertDialog.ERROR_TYPE);
            errorDialog.setTitleText("One of the required fields is empty or has invalid details");
            errorDialog.setCancelable(false);
            errorDialog.show();
            Log.i("inspect_drop_down", "error code:");

        }
    }

    /**
     * Checks fine location only, which is the single permission the two location flows request.
     */
    private boolean checkLocationPermission() {
        int result = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The high-accuracy request, at 5000 ms with a 3000 ms fastest interval, is built only to
     * check the device location settings. It is never used to get a fix.
     */
    protected void createLocationRequest2() {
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
            public void onSuccess(LocationSettingsResponse response) {
                // Settings are satisfied at this point. With permission already granted the garage
                // search opens. Otherwise the permission result comes back with code 2, and
                // onRequestPermissionsResult runs this method again.
                if (checkLocationPermission()) {
                    Intent mtx = new Intent(Symptom.this, FilterSearchGarage.class);
                    startActivity(mtx);
                } else {
                    ActivityCompat.requestPermissions(Symptom.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE2);
                }


            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Only a resolvable failure shows the system settings dialog, with request code 2.
                // Other failures do nothing visible.
                if (e instanceof ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        resolvable.startResolutionForResult(Symptom.this, REQUEST_CHECK_SETTINGS2);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    }
                }
            }
        });
    }

    /**
     * Same flow as createLocationRequest2, but it opens MechanicsFix and uses code 4 for both the
     * permission request and the settings resolution.
     */
    protected void devLoc() {
        LocationRequest locationRequest2 = LocationRequest.create();
        locationRequest2.setInterval(5000);
        locationRequest2.setFastestInterval(3000);
        locationRequest2.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder2 = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest2);

        SettingsClient client2 = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task2 = client2.checkLocationSettings(builder2.build());

        task2.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse response) {
                // With permission granted the mechanic screen opens. Otherwise the request with
                // code 4 brings onRequestPermissionsResult back to devLoc.
                if (checkLocationPermission()) {
                    Intent mtx = new Intent(Symptom.this, MechanicsFix.class);
                    startActivity(mtx);
                } else {
                    ActivityCompat.requestPermissions(Symptom.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE4);
                }

            }
        });

        task2.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A resolvable failure opens the settings dialog with request code 4. Any other
                // failure is ignored.
                if (e instanceof ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        resolvable.startResolutionForResult(Symptom.this, REQUEST_CHECK_SETTINGS4);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    }
                }
            }
        });
    }

    /**
     * Reuses the single myDialog, setting its content again on each call, so the buttons from the
     * layout are looked up fresh every time.
     */
    public void symMechy(View view) {

        myDialog.setContentView(R.layout.customrepair);
        Button btnAuto = myDialog.findViewById(R.id.btnautogarage);
        Button btnManual = myDialog.findViewById(R.id.btnmech);
        ImageView imageView = myDialog.findViewById(R.id.closeup);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        // Connectivity is checked when the dialog opens and again on each tap. If the device is
        // offline at opening, the buttons get no listeners, and the dialog still appears after the
        // error.
        if(checkInternet(Symptom.this)){
            btnAuto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(checkInternet(Symptom.this)){
                        createLocationRequest2();
                    }
                }
            });

            btnManual.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(checkInternet(Symptom.this)){
                        devLoc();
                    }
                }
            });
        }else{
            errorDialog = new SweetAlertDialog(Symptom.this, SweetAlertDialog.ERROR_TYPE);
            errorDialog.setTitleText("Check your internet connection and try again");
            errorDialog.setCancelable(false);
            errorDialog.show();
        }
        // A transparent window background lets the shape drawn by the layout show instead of the
        // default dialog frame.
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        myDialog.show();
    }

    /**
     * Reports online when there is an active network that is connected or connecting. With no
     * active network the info is null and the result is false.
     */
    public boolean checkInternet(Context context) {

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if(netInfo != null && netInfo.isConnectedOrConnecting()){
            return true;
        }

        return false;
    }
}
