// A small working in-memory replacement of the Firebase Realtime Database client for running
// this app under Robolectric; not Firebase's code. A view of one path, optionally limited to
// its last n children in key order.
package com.google.firebase.database;

import java.util.List;

public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    final int limit; // 0 means no limit

    Query(FirebaseDatabase db, List<String> path, int limit) {
        this.db = db;
        this.path = path;
        this.limit = limit;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.register(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.register(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unregister(path, listener);
    }

    public Query orderByKey() {
        return new Query(db, path, limit);
    }

    public Query limitToLast(int n) {
        return new Query(db, path, n);
    }
}
