/*
 * Lists franchise search results, one row per FranchiseListModel with its franchise, total, part,
 * car and condition. onCreateViewHolder inflates a row and caches its five TextViews.
 * onBindViewHolder fills them by position and attaches a click listener that carries the row's
 * part and registration to PurchaseNewPart. The adapter keeps the caller's list by reference, so
 * its count and rows follow that list.
 */
package com.dorrevel.mcarfix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.activities.PurchaseNewPart;
import com.dorrevel.mcarfix.model.FranchiseListModel;

import java.util.List;

/**
 * Binds FranchiseListModel items to franchise_list_item rows; tapping a row opens PurchaseNewPart
 * for the searched part and car.
 */
public class FranchiseListAdapter extends RecyclerView.Adapter<FranchiseListAdapter.FranchiseViewHolder> {

    private Context mCtx;
    private List<FranchiseListModel> franchiseListModelList;

    public FranchiseListAdapter(Context mCtx, List<FranchiseListModel> franchiseListModelList) {
        this.mCtx = mCtx;
        this.franchiseListModelList = franchiseListModelList;
    }

    @NonNull
    @Override
    public FranchiseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.franchise_list_item, parent, false);
        return new FranchiseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FranchiseViewHolder holder, int position) {
        // The franchise is final so the anonymous click listener below can capture it; a rebind of
        // a recycled holder replaces the listener with one for the new item.
        final FranchiseListModel franchise = franchiseListModelList.get(position);

        holder.franchiseName.setText(franchise.getFranchise());
        // The total is appended as it comes; a total of 3 shows as "Total: 3".
        holder.franchiseTotal.setText("Total: " + franchise.getTotal());
        holder.franchisePart.setText(franchise.getPartName() + " (" + franchise.getPartNumber() + ")");
        // Registration, make, model and year of manufacture are joined with single spaces into one
        // line, for example "KAA 123A Toyota Axio 2012".
        holder.franchiseCar.setText(franchise.getRegNumber() + " " + franchise.getCarMake() + " "
                + franchise.getCarModel() + " " + franchise.getCarYom());
        holder.franchiseCondition.setText("Condition: " + franchise.getPartCondition());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // PurchaseNewPart reads these four keys; the franchise search gives no chassis
                // frame, so it goes on empty. The part photo, if any, goes on to Dealerprofile.
                Intent intent = new Intent(mCtx, PurchaseNewPart.class);
                intent.putExtra("part_name", franchise.getPartName());
                intent.putExtra("reg_number", franchise.getRegNumber());
                intent.putExtra("part_number", franchise.getPartNumber());
                intent.putExtra("chasis_frame", "");
                // Whatever getImagePath returns, null included, is passed on as is under
                // order_image.
                intent.putExtra("order_image", franchise.getImagePath());
                mCtx.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // This is read on every layout pass, so it reflects the list's current size.
        return franchiseListModelList.size();
    }

    class FranchiseViewHolder extends RecyclerView.ViewHolder {

        TextView franchiseName, franchiseTotal, franchisePart, franchiseCar, franchiseCondition;

        public FranchiseViewHolder(View itemView) {
            super(itemView);

            franchiseName = itemView.findViewById(R.id.franchiseName);
            franchiseTotal = itemView.findViewById(R.id.franchiseTotal);
            franchisePart = itemView.findViewById(R.id.franchisePart);
            franchiseCar = itemView.findViewById(R.id.franchiseCar);
            franchiseCondition = itemView.findViewById(R.id.franchiseCondition);
        }
    }
}
