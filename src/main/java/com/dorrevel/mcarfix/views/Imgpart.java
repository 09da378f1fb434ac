/*
 * Sets the title from the type extra and gives part_img to Glide unchanged, with no address
 * building. A missing or empty part_img leaves the image view as the layout set it. Any type other
 * than "location", null included, gets the part-image title.
 */
package com.dorrevel.mcarfix.views;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.dorrevel.mcarfix.R;

/**
 * Shows a part's picture ("type" = "part") or where the part sits in the car ("type" =
 * "location"). "part_img" is the image address exactly as the car-part lookup gave it to Carpart2.
 */
public class Imgpart extends AppCompatActivity {

    ImageView image;
    TextView title;
    String type, partImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imgpart);
        image = findViewById(R.id.imgpartImage);
        title = findViewById(R.id.imgpartTitle);

        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        partImg = intent.getStringExtra("part_img");

        if ("location".equals(type)) {
            title.setText("Part location");
        } else {
            title.setText("Part image");
        }

        // Glide is not called with an empty address, so no load is started for a part that has no
        // image.
        if (!TextUtils.isEmpty(partImg)) {
            Glide.with(this).load(partImg).into(image);
        }
    }

    public void bucky(View view) {
        finish();
    }
}
