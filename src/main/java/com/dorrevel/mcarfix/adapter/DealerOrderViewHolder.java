/*
 * Holds the nine TextViews of a dealer order row, looked up once when the holder is created so
 * each bind only sets text. bind turns one DealerOrdersModel into display strings, joining related
 * fields into single lines, such as the buyer's name with phone, or make, model and year with the
 * chassis number.
 */
package com.dorrevel.mcarfix.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.model.DealerOrdersModel;

/**
 * One dealer_order_item row, shared by the adapters of the Dealertest tabs.
 */
public class DealerOrderViewHolder extends RecyclerView.ViewHolder {

    TextView orderNumber, orderDate, orderBuyer, orderPart, orderCar, orderQuantity, orderPrice,
            orderServices, orderMileage;

    public DealerOrderViewHolder(View itemView) {
        super(itemView);

        orderNumber = itemView.findViewById(R.id.dealerOrderNumber);
        orderDate = itemView.findViewById(R.id.dealerOrderDate);
        orderBuyer = itemView.findViewById(R.id.dealerOrderBuyer);
        orderPart = itemView.findViewById(R.id.dealerOrderPart);
        orderCar = itemView.findViewById(R.id.dealerOrderCar);
        orderQuantity = itemView.findViewById(R.id.dealerOrderQuantity);
        orderPrice = itemView.findViewById(R.id.dealerOrderPrice);
        orderServices = itemView.findViewById(R.id.dealerOrderServices);
        orderMileage = itemView.findViewById(R.id.dealerOrderMileage);
    }

    /**
     * Values are concatenated as they come, so a null field shows as the text "null"; for example,
     * quantity 2 and price 1500 give "Quantity: 2" and "Price per part: KES 1500".
     */
    void bind(DealerOrdersModel order) {
        orderNumber.setText("Order " + order.getOrderNumber());
        orderDate.setText(order.getDate());
        orderBuyer.setText("Buyer: " + order.getUsername() + " " + order.getPhone());
        orderPart.setText(order.getPartName() + " (" + order.getPartNumber() + "), " + order.getPartCondition());
        orderCar.setText(order.getMake() + " " + order.getModel() + " " + order.getYom()
                + ", chassis " + order.getChasisNumber());
        orderQuantity.setText("Quantity: " + order.getQuantity());
        orderPrice.setText("Price per part: KES " + order.getPrice());
        // The service and its cost share one line, for example "Additional services: Wash (KES
        // 500)".
        orderServices.setText("Additional services: " + order.getService()
                + " (KES " + order.getServiceCost() + ")");
        orderMileage.setText("Mileage: " + order.getMileage());
    }
}
