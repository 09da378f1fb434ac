// Stand-in for Fast Android Networking's AndroidNetworking (com.amitshekhar.android:android-networking
// is not served by any registry here): the entry points the app calls, backed by one shared
// OkHttp 3 client.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import okhttp3.OkHttpClient;

public class AndroidNetworking {

    private static OkHttpClient client;

    private AndroidNetworking() {
    }

    /**
     * The context is unused, so no disk cache is set up, unlike the library, whose initialize
     * gives its client one.
     */
    public static void initialize(Context context) {
        getClient();
    }

    // The one client every request goes through (also used by the Rx2AndroidNetworking stand-in).
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    public static ANRequest.MultiPartBuilder upload(String url) {
        return new ANRequest.MultiPartBuilder(url);
    }
}
