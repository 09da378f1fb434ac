// Stand-in for Firestore's DocumentReference (Firestore is a cloud database not served here): one
// document of a collection, read once over HTTP from the backend stand-in.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONObject;

import okhttp3.HttpUrl;

public class DocumentReference {
    private final String collection;
    private final String id;

    DocumentReference(String collection, String id) {
        this.collection = collection;
        this.id = id;
    }

    /** Reads the document; a missing one gives a snapshot whose exists() is false. */
    public Task<DocumentSnapshot> get() {
        TaskCompletionSource<DocumentSnapshot> source = new TaskCompletionSource<>();
        HttpUrl url = FirebaseFirestore.url(collection, id);
        // Always a fresh HTTP read; Firestore's get() falls back to its local cache when the
        // server cannot be reached.
        FirebaseFirestore.executor.execute(() -> {
            try {
                JSONObject json = FirebaseFirestore.fetch(url);
                DocumentSnapshot snapshot = json == null
                        ? new DocumentSnapshot(id, null)
                        : FirebaseFirestore.toSnapshot(json, id);
                FirebaseFirestore.onMainThread(() -> source.setResult(snapshot));
            } catch (Exception e) {
                FirebaseFirestoreException error =
                        new FirebaseFirestoreException("Failed to get document " + collection + "/" + id, e);
                FirebaseFirestore.onMainThread(() -> source.setException(error));
            }
        });
        return source.getTask();
    }
}
