/*
 * Lists the signed-in user's cars. onCreate reads the id and role from the "login" preferences,
 * then getCarDetails posts the id, builds one MyCarModel for each entry of the reply's "msg" array
 * and hands the list to MyCarsAdapter. A progress dialog shows while the request runs and is
 * dismissed in both callbacks, and failures show an error dialog with the server's message or a
 * default. The bottom navigation uses the stored role to choose which dashboard or subscription
 * screen to open.
 */
package com.dorrevel.mcarfix.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.adapter.MyCarsAdapter;
import com.dorrevel.mcarfix.model.MyCarModel;
import com.dorrevel.mcarfix.payments.SubscriptionOptions;
import com.dorrevel.mcarfix.payments.SubscriptionOptionsGarage;
import com.dorrevel.mcarfix.payments.SubscriptionOptionsMechanic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCars extends AppCompatActivity {

    private static final String TAG = "defcon";
    /**
     * getCarDetails clears this list before each fetch, so repeat calls replace the entries
     * instead of adding duplicates.
     */
    List<MyCarModel> carsList;
    RecyclerView recylcerViewMyCars;
    SweetAlertDialog progressDialog, errorDialog;
    SharedPreferences sp;
    String reg_code, user_id;
    /**
     * role is replaced in onCreate from preferences, and any value other than "1", "6" or "0"
     * makes both navigation items do nothing.
     */
    String role = "";

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.nav_dash:

                    // Navigation acts only when the preferences hold an "email" key, so without it
                    // a tap does nothing.
                    if (sp.contains("email")) {
                        // "1" opens GarageDashboard, "6" opens MechanicDashboard and "0" opens
                        // Dashboardnav, and the same three values choose the subscription screen
                        // below.
                        switch (role) {
                            case "1":

                                Intent intent1 = new Intent(MyCars.this, GarageDashboard.class);
                                startActivity(intent1);

                                break;
                            case "6":

                                Intent intent2 = new Intent(MyCars.this, MechanicDashboard.class);
                                startActivity(intent2);

                                break;
                            case "0":

                                Intent intent3 = new Intent(MyCars.this, Dashboardnav.class);
                                startActivity(intent3);

                                break;
                        }
                    }

                    break;

                case R.id.nav_sub:
                    if (sp.contains("email")) {
                        switch (role) {
                            case "1":

                                Intent intent1 = new Intent(MyCars.this, SubscriptionOptionsGarage.class);
                                startActivity(intent1);

                                break;

                            case "6":
                                Intent intent2 = new Intent(MyCars.this, SubscriptionOptionsMechanic.class);
                                startActivity(intent2);

                                break;

                            case "0":
                                Intent intent3 = new Intent(MyCars.this, SubscriptionOptions.class);
                                startActivity(intent3);

                                break;

                        }
                    }
                    break;

            }
            // Returning false tells BottomNavigationView not to mark the tapped item as selected,
            // so the highlight stays put while the new screen opens.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_cars);

        recylcerViewMyCars = findViewById(R.id.recylcerViewMyCars);
        recylcerViewMyCars.setHasFixedSize(true);
        recylcerViewMyCars.setLayoutManager(new LinearLayoutManager(this));
        carsList = new ArrayList<>();
        progressDialog = new SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE);
        // AndroidNetworking must be initialized before getCarDetails posts, which is why this
        // comes before that call.
        AndroidNetworking.initialize(getApplicationContext());
        sp = getSharedPreferences("login", MODE_PRIVATE);
        // user_id and role are read here, before getCarDetails sends user_id and before the
        // navigation reads role.
        user_id = sp.getString("id", "");
        role = sp.getString("role", "");

        getCarDetails(user_id);
        BottomNavigationView navView = findViewById(R.id.navigation);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // A null tint list keeps the icons in their own colours instead of a single tint.
        navView.setItemIconTintList(null);

    }

    public void bucky(View v){
        super.onBackPressed();
    }

    /**
     * Fetches the cars for id and rebuilds the adapter, showing the progress dialog until either
     * callback dismisses it.
     */
    private void getCarDetails(String id) {
        carsList.clear();
        Log.d(TAG, "getCarDetails: user-id->>"+user_id);
        progressDialog.setTitleText("Fetching car details ...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        // onError reuses this dialog, while the failure branch of onResponse builds a new one.
        errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);

        AndroidNetworking.post(getString(R.string.server_url) + "/api/my-cars")
                .addBodyParameter("user_id", id)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        try {
                            boolean success = response.optBoolean("success", false);
                            if (success) {
                                // A reply without "msg" throws here, and the catch below leaves
                                // the list empty with no adapter set.
                                JSONArray subArray = response.getJSONArray("msg");
                                for (int i = 0; i < subArray.length(); i++) {
                                    //Getting car entry from json array
                                    JSONObject sub = subArray.getJSONObject(i);
                                    String fullN = sub.optString("fullname", "N/A");
                                    // Each entry must hold car_registration, because one entry
                                    // without it throws and stops the loop, so later entries are
                                    // not added and the adapter is not set.
                                    JSONObject car = sub.getJSONObject("car_registration");

                                    String regID = car.optString("id", "");
                                    String regCode = car.optString("reg_code","");
                                    String regNumber = car.optString("reg_number","");
                                    String make = car.optString("make", "");
                                    String model = car.optString("model", "");
                                    String yom = car.optString("yom", "");
                                    // rating and the car fields come from the nested car object,
                                    // while fullname comes from the outer entry.
                                    String rating = car.optString("rating", "");
                                    String regDate = car.optString("reg_date", "");
                                    String chasisNumber = car.optString("chasis_number", "");
                                    String type = car.optString("type", "");
                                    String body = car.optString("body", "");
                                    String fuel = car.optString("fuel", "");
                                    String color = car.optString("color", "");
                                    String grossWeight = car.optString("gross_weight", "");
                                    String currentMileage = car.optString("current_mileage", "");
                                    String newMileage = car.optString("new_mileage", "");
                                    String engineNumber = car.optString("engine_number", "");
                                    String carImage = car.optString("car_image", "");

                                    // The arguments must follow the MyCarModel constructor's
                                    // parameter order, since most are plain strings and a swap
                                    // would still compile.
                                    MyCarModel carModel = new MyCarModel(regNumber, make, model, yom, regCode,regID, regDate, chasisNumber, type, body, fuel, color, grossWeight, currentMileage, newMileage, engineNumber, carImage, rating, fullN);
                                    carsList.add(carModel);
                                }

                                // The adapter is set only once the whole loop has finished, so the
                                // list appears all at once.
                                MyCarsAdapter adapter = new MyCarsAdapter(MyCars.this, carsList);
                                recylcerViewMyCars.setAdapter(adapter);


                            } else {
                                String message = response.optString("message", "An error occurred, please try again");
                                errorDialog = new SweetAlertDialog(MyCars.this,SweetAlertDialog.ERROR_TYPE);
                                errorDialog.setTitleText(message);
                                errorDialog.setCancelable(true);
                                errorDialog.show();


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        progressDialog.dismiss();
                        try {

                            // String.valueOf turns a null error body into "null", which is not a
                            // JSON object, so parsing throws and no dialog appears; a JSON body
                            // without "message" shows "Car(s) not found".
                            JSONObject body =  new JSONObject(String.valueOf(error.getErrorBody()));
                            String notFound = body.optString("message", "Car(s) not found");
                            errorDialog.setTitleText(notFound);
                            errorDialog.setCancelable(true);
                            errorDialog.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * recreate runs onCreate again, so the car list is fetched anew.
     */
    public void reload() {
        super.recreate();
    }
}
