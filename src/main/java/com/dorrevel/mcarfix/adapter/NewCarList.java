/*
 * Feeds a ListView from a list of CarMakesModel, showing each make's name in a name_list_item row.
 * Rows are reused through convertView. getItem returns the model itself, and getItemId returns the
 * model's own id rather than the position.
 */
package com.dorrevel.mcarfix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.model.CarMakesModel;

import java.util.ArrayList;

/**
 * ListView adapter showing each car make a mechanic works on.
 */
public class NewCarList extends BaseAdapter {

    private Context mCtx;
    private ArrayList<CarMakesModel> carMakes;

    public NewCarList(Context mCtx, ArrayList<CarMakesModel> carMakes) {
        this.mCtx = mCtx;
        this.carMakes = carMakes;
    }

    @Override
    public int getCount() {
        return carMakes.size();
    }

    @Override
    public CarMakesModel getItem(int position) {
        return carMakes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return carMakes.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A row is inflated only when the ListView offers no recycled one; the text is reset on
        // every call, so a reused row never keeps an old make.
        if (view == null) {
            view = LayoutInflater.from(mCtx).inflate(R.layout.name_list_item, parent, false);
        }
        TextView name = view.findViewById(R.id.listItemName);
        name.setText(carMakes.get(position).getMake());
        return view;
    }
}
