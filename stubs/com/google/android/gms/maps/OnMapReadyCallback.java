// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (the Maps SDK draws through Google
// Play services, which is not on this machine): told by SupportMapFragment.getMapAsync when the
// stand-in GoogleMap is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
