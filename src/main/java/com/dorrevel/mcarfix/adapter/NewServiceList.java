/*
 * Feeds a ListView from a list of ServicesModel, showing each service's name in a name_list_item
 * row, the same layout NewCarList uses. getItem returns the model itself, and getItemId returns
 * the model's own id, not the position.
 */
package com.dorrevel.mcarfix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.model.ServicesModel;

import java.util.ArrayList;

/**
 * ListView adapter showing the name of each service a mechanic offers.
 */
public class NewServiceList extends BaseAdapter {

    private Context mCtx;
    private ArrayList<ServicesModel> services;

    public NewServiceList(Context mCtx, ArrayList<ServicesModel> services) {
        this.mCtx = mCtx;
        this.services = services;
    }

    @Override
    public int getCount() {
        return services.size();
    }

    @Override
    public ServicesModel getItem(int position) {
        return services.get(position);
    }

    @Override
    public long getItemId(int position) {
        return services.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflates a row only when no recycled convertView is offered; the name is set on every
        // call, so a reused row shows the current service.
        if (view == null) {
            view = LayoutInflater.from(mCtx).inflate(R.layout.name_list_item, parent, false);
        }
        TextView name = view.findViewById(R.id.listItemName);
        name.setText(services.get(position).getName());
        return view;
    }
}
