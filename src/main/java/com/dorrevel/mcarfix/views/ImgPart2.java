/*
 * Reads the type and part_img extras, sets the title from type, builds the address with imageUrl
 * and has Glide load it. When imageUrl returns null, the view keeps whatever the layout gives it.
 * Only "sticker_image" counts as a sticker: any other type, null included, gets the car title and
 * the CarImages folder.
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
 * Shows one image of a car: its photo ("type" = "car_image") or its insurance sticker
 * ("type" = "sticker_image"). "part_img" names the image; a plain file name is looked up under
 * the server's CarImages or StickerImages folder, a full http(s) address is loaded as it is.
 */
public class ImgPart2 extends AppCompatActivity {

    ImageView image;
    TextView title;
    String type, partImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_part2);
        image = findViewById(R.id.imgPart2Image);
        title = findViewById(R.id.imgPart2Title);

        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        partImg = intent.getStringExtra("part_img");

        if ("sticker_image".equals(type)) {
            title.setText("Insurance sticker");
        } else {
            title.setText("Car photo");
        }

        String url = imageUrl(type, partImg);
        if (url != null) {
            Glide.with(this).load(url).into(image);
        }
    }

    /** The address the image is loaded from, or null when no image is named. */
    String imageUrl(String type, String partImg) {
        // isEmpty covers both a missing extra (null) and an empty string.
        if (TextUtils.isEmpty(partImg)) {
            return null;
        }
        // Only these lower-case prefixes are recognised. Anything else, a path with folders
        // included, is appended under the server folder.
        if (partImg.startsWith("http://") || partImg.startsWith("https://")) {
            return partImg;
        }
        // For example, type "sticker_image" with part_img "abc.jpg" gives server_url +
        // "/StickerImages/abc.jpg". A trailing slash in server_url would produce a double slash.
        String folder = "sticker_image".equals(type) ? "/StickerImages/" : "/CarImages/";
        return getString(R.string.server_url) + folder + partImg;
    }

    public void bucky(View view) {
        finish();
    }
}
