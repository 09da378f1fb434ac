/*
 * Shows a vehicle's service items in a RecyclerView. ServiceViewHolder looks up a service_item
 * row's views once per inflation, and onBindViewHolder refills them from the item at each position
 * as rows are recycled. The list is kept by reference, so its size is read afresh on each
 * getItemCount call and changes to it need the adapter notified.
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
import com.dorrevel.mcarfix.model.ServiceModel;

import java.util.List;

/**
 * Binds ServiceModel items to service_item rows: each part's icon, its status, the last service
 * mileage and the mileage of its next service.
 */
public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ServiceViewHolder> {

    private Context mCtx;
    private List<ServiceModel> serviceModelList;

    public ServiceAdapter(Context mCtx, List<ServiceModel> serviceModelList) {
        this.mCtx = mCtx;
        this.serviceModelList = serviceModelList;
    }

    @NonNull
    @Override
    public ServiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.service_item, parent, false);
        return new ServiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ServiceViewHolder holder, int position) {
        ServiceModel service = serviceModelList.get(position);

        // Glide loads the icon asynchronously into the recycled ImageView; starting a new request
        // on the same target view replaces any load still pending from that view's earlier
        // binding.
        Glide.with(mCtx).load(service.getIconPath()).into(holder.icon);
        holder.partName.setText(service.getPartName());
        holder.status.setText(service.getStatus());
        // Part name and status are shown raw, while the two service values get a label, so a null
        // value reads as Last service: null.
        holder.lastService.setText("Last service: " + service.getLastService());
        holder.nextService.setText("Next service: " + service.getNextService());
    }

    @Override
    public int getItemCount() {
        return serviceModelList.size();
    }

    class ServiceViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView partName, status, lastService, nextService;

        public ServiceViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.serviceIcon);
            partName = itemView.findViewById(R.id.servicePartName);
            status = itemView.findViewById(R.id.serviceStatus);
            lastService = itemView.findViewById(R.id.serviceLast);
            nextService = itemView.findViewById(R.id.serviceNext);
        }
    }
}
