/*
 * Inherits all inflating and binding from MotoristAdapter unchanged; the constructor only passes
 * the context and list through to it.
 */
package com.dorrevel.mcarfix.adapter;

import android.content.Context;

import com.dorrevel.mcarfix.model.DealerOrdersModel;

import java.util.List;

/**
 * Binds the dealer's confirmed orders (Dealertest, third tab) to dealer_order_item rows.
 */
public class DealerConfirmAdapter extends MotoristAdapter {

    public DealerConfirmAdapter(Context mCtx, List<DealerOrdersModel> ordersList) {
        super(mCtx, ordersList);
    }
}
