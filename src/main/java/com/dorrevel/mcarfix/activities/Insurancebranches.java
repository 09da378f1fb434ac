/*
 * Shows the activity_insurancebranches layout; the insurance extras are not read, and the only
 * behaviour is leaving the screen.
 */
package com.dorrevel.mcarfix.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrevel.mcarfix.R;

/**
 * Insurance branches: opened from ViewCarDetails's renewal chooser when an insurance company is
 * picked (extras insurance_id and insurance_name). Only its title and a Back button so far.
 */
public class Insurancebranches extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurancebranches);
    }

    /**
     * Runs the inherited back handling, the same path the system Back key takes, instead of
     * calling finish directly.
     */
    public void bucky(View view) {
        super.onBackPressed();
    }
}
