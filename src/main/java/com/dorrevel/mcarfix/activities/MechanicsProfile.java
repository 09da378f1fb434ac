/*
 * Shows one mechanic's profile, built from values passed in the launching intent. It also loads
 * that mechanic's car makes and services from the server, and it lets the user go on to
 * DamageDescription once audio recording is permitted. onCreate copies the extras into fields and
 * wires the buttons. It then calls setData, deductToken, carMakes and mechSpecs in that order; the
 * three network calls answer asynchronously on their listeners. carMakes and mechSpecs fill
 * carMakesArray and servicesArray, which showSpecial and showCars later hand to list adapters. The
 * request path checks RECORD_AUDIO and either starts DamageDescription at once or asks for the
 * permission, and onRequestPermissionsResult starts it after a grant.
 */
package com.dorrevel.mcarfix.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.adapter.NewCarList;
import com.dorrevel.mcarfix.adapter.NewServiceList;
import com.dorrevel.mcarfix.model.CarMakesModel;
import com.dorrevel.mcarfix.model.ServicesModel;
import com.dorrevel.mcarfix.views.PermitView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MechanicsProfile extends AppCompatActivity {
    /**
     * Request code that ties the RECORD_AUDIO request made by the request buttons to its case in
     * onRequestPermissionsResult.
     */
    private static final int RECORD_AUDIO_PERMISSION =3256 ;
    Button tvMechRequest,tv, btnSpecialization;
    ImageView partimage;
    TextView tvmechnames,tvnum, tvspec;
    /**
     * Filled from intent extras in onCreate; getStringExtra returns null for a missing key, so
     * warnDescriptor's initial empty string is replaced even when no description was sent.
     */
    String warnHeading, warnDescriptor = "", mechemail, carReg,mechID, mechname, mechnum, mechspec, mechspecial, mechspecialy, mechprofimg, mechpermit;
    SweetAlertDialog progressDialog;
    Button btncall;
    SharedPreferences sp;
    /**
     * Both lists are cleared and refilled by their loaders, then read by the dialog adapters; they
     * hold only what has arrived when a dialog is built.
     */
    ArrayList<CarMakesModel> carMakesArray = new ArrayList<>();
    ArrayList<ServicesModel> servicesArray = new ArrayList<>();
    String TAG = "appdebug";
    /**
     * Set to true when a request is made; onCreate greys the two request buttons only if it is
     * already true when the views are found.
     */
    boolean check = false;
    ArrayList<Integer> carSelectedItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mechanics_profile);
        // One progress dialog is shared by carMakes and mechSpecs; each sets its own title before
        // showing it.
        progressDialog = new SweetAlertDialog(MechanicsProfile.this, SweetAlertDialog.PROGRESS_TYPE);

        tvmechnames = findViewById(R.id.tvmechnames);
        tvnum = findViewById(R.id.tvnum);
        btnSpecialization = findViewById(R.id.btnSpecialization);
        partimage = findViewById(R.id.avatar);
        tvMechRequest = findViewById(R.id.tvMechRequest);
        tv = findViewById(R.id.tv);
        if(check){
            tvMechRequest.setBackgroundColor(Color.GRAY);
            tv.setBackgroundColor(Color.GRAY);
        }

        Intent i = getIntent();
        // The description arrives under the key "warnDescription" and is forwarded under that same
        // key to DamageDescription.
        warnHeading = i.getStringExtra("warnHeading");
        warnDescriptor = i.getStringExtra("warnDescription");

        carReg = i.getStringExtra("carReg");
        mechID = i.getStringExtra("mechanic_id");
        Log.d("damage", "mech id at mech profile is " + mechID+carReg);

        mechname = i.getStringExtra("name");
        mechnum = i.getStringExtra("phone");
        mechemail = i.getStringExtra("email");
        mechspec = i.getStringExtra("specialization");
        mechspecial = i.getStringExtra("service");
        mechspecialy = i.getStringExtra("sname");
        mechprofimg = i.getStringExtra("profile_image");
        mechpermit = i.getStringExtra("permit_image");

        // Request flow: go straight to DamageDescription if recording is already allowed,
        // otherwise ask for the permission and let onRequestPermissionsResult continue.
        tvMechRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check = true;

                if (isRecordAllowed()){
                    Intent i = new Intent(MechanicsProfile.this, DamageDescription.class);
                    i.putExtra("mechanic_id", mechID);
                    i.putExtra("car_reg",carReg);
                    i.putExtra("warnHeading", warnHeading);
                    i.putExtra("warnDescription", warnDescriptor);
                    startActivity(i);
                } else {
                    Toast.makeText(MechanicsProfile.this, "Audio Permissions are required for the next step",Toast.LENGTH_LONG).show();
                    // The answer is delivered asynchronously to onRequestPermissionsResult with
                    // RECORD_AUDIO_PERMISSION, so nothing more happens in this click.
                    ActivityCompat.requestPermissions(MechanicsProfile.this, new String[]{ Manifest.permission.RECORD_AUDIO},RECORD_AUDIO_PERMISSION);
                }
            }
        });

        // drop the trailing separator from the service names
        try{
            // The length check keeps the end index at zero or more; a 7-character value keeps its
            // first 6 characters, and an empty one is left as it is.
            if (mechspecialy.length() > 0 ){
                mechspecialy = mechspecialy.substring(0, mechspecialy.length() - 1);
            }
        }catch (StringIndexOutOfBoundsException e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        btnSpecialization.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSpecial();
            }
        });

        // setData fills the views synchronously; the following three calls only start requests,
        // whose results arrive later on the listeners.
        setData();
        deductToken();
        carMakes(mechID);
        mechSpecs(mechID);
    }

    /**
     * special must not be null because isEmpty is called on it; an empty string shows the fallback
     * text instead.
     */
    private void specialDialog(String special) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.box);
        TextView tvSpecs = dialog.findViewById(R.id.tvSpecs);
        if (special.isEmpty()) {
            tvSpecs.setText("Specialization details unavailable. Pending update from mechanic.");
        } else
            tvSpecs.setText(special);
        Log.d("special", "speciality is " + special);
        // Clears the window's default background and sizes the dialog to its content, centred on
        // the screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);// THIS LINE use to set GRAVITY
        dialog.show();
    }

    /**
     * True only if the permission is granted at the moment of the call; it is checked again on
     * every request tap.
     */
    private boolean isRecordAllowed() {
        int result = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        return result == PackageManager.PERMISSION_GRANTED;
    }



    /**
     * Shows the shared progress dialog and empties carMakesArray, so a repeated call does not
     * duplicate entries. It then posts user_id to the makes endpoint and rebuilds the list from
     * the response.
     */
    public void carMakes(String UserId) {
        // load the car makes the mechanic works on
        progressDialog.setTitleText("loading car models....");
        progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDialog.setCancelable(false);
        progressDialog.show();
        carMakesArray.clear();

        // create api request
        AndroidNetworking.post(getString(R.string.server_url) + "/api/user/makes")
                .addBodyParameter("user_id", UserId)
                .setPriority(Priority.HIGH)
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                // A missing or false "success" leaves the list empty and shows no message; the
                // progress dialog is already dismissed.
                if (response.optBoolean("success", false)) {
                    JSONArray carmakesArray = response.optJSONArray("message");
                    for (int i = 0; i < carmakesArray.length(); i++) {
                        try {
                            JSONObject object = carmakesArray.getJSONObject(i);
                            String id = object.optString("id");
                            String make = object.optString("make");

                            // The id arrives as a string and is parsed to an int; for example
                            // "id":"4" becomes 4 in the model.
                            CarMakesModel newCar = new CarMakesModel(Integer.parseInt(id), make);
                            carMakesArray.add(newCar);

                        } catch (JSONException e) {
                            // A malformed entry is skipped and the loop carries on with the next
                            // index.
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onError(ANError anError) {
                // On a network or server error, the list stays empty after the earlier clear.
                progressDialog.dismiss();
                Toast.makeText(MechanicsProfile.this, "An error occurred", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Follows the same steps as carMakes, but against the services endpoint, reading "id" and
     * "name" into servicesArray.
     */
    private void mechSpecs(String UserId) {
        // load the services the mechanic offers
        progressDialog.setTitleText("loading specialization....");
        progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDialog.setCancelable(false);
        progressDialog.show();
        servicesArray.clear();

        // create api request
        AndroidNetworking.post(getString(R.string.server_url) + "/api/user/services")
                .addBodyParameter("user_id", UserId)
                .setPriority(Priority.HIGH)
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                if (response.optBoolean("success", false)) {
                    JSONArray serviceArray = response.optJSONArray("message");
                    for (int i = 0; i < serviceArray.length(); i++) {
                        try {
                            JSONObject object = serviceArray.getJSONObject(i);
                            String id = object.optString("id");
                            String name = object.optString("name");

                            ServicesModel newItem = new ServicesModel(Integer.parseInt(id), name);
                            servicesArray.add(newItem);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onError(ANError anError) {
                progressDialog.dismiss();
                Toast.makeText(MechanicsProfile.this, "An error occurred", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Lists servicesArray in a dialog. The positive button leads on to the car-makes dialog, and
     * Cancel only closes it.
     */
    private void showSpecial() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Mechanic's Specialization");

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent because the AlertDialog places the view itself.
        View view = inflater.inflate(R.layout.garage_services, null);
        ListView listView = view.findViewById(R.id.list_services);

        NewServiceList adapter = new NewServiceList(this, servicesArray);
        listView.setAdapter(adapter);

        builder.setView(view);

        builder.setPositiveButton("Show Car Models", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showCars();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Reacts only to RECORD_AUDIO_PERMISSION. An empty grantResults, as when the request is
     * interrupted, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RECORD_AUDIO_PERMISSION:
                if (grantResults.length > 0) {
                    boolean PermissionToAccess = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (PermissionToAccess) {
                        // On a grant, the same four extras as the request buttons are passed, so
                        // DamageDescription receives the same data by either path.
                        Intent i = new Intent(MechanicsProfile.this, DamageDescription.class);
                        i.putExtra("mechanic_id", mechID);
                        i.putExtra("car_reg", carReg);
                        i.putExtra("warnHeading", warnHeading);
                        i.putExtra("warnDescription", warnDescriptor);
                        startActivity(i);
                    } else {
                        // On a denial, the explanation is shown only when the system says a
                        // rationale applies; OK asks again, and otherwise the denial ends the flow
                        // silently.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                                showMessageOKCancel(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_AUDIO_PERMISSION);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * The Cancel button has no listener, so it just closes the dialog and the permission is not
     * asked again.
     */
    private void showMessageOKCancel(DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(MechanicsProfile.this)
                .setMessage("You need to allow access to this permission for the app to work")
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Takes a View so it can serve as a click handler, and forwards the permit image value
     * received in the intent to PermitView.
     */
    public void viewCert(View view) {
        Intent intent = new Intent(MechanicsProfile.this, PermitView.class);
        intent.putExtra("permit_image", mechpermit);
        startActivity(intent);
    }

    /**
     * Starts DamageDescription without checking the audio permission and without the warning
     * heading or description extras.
     */
    public void btnAlerts(View view) {
        Intent i = new Intent(MechanicsProfile.this, DamageDescription.class);
        i.putExtra("mechanic_id", mechID);
        i.putExtra("car_reg", carReg);
        startActivity(i);
    }

    private void setData() {
        tvnum.setText(mechnum);
        tvmechnames.setText(mechname);
        // Glide loads the profile image in the background and shows the placeholder drawable until
        // it is ready.
        Glide.with(this).load(mechprofimg)
                .placeholder(R.drawable.newgarage).into(partimage);
    }

    /**
     * Reuses the services layout and list id to show carMakesArray; the positive button only
     * closes the dialog and points the user to the request button.
     */
    private void showCars() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Car Models");

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.garage_services, null);
        ListView listView = view.findViewById(R.id.list_services);

        NewCarList adapter = new NewCarList(this, carMakesArray);
        listView.setAdapter(adapter);

        builder.setView(view);
        builder.setPositiveButton("Request Service", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Toast.makeText(MechanicsProfile.this, "Click the Request Service button", Toast.LENGTH_SHORT).show();
            }
        });
        builder.show();
    }

    public void cancel(View view) {
        // Acts as the back action and leaves this screen.
        super.onBackPressed();
    }

    /**
     * Same flow as the request button listener in onCreate.
     */
    public void okay(View view) {
        check = true;
        if (isRecordAllowed()){
            Intent i = new Intent(MechanicsProfile.this, DamageDescription.class);
            i.putExtra("mechanic_id", mechID);
            i.putExtra("car_reg", carReg);
            i.putExtra("warnHeading", warnHeading);
            i.putExtra("warnDescription", warnDescriptor);
            startActivity(i);
        } else {
            Toast.makeText(MechanicsProfile.this, "Audio Permissions are required for the next step",Toast.LENGTH_LONG).show();
            // Uses the same request code as the listener in onCreate, so both paths continue in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.RECORD_AUDIO},RECORD_AUDIO_PERMISSION);
        }
    }

    public void bucky(View view) {
        // Does the same as cancel.
        super.onBackPressed();
    }


    /**
     * Posts the mechanic id from the extras to the token-deduct endpoint each time onCreate runs.
     * Neither the response nor an error changes the screen.
     */
    public void deductToken(){
        // create api request
        AndroidNetworking.post(getString(R.string.server_url) + "/api/tokens/deduct")
                .addBodyParameter("user_id", mechID)
                .setPriority(Priority.HIGH)
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                response.optBoolean("success",false);
            }

            @Override
            public void onError(ANError anError) {
            }
        });
    }
}
