/*
 * Shows activity_update_shop_services and nothing more; bucky takes the clicked View, as layout
 * click handlers do, and finishes the activity.
 */
package com.dorrevel.mcarfix.authentication;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrevel.mcarfix.R;

/**
 * Shop services screen for service providers, opened from UpdateProfile. Only its title and a back control so far.
 */
public class UpdateShopServices extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_shop_services);
    }

    public void bucky(View view) {
        finish();
    }
}
