/*
 * One nearby place as Gson fills it: geometry for its coordinates, plus name, place_id and
 * vicinity as text. Absent keys stay null.
 */
package com.dorrevel.mcarfix.nearbyplaces.ModelClasses;

/**
 * One place of a Nearby Search answer (an entry of "results").
 */
public class Results {

    private Geometry geometry;
    private String name;
    private String place_id;
    private String vicinity;

    public Geometry getGeometry() {
        return geometry;
    }

    public String getName() {
        return name;
    }

    public String getPlace_id() {
        return place_id;
    }

    public String getVicinity() {
        return vicinity;
    }
}
