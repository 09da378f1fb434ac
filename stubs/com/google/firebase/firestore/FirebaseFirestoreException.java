// Stand-in for FirebaseFirestoreException (Firestore is a cloud database not served here): the
// error a failed read reports, to a snapshot listener or through a failed Task.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {

    FirebaseFirestoreException(String message, Throwable cause) {
        // No error code is held; Firestore's exception also carries a Code, read with getCode().
        super(message, cause);
    }
}
