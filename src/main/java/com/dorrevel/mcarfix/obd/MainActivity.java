/*
 * Activity that only shows activity_obd_main. bucky takes the View argument a layout onClick
 * passes, and finish closes this screen.
 */
package com.dorrevel.mcarfix.obd;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrevel.mcarfix.R;

/**
 * On-board diagnostics screen, opened from the dashboards' drawers. Only its title and a back control so far.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obd_main);
    }

    public void bucky(View view) {
        finish();
    }
}
