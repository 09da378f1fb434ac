/*
 * Shows reported stolen vehicles in a RecyclerView. StolenViewHolder finds a stolen_vehicle_item
 * row's image and six text views once, and onBindViewHolder fills them from the model at each
 * position, fetching the car photo from the server while the text fields are set directly. The
 * list is held by reference and never changed here, so getItemCount always reflects the caller's
 * current list.
 */
package com.dorrevel.mcarfix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.model.StolenVehicleModel;

import java.util.List;

/**
 * Binds StolenVehicleModel items to stolen_vehicle_item rows.
 */
public class StolenVehiclesAdapter extends RecyclerView.Adapter<StolenVehiclesAdapter.StolenViewHolder> {

    private Context mCtx;
    private List<StolenVehicleModel> stolenVehicleModelList;

    public StolenVehiclesAdapter(Context mCtx, List<StolenVehicleModel> stolenVehicleModelList) {
        this.mCtx = mCtx;
        this.stolenVehicleModelList = stolenVehicleModelList;
    }

    @NonNull
    @Override
    public StolenViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.stolen_vehicle_item, parent, false);
        return new StolenViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StolenViewHolder holder, int position) {
        StolenVehicleModel stolenVehicle = stolenVehicleModelList.get(position);

        // The model holds only the photo's file name, and the full URL is built from the
        // server_url string resource plus the CarImages folder, so a name abc.jpg becomes
        // server_url/CarImages/abc.jpg.
        Glide.with(mCtx).load(mCtx.getString(R.string.server_url) + "/CarImages/" + stolenVehicle.getCarImage())
                .into(holder.carImage);
        holder.regNumber.setText(stolenVehicle.getRegNumber());
        // Make and model share one line joined by a single space; the other fields are written as
        // they come, with no label, so a null value appears as the text null.
        holder.makeModel.setText(stolenVehicle.getMake() + " " + stolenVehicle.getModel());
        holder.engineNumber.setText(stolenVehicle.getEngineNumber());
        holder.chasisNumber.setText(stolenVehicle.getChasisNumber());
        holder.createdAt.setText(stolenVehicle.getCreatedAt());
        holder.postedBy.setText(stolenVehicle.getPostedBy());
    }

    @Override
    public int getItemCount() {
        return stolenVehicleModelList.size();
    }

    class StolenViewHolder extends RecyclerView.ViewHolder {

        ImageView carImage;
        TextView regNumber, makeModel, engineNumber, chasisNumber, createdAt, postedBy;

        public StolenViewHolder(View itemView) {
            super(itemView);

            carImage = itemView.findViewById(R.id.stolenCarImage);
            regNumber = itemView.findViewById(R.id.stolenRegNumber);
            makeModel = itemView.findViewById(R.id.stolenMakeModel);
            engineNumber = itemView.findViewById(R.id.stolenEngineNumber);
            chasisNumber = itemView.findViewById(R.id.stolenChasisNumber);
            createdAt = itemView.findViewById(R.id.stolenCreatedAt);
            postedBy = itemView.findViewById(R.id.stolenPostedBy);
        }
    }
}
