/*
 * Runs a screen for choosing one of the user's registered cars and describing a car part, then
 * opens FranchiseList with the car, part, condition and current coordinates. On creation it loads
 * the user's cars from the server into an autocomplete list and three maps keyed by registration
 * number, and starts fused location updates that keep lat and lon current. Typing in the part name
 * or number field sends a server search whose results refill one list shared by both suggestion
 * adapters. reg_number, part_condition, lat and lon are shared state filled by listeners and
 * callbacks, and are read later by proceedPurchase or by onActivityResult after a gallery pick.
 */
package com.dorrevel.mcarfix.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.adapter.PartAdapter;
import com.dorrevel.mcarfix.app.RealestPath;
import com.dorrevel.mcarfix.model.Part;
import com.dorrevel.mcarfix.payments.PaymentModes;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user pick a registered car and describe a part by name, number or gallery photo. It
 * then opens FranchiseList with the car details, the part and the current coordinates.
 */
public class NewSelectCategory extends AppCompatActivity {

    /**
     * Backs both PartAdapter instances, so a name search and a number search overwrite each
     * other's suggestions. Each search response clears and refills it.
     */
    private ArrayList<Part> partsArrayList;
    private PartAdapter partsAdapter,numAdapter;

    ArrayAdapter<String> partNameAdapter;

    /**
     * regs always starts with the placeholder "Select Car" added by getCarRegs, followed by the
     * registrations in server order.
     */
    ArrayList<String> regs,partnames;
    AutoCompleteTextView reg_car;
    AutoCompleteTextView editPartNumber,editPartName;
    /**
     * Filled together in getCarRegs, one entry per registration, and read when a registration is
     * picked from the suggestions.
     */
    HashMap<String,String> car_makes,car_models,car_yoms;
    MaterialSpinner spinnerPartCondition;

    boolean check = false;
    Button btnPartFun,btnPartCap,btnProd;
    /**
     * part_name, part_number, part_id and part_model are also overwritten by every search response
     * loop with the last entry's values. proceedPurchase and partFunction reread the name and
     * number from the text fields before use.
     */
    String part_name,part_number,reg_number,part_model,part_id,cmake,cmodel,cyom;

    SweetAlertDialog loadingDialog,errorDialog,infodialog,progressDialog;


    private static final int REQUEST_CHECK_SETTINGS = 1;

    /**
     * Written by the location callback and 0.0 until the first fix arrives. Both are passed on as
     * strings, so "0.0" is sent when no fix was received.
     */
    public double lat,lon;

    private FusedLocationProviderClient fusedLocationClient;

    SharedPreferences sp;

    String user_id;

    private static final int PERMISSION_REQUEST_CODE = 502;

    LocationManager mLocationManager;

    LocationRequest locationRequest;

    LocationCallback locationCallback;

    /**
     * Used as the request code when asking for storage read permission, not as a picker request
     * code.
     */
    private static final int PICK_FROM_GALLERY = 3255;
    private static final int PICK_FROM_CAMERA = 3256;

    /**
     * Request code passed to pick_image and matched in onActivityResult to recognise the gallery
     * result.
     */
    private static final int GALLERY_IMAGE = 5;

    String realPath_image = "";

    /**
     * Stays null until a non-prompt spinner entry is chosen. proceedPurchase refuses to continue
     * while it is empty.
     */
    String part_condition;

    /**
     * Index 0 is a prompt, which the spinner listener ignores.
     */
    String [] condition = {"Select Part Condition","New","Used"};

    boolean permEnabled = false;

    /**
     * Set true by a successful subscription response and false when the error body parses as JSON.
     * Any other outcome keeps the previous value.
     */
    boolean subscribed = false;



