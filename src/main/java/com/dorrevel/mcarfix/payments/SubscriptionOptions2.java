/*
 * Reads classType and reg_number from the starting intent and derives trial_version from them. It
 * shows only the amount buttons for that case, then passes the chosen amount, trial_version and
 * classType to PaymentNail2. trial_version must be set in onCreate before any amount handler runs,
 * since pay reads it.
 */
package com.dorrevel.mcarfix.payments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrevel.mcarfix.R;

/**
 * Offers the M-Pesa amounts and opens PaymentNail2 with the chosen one. A classType or reg_number
 * extra (a car's renewal, or the first payment before a car is registered) means a car is being
 * paid for (KSh 1000 or 10000, as on PayPal); without them the account is (KSh 100, the promotion
 * PaymentNail2 subscribes to).
 */
public class SubscriptionOptions2 extends AppCompatActivity {

    String classType, reg_number, trial_version;
    Button btnAmount100, btnAmount1000, btnAmount10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_options2);

        Intent intent = getIntent();
        classType = intent.getStringExtra("classType");
        reg_number = intent.getStringExtra("reg_number");
        // If both extras are empty or null, the result is "account"; if either one is present, it
        // is "car". For example, a reg_number alone with no classType still yields "car".
        trial_version = TextUtils.isEmpty(reg_number) && TextUtils.isEmpty(classType) ? "account" : "car";

        btnAmount100 = findViewById(R.id.btnAmount100);
        btnAmount1000 = findViewById(R.id.btnAmount1000);
        btnAmount10000 = findViewById(R.id.btnAmount10000);

        // Showing 100 only for an account, and 1000 and 10000 only for a car, keeps the visible
        // choices matched to trial_version.
        boolean car = trial_version.equals("car");
        btnAmount100.setVisibility(car ? View.GONE : View.VISIBLE);
        btnAmount1000.setVisibility(car ? View.VISIBLE : View.GONE);
        btnAmount10000.setVisibility(car ? View.VISIBLE : View.GONE);
    }

    public void amount100(View view) {
        pay("100");
    }

    public void amount1000(View view) {
        pay("1000");
    }

    public void amount10000(View view) {
        pay("10000");
    }

    private void pay(String amount) {
        Intent intent = new Intent(SubscriptionOptions2.this, PaymentNail2.class);
        intent.putExtra("amount", amount);
        intent.putExtra("trial_version", trial_version);
        // classType is forwarded even when null, while reg_number is not passed on.
        intent.putExtra("classType", classType);
        startActivity(intent);
    }

    public void bucky(View view) {
        super.onBackPressed();
    }
}
