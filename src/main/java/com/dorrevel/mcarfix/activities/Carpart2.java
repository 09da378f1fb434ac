/*
 * Shows details for one car part named by the "part_name" extra. onCreate posts that name to the
 * server's car-part endpoint, fills the function text, stores the part and location image
 * addresses, and sets resulted to true when the server reports success. The image buttons open
 * Imgpart with one of those addresses only while resulted is true; otherwise they show an error
 * dialog. The purchase button goes to PaymentModes or NewSelectCategory depending on the "regCar"
 * flag in the "login" preferences. A second path starts in onActivityResult with
 * REQUEST_CHECK_SETTINGS: it checks fine location permission, asks for it if needed, and after a
 * four-second delay opens Authorised_Dealers.
 */
package com.dorrevel.mcarfix.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.payments.PaymentModes;
import com.dorrevel.mcarfix.payments.SubscriptionOptions;
import com.dorrevel.mcarfix.views.Imgpart;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Carpart2 extends AppCompatActivity {

    String part_name;
    TextView tvcarpart;
    /**
     * True only after the car-part request has answered with success; imgPart checks it before
     * opening either image, and a failed, errored or unparsable response leaves it false.
     */
    boolean resulted;
    SharedPreferences sp;
    /**
     * Request code that ties the fine-location permission request to onRequestPermissionsResult,
     * which ignores results carrying any other code.
     */
    private static final int PERMISSION_REQUEST_CODE = 500;
    String loc_img,part_img;String img_path;
    String imageType;
    String desc;
    SweetAlertDialog progressDialog,errorDialog;
    TextView txtFun;
    /**
     * Request code matched in onActivityResult; a RESULT_OK for it starts the permission check and
     * the delayed hand-off to Authorised_Dealers.
     */
    private static final int REQUEST_CHECK_SETTINGS = 1;

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.nav_dash:
                    Intent intent=new Intent(Carpart2.this,Dashboardnav.class);
                    startActivity(intent);
                    break;

                case R.id.nav_sub:
                    Intent intent1=new Intent(Carpart2.this,SubscriptionOptions.class);
                    startActivity(intent1);
                    break;
            }
            // Returning false means the tapped item is not shown as selected, so the bar keeps its
            // current highlight while the chosen screen opens on top of this one.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resulted=false;
        setContentView(R.layout.activity_carpart2);
        // progressDialog must exist before getPartDetails, which shows it. sp is assigned after, which
        // is fine because only purr reads it, on a later click.
        progressDialog=new SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE);
        AndroidNetworking.initialize(getApplicationContext());
        tvcarpart=findViewById(R.id.tvcarpart);
        txtFun=findViewById(R.id.tvfun);
        txtFun.setMovementMethod(new ScrollingMovementMethod());
        Intent intent=getIntent();
        // getStringExtra returns null when the extra is absent, and this one value feeds the
        // title, the car-part request and the later intents alike.
        part_name=intent.getStringExtra("part_name");
        tvcarpart.setText(part_name);
        getPartDetails(part_name);
        sp=getSharedPreferences("login", Context.MODE_PRIVATE);
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        navigation.setItemIconTintList(null);

    }
    /**
     * Finishes this screen the same way the back key does.
     */
    public void bucky(View view) {
        super.onBackPressed();
    }

    private void getPartDetails(String part) {
        // Set before the request so that a failed or unparsable response leaves empty strings
        // rather than null in the fields imgPart passes on.
        loc_img="";part_img="";desc="";

        progressDialog.setTitleText("Loading ...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        AndroidNetworking.post(getString(R.string.server_url) + "/api/car-part")
                .addBodyParameter("part_name",part)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Dismissed first so the dialog closes even when parsing below throws.
                            progressDialog.dismiss();
                            boolean success = response.optBoolean("success", false);
                            // Read before the success check, so a response without a "message"
                            // object throws here whatever success says; the exception is caught
                            // and resulted keeps its false value.
                            JSONObject messageObj = response.getJSONObject("message");
                            if (success) {
                                JSONObject jsonObject = messageObj.getJSONObject("part");
                                // Missing keys fall back to empty strings; for example, a part
                                // object with only "function" still sets resulted true, and the
                                // image buttons then open Imgpart with an empty address.
                                loc_img = jsonObject.optString("location_image", "");
                                part_img = jsonObject.optString("part_image", "");
                                desc = jsonObject.optString("function", "");
                                txtFun.setText(desc);
                                resulted = true;

                            } else {
                                resulted=false;
                            }
                        }catch(JSONException e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        progressDialog.dismiss();
                        try {
                            // When there is no error body, String.valueOf yields the text "null",
                            // which does not parse as an object, so the catch runs and no toast is
                            // shown.
                            JSONObject jsonObject = new JSONObject(String.valueOf(anError.getErrorBody()));
                            JSONObject messageObj = jsonObject.getJSONObject("message");
                            String message = messageObj.optString("msg", "");
                            resulted=false;
                            Toast.makeText(Carpart2.this, message, Toast.LENGTH_LONG).show();

                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Opens the dashboard without finishing this activity, so it stays on the back stack beneath
     * it.
     */
    public void cancel(View view) {
        Intent intent=new Intent(Carpart2.this,Dashboardnav.class);
        startActivity(intent);
    }

    public void purr(View view) {

        // An absent flag counts as false and sends the user to payment first; only a stored true
        // leads on to category selection with the part name.
        if(!sp.getBoolean("regCar",false))
        {
            Intent intent=new Intent(Carpart2.this,PaymentModes.class);
            startActivity(intent);
        }
        else {

            Intent intent=new Intent(Carpart2.this, NewSelectCategory.class);
            intent.putExtra("part_name",part_name);
            startActivity(intent);
        }
    }

    public void imgPart(View view) {

        // Both buttons pass the address to Imgpart under the same "part_img" key and tell the two
        // apart only through the "type" extra.
        switch (view.getId()) {
            case R.id.btnpartimage:

                if(resulted){
                    imageType="part";
                    Intent intent=new Intent(Carpart2.this,Imgpart.class);
                    intent.putExtra("part_img",part_img);
                    intent.putExtra("type",imageType);
                    startActivity(intent);

                }else{
                    errorDialog=new SweetAlertDialog(Carpart2.this,SweetAlertDialog.ERROR_TYPE);
                    errorDialog.getProgressHelper().setBarColor(Color.parseColor("#033F63"));
                    errorDialog.setTitleText("This image is currently not available.Please check next update.");
                    errorDialog.setCancelable(false);
                    errorDialog.show();
                }

                break;
            case R.id.btnpartlocation:

                if(resulted){
                    imageType="location";
                    Intent intent=new Intent(Carpart2.this,Imgpart.class);
                    intent.putExtra("part_img",loc_img);
                    intent.putExtra("type",imageType);
                    startActivity(intent);

                }else{
                    errorDialog=new SweetAlertDialog(Carpart2.this,SweetAlertDialog.ERROR_TYPE);
                    errorDialog.setTitleText("This image is currently not available.Please check next update.");
                    errorDialog.setCancelable(false);
                    errorDialog.show();

                }

                break;
        }

    }



    /**
     * Checks only ACCESS_FINE_LOCATION; a granted coarse permission alone gives false.
     */
    private boolean checkPerm() {
        int result = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        return result == PackageManager.PERMISSION_GRANTED;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case REQUEST_CHECK_SETTINGS:

                // RESULT_OK for this request is the only way into delayed from here; any other
                // result closes the progress dialog and ends the flow with an error dialog.
                if (resultCode == RESULT_OK) {

                    if (checkPerm())
                    {
                        delayed();
                    } else {

                        // The answer arrives asynchronously in onRequestPermissionsResult with
                        // PERMISSION_REQUEST_CODE.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                PERMISSION_REQUEST_CODE);
                    }

                } else {
                    progressDialog.dismiss();
                    errorDialog=new SweetAlertDialog(Carpart2.this,SweetAlertDialog.ERROR_TYPE);
                    errorDialog.setTitleText("Device location is required for the next step");
                    errorDialog.setCancelable(false);
                    errorDialog.show();

                }
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // An empty grantResults array, as when the request is interrupted, is ignored; only the
        // first result is read because a single permission is requested.
        if (requestCode==PERMISSION_REQUEST_CODE && grantResults.length > 0)
        {
            boolean locationAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (locationAccepted) {
                delayed();
            }else{
                permRequiredMsg();
            }

        }
    }

    private void permRequiredMsg() {

        // The rationale dialog appears only on API 23 and above when the system says a rationale
        // is appropriate; otherwise nothing is shown and the progress dialog is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION))
            {
                progressDialog.dismiss();
                showMessageOKCancel(
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // Asking again from OK sends the new answer back through
                                    // onRequestPermissionsResult, so a further denial can bring
                                    // this dialog up again.
                                    requestPermissions( new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                            PERMISSION_REQUEST_CODE);
                                }

                            }
                        });
            }
        }
    }
    /**
     * Cancel has no listener and only closes the dialog, leaving the permission denied.
     */
    private void showMessageOKCancel(DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(Carpart2.this)
                .setMessage("You need to allow access to this permission for the app to work")
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }



    /**
     * Timer runs its task on a background thread after 4000 ms, so the dialog and activity work is
     * posted back to the UI thread with runOnUiThread.
     */
    private void delayed(){
        Timer timer = new Timer();
        TimerTask timertask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Intent intent = new Intent(Carpart2.this, Authorised_Dealers.class);
                        intent.putExtra("part_name", part_name);
                        startActivity(intent);

                    }
                });
                // Cancelling inside the task ends the timer's thread once this one-shot task
                // returns; the runnable already posted still runs on the UI thread.
                timer.cancel();
            }
        };
        timer.schedule(timertask, 4000);
    }
}
