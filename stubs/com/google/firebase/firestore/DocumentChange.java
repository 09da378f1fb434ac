// Stand-in for Firestore's DocumentChange (Firestore is a cloud database not served here): how one
// document differs from the previous snapshot of a collection.
package com.google.firebase.firestore;

public class DocumentChange {

    public enum Type {
        ADDED, MODIFIED, REMOVED
    }

    private final Type type;
    private final DocumentSnapshot document;

    DocumentChange(Type type, DocumentSnapshot document) {
        this.type = type;
        this.document = document;
    }

    public Type getType() {
        return type;
    }

    /** The document after the change (for REMOVED, as it was last seen). */
    public DocumentSnapshot getDocument() {
        return document;
    }
}
