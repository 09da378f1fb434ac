/*
 * Copies the name and description extras into two text views. Only the description gets a fallback
 * text when it is missing or empty; a missing name leaves the name view blank, since setText(null)
 * shows nothing.
 */
package com.dorrevel.mcarfix.views;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrevel.mcarfix.R;

/**
 * Shows a garage's name and its description, from the "name" and "description" extras.
 */
public class StaticRead extends AppCompatActivity {

    TextView tvName, tvDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_static_read);
        tvName = findViewById(R.id.staticName);
        tvDescription = findViewById(R.id.staticDescription);

        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        String description = intent.getStringExtra("description");

        tvName.setText(name);
        // TextUtils.isEmpty treats null and "" alike, so both show the fallback line.
        tvDescription.setText(TextUtils.isEmpty(description) ? "No description available." : description);
    }

    public void bucky(View view) {
        finish();
    }
}
