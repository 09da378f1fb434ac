/*
 * Lets the user choose an insurance policy type and a duration from two spinners, then sends that
 * choice to a broker on the server. onCreate reads the user id and car owner id from preferences,
 * and the broker id and type from the launching Intent. The spinner listeners store the chosen
 * strings and show a matching description. gotoAgentBrokerView checks that both choices exist
 * before contactBroker posts them. A success dialog leaves the screen when it is dismissed. A
 * bottom navigation bar opens the dashboard or the subscription screen.
 */
package com.dorrevel.mcarfix.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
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
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.payments.SubscriptionOptions;

import org.json.JSONObject;

public class SelectPolicy extends AppCompatActivity {
    public static final String TAG = "evanso";
    MaterialSpinner matpolicy;
    MaterialSpinner matduration;
    String policyType;
    String policyDuration;
    /**
     * Positions here must line up with R.array.string_array_description, because the policy
     * listener uses one position to index both arrays.
     */
    String[] policies = {"Comprehensive", "Third Party", "Third Party Fire and Theft", "Personal Accident"};
    String[] duration = {"1 month", "1 year"};
    SharedPreferences sharedPreferencesCar;
    SharedPreferences sharedPreferencesUser;
    String car_id;
    String user_id;
    String userType;
    String type;
    String broker_id;
    Button btncan;
    /**
     * Set to true by gotoAgentBrokerView and gotoViewCarDetails. onCreate reads it to decide
     * whether to gray both buttons.
     */
    boolean check = false;
    Button btnSrr;
    SweetAlertDialog selectedDialog;
    SweetAlertDialog errorDialog;

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Only the dashboard and subscription items start an activity; other item ids do
            // nothing.
            switch (item.getItemId()) {
                case R.id.nav_dash:
                    Intent intent0 = new Intent(SelectPolicy.this, Dashboardnav.class);
                    startActivity(intent0);
                    break;
                case R.id.nav_sub:
                    Intent intent5 = new Intent(SelectPolicy.this, SubscriptionOptions.class);
                    startActivity(intent5);
                    break;
            }
            // Returning false means the tapped item is not shown as selected.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_policy);
        matpolicy = findViewById(R.id.policytype);
        matduration = findViewById(R.id.policyduration);
        sharedPreferencesUser = getSharedPreferences("login", MODE_PRIVATE);
        // A missing id defaults to "0". The car owner id below comes from a separate "carOwnerId"
        // preferences file and uses the same default.
        user_id = sharedPreferencesUser.getString("id", "0");
        sharedPreferencesCar = getSharedPreferences("carOwnerId", MODE_PRIVATE);
        car_id = sharedPreferencesCar.getString("carOwnerId", "0");
        btncan = findViewById(R.id.btnCan);
        btnSrr = findViewById(R.id.btnSRR);
        if (check) {
            btnSrr.setBackgroundColor(Color.GRAY);
            btncan.setBackgroundColor(Color.GRAY);
        }

        matpolicy.setItems(policies);
        matduration.setItems(duration);
        final Intent intent = getIntent();
        // userType and type both read the "type" extra; contactBroker sends the type field to the
        // server.
        userType = intent.getStringExtra("type");
        broker_id = intent.getStringExtra("insurance_id");
        type = intent.getStringExtra("type");
        // The description array needs at least as many entries as policies, or picking a later
        // policy throws ArrayIndexOutOfBoundsException.
        final String[] description = getResources().getStringArray(R.array.string_array_description);
        final TextView textView = findViewById(R.id.tvpolicyexplain);
        matpolicy.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // Stores the label, not the position, so the server receives the text itself, e.g.
                // "Third Party".
                policyType = policies[position];
                String message = description[position];
                textView.setText(message);
            }
        });

        matduration.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // Position 0 stores "1 month" and position 1 stores "1 year", both sent unchanged
                // as policy_duration.
                policyDuration = duration[position];
            }
        });
        BottomNavigationView navView = findViewById(R.id.navigation);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Passing null turns off tinting, so the menu icons keep their own colours.
        navView.setItemIconTintList(null);
    }

    public void bucky(View v) {
        // Click handler that leaves the screen through the activity's normal back handling.
        super.onBackPressed();
    }

    public void gotoAgentBrokerView(View v) {
        check = true;
        // TextUtils.isEmpty also treats null as empty. Both fields stay null until their spinner
        // listener runs, so the user must pick from both spinners.
        if (TextUtils.isEmpty(policyType) || TextUtils.isEmpty(policyDuration)) {
            Toast.makeText(this, "Please select your insurance type and the required duration", Toast.LENGTH_LONG).show();
        } else {
            contactBroker(user_id,broker_id,car_id,policyType,policyDuration);
        }

    }
    /**
     * The broker_id parameter is sent as given, while type is read from the field filled in
     * onCreate.
     */
    private void contactBroker(final String user_id, String broker_id, final String car_id, final String policyType, final String policyDuration){

        AndroidNetworking.post(getString(R.string.server_url) + "/api/contact/broker")
                .addBodyParameter("user_id",user_id)
                .addBodyParameter("car_id",car_id)
                .addBodyParameter("type",type)
                .addBodyParameter("broker_id",broker_id)
                .addBodyParameter("policy_type",policyType)
                .addBodyParameter("policy_duration",policyDuration)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // optBoolean defaults to false, so an unsuccessful or malformed response
                        // shows nothing.
                        if(response.optBoolean("success")){
                            selectedDialog = new SweetAlertDialog(SelectPolicy.this, SweetAlertDialog.SUCCESS_TYPE);
                            selectedDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                            selectedDialog.setTitleText("Message sent successfully");
                            selectedDialog.setCancelable(false);
                            selectedDialog.show();
                            // The listener runs however the dialog is dismissed, and returns the
                            // user to the previous screen.
                            selectedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    SelectPolicy.super.onBackPressed();
                                }
                            });
                            Toast.makeText(SelectPolicy.this,"Message sent successfully",Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        // The dialog cannot be cancelled, so the user must confirm it. The screen
                        // stays open so the user can retry.
                        errorDialog = new SweetAlertDialog(SelectPolicy.this, SweetAlertDialog.ERROR_TYPE);
                        errorDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                        errorDialog.setTitleText("An error has occured please try later");
                        errorDialog.setCancelable(false);
                        errorDialog.show();
                        Toast.makeText(SelectPolicy.this,"An error has occured please try later",Toast.LENGTH_SHORT).show();
                    }
                });
    }
    public void gotoViewCarDetails(View v) {
        check = true;
        // Opens the dashboard without closing this activity.
        startActivity(new Intent(this, Dashboardnav.class));
    }
}
