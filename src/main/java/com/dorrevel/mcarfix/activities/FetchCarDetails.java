/*
 * Shows the details of one car, all taken from the extras of the Intent that opened the screen.
 * onCreate binds the views, then fills a poster slider with four remote images, then copies the
 * text extras into the labels. setUpViews has to run before setUpCarDetails, because the latter
 * writes into the fields the former assigns. viewDetails shows text in a dismissible popup, and
 * checkDetails calls it with a fixed string.
 */
package com.dorrevel.mcarfix.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.asura.library.posters.Poster;
import com.asura.library.posters.RemoteImage;
import com.asura.library.views.PosterSlider;
import com.dorrevel.mcarfix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout click handlers reach this activity's public methods that take a View.
 */
public class FetchCarDetails extends AppCompatActivity {

    TextView carReg,carType,carModel,carYOM,carRegCode,reg_date,chasis_number,body,fuel,color;
    TextView gross_weight,current_mileage,new_mileage,engine_number,rating,type,car_owner;
    PosterSlider poster_slider;
    List<Poster> posters;
    /**
     * Only FetchCarDetails sets this flag, and nothing in this class reads it.
     */
    boolean check = false;
    SharedPreferences sp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fetch_car_details);
        sp = getSharedPreferences("login", MODE_PRIVATE);
        setUpViews();
        setUpPosterImages();
        setUpCarDetails();
    }

    /**
     * The slider always gets exactly four posters, one for each of the extras image_1 to image_4.
     */
    private void setUpPosterImages() {
        poster_slider = findViewById(R.id.poster_slider);
        posters = new ArrayList<>();
        Intent intent = getIntent();
        // Each URL is server_url + "/CarSaleImages/" + file name. A missing extra is joined as the
        // text "null", so the URL ends in "/CarSaleImages/null".
        posters.add(new RemoteImage(getString(R.string.server_url) + "/CarSaleImages/"+intent.getStringExtra("image_1")));
        posters.add(new RemoteImage(getString(R.string.server_url) + "/CarSaleImages/"+intent.getStringExtra("image_2")));
        posters.add(new RemoteImage(getString(R.string.server_url) + "/CarSaleImages/"+intent.getStringExtra("image_3")));
        posters.add(new RemoteImage(getString(R.string.server_url) + "/CarSaleImages/"+intent.getStringExtra("image_4")));
        // The posters are handed over only after the list holds all four images.
        poster_slider.setPosters(posters);
    }

    /**
     * Each label shows the extra of the matching key unchanged.
     */
    private void setUpCarDetails() {
        Intent intent = getIntent();
        carReg.setText(intent.getStringExtra("carRegNumber"));
        carType.setText(intent.getStringExtra("carType"));
        carModel.setText(intent.getStringExtra("carModel"));
        carYOM.setText(intent.getStringExtra("carYOM"));
        carRegCode.setText(intent.getStringExtra("carRegCode"));
        reg_date.setText(intent.getStringExtra("reg_date"));
        chasis_number.setText(intent.getStringExtra("chasis_number"));
        body.setText(intent.getStringExtra("body"));
        fuel.setText(intent.getStringExtra("fuel"));
        color.setText(intent.getStringExtra("color"));
        gross_weight.setText(intent.getStringExtra("gross_weight"));
        current_mileage.setText(intent.getStringExtra("current_mileage"));
        // When no "new_mileage" extra was sent, the label shows "0" instead of being left empty.
        new_mileage.setText(intent.getStringExtra("new_mileage") == null?"0":intent.getStringExtra("new_mileage"));
        engine_number.setText(intent.getStringExtra("engine_number"));
        rating.setText(intent.getStringExtra("rating"));
        car_owner.setText(intent.getStringExtra("car_owner"));
    }

    private void setUpViews() {
        carReg = findViewById(R.id.carReg);
        carType = findViewById(R.id.carType);
        carModel = findViewById(R.id.carModel);
        carYOM = findViewById(R.id.carYOM);
        carRegCode = findViewById(R.id.carRegCode);
        reg_date = findViewById(R.id.reg_date);
        chasis_number = findViewById(R.id.chasis_number);
        type = findViewById(R.id.type);
        body = findViewById(R.id.body);
        fuel = findViewById(R.id.fuel);
        color = findViewById(R.id.color);
        gross_weight = findViewById(R.id.gross_weight);
        current_mileage = findViewById(R.id.current_mileage);
        new_mileage = findViewById(R.id.new_mileage);
        engine_number = findViewById(R.id.engine_number);
        rating = findViewById(R.id.rating);
        // The owner label's view id is "carowner", while its extra key in setUpCarDetails is
        // "car_owner".
        car_owner = findViewById(R.id.carowner);
    }

    public void FetchCarDetails(View view){
        check =true;

        sp.getBoolean("regCar",false);
    }

    public void bucky(View view){
        finish();
    }

    public void checkDetails(View view) {
        viewDetails("lift,engine,door,mileage=100");
    }

    /**
     * Builds a new Dialog on each call, so repeated clicks open separate popups.
     */
    public void viewDetails(String details){
        Dialog detailsView = new Dialog(this);
        detailsView.setContentView(R.layout.more_details_fetch);
        TextView detailsT = detailsView.findViewById(R.id.part_services_dialog);
        detailsT.setText(details);
        ImageView closeUp = detailsView.findViewById(R.id.closeup_pop);
        // The close icon and the OK button both only dismiss the popup.
        closeUp.setOnClickListener(v->detailsView.dismiss());
        Button ok = detailsView.findViewById(R.id.button_ok);
        ok.setOnClickListener(v->detailsView.dismiss());
        // The window's default background is replaced with a transparent one, so only the inflated
        // layout's own shape is visible.
        detailsView.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        detailsView.show();
    }
}
