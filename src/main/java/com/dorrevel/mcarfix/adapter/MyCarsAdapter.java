/*
 * Lists the user's cars, one row per MyCarModel with photo, registration, make and model, year and
 * owner. Binding builds the photo URL from the server_url string resource and the stored file name
 * and loads it with Glide, or clears the image when there is none. Each row gets two listeners:
 * the row itself hands all of the car's fields to ViewCarDetails as extras, and the Sell button
 * hands only the registration id to SellCar.
 */
package com.dorrevel.mcarfix.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.activities.SellCar;
import com.dorrevel.mcarfix.activities.ViewCarDetails;
import com.dorrevel.mcarfix.model.MyCarModel;

import java.util.List;

/**
 * Binds MyCarModel items to my_car_item rows. Tapping a row opens ViewCarDetails for that car;
 * its "Sell" button opens SellCar with the car's registration id.
 */
public class MyCarsAdapter extends RecyclerView.Adapter<MyCarsAdapter.MyCarViewHolder> {

    private Context mCtx;
    private List<MyCarModel> myCarModelList;

    public MyCarsAdapter(Context mCtx, List<MyCarModel> myCarModelList) {
        this.mCtx = mCtx;
        this.myCarModelList = myCarModelList;
    }

    @NonNull
    @Override
    public MyCarViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.my_car_item, parent, false);
        return new MyCarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyCarViewHolder holder, int position) {
        // The car is final so both anonymous listeners can capture the car bound to this position.
        final MyCarModel car = myCarModelList.get(position);

        // The backend names the photo file; "null" (a JSON null read with optString) or "" means
        // the car has none.
        String carImage = car.getCarImage();
        if (!TextUtils.isEmpty(carImage) && !carImage.equals("null")) {
            // The URL is server_url followed by "/CarImages/" and the file name, so a file named
            // car1.jpg is fetched from server_url + "/CarImages/car1.jpg".
            Glide.with(mCtx).load(mCtx.getString(R.string.server_url) + "/CarImages/" + carImage)
                    .into(holder.carImage);
        } else {
            // Holders are recycled, so without this a car with no photo could show the image last
            // set on this row.
            holder.carImage.setImageDrawable(null);
        }
        holder.regNumber.setText(car.getRegNumber());
        // Make and model share one view, separated by a single space.
        holder.makeModel.setText(car.getMake() + " " + car.getModel());
        holder.yom.setText(car.getYom());
        holder.owner.setText(car.getFullName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every extra ViewCarDetails reads. car_id is the registration id, which
                // ViewCarDetails keeps for the subscription check, photo upload and SelectPolicy.
                // car_image must never be null there (it calls equals on it).
                Intent intent = new Intent(mCtx, ViewCarDetails.class);
                intent.putExtra("car_image", car.getCarImage() == null ? "" : car.getCarImage());
                intent.putExtra("carRegNumber", car.getRegNumber());
                intent.putExtra("carType", car.getMake());
                intent.putExtra("carModel", car.getModel());
                intent.putExtra("carYOM", car.getYom());
                intent.putExtra("carRegCode", car.getRegCode());
                intent.putExtra("reg_date", car.getRegDate());
                intent.putExtra("chasis_number", car.getChasisNumber());
                intent.putExtra("body", car.getBody());
                intent.putExtra("fuel", car.getFuel());
                intent.putExtra("color", car.getColor());
                intent.putExtra("gross_weight", car.getGrossWeight());
                intent.putExtra("current_mileage", car.getCurrentMileage());
                intent.putExtra("new_mileage", car.getNewMileage());
                intent.putExtra("engine_number", car.getEngineNumber());
                intent.putExtra("rating", car.getRating());
                intent.putExtra("car_owner", car.getFullName());
                // car_id here and carRegID on the Sell button both come from getRegID, so the two
                // screens get the same identifier.
                intent.putExtra("car_id", car.getRegID());
                mCtx.startActivity(intent);
            }
        });

        // This is a separate listener on the button, and a tap the button handles does not also
        // fire the row listener.
        holder.sell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mCtx, SellCar.class);
                // Only the registration id is passed; SellCar gets no other car field from here.
                intent.putExtra("carRegID", car.getRegID());
                mCtx.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list is held by reference, so the count follows the caller's list.
        return myCarModelList.size();
    }

    class MyCarViewHolder extends RecyclerView.ViewHolder {

        ImageView carImage;
        TextView regNumber, makeModel, yom, owner;
        Button sell;

        public MyCarViewHolder(View itemView) {
            super(itemView);

            carImage = itemView.findViewById(R.id.myCarImage);
            regNumber = itemView.findViewById(R.id.myCarRegNumber);
            makeModel = itemView.findViewById(R.id.myCarMakeModel);
            yom = itemView.findViewById(R.id.myCarYom);
            owner = itemView.findViewById(R.id.myCarOwner);
            sell = itemView.findViewById(R.id.myCarSell);
        }
    }
}
