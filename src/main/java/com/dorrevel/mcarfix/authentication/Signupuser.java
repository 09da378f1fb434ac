/*
 * Collects a new user's sign-up details, checks them on the device in a fixed order, and posts
 * them to the server's register-user endpoint. registerUsr reads the form and runs the checks in
 * this order: required fields, connectivity, email, phone, password match, then password format.
 * It stops at the first failure and shows a warning dialog. When a next-of-kin contact is given,
 * an alert asks whether to notify that contact before usrRegister sends the request, and the
 * choice becomes the notify value. A successful response clears the login preferences and opens
 * Login. An error response becomes a toast listing the email and phone messages.
 */
package com.dorrevel.mcarfix.authentication;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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

public class Signupuser extends AppCompatActivity {

    /**
     * Handle to the login preferences file; this screen only ever clears it, after a successful
     * registration.
     */
    SharedPreferences sp;
    /**
     * Bound once in onCreate; registerUsr reads and trims each field on every tap.
     */
    private EditText usrnameTxt, usrphoneTxt,usrNextKin, usrpassTxt, usrCpassTxt, emailTxt, usrMAK;
    private CheckBox terms;
    /**
     * progressDialog is built once in onCreate and reused by every usrRegister call, while
     * errorDialog and selectedDialog are replaced with a new instance each time one is shown.
     */
    SweetAlertDialog progressDialog,selectedDialog,errorDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // Sets up the networking library that the request in usrRegister depends on, so it has to
        // run before any registration is sent.
        AndroidNetworking.initialize(this.getApplicationContext());
        sp= getSharedPreferences("login", MODE_PRIVATE);
        progressDialog = new SweetAlertDialog(Signupuser.this, SweetAlertDialog.PROGRESS_TYPE);
        usrnameTxt = findViewById(R.id.usrname);
        usrphoneTxt = findViewById(R.id.usrphone);
        emailTxt = findViewById(R.id.usremail);
        usrpassTxt = findViewById(R.id.usrpass);
        usrCpassTxt = findViewById(R.id.usrconpass);
        usrNextKin = findViewById(R.id.usrkin);
        usrMAK = findViewById(R.id.usrmak);

    }

    /**
     * Returns to the previous screen through the default back behaviour.
     */
    public void bucky(View view) {
        super.onBackPressed();
    }

    public void terms(View view) {
        // Opens the terms page in whichever installed app handles the link.
        goToUrl ( "https://portal.example/terms");
    }
    private void goToUrl (String url) {
        Uri uriUrl = Uri.parse(url);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        // If no installed app can view the URI, startActivity throws ActivityNotFoundException,
        // and nothing here catches it.
        startActivity(launchBrowser);
    }

    /**
     * Every value is trimmed, so a field holding only spaces counts as empty. Next of kin and the
     * MAK number are optional because they are left out of the required check below.
     */
    public void registerUsr(View view) {
        String usrname =usrnameTxt.getText().toString().trim ();
        String usrphone =usrphoneTxt.getText().toString().trim ();
        String usrpass =usrpassTxt.getText().toString().trim ();
        String usremail =emailTxt.getText().toString().trim ();
        String usrCpass = usrCpassTxt.getText().toString().trim ();
        String usrkin = usrNextKin.getText().toString().trim ();
        String usermak = usrMAK.getText().toString().trim ();


        // Only name, phone, email and both passwords are required. The nested checks that follow
        // run in order, and only the first failure is reported.
        if (!usrname.isEmpty()  && !usrphone.isEmpty()  && !usremail.isEmpty()  && !usrpass.isEmpty()  && !usrCpass.isEmpty()){

            if (checkInternet (this)){

                if (emailValidation (usremail)){

                    if (phoneValidation (usrphone)){

                        if (usrpass.equals (usrCpass)){

                            // Reached only after the two passwords match, so validating one
                            // validates both.
                            if (passwordValidation (usrpass)){


                               // With no emergency contact there is nothing to notify, so the
                               // request goes out at once with notify set to no.
                               if (TextUtils.isEmpty ( usrkin ) ){

                                   // role is always sent as 0 from this screen.
                                   usrRegister (usrname, usrphone, usremail, usrpass, usrCpass, usrkin, "0", "no" , usermak);

                               }else{

                                   // The request waits for the user's choice. Yes sends notify=yes
                                   // and No sends notify=no. Call only opens the dialer without
                                   // registering, so the user must tap register again.
                                   new AlertDialog.Builder(Signupuser.this)
                                           .setMessage("Do you want AutoHelp to notify your emergency contact?")
                                           .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                               @Override
                                               public void onClick(DialogInterface dialog, int which) {
                                                   usrRegister (usrname, usrphone, usremail, usrpass, usrCpass, usrkin, "0", "yes" , usermak);
                                               }
                                           })
                                           .setNeutralButton(R.string.call, new DialogInterface.OnClickListener() {
                                               @Override
                                               public void onClick(DialogInterface dialog, int which) {
                                                   // Reads the field again untrimmed instead of using
                                                   // usrkin, so any surrounding spaces go into the tel:
                                                   // URI.
                                                   String phoneNo = usrNextKin.getText().toString();
                                                   Intent dial = new Intent(Intent.ACTION_DIAL);
                                                   dial.setData(Uri.parse("tel:" + phoneNo));
                                                   startActivity(dial);

                                               }
                                           })
                                           .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                               @Override
                                               public void onClick(DialogInterface dialog, int which) {

                                                   usrRegister (usrname, usrphone, usremail, usrpass, usrCpass, usrkin, "0", "no" , usermak);

                                               }
                                           })
                                           .show();

                               }

                            }else{
                                // Also shown when the password contains a character outside the
                                // allowed set, such as a space, even if it is long enough, because
                                // passwordValidation checks both length and characters.
                                errorDialog= new SweetAlertDialog ( Signupuser.this
                                        , SweetAlertDialog.WARNING_TYPE );
                                errorDialog.setTitleText("Password should be at least 6 characters long");
                                errorDialog.setCancelable(false);
                                errorDialog.show();
                                Toast.makeText(Signupuser.this, "Password should be at least 6 characters long", Toast.LENGTH_SHORT ).show();


                            }

                        }else{

                            errorDialog = new SweetAlertDialog(Signupuser.this, SweetAlertDialog.WARNING_TYPE);
                            errorDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                            errorDialog.setTitleText("Password and Confirm Password don't match");
                            errorDialog.setCancelable(false);
                            errorDialog.show();


                        }

                    }else{

                        errorDialog = new SweetAlertDialog(Signupuser.this, SweetAlertDialog.WARNING_TYPE);
                        errorDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                        errorDialog.setTitleText("Error, please enter a valid phone number");
                        errorDialog.setCancelable(false);
                        errorDialog.show();
                    }

                }else{

                    errorDialog = new SweetAlertDialog(Signupuser.this, SweetAlertDialog.WARNING_TYPE);
                    errorDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                    errorDialog.setTitleText("Error, Invalid Email format");
                    errorDialog.setCancelable(false);
                    errorDialog.show();
                }


            }else{

                errorDialog = new SweetAlertDialog(Signupuser.this, SweetAlertDialog.WARNING_TYPE);
                errorDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                errorDialog.setTitleText("Error, please check your internet connection and try again");
                errorDialog.setCancelable(false);
                errorDialog.show();
            }

        }else{

            errorDialog= new SweetAlertDialog ( Signupuser.this
                    , SweetAlertDialog.WARNING_TYPE );
            errorDialog.setTitleText("Please fill all fields");
            errorDialog.setCancelable(false);
            errorDialog.show();
            Toast.makeText(Signupuser.this, "Please fill all fields", Toast.LENGTH_SHORT ).show();

        }



    }

    /**
     * Returns true when there is an active network that is connected or still connecting. A
     * network that is only connecting passes, so the request can still fail later in onError.
     */
    public boolean checkInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //We get active connections
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Clearing the task leaves Login as the only activity, and finish() makes sure back does not
     * return to this form.
     */
    public void btnlog(View view) {
        Intent m = new Intent(Signupuser.this, Login.class);
        m.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(m);
        finish();
    }

    /**
     * method to check for valid user input email
     * **/
    private boolean emailValidation(String mailAddress)
    {
        Pattern pattern;
        Matcher matcher;
        //This is the regular exp to validate the email address
        final String EMAIL_PATTERN ="^[a-zA-Z0-9_+&*-]+(?:\\."+"[a-zA-Z0-9_+&*-]+)*@" +"(?:[a-zA-Z0-9-]+\\.)+[a-z"+ "A-Z]{2,7}$";
        pattern = Pattern.compile(EMAIL_PATTERN);
        if(mailAddress == null)
            return false;
        matcher = pattern.matcher(mailAddress);
        return matcher.matches();
    }

    /**
     * method to check for valid user input phone
     * **/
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

    /**
     * method to check for valid user input password
     * **/
    private boolean passwordValidation(String mPassword)
    {
        Pattern pattern;
        Matcher matcher;
        //This is the regular exp to validate the password
        final String PASSWORD_PATTERN ="^[a-zA-Z0-9#?!@$%^&*+]{6,}+$";
        pattern = Pattern.compile(PASSWORD_PATTERN);
        if(mPassword == null)
            return false;
        matcher = pattern.matcher(mPassword);
        return matcher.matches();
    }

    /**
     * usrCpass is sent as cpassword even though registerUsr has already checked that it equals
     * usrpass.
     */
    public void usrRegister(String usrname, String usrphone, String usremail, String usrpass, String usrCpass, String usrkin, String role, String notify, String makNum){

        progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDialog.setTitleText("Registering ..." );
        progressDialog.setCancelable(false);
        // Not cancelable, so the user cannot dismiss it; both callbacks dismiss it before doing
        // anything else.
        progressDialog.show();

        AndroidNetworking.post(getString(R.string.server_url) + "/api/register-user")
                .addBodyParameter ( "fullname", usrname )
                .addBodyParameter ( "phone", usrphone )
                .addBodyParameter ( "email", usremail )
                .addBodyParameter ( "password", usrpass )
                .addBodyParameter ( "cpassword", usrCpass )
                .addBodyParameter ( "next_kin", usrkin )
                .addBodyParameter ( "role", role )
                .addBodyParameter ( "notify", notify )
                .addBodyParameter ( "mak_number", makNum )
                .setPriority (Priority.HIGH )
                .build ()
                .getAsJSONObject ( new JSONObjectRequestListener () {
                    @Override
                    public void onResponse(JSONObject response) {

                        progressDialog.dismiss ();

                        try {
                            // A missing or non-boolean success counts as false. In that case only
                            // the progress dialog closes and nothing else is shown.
                            boolean check =response.optBoolean ( "success",false );

                            if (check){

                                response.getJSONObject ( "message" );

                                selectedDialog =new SweetAlertDialog (Signupuser.this, SweetAlertDialog.SUCCESS_TYPE);
                                selectedDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                                selectedDialog.setTitleText("Registration successful" );
                                selectedDialog.setCancelable(false);
                                selectedDialog.show();

                                Toast.makeText(Signupuser.this, "Registration successful", Toast.LENGTH_SHORT ).show();

                                // Removes every key in the login preferences, so no earlier
                                // session data carries over into Login.
                                SharedPreferences.Editor edt = sp.edit();
                                edt.clear ();
                                edt.apply ();

                                // This activity is not finished, so pressing back from Login
                                // returns here.
                                Intent mb = new Intent(Signupuser.this, Login.class);
                                startActivity(mb);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    @Override
                    public void onError(ANError anError) {
                        progressDialog.dismiss ();

                        try {
                            // With no error body, String.valueOf gives the text null, which is not
                            // a JSON object, so the catch runs and no toast appears.
                            JSONObject jsonObject = new JSONObject (String.valueOf(anError.getErrorBody ()));
                            JSONObject message = jsonObject.getJSONObject ( "message" );
                            // Only the email and phone entries are read, so errors the server
                            // reports for any other field are not shown.
                            String email = message.optString ( "email","" );
                            String phone = message.optString ( "phone","" );

                            StringBuilder b = new StringBuilder ();

                            String [] arr = {email, phone};

                            for (int i = 0; i < 2; i++) {
                                if (!arr[i].isEmpty ()) {
                                    String string = arr[i];
                                    // Strips everything except word characters, dots, @ and
                                    // whitespace. For example, an array value read as ["Email
                                    // taken."] becomes Email taken.
                                    string = string.replaceAll ( "[^\\w\\.\\@\\s]", "" );
                                    b.append ( string );
                                    // Messages are joined with tabs, so both can share one toast
                                    // line.
                                    b.append ( "\t" );
                                }

                            }


                            // If both entries were empty the builder is still empty, and the toast
                            // shows no text.
                            Toast.makeText(Signupuser.this,b, Toast.LENGTH_LONG ).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } );
    }

}
