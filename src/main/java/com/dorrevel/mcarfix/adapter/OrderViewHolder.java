/*
 * Caches the TextViews of one order row, looked up once per holder. bind fills all of them except
 * orderStatus from a single OrdersModel. Related fields are joined into single lines, such as the
 * dealer's business name with phone, or the registration with make, model and year.
 */
package com.dorrevel.mcarfix.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.model.OrdersModel;

/**
 * One order_item row, shared by the adapters of the Orders tabs. Each adapter fills the status
 * line itself.
 */
public class OrderViewHolder extends RecyclerView.ViewHolder {

    /**
     * The fields are package-private so the adapters in this package can use them directly, as
     * OrdersAdapter does when it sets orderStatus.
     */
    TextView orderNumber, orderDate, orderDealer, orderPart, orderCar, orderQuantity, orderPrice,
            orderServices, orderStatus;

    public OrderViewHolder(View itemView) {
        super(itemView);

        orderNumber = itemView.findViewById(R.id.orderNumber);
        orderDate = itemView.findViewById(R.id.orderDate);
        orderDealer = itemView.findViewById(R.id.orderDealer);
        orderPart = itemView.findViewById(R.id.orderPart);
        orderCar = itemView.findViewById(R.id.orderCar);
        orderQuantity = itemView.findViewById(R.id.orderQuantity);
        orderPrice = itemView.findViewById(R.id.orderPrice);
        orderServices = itemView.findViewById(R.id.orderServices);
        orderStatus = itemView.findViewById(R.id.orderStatus);
    }

    /**
     * Plain concatenation, so a null field shows as "null"; for example, price 2500 gives "Price
     * per part: KES 2500", and the service Fitting with cost 300 gives "Additional services:
     * Fitting (KES 300)".
     */
    void bind(OrdersModel order) {
        orderNumber.setText("Order " + order.getOrderNo());
        orderDate.setText(order.getDate());
        orderDealer.setText("Dealer: " + order.getBizName() + " " + order.getBizPhone());
        orderPart.setText(order.getPartName() + " (" + order.getPartNumber() + "), " + order.getPartCondition());
        orderCar.setText(order.getRegNumbers() + " " + order.getMake() + " " + order.getModel() + " " + order.getYom());
        orderQuantity.setText("Quantity: " + order.getQuantity());
        orderPrice.setText("Price per part: KES " + order.getPrice());
        orderServices.setText("Additional services: " + order.getAdditionalServices()
                + " (KES " + order.getAdditionalCost() + ")");
    }
}
