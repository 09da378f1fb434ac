// Stand-in for FirebaseFirestore (Firestore is a cloud database that cannot be had here): the
// documents are read over HTTP from the backend stand-in at the app's server_url string resource,
//   GET {server_url}/firestore/{collection}      -> {"documents":[{"id":..,"data":{..}}]}
//   GET {server_url}/firestore/{collection}/{id} -> {"id":..,"data":{..}}, or 404 when missing.
// Requests run on background threads; results are handed to the main thread.
package com.google.firebase.firestore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    static final OkHttpClient client = new OkHttpClient();
    static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "firestore-stand-in");
        thread.setDaemon(true);
        return thread;
    });

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        // The path is not checked here; Firestore throws IllegalArgumentException for a path that
        // does not name a collection.
        return new CollectionReference(collectionPath);
    }

    /**
     * The running Application. getInstance() takes no Context, so, like the real library finding its
     * default app, it is taken from the process: ActivityThread.currentApplication(), by reflection
     * because that class is hidden from the public SDK.
     */
    static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** {server_url}/firestore/{segments...}, read from the app's string resource server_url. */
    static HttpUrl url(String... segments) {
        Context context = currentApplication();
        if (context == null) {
            throw new IllegalStateException("Firestore stand-in: no running Application");
        }
        int resId = context.getResources().getIdentifier("server_url", "string", context.getPackageName());
        if (resId == 0) {
            throw new IllegalStateException("Firestore stand-in: string resource server_url is missing");
        }
        HttpUrl.Builder builder = HttpUrl.get(context.getString(resId)).newBuilder().addPathSegment("firestore");
        for (String segment : segments) {
            builder.addPathSegment(segment);
        }
        return builder.build();
    }

    /** The response body as JSON, or null for HTTP 404. Other failures throw. */
    static JSONObject fetch(HttpUrl url) throws IOException, JSONException {
        Request request = new Request.Builder().url(url).get().build();
        try (Response response = client.newCall(request).execute()) {
            if (response.code() == 404) {
                return null;
            }
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " from " + url);
            }
            return new JSONObject(response.body().string());
        }
    }

    /** One {"id":..,"data":{..}} object as a snapshot. */
    static DocumentSnapshot toSnapshot(JSONObject json, String defaultId) {
        Map<String, Object> data = new HashMap<>();
        JSONObject fields = json.optJSONObject("data");
        if (fields != null) {
            Iterator<String> keys = fields.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Nested objects and arrays are stored as JSONObject and JSONArray values, where
                // Firestore hands back Map and List values for them.
                Object value = fields.opt(key);
                data.put(key, value == JSONObject.NULL ? null : value);
            }
        }
        return new DocumentSnapshot(json.optString("id", defaultId), data);
    }

    /** The documents of a collection response, by id, in the server's order. */
    static Map<String, DocumentSnapshot> toSnapshots(JSONObject json) throws JSONException {
        Map<String, DocumentSnapshot> documents = new LinkedHashMap<>();
        JSONArray array = json.getJSONArray("documents");
        for (int i = 0; i < array.length(); i++) {
            DocumentSnapshot document = toSnapshot(array.getJSONObject(i), "");
            documents.put(document.id, document);
        }
        return documents;
    }

    static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
