// Stand-in for Firestore's DocumentSnapshot (Firestore is a cloud database not served here): one
// document as read from the backend stand-in, or a missing one (exists() is false).
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    final String id;
    // null when the document does not exist
    final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    /** The field as a Long, or null when the document or the field is absent. */
    public Long getLong(String field) {
        // The name is looked up as a single key; Firestore reads a dotted name as a path into
        // nested maps, so "a.b" finds nothing here unless a key holds the dot itself.
        Object value = data == null ? null : data.get(field);
        if (value == null) {
            return null;
        }
        if (!(value instanceof Number)) {
            throw new RuntimeException("Field '" + field + "' is not a java.lang.Number");
        }
        return ((Number) value).longValue();
    }
}
