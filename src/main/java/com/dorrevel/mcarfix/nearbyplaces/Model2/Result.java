/*
 * One place's details as filled by Gson: name, international phone, place id, rating and a list of
 * photos. A key missing from the reply leaves its field null.
 */
package com.dorrevel.mcarfix.nearbyplaces.Model2;

import java.util.List;

/**
 * The "result" of a Place Details answer, with the fields MapsActivity asks for (name,
 * international_phone_number, place_id, photo, rating).
 */
public class Result {

    private String name;
    private String international_phone_number;
    private String place_id;
    /**
     * A numeric JSON rating is read as text here, so it must be parsed before comparing.
     */
    private String rating;
    private List<Photo> photos;

    public String getName() {
        return name;
    }

    public String getInternational_phone_number() {
        return international_phone_number;
    }

    public String getPlace_id() {
        return place_id;
    }

    public String getRating() {
        return rating;
    }

    public List<Photo> getPhotos() {
        return photos;
    }
}
