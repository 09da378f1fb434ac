/*
 * Lets the user choose how to pay for a vehicle, then forwards the classType and reg_number it
 * received to either the M-Pesa subscription screen or the PayPal car payment screen. The public
 * handlers that take a View can serve as layout click handlers. Besides the two payment choices,
 * they go back, show a full-screen help dialog, or open the prizes screen. A bottom navigation bar
 * opens a dashboard chosen by the role stored in the "login" preferences, or the transactions
 * list, and only for users whose preferences contain an "email" entry.
 */
package com.dorrevel.mcarfix.payments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.activities.Dashboardnav;
import com.dorrevel.mcarfix.activities.GarageDashboard;
import com.dorrevel.mcarfix.activities.MechanicDashboard;
import com.dorrevel.mcarfix.activities.Transactions;

public class PaymentModes extends AppCompatActivity {

    SharedPreferences sp;
    /**
     * classType and reg_number come from the launching intent and are passed on unchanged to
     * whichever payment screen is chosen; either one is null if the extra was absent.
     */
    String user_id, role,classType,reg_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_modes);

        sp = getSharedPreferences("login", Context.MODE_PRIVATE);
        user_id = sp.getString("id", "");
        // role is compared against "0", "1" and "6" in the navigation listener, and an empty
        // default matches none of them.
        role = sp.getString("role", "");

        //gettin intents
        Intent intent = getIntent();

        classType = intent.getStringExtra("classType");
        reg_number = intent.getStringExtra("reg_number");

        //initiate views
        BottomNavigationView navView = findViewById(R.id.navigation);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        navView.setItemIconTintList(null);

    }

    //method to go back
    public void bucky(View view) {
        // Calls the superclass back handling directly, so it behaves like the system back action.
        super.onBackPressed();
    }

    //method to use mpesa
    public void mpesa(View view) {
        // Both payment handlers pass the same two extras, so the next screen gets the vehicle's
        // class and registration whichever method is picked.
        Intent intent = new Intent(PaymentModes.this, SubscriptionOptions2.class);
        intent.putExtra("classType", classType);
        intent.putExtra("reg_number", reg_number);
        startActivity(intent);
    }

    //method to use paypal
    public void paypal(View view) {
        Intent intent = new Intent(PaymentModes.this, PaypalCarPayments.class);
        intent.putExtra("classType", classType);
        intent.putExtra("reg_number", reg_number);
        startActivity(intent);
    }

    //method to show the payment help dialog
    public void helpAid(View view) {

        // A new dialog is built on every tap, so no state is kept between openings.
        Dialog myDialog = new Dialog(PaymentModes.this);
        myDialog.setContentView(R.layout.activity_help);

        ImageView closeBTN = myDialog.findViewById(R.id.closePop);
        TextView overView = myDialog.findViewById(R.id.overView1);
        TextView beneFits = myDialog.findViewById(R.id.beneFits1);
        TextView instructions = myDialog.findViewById(R.id.instructions1);

        // The three text views are filled from string resources, so the help text changes without
        // code changes.
        overView.setText(R.string.lead2w);
        beneFits.setText(R.string.bullets);
        instructions.setText(R.string.inspay);

        closeBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.dismiss();
            }
        });

        // The transparent background lets the layout draw its own backdrop, and MATCH_PARENT makes
        // the dialog fill the screen.
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        myDialog.show();
    }

    //using a bottomnavigation
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.nav_dash:

                    // No dashboard opens without an "email" preference, or for a role outside the
                    // three listed.
                    if (sp.contains("email")) {
                        switch (role) {
                            case "0":
                                Intent intent = new Intent(PaymentModes.this, Dashboardnav.class);
                                startActivity(intent);
                                break;

                            case "1":
                                Intent intent2 = new Intent(PaymentModes.this, GarageDashboard.class);
                                startActivity(intent2);
                                break;

                            case "6":
                                Intent intent3 = new Intent(PaymentModes.this, MechanicDashboard.class);
                                startActivity(intent3);
                                break;
                        }
                    }
                    break;

                case R.id.nav_trans:

                    // Every known role goes to the same Transactions screen.
                    if (sp.contains("email")) {
                        switch (role) {
                            case "0":
                            case "1":
                            case "6": {
                                Intent intent7 = new Intent(PaymentModes.this, Transactions.class);
                                startActivity(intent7);
                                break;
                            }
                        }
                    }
                    break;
            }


            // Returning false leaves the tapped item unselected in the bar.
            return false;
        }

    };

    public void prizes(View view) {

        // Prizes is started with no extras, so it gets neither the vehicle details nor the user
        // id.
        Intent intent = new Intent(PaymentModes.this, Prizes.class );
        startActivity(intent);
    }


}
