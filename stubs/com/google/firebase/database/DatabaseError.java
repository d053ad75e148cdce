// A small working in-memory replacement of the Firebase Realtime Database client for running
// this app under Robolectric; not Firebase's code. Given to onCancelled for a denied path.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
