/*
 * Shows the activity_generate_report layout; the only behaviour is closing itself.
 */
package com.dorrevel.mcarfix.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrevel.mcarfix.R;

/**
 * Vehicle report screen, opened from ServiceMenu. Only its title and a back control so far.
 */
public class GenerateReport extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_report);
    }

    /**
     * Finishes this activity, returning to the screen below it; the View parameter fits a layout
     * click handler.
     */
    public void bucky(View view) {
        finish();
    }
}
