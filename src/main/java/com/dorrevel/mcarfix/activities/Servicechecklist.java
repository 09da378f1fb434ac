/*
 * Shows a service checklist for one of the signed-in user's cars and lets the user update the
 * car's mileage or go on to book a service. On start it reads the user id from the "login"
 * preferences and posts it to the my-cars endpoint to fill the registration spinner. Picking a
 * registration starts a subscription check and a car-details request side by side. The details
 * response fills the owner, engine, mileage and chassis views and stores reg_code and car_id, then
 * servRecords loads the per-part list with reg_code. Saving mileage needs that car_id and reloads
 * the records on success, and every request swaps the shared loadingDialog and errorDialog fields.
 */
package com.dorrevel.mcarfix.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.adapter.ServiceAdapter;
import com.dorrevel.mcarfix.model.ServiceModel;
import com.dorrevel.mcarfix.payments.PaymentModes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Servicechecklist extends AppCompatActivity {

    RecyclerView recyclerView;
    ServiceAdapter adapter;
    TextView tvmileage, tvengno,tvdate, tvowner,tvregno,tvnxtserve,tvchasisno,partnm;
    EditText etcmile;
    Button btnSaveMile,btnBookService;
    SweetAlertDialog loadingDialog, errorDialog,progressDialog;
    /**
     * regs feeds the registration spinner and always starts with the "Select Car" placeholder at
     * index 0, so real registrations begin at index 1.
     */
    ArrayList<String> ordersList, mileages,miles, regs;
    List<ServiceModel> serviceModelList;
    /**
     * car_id and reg_code stay unset until getCarDetails succeeds, and svMileage uses the empty
     * car_id to refuse saving. last_service holds the new_mileage of the last entry the server
     * sent. str_lat and str_lon come from the launching intent and are only passed on to
     * ServiceBooking.
     */
    String current_millage, last_service = "", engine_number, part_name, chasis_number, date1, full_name, mileage, car_id,
            reg_code, str_lat, str_lon = "", reg_car_id, user_id, reg_number;
    SharedPreferences sp;
    /**
     * carDtls maps each registration number to its registration id from my-cars. partservice maps
     * a part name to its next service mileage and is emptied at the start of every servRecords
     * call.
     */
    HashMap<String, String> carDtls, partservice;
    MaterialSpinner spinnerParts, spinnerMileage, spinnerReg, kmormiles;
    String[] dists = {"Km", "Miles"};
    /**
     * subscribed becomes true when the subscription check returns success true, and false when
     * that check fails with a JSON error body.
     */
    boolean check = false, subscribed=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servicechecklist);

        recyclerView = findViewById(R.id.recyclerservice);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        partservice = new HashMap<String, String>();
        tvowner = findViewById(R.id.tvowner);
        tvengno = findViewById(R.id.tvengno);
        tvmileage = findViewById(R.id.tvmileage);
        tvchasisno = findViewById(R.id.tvchasisno);
        etcmile = findViewById(R.id.etcmile);
        spinnerReg = findViewById(R.id.tvregno);
        btnSaveMile = findViewById(R.id.saveMile);
        btnBookService = findViewById(R.id.book_service);
        if(check)
            btnSaveMile.setBackgroundColor(Color.GRAY);

        Intent intent = getIntent();
        // Either extra is null when the caller did not set it. bookService passes it through
        // String.valueOf, so a missing value travels as the text "null".
        str_lat = intent.getStringExtra("lat");
        str_lon = intent.getStringExtra("lon");

        ordersList = new ArrayList<String>();
        mileages = new ArrayList<String>();
        miles = new ArrayList<String>();
        regs = new ArrayList<String>();
        serviceModelList = new ArrayList<>();
        // The networking library must be initialised before getCarRegs below sends the first
        // request.
        AndroidNetworking.initialize(getApplicationContext());
        carDtls = new HashMap<String, String>();
        sp = getSharedPreferences("login",MODE_PRIVATE);
        // Falls back to an empty id when nothing is stored under "id", and that empty id is still
        // posted to my-cars.
        user_id = sp.getString("id", "");
        getCarRegs(user_id);

        spinnerReg.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // The item text is the registration number itself. Choosing the "Select Car"
                // placeholder also sends both requests with that text.
                reg_number =  item.toString();
                // The subscription check and the details fetch run at the same time. Neither waits
                // for the other, and subscribed does not decide whether getCarDetails runs.
                checkSubscribed(reg_number);

                    getCarDetails(reg_number);
            }
        });

    }

    /**
     * Click handler that opens the service help text in a dialog filling the whole screen. The
     * close icon is the dialog's own way to dismiss it.
     */
    public void helpAid(View view) {
        final Dialog myDialog = new Dialog(this);
        myDialog.setContentView(R.layout.activity_help);

        ImageView closeButton = myDialog.findViewById(R.id.closePop);
        TextView overView = myDialog.findViewById(R.id.overView1);
        TextView benefits = myDialog.findViewById(R.id.beneFits1);
        TextView instructions = myDialog.findViewById(R.id.instructions1);


        overView.setText(R.string.serveover);
        benefits.setText(R.string.serveben);
        instructions.setText(R.string.serveinst);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.dismiss();
            }
        });

        // The transparent window background lets the layout's own drawing show. The match-parent
        // size makes the dialog cover the full screen instead of using the default dialog width.
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        myDialog.show();

    }

    /**
     * Posts the registration number under the key car_id. A success true sets subscribed. A
     * success false dismisses the progress dialog and changes nothing else. Only an error response
     * whose body parses as JSON shows the renewal prompt.
     */
    public void checkSubscribed(String reg_number){
        progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.setTitleText("Checking car subscription ...");
        progressDialog.setCancelable(true);
        progressDialog.show();

        String url = getString(R.string.server_url) + "/api/payments/subscription";

        AndroidNetworking.post(url)
                .addBodyParameter("car_id", reg_number)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        Boolean responseCode = response.optBoolean("success", false);
                        if(responseCode) {
                            subscribed = true;
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        progressDialog.dismiss();
                        try {
                            String response = error.getErrorBody();
                            // String.valueOf turns a null error body into the text "null".
                            // JSONObject rejects that with JSONException, so the catch skips the
                            // prompt and subscribed stays unchanged.
                            JSONObject json = new JSONObject(String.valueOf(response));

                            subscribed = false;
                            errorDialog = new SweetAlertDialog(Servicechecklist.this, SweetAlertDialog.ERROR_TYPE);
                            errorDialog.setContentText("Car subscription is used up. Kindly reactivate this vehicle's subscription again to use this feature ...");
                            errorDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    // The confirm button always leads to PaymentModes in renewal
                                    // mode for the registration that was checked.
                                    Intent intent = new Intent(Servicechecklist.this, PaymentModes.class);
                                    intent.putExtra("reg_number", reg_number);
                                    intent.putExtra("classType", "renewalPayment");
                                    startActivity(intent);
                                }
                            });
                            // With back and outside taps disabled, the confirm button is the only
                            // way to close this dialog, and it always opens the payment screen.
                            errorDialog.setCancelable(false);
                            errorDialog.setCanceledOnTouchOutside(false);
                            errorDialog.show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void bucky(View view){
        super.onBackPressed();
    }

    /**
     * Copies the fields that getCarDetails has just set into the views, so call it only after
     * those fields are assigned.
     */
    public void populate(){

        tvowner.setText(full_name);
        tvengno.setText(engine_number);
        tvmileage.setText(current_millage);
        tvchasisno.setText(chasis_number);
    }

    public boolean checkInternet(Context context){
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Counts a network that is still connecting as available, so a request can still fail
        // after this returns true.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }

    /**
     * Loads the user's registrations into the spinner and records each registration's id in
     * carDtls. The spinner is filled only when success is true. Otherwise the server's message, or
     * "Car(s) not found", appears in a dialog that cannot be cancelled.
     */
    public void getCarRegs(String user_id){
        String _url = getString(R.string.server_url) + "/api/my-cars";

        // The list is rebuilt on each call so the placeholder is never duplicated. The
        // registrations then follow in the order the server sends them.
        regs.clear();
        regs.add("Select Car");

        loadingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText("Loading ...");
        loadingDialog.setCancelable(true);
        loadingDialog.show();

        AndroidNetworking.post(_url)
                .addBodyParameter("user_id", user_id)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loadingDialog.dismiss();
                        try {
                            Boolean responseCode  = response.optBoolean("success",false);
                            if(responseCode){
                                JSONArray carsArray = response.getJSONArray("msg");
                                for (int i = 0; i < carsArray.length(); i++){
                                    JSONObject carObject = carsArray.getJSONObject(i);
                                    // Each entry nests its registration under car_registration. If
                                    // that key is missing, getJSONObject throws, the loop stops
                                    // and the spinner is never updated.
                                    JSONObject cd = carObject.getJSONObject("car_registration");
                                    String reg_number =cd.optString("reg_number","");
                                    String id = cd.optString("id","");

                                    regs.add(reg_number);
                                    // If a registration number repeats, regs lists it twice, but
                                    // carDtls keeps only the id of the later entry.
                                    carDtls.put(reg_number,id);
                                }

                                spinnerReg.setItems(regs);

                            }else {
                                String message = response.optString("message", "Car(s) not found");
                                errorDialog = new SweetAlertDialog(Servicechecklist.this, SweetAlertDialog.ERROR_TYPE);
                                errorDialog.setTitleText(message);
                                errorDialog.setCancelable(false);
                                errorDialog.show();
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        loadingDialog.dismiss();
                        try {
                            String response = error.getErrorBody();
                            JSONObject json = new JSONObject(String.valueOf(response));

                            String message = json.optString("message", "Car(s) not found");
                            errorDialog = new SweetAlertDialog(Servicechecklist.this, SweetAlertDialog.ERROR_TYPE);
                            errorDialog.setTitleText(message);
                            errorDialog.setCancelable(false);
                            errorDialog.show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Posts the registration number and, on success, fills the detail fields and views, loads the
     * service records and shows the booking button. On success false it shows an error and opens
     * PaymentModes without extras. The loading dialog is left open on success because servRecords
     * closes it.
     */
    public void getCarDetails(String reg_number){
        String _url = getString(R.string.server_url) + "/api/car-details";
        loadingDialog =  new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText("Fetching car details ...");
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.show();
        AndroidNetworking.post(_url)
                .addBodyParameter("reg_number", reg_number)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Boolean responseCode  = response.optBoolean("success",false);
                            if(responseCode){
                                JSONObject data = response.getJSONObject("msg");
                                current_millage = data.optString("current_mileage", "");
                                engine_number = data.optString("engine_number", "");
                                chasis_number = data.optString("chasis_number", "");
                                reg_code = data.optString("reg_code", "");
                                car_id = data.optString("id", "");
                                // The owner's name is read from a "name" object at the top level
                                // of the response, not from inside msg.
                                JSONObject nameObject = response.getJSONObject("name");
                                full_name = nameObject.optString("fullname", "");
                                populate();

                                // servRecords dismisses the loading dialog when it completes
                                servRecords();
                                // The booking button appears only after a car's details load, so
                                // bookService always has a selected registration.
                                btnBookService.setVisibility(View.VISIBLE);

                            }else {
                                loadingDialog.dismiss();
                                errorDialog = new SweetAlertDialog(Servicechecklist.this, SweetAlertDialog.ERROR_TYPE);
                                errorDialog.setTitleText("Please register a car before proceeding");
                                errorDialog.setCancelable(true);
                                errorDialog.show();

                                // Starts PaymentModes at once, without waiting for the user to
                                // close the error dialog.
                                Intent intent = new Intent(Servicechecklist.this, PaymentModes.class);
                                startActivity(intent);

                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    @Override
                    public void onError(ANError error) {
                        loadingDialog.dismiss();
                        try {
                            String response = error.getErrorBody();
                            JSONObject json = new JSONObject(String.valueOf(response));

                            String message = json.optString("message", "Car not found. Register your Vehicle first.");

                            errorDialog = new SweetAlertDialog(Servicechecklist.this, SweetAlertDialog.ERROR_TYPE);
                            // The title is fixed text, whatever message the server sent.
                            errorDialog.setTitleText("Register Your Vehicle first to use this feature.Register at Service Checklist option on dashboard.");
                            errorDialog.setCancelable(true);
                            errorDialog.show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Click handler that checks in this order: a car's details are loaded, the input is digits
     * only, and the device has a network. Only then does it post the new mileage with car_id. Each
     * failed check shows its own error dialog and sends nothing.
     */
    public void svMileage(View view) {
        check = true;
        String _mile = etcmile.getText().toString().trim();
        if(TextUtils.isEmpty(car_id)){
            errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            errorDialog.setTitleText("Please select a car first");
            errorDialog.setCancelable(true);
            errorDialog.show();
        }else if(TextUtils.isEmpty(_mile) || !phoneValidation(_mile)) {

            errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            errorDialog.setTitleText("Please enter a valid mileage");
            errorDialog.setCancelable(true);
            errorDialog.show();
        }else {
            Boolean isNetworkAvailable = checkInternet(this);
            if(isNetworkAvailable){
                loadingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
                loadingDialog.setTitleText("Saving Current Mileage ...");
                loadingDialog.setCancelable(true);
                loadingDialog.setCanceledOnTouchOutside(true);
                loadingDialog.show();

                String _url = getString(R.string.server_url) + "/api/current-mileage";
                AndroidNetworking.post(_url)
                        .addBodyParameter("id", car_id)
                        .addBodyParameter("new_mileage", _mile)
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                loadingDialog.dismiss();
                                Boolean responseCode = response.optBoolean("success", false);
                                if (responseCode) {
                                    try {
                                        JSONObject messageObject = response.getJSONObject("message");
                                        String msg = messageObject.optString("msg", "");
                                        Toast.makeText(Servicechecklist.this, "" + msg, Toast.LENGTH_LONG).show();
                                        // Reloads the record list so the rows show the mileage
                                        // just saved. servRecords dismisses loadingDialog again,
                                        // and dismissing it a second time has no visible effect.
                                        servRecords();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    // Any success false reply gets this same message, whatever the
                                    // server's reason.
                                    errorDialog = new SweetAlertDialog(Servicechecklist.this, SweetAlertDialog.ERROR_TYPE);
                                    errorDialog.setTitleText("Current mileage cannot be less than last service mileage ");
                                    errorDialog.setCancelable(false);
                                    errorDialog.show();
                                }
                            }

                            @Override
                            public void onError(ANError error) {
                                loadingDialog.dismiss();
                                try {
                                    String response = error.getErrorBody();
                                    JSONObject json = new JSONObject(String.valueOf(response));

                                    Boolean reps = json.optBoolean("success", false);
                                    // The dialog appears only when the error body is JSON and its
                                    // success is false or missing. A body that is not JSON only
                                    // prints a stack trace.
                                    if (!reps) {

                                        errorDialog = new SweetAlertDialog(Servicechecklist.this, SweetAlertDialog.ERROR_TYPE);
                                        errorDialog.setTitleText("An error occurred, please try again");
                                        errorDialog.setCancelable(true);
                                        errorDialog.show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

            }else{
                    // With no connection the same generic error is shown and no request is sent.
                    errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                    errorDialog.setTitleText("An error occurred, please try again");
                    errorDialog.setCancelable(true);
                    errorDialog.show();
                }

        }
    }

    /**
     * Returns true only for one or more ASCII digits with nothing else. Null and the empty string
     * return false, because the + in the pattern needs at least one digit.
     */
    public boolean phoneValidation(String phone) {

        Pattern pattern = Pattern.compile( "^[0-9]+$");
        if (phone == null) {
            return false;
        }
        return pattern.matcher(phone).matches();
    }
    /**
     * Clears the adapter, list and next-service values before the request. On failure or a
     * success false response the list stays empty.
     */
    public void servRecords(){

        // The adapter is detached and the lists are emptied before the request is sent, so a
        // failed or unsuccessful request leaves no rows from the previous car.
        recyclerView.setAdapter(null);
        serviceModelList.clear();
        partservice.clear();

        String _url = getString(R.string.server_url) + "/api/get-service-records";
        AndroidNetworking.post(_url)
                .addBodyParameter("reg_code", reg_code)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismisses whichever dialog loadingDialog holds at this moment, which may
                        // be from getCarDetails or from svMileage.
                        loadingDialog.dismiss();
                        Boolean responseCode  = response.optBoolean("success",false);
                        if(responseCode){

                            try {
                                JSONArray ja = response.getJSONArray("last_service");
                                // Overwrites last_service on each pass, so only the last entry's
                                // new_mileage is kept. If the array is empty, the value from an
                                // earlier call or car remains.
                                for( int i = 0; i < ja.length(); i++){

                                    JSONObject jo = ja.getJSONObject(i);
                                    last_service = jo.optString("new_mileage", "");
                                }
                                JSONArray jsonArray = response.getJSONArray("next_service");
                                for (int a = 0; a < jsonArray.length(); a++){
                                    JSONObject jsonObject =jsonArray.getJSONObject(a);
                                    // getString throws when a part has no part_name or
                                    // next_service_mileage. That stops the whole parse, so no
                                    // adapter is set and the list stays empty.
                                    String partName = jsonObject.getString("part_name");
                                    String nextServiceMileage = jsonObject.getString("next_service_mileage");
                                    // If a part name repeats, the later mileage replaces the
                                    // earlier one.
                                    partservice.put(partName, nextServiceMileage);

                                }

                                JSONArray msg = response.getJSONArray("msg");
                                for (int i = 0; i < msg.length(); i++) {

                                    JSONObject msgObject = msg.getJSONObject(i);
                                    String part_name = msgObject.optString("part_name", "");
                                    String icon = msgObject.optString("icon", "");
                                    String nextServiceMileage = partservice.get(part_name);
                                    // A part with no next-service entry gets a single space, so
                                    // the row shows blank instead of "null".
                                    if(nextServiceMileage == null)
                                        nextServiceMileage = " ";
                                    // the server sends the text "null" when no service mileage was recorded
                                    if(TextUtils.equals(last_service, "null"))
                                        last_service = "update mileage";

                                    // The icon URL is the server URL, then "//ServiceIcon/", then
                                    // the icon name. With icon "oil.png" it ends in
                                    // "//ServiceIcon/oil.png".
                                    String icon_path = getString(R.string.server_url) + "//ServiceIcon/"+icon;
                                    // Every row gets the fixed status "Needs Service" and the same
                                    // last_service value, while only the next-service mileage
                                    // differs per part.
                                    serviceModelList.add(new ServiceModel(part_name, "Needs Service", last_service, nextServiceMileage, icon_path, reg_code  ));
                                }
                                // A new adapter is built from the shared list on every load. It is
                                // held in this local, not in the adapter field.
                                ServiceAdapter adapter = new ServiceAdapter(Servicechecklist.this, serviceModelList);
                                recyclerView.setAdapter(adapter);


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        loadingDialog.dismiss();
                    }
                });

    }



    /**
     * Click handler that passes the stored location and the registration picked in the spinner on
     * to ServiceBooking.
     */
    public void bookService(View view) {
        Toast.makeText(this, "you are booking service now...", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(Servicechecklist.this, ServiceBooking.class);
        intent.putExtra("lat", String.valueOf(str_lat));
        intent.putExtra("lon", String.valueOf(str_lon));
        intent.putExtra("reg_number", reg_number);
        startActivity(intent);
    }

}
