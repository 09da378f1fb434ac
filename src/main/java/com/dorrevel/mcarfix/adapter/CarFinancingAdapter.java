/*
 * Shows a list of lenders, one row per CarFinancingModel, with name, website, email and phone. The
 * RecyclerView asks for rows through onCreateViewHolder, which inflates the layout and caches its
 * four TextViews in FinancingViewHolder, then fills each row by position in onBindViewHolder. The
 * list passed to the constructor is kept by reference, not copied, so the rows follow whatever the
 * caller later puts in it once the caller notifies the adapter.
 */
package com.dorrevel.mcarfix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.model.CarFinancingModel;

import java.util.List;

/**
 * Binds CarFinancingModel items to car_financing_item rows; the website, email and phone texts
 * are links (autoLink in the row layout).
 */
public class CarFinancingAdapter extends RecyclerView.Adapter<CarFinancingAdapter.FinancingViewHolder> {

    private Context mCtx;
    private List<CarFinancingModel> carFinancingModelList;

    public CarFinancingAdapter(Context mCtx, List<CarFinancingModel> carFinancingModelList) {
        this.mCtx = mCtx;
        this.carFinancingModelList = carFinancingModelList;
    }

    @NonNull
    @Override
    public FinancingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the RecyclerView attach the row itself while the
        // parent still supplies the layout params.
        View view = LayoutInflater.from(mCtx).inflate(R.layout.car_financing_item, parent, false);
        return new FinancingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FinancingViewHolder holder, int position) {
        // Every field is set on each bind, so a recycled holder never keeps text from an earlier
        // lender.
        CarFinancingModel lender = carFinancingModelList.get(position);

        holder.name.setText(lender.getName());
        holder.website.setText(lender.getWebsite());
        holder.email.setText(lender.getEmail());
        holder.phone.setText(lender.getPhone());
    }

    @Override
    public int getItemCount() {
        return carFinancingModelList.size();
    }

    class FinancingViewHolder extends RecyclerView.ViewHolder {

        TextView name, website, email, phone;

        public FinancingViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.financeName);
            website = itemView.findViewById(R.id.financeWebsite);
            email = itemView.findViewById(R.id.financeEmail);
            phone = itemView.findViewById(R.id.financePhone);
        }
    }
}
