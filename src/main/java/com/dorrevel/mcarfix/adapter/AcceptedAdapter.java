/*
 * Reuses OrdersAdapter's row binding for accepted orders, sets its own status text, and adds a tap
 * that opens RecordPurchaseReceipt filled from the order. It reads the inherited ordersList and
 * mCtx, so the list and context passed to the constructor decide what is shown and what starts the
 * next screen. getItemId derives each row's id from its order rather than its place in the list.
 */
package com.dorrevel.mcarfix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.dorrevel.mcarfix.activities.RecordPurchaseReceipt;
import com.dorrevel.mcarfix.model.OrdersModel;

import java.util.List;

/**
 * Binds accepted OrdersModel items (Orders, Accepted Orders tab) to order_item rows; tapping a row
 * opens RecordPurchaseReceipt for that order. Row ids are the order ids, so Orders can ask for
 * stable ids.
 */
public class AcceptedAdapter extends OrdersAdapter {

    public AcceptedAdapter(Context mCtx, List<OrdersModel> ordersList) {
        super(mCtx, ordersList);
        // Status text for these rows, stored in the inherited status field after the parent
        // constructor has run.
        status = "Accepted. Tap to record a purchase receipt";
    }

    @Override
    public void onBindViewHolder(@NonNull OrderViewHolder holder, int position) {
        // The parent fills the row first; this adds only the click listener, which is set again on
        // each bind because holders are reused.
        super.onBindViewHolder(holder, position);
        final OrdersModel order = ordersList.get(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keys are the ones RecordPurchaseReceipt reads, odd names included
                // (servicePrice, service, chasisframe, partPrice).
                Intent intent = new Intent(mCtx, RecordPurchaseReceipt.class);
                intent.putExtra("dealer_id", order.getDealerId());
                intent.putExtra("orderID", order.getOrderID());
                intent.putExtra("reg_number", order.getRegNumbers());
                intent.putExtra("part_name", order.getPartName());
                intent.putExtra("servicePrice", order.getAdditionalCost());
                intent.putExtra("part_number", order.getPartNumber());
                intent.putExtra("condition", order.getPartCondition());
                intent.putExtra("service", order.getAdditionalServices());
                intent.putExtra("quantity", order.getQuantity());
                intent.putExtra("make", order.getMake());
                intent.putExtra("model", order.getModel());
                intent.putExtra("reg_code", order.getRegCode());
                intent.putExtra("yom", order.getYom());
                intent.putExtra("chasisframe", order.getChasisNumber());
                intent.putExtra("partPrice", order.getPrice());
                mCtx.startActivity(intent);
            }
        });
    }

    /**
     * The order id when it is a number, otherwise the position.
     */
    @Override
    public long getItemId(int position) {
        try {
            // Example: order id "42" gives 42, while "A-17", an empty id or a null id fails to
            // parse and gives the row position.
            return Long.parseLong(ordersList.get(position).getOrderID());
        } catch (NumberFormatException e) {
            return position;
        }
    }
}
