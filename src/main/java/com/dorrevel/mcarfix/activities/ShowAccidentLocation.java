/*
 * Shows one position on a map, with its address as heading and marker title. onCreate reads the
 * extras and asks for the map. onMapReady runs once the map is available: it turns the two strings
 * into a LatLng through toLatLng and marks that point. When they do not parse, the map is left as
 * it is. A missing address shows as "Location" in both places.
 */
package com.dorrevel.mcarfix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrevel.mcarfix.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows a place on the map: a marker at the "lat", "lon" extras (Strings), titled with the
 * "formatted_address" extra, which is also shown above the map.
 */
public class ShowAccidentLocation extends AppCompatActivity implements OnMapReadyCallback {

    TextView tvAddress;
    String lat, lon, address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_accident_location);
        tvAddress = findViewById(R.id.locationAddress);

        Intent intent = getIntent();
        lat = intent.getStringExtra("lat");
        lon = intent.getStringExtra("lon");
        address = intent.getStringExtra("formatted_address");

        tvAddress.setText(address == null ? "Location" : address);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.locationMap);
        // Only when the layout contains the fragment; without it onMapReady is never called.
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng position = toLatLng(lat, lon);
        if (position == null) {
            // Without a usable position there is nothing to mark.
            return;
        }
        googleMap.addMarker(new MarkerOptions().position(position)
                .title(address == null ? "Location" : address));
        // Centres on the marker first, then zooms to level 15 in a second, unanimated camera move.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(position));
        googleMap.moveCamera(CameraUpdateFactory.zoomTo(15));
    }

    /** The position the two strings name, or null when either is missing or not a number. */
    static LatLng toLatLng(String lat, String lon) {
        if (lat == null || lon == null) {
            return null;
        }
        try {
            // trim lets values with spaces around them parse. Example: lat " 1.5 " becomes 1.5,
            // while lat "abc" throws and gives null.
            return new LatLng(Double.parseDouble(lat.trim()), Double.parseDouble(lon.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Finishes this activity, returning to the screen below it; the View parameter fits a layout
     * click handler.
     */
    public void bucky(View view) {
        finish();
    }
}
