/*
 * Base adapter for the dealer order lists. It inflates dealer_order_item rows, wraps them in
 * DealerOrderViewHolder and hands each position's DealerOrdersModel to the holder's bind, which
 * sets all the text. Subclasses only pass their own list through the constructor.
 */
package com.dorrevel.mcarfix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.model.DealerOrdersModel;

import java.util.List;

/**
 * Binds the dealer's price requests (Dealertest, first tab) to dealer_order_item rows; the other
 * tabs' adapters bind theirs the same way.
 */
public class MotoristAdapter extends RecyclerView.Adapter<DealerOrderViewHolder> {

    private Context mCtx;
    /**
     * Held by reference, so the adapter shows whatever this list contains when the RecyclerView
     * asks, after the caller notifies it of changes.
     */
    private List<DealerOrdersModel> ordersList;

    public MotoristAdapter(Context mCtx, List<DealerOrdersModel> ordersList) {
        this.mCtx = mCtx;
        this.ordersList = ordersList;
    }

    @NonNull
    @Override
    public DealerOrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.dealer_order_item, parent, false);
        return new DealerOrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DealerOrderViewHolder holder, int position) {
        holder.bind(ordersList.get(position));
    }

    @Override
    public int getItemCount() {
        return ordersList.size();
    }
}
