// Stand-in for Firestore's CollectionReference (Firestore is a cloud database not served here):
// gives document references, and listens to the whole collection by polling the backend stand-in.
package com.google.firebase.firestore;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;

public class CollectionReference {
    private static final long POLL_SECONDS = 2;

    private final String collection;

    CollectionReference(String collection) {
        this.collection = collection;
    }

    public DocumentReference document(String documentPath) {
        if (documentPath == null) {
            throw new NullPointerException("documentPath must not be null");
        }
        if (documentPath.isEmpty()) {
            throw new IllegalArgumentException("documentPath must not be empty");
        }
        // Any non-empty string is taken whole as the document id, while the SDK splits it on
        // slashes and rejects a path that does not name a document, such as "a/b".
        return new DocumentReference(collection, documentPath);
    }

    /**
     * Delivers the current documents at once (all ADDED), then polls every two seconds and delivers
     * a snapshot only when something changed. A failed fetch is reported and ends the listener.
     */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        Poller poller = new Poller(FirebaseFirestore.url(collection), listener);
        FirebaseFirestore.executor.execute(poller);
        return poller;
    }

    private static class Poller implements Runnable, ListenerRegistration {
        private final HttpUrl url;
        private final EventListener<QuerySnapshot> listener;
        // A listener lives as long as the process; under a test host each test gets a new
        // Application, and a listener left from an earlier one stops there.
        private final Context application = FirebaseFirestore.currentApplication();
        // Only touched by the polling task, which runs one step at a time.
        private Map<String, DocumentSnapshot> previous;
        private volatile boolean removed;

        Poller(HttpUrl url, EventListener<QuerySnapshot> listener) {
            this.url = url;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (removed || FirebaseFirestore.currentApplication() != application) {
                return;
            }
            Map<String, DocumentSnapshot> current;
            try {
                current = FirebaseFirestore.toSnapshots(FirebaseFirestore.fetch(url));
            } catch (Exception e) {
                removed = true;
                FirebaseFirestoreException error =
                        new FirebaseFirestoreException("Failed to listen to " + url, e);
                FirebaseFirestore.onMainThread(() -> listener.onEvent(null, error));
                return;
            }
            List<DocumentChange> changes = changesSince(current);
            if (previous == null || !changes.isEmpty()) {
                previous = current;
                QuerySnapshot snapshot = new QuerySnapshot(changes);
                FirebaseFirestore.onMainThread(() -> {
                    if (!removed) {
                        listener.onEvent(snapshot, null);
                    }
                });
            }
            // Changes appear only at a later poll, up to two seconds late, this client's own
            // writes included, while the real SDK reports local writes to listeners at once.
            FirebaseFirestore.executor.schedule(this, POLL_SECONDS, TimeUnit.SECONDS);
        }

        private List<DocumentChange> changesSince(Map<String, DocumentSnapshot> current) {
            List<DocumentChange> changes = new ArrayList<>();
            for (DocumentSnapshot document : current.values()) {
                DocumentSnapshot before = previous == null ? null : previous.get(document.id);
                if (before == null) {
                    changes.add(new DocumentChange(DocumentChange.Type.ADDED, document));
                } else if (!before.data.equals(document.data)) {
                    changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, document));
                }
            }
            if (previous != null) {
                for (DocumentSnapshot before : previous.values()) {
                    if (!current.containsKey(before.id)) {
                        changes.add(new DocumentChange(DocumentChange.Type.REMOVED, before));
                    }
                }
            }
            return changes;
        }

        @Override
        public void remove() {
            removed = true;
        }
    }
}
