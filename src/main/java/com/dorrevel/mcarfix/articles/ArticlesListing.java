/*
 * Shows activity_articles_listing and does nothing else; bucky takes the clicked View, as layout
 * click handlers do, and finishes the activity.
 */
package com.dorrevel.mcarfix.articles;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrevel.mcarfix.R;

/**
 * Articles screen, opened from the motorist drawer (sent user_id, unread here). Only its title and a back control so far.
 */
public class ArticlesListing extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articles_listing);
    }

    public void bucky(View view) {
        finish();
    }
}
