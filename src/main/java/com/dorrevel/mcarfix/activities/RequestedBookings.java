/*
 * Shows the logged-in user's requested service bookings as a vertical list. onCreate reads the
 * user id from the "login" preferences, prepares the RecyclerView and dialogs, then calls
 * getBookings once. getBookings posts the id to the server and, when the response's "success" flag
 * is true, turns each element of its "message" array into a RequestedBookingsModel. The models
 * pile up in one shared list that the adapter displays. A failed request closes the progress
 * dialog and shows a toast instead.
 */
package com.dorrevel.mcarfix.activities;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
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
import com.dorrevel.mcarfix.adapter.RequestedBookingsAdapter;
import com.dorrevel.mcarfix.model.RequestedBookingsModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestedBookings extends AppCompatActivity {
    RequestedBookingsAdapter requestedBookingsAdapter;

    RecyclerView recyclerBookings;
    Dialog myDialog;
    /**
     * Both values are filled from the "login" preferences in onCreate; user_id is posted as the
     * request's user_id parameter.
     */
    String role = "", user_id;
    /**
     * Each parsed booking is appended here, and every adapter built in getBookings is handed this
     * same list.
     */
    List<RequestedBookingsModel> requestedBookingsModels;
    SweetAlertDialog progressDialog;
    SweetAlertDialog errorDialog;
    SweetAlertDialog successDialog;
    SharedPreferences sharedPreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_requested_bookings);
        sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
        // A missing id becomes an empty string, which is still sent to the server as-is.
        user_id = sharedPreferences.getString("id","");
        role = sharedPreferences.getString("role","");

        myDialog = new Dialog(this);
        requestedBookingsModels = new ArrayList<>();
        recyclerBookings = findViewById(R.id.recyclerBookings);
        recyclerBookings.setHasFixedSize(true);
        recyclerBookings.setLayoutManager(new LinearLayoutManager(this));
        recyclerBookings.setNestedScrollingEnabled(false);


        // Shown by getBookings while the request runs, and dismissed by whichever callback fires.
        progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        // The networking library is set up before getBookings issues the first request.
        AndroidNetworking.initialize(getApplicationContext());
        Log.d("tax","here");
        getBookings();
    }
    /**
     * Shows the progress dialog, then posts user_id asynchronously; the list is filled only inside
     * the response callback, on success.
     */
    private void getBookings() {

        progressDialog.setTitleText("Fetching Bookings");
        progressDialog.setCancelable(true);

        // Together with setCancelable(true), the back key can dismiss the dialog but touches
        // outside it cannot.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        AndroidNetworking.post(getString(R.string.server_url) + "/api/search/userserviceslist")
                .addBodyParameter("user_id", user_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {

                        // The dialog is dismissed before parsing, so it closes even when a missing
                        // field throws below.
                        progressDialog.dismiss();
                        String id;
                        String rep_name;
                        String vrn_vin;
                        String status;
                        String amount;
                        String phone;
                        String date;
                        String dealer_id;
                        String part_services;
                        String labour;
                        String discount;
                        String vat;
                        try {
                            // A missing or non-boolean "success" counts as false, so nothing is
                            // added and the user sees no message.
                            if (jsonObject.optBoolean("success", false)) {
                                JSONArray carBookings = jsonObject.getJSONArray("message");
                                for (int i = 0; i < carBookings.length(); i++) {
                                    JSONObject dataHolder = carBookings.getJSONObject(i);
                                    // getString throws JSONException for a missing key. The catch
                                    // ends the loop, so bookings parsed earlier stay in the list
                                    // and later ones are dropped.
                                    id = dataHolder.getString("id");
                                    date = dataHolder.getString("date_requested");
                                    vrn_vin = dataHolder.getString("vrn_vin");
                                    status = dataHolder.getString("status");
                                    amount = dataHolder.getString("amount");
                                    phone = dataHolder.getString("phone");
                                    rep_name = dataHolder.getString("rep_name");
                                    dealer_id = dataHolder.getString("dealer_id");
                                    part_services = dataHolder.getString("part_services");
                                    // These three are trimmed because blank values must count as
                                    // empty. A JSON null read through getString comes back as the
                                    // text "null", which is why the checks below compare against
                                    // that string.
                                    labour = dataHolder.getString("labour").trim();
                                    discount = dataHolder.getString("discount").trim();
                                    vat = dataHolder.getString("vat").trim();



                                    String labourLabel = null;
                                    String discountLabel = null;
                                    String vatLabel = null;
                                    String serviceLabel = null;

                                    // This pass writes zero labels for null or blank values. The
                                    // pass at the next block overwrites them when a real value
                                    // exists. For example, labour "150" ends as "labour=150",
                                    // while vat " " trims to "" and stays "vat=0".
                                    if(labour.equals("null")|| labour.equals("")){
                                        labourLabel = "labour=0";
                                    }
                                    if(discount.equals("null")|| discount.trim().length()==0){
                                        discountLabel = "discount=0";
                                    }
                                    if(vat.equals("null")||vat.equals("")){
                                        vatLabel = "vat=0";
                                    }

                                    if(!labour.equals("null") && !labour.equals("")){ labourLabel = "labour=" +labour; }
                                    if(!discount.equals("null")&&!discount.equals("")){ if(discount != null){ discountLabel = "discount=" +discount; } }
                                    if(!vat.equals("null") && !vat.equals("")){vatLabel = "vat=" +vat;}

                                    // Example: part_services "null", labour "200", vat "null" and
                                    // discount "" give "labour=200,vat=0,discount=0". With
                                    // part_services "Oil change" the result is "Oil
                                    // change,labour=200,vat=0,discount=0".
                                    if(part_services.equals("null")){
                                        //get the labour discount and vat from the above and format them in as key value pairs
                                        serviceLabel = labourLabel +"," +vatLabel +"," + discountLabel;
                                    }else if(!part_services.equals("null")){
                                        //get the part services and prepare them with the same format as above.
                                        serviceLabel = part_services+"," +labourLabel +"," +vatLabel +"," + discountLabel;
                                    }

                                    // Argument order matters to the model: id, vrn_vin, rep_name,
                                    // phone, status, amount, date, dealer_id, then the combined
                                    // service label.
                                    requestedBookingsModels.add(new RequestedBookingsModel(id, vrn_vin, rep_name, phone, status, amount, date, dealer_id, serviceLabel));
                                    Log.d("buda", carBookings.toString());
                                    // A new adapter is built and attached after every item. Once
                                    // the loop ends, the RecyclerView shows every booking parsed
                                    // so far.
                                    requestedBookingsAdapter = new RequestedBookingsAdapter(RequestedBookings.this, requestedBookingsModels);
                                    recyclerBookings.setAdapter(requestedBookingsAdapter);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        // The adapter is still null if no successful response has created it yet.
                        // The try catches the resulting exception, so the toast is the only
                        // visible effect.
                        progressDialog.dismiss();
                        Toast.makeText(RequestedBookings.this, "Something went wrong , try again", Toast.LENGTH_SHORT).show();
                        try {
                            requestedBookingsAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }


}
