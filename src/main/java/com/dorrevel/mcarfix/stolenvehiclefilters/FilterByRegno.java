/*
 * Searches vehicle case records on the server by registration number and lists the matches. A tap
 * on the search button calls getRegStolen, which shows a progress dialog and posts the trimmed
 * field text as regno to the server's all-user-broadcasted-cases endpoint. The dialog is dismissed
 * in either callback. On a reply with success true, each entry of the message array becomes a
 * StolenVehicleModel in stolenVehiclesModelList, and a new StolenVehiclesAdapter shows that list.
 * Any other reply, or a network error, shows the same empty-list toast.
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

public class FilterByRegno extends AppCompatActivity {
    RecyclerView recyclerViewStolenReg;
    boolean check = false;
    /**
     * Filled only by the success branch and shared with each adapter built from it; it is cleared
     * before each refill.
     */
    List<StolenVehicleModel> stolenVehiclesModelList;
    SweetAlertDialog progressDialog, successDialog, errorDialog;
    TextInputEditText search_by_reg;
    Button btnSearchReg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_by_regno);
        recyclerViewStolenReg = findViewById(R.id.recyclerStolenReg);
        // A fixed size lets RecyclerView skip resizing itself when the adapter's content changes.
        recyclerViewStolenReg.setHasFixedSize(true);
        recyclerViewStolenReg.setLayoutManager(new LinearLayoutManager(this));
        stolenVehiclesModelList = new ArrayList<>();
        search_by_reg = findViewById(R.id.search_by_reg);
        btnSearchReg = findViewById(R.id.btnSearchReg);
        if (check){
            btnSearchReg.setBackgroundColor(Color.GRAY);
        }
        progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        // AndroidNetworking must be initialised before getRegStolen builds its request; doing it
        // here covers every search made from this screen.
        AndroidNetworking.initialize(getApplicationContext());
    }

    /**
     * Takes a View so it can act as a click handler, and runs the superclass back behaviour, as
     * the Back key would.
     */
    public void bucky (View view){
        super.onBackPressed();
    }

    public void btnSearchReg (View view){
        check = true;
        getRegStolen();
    }

    private void getRegStolen(){
        progressDialog.setTitleText("Sorting list by Reg Number");
        progressDialog.setCancelable(true);
        progressDialog.show();
        // An empty field is sent as an empty regno rather than being blocked.
        String regNo = search_by_reg.getText().toString().trim();
        AndroidNetworking.post(getString(R.string.server_url) + "/api/case/all-user-broadcasted-cases")
                .addBodyParameter("regno", regNo)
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
                                StolenVehiclesAdapter stolenVehiclesAdapter = new StolenVehiclesAdapter(FilterByRegno.this,
                                        stolenVehiclesModelList);
                                recyclerViewStolenReg.setAdapter(stolenVehiclesAdapter);
                            }else {
                                Toast.makeText(FilterByRegno.this, "List is empty, check later.", Toast.LENGTH_SHORT).show();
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
                        Toast.makeText(FilterByRegno.this, "List is empty, check later.", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
