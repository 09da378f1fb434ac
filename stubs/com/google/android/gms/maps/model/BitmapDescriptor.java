// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (the Maps SDK draws through
// Google Play services, which is not on this machine): a marker image, here only the hue of a
// default marker from BitmapDescriptorFactory.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    /** Not in the real API: the hue (degrees) of the default marker this stands for. */
    public float getHue() {
        return hue;
    }
}
