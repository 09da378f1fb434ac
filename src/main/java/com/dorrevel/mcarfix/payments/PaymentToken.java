/*
 * Inflates activity_payment_token with no further setup. bucky, shaped for a layout onClick, goes
 * back through the activity's standard back behaviour.
 */
package com.dorrevel.mcarfix.payments;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrevel.mcarfix.R;

/**
 * The screen for buying tokens: its title and a way back.
 */
public class PaymentToken extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_token);
    }

    public void bucky(View view) {
        super.onBackPressed();
    }
}
