/*
 * Inflates the trial-ended layout; bucky leaves through the normal back path.
 */
package com.dorrevel.mcarfix.reminderalert.NewAlarm;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrevel.mcarfix.R;

/**
 * Shown when the free trial has ended: its title and a way back.
 */
public class AlertClass extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_class);
    }

    /**
     * super.onBackPressed() lets any back callback registered with the activity handle the press
     * before the screen closes.
     */
    public void bucky(View view) {
        super.onBackPressed();
    }
}
