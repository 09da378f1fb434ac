// Stand-in for Firestore's ListenerRegistration (Firestore is a cloud database not served here):
// the handle returned by addSnapshotListener; remove() stops the listener.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
