/*
 * Searches vehicle case records on the server by engine number and lists the matches. A tap on the
 * search button calls getEngineStolen, which shows a progress dialog and posts the trimmed field
 * text as engine_number to the server's all-user-broadcasted-cases endpoint. The dialog is
 * dismissed in either callback. On a reply with success true, stolenVehiclesModelList is rebuilt
 * from the message array, one StolenVehicleModel per entry, and shown through a new
 * StolenVehiclesAdapter. Any other reply, or a network error, shows the same empty-list toast.
 */
package com.dorrevel.mcarfix.stolenvehiclefilters;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.textfield.TextInputEditText;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.adapter.StolenVehiclesAdapter;
import com.dorrevel.mcarfix.model.StolenVehicleModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterbyEngine extends AppCompatActivity {
    RecyclerView recyclerViewStolenEngine;
    boolean check = false;
    /**
     * Filled only by the success branch and shared with each adapter built from it; it is cleared
     * before each refill.
     */
    List<StolenVehicleModel> stolenVehiclesModelList;
    SweetAlertDialog progressDialog, successDialog, errorDialog;
    TextInputEditText search_by_engine;
    Button btnSearchEngine;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filterby_engin);
        recyclerViewStolenEngine = findViewById(R.id.recyclerStolenEngine);
        // A fixed size lets RecyclerView skip resizing itself when the adapter's content changes.
        recyclerViewStolenEngine.setHasFixedSize(true);
        recyclerViewStolenEngine.setLayoutManager(new LinearLayoutManager(this));
        stolenVehiclesModelList = new ArrayList<>();
        search_by_engine = findViewById(R.id.search_by_engine);
        btnSearchEngine = findViewById(R.id.btnSearchEngine);
        if (check){
            btnSearchEngine.setBackgroundColor(Color.GRAY);
        }
        progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        // AndroidNetworking must be initialised before getEngineStolen builds its request; doing
        // it here covers every search made from this screen.
        AndroidNetworking.initialize(getApplicationContext());
    }

    /**
     * Takes a View so it can act as a click handler, and runs the superclass back behaviour, as
     * the Back key would.
     */
    public void bucky (View view){
        super.onBackPressed();
    }

    public void btnSearchEngine (View view){
        check = true;
        getEngineStolen();
    }

    /**
     * Relies on onCreate having set progressDialog and search_by_engine, since it uses both
     * without a null check.
     */
    public void getEngineStolen(){
        progressDialog.setTitleText("Sorting list by Engine Number");
        progressDialog.setCancelable(true);
        progressDialog.show();
        // An empty field is sent as an empty engine_number rather than being blocked.
        String engineNo = search_by_engine.getText().toString().trim();
        AndroidNetworking.post(getString(R.string.server_url) + "/api/case/all-user-broadcasted-cases")
                .addBodyParameter("engine_number", engineNo)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        try {
                            // A missing success key counts as false and leads to the toast below.
                            if (response.optBoolean("success", false)) {
                                // getJSONArray throws if message is missing or is not an array;
                                // the catch then leaves the list and the adapter unchanged.
                                JSONArray jsonArray = response.getJSONArray("message");
                                // Clearing first makes each search replace the earlier results
                                // instead of appending to them.
                                stolenVehiclesModelList.clear();
                                for (int i=0; i<jsonArray.length(); i++){
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    // optString returns an empty string for any missing field, so
                                    // an incomplete entry still becomes a row.
                                    String make = obj.optString("make", "");
                                    String chasis_number = obj.optString("chasis_number", "");
                                    String engine_number = obj.optString("engine_number", "");
                                    String reg_number = obj.optString("reg_number", "");
                                    String user_name = obj.optString("name", "");
                                    String created_at = obj.optString("created_at", "");
                                    String vehicle_model = obj.optString("model", "");
                                    String id = obj.optString("id", "");
                                    String image = obj.optString("car_image", "");
                                    // The constructor order is id, image, reg number, make, model,
                                    // engine number, chassis number, created_at, name, which
                                    // differs from the read order above.
                                    stolenVehiclesModelList.add(new StolenVehicleModel(id, image, reg_number, make,
                                            vehicle_model, engine_number, chasis_number, created_at, user_name));
                                }
                                // Each successful search sets a new adapter over the same list.
                                StolenVehiclesAdapter stolenVehiclesAdapter = new StolenVehiclesAdapter(FilterbyEngine.this,
                                        stolenVehiclesModelList);
                                recyclerViewStolenEngine.setAdapter(stolenVehiclesAdapter);
                            }else {
                                Toast.makeText(FilterbyEngine.this, "List is empty, check later.", Toast.LENGTH_SHORT).show();
                            }

                        }catch (JSONException e){
                            // The dialog is already dismissed, so a parse failure leaves the
                            // previous results on screen with no message.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Network and HTTP errors give the same toast as an unsuccessful reply.
                        progressDialog.dismiss();
                        Toast.makeText(FilterbyEngine.this, "List is empty, check later.", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
