// A small working in-memory replacement of the Firebase Realtime Database client for running
// this app under Robolectric; not Firebase's code. The in-memory database never produces errors.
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
