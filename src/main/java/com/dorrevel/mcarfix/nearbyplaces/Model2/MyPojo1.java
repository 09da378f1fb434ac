/*
 * Holds the parsed Place Details reply, the result object and the status string; Gson leaves
 * either null if the JSON lacks it.
 */
package com.dorrevel.mcarfix.nearbyplaces.Model2;

/**
 * Google Place Details answer, parsed by Gson: field names are the JSON keys. MapsActivity only
 * waits for it to arrive and reads none of it.
 */
public class MyPojo1 {

    private Result result;
    private String status;

    public Result getResult() {
        return result;
    }

    public String getStatus() {
        return status;
    }
}
