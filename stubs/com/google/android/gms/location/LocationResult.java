// Stand-in for com.google.android.gms.location.LocationResult (play-services-location needs
// Google Play services, which is not on this machine): the platform fixes handed to a
// LocationCallback, oldest first.
package com.google.android.gms.location;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocationResult {

    private final List<Location> locations;

    private LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public static LocationResult create(List<Location> locations) {
        return new LocationResult(Collections.unmodifiableList(new ArrayList<>(locations)));
    }

    /**
     * There is no getLastLocation() as in the library; the newest fix is the last element.
     */
    public List<Location> getLocations() {
        return locations;
    }
}
