/*
 * Holds one advert row and never changes it: every value, the favourite and read flags included,
 * is kept as the String the caller passed, so callers compare text rather than booleans.
 */
package com.dorrevel.mcarfix.adverts;

/**
 * One advert in a listing: its id, company, slogan and first image, whether it is a favourite,
 * the advert and user ids used to change the favourite, and whether the user has read it.
 */
public class AdvertListingModel {

    /**
     * All eight fields are set once in the constructor and only read through getters; there are no
     * setters, so a changed value needs a new instance.
     */
    private String id, company, slogan, imageAd, favorite, advert_id, user_id, read;

    public AdvertListingModel(String id, String company, String slogan, String imageAd, String favorite,
                              String advert_id, String user_id, String read) {
        this.id = id;
        this.company = company;
        this.slogan = slogan;
        this.imageAd = imageAd;
        this.favorite = favorite;
        this.advert_id = advert_id;
        this.user_id = user_id;
        this.read = read;
    }

    public String getId() {
        return id;
    }

    public String getCompany() {
        return company;
    }

    public String getSlogan() {
        return slogan;
    }

    public String getImageAd() {
        return imageAd;
    }

    public String getFavorite() {
        return favorite;
    }

    public String getAdvert_id() {
        return advert_id;
    }

    public String getUser_id() {
        return user_id;
    }

    /**
     * "false" while the user has not read the advert.
     */
    public String getRead() {
        return read;
    }
}
