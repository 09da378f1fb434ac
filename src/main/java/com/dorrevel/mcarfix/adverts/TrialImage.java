/*
 * Reads the image_name extra in onCreate and hands Glide the server_url resource plus the
 * AdvertImages folder and that name, with no request or check of its own; bucky closes the screen.
 * A missing extra gives the text null as the file name.
 */
package com.dorrevel.mcarfix.adverts;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.dorrevel.mcarfix.R;

/**
 * Shows one advert poster full size. The image_name extra is a bare file name from the advert's
 * image list; the images live in the server's AdvertImages folder.
 */
public class TrialImage extends AppCompatActivity {

    ImageView trialImage;
    String image_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trial_image);

        trialImage = findViewById(R.id.trialImage);
        image_name = getIntent().getStringExtra("image_name");

        Glide.with(this)
                .load(getString(R.string.server_url) + "/AdvertImages/" + image_name)
                .into(trialImage);
    }

    public void bucky(View view) {
        finish();
    }
}
