/*
 * Lets a user pick one of their registered cars and a mechanic specialization, then opens
 * Mechanics. onCreate reads the user id from the "login" preferences and starts two requests.
 * "my-cars" fills the car spinner and "speciality" fills the specialization spinner, and each list
 * begins with a placeholder at position 0. Choosing a car posts it to the subscription endpoint,
 * and the answer sets the shared subscribed flag. btnProceed needs both choices and that flag.
 * Without the flag, a dialog leads to PaymentModes for renewal. The warning heading and
 * description from the incoming Intent are passed through to Mechanics unchanged.
 */
package com.dorrevel.mcarfix.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.payments.PaymentModes;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterSearchGarage extends AppCompatActivity
{

    MaterialSpinner spinnerSpec;
    MaterialSpinner spinnerReg;

    /**
     * reg_number holds the car chosen in the spinner, or null while the placeholder is chosen.
     */
    String reg_number,reg_code;
    String user_id,role,specialization;
    SharedPreferences sp;
    boolean check=false,subscribed=false;
    Button btnProceed;

    /**
     * Holds specialization ids in the same order as specs but without the placeholder, so index i
     * here matches spinner position i+1.
     */
    ArrayList<String> specIds;
    ArrayList<String> regs;
    SweetAlertDialog errorDialog,loadingDialog,progressDialog;
    TextView tvwarnHead,tvwarnDesc;
    String warnHeading,warnDescriptor="";

    /**
     * Maps each registration number from the car list to its car id. A duplicate registration
     * keeps only the id seen last.
     */
    HashMap<String,String> carDtls;
    ArrayList<String> specs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_search_garage);

        sp = getSharedPreferences("login", MODE_PRIVATE);

        // An empty string is used when no id is stored, and it is then sent as user_id to
        // "my-cars".
        user_id = sp.getString("id", "");
        role = sp.getString("role", "");

        btnProceed = findViewById(R.id.btnProceed);
        if(check){
            btnProceed.setBackgroundColor(Color.GRAY);
        }

        Intent intent = getIntent();
        warnHeading = intent.getStringExtra("warnHeading");
        warnDescriptor = intent.getStringExtra("warnDescription");

        spinnerReg = findViewById(R.id.etSelectCar);
        spinnerSpec = findViewById(R.id.etselectSpec);

        // The networking library is initialized before getCarRegs and getSpecs issue their
        // requests below.
        AndroidNetworking.initialize(getApplicationContext());

        carDtls = new HashMap<>();
        specs = new ArrayList<>();
        specIds = new ArrayList<>();
        regs = new ArrayList<>();

        getCarRegs(user_id);
        getSpecs();

        spinnerSpec.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // position 0 is the "Select Specialization" placeholder
                if (position != 0){
                    // For example, with specs ["Select Specialization", "Brakes", "Engine"] and
                    // specIds ["4", "7"], position 2 gives specIds.get(1), which is "7".
                    specialization = specIds.get(position-1);
                }
            }
        });


        spinnerReg.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // Every car selection re-runs the subscription check. Until that response arrives,
                // subscribed keeps its previous value. Position 0, the "Select Car" placeholder,
                // leaves no car chosen.
                reg_number = position != 0 ? item.toString() : null;
                if (position != 0) checkSubscribed(reg_number);
            }
        });


    }

    /**
     * Shows a cancelable progress dialog while the server checks the subscription of the given
     * car.
     */
    public void checkSubscribed(String reg_number){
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
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        // Only a body with success true changes the flag. Any other body leaves
                        // its earlier value in place.
                        boolean success = response.optBoolean("success",false);
                        if (success){
                            subscribed = true;
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        progressDialog.dismiss();
                        try {
                            // The error body is parsed only as a gate. If it is not a JSON object,
                            // the catch below runs instead, subscribed is not reset and no dialog
                            // appears.
                            JSONObject object = new JSONObject(String.valueOf(anError.getErrorBody()));
                            subscribed = false;
                            errorDialog = new SweetAlertDialog(FilterSearchGarage.this, SweetAlertDialog.ERROR_TYPE);
                            errorDialog.setContentText("Car subscription is used up. Kindly reactivate this vehicle's subscription again to use this feature ...");
                            errorDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog dialog) {
                                    Intent intent = new Intent(FilterSearchGarage.this, PaymentModes.class);
                                    // The renewal screen gets the registration that was checked,
                                    // which was captured as this method's parameter.
                                    intent.putExtra("reg_number", reg_number);
                                    intent.putExtra("classType", "renewalPayment");
                                    startActivity(intent);
                                }
                            });
                            errorDialog.setCancelable(true);
                            errorDialog.show();
                        }catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Rebuilds the car list from the placeholder each time it runs, so the spinner never shows
     * stale entries on top of the new ones.
     */
    public void getCarRegs(String user_id)
    {
        regs.clear();
        regs.add("Select Car");
        loadingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText("Loading ...");
        loadingDialog.setCancelable(true);
        loadingDialog.show();
        AndroidNetworking.post(getString(R.string.server_url) + "/api/my-cars")
                .addBodyParameter("user_id",user_id)
                .setPriority(Priority.MEDIUM)
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                loadingDialog.dismiss();

                try {
                    boolean responded = response.optBoolean("success", false);
                    if (responded) {
                        JSONArray cars = response.getJSONArray("msg");
                        for (int i = 0; i < cars.length(); i++) {
                            // Each element of "msg" wraps its car fields in a "car_registration"
                            // object. An element without it throws, and the catch then skips the
                            // rest of the list and the spinner update.
                            JSONObject car = cars.getJSONObject(i).getJSONObject("car_registration");
                            String reg_number = car.optString("reg_number", "");
                            String carid = car.optString("id", "");
                            // The spinner shows registration numbers, so later selection handling
                            // works with item.toString() and not with car ids.
                            regs.add(reg_number);
                            carDtls.put(reg_number,carid);
                        }

                        // The items are set once, after the loop. When success is false the
                        // spinner keeps its earlier items and the error dialog appears instead.
                        spinnerReg.setItems(regs);
                    }else {
                        String message = response.optString("message", "Car(s) not found");
                        errorDialog = new SweetAlertDialog(FilterSearchGarage.this,SweetAlertDialog.ERROR_TYPE);
                        errorDialog.setTitleText("Register Your Vehicle first to use this feature." +
                                "Register at Service Checklist option on dashboard.");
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
                    JSONObject err = new JSONObject(String.valueOf(anError.getErrorBody()));
                    String message = err.optString("message", "Car(s) not found");
                    errorDialog = new SweetAlertDialog(FilterSearchGarage.this,SweetAlertDialog.ERROR_TYPE);
                    errorDialog.setTitleText("Register Your Vehicle first to use this feature." +
                            "Register at Service Checklist option on dashboard.");
                    errorDialog.setCancelable(true);
                    errorDialog.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Resets both parallel lists before the request, so the offset of one between specs and
     * specIds holds again once the response is added.
     */
    private void getSpecs()
    {
        specs.clear();
        specIds.clear();
        specs.add("Select Specialization");
        AndroidNetworking.get(getString(R.string.server_url) + "/api/mechanic/speciality")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        response.optBoolean("success");
                        try
                        {
                            // The specialization array is nested as message.msg, unlike the car
                            // list, where "msg" sits at the top level.
                            JSONObject message = response.getJSONObject("message");
                            JSONArray data = message.getJSONArray("msg");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject spcs = data.getJSONObject(i);

                                String id = spcs.optString("id", "");
                                String speciality = spcs.optString("speciality", "");

                                // Adding to specs and specIds in the same step keeps them aligned
                                // for the lookup in the spinner listener.
                                specs.add(speciality);
                                specIds.add(id);
                            }

                            spinnerSpec.setItems(specs);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError)
                    {
                    }
                });
    }

    public void bucky(View view) {
        super.onBackPressed();
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a placeholder choice fails this check in the
     * same way as no choice at all.
     */
    public void btnProceed(View view)
    {
        check=true;
        if (!TextUtils.isEmpty(reg_number) && !TextUtils.isEmpty(specialization)) {
            // This reads whatever the latest subscription response left in the flag. If the user
            // proceeds before it arrives, the value still comes from the earlier car or the
            // default of false.
            if(subscribed){
                Intent go = new Intent(FilterSearchGarage.this,Mechanics.class);
                go.putExtra("reg_number",reg_number);
                go.putExtra("warnHeading",warnHeading);
                go.putExtra("warnDescription",warnDescriptor);
                startActivity(go);
            }else {
                errorDialog = new SweetAlertDialog(FilterSearchGarage.this, SweetAlertDialog.ERROR_TYPE);
                errorDialog.setContentText("Car subscription is used up. Kindly reactivate this vehicle's subscription again to use this feature ...");
                errorDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        Intent intent = new Intent(FilterSearchGarage.this, PaymentModes.class);
                        intent.putExtra("reg_number", reg_number);
                        intent.putExtra("classType", "renewalPayment");
                        startActivity(intent);
                    }
                });
                errorDialog.setCancelable(true);
                errorDialog.show();
            }
        }else {
            Toast.makeText(this, "Please select both fields", Toast.LENGTH_LONG).show();
        }
    }

}
