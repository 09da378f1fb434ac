/*
 * Shows the activity_user_renewals layout; the only behaviour is leaving the screen.
 */
package com.dorrevel.mcarfix.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrevel.mcarfix.R;

/**
 * The user's insurance renewals, opened from ViewCarDetails with no extras. Only its title and a
 * Back button so far.
 */
public class UserRenewals extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_renewals);
    }

    /**
     * Runs the inherited back handling, the same path the system Back key takes, instead of
     * calling finish directly.
     */
    public void bucky(View view) {
        super.onBackPressed();
    }
}
