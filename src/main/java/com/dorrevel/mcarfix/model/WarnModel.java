/*
 * Immutable record of one warning light: two strings and an int resource id, all set by the
 * constructor.
 */
package com.dorrevel.mcarfix.model;

/**
 * One dashboard warning light: its name, what it means, and the drawable resource of its icon.
 */
public class WarnModel {

    private String warnName, warnDesc;
    /**
     * imageWarn holds a resource id, not image data, so it only means something inside this app's
     * resources.
     */
    private int imageWarn;

    public WarnModel(String warnName, String warnDesc, int imageWarn) {
        this.warnName = warnName;
        this.warnDesc = warnDesc;
        this.imageWarn = imageWarn;
    }

    public String getWarnName() {
        return warnName;
    }

    public String getWarnDesc() {
        return warnDesc;
    }

    /** A drawable resource id, loaded by Glide in WarnAdapter. */
    public int getImageWarn() {
        return imageWarn;
    }
}
