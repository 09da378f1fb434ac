/*
 * Shows activity_garndeal and nothing more; bucky takes the clicked View, as layout click handlers
 * do, and finishes the activity.
 */
package com.dorrevel.mcarfix.authentication;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrevel.mcarfix.R;

/**
 * Garage and dealer sign-up screen, reached from Usergroup's location flow. Only its title and a back control so far.
 */
public class Garndeal extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garndeal);
    }

    public void bucky(View view) {
        finish();
    }
}
