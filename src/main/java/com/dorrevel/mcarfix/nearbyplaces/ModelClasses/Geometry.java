/*
 * Wraps the Location that Gson fills from a place's geometry; it is null when that key is absent.
 */
package com.dorrevel.mcarfix.nearbyplaces.ModelClasses;

/**
 * A place's "geometry" object; only its "location" is used.
 */
public class Geometry {

    private Location location;

    public Location getLocation() {
        return location;
    }
}
