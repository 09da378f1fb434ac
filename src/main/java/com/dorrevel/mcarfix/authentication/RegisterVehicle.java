/*
 * Runs the screen where a signed-in user registers a vehicle. It loads car makes from the server
 * into the make spinner, reloads the model list each time a make is picked, and records the other
 * spinner choices as they change. A picked photo is kept in imageFile, while the text fields and
 * the date picker are read only after the user confirms the submission. regCar checks the required
 * values and sends them with the photo as one multipart upload. On success it writes the login
 * preferences back with a regCar flag and opens the dashboard.
 */
package com.dorrevel.mcarfix.authentication;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.activities.Dashboardnav;
import com.dorrevel.mcarfix.payments.SubscriptionOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The form state lives in fields shared by the spinner listeners, the network callbacks and
 * validateFormFields. Each value is read at whatever moment that code runs.
 */
public class RegisterVehicle extends AppCompatActivity {

    /**
     * Each name list runs alongside its key list. ct and ctKey, and cm and cmKey, hold a name and
     * its id at the same index.
     */
    ArrayList<String> ct, ctKey, cm, cmKey;
    /**
     * Placeholder text that getCars puts at index 0 of ct. onCreate replaces it with "Car Make"
     * before getCars reads it.
     */
    String ct_msg = "";
    /**
     * Placeholder text that getCarModels puts at index 0 of cm. It is null until onCreate assigns
     * it, and that assignment comes before the spinner listeners are attached, so no model load
     * can see null.
     */
    String cm_msg;
    /**
     * Name of the picked make, uploaded as "make". It stays null until a make is picked, and
     * validation rejects null.
     */
    String car_make;
    String car_id;
    /**
     * Name of the picked model, uploaded as "model". The make listener resets it to null, so it
     * only holds a model chosen after the latest make.
     */
    String car_model;
    String carmodel_id;
    MaterialSpinner spinnerCarType, spinnerCarModel;
    SweetAlertDialog progressDialog;
    EditText rgNo, rgDt, chsNo, ratingtxt, enNo, gWeighttxt, cMillagetxt, fNmtxt, IDtxt;
    /**
     * fullname starts as empty and color is seeded in onCreate. The other values stay null until
     * regCar reads the text fields.
     */
    String reg_number, chasis_number, color, engine_number, current_millage, gross_weight, fullname = "", id_number;
    MaterialSpinner spinnerType, spinnerBody, spinnerFuel, spinnerYOM, spinnerColor;
    /**
     * type, body, fuel and yom are seeded from index 0 of their arrays in onCreate. rating is
     * filled only by regCar.
     */
    String type, body, fuel, yom, rating;
    String[] bodys = {"Sedan", "Hatchback", "Coupe", "Station wagon", "Van", "Pick up", "SUV"};
    String[] types = {"Motor Vehicle", "Other"};
    String[] fuels = {"Petrol", "Diesel", "Electric"};
    /**
     * Years are plain strings from 2000 to 2020 and are uploaded exactly as shown.
     */
    String[] yoms = {"2000", "2001", "2002", "2003", "2004", "2005", "2006", "2007", "2008", "2009", "2010", "2011", "2012", "2013", "2014", "2015", "2016", "2017", "2018", "2019", "2020"};
    String[] colors = {"White", "Silver", "Green", "Blue", "Brown", "Black", "Yellow", "Red", "Purple", "Pink", "Orange", "Gold", "Others"};
    DatePicker datePicker;
    /**
     * Built by regCar in year-month-day form from the date picker, without zero padding.
     */
    String reg_date;
    SharedPreferences sp;
    /**
     * Copied from the "login" preferences in onCreate. user_id is uploaded with the vehicle, and
     * all of them are written back after a successful registration.
     */
    String user_id, user_email, user_full_name, user_phone, user_role, user_verified, user_station_id;
    boolean check = false;
    /**
     * Null until the user confirms a picked image. While it is null, validateFormFields returns
     * false.
     */
    File imageFile;
    /**
     * Request code passed only to the permission request in partcapture.
     */
    private static final int PICK_FROM_GALLERY = 2222;
    /**
     * One builder serves every registerCar call. Each call sets its message and buttons again,
     * replacing the earlier ones.
     */
    AlertDialog.Builder alertDialogBuilder;
    SweetAlertDialog selectedDialog;
    SweetAlertDialog errorDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_vehicle);
        // AndroidNetworking must be initialized before regCar starts its upload.
        AndroidNetworking.initialize(getApplicationContext());

        spinnerCarType = findViewById(R.id.spinnerCarType);
        spinnerCarModel = findViewById(R.id.spinnerCarModel);
        spinnerType = findViewById(R.id.type);
        spinnerType.setItems(types);
        spinnerBody = findViewById(R.id.body);
        spinnerBody.setItems(bodys);
        spinnerFuel = findViewById(R.id.fuel);
        spinnerFuel.setItems(fuels);
        spinnerYOM = findViewById(R.id.yom);
        spinnerYOM.setItems(yoms);
        spinnerColor = findViewById(R.id.color);
        spinnerColor.setItems(colors);
        // Each spinner shows its first value until another is picked, so that value counts.
        type = types[0];
        body = bodys[0];
        fuel = fuels[0];
        yom = yoms[0];
        color = colors[0];

        progressDialog = new SweetAlertDialog(RegisterVehicle.this, SweetAlertDialog.PROGRESS_TYPE);

        AndroidNetworking.initialize(getApplicationContext());

        ct = new ArrayList<>();
        ctKey = new ArrayList<>();
         // ct_msg is set before getCars because getCars adds it to ct as the first entry.
         ct_msg = "Car Make";
        getCars();

        cm = new ArrayList<>();
        cmKey = new ArrayList<>();

        rgNo = findViewById(R.id.reg_numbery);
        chsNo = findViewById(R.id.chasis_number);
        ratingtxt = findViewById(R.id.rating);
        enNo = findViewById(R.id.engine_number);
        gWeighttxt = findViewById(R.id.gross_weight);
        cMillagetxt = findViewById(R.id.current_millage);
        fNmtxt = findViewById(R.id.full_name);
        IDtxt = findViewById(R.id.id_number);
         cm_msg = "Car Model";

        // The make spinner is bound to the ct list, which at this point holds only the placeholder
        // because the getCars request is still pending.
        spinnerCarType.setItems(ct);

        spinnerCarType.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {

                // The spinner position indexes ctKey, which holds the placeholder's key "0" at index
                // 0 as cmKey does (the dropdown row id skips the shown item). A key that is not
                // numeric makes parseInt throw.
                int idvalue = Integer.parseInt(ctKey.get(position));
                Log.d("bill", "value of id " + idvalue);

                car_id = String.valueOf(idvalue);
                Log.d("bill", "value of car_id is " + car_id);

                // Picking a make reloads the model list, so the earlier make's model no longer
                // counts until a model is picked again.
                car_model = null;
                getCarModels(idvalue);
                car_make = item.toString();
            }
        });

        // Uses the same index scheme as the make spinner: position selects the key in cmKey, and a
        // key that is not numeric makes parseInt throw. car_model, not carmodel_id, is the value
        // uploaded as "model".
        spinnerCarModel.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                int idvalue = Integer.parseInt(cmKey.get(position));

                carmodel_id = String.valueOf(idvalue);
                car_model = item.toString();
            }
        });

        // This and the listeners below overwrite the defaults seeded above. Each one stores the
        // shown text, which is sent unchanged.
        spinnerType.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                type = item.toString();
            }
        });

        spinnerBody.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                body = item.toString();
            }
        });
        spinnerFuel.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                fuel = item.toString();
            }
        });
        spinnerYOM.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                yom = item.toString();
            }
        });
        spinnerColor.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                color = item.toString();
            }
        });


        alertDialogBuilder = new AlertDialog.Builder(this);

        datePicker = findViewById(R.id.reg_date1);


        // Each key falls back to "" when it is missing. An empty user_id then makes
        // validateFormFields return false, so no upload starts.
        sp = getSharedPreferences("login", MODE_PRIVATE);
        user_id = sp.getString("id", "");
        user_email = sp.getString("email", "");
        user_full_name = sp.getString("fullname", "");
        user_phone = sp.getString("phone", "");
        user_role = sp.getString("role", "");
        user_verified = sp.getString("verified", "");
        user_station_id = sp.getString("station_id", "");

        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Clearing the tint list makes the navigation icons show their own drawable colors.
        navigation.setItemIconTintList(null);

    }

    /**
     * Returning false keeps the tapped item from being shown as selected. Item ids other than the
     * two handled here do nothing.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {

            Intent i;
            switch (item.getItemId()) {
                case R.id.nav_dash:

                    i = new Intent(RegisterVehicle.this, Dashboardnav.class);
                    startActivity(i);

                    break;
                case R.id.nav_sub:

                    i = new Intent(RegisterVehicle.this, SubscriptionOptions.class);
                    startActivity(i);

                    break;


            }
            return false;
        }


    };

    /**
     * Shows a full-screen help dialog whose three texts come from string resources. The close icon
     * dismisses it.
     */
    public void helpAid(View view) {

        final Dialog myDialog = new Dialog(this);
        myDialog.setContentView(R.layout.activity_help);

        ImageView closeButton = myDialog.findViewById(R.id.closePop);
        TextView overview = myDialog.findViewById(R.id.overView1);
        TextView benefits = myDialog.findViewById(R.id.beneFits1);
        TextView instructions = myDialog.findViewById(R.id.instructions1);

        overview.setText(R.string.regover);
        benefits.setText(R.string.regben);
        instructions.setText(R.string.reginst);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });


        // The transparent window background lets the layout's own background show, and
        // MATCH_PARENT stretches the dialog over the screen.
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        myDialog.show();
    }

    /**
     * The picker opens only if storage-read and camera permissions are already granted when this
     * runs. Otherwise this call just requests them, so the user has to tap again after granting.
     */
    public void partcapture(View view) {
        check = true;
        int permissionrst = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionCamera = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permissionrst == PackageManager.PERMISSION_GRANTED && permissionCamera == PackageManager.PERMISSION_GRANTED) {

            // multi() together with limit(1) lets the user pick at most one image.
            ImagePicker.create(this)
                    .multi()
                    .limit(1)
                    .start();
        } else {

            // Write-storage permission is requested along with the two that are checked. This call
            // does not start the picker.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                    PICK_FROM_GALLERY);
        }

    }

    /**
     * Handles only results the image picker recognizes. The photo is stored when the user confirms
     * the success dialog, not as soon as the result arrives.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {

            final List<Image> images = ImagePicker.getImages(data);

            ImagePicker.getFirstImageOrNull(data);


            final SweetAlertDialog imagesSelectedDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);


            imagesSelectedDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            // The count comes from the returned list, so a single pick reads "1 Images Selected".
            imagesSelectedDialog.setTitleText(images.size() + " Images Selected");
            imagesSelectedDialog.setCancelable(true);
            imagesSelectedDialog.setCanceledOnTouchOutside(false);
            imagesSelectedDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.dismissWithAnimation();

                    // With an empty list, imageFile keeps any earlier value, and the error dialog
                    // cannot be cancelled by back.
                    if (images.size() < 1) {
                        errorDialog = new SweetAlertDialog(RegisterVehicle.this, SweetAlertDialog.ERROR_TYPE);
                        errorDialog.setTitleText("Please select at least 1 image");
                        errorDialog.setCancelable(false);
                        errorDialog.show();
                        Toast.makeText(RegisterVehicle.this, "Please select at least 1 image", Toast.LENGTH_LONG).show();
                    } else {
                        // Only the first image's path is kept. Confirming a later pick replaces
                        // the earlier file.
                        imageFile = new File(images.get(0).getPath());
                        Log.d("defcon", "onClick: image path1->>" + imageFile.getAbsolutePath());
                        Log.d("defcon", "onClick: image path2->>" + imageFile.toString());
                    }

                }
            });

            imagesSelectedDialog.show();
        }
        // The superclass still receives every result, including the picker's.
        super.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * Goes straight to the default back behaviour, which finishes this screen.
     */
    public void bucky(View view) {
        super.onBackPressed();
    }

    /**
     * Connectivity is checked only when the button is tapped. Nothing is read or sent until the
     * user answers YES in the confirmation dialog.
     */
    public void registerCar(View view) {
        boolean connect = checkInternet(this);
        if (connect) {
            if(TextUtils.isEmpty(id_number) ){
                id_number="";
            }
            alertDialogBuilder.setMessage("Do you confirm you have entered the correct details?\nThe process is irreversible");
            alertDialogBuilder.setPositiveButton("YES",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The whole submission, including reading the fields, starts only from
                            // this YES handler.
                            regCar();

                        }
                    });

            alertDialogBuilder.setNegativeButton("EDIT", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

//Showing the alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        } else {
          // Back cannot cancel this error dialog.
          errorDialog = new SweetAlertDialog(RegisterVehicle.this,  SweetAlertDialog.ERROR_TYPE);
            errorDialog.setTitleText("Error, check your internet connection and try again");
            errorDialog.setCancelable(false);
            errorDialog.show();
        }
    }

    /**
     * Reads every text field at submission time, builds reg_date, validates, and only then shows a
     * progress dialog and uploads.
     */
    private void regCar() {
        Log.d("defcon", "regCar: clicked register");
        reg_number = rgNo.getText().toString().trim();
        chasis_number = chsNo.getText().toString().trim();
        rating = ratingtxt.getText().toString().trim();
        engine_number = enNo.getText().toString().trim();
        gross_weight = gWeighttxt.getText().toString().trim();
        current_millage = cMillagetxt.getText().toString().trim();
        fullname = fNmtxt.getText().toString().trim();
        id_number = IDtxt.getText().toString().trim();

        // DatePicker months are zero-based, hence the +1. For example, 5 March 2021 gives
        // getMonth() == 2 and the string "2021-3-5".
        reg_date = datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getDayOfMonth();

        // When validation fails, only a toast is shown and no request is made.
        if (!validateFormFields()) {
            Log.d("defcon", "error: submit all fields");
            Toast.makeText(this, "Please fill all fields", Toast.LENGTH_LONG).show();
        } else {
            final SweetAlertDialog registeringDialog = new SweetAlertDialog(RegisterVehicle.this, SweetAlertDialog.PROGRESS_TYPE);
            registeringDialog.setTitleText("Register ...");
            registeringDialog.setCancelable(true);
            registeringDialog.setCanceledOnTouchOutside(false);


            registeringDialog.show();

            // The endpoint is built from the server_url string resource. make and model are sent
            // as the picked names, not their ids, and reg_number, id_number and color are sent
            // even if empty.
            AndroidNetworking.upload(getString(R.string.server_url) + "/api/car-register")
                    .addMultipartFile("car_image", imageFile)
                    .addMultipartParameter("reg_number", reg_number)
                    .addMultipartParameter("chasis_number", chasis_number)
                    .addMultipartParameter("make", car_make)
                    .addMultipartParameter("model", car_model)
                    .addMultipartParameter("type", type)
                    .addMultipartParameter("body", body)
                    .addMultipartParameter("fuel", fuel)
                    .addMultipartParameter("yom", yom)
                    .addMultipartParameter("rating", rating)
                    .addMultipartParameter("engine_number", engine_number)
                    .addMultipartParameter("color", color)
                    .addMultipartParameter("reg_date", reg_date)
                    .addMultipartParameter("id_number", id_number)
                    .addMultipartParameter("fullname", fullname)
                    .addMultipartParameter("current_mileage", current_millage)
                    .addMultipartParameter("gross_weight", gross_weight)
                    .addMultipartParameter("user_id", user_id)
                    .build()

                    .setUploadProgressListener(new UploadProgressListener() {
                        @Override
                        public void onProgress(long bytesUploaded, long totalBytes) {
                        }
                    })

                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                            registeringDialog.dismiss();
                            // optBoolean treats a missing or non-boolean "success" as false. A
                            // false result only closes the progress dialog, with no message to the
                            // user.
                            if (response.optBoolean("success", false)) {
                                selectedDialog = new SweetAlertDialog(RegisterVehicle.this, SweetAlertDialog.SUCCESS_TYPE);
                                selectedDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                                selectedDialog.setTitleText("Car has been registered");
                                selectedDialog.setCancelable(false);
                                selectedDialog.show();
                                Toast.makeText(RegisterVehicle.this, "Car has been registered", Toast.LENGTH_SHORT).show();
                                // Opening the dashboard does not finish this activity, so it stays
                                // on the back stack.
                                changeUi();

                                // Rewrites the login values loaded in onCreate and adds regCar =
                                // true. Keys not written here keep their stored values, because
                                // edit() starts from the existing preferences.
                                SharedPreferences.Editor ed = sp.edit();
                                ed.putString("email", user_email);
                                ed.putBoolean("regCar", true);
                                ed.putString("id", user_id);
                                ed.putString("fullname", user_full_name);
                                ed.putString("phone", user_phone);
                                ed.putString("role", user_role);
                                ed.putString("verified", user_verified);
                                ed.putString("station_id", user_station_id);

                                ed.apply();


                            }
                        }

                        // Every upload failure, whether network, server or parsing, shows the same
                        // "already exists" toast. The details go only to the log.
                        @Override
                        public void onError(ANError anError) {

                            registeringDialog.dismiss();
                            Log.d("defcon", "onError: getErrorBody" + anError.getErrorBody());
                            Log.d("defcon", "onError: getErrorDetail" + anError.getErrorDetail());
                            Log.d("defcon", "onError: getStackTrace" + anError.getStackTrace());
                            Log.d("defcon", "onError: getMessage" + anError.getMessage());
                            Log.d("defcon", "onError: getLocalizedMessage" + anError.getLocalizedMessage());
                            Toast.makeText(RegisterVehicle.this, "Information entered already exists", Toast.LENGTH_SHORT).show();

                        }
                    });
        }
    }

    /**
     * Returns false at once when no image is confirmed. Otherwise every listed value must be
     * non-null and non-empty.
     */
    private boolean validateFormFields() {
        boolean validate = false;
        if (imageFile != null) {
            Log.d("defcon", "file0: " + imageFile.toString());
            Log.d("defcon", "chasis_number: " + chasis_number);
            Log.d("defcon", "car_make: " + car_make);
            Log.d("defcon", "car_model: " + car_model);
            Log.d("defcon", "type: " + type);
            Log.d("defcon", "body: " + body);
            Log.d("defcon", "fuel: " + fuel);
            Log.d("defcon", "yom: " + yom);
            Log.d("defcon", "rating: " + rating);
            Log.d("defcon", "engine_number: " + engine_number);
            Log.d("defcon", "reg_date: " + reg_date);
            Log.d("defcon", "id_number: " + id_number);
            Log.d("defcon", "fullname: " + fullname);
            Log.d("defcon", "current_millage: " + current_millage);
            Log.d("defcon", "gross_weight: " + gross_weight);
            Log.d("defcon", "user_id: " + user_id);

            // reg_number, id_number and color are not checked. type, body, fuel and yom always
            // pass because onCreate seeds them, so in practice the result depends on the image,
            // the typed fields, both car spinners and user_id.
            validate = !TextUtils.isEmpty(imageFile.toString()) && !TextUtils.isEmpty(chasis_number) && !TextUtils.isEmpty(car_make)
                    && !TextUtils.isEmpty(car_model) && !TextUtils.isEmpty(type) && !TextUtils.isEmpty(body) && !TextUtils.isEmpty(fuel)
                    && !TextUtils.isEmpty(yom) && !TextUtils.isEmpty(rating) && !TextUtils.isEmpty(engine_number) && !TextUtils.isEmpty(reg_date)
                    && !TextUtils.isEmpty(fullname) && !TextUtils.isEmpty(current_millage) && !TextUtils.isEmpty(gross_weight)
                    && !TextUtils.isEmpty(user_id);
        }
        return validate;
    }

    /**
     * Called only after a successful registration.
     */
    private void changeUi() {

        Intent i = new Intent(RegisterVehicle.this, Dashboardnav.class);
        startActivity(i);
    }

    // Loads the car makes into ct (names) and ctKey (ids)
    public void getCars() {

        //clear all arrays
        ct.clear();
        ctKey.clear();
        // The "Car Make" placeholder always sits at index 0 of ct, with key "0" in ctKey.
        ct.add(ct_msg);
        ctKey.add("0");

        // Expects a response of the form {"message":{"msg":{key:name,...}}}. Each key becomes an
        // id in ctKey and each value a name in ct, at the same index.
        String url = getString(R.string.server_url) + "/api/getcar";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
                null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    JSONObject message = response.getJSONObject("message");
                    JSONObject makes = message.getJSONObject("msg");

                    // Entries follow the JSONObject's key order, so the placeholder stays first
                    // and the server's entries come after it.
                    Iterator<String> iter = makes.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        String name = makes.getString(key);
                        ct.add(name);
                        ctKey.add(key);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(RegisterVehicle.this, "Car types not found ", Toast.LENGTH_LONG).show();
            }
        });


        // A new Volley queue is created on each call, and the request runs asynchronously, so
        // getCars returns before any makes arrive.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);

    }

    /**
     * Clears the model lists right away, then fills them from the server for make id idvalue. The
     * spinner is given the new list only after a full successful parse.
     */
    public void getCarModels(int idvalue) {
        //clear all arrays
        cm.clear();
        cmKey.clear();
        // Mirrors the make list: the "Car Model" placeholder with key "0" always sits at index 0.
        cm.add(cm_msg);
        cmKey.add("0");


        // The make id is appended to the path. For example, make id 7 requests
        // "/api/getcarmodel/7".
        String url = getString(R.string.server_url) + "/api/getcarmodel/" + idvalue;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
                null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    JSONObject message = response.getJSONObject("message");
                    JSONObject models = message.getJSONObject("msg");

                    Iterator<String> iter = models.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        String name = models.getString(key);
                        cm.add(name);
                        cmKey.add(key);

                    }
                    // Runs only when every entry parsed. If the request or parse fails, setItems
                    // is not called here.
                    spinnerCarModel.setItems(cm);


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(RegisterVehicle.this, "Car models not found", Toast.LENGTH_LONG).show();
            }
        });


        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);
        Log.d("defcon", "hapa");
    }


    /**
     * Returns true only when an active network exists and is connected or still connecting. It
     * returns false when there is no active network.
     */
    public boolean checkInternet(Context ctx) {
        ConnectivityManager connMgr = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }
}
