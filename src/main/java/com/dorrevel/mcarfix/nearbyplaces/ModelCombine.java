/*
 * Immutable row for the nearby-places list: an optional Photo, the place's name and the category
 * it was found under, all set once by the constructor.
 */
package com.dorrevel.mcarfix.nearbyplaces;

import com.dorrevel.mcarfix.nearbyplaces.Model2.Photo;

/**
 * One row of the nearby-places list: a place's name and the category it was searched under.
 * The photo slot is kept for a place photo; MapsActivity always passes null.
 */
public class ModelCombine {

    private Photo photo;
    private String placeName;
    private String placeType;

    public ModelCombine(Photo photo, String placeName, String placeType) {
        this.photo = photo;
        this.placeName = placeName;
        this.placeType = placeType;
    }

    /**
     * Can return null, since the constructor accepts a null photo; check it before use.
     */
    public Photo getPhoto() {
        return photo;
    }

    public String getPlaceName() {
        return placeName;
    }

    public String getPlaceType() {
        return placeType;
    }
}
