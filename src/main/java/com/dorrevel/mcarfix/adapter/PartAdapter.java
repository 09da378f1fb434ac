/*
 * Supplies suggestion rows for the part search fields from a list the caller owns, drawing each
 * Part's name and number into the layout passed as resource. Its filter reports the list's current
 * size and then tells observers the data has changed, so the dropdown shows whatever the caller
 * has put in the list. Choosing a suggestion puts the part's name into the field.
 */
package com.dorrevel.mcarfix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.model.Part;

import java.util.ArrayList;

/**
 * Part suggestions for NewSelectCategory's name and number fields, one row (name and number) per
 * Part. The server already searched for the typed text, so the filter lets every part in the list
 * through and never copies or replaces the list the activity fills.
 */
public class PartAdapter extends ArrayAdapter<Part> {

    private int resource;
    private ArrayList<Part> parts;

    public PartAdapter(Context context, int resource, ArrayList<Part> parts) {
        super(context, resource, parts);
        this.resource = resource;
        this.parts = parts;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // The resource layout must contain searchPartName and searchPartNumber, since both are
            // looked up on every call.
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        Part part = getItem(position);
        TextView name = view.findViewById(R.id.searchPartName);
        TextView number = view.findViewById(R.id.searchPartNumber);
        name.setText(part.getName());
        number.setText(part.getNumber());
        return view;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return passAll;
    }

    /**
     * performFiltering runs off the main thread and only reads the list's size; publishResults
     * ignores the results and refreshes on the main thread.
     */
    private final Filter passAll = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            results.count = parts.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            notifyDataSetChanged();
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Anything other than a Part converts to an empty string.
            return resultValue instanceof Part ? ((Part) resultValue).getName() : "";
        }
    };
}
