// Stand-in for Firestore's EventListener (Firestore is a cloud database not served here): the
// callback a snapshot listener receives, with either a value or an error.
package com.google.firebase.firestore;

import androidx.annotation.Nullable;

public interface EventListener<T> {
    void onEvent(@Nullable T value, @Nullable FirebaseFirestoreException error);
}
