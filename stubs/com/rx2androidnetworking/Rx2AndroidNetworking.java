// Stand-in for Rx2AndroidNetworking (com.amitshekhar.android:rx2-android-networking is not
// served by any registry here): the GET entry point MapsActivity calls.
package com.rx2androidnetworking;

public class Rx2AndroidNetworking {

    private Rx2AndroidNetworking() {
    }

    public static Rx2ANRequest.GetRequestBuilder get(String url) {
        return new Rx2ANRequest.GetRequestBuilder(url);
    }
}
