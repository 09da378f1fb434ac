/*
 * One photo reference with its height, width and attribution lines, filled by Gson from matching
 * JSON keys; height and width are kept as Strings.
 */
package com.dorrevel.mcarfix.nearbyplaces.Model2;

import java.util.List;

/**
 * One entry of a Place Details result's "photos".
 */
public class Photo {

    private String photo_reference;
    private String height;
    private String width;
    private List<String> html_attributions;

    public String getPhoto_reference() {
        return photo_reference;
    }

    public String getHeight() {
        return height;
    }

    public String getWidth() {
        return width;
    }

    public List<String> getHtml_attributions() {
        return html_attributions;
    }
}
