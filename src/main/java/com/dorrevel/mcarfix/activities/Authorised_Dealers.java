/*
 * Finds dealers near the device's last known position and lists each by name and phone; a tap
 * opens that dealer's profile for the part described by the extras. onCreate stores the extras in
 * fields and binds the list view to dealerNames through an ArrayAdapter. It then starts the
 * search, whose answer arrives later and refills dealers and dealerNames together. The two lists
 * are always filled in step, so a row position picks the matching dealer object, and openDealer
 * forwards the stored extras unchanged.
 */
package com.dorrevel.mcarfix.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.androidnetworking.AndroidNetworking;
import com.dorrevel.mcarfix.R;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Lists the dealers the backend finds for the car (search/garage-dealers, the request
 * ServiceBooking makes); tapping one opens Dealerprofile for the part described by this screen's
 * extras. PurchaseNewPart sends reg_number, car_type, car_model, part_condition, yom,
 * chasis_frame, part_number and part_name; other senders send fewer or none.
 */
public class Authorised_Dealers extends AppCompatActivity {

    ListView dealersList;
    /**
     * Extras as received; any of them is null when the sender did not send it, and openDealer
     * passes that null on.
     */
    String reg_number, car_type, car_model, part_condition, chasis_frame, part_number, part_name,
            part_image, order_image;
    /**
     * Dealer objects in the same order as dealerNames, so the tapped row's position indexes this
     * list directly.
     */
    List<JSONObject> dealers;
    /**
     * Row texts; the adapter holds this very list object, so it is changed in place and never
     * reassigned.
     */
    ArrayList<String> dealerNames;
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorised_dealers);

        Intent intent = getIntent();
        reg_number = intent.getStringExtra("reg_number");
        car_type = intent.getStringExtra("car_type");
        car_model = intent.getStringExtra("car_model");
        part_condition = intent.getStringExtra("part_condition");
        chasis_frame = intent.getStringExtra("chasis_frame");
        part_number = intent.getStringExtra("part_number");
        part_name = intent.getStringExtra("part_name");
        part_image = intent.getStringExtra("part_image");
        order_image = intent.getStringExtra("order_image");

        dealers = new ArrayList<>();
        dealerNames = new ArrayList<>();
        // simple_list_item_1 shows a single text per row, which is why name and phone are joined
        // into one string.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, dealerNames);
        dealersList = findViewById(R.id.dealersList);
        dealersList.setAdapter(adapter);
        dealersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDealer(dealers.get(position));
            }
        });

        // Must run before the search posts its request through AndroidNetworking.
        AndroidNetworking.initialize(getApplicationContext());
        searchFromLastLocation();
    }

    /**
     * Uses the last known device position when location is allowed; nothing is searched while there
     * is none. A refusal gets MechanicsFix's error dialog (Mechanics.locationRefused).
     */
    private void searchFromLastLocation() {
        // Either fine or coarse permission is enough to ask for a last known position.
        boolean allowed = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        // No permission request is made here; without a grant the screen shows the dialog and
        // stays empty.
        if (!allowed) {
            Mechanics.locationRefused(this);
            return;
        }
        // getLastLocation throws SecurityException when no location permission is held; that case
        // gets the same dialog.
        try {
            LocationServices.getFusedLocationProviderClient(this).getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // A null last location ends the flow here: no search and no message.
                            if (location != null) {
                                getDealers(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                            }
                        }
                    });
        } catch (SecurityException e) {
            Mechanics.locationRefused(this);
        }
    }

    /**
     * Empties both lists and refreshes before the request, so a repeated search never shows old
     * rows beside new ones.
     */
    private void getDealers(String lat, String lon) {
        dealers.clear();
        dealerNames.clear();
        adapter.notifyDataSetChanged();
        Mechanics.searchGarageDealers(this, "Fetching dealers ...", lat, lon, reg_number, new Mechanics.ShopsListener() {
            @Override
            public void onShops(List<JSONObject> shops) {
                for (JSONObject shop : shops) {
                    // The search answers garages too; only dealers (role "2") sell parts.
                    if ("2".equals(shop.optString("role"))) {
                        dealers.add(shop);
                        // Example: business_name "Kio Parts" and phone "555" give the row text
                        // "Kio Parts" and "555" on two lines; missing fields become empty text.
                        dealerNames.add(shop.optString("business_name", "") + "\n" + shop.optString("phone", ""));
                    }
                }
                adapter.notifyDataSetChanged();
                // Also reached when the answer has success false, because searchGarageDealers then
                // hands on an empty list; on a request error this listener is not called at all.
                if (dealers.isEmpty()) {
                    Toast.makeText(Authorised_Dealers.this, "No dealer was found", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Opens Dealerprofile with every extra it reads: the dealer's fields from the search answer,
     * and the part and car passed on from this screen's extras (car_type goes on as car_make,
     * part_condition as condition).
     */
    void openDealer(JSONObject dealer) {
        Intent intent = new Intent(this, Dealerprofile.class);
        intent.putExtra("dealer_id", dealer.optString("id", ""));
        intent.putExtra("phone", dealer.optString("phone", ""));
        intent.putExtra("lat", dealer.optString("lat", ""));
        // The longitude may come as lng or lon; lng is used when present, otherwise lon, and an
        // empty string when neither exists.
        intent.putExtra("lon", dealer.has("lng") ? dealer.optString("lng", "") : dealer.optString("lon", ""));
        intent.putExtra("image", dealer.optString("image", ""));
        intent.putExtra("part_image", part_image);
        intent.putExtra("part_name", part_name);
        intent.putExtra("condition", part_condition);
        intent.putExtra("chasis_frame", chasis_frame);
        intent.putExtra("part_number", part_number);
        intent.putExtra("order_image", order_image);
        intent.putExtra("car_make", car_type);
        intent.putExtra("car_model", car_model);
        intent.putExtra("reg_number", reg_number);
        startActivity(intent);
    }

    /**
     * Closes this screen; the View parameter gives it the signature a layout click handler needs.
     */
    public void bucky(View view) {
        finish();
    }
}
