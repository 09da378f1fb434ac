// Stand-in for com.google.android.gms.location.FusedLocationProviderClient (Google Play services
// is not on this machine): positions come from the platform LocationManager instead of the fused
// provider. Updates are taken from one provider, GPS first for PRIORITY_HIGH_ACCURACY and network
// first otherwise, preferring an enabled one; the last known fix of that provider is delivered
// at once. The app checks location permissions itself before calling these methods.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {

    private final LocationManager locationManager;
    private final Map<LocationCallback, Updates> updatesByCallback = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        // The application context: the location service is one for the whole app.
        locationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        // The GPS fix wins even when the network fix is newer, while the fused provider returns
        // its best recent fix.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return Tasks.forResult(location);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        // A callback that is already registered gets the new request in place of the old one.
        removeLocationUpdates(callback);

        String provider = chooseProvider(request.getPriority());
        if (provider != null) {
            final Updates updates = new Updates(callback);
            updatesByCallback.put(callback, updates);
            locationManager.requestLocationUpdates(provider, request.getMinUpdateTime(),
                    request.getSmallestDisplacement(), updates, looper);

            final Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                new Handler(looper).post(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped when the callback was removed before the looper got here.
                        if (updatesByCallback.get(updates.callback) == updates) {
                            updates.onLocationChanged(last);
                        }
                    }
                });
            }
        }
        // The Task is already complete and successful, even when no provider exists and no updates
        // come, while Play services completes it later and can fail it.
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        Updates updates = updatesByCallback.remove(callback);
        if (updates != null) {
            locationManager.removeUpdates(updates);
        }
        return Tasks.forResult(null);
    }

    /** An enabled provider in priority order, else one that exists (it may be switched on later). */
    private String chooseProvider(int priority) {
        String[] order = priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
        for (String provider : order) {
            if (locationManager.isProviderEnabled(provider)) {
                return provider;
            }
        }
        for (String provider : order) {
            if (locationManager.getAllProviders().contains(provider)) {
                return provider;
            }
        }
        return null;
    }

    /** Passes each platform fix on to the app's callback as a LocationResult. */
    private static class Updates implements LocationListener {
        final LocationCallback callback;

        Updates(LocationCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onLocationChanged(Location location) {
            callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
