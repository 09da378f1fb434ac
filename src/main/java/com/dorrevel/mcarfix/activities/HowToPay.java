/*
 * Shows the activity_how_to_pay layout; the only behaviour is closing itself.
 */
package com.dorrevel.mcarfix.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrevel.mcarfix.R;

/**
 * How-to-pay instructions screen, opened from the dashboards' drawers. Only its title and a back control so far.
 */
public class HowToPay extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_pay);
    }

    /**
     * Finishes this activity, returning to the screen below it; the View parameter fits a layout
     * click handler.
     */
    public void bucky(View view) {
        finish();
    }
}
