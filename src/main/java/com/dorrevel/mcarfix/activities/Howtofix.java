/*
 * Shows the activity_howtofix layout; the only behaviour is closing itself.
 */
package com.dorrevel.mcarfix.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrevel.mcarfix.R;

/**
 * How-to-fix screen, opened from the garage dashboard. Only its title and a back control so far.
 */
public class Howtofix extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_howtofix);
    }

    /**
     * Finishes this activity, returning to the screen below it; the View parameter fits a layout
     * click handler.
     */
    public void bucky(View view) {
        finish();
    }
}
