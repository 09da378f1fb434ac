/*
 * Takes an id from the intent, posts it to the advert view endpoint, and on a successful reply
 * loads the first entry's image_1 into the one ImageView; bucky closes the screen. Nothing is
 * shown while the request runs or if it fails.
 */
package com.dorrevel.mcarfix.adverts;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.dorrevel.mcarfix.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows an advert's main image full size. The category_id extra holds the advert id, so the
 * advert is fetched the way AdvertActivity fetches it and its first image is shown from the
 * server's AdvertImages folder.
 */
public class FullImage extends AppCompatActivity {

    ImageView fullImage;
    String category_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);

        fullImage = findViewById(R.id.fullImage);
        category_id = getIntent().getStringExtra("category_id");

        fetchAdvertImage();
    }

    private void fetchAdvertImage() {
        AndroidNetworking.post(getString(R.string.server_url) + "/api/view/adverts")
                .addBodyParameter("advert_id", category_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONArray jsonArray = response.optJSONArray("message");
                        // The image is loaded only when success is true and message is a non-empty
                        // array; a false success, a missing array or an empty one leaves the view
                        // blank.
                        if (response.optBoolean("success", false) && jsonArray != null && jsonArray.length() > 0) {
                            JSONObject jo = jsonArray.optJSONObject(0);
                            if (jo != null) {
                                // Glide is bound to this activity, so the load is dropped if the
                                // screen is destroyed before the reply arrives.
                                Glide.with(FullImage.this)
                                        .load(getString(R.string.server_url) + "/AdvertImages/" + jo.optString("image_1"))
                                        .into(fullImage);
                            }
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                    }
                });
    }

    public void bucky(View view) {
        finish();
    }
}
