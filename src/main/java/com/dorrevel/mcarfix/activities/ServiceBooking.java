/*
 * Lets the user pick a service station for one vehicle and book a service there. onCreate reads
 * the user id from the "login" preferences and the registration number from the launching intent,
 * then getServiceStations posts a search and fills the spinner. The spinner listener copies the
 * chosen row's id and name into fields, and submitRequest posts the booking only once a station id
 * is set. stationList and station_idList are filled in step, so one spinner position indexes both
 * lists, with a prompt row paired to an empty id at the top.
 */
package com.dorrevel.mcarfix.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.dorrevel.mcarfix.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceBooking extends AppCompatActivity {
    MaterialSpinner etoffstation;

    SharedPreferences sp;
    SweetAlertDialog progressDialog, pDialog;
    /**
     * user_id defaults to "" so a missing preference sends an empty id rather than null.
     */
    String user_id = "", name;
    String reg_number, station_id, station_name, str_lat, str_lon;
    ArrayList<String> stationList, station_idList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_booking);

        etoffstation = findViewById(R.id.etoffstation);
        stationList = new ArrayList<>();
        station_idList = new ArrayList<>();

        sp = getSharedPreferences("login", MODE_PRIVATE);
        user_id = sp.getString("id", "");

        Intent intent = getIntent();
        // The search always sends these fixed coordinate strings; only reg_number comes from the
        // intent, and it is null when the "reg_number" extra is absent.
        str_lat = "-1.2696159";
        reg_number = intent.getStringExtra("reg_number");
        str_lon = "36.8098106";

        Log.d("bill", "onCreate: service booking->lat->" + str_lat + "\tlon->>" + str_lon + "\treg_number->" + reg_number + "\tuser-id->>" + user_id);

        // Runs after the lists are created and the coordinates and registration number are set,
        // because the request and its callback read all of them.
        getServiceStations();

        etoffstation.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // Position 0 is the prompt, so picking it sets station_id to "" and submitRequest
                // refuses it. For example, stations A (id 7) and B (id 9) give ["Select Service
                // Station","A","B"] and ["","7","9"], and picking position 2 sets station_id to
                // "9".
                station_id = station_idList.get(position);
                station_name = stationList.get(position);
                Log.d("bill ", "station id " + station_id + "station name is " + station_name);
            }
        });


    }

    public void getServiceStations() {
        stationList.clear();
        // The prompt row and its empty id are added together so the two lists stay aligned by
        // position.
        stationList.add("Select Service Station");
        station_idList.add("");

        progressDialog = new SweetAlertDialog(ServiceBooking.this, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.setTitleText("Fetching nearby stations ...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        AndroidNetworking.post(getString(R.string.server_url) + "/api/search/garage-dealers")
                .addBodyParameter("lat", str_lat)
                .addBodyParameter("lng", str_lon)
                .addBodyParameter("car_reg", reg_number)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        // A reply without "success" true dismisses the progress dialog and leaves
                        // the spinner as it was, with no message to the user.
                        if (response.optBoolean("success", false)) {
                            try {
                                // "message" must be an array of objects; a row missing "id" or
                                // "business_name" still gets added, with "" in its place.
                                JSONArray array = response.getJSONArray("message");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    String id = object.optString("id", "");
                                    String business_name = object.optString("business_name", "");
                                    stationList.add(business_name);
                                    station_idList.add(id);
                                }
                                // The spinner is only given the list after the whole loop, so a
                                // JSONException partway through leaves the spinner unset even
                                // though the rows read so far are already in the lists.
                                etoffstation.setItems(stationList);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        progressDialog.dismiss();
                        try {
                            // A missing body or one that is not JSON ends in the catch below.
                            JSONObject object = new JSONObject(String.valueOf(anError.getErrorBody()));
                            // A parsed error body with "success" true shows nothing.
                            if (!object.optBoolean("success", false)) {
                                // "message" must be an object holding "msg"; a plain string there
                                // throws to the catch below.
                                JSONObject jsonObject = object.getJSONObject("message");
                                String msg = jsonObject.optString("msg", "An error occurred, please try again");
                                Toast.makeText(ServiceBooking.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ServiceBooking.this, "An error occurred, please try again", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    public void bucky(View v) {
        super.onBackPressed();
    }


    public void submitRequest(View view) {
        // isEmpty covers both null, when nothing was picked yet, and "", the prompt row.
        if (!TextUtils.isEmpty(station_id)) {
            submitServiceBookingRequest(station_id);
        } else {
            Toast.makeText(this, "Please select a nearby station from the dropdown", Toast.LENGTH_LONG).show();
        }
    }

    private void submitServiceBookingRequest(String station_id) {
        progressDialog = new SweetAlertDialog(ServiceBooking.this, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.setTitleText("Loading ...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        AndroidNetworking.post(getString(R.string.server_url) + "/api/search/servicesdivrecord")
                .addBodyParameter("user_id", user_id)
                .addBodyParameter("reg_number", reg_number)
                .addBodyParameter("dealer_id", station_id)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        // A reply without "success" true only dismisses the progress dialog.
                        if (response.optBoolean("success", false)) {
                            String message = response.optString("message", "Service request successfull");
                            pDialog = new SweetAlertDialog(ServiceBooking.this, SweetAlertDialog.SUCCESS_TYPE);
                            pDialog.setContentText(message);
                            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // The screen closes only on confirm; cancelling the dialog or
                                    // tapping outside it keeps the user here.
                                    finish();
                                }
                            });
                            pDialog.setCancelable(true);
                            pDialog.setCanceledOnTouchOutside(true);
                            pDialog.show();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        progressDialog.dismiss();
                        Toast.makeText(ServiceBooking.this, "An error occurred, please try again", Toast.LENGTH_SHORT).show();
                    }
                });

    }

}
