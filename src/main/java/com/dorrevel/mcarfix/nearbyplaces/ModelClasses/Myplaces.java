/*
 * Top of a Nearby Search reply: the results array, the status string and next_page_token. Gson
 * leaves next_page_token null when the reply has no such key.
 */
package com.dorrevel.mcarfix.nearbyplaces.ModelClasses;

/**
 * Google Places Nearby Search answer, parsed by Gson: field names are the JSON keys.
 */
public class Myplaces {

    private Results[] results;
    private String status;
    private String next_page_token;

    public Results[] getResults() {
        return results;
    }

    public String getStatus() {
        return status;
    }

    public String getNext_page_token() {
        return next_page_token;
    }
}
