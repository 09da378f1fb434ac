// Stand-in for com.google.android.gms.location.LocationRequest (play-services-location needs
// Google Play services, which is not on this machine): holds the request parameters that the
// stand-in FusedLocationProviderClient passes to the platform LocationManager.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long interval = 60 * 60 * 1000;
    /**
     * Unset (-1) here means the interval itself is the minimum, while Play services lowers an
     * unset fastest interval to a sixth of the interval.
     */
    private long fastestInterval = -1;
    private float smallestDisplacement = 0f;

    public LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        this.smallestDisplacement = meters;
        return this;
    }

    int getPriority() {
        return priority;
    }

    float getSmallestDisplacement() {
        return smallestDisplacement;
    }

    /** Shortest time between two fixes: the fastest interval when set, else the interval. */
    long getMinUpdateTime() {
        return fastestInterval >= 0 ? fastestInterval : interval;
    }
}
