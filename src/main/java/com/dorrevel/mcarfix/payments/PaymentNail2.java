/*
 * Runs a payment screen for either a car payment or an account subscription, chosen by the
 * "trial_version" intent extra. After the phone number is validated and the network is confirmed,
 * one POST starts the payment on the server and a one-shot Timer later asks the server for the
 * payment status. The account flow checks once after 30 seconds; the car flow checks after 3
 * seconds and repeats on network errors while the screen exists. The status reply goes to
 * displayDialog, which stores the outcome in the "mpesa_status" preferences and, on success, moves
 * on to the next screen. Progress dialogs are held in fields so the delayed status callbacks can
 * dismiss them.
 */
package com.dorrevel.mcarfix.payments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.activities.Dashboardnav;
import com.dorrevel.mcarfix.activities.Transactions;
import com.dorrevel.mcarfix.authentication.RegisterVehicle;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentNail2 extends AppCompatActivity {
    /**
     * trial_version picks the payment flow and fromClass picks where a successful car payment
     * leads. Both come from intent extras and may be null if the caller did not set them. phone
     * starts from the saved login and is replaced by the edited field on each pay attempt.
     */
    String trial_version, user_id, amount, phone, fromClass = "";
    SharedPreferences sp;
    TextView tvkshfive;
    /**
     * pDialog1 is shown by payAccount and payCar and dismissed by the status-check callbacks.
     * progressDialog is created once and reused by both POST requests.
     */
    SweetAlertDialog pDialog1, errorDialog, progressDialog, pDialog, selectedDialog;
    /**
     * Holds the last payment outcome under the key "mpesa_status". Only displayDialog writes it,
     * through editor.
     */
    SharedPreferences mpesa_status;
    SharedPreferences.Editor editor;
    /**
     * Nothing in this class reads or writes loop_check.
     */
    int loop_check = 0;
    TextView etphonetxt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paymentnail2);

        tvkshfive = findViewById(R.id.tvkshfive);
        etphonetxt = findViewById(R.id.etphone);
        // Initialising here makes sure the networking library is ready before any button handler
        // sends a request.
        AndroidNetworking.initialize(getApplicationContext());
        progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        sp = getSharedPreferences("login", MODE_PRIVATE);
        mpesa_status = getSharedPreferences("mpesa_status", MODE_PRIVATE);
        editor = mpesa_status.edit();
        // Both values default to "" when no login was saved. An empty user_id is still sent and
        // appended to the status URLs.
        user_id = sp.getString("id", "");
        phone = sp.getString("phone", "");
        Intent intent = getIntent();
        amount = intent.getStringExtra("amount");
        trial_version = intent.getStringExtra("trial_version");
        fromClass = intent.getStringExtra("classType");
        tvkshfive.setText(amount);

        // Pre-fills the saved phone so the user can pay without typing it. payTrialVersion reads
        // whatever the field holds at tap time.
        etphonetxt.setText(phone);
        BottomNavigationView navView = findViewById(R.id.navigation);

        navView.setOnNavigationItemSelectedListener
                (mOnNavigationItemSelectedListener);
        navView.setItemIconTintList(null);
    }

    /**
     * Called from the layout as an onClick handler. It builds a new full-screen dialog on every
     * tap, and only the close icon dismisses it.
     */
    public void helpAid(View view) {
        Dialog myDialog = new Dialog(this);
        myDialog.setContentView(R.layout.activity_help);
        final ImageView closePop = myDialog.findViewById(R.id.closePop);
        final TextView overView = myDialog.findViewById(R.id.overView1);
        final TextView beneFits = myDialog.findViewById(R.id.beneFits1);
        final TextView instruction = myDialog.findViewById(R.id.instructions1);

        overView.setText(R.string.lorem);
        beneFits.setText(R.string.lorem);
        instruction.setText(R.string.lorem);

        closePop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.dismiss();
            }

        });
        // The transparent background and MATCH_PARENT layout let the help layout's own drawing
        // fill the screen.
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        myDialog.show();

    }

    /**
     * Opens the dashboard or transaction list on top of this screen. This activity stays on the
     * back stack.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.nav_dash:
                    Intent intent1 = new Intent(PaymentNail2.this, Dashboardnav.class);
                    startActivity(intent1);
                    break;
                case R.id.nav_sub:
                    Intent inten = new Intent(PaymentNail2.this, Transactions.class);
                    startActivity(inten);
                    break;
            }
            // Returning false tells BottomNavigationView not to mark the tapped item as selected,
            // so the bar never shows one of its tabs as the current screen.
            return false;
        }
    };

    /**
     * Entry point for the pay button. The checks run in order: a non-empty phone number that
     * passes phoneValidation, then connectivity, then trial_version. A trial_version other than
     * "car" or "account", including null, passes both checks and does nothing.
     */
    public void payTrialVersion(View view) {
        phone = etphonetxt.getText().toString().trim();
        if (!TextUtils.isEmpty(phone) && phoneValidation(phone)) {
            //checking users Internet, for connection....
            if (checkInternet(this)) {
                if (TextUtils.equals(trial_version, "car")) {
                   payForCar(view);
                } else if (TextUtils.equals(trial_version, "account")) {
                    payAccount();
                }

            } else {
                errorDialog = new SweetAlertDialog(PaymentNail2.this, SweetAlertDialog.ERROR_TYPE);
                errorDialog.setTitleText("Error, Please check your internet and try again");
                errorDialog.setCancelable(false);
                errorDialog.show();
            }

        } else {
            //Invalid phone number or empty phone number
            errorDialog = new SweetAlertDialog(PaymentNail2.this, SweetAlertDialog.ERROR_TYPE);
            errorDialog.setTitleText("Dear customer, the phone number you've entered is invalid");
            errorDialog.setCancelable(false);
            errorDialog.show();

        }
    }

    /**
     * Sends the subscription request, then shows the long-wait dialog right away without waiting
     * for the POST reply. The status check therefore runs 30 seconds after the tap, whatever the
     * POST returned.
     */
    private void payAccount() {
        pay4Account();
        pDialog1 = new SweetAlertDialog(PaymentNail2.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog1.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog1.setTitleText("Payment being processed, this can take up to 30 seconds please wait..");
        pDialog1.setCancelable(true);
        pDialog1.setCanceledOnTouchOutside(false);
        pDialog1.show();
        final Timer timer2 = new Timer();
        // TimerTask runs on the Timer's background thread. runOnUiThread moves the status check
        // onto the main thread, where its dialogs and callbacks touch views.
        timer2.schedule(new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        //check payment after 30 seconds
                        checkPaymentAccount();
                    }
                });
                // Cancelling ends this one-shot Timer's thread once the task has fired. Otherwise
                // every payment attempt would leave an idle thread behind.
                timer2.cancel(); //this will cancel the timer of the system
            }
        }, 30000);
    }

    /**
     * Shows the wait dialog and starts polling. The dialog stays up until checkPaymentCar gets any
     * server response; network errors keep it showing through the retries.
     */
    public void payCar() {
        pDialog1 = new SweetAlertDialog(PaymentNail2.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog1.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog1.setTitleText("Payment being processed, this can take up to 30 seconds please wait..");
        pDialog1.setCancelable(true);
        pDialog1.setCanceledOnTouchOutside(false);
        pDialog1.show();
        Log.d("defcon", "payCar: checking payment->>");
        loopCheckMain();
    }

    /**
     * Schedules a single checkPaymentCar 3 seconds from now on a fresh Timer. checkPaymentCar
     * calls back into this method on error, which makes a retry loop with one new Timer per
     * attempt.
     */
    public void loopCheckMain() {
        final Timer timer2 = new Timer();
        timer2.schedule(new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        //check payment after 3 seconds
                        checkPaymentCar();
                    }
                });
                timer2.cancel(); //this will cancel the timer of the system
            }
        }, 3000);
    }
    //check if Internet connection is active or not
    public boolean checkInternet(Context context) {
        // getActiveNetworkInfo returns null when no network is active, and the null test covers
        // that. "Connecting" counts as online, so a request may still fail later.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Layout onClick handler for the back control. It goes straight to the superclass back
     * behaviour.
     */
    public void bucky(View view) {
        super.onBackPressed();
    }

    private void pay4Account() {
        progressDialog.setTitleText("Loading ...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        // The request body carries user_id, phone and amount as form fields. The payment prompt
        // itself is triggered on the server side.
        AndroidNetworking.post(getString(R.string.server_url) + "/api/promotion/subscribe/100")
                .addBodyParameter("user_id", user_id)
                .addBodyParameter("phone", phone)
                .addBodyParameter("amount", amount)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();

                        // A reply without "success", or with false, only closes the loader and
                        // shows nothing. The user then learns the outcome from the later status
                        // check.
                        if (response.optBoolean("success", false)) {
                            selectedDialog = new SweetAlertDialog(PaymentNail2.this, SweetAlertDialog.SUCCESS_TYPE);
                            selectedDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                            selectedDialog.setTitleText("You'll be redirected to M-PESA menu shortly");
                            selectedDialog.setCancelable(false);
                            selectedDialog.show();

                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        progressDialog.dismiss();
                        try {
                            // String.valueOf turns a null error body into the text "null", which
                            // fails to parse. The JSONException is caught and no toast appears.
                            // The same happens when "message" is missing or is not an object.
                            JSONObject errorBody = new JSONObject(String.valueOf(error.getErrorBody()));
                            // Expects a body like {"message":{"0":"text"}}, which shows "text". If
                            // the "0" key is absent, the generic retry message is shown instead.
                            String messages = errorBody.getJSONObject("message").optString("0", "Something went wrong, please try again");
                            Toast.makeText(PaymentNail2.this, "" + messages, Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });
    }

    /**
     * Re-reads the phone field so pay4Car sends the number as typed, trimmed. It then starts the
     * POST and the polling together, so the two progress dialogs can be on screen at the same
     * time.
     */
    public void payForCar(View view) {
        phone = etphonetxt.getText().toString().trim();
        Toast.makeText(this, "Please wait..Processing", Toast.LENGTH_SHORT).show();
        pay4Car();
        payCar();

    }

    private void pay4Car() {
        progressDialog.setTitleText("Loading ...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        AndroidNetworking.post(getString(R.string.server_url) + "/api/payments/car-payment")
                .addBodyParameter("user_id", user_id)
                .addBodyParameter("phone", phone)
                .addBodyParameter("amount", amount)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();

                        // Same handling as the account request. Only the success text differs,
                        // telling the user to come back with the device's back action after
                        // paying.
                        if (response.optBoolean("success", false)) {
                            selectedDialog = new SweetAlertDialog(PaymentNail2.this, SweetAlertDialog.SUCCESS_TYPE);
                            selectedDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                            selectedDialog.setTitleText("You'll be redirected to M-PESA menu shortly, upon finishing the transaction in M-PESA, click your device back option to return to app.");
                            selectedDialog.setCancelable(false);
                            selectedDialog.show();
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        progressDialog.dismiss();
                        try {
                            JSONObject errorBody = new JSONObject(String.valueOf(error.getErrorBody()));
                            String messages = errorBody.getJSONObject("message").optString("0", "Something went wrong, please try again");
                            Toast.makeText(PaymentNail2.this, "" + messages, Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });
    }

    /**
     * The pattern needs the whole string to be at least ten ASCII digits. "0123456789" matches,
     * while "+254123456789" and "012 345 678" fail on the plus sign and spaces. The null check is
     * defensive, because the caller already rejects empty text.
     */
    private boolean phoneValidation(String phonetop) {
        Pattern ptrn = Pattern.compile("^[0-9]{10,}+$");
        if (phonetop == null) return false;
        Matcher match = ptrn.matcher(phonetop);
        return (match.matches());
    }

    /**
     * A single status request with no retry. Both a false "success" and a network error end up as
     * the failure dialog.
     */
    private void checkPaymentAccount() {
        AndroidNetworking.get(getString(R.string.server_url) + "/api/promotion/check/payment/status/" + user_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            pDialog1.dismiss();
                            boolean successed = response.optBoolean("success", false);
                            // getJSONObject throws when "message" is absent or not an object. The
                            // catch then only logs, and pDialog1 has already been dismissed, so
                            // the user sees no result.
                            JSONObject resultsMain = response.getJSONObject("message");
                            if (successed) {
                                String ksh = resultsMain.optString("amount", "");
                                String refrence = resultsMain.optString("reference", "");
                                displayDialog(ksh, refrence, "account");
                            } else {
                                // "error" is the value displayDialog checks for as the failure
                                // marker. The second argument becomes the failure dialog's body
                                // text.
                                displayDialog("error", "Your transaction was not completed", "account");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        pDialog1.dismiss();
                        displayDialog("error", "Your transaction was not completed", "account");
                    }
                });

    }

    /**
     * Polls the car payment status. A server reply ends the polling either way, and only a network
     * error schedules another try.
     */
    private void checkPaymentCar() {
        AndroidNetworking.get(getString(R.string.server_url) + "/api/payments/check-status/" + user_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            pDialog1.dismiss();
                            boolean successed = response.optBoolean("success", false);
                            JSONObject resultsMain = response.getJSONObject("message");
                            if (successed) {
                                String ksh = resultsMain.optString("amount", "");
                                String refrence = resultsMain.optString("reference", "");
                                displayDialog(ksh, refrence, "car");
                            } else {
                                // On an unsuccessful reply the server's text under message."0" is
                                // toasted; an absent key gives an empty toast. No failure dialog
                                // is shown and mpesa_status is left unchanged.
                                String messageError = resultsMain.optString("0", "");
                                Toast.makeText(PaymentNail2.this, messageError, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        //try again, while the screen is still there
                        Log.d("defcon", "onError: not successful->trying again.....");
                        // isDestroyed stops the 3-second retry loop once the activity is gone.
                        // While it is alive, the retries go on with no upper limit.
                        if (!isDestroyed()) loopCheckMain();
                    }
                });

    }

    /**
     * value is either the paid amount or the marker "error". On the success path value is only
     * used to choose the branch; the reference is what gets displayed. trialModule picks the
     * follow-up screen, and any other value shows no dialog on success.
     */
    public void displayDialog(String value, String reference, String trialModule) {

        if (TextUtils.equals(value, "error")) {
            // The outcome is persisted before any dialog shows, so it survives even if the user
            // leaves without pressing Okay. apply writes asynchronously.
            editor.putBoolean("mpesa_status", false);
            editor.apply();
            pDialog = new SweetAlertDialog(PaymentNail2.this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("Payment failed");
            pDialog.setContentText(reference);
            pDialog.setConfirmText("Okay");
            pDialog.show();
            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();
                }
            });

        } else {
            editor.putBoolean("mpesa_status", true);
            editor.apply();
            pDialog = new SweetAlertDialog(PaymentNail2.this, SweetAlertDialog.SUCCESS_TYPE);
            pDialog.setTitleText("Payment Successful");
            if (TextUtils.equals(trialModule, "car")) {
                // With a reference of "ABC123" the body reads "Reference:  ABC123 " followed by a
                // new line and the prompt. The doubled space comes from the format's separators
                // plus the label's own trailing space.
                pDialog.setContentText(String.format("%s %s %s", "Reference: ", reference, "\nPress 'Okay' to proceed!"));
                pDialog.setConfirmText("Okay");
                pDialog.show();
                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        // A switch on a null String throws NullPointerException, so a missing
                        // "classType" extra is mapped to "" and falls through to the dashboard
                        // default.
                        switch (fromClass == null ? "" : fromClass) {
                            // A first payment continues to vehicle registration. Each branch calls
                            // finish so that going back does not return to this paid screen.
                            case "firstPayment":
                                Intent intent1 = new Intent(PaymentNail2.this, RegisterVehicle.class);
                                startActivity(intent1);
                                finish();
                                break;
                            case "renewalPayment"://intent to dash!
                                Intent intent11 = new Intent(PaymentNail2.this, Dashboardnav.class);
                                startActivity(intent11);
                                finish();
                                break;
                            default:
                                Intent intentDefault = new Intent(PaymentNail2.this, Dashboardnav.class);
                                startActivity(intentDefault);
                                finish();

                        }

                    }
                });

            } else if (TextUtils.equals(trialModule, "account")) {
                pDialog.setContentText(String.format("%s %s %s", "Reference: ", reference, "\nPress 'Okay' to use the app!"));
                pDialog.setConfirmText("Okay");
                pDialog.show();
                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        Intent intent = new Intent(PaymentNail2.this, Dashboardnav.class);
                        // CLEAR_TASK together with NEW_TASK removes every earlier activity in the
                        // task, so the dashboard becomes the root and back leaves the app.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                });

            }
        }

    }

    /**
     * onStart runs each time the activity becomes visible, including on return from another app
     * after paying. The disclaimer is therefore shown again each time, not only on first open.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(R.string.carregdisclamer);
        alertDialog.setTitle(R.string.carregs);
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }


}
