/*
 * Offers the choice between signing up as a user and continuing as a garage or dealer, and the
 * second path needs device location. Tapping the garage/dealer button asks the location settings
 * service whether high-accuracy location is on, then checks the fine location permission. Garndeal
 * opens only when both are satisfied. Either gap is closed through a round trip: a system settings
 * dialog answered in onActivityResult, or a permission request answered in
 * onRequestPermissionsResult. Both lead to the same Garndeal screen.
 */
package com.dorrevel.mcarfix.authentication;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.dorrevel.mcarfix.R;

public class Usergroup extends AppCompatActivity {

    /**
     * Request code for the settings-resolution dialog; onActivityResult matches on it.
     */
    private static final int REQUEST_CHECK_SETTINGS2 = 1;
    boolean locationSet= false;
    boolean permEnabled=false;
    /**
     * Request code shared by every fine location permission request in this class, and checked in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usergroup);
        findViewById(R.id.btnGarageDealer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createLocationRequest2();
            }
        });
    }

    public void userr(View view) {
        Intent m = new Intent(Usergroup.this, Signupuser.class);
        startActivity(m);
    }


    public void bucky(View view) {
        super.onBackPressed();
    }

    protected void createLocationRequest2() {
        // The request only tells the settings check which accuracy is needed; no location updates
        // are started here. The intervals are in milliseconds.
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(5000);
        mLocationRequest.setFastestInterval(3000);
        // Asking for high accuracy is what makes the check fail when the device's location mode
        // cannot provide it.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        // Both listeners are bound to this activity, so they are dropped if it stops before the
        // task completes.
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse){
                locationSet=true;
                if (checkLocationPermission()) {
                    permEnabled=true;
                    Intent intent = new Intent(Usergroup.this, Garndeal.class);
                    startActivity(intent);
                } else {
                    ActivityCompat.requestPermissions(Usergroup.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
                }
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Failures that cannot be resolved with a dialog are ignored, so the tap appears
                // to do nothing.
                if (e instanceof ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        // Show the dialog by calling startResolutionForResult(),
                        // and check the result in onActivityResult().
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        // The user's answer comes back in onActivityResult with
                        // REQUEST_CHECK_SETTINGS2.
                        resolvable.startResolutionForResult(Usergroup.this, REQUEST_CHECK_SETTINGS2);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    }
                }
            }
        });
    }

    private boolean checkLocationPermission() {
        int result = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check for the integer request code originally supplied to startResolutionForResult().
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS2:
                // Settings are now on, so the flow continues at the permission step, just as
                // onSuccess does.
                if (resultCode == RESULT_OK) {
                    locationSet = true;
                    if (checkLocationPermission()) {
                      Intent intent = new Intent(Usergroup.this, Garndeal.class);
                      startActivity(intent);
                    } else {
                        ActivityCompat.requestPermissions(Usergroup.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
                    }
                } else {
                    locationSet = false;
                    // Declining the settings dialog ends the flow, and the user must tap the
                    // button again to retry.
                    Toast.makeText(this, "Device location is required for the next step", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                // An empty result array means the request was interrupted, and in that case
                // nothing happens.
                if (grantResults.length > 0) {
                    boolean accepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (accepted) {
                        permEnabled=true;
                        Intent intent = new Intent(Usergroup.this, Garndeal.class);
                        startActivity(intent);
                    } else {
                        permRequiredMsg();
                    }
                }
                break;
            }
        }
    }

    /**
     * Shows the explanation only when the system says a rationale should be shown. After a
     * permanent denial, or below API 23, the method does nothing.
     */
    private void permRequiredMsg() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (shouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION)) {
                showMessageOKCancel(
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // Asking again returns through onRequestPermissionsResult with
                                    // the same code, so a grant still leads to Garndeal.
                                    requestPermissions(new String[]{ACCESS_FINE_LOCATION},
                                            PERMISSION_REQUEST_CODE);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Cancel has no listener, so it only closes the dialog and the flow ends there.
     */
    private void showMessageOKCancel(DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage("You need to allow access to this permission for the app to work")
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }
}
