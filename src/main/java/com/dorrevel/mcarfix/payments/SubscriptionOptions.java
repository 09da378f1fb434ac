/*
 * Shows activity_subscription_options with no logic of its own. bucky, callable from a layout
 * onClick, returns via the activity's usual back behaviour.
 */
package com.dorrevel.mcarfix.payments;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrevel.mcarfix.R;

/**
 * The motorist subscription options screen: its title and a way back.
 */
public class SubscriptionOptions extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_options);
    }

    public void bucky(View view) {
        super.onBackPressed();
    }
}
