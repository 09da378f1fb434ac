/*
 * Shows activity_forum_listing and nothing more; bucky takes the clicked View, as layout click
 * handlers do, and finishes the activity to go back.
 */
package com.dorrevel.mcarfix.askexperts;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrevel.mcarfix.R;

/**
 * Ask-the-experts forum screen, opened from the motorist drawer (sent user_id, unread here). Only its title and a back control so far.
 */
public class ForumListing extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_listing);
    }

    public void bucky(View view) {
        finish();
    }
}
