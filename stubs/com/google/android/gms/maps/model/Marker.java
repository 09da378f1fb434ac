// Stand-in for com.google.android.gms.maps.model.Marker (the Maps SDK draws through Google Play
// services, which is not on this machine): a marker on the stand-in GoogleMap, made by
// GoogleMap.addMarker from a copy of its MarkerOptions.
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
        title = options.getTitle();
        icon = options.getIcon();
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    /** Not in the real API: the icon the marker was added with, or null for the default one. */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
