/*
 * Binds each CarOnSaleModel from the activity's list to a card showing the first listed photo and
 * the price. A car's image names arrive as one colon-separated string. The full string is also
 * stored in a hidden text view on the card, and the card's details button reads it back from
 * there. The button opens FetchCarDetails, passing the car's registration fields and up to four
 * image names as extras.
 */
package com.dorrevel.mcarfix.adverts.carsale;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.activities.FetchCarDetails;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.List;

public class CarSaleAdapter extends RecyclerView.Adapter<CarSaleAdapter.CarSaleViewHolder> {

    private Context mCtx;
    private List<CarOnSaleModel> CarOnSaleModelList;
    /**
     * Public and overwritten on every bind, so it holds whichever car was bound most recently, not
     * a selected one.
     */
    public CarOnSaleModel carOnSaleModel;

    public CarSaleAdapter(Context mCtx, List<CarOnSaleModel> carOnSaleModelList) {
        this.mCtx = mCtx;
        this.CarOnSaleModelList = carOnSaleModelList;
    }

    @Override
    public CarSaleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflating and returning our view holder
        LayoutInflater inflater = LayoutInflater.from(mCtx);
        // Inflating with no parent means the layout_ attributes on the item's root element are not
        // applied.
        View view = inflater.inflate(R.layout.vehicle_sale_item, null);
        return new CarSaleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CarSaleViewHolder holder, int position)
    {
        //getting the car at the specified position

        carOnSaleModel = CarOnSaleModelList.get(position);

        // Holders marked this way are never reused for other positions, so the position and views
        // captured by the click listener below stay tied to this car.
        holder.setIsRecyclable(false);

        //binding the data with the viewholder views
        // images come as one colon-separated list of file names
        String images = CarOnSaleModelList.get(position).getImages();
        // For "a.jpg:b.jpg:c.jpg" the split gives three names, and img1 is "a.jpg", the only one
        // loaded on the card.
        String separated[] = images.split(":");
        final String img1 = separated[0];

        // Keeps the whole colon-separated list on the card so the click handler can rebuild every
        // image name from it.
        holder.hold_this_image.setText(images);


        String url_one = mCtx.getString(R.string.server_url) + "/CarSaleImages/"+img1;
        Picasso.get().load(url_one).into(holder.poster_slider);

        holder.txtPrice.setText(String.format("KSh. %s ", CarOnSaleModelList.get(position).getPrice()));

        holder.btnMoreDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The details screen takes four image names; missing ones are passed as null. Any
                // names after the fourth are not passed on.
                String separated[] = Arrays.copyOf(holder.hold_this_image.getText().toString().trim().split(":"), 4);
                // For "a.jpg:b.jpg" the padded array is {"a.jpg", "b.jpg", null, null}, so img3
                // and img4 are null.
                final String img1 = separated[0];
                final String img2 = separated[1];
                final String img3 = separated[2];
                final String img4 = separated[3];

                Intent intent = new Intent(mCtx, FetchCarDetails.class);
                intent.putExtra("carRegNumber", CarOnSaleModelList.get(position).getReg_number());
                intent.putExtra("car_id", CarOnSaleModelList.get(position).getCar_id());
                intent.putExtra("carType", CarOnSaleModelList.get(position).getType());
                intent.putExtra("carModel", CarOnSaleModelList.get(position).getModel());
                intent.putExtra("carYOM", CarOnSaleModelList.get(position).getYom());
                intent.putExtra("carRegCode", CarOnSaleModelList.get(position).getReg_code());
                intent.putExtra("reg_date", CarOnSaleModelList.get(position).getReg_date());
                intent.putExtra("chasis_number", CarOnSaleModelList.get(position).getChasis_number());
                intent.putExtra("body", CarOnSaleModelList.get(position).getBody());
                intent.putExtra("fuel", CarOnSaleModelList.get(position).getFuel());
                intent.putExtra("color", CarOnSaleModelList.get(position).getColor());
                intent.putExtra("gross_weight", CarOnSaleModelList.get(position).getGross_weight());
                intent.putExtra("current_mileage", CarOnSaleModelList.get(position).getCurrent_mileage());
                // The sale listing supplies none of these fields, so each is sent as the string
                // "0".
                intent.putExtra("new_mileage", "0");
                intent.putExtra("engine_number", "0");
                intent.putExtra("car_image", "0");
                intent.putExtra("rating", "0");
                intent.putExtra("car_owner", "0");
                intent.putExtra("image_1", img1);
                intent.putExtra("image_2", img2);
                intent.putExtra("image_3", img3);
                intent.putExtra("image_4", img4);


                // mCtx is the activity that built this adapter, so the details screen starts on
                // that activity's task.
                mCtx.startActivity(intent);
            }
        });


    }

    @Override
    public int getItemCount() {
        return CarOnSaleModelList.size();
    }

    /**
     * Caches the card's views once per holder so that binding does not look them up again.
     */
    public class CarSaleViewHolder extends RecyclerView.ViewHolder {

        TextView txtPrice, hold_this_image;
        Button btnMoreDetails ;
        ImageView poster_slider;

        public CarSaleViewHolder(View itemView) {
            super(itemView);

            btnMoreDetails = itemView.findViewById(R.id.btn_more_details);
            txtPrice = itemView.findViewById(R.id.text_price);
            hold_this_image = itemView.findViewById(R.id.hold_this_image);
            poster_slider = itemView.findViewById(R.id.poster_slider);




        }
    }
}
