/*
 * RecyclerView adapter that inflates one row per ModelCombine and fills its two text views with
 * the place name and type. submitList replaces the adapter's own list reference, and getItemCount
 * treats a null list as empty.
 */
package com.dorrevel.mcarfix.nearbyplaces;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevel.mcarfix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds ModelCombine items to nearby_place_item rows. submitList keeps the list it is given (not
 * a copy): MapsActivity adds rows to that same list as place-details replies arrive and then
 * calls notifyDataSetChanged.
 */
public class NearbyPlacesAdapter extends RecyclerView.Adapter<NearbyPlacesAdapter.PlaceViewHolder> {

    private Context mCtx;
    /**
     * Starts as an empty list, so getItemCount returns 0 before submitList is first called.
     */
    private List<ModelCombine> places = new ArrayList<>();

    public NearbyPlacesAdapter(Context mCtx) {
        this.mCtx = mCtx;
    }

    public void submitList(List<ModelCombine> places) {
        // Keeps the caller's reference, so later changes to that list show only after
        // notifyDataSetChanged is called again.
        this.places = places;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PlaceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.nearby_place_item, parent, false);
        return new PlaceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PlaceViewHolder holder, int position) {
        ModelCombine place = places.get(position);
        holder.placeName.setText(place.getPlaceName());
        holder.placeType.setText(place.getPlaceType());
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 rows, so onBindViewHolder is not asked for any position and never
        // reads from null.
        return places == null ? 0 : places.size();
    }

    class PlaceViewHolder extends RecyclerView.ViewHolder {

        TextView placeName, placeType;

        public PlaceViewHolder(View itemView) {
            super(itemView);

            placeName = itemView.findViewById(R.id.nearbyPlaceName);
            placeType = itemView.findViewById(R.id.nearbyPlaceType);
        }
    }
}
