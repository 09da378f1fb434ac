// Stand-in for com.google.android.gms.location.LocationAvailability (play-services-location
// needs Google Play services, which is not on this machine). The app only names the type in a
// LocationCallback override that calls super; the stand-in client never reports availability.
package com.google.android.gms.location;

public final class LocationAvailability {

    private LocationAvailability() {
    }
}
