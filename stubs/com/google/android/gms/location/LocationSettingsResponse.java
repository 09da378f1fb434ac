// Stand-in for com.google.android.gms.location.LocationSettingsResponse (play-services-location
// needs Google Play services, which is not on this machine): the success result of the stand-in
// SettingsClient.checkLocationSettings. The app reads nothing from it.
package com.google.android.gms.location;

public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
