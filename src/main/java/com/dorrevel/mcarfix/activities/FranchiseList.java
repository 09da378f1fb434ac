/*
 * Lists the franchises that can supply a car part near the user. onCreate reads the car, the part
 * and the location from the Intent extras and normalizes the part fields. It then posts the
 * registration and coordinates to the franchise search. Each returned franchise becomes one
 * FranchiseListModel that carries the same car and part data plus the franchise name and total.
 * The list is shown in a RecyclerView through FranchiseListAdapter, and an error response ends in
 * a toast.
 */
package com.dorrevel.mcarfix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import com.dorrevel.mcarfix.adapter.FranchiseListAdapter;
import com.dorrevel.mcarfix.model.FranchiseListModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FranchiseList extends AppCompatActivity {

    RecyclerView recyclerView;
    List<FranchiseListModel> franchiseListModelList;
    FranchiseListAdapter franchiseListAdapter;
    String reg_number,part_name,part_number,lat,lon,image_path,part_condition="",car_make,car_model,car_yom;

    SweetAlertDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_franchise_list);

        Intent intent = getIntent();
        reg_number = intent.getStringExtra("reg_number");
        image_path = intent.getStringExtra("image_path");
        lat = intent.getStringExtra("lat");
        lon = intent.getStringExtra("lon");
        car_make = intent.getStringExtra("car_make");
        car_model = intent.getStringExtra("car_model");
        car_yom = intent.getStringExtra("car_yom");
        part_name = intent.getStringExtra("part_name");
        part_number = intent.getStringExtra("part_number");
        part_condition = intent.getStringExtra("condition");

        // Logs the received condition under the tag "bill" for debugging.
        Log.d("bill","part condition received from new select category from franchise "+part_condition);

        // TextUtils.equals(null, null) is true, so both a missing extra and the literal text
        // "null" become the default label. For example, part_name "null" turns into "As per
        // image".
        if (TextUtils.equals(part_name,null) || TextUtils.equals(part_name,"null"))
            part_name = "As per image";
        if (TextUtils.equals(part_number,null) || TextUtils.equals(part_number,"null"))
            part_number = "N/A";

        franchiseListModelList = new ArrayList<>();
        recyclerView = findViewById(R.id.recycler_franchise);
        // The list's size does not depend on its contents, so RecyclerView can skip re-measuring
        // itself when items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        retrieveFranchises(reg_number);

    }

    public void backTwo(View view) {
        super.onBackPressed();
    }

    private void retrieveFranchises(String reg_number)
    {
        // Clears earlier results so that a new search does not append to them.
        franchiseListModelList.clear();

        loadingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText("Loading ...");
        loadingDialog.setCancelable(true);
        // The loading dialog can be closed with Back but not by a tap outside it.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        AndroidNetworking.post(getString(R.string.server_url) + "/api/search/franchise")
                .addBodyParameter("reg_number",reg_number)
                .addBodyParameter("lat",lat)
                .addBodyParameter("lng",lon)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loadingDialog.dismiss();
                        boolean success = response.optBoolean("success",false);
                        // A response with success false, or with no success field, dismisses the
                        // loader and leaves the list empty without any message.
                        if (success){
                            try {
                                JSONArray data = response.getJSONArray("message");

                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject part = data.getJSONObject(i);

                                    String franchise = part.optString("franchise", "");
                                    // The total is kept as the raw string from the server and goes
                                    // to the model without being parsed.
                                    String total = part.optString("total", "");

                                    franchiseListModelList.add(new FranchiseListModel(
                                            reg_number,car_make,car_model,car_yom,part_name,
                                            part_number,part_condition,franchise,total,image_path
                                    ));
                                }

                                // A new adapter is built after the loop, so the view shows the
                                // complete list at once.
                                franchiseListAdapter = new FranchiseListAdapter(FranchiseList.this,franchiseListModelList);
                                recyclerView.setAdapter(franchiseListAdapter);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        loadingDialog.dismiss();
                        try {
                            // The error body is expected as {"message": {"msg": ...}}. If it is
                            // not JSON or has no "message" object, the exception is caught and no
                            // toast appears.
                            JSONObject response = new JSONObject(String.valueOf(anError.getErrorBody()));
                            JSONObject error = response.getJSONObject("message");
                            // The fallback text is used only when the "message" object exists but
                            // has no "msg".
                            String error_msg = error.optString("msg","No franchise found near you");

                            Toast.makeText(FranchiseList.this, ""+error_msg, Toast.LENGTH_LONG).show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

}
