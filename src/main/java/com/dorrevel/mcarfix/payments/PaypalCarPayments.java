/*
 * Reads the signed-in id from the login preferences and forwards it as the userid extra to
 * PayPal1000 or PayPal10000, depending on which handler runs.
 */
package com.dorrevel.mcarfix.payments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrevel.mcarfix.R;

/**
 * Offers the PayPal amounts and opens the PayPal page for the chosen one, for the logged-in user.
 */
public class PaypalCarPayments extends AppCompatActivity {

    SharedPreferences sp;
    String user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paypal_car_payments);

        sp = getSharedPreferences("login", Context.MODE_PRIVATE);
        // An absent id gives an empty string, which is still forwarded; nothing here stops the
        // payment screen from opening without an id.
        user_id = sp.getString("id", "");
    }

    public void pay1000(View view) {
        Intent intent = new Intent(PaypalCarPayments.this, PayPal1000.class);
        intent.putExtra("userid", user_id);
        startActivity(intent);
    }

    public void pay10000(View view) {
        Intent intent = new Intent(PaypalCarPayments.this, PayPal10000.class);
        intent.putExtra("userid", user_id);
        startActivity(intent);
    }

    /**
     * Returns through the activity's standard back handling.
     */
    public void bucky(View view) {
        super.onBackPressed();
    }
}
