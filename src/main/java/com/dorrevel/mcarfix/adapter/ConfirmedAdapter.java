package com.dorrevel.mcarfix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.activities.Conpur;
import com.dorrevel.mcarfix.model.OrdersModel;

import java.util.List;

/**
 * Binds confirmed or cancelled OrdersModel items (Orders, last two tabs) to order_item rows.
 * Tapping a confirmed order opens Conpur to confirm the part's installation; cancelled orders do
 * nothing on a tap.
 */
public class ConfirmedAdapter extends RecyclerView.Adapter<OrderViewHolder> {

    private Context mCtx;
    private List<OrdersModel> ordersList;
    private boolean cancelled;

    public ConfirmedAdapter(Context mCtx, List<OrdersModel> ordersList) {
        this.mCtx = mCtx;
        this.ordersList = ordersList;
        // The orders carry no status, and Orders uses this adapter for both tabs. Orders sets its
        // title ("Confirmed Orders" / "Cancelled Orders") before it loads a tab, so the title
        // tells which list this is.
        if (mCtx instanceof Activity) {
            TextView title = ((Activity) mCtx).findViewById(R.id.orderTitle);
            cancelled = title != null && title.getText().toString().startsWith("Cancelled");
        }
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

        if (cancelled) {
            holder.orderStatus.setText("Cancelled");
            holder.itemView.setOnClickListener(null);
            return;
        }

        holder.orderStatus.setText("Confirmed. Tap to confirm the part installation");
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

    @Override
    public int getItemCount() {
        return ordersList.size();
    }
}