    /**
     * Order matters here: the collections and maps must exist before getCarRegs runs, because its
     * response callback writes into them. The location request and callback must be built before
     * requestLocationUpdates uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_select_category);

        spinnerPartCondition = findViewById(R.id.partcondition);//find spinner id
        spinnerPartCondition.setItems(condition);

        reg_car = findViewById(R.id.etscar);
        editPartNumber = findViewById(R.id.etPartnumber);
        editPartName = findViewById(R.id.etPartname);
        btnPartCap = findViewById(R.id.btnPartCap);
        btnProd = findViewById(R.id.btnProd);

        if(check == true){
            btnPartFun.setBackgroundColor(Color.GRAY);
            btnPartCap.setBackgroundColor(Color.GRAY);
            btnProd.setBackgroundColor(Color.GRAY);
        }

        //receive part name data
        part_name = getIntent().getStringExtra("part_name");
        // Pre-fills the name field when another screen passed a part name. Setting the text fires
        // the name watcher below only if it is registered, and at this point it is not yet
        // registered.
        if (!TextUtils.isEmpty(part_name)) {
            editPartName.setText(part_name);
        }

        //Initialize networking service
        AndroidNetworking.initialize(getApplicationContext());

        // A threshold of 1 shows suggestions as soon as one character is typed.
        reg_car.setThreshold(1);
        editPartName.setThreshold(1);
        editPartNumber.setThreshold(1);

        //Init car parts
        partsArrayList = new ArrayList<Part>();

        // Created before getCarRegs so its asynchronous response has lists to add to.
        regs =  new ArrayList<>();
        partnames = new ArrayList<>();

        car_makes = new HashMap<>();
        car_models = new HashMap<>();
        car_yoms = new HashMap<>();

        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // The user id comes from the "login" preferences and is an empty string when absent. It is
        // sent unchanged as user_id.
        sp = getSharedPreferences("login",MODE_PRIVATE);
        user_id = sp.getString("id","");

        getCarRegs(user_id);

        buildLocationRequest();
        buildLocationCallBack();

        // onCreate runs on the main thread, so Looper.myLooper() delivers location callbacks
        // there, the same thread that reads lat and lon. Without the permission lat and lon stay 0.0.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback,
                Looper.myLooper());

        // The adapter is backed by regs, which getCarRegs fills later when its response arrives.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,regs);

        reg_car.setAdapter(adapter);
        // Picking a suggestion sets reg_number, starts a subscription check and copies make, model
        // and year from the maps. Choosing the placeholder "Select Car" sets reg_number to that
        // text, and the lookups return null because no map has that key.
        reg_car.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                cmake = "";
                cmodel = "";

                reg_number = parent.getItemAtPosition(pos).toString();

                checkSubscribed(reg_number);

                cmake = car_makes.get(reg_number);

                cmodel = car_models.get(reg_number);

                cyom = car_yoms.get(reg_number);


            }
        });

        reg_car.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Skips the text replacement caused by choosing a suggestion; the item click
                // listener handles that case.
                if (reg_car.isPerformingCompletion()) {
                    return;
                }
                // count is the number of characters inserted by this one change, not the field
                // length. Typing "KAB123" one key at a time gives count 1 each time and leaves
                // reg_number unchanged. Pasting it gives count 6 and stores the whole text.
                if (count > 3) {
                    reg_number = reg_car.getText().toString();

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //AutoCompleted
        partsAdapter = new PartAdapter(NewSelectCategory.this, R.layout.search_layout, partsArrayList);

        editPartName.setAdapter(partsAdapter);


        editPartName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // PartAdapter items are Part objects. Choosing one shows its name and number and
                // copies the number into the number field.
                Part item = (Part) parent.getItemAtPosition(position);

                Toast.makeText(NewSelectCategory.this, item.getName() + " " + item.getNumber(), Toast.LENGTH_SHORT).show();

                // This setText fires the number field's watcher, which starts a number search when
                // the text is longer than one character.
                editPartNumber.setText(item.getNumber());
            }
        });
        editPartName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String text = s.toString();

                // Searches start at two characters. Each later keystroke sends another request,
                // and whichever response arrives last fills the shared list.
                if (text.length() > 1) {
                    searchPartName(text);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Uses the same partsArrayList as partsAdapter, so both fields draw suggestions from one
        // list.
        numAdapter = new PartAdapter(NewSelectCategory.this, R.layout.search_layout, partsArrayList);

        editPartNumber.setAdapter(numAdapter);

        editPartNumber.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Part item = (Part) parent.getItemAtPosition(position);

                // Setting both fields fires both watchers, so a name search and a number search
                // each start.
                editPartName.setText(item.getName());

                editPartNumber.setText(item.getNumber());
            }
        });
        editPartNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String text = s.toString();

                if (text.length() > 1) {
                    searchPartNumber(text);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }


        });

        spinnerPartCondition.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {

                // Choosing the prompt at position 0 leaves any earlier part_condition in place.
                if (position != 0) {
                    part_condition = item.toString();
                    Log.d("SelectCategory","part condition selected is " + part_condition );
                }
            }
        });
    }

    /**
     * Posts the registration as car_id and shows a cancelable progress dialog until a response or
     * error arrives. The result only changes subscribed or shows the renewal dialog; it never
     * blocks the calling listener.
     */
    public void checkSubscribed(final String reg_number){

        progressDialog = new SweetAlertDialog(NewSelectCategory.this,SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.setTitleText("Checking car subscription ...");
        progressDialog.setCancelable(true);
        progressDialog.show();

        AndroidNetworking.post(getString(R.string.server_url) + "/api/payments/subscription")
                .addBodyParameter("car_id",reg_number)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @Override
                    public void onResponse(JSONObject response) {

                        progressDialog.dismiss();


                        // A missing or non-boolean "success" counts as false and leaves subscribed
                        // unchanged.
                        boolean success = response.optBoolean("success", false);

                        if (success){

                            subscribed = true;

                        }

                    }
                    @Override
                    public void onError(ANError error) {

                        // handle error

                        progressDialog.dismiss();

                        // A null error body becomes the text "null", which does not parse as a
                        // JSONObject, so no dialog appears and subscribed is not changed.
                        try {
                            // only show the renewal prompt when the error body is valid JSON
                            new JSONObject(String.valueOf(error.getErrorBody()));
                            subscribed = false;

                            errorDialog = new SweetAlertDialog(NewSelectCategory.this, SweetAlertDialog.ERROR_TYPE);
                            errorDialog.setContentText("Car subscription is used up. Kindly reactivate this vehicle's subscription again to use this feature ...");
                            errorDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {

                                    // Opens PaymentModes for this registration, with classType
                                    // telling that screen the payment is a renewal.
                                    Intent to_payments = new Intent(NewSelectCategory.this,PaymentModes.class);
                                    to_payments.putExtra("reg_number",reg_number);
                                    to_payments.putExtra("classType","renewalPayment");
                                    startActivity(to_payments);

                                }
                            });
                            errorDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {

                                    errorDialog.dismiss();


                                }
                            });
                            // Not cancelable, so the user has to press confirm or cancel to leave
                            // the dialog.
                            errorDialog.setCancelable(false);
                            errorDialog.show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }



                    }

                });

    }

    /**
     * Has the single View parameter that an android:onClick layout attribute needs. It shows the
     * help layout filled with the part-screen help strings.
     */
    public void helpAid(View view){
        final Dialog myDialog = new Dialog(NewSelectCategory.this);
        myDialog.setContentView(R.layout.activity_help);

        final ImageView closeView = myDialog.findViewById(R.id.closePop);
        TextView overView = myDialog.findViewById(R.id.overView1);
        TextView benefitsView = myDialog.findViewById(R.id.beneFits1);
        TextView instructionsView = myDialog.findViewById(R.id.instructions1);

        overView.setText(R.string.overpart);
        benefitsView.setText(R.string.benpart);
        instructionsView.setText(R.string.inspart);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });

        // The window must be transparent and sized to match the parent before show, so the
        // layout's own background fills the screen.
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        myDialog.show();
    }

    public void backArrow(View view){
        super.onBackPressed();
    }

    /**
     * Clears regs and re-adds the placeholder first, so a repeated call does not duplicate
     * entries. The maps are not cleared, but their entries are overwritten by key.
     */
    private void getCarRegs(String id){

        regs.clear();

        regs.add("Select Car");

        loadingDialog = new SweetAlertDialog(NewSelectCategory.this,SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText("Loading ...");
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        AndroidNetworking.post(getString(R.string.server_url) + "/api/my-cars")
                .addBodyParameter("user_id", id)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loadingDialog.dismiss();

                        try {

                            boolean success = response.optBoolean("success", false);

                            if (success) {
                                // getJSONArray throws when "msg" is missing, and getJSONObject
                                // throws when an entry has no "car_registration". Either case
                                // lands in the catch after the loading dialog is already
                                // dismissed, so nothing is shown.
                                JSONArray msg = response.getJSONArray("msg");

                                // Example: msg
                                // [{"car_registration":{"reg_number":"KAA1","make":"M","model":"X","yom":"2010"}}]
                                // gives regs ["Select Car","KAA1"] and car_makes {"KAA1":"M"}. A
                                // repeated registration is added to regs twice, while its map
                                // entries keep the later values.
                                for (int i = 0; i < msg.length(); i++) {
                                    JSONObject singleObj = msg.getJSONObject(i);
                                    JSONObject carObj = singleObj.getJSONObject("car_registration");
                                    String reg_number = carObj.optString("reg_number", "");

                                    String car_make = carObj.optString("make","");
                                    String car_model = carObj.optString("model","");
                                    String car_yom = carObj.optString("yom","");

                                    regs.add(reg_number);
                                    car_makes.put(reg_number,car_make);
                                    car_models.put(reg_number,car_model);
                                    car_yoms.put(reg_number,car_yom);

                                }
                            } else {
                                String message = response.optString("message", "Car(s) not found");

                                errorDialog = new SweetAlertDialog(NewSelectCategory.this, SweetAlertDialog.ERROR_TYPE);
                                errorDialog.setTitleText(message);
                                errorDialog.setCancelable(false);
                                errorDialog.show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {

                        // handle error

                        loadingDialog.dismiss();

                        try {

                            // Uses the server's "message" field when the error body is JSON.
                            // Otherwise the exception is only logged and no dialog appears.
                            JSONObject obj = new JSONObject(String.valueOf(error.getErrorBody()));
                            String message = obj.optString("message", "Car(s) not found");

                            errorDialog = new SweetAlertDialog(NewSelectCategory.this, SweetAlertDialog.ERROR_TYPE);
                            errorDialog.setTitleText(message);
                            errorDialog.setCancelable(false);
                            errorDialog.show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Requires only a registration. It passes just the part name to Carpart2, and an empty name is
     * still sent.
     */
    public void partFunction(View view) {

        part_name = editPartName.getText().toString().trim();

        if(TextUtils.isEmpty(reg_number)){
            Toast.makeText(NewSelectCategory.this, "Please enter a valid vehicle registration", Toast.LENGTH_LONG).show();

        }else{
            Intent intent = new Intent(this,Carpart2.class);
            intent.putExtra("part_name",part_name);

            Toast.makeText(this,part_name,Toast.LENGTH_SHORT).show();
            startActivity(intent);
        }
    }

    /**
     * Checks run in order: registration, then at least one of part name or number, then condition.
     * Only the first failing check shows its toast.
     */
    public void proceedPurchase(View view) {

        part_name = editPartName.getText().toString().trim();
        part_number = editPartNumber.getText().toString().trim();


        if(TextUtils.isEmpty(reg_number)){
            Toast.makeText(NewSelectCategory.this, "Please enter a valid vehicle registration", Toast.LENGTH_LONG).show();
        }else if (TextUtils.isEmpty(part_name) && TextUtils.isEmpty(part_number)) {
            Toast.makeText(NewSelectCategory.this, "Please enter either the part name,part number or take a photo to proceed with purchase.", Toast.LENGTH_LONG).show();
        }else if(TextUtils.isEmpty(part_condition)){
            Toast.makeText(NewSelectCategory.this, "Please select the part condition", Toast.LENGTH_LONG).show();
        }
        else {
            Intent intent = new Intent(this,FranchiseList.class);

            // part_id is always the fixed string "1" here, not the id of a chosen suggestion.
            intent.putExtra("part_id","1");
            intent.putExtra("part_name", part_name);
            intent.putExtra("part_number", part_number);
            intent.putExtra("reg_number", reg_number);
            // Coordinates are sent as decimal strings from the latest location callback, for
            // example "0.0" before any fix.
            intent.putExtra("lat", String.valueOf(lat));
            intent.putExtra("lon", String.valueOf(lon));
            intent.putExtra("car_make", cmake);
            intent.putExtra("condition",part_condition);
            Log.d("SelectCategory","condition Sent from new select category to franchise is  " + part_condition);
            intent.putExtra("car_model", cmodel);
            intent.putExtra("car_yom", cyom);
            startActivity(intent);
        }

    }

    /**
     * Requests high-accuracy fixes about every 15 000 ms, accepts them as often as every 5 000 ms,
     * and delivers one only after the device has moved at least 5 metres.
     */
    void buildLocationRequest(){
        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(15000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setSmallestDisplacement(5.0f);
    }

    void buildLocationCallBack(){

        locationCallback = new LocationCallback(){
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // A result can hold several batched locations. The loop leaves lat and lon at the
                // last one, which is the most recent.
                for(Location loc:locationResult.getLocations()){
                    lat = loc.getLatitude();
                    lon = loc.getLongitude();
                }
            }
        };
    }

    /**
     * Sends the current reg_number with the typed name. Errors are ignored, so the previous
     * suggestions stay in place.
     */
    private void searchPartName(String name){

        AndroidNetworking.post(getString(R.string.server_url) + "/api/search/part/name")
                .addBodyParameter("reg_number", reg_number)
                .addBodyParameter("part_name", name)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // The list is cleared before success is checked, so an unsuccessful
                        // response also empties the shared list.
                        partsArrayList.clear();

                        boolean success = response.optBoolean("success", false);

                        if(success){

                            JSONArray parts = response.optJSONArray("message");

                            try {

                                for (int i = 0; i < parts.length(); i++) {

                                    JSONObject entry =  parts.getJSONObject(i);

                                    // These assignments reuse the activity fields as temporaries,
                                    // replacing whatever the user's fields last set them to.
                                    part_id = entry.optString("id","");
                                    part_name = entry.optString("part_name","");
                                    part_number = entry.optString("part_number","");
                                    part_model = entry.optString("model","");

                                    Part part = new Part(part_id,part_name,part_number,part_model);

                                    partsArrayList.add(part);

                                }//End of parts loop

                                // Only partsAdapter is notified, although numAdapter shows the
                                // same list.
                                partsAdapter.notifyDataSetChanged();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(ANError error) {

                    }

                });

    }

    /**
     * Mirrors searchPartName but sends the typed number and notifies numAdapter.
     */
    private void searchPartNumber(String number){

        AndroidNetworking.post(getString(R.string.server_url) + "/api/search/part/number")
                .addBodyParameter("reg_number", reg_number)
                .addBodyParameter("part_number", number)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @Override
                    public void onResponse(JSONObject response) {

                        partsArrayList.clear();

                        boolean success = response.optBoolean("success", false);

                        if(success){

                            JSONArray parts = response.optJSONArray("message");

                            try {

                                for (int i = 0; i < parts.length(); i++) {

                                    JSONObject entry = parts.getJSONObject(i);

                                    part_id = entry.optString("id", "");
                                    part_name = entry.optString("part_name", "");
                                    part_number = entry.optString("part_number", "");
                                    part_model = entry.optString("model", "");

                                    Part part = new Part(part_id,part_name,part_number,part_model);

                                    partsArrayList.add(part);

                                }//End of parts loop

                                numAdapter.notifyDataSetChanged();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(ANError error) {

                    }

                });

    }

    /**
     * Sets check, then requires a registration before offering the picture dialog. Part condition
     * is only mentioned in a toast here and is not enforced.
     */
    public void partCap (View view) {

        check = true;

        if(TextUtils.isEmpty(reg_number)){
            Toast.makeText(NewSelectCategory.this, "Please enter a valid registration number", Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(NewSelectCategory.this, "Make sure you have selected the part condition first", Toast.LENGTH_LONG).show();
            showPictureDialog();
        }



    }

    /**
     * Item index 0 opens the gallery path and index 1 shows help; the switch handles only these
     * two indices.
     */
    private void showPictureDialog(){
        android.app.AlertDialog.Builder pictureDialog = new android.app.AlertDialog.Builder(this);
        pictureDialog.setTitle("Select Action");
        String[] pictureDialogItems = {
                "Select photo from gallery",
                "Help"};
        pictureDialog.setItems(pictureDialogItems,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // When storage read permission is missing, this tap only requests
                                // it using the PICK_FROM_GALLERY code, and the picker does not
                                // open. The user has to choose the item again after granting.
                                if (ActivityCompat.checkSelfPermission(NewSelectCategory.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                                    ActivityCompat.requestPermissions(NewSelectCategory.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            PICK_FROM_GALLERY);
                                } else {
                                    pick_image(GALLERY_IMAGE);
                                }

                                break;
                            case 1:
                                infodialog = new SweetAlertDialog(NewSelectCategory.this, SweetAlertDialog.NORMAL_TYPE);
                                infodialog.setContentText("Make sure you have selected the part condition first. Access your part image from your phone gallery app.");
                                infodialog.setCancelable(true);
                                infodialog.setCanceledOnTouchOutside(true);
                                infodialog.show();

                                break;
                        }
                    }
                });
        pictureDialog.show();
    }

    /**
     * ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE limits the picker to openable image documents.
     * The chosen URI comes back to onActivityResult under request_code.
     */
    public void pick_image(int request_code) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent,request_code);

    }



    /**
     * A cancelled pick returns early. Otherwise a gallery result with data sends the image path to
     * FranchiseList in place of the part name and number.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (resultCode == RESULT_CANCELED) {
            return;
        }

        if (requestCode == GALLERY_IMAGE && resultCode == RESULT_OK && null != data) {

            // The content URI is passed to RealestPath.getFilePath, and whatever it returns is
            // sent as image_path.
            realPath_image = RealestPath.getFilePath(NewSelectCategory.this, data.getData());


            Intent intent = new Intent(this,FranchiseList.class);
            intent.putExtra("image_path", realPath_image);
            intent.putExtra("reg_number", reg_number);
            intent.putExtra("lat", String.valueOf(lat));
            intent.putExtra("lon", String.valueOf(lon));
            intent.putExtra("car_make", cmake);
            intent.putExtra("car_model", cmodel);
            intent.putExtra("car_yom", cyom);
            // part_condition may still be null here, because this path does not check it.
            intent.putExtra("condition",part_condition);

            Toast.makeText(NewSelectCategory.this, "Make sure you  have selected the part condition first", Toast.LENGTH_SHORT).show();

            startActivity(intent);
        }


    }

    /**
     * Shows a permission reminder. OK runs the given listener, and Cancel has no listener, so it
     * only closes the dialog.
     */
    private void showMessageOKCancel(DialogInterface.OnClickListener onClickListener) {
        new androidx.appcompat.app.AlertDialog.Builder(NewSelectCategory.this)
                .setMessage("You need to allow access to this permission for the app to work")
                .setPositiveButton("OK", onClickListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }



    /**
     * Closes this activity, returning to the previous screen in the back stack.
     */
    public void bucky(View view) {

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the updates registered in onCreate so the callback no longer runs for a destroyed
        // activity.
        fusedLocationClient.removeLocationUpdates(locationCallback);
    }

}
