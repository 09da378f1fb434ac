/*
 * Loads the permit_image address with Glide and shows the newgarage drawable while the load runs.
 * When the extra is missing or empty, that same drawable is set directly instead.
 */
package com.dorrevel.mcarfix.views;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.dorrevel.mcarfix.R;

/**
 * Shows a mechanic's work permit: the image at the full URL in the "permit_image" extra.
 */
public class PermitView extends AppCompatActivity {

    ImageView permitImage;
    String permitUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permit_view);
        permitImage = findViewById(R.id.permitImage);

        permitUrl = getIntent().getStringExtra("permit_image");
        if (!TextUtils.isEmpty(permitUrl)) {
            Glide.with(this).load(permitUrl).placeholder(R.drawable.newgarage).into(permitImage);
        } else {
            // Without an address Glide is never called, so the fallback image has to be set here
            // by hand.
            permitImage.setImageResource(R.drawable.newgarage);
        }
    }

    public void bucky(View view) {
        finish();
    }
}
