/*
 * Lets a signed-in user change the stored phone number and, for role 0, the next-of-kin contact,
 * and leads on to the work-profile and shop-services screens. onCreate reads id, role and phone
 * from the login preferences, and the role decides which controls are visible. btnUpdt validates
 * the fields and calls updt, which posts phone, user_id and next_kin to the update-profile
 * endpoint. On success the new phone is saved back to the preferences and the screen closes;
 * errors appear as toasts.
 */
package com.dorrevel.mcarfix.authentication;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.dorrevel.mcarfix.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProfile extends AppCompatActivity {

    EditText phoneTxt, nokTxt;
    SharedPreferences sp;
    /**
     * user_id is read once in onCreate and sent with every update, while phone and nok hold the
     * latest trimmed field values.
     */
    String phone, nok, user_id;
    SweetAlertDialog progressDialog, errorDialog;
    /**
     * Compared as text, so the stored role must be the exact string such as 0 or 2.
     */
    String role = "";
    Button btnShopServe;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);

        AndroidNetworking.initialize(this.getApplicationContext());
        progressDialog = new SweetAlertDialog(UpdateProfile.this, SweetAlertDialog.PROGRESS_TYPE);
        sp = getSharedPreferences("login", MODE_PRIVATE);
        phoneTxt = findViewById(R.id.phoneno);
        nokTxt = findViewById(R.id.nok);
        btnShopServe = findViewById(R.id.btnShopServe);
        // A missing key yields an empty string, so an update is sent with an empty user_id if none
        // was saved.
        user_id = sp.getString("id", "");
        role = sp.getString("role", "");
        // Only role 0 has the next-of-kin field revealed here; for other roles it keeps whatever
        // visibility the layout gives it.
        if (TextUtils.equals(role, "0")){
            nokTxt.setVisibility(View.VISIBLE);
        }


        // The shop-services button can only be revealed when the preferences hold an email key.
        if(sp.contains("email")){

            // Roles 1, 5 and 6 have no break and fall through into case 2, so all four roles show
            // the button, and any other role leaves the layout's visibility unchanged.
            switch (role){
                case "1":
                case "5":
                case "6":
                    btnShopServe.setVisibility(View.VISIBLE);

                case "2":
                    btnShopServe.setVisibility(View.VISIBLE);
                    break;

            }

        }


        // Prefills the field with the saved phone, so submitting without changes sends the same
        // number again.
        phone = sp.getString("phone", "");
        phoneTxt.setText(phone);
    }



    /**
     * Only the connectivity check guards these navigation buttons; nothing is sent from this
     * screen by them.
     */
    public void btnWorkUpdate(View view) {
        if(checkInternet(this)){

            Intent next = new Intent(UpdateProfile.this, WorkProfile.class);
            startActivity(next);
        }else {

            errorDialog= new SweetAlertDialog ( UpdateProfile.this
                    , SweetAlertDialog.WARNING_TYPE );

            errorDialog.setTitleText("Check your internet connection and try again");
            errorDialog.setCancelable(false);
            errorDialog.show();
        }
    }

    public void btnShopServe(View view) {
        if(checkInternet(this)){

            Intent next = new Intent(UpdateProfile.this, UpdateShopServices.class);
            startActivity(next);
        }else {

            errorDialog= new SweetAlertDialog ( UpdateProfile.this
                    , SweetAlertDialog.WARNING_TYPE );

            errorDialog.setTitleText("Check your internet connection and try again");
            errorDialog.setCancelable(false);
            errorDialog.show();
        }

    }

    public void btnUpdt(View view) {
        phone = phoneTxt.getText().toString().trim();
        nok = nokTxt.getText().toString().trim();

        // Both fields empty is rejected first. After that the phone alone is required and next of
        // kin is optional.
        if(TextUtils.isEmpty(phone) && TextUtils.isEmpty(nok)) {

            errorDialog = new SweetAlertDialog(UpdateProfile.this, SweetAlertDialog.WARNING_TYPE);
            errorDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            errorDialog.setTitleText("Fields cannot be empty");
            errorDialog.setCancelable(false);
            errorDialog.show();

        }else{

            if (!TextUtils.isEmpty(phone)){

                // In this branch nok is empty, so passing an empty string sends the same value
                // that passing nok would.
                if (TextUtils.isEmpty(nok)){


                    if (checkInternet(this)){

                        if(phoneValidation(phone)){

                            updt(phone, "");

                        }else {

                            errorDialog = new SweetAlertDialog(UpdateProfile.this, SweetAlertDialog.WARNING_TYPE);
                            errorDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                            errorDialog.setTitleText("Please enter a valid phone number");
                            errorDialog.setCancelable(false);
                            errorDialog.show();
                        }



                    }else {

                        errorDialog = new SweetAlertDialog(UpdateProfile.this, SweetAlertDialog.WARNING_TYPE);
                        errorDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                        errorDialog.setTitleText("Check your internet connection and try again");
                        errorDialog.setCancelable(false);
                        errorDialog.show();
                    }

                }else {

                    if (checkInternet(this)){

                        if(phoneValidation(phone)){

                            // The phone is format-checked, but nok is sent as typed with no format
                            // check.
                            updt(phone, nok);

                        }else {

                            errorDialog = new SweetAlertDialog(UpdateProfile.this, SweetAlertDialog.WARNING_TYPE);
                            errorDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                            errorDialog.setTitleText("Please enter a valid phone number");
                            errorDialog.setCancelable(false);
                            errorDialog.show();
                        }


                    }else {

                        errorDialog = new SweetAlertDialog(UpdateProfile.this, SweetAlertDialog.WARNING_TYPE);
                        errorDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                        errorDialog.setTitleText("Check your internet connection and try again");
                        errorDialog.setCancelable(false);
                        errorDialog.show();
                    }
                }


            }else {

                errorDialog = new SweetAlertDialog(UpdateProfile.this, SweetAlertDialog.WARNING_TYPE);
                errorDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                errorDialog.setTitleText("Phone number cannot be empty");
                errorDialog.setCancelable(false);
                errorDialog.show();

            }

        }
    }


    /**
     * The caller has already validated mPhone, and updt sends it as given along with the user_id
     * loaded in onCreate.
     */
    public void updt(String mPhone, String mNOK){
        progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDialog.setTitleText("Updating details..." );
        progressDialog.show();

        AndroidNetworking.post(getString(R.string.server_url) + "/api/update-profile")
                .addBodyParameter ( "phone", mPhone )
                .addBodyParameter ( "user_id", user_id )
                .addBodyParameter ( "next_kin", mNOK )
                .setPriority (Priority.MEDIUM )
                .build ()
                .getAsJSONObject ( new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        progressDialog.dismiss ();
                        // When success is false or missing, only the progress dialog is dismissed
                        // and the screen stays open.
                        boolean check =response.optBoolean ( "success",false );

                        if (check){

                            try {
                                JSONObject message = response.getJSONObject ( "message" );
                                // The toast shows message.next_service, so if that key is absent
                                // the toast is empty.
                                String nextService = message.optString ( "next_service","" );
                                Toast.makeText(UpdateProfile.this, nextService, Toast.LENGTH_SHORT ).show();

                                SharedPreferences.Editor ed = sp.edit();
                                // Only the phone is stored locally; the next-of-kin value is never
                                // written to preferences.
                                ed.putString("phone", mPhone);
                                ed.apply();

                                // Closes this screen through the default back behaviour once the
                                // new phone is saved.
                                UpdateProfile.super.onBackPressed();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                    @Override
                    public void onError(ANError anError) {
                        progressDialog.dismiss ();

                        try {
                            JSONObject obj = new JSONObject(String.valueOf(anError.getErrorBody()));

                            // If message is an object rather than text, optString returns its JSON
                            // text, and that is shown as it is.
                            String error = obj.optString("message", "An error occurred, please try again");

                            Toast.makeText(UpdateProfile.this, error, Toast.LENGTH_SHORT).show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Covers a missing or non-JSON error body: String.valueOf(null) gives
                            // the text null, which fails to parse as an object.
                            Toast.makeText(UpdateProfile.this, "An error occurred, please try again", Toast.LENGTH_SHORT).show();
                        }
                    }
                } );
    }

    public boolean checkInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //We get active connections
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    private boolean phoneValidation(String phone)
    {
        Pattern pattern;
        Matcher matcher;
        //This is the regular exp to validate the phone number
        final String FONE_PATTERN ="^[0-9]{10,}+$";
        pattern = Pattern.compile(FONE_PATTERN);
        if(phone == null)
            return false;
        matcher = pattern.matcher(phone);
        return matcher.matches();
    }

}
