// Stand-in for com.google.android.gms.location.LocationCallback (play-services-location needs
// Google Play services, which is not on this machine): the app subclasses it to receive fixes
// from the stand-in FusedLocationProviderClient.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
