/*
 * Opens a server payment page for a fixed amount of 1000 inside a WebView, with a progress dialog
 * whose title follows the load percentage until the page reports 100%. onCreate reads the user id
 * from the launching intent and the phone and role from the "login" preferences before calling
 * loadWeb, because loadWeb builds the page address from those fields. A bottom navigation bar
 * sends signed-in users to a dashboard picked by role, or to vehicle registration with a reminder
 * to finish paying first. When a page fails to load, the WebView client dismisses the dialog and
 * shows a bundled error page.
 */
package com.dorrevel.mcarfix.payments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.activities.Dashboardnav;
import com.dorrevel.mcarfix.activities.GarageDashboard;
import com.dorrevel.mcarfix.activities.MechanicDashboard;
import com.dorrevel.mcarfix.authentication.RegisterVehicle;

public class PayPal1000 extends AppCompatActivity {

    /**
     * The "login" preferences, read once in onCreate and read again by the navigation listener,
     * which checks for an "email" key on every tap.
     */
    SharedPreferences sp;
    private WebView web1000;
    /**
     * Must exist before loadWeb runs, since the progress and error callbacks update and dismiss
     * it.
     */
    SweetAlertDialog loadingDialog;
    /**
     * role is matched against the strings "0", "1" and "6"; phone and role default to an empty
     * string when missing from the preferences, and userid is null if the intent has no "userid"
     * extra.
     */
    String role,phone,userid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_pal1000);

        //grab the id sent by intent
        web1000 = findViewById(R.id.web1000);
        Intent intent = getIntent();
        userid = intent.getStringExtra("userid");
        // These reads must come before loadWeb at the end of setup, because phone becomes the
        // payer_number query parameter.
        sp = getSharedPreferences("login", Context.MODE_PRIVATE);
        phone = sp.getString("phone", "");
        role = sp.getString("role", "");

        //Displaying loading indicator
        loadingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText("Loading Paypal...");
        // Back can close the dialog, but a touch outside it cannot.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        // Runs after the dialog is shown, so the first progress callback has a visible dialog to
        // retitle.
        loadWeb();

        //initiate view
        BottomNavigationView navView = findViewById(R.id.navigation);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        navView.setItemIconTintList(null);
    }

    //using a bottomnavigation
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Only nav_dash and nav_reg are handled; any other item falls through to the false
            // return.
            switch (item.getItemId()) {
                case R.id.nav_dash:

                    // Nothing happens unless the preferences hold an "email" entry, and a role
                    // outside "0", "1" and "6" also starts no activity.
                    if (sp.contains("email")) {
                        switch (role) {
                            case "0":
                                Intent intent = new Intent(PayPal1000.this, Dashboardnav.class);
                                startActivity(intent);
                                break;

                            case "1":
                                Intent intent2 = new Intent(PayPal1000.this, GarageDashboard.class);
                                startActivity(intent2);
                                break;

                            case "6":
                                Intent intent3 = new Intent(PayPal1000.this, MechanicDashboard.class);
                                startActivity(intent3);
                                break;
                        }
                    }
                    break;

                case R.id.nav_reg:

                    if (sp.contains("email")) {
                        switch (role) {
                            case "0":
                            case "1":
                            case "6": {
                                // The registration screen opens whether or not the payment page
                                // finished loading or was paid; only this toast warns the user.
                                Toast.makeText(PayPal1000.this, "Make sure u complete the payment first or this registration will be invalid", Toast.LENGTH_LONG).show();

                                Intent intent7 = new Intent(PayPal1000.this, RegisterVehicle.class);
                                startActivity(intent7);
                                break;
                            }
                        }
                    }
                    break;

            }


            // Returning false tells the bar not to mark the tapped item as selected.
            return false;
        }
    };

    //method to load page
    private void loadWeb(){
        //saving page data offline
        web1000.getSettings().setDomStorageEnabled(true);
        //fit the page content to the screen
        web1000.getSettings().setLoadWithOverviewMode(true);
        //enable javascript
        web1000.getSettings().setJavaScriptEnabled(true);
        //enable database storage
        web1000.getSettings().setDatabaseEnabled(true);


        //Passing data via url sites
        Uri.Builder builder = Uri.parse(getString(R.string.server_url)).buildUpon();
        // The path savepaypal.php is appended to server_url, then amount=1000, user_id and
        // payer_number are added as encoded query parameters and section-name as the fragment; the
        // amount is fixed here and not taken from the intent.
        builder.appendPath("savepaypal.php")
                .appendQueryParameter("amount", "1000")
                .appendQueryParameter("user_id", userid)
                .appendQueryParameter("payer_number", phone)
                .fragment("section-name");

        String url = builder.build().toString();

        // load a web page in a web view
        web1000.loadUrl(url);
        // A plain client keeps link navigation inside the WebView; the client set at the end of
        // this method replaces it.
        web1000.setWebViewClient(new WebViewClient());
        //draw scrollbars over the content
        web1000.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        web1000.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {

                // progress runs from 0 to 100, so a value of 45 gives the title "Loading Paypal.
                // 45%".
                loadingDialog.setTitleText("Loading Paypal. " + String.valueOf(progress)+"%");

                // The dialog is dismissed only once loading reports completion; below 100 only the
                // title changes.
                if (progress >= 100) {
                    loadingDialog.dismiss();
                }

            }


            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.i("WEB_VIEW_TEST", "error code:" + errorCode);
                loadErrorPage(view);

            }


        });

        // show a local error page when loading fails
        web1000.setWebViewClient(new WebViewClient(){

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // The dialog is closed first so it does not stay over the error page.
                loadingDialog.dismiss();

                // The error page is loaded from the app's assets, so it shows even without a
                // network connection.
                web1000.loadUrl("file:///android_asset/error.html");

            }

        });

    }


    /**
     * Clears the view with about:blank, then loads a short inline HTML string in its place; it
     * works on the web1000 field, not on its webView argument, and does nothing if that field is
     * null.
     */
    private void loadErrorPage(WebView webView) {
        if (web1000 != null) {
            web1000.loadUrl("about:blank");
            web1000.loadDataWithBaseURL(null, "its icon", "text/html", "UTF-8", null);
            // Requests a redraw so the replaced content appears at once.
            web1000.invalidate();
        }
    }


}
