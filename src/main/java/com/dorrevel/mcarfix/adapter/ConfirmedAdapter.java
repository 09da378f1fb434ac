/*
 * Extends the pending-orders adapter for the confirmed and cancelled tabs, reusing its row binding
 * and changing only the status text and the tap action. The constructor decides once which of the
 * two lists it serves and stores that in cancelled. onBindViewHolder then either clears the row's
 * click listener or sets one that starts Conpur with the order's fields.
 */
package com.dorrevel.mcarfix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.activities.Conpur;
import com.dorrevel.mcarfix.model.OrdersModel;

import java.util.List;

/**
 * Binds confirmed or cancelled OrdersModel items (Orders, last two tabs) to order_item rows.
 * Tapping a confirmed order opens Conpur to confirm the part's installation; cancelled orders do
 * nothing on a tap.
 */
public class ConfirmedAdapter extends OrdersAdapter {

    /**
     * Stays false unless the title check finds "Cancelled", so a context that is not an Activity,
     * or a missing title view, makes this a confirmed list.
     */
    private boolean cancelled;

    public ConfirmedAdapter(Context mCtx, List<OrdersModel> ordersList) {
        super(mCtx, ordersList);
        // The orders carry no status, and Orders uses this adapter for both tabs. Orders sets its
        // title ("Confirmed Orders" / "Cancelled Orders") before it loads a tab, so the title
        // tells which list this is.
        if (mCtx instanceof Activity) {
            TextView title = ((Activity) mCtx).findViewById(R.id.orderTitle);
            cancelled = title != null && title.getText().toString().startsWith("Cancelled");
        }
        // status is the inherited field that OrdersAdapter writes into every row's status line, so
        // this one assignment sets the text of all rows.
        status = cancelled ? "Cancelled" : "Confirmed. Tap to confirm the part installation";
    }

    @Override
    public void onBindViewHolder(@NonNull OrderViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The order is final so the anonymous listener can capture it, and each bind captures the
        // order at its own position.
        final OrdersModel order = ordersList.get(position);

        if (cancelled) {
            holder.itemView.setOnClickListener(null);
            return;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Conpur reads reg_numbers (plural) and orderID. The orders carry no part group,
                // so the part number stands in for it.
                Intent intent = new Intent(mCtx, Conpur.class);
                intent.putExtra("part_name", order.getPartName());
                intent.putExtra("part_group", order.getPartNumber());
                intent.putExtra("reg_numbers", order.getRegNumbers());
                intent.putExtra("price", order.getPrice());
                intent.putExtra("orderID", order.getOrderID());
                intent.putExtra("part_mileage", order.getMileage());
                mCtx.startActivity(intent);
            }
        });
    }
}
