/*
 * Finds garages around the device and lists them, and also holds the search request, the
 * ShopsListener type and the refused-permission dialog that Authorised_Dealers reuses. onCreate
 * asks for location permission when neither fine nor coarse is held; onRequestPermissionsResult
 * checks again before searching, so a search starts only with permission. The last known position
 * goes to getGarages, which clears the shared garages list, posts through searchGarageDealers and
 * refills the list with role "1" shops. GarageAdapter holds the same list object and calls back
 * openGarage on a tap to start Mechprofile.
 */
package com.dorrevel.mcarfix.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.dorrevel.mcarfix.R;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the garages the backend finds near the device (search/garage-dealers, the request
 * ServiceBooking makes); tapping one opens Mechprofile for it. Started by FilterSearchGarage with
 * "reg_number", "warnHeading" and "warnDescription", which are passed on to Mechprofile, and by
 * the dashboards without extras.
 */
public class Mechanics extends AppCompatActivity {

    /**
     * Request code returned in onRequestPermissionsResult; only results carrying it lead to a
     * search or the dialog.
     */
    private static final int LOCATION_PERMISSION_CODE = 701;

    RecyclerView recyclerView;
    FusedLocationProviderClient fusedLocationClient;
    /**
     * warnDescriptor holds the extra named warnDescription and is sent on under that same key.
     */
    String reg_number, warnHeading, warnDescriptor;
    /**
     * Shared with GarageAdapter: cleared and refilled in place, never reassigned, or the adapter
     * would keep showing an old list.
     */
    List<Garage> garages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mechanics);

        Intent intent = getIntent();
        reg_number = intent.getStringExtra("reg_number");
        warnHeading = intent.getStringExtra("warnHeading");
        warnDescriptor = intent.getStringExtra("warnDescription");

        garages = new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerGarages);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets this list object before any search, so later changes only need a
        // notify.
        recyclerView.setAdapter(new GarageAdapter(this, garages));

        AndroidNetworking.initialize(getApplicationContext());
        // Created once here and reused by every search from this screen.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        if (hasLocationPermission()) {
            searchFromLastLocation();
        } else {
            // The answer comes back later in onRequestPermissionsResult; nothing is searched until
            // then.
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_CODE);
        }
    }

    private boolean hasLocationPermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the current permission state rather than grantResults, so a grant of either
        // permission is enough, and any outcome without a grant shows the error dialog.
        if (requestCode == LOCATION_PERMISSION_CODE) {
            if (hasLocationPermission()) {
                searchFromLastLocation();
            } else {
                locationRefused(this);
            }
        }
    }

    /**
     * MechanicsFix's answer to a refused location permission: its error dialog, and no search.
     * Authorised_Dealers answers the same way.
     */
    static void locationRefused(AppCompatActivity activity) {
        // The dialog can be dismissed by Back or an outside tap; nothing else follows it.
        SweetAlertDialog errorDialog = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
        errorDialog.setTitleText("Please enable location permissions for search to work");
        errorDialog.setCancelable(true);
        errorDialog.show();
    }

    /** Searches around the device's last known position; nothing is searched while there is none. */
    private void searchFromLastLocation() {
        try {
            // The listener is bound to this activity, so it is removed if the activity stops
            // before the location arrives.
            fusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // A null last location ends the flow: no search, no message, and the list
                    // stays empty.
                    if (location != null) {
                        getGarages(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                    }
                }
            });
        } catch (SecurityException e) {
            locationRefused(this);
        }
    }

    /** Posts the position and the car registration, and lists the garages in the answer. */
    void getGarages(String lat, String lon) {
        // Clearing first means a failed request leaves an empty list rather than garages from an
        // earlier search.
        garages.clear();
        // The adapter was set in onCreate, so getAdapter is not null here.
        recyclerView.getAdapter().notifyDataSetChanged();
        searchGarageDealers(this, "Searching for garages ...", lat, lon, reg_number, new ShopsListener() {
            @Override
            public void onShops(List<JSONObject> shops) {
                for (JSONObject shop : shops) {
                    // The search answers dealers too; only garages (role "1") are listed here.
                    if ("1".equals(shop.optString("role"))) {
                        garages.add(Garage.fromJson(shop));
                    }
                }
                recyclerView.getAdapter().notifyDataSetChanged();
                // Also reached when the answer has success false, which hands on an empty list; a
                // request error never reaches this listener.
                if (garages.isEmpty()) {
                    Toast.makeText(Mechanics.this, "No garage was found near you", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** What a garage-dealers search hands on: the shops in a successful answer. */
    interface ShopsListener {
        void onShops(List<JSONObject> shops);
    }

    /**
     * Posts the position and the car registration to search/garage-dealers (the request
     * ServiceBooking makes) behind a progress dialog, and hands the shops in the answer to the
     * listener; an error answer shows its message instead. Authorised_Dealers searches the same way.
     */
    static void searchGarageDealers(final AppCompatActivity activity, String progressTitle, String lat, String lon,
                                    String reg_number, final ShopsListener listener) {
        // Cancelling the dialog only hides it; the request still runs and the listener is still
        // called.
        final SweetAlertDialog progressDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.setTitleText(progressTitle);
        progressDialog.setCancelable(true);
        progressDialog.show();

        // The URL is the server_url string resource followed by the path; the lon argument is sent
        // under the key lng, and a null reg_number goes as an empty car_reg.
        AndroidNetworking.post(activity.getString(R.string.server_url) + "/api/search/garage-dealers")
                .addBodyParameter("lat", lat)
                .addBodyParameter("lng", lon)
                .addBodyParameter("car_reg", reg_number == null ? "" : reg_number)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed first, so every answer, however malformed, clears the progress
                        // dialog.
                        progressDialog.dismiss();
                        List<JSONObject> shops = new ArrayList<>();
                        // A usable answer has success true and an array under message. Otherwise,
                        // or with non-object entries, fewer shops are passed on, down to an empty
                        // list. Example: an array of two objects and the number 5 gives two shops.
                        JSONArray array = response.optJSONArray("message");
                        if (response.optBoolean("success", false) && array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                if (array.optJSONObject(i) != null) {
                                    shops.add(array.optJSONObject(i));
                                }
                            }
                        }
                        // Called on every successful response, also with an empty list, so callers
                        // can report that nothing was found.
                        listener.onShops(shops);
                    }

                    @Override
                    public void onError(ANError anError) {
                        progressDialog.dismiss();
                        // The default text stays unless the error body is JSON with a message
                        // object holding msg. Example: a body whose message object has msg
                        // "Invalid car" shows "Invalid car"; a plain-text body fails to parse and
                        // keeps the default.
                        String msg = "An error occurred, please try again";
                        String body = anError.getErrorBody();
                        if (!TextUtils.isEmpty(body)) {
                            try {
                                JSONObject message = new JSONObject(body).optJSONObject("message");
                                if (message != null) {
                                    msg = message.optString("msg", msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /** Opens Mechprofile for a garage, with every extra Mechprofile reads. */
    void openGarage(Garage garage) {
        // The keys match those Mechprofile reads: the garage id goes as dealer_id and the website
        // as extra_website. The warning and registration extras are null when this screen was
        // started without them.
        Intent intent = new Intent(this, Mechprofile.class);
        intent.putExtra("warnHeading", warnHeading);
        intent.putExtra("warnDescription", warnDescriptor);
        intent.putExtra("reg_number", reg_number);
        intent.putExtra("dealer_id", garage.id);
        intent.putExtra("name", garage.name);
        intent.putExtra("amount", garage.amount);
        intent.putExtra("lat", garage.lat);
        intent.putExtra("lon", garage.lon);
        intent.putExtra("phone", garage.phone);
        intent.putExtra("email", garage.email);
        intent.putExtra("image", garage.image);
        intent.putExtra("extra_images", garage.extraImages);
        intent.putExtra("extra_website", garage.website);
        intent.putExtra("opening_hour", garage.openingHour);
        intent.putExtra("closing_hour", garage.closingHour);
        intent.putExtra("description", garage.description);
        startActivity(intent);
    }

    /**
     * Finishes this activity, returning to the screen below it; the View parameter fits a layout
     * click handler.
     */
    public void bucky(View view) {
        finish();
    }

    /** One garage from the search answer. */
    static class Garage {
        /**
         * After fromJson every field is a String, and a missing key reads as an empty string
         * rather than null.
         */
        String id, name, phone, email, lat, lon, amount, image, extraImages, website,
                openingHour, closingHour, description;

        static Garage fromJson(JSONObject o) {
            Garage g = new Garage();
            g.id = o.optString("id", "");
            g.name = o.optString("business_name", "");
            g.phone = o.optString("phone", "");
            g.email = o.optString("email", "");
            g.lat = o.optString("lat", "");
            // The longitude may come as lng or lon; lng is used when present, otherwise lon.
            g.lon = o.has("lng") ? o.optString("lng", "") : o.optString("lon", "");
            g.amount = o.optString("amount", "");
            g.image = o.optString("image", "");
            g.extraImages = o.optString("extra_images", "");
            g.website = o.optString("extra_website", "");
            g.openingHour = o.optString("opening_hour", "");
            g.closingHour = o.optString("closing_hour", "");
            g.description = o.optString("description", "");
            return g;
        }
    }

    /** Binds garages to garage_item rows; a tap opens the garage's profile. */
    static class GarageAdapter extends RecyclerView.Adapter<GarageAdapter.GarageViewHolder> {

        /**
         * Used only to call back openGarage from a row tap.
         */
        private final Mechanics activity;
        /**
         * The same list object as Mechanics.garages, not a copy, so its size and contents follow
         * every change made there.
         */
        private final List<Garage> garages;

        GarageAdapter(Mechanics activity, List<Garage> garages) {
            this.activity = activity;
            this.garages = garages;
        }

        @NonNull
        @Override
        public GarageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context ctx = parent.getContext();
            // Inflated with attachToRoot false because RecyclerView attaches the row itself.
            View view = LayoutInflater.from(ctx).inflate(R.layout.garage_item, parent, false);
            return new GarageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull GarageViewHolder holder, int position) {
            final Garage garage = garages.get(position);
            holder.name.setText(garage.name);
            holder.phone.setText(garage.phone);
            // Hours are shown when at least one value is set. Example: opening 8:00 with an empty
            // closing hour gives "Open 8:00 - ".
            if (TextUtils.isEmpty(garage.openingHour) && TextUtils.isEmpty(garage.closingHour)) {
                holder.hours.setText("");
            } else {
                holder.hours.setText("Open " + garage.openingHour + " - " + garage.closingHour);
            }
            // Set again on every bind because holders are reused for other positions; the final
            // garage makes the click open this row's garage.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.openGarage(garage);
                }
            });
        }

        @Override
        public int getItemCount() {
            return garages.size();
        }

        static class GarageViewHolder extends RecyclerView.ViewHolder {
            TextView name, phone, hours;

            GarageViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.garageName);
                phone = itemView.findViewById(R.id.garagePhone);
                hours = itemView.findViewById(R.id.garageHours);
            }
        }
    }
}
