/*
 * Base adapter for the customer order lists. It inflates order_item rows, lets
 * OrderViewHolder.bind fill in the order fields, then writes the single status string into every
 * row. A subclass changes the status of its rows by assigning status in its constructor, before
 * any bind runs.
 */
package com.dorrevel.mcarfix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.model.OrdersModel;

import java.util.List;

/**
 * Binds pending OrdersModel items (Orders, first tab) to order_item rows, with a status text; the
 * other tabs' adapters extend it.
 */
public class OrdersAdapter extends RecyclerView.Adapter<OrderViewHolder> {

    Context mCtx;
    List<OrdersModel> ordersList;
    /**
     * One value for the whole list rather than one per order; ConfirmedAdapter overwrites it.
     */
    String status = "Pending";

    public OrdersAdapter(Context mCtx, List<OrdersModel> ordersList) {
        this.mCtx = mCtx;
        this.ordersList = ordersList;
    }

    @NonNull
    @Override
    public OrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.order_item, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderViewHolder holder, int position) {
        final OrdersModel order = ordersList.get(position);

        holder.bind(order);
        // This is set after bind because bind leaves the status line untouched.
        holder.orderStatus.setText(status);
    }

    @Override
    public int getItemCount() {
        return ordersList.size();
    }
}
