/*
 * Holds a place's coordinates as text. A missing value must be checked before parsing, since
 * Double.parseDouble throws on null.
 */
package com.dorrevel.mcarfix.nearbyplaces.ModelClasses;

/**
 * A place's "location": latitude and longitude. JSON numbers are read into Strings (Gson
 * converts them), and MapsActivity parses them with Double.parseDouble.
 */
public class Location {

    private String lat;
    private String lng;

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
