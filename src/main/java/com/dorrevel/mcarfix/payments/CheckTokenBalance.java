/*
 * Shows activity_check_token_balance and does nothing else. bucky has the View parameter a layout
 * onClick needs and returns through the normal back handling.
 */
package com.dorrevel.mcarfix.payments;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrevel.mcarfix.R;

/**
 * The token balance screen: its title and a way back.
 */
public class CheckTokenBalance extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_token_balance);
    }

    public void bucky(View view) {
        super.onBackPressed();
    }
}
