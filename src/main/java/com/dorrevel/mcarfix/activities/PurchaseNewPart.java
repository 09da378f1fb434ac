/*
 * Lets a signed-in user pick one of their registered cars and a part condition, then looks the car
 * up on the server and opens the dealer list with what the order needs. On start it reads the user
 * id and role from the "login" preferences and loads the user's registration numbers into the
 * autocomplete list in the background. The fields intentreg, intentpart and part_cond are shared
 * between the widget listeners and the button handler, so whatever the listeners last wrote is
 * what selectdealer sends. Authorised_Dealers is started only after the car-details request
 * succeeds, while the bottom bar routes to dashboards or subscription screens by role.
 */
package com.dorrevel.mcarfix.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.payments.SubscriptionOptions;
import com.dorrevel.mcarfix.payments.SubscriptionOptions2;
import com.dorrevel.mcarfix.payments.SubscriptionOptionsGarage;
import com.dorrevel.mcarfix.payments.SubscriptionOptionsMechanic;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for choosing a part condition before moving on to dealers; the car, part name, part
 * number and chassis frame come in as intent extras, and the part photo (order_image) is passed on.
 */
public class PurchaseNewPart extends AppCompatActivity {
    /**
     * Opened from the "login" file in onCreate and read again by the navigation listener, which
     * checks it for an "email" key.
     */
    SharedPreferences sp;
    /**
     * Stays empty if the preference is missing, and then no role case in the navigation listener
     * matches.
     */
    String role = "";
    /**
     * intentreg and intentpart start as the launching intent's extras but are overwritten by the
     * text listeners; selectdealer treats a null intentpart as no part.
     */
    String user_id,intentreg,intentpart,intentcframe,intentpnumber;
    String car_type;
    SweetAlertDialog progressDialog, errorDialog;
    TextView tvdate, spinnerMileage, kmormiles;
    String date1;
    AutoCompleteTextView regCar;
    ArrayList<String> regs, spareparts;
    EditText partname;
    /**
     * Index 0 is a placeholder, so spinner positions 0, 1 and 2 map to no change, "new" and "old"
     * in the selection listener.
     */
    String[] condition = {"Select Part Condition", "New", "Used"};
    MaterialSpinner partcondition;
    /**
     * part_cond stays null until a real condition is picked, which is what the empty check in
     * selectdealer catches.
     */
    String car_model, yom, part_cond;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_new_part);
        sp = getSharedPreferences("login", Context.MODE_PRIVATE);
        user_id = sp.getString("id", "");
        role = sp.getString("role", "");
        // Networking is set up before getCarRegs below sends its first request.
        AndroidNetworking.initialize(getApplicationContext());
        progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        tvdate = findViewById(R.id.tvdate);

        partname = findViewById(R.id.etpartname);
        // The part name is display-only here: it is filled from the intent and the user cannot
        // type into it.
        partname.setEnabled(false);
        regCar = findViewById(R.id.etcaregno);
        // Suggestions appear after a single typed character.
        regCar.setThreshold(1);

        spareparts = new ArrayList<>();
        regs = new ArrayList<>();
        spinnerMileage = findViewById(R.id.tvmileagepart);
        kmormiles = findViewById(R.id.kmormiles);
        partcondition = findViewById(R.id.partcondition);
        sp = getSharedPreferences("login", Context.MODE_PRIVATE);
        user_id = sp.getString("id", "");
        // The request is asynchronous, so regs holds only the placeholder when the adapter is
        // built below; the registration numbers are appended to that same list when the response
        // arrives.
        getCarRegs(user_id);

        ArrayAdapter<String> regslist = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, regs);
        regCar.setAdapter(regslist);
        // Picking a suggestion stores it as the registration to look up.
        regCar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int pos,
                                    long id) {
                Object item = parent.getItemAtPosition(pos);
                intentreg = item.toString();
            }
        });

        // Losing focus captures whatever was typed, so a number entered by hand without choosing a
        // suggestion is still used.
        regCar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    intentreg = regCar.getText().toString();
                }
            }
        });


        Intent i = getIntent();
        intentpart = i.getStringExtra("part_name");
        intentreg = i.getStringExtra("reg_number");
        intentpnumber = i.getStringExtra("part_number");
        intentcframe = i.getStringExtra("chasis_frame");
        // This setText runs before the text watcher is attached below, so it does not clear
        // intentreg.
        if (!TextUtils.isEmpty(intentreg)) {
            regCar.setText(intentreg);
        }

        // Also set before its watcher exists; once the watcher is attached, any later change to
        // this field clears intentpart and makes selectdealer report the part as unavailable.
        if (!TextUtils.isEmpty(intentpart)) {
            partname.setText(intentpart);
        }
        partname.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence c, int i, int i1, int i2) {
                intentpart = null;
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        regCar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence c, int i, int i1, int i2) {
                // Cleared here and refilled in afterTextChanged, so after every edit intentreg
                // equals the field's full text, including an empty string.
                intentreg = null;
            }

            @Override
            public void afterTextChanged(Editable s) {
                intentreg = s.toString();
            }

        });
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // A null tint list keeps the menu icons in their own colours instead of one uniform tint.
        navigation.setItemIconTintList(null);


        partcondition.setItems(condition);
        partcondition.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<Object>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                switch (position) {
                    case 0:
                        // the placeholder entry leaves the condition unchanged
                        break;
                    case 1:
                        part_cond = "new";
                        spinnerMileage.setText("Request Mileage from dealer");
                        kmormiles.setText("Part lifespan in Km or Miles");
                        break;
                    case 2:
                        part_cond = "old";
                        spinnerMileage.setText("Mileage Not Applicable");
                        kmormiles.setText("Km/Miles not applicable to old parts");
                        break;
                    // Positions past 2 cannot occur with the three entries set above; any such
                    // position would set "both".
                    default:
                        part_cond = "both";
                }
            }
        });

    }

    /**
     * Button handler. Without a part it shows its dialog and goes no further. Car details are
     * fetched only when a condition is set.
     */
    public void selectdealer(View view) {
        // Checked first: with no part name from the intent, or after the name field changed, the
        // unavailable dialog is shown and no request is made.
        if (intentpart == null) {
            errorDialog = new SweetAlertDialog(PurchaseNewPart.this, SweetAlertDialog.ERROR_TYPE);
            errorDialog.setTitleText("Dear valued customer, this part is currently unavailable. ");
            errorDialog.setCancelable(false);
            errorDialog.show();
            return;
        }

        // Choosing only the placeholder leaves part_cond null, which TextUtils.isEmpty treats as
        // empty.
        if (TextUtils.isEmpty(part_cond)) {
            errorDialog = new SweetAlertDialog(PurchaseNewPart.this, SweetAlertDialog.ERROR_TYPE);
            errorDialog.setTitleText("Please select part condition");
            errorDialog.setCancelable(false);
            errorDialog.show();
        } else {
            // Passes the current registration, which may be an empty string if the field was
            // cleared; the server's answer decides what happens next.
            getCarDetails(intentreg);
        }
    }

    // role "0" is a car owner, "1" a garage and "6" a mechanic
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

            // Both menu items do nothing unless the preferences hold an "email" key, and a role
            // other than "0", "1" or "6" starts no screen.
            switch (item.getItemId()) {
                case R.id.nav_dash:
                    if (sp.contains("email")) {
                        switch (role) {
                            case "0":
                                Intent in = new Intent(PurchaseNewPart.this, Dashboardnav.class);
                                startActivity(in);
                                break;
                            case "1":
                                Intent in2 = new Intent(PurchaseNewPart.this, GarageDashboard.class);
                                startActivity(in2);
                                break;
                            case "6":
                                Intent in3 = new Intent(PurchaseNewPart.this, MechanicDashboard.class);
                                startActivity(in3);
                                break;
                        }
                    }

                    break;

                case R.id.nav_sub:
                    if (sp.contains("email")) {
                        switch (role) {
                            case "0":
                                Intent in = new Intent(PurchaseNewPart.this, SubscriptionOptions.class);
                                startActivity(in);
                                break;
                            case "1":
                                Intent in2 = new Intent(PurchaseNewPart.this, SubscriptionOptionsGarage.class);
                                startActivity(in2);
                                break;
                            case "6":
                                Intent in3 = new Intent(PurchaseNewPart.this, SubscriptionOptionsMechanic.class);
                                startActivity(in3);
                                break;
                        }
                    }
                    break;


            }


            // Returning false tells the bottom bar not to mark the tapped item as selected, even
            // when a screen was started.
            return false;
        }
    };

    public void bucky(View v) {
        // Runs the parent activity's back handling, so a view wired to this method behaves like
        // the system Back button.
        super.onBackPressed();
    }

    /**
     * Formats the current date with the default locale and time zone as a four-digit year,
     * two-digit month and day joined by hyphens, keeps it in date1 and shows it in tvdate; in this
     * class it is called after the car list loads.
     */
    public void populate() {
        DateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        date1 = dateformat.format(date);
        tvdate.setText(date1);
    }

    private void getCarDetails(final String regnumber) {
        // The progressDialog field is reused for each request, so its title and cancel setting are
        // reset here.
        progressDialog.setTitleText("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        AndroidNetworking.post(getString(R.string.server_url) + "/api/car-details")
                .addBodyParameter("reg_number", regnumber)

                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        try {
                            // A missing or false "success" flag counts as failure, since
                            // optBoolean defaults to false.
                            if (response.optBoolean("success", false)) {
                                // getJSONObject throws if "msg" is absent, which lands in the
                                // catch below with the progress dialog already dismissed and no
                                // screen opened.
                                JSONObject details = response.getJSONObject("msg");
                                // A missing make, model or year becomes an empty string rather
                                // than stopping the hand-off.
                                car_type = details.optString("make", "");
                                car_model = details.optString("model", "");
                                yom = details.optString("yom", "");


                                // Forwards the shared fields rather than the regnumber parameter;
                                // both hold the same registration unless a listener changed
                                // intentreg while the request was in flight.
                                Intent in = new Intent(PurchaseNewPart.this, Authorised_Dealers.class);
                                in.putExtra("reg_number", intentreg);
                                in.putExtra("car_type", car_type);
                                in.putExtra("car_model", car_model);
                                in.putExtra("part_condition", part_cond);
                                in.putExtra("yom", yom);
                                in.putExtra("chasis_frame", intentcframe);
                                in.putExtra("part_number", intentpnumber);
                                in.putExtra("part_name", intentpart);
                                // The photo extra is copied straight from the launching intent and
                                // is null if that intent never carried one.
                                in.putExtra("order_image", getIntent().getStringExtra("order_image"));

                                startActivity(in);
                            } else {
                                // On a false success flag the progressDialog field is replaced by
                                // an informational dialog, shown while SubscriptionOptions2 is
                                // opened.
                                progressDialog = new SweetAlertDialog(PurchaseNewPart.this, SweetAlertDialog.NORMAL_TYPE);
                                progressDialog.setTitleText("Please register a car before proceeding ");
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                                Intent in = new Intent(PurchaseNewPart.this, SubscriptionOptions2.class);
                                startActivity(in);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        progressDialog.dismiss();
                        try {
                            // If the error body is not a JSON object holding a "message" object, a
                            // JSONException is thrown and only printed, so no error dialog appears
                            // in that case.
                            final JSONObject errorobject = new JSONObject(String.valueOf(error.getErrorBody()));
                            JSONObject validations = errorobject.getJSONObject("message");
                            String invalidmessage = validations.optString("reg_number", "Car not found. Register your Vehicle First.");

                            errorDialog = new SweetAlertDialog(PurchaseNewPart.this, SweetAlertDialog.ERROR_TYPE);
                            errorDialog.setTitleText("Register Your Vehicle first to use this feature." +
                                    "Register at Service Checklist option on dashboard.");
                            errorDialog.setCancelable(false);
                            errorDialog.show();


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

    }

    private void getCarRegs(String user_id) {
        // Reset on each call so repeated loads do not duplicate entries; the "Select Car"
        // placeholder sits at index 0 ahead of the server's numbers.
        regs.clear();
        regs.add("Select Car");
        progressDialog.setTitleText("Loading ...");
        // This load's progress dialog can be dismissed by the user, unlike the one shown for car
        // details.
        progressDialog.setCancelable(true);
        progressDialog.show();
        AndroidNetworking.post(getString(R.string.server_url) + "/api/my-cars")
                .addBodyParameter("user_id", user_id)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        try {
                            if (response.optBoolean("success", false)) {
                                JSONArray msg = response.getJSONArray("msg");
                                for (int i = 0; i < msg.length(); i++) {
                                    // Each element must hold a "car_registration" object or
                                    // getJSONObject throws, leaving the numbers read so far in
                                    // regs and skipping populate; a missing reg_number adds an
                                    // empty string. For example, two cars give regs a size of
                                    // three, placeholder first.
                                    String carreg = msg.getJSONObject(i).getJSONObject("car_registration").optString("reg_number", "");
                                    regs.add(carreg);
                                }
                                populate();
                            } else {
                                // Falls back to a default text when the server sends no message.
                                String message = response.optString("message", "Car(s) not found");
                                errorDialog = new SweetAlertDialog(PurchaseNewPart.this, SweetAlertDialog.ERROR_TYPE);
                                errorDialog.setTitleText(message);
                                errorDialog.setCancelable(false);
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
                            // A body that is not a JSON object throws here and is only printed, so
                            // no dialog is shown.
                            JSONObject errorresponse = new JSONObject(String.valueOf(error.getErrorBody()));
                            String errormessage = errorresponse.optString("message", "Car(s) not found");
                            errorDialog = new SweetAlertDialog(PurchaseNewPart.this, SweetAlertDialog.ERROR_TYPE);
                            errorDialog.setTitleText(errormessage);
                            errorDialog.setCancelable(false);
                            errorDialog.show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

    }
}
