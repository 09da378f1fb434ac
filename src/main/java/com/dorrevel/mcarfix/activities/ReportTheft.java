/*
 * Shows the activity_report_theft layout; the location extras are not read, and the only behaviour
 * is closing itself.
 */
package com.dorrevel.mcarfix.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrevel.mcarfix.R;

/**
 * Theft report screen, opened from ServiceMenu (sent lat and lon, unread here). Only its title and a back control so far.
 */
public class ReportTheft extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_theft);
    }

    /**
     * Finishes this activity, returning to the screen below it; the View parameter fits a layout
     * click handler.
     */
    public void bucky(View view) {
        finish();
    }
}
