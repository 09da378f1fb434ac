/*
 * Loads the stolen-vehicle cases from the server once, when the screen is created, and shows them
 * in a RecyclerView. Four click handlers each open a separate filter screen. onCreate builds the
 * progress dialog before it calls getStolenVehicles, because the request shows and dismisses that
 * same dialog. Each entry in the response's message array becomes one StolenVehicleModel. A failed
 * request shows the same toast as an empty result.
 */
package com.dorrevel.mcarfix.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.adapter.StolenVehiclesAdapter;
import com.dorrevel.mcarfix.model.StolenVehicleModel;
import com.dorrevel.mcarfix.stolenvehiclefilters.FilterByChasis;
import com.dorrevel.mcarfix.stolenvehiclefilters.FilterByDate;
import com.dorrevel.mcarfix.stolenvehiclefilters.FilterByRegno;
import com.dorrevel.mcarfix.stolenvehiclefilters.FilterbyEngine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StolenVehicles extends AppCompatActivity {

    RecyclerView recyclerViewStolen;
    List<StolenVehicleModel> stolenVehiclesModelList;
    SweetAlertDialog errorDialog, successDialog, progressDialog;
    SharedPreferences sharedPreferences;
    String user_id;
    Button searchbydate, searchbyengine,searchbychasis;
    TextView policeStation;
    String role = "";
    String TAG = "alex: ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stolen_vehicles);

        // The id is read from the launching intent and only logged. The case request below sends
        // no parameters.
        user_id = getIntent().getStringExtra("user_id");
        Log.d(TAG, "oncreate: "+user_id);

        recyclerViewStolen = findViewById(R.id.recyclerStolen);
        recyclerViewStolen.setHasFixedSize(true);
        recyclerViewStolen.setLayoutManager(new LinearLayoutManager(this));

        stolenVehiclesModelList = new ArrayList<>();
        policeStation = findViewById(R.id.policeStation);
        searchbydate = findViewById(R.id.searchbyDate);
        searchbyengine = findViewById(R.id.searchbyEngineNumber);
        searchbychasis = findViewById(R.id.searchbyChasisNumber);

        // A single progress dialog is created here and reused by getStolenVehicles, which sets its
        // title each time it runs.
        progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);

        // The networking library must be initialised before the request that follows.
        AndroidNetworking.initialize(getApplicationContext());
        getStolenVehicles();

    }

    private void getStolenVehicles(){
        progressDialog.setTitleText("Fetching Current List");
        progressDialog.setCancelable(true);
        progressDialog.show();

        String apiCaseURL = getString(R.string.server_url) + "/api/case/all-user-broadcasted-cases";
        // Posts with no body parameters and returns every broadcast case the server sends.
        AndroidNetworking.post(apiCaseURL)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        try{
                            Boolean success = response.optBoolean("success", false);
                            if(success){
                                JSONArray msgArray = response.getJSONArray("message");
                                // Missing fields become empty strings through optString. Only a
                                // non-object entry throws, and that stops the loop before any
                                // adapter is set.
                                for(int i =0; i < msgArray.length(); i++){
                                    JSONObject messageObject = msgArray.getJSONObject(i);
                                    String caseId = messageObject.optString("id", "");
                                    String carImage = messageObject.optString("car_image","");
                                    String reg_number = messageObject.optString("reg_number", "");
                                    String make = messageObject.optString("make", "");
                                    String model = messageObject.optString("model", "");
                                    String engine_number = messageObject.optString("engine_number", "");
                                    String chasis_number = messageObject.optString("chasis_number", "");
                                    String created_at = messageObject.optString("created_at", "");
                                    String userWhoPostedCase = messageObject.optString("name", "");

                                    // Cases are appended without clearing the list, and
                                    // getStolenVehicles is called only from onCreate here.
                                    stolenVehiclesModelList.add(new StolenVehicleModel(caseId, carImage, reg_number, make, model, engine_number,
                                            chasis_number, created_at, userWhoPostedCase));
                                }
                                // adapter for recyclerview
                                StolenVehiclesAdapter stolenVehiclesAdapter = new StolenVehiclesAdapter(StolenVehicles.this, stolenVehiclesModelList);
                                recyclerViewStolen.setAdapter(stolenVehiclesAdapter);
                            }else{
                                // The dialog was already dismissed above, so this second dismiss
                                // has no visible effect.
                                progressDialog.dismiss();
                                Toast.makeText(StolenVehicles.this, "List is empty, check later.", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        progressDialog.dismiss();

                        // Uses the same text as the success false case, with a longer display
                        // time.
                        Toast.makeText(StolenVehicles.this, "List is empty, check later.", Toast.LENGTH_LONG).show();

                    }
                });
    }

    /**
     * Each search handler opens its filter screen with no extras, so every filter screen starts
     * empty.
     */
    public void searchbyEngineNumber(View view){
        startActivity(new Intent(this, FilterbyEngine.class));
    }

    public void searchbyChasisNumber(View view){
        startActivity(new Intent(this, FilterByChasis.class));
    }

    public void searchbyDate(View view){
        startActivity(new Intent(this, FilterByDate.class));
    }

    public void searchbyRegNumber(View view){
        startActivity(new Intent(this, FilterByRegno.class));
    }
}
