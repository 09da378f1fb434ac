/*
 * Reuses OrdersAdapter whole; the only change is the inherited status field, set after super(...)
 * so it replaces whatever the parent constructor left there.
 */
package com.dorrevel.mcarfix.adapter;

import android.content.Context;

import com.dorrevel.mcarfix.model.OrdersModel;

import java.util.List;

/**
 * Binds OrdersModel items the dealer has priced (Orders, Requested Prices tab) to order_item rows.
 */
public class PricedOrdersAdapter extends OrdersAdapter {

    public PricedOrdersAdapter(Context mCtx, List<OrdersModel> ordersList) {
        super(mCtx, ordersList);
        status = "Priced by the dealer";
    }
}
