// A small working in-memory replacement of the Firebase Realtime Database client for running
// this app under Robolectric; not Firebase's code. A location in the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, 0);
    }

    public DatabaseReference child(String path) {
        List<String> p = new ArrayList<>(this.path);
        p.addAll(FirebaseDatabase.split(path));
        return new DatabaseReference(db, Collections.unmodifiableList(p));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public Task<Void> setValue(Object value) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (db.isDenied(path)) {
            source.setException(new Exception("Permission denied"));
            return source.getTask();
        }
        db.write(path, value);
        source.setResult(null);
        return source.getTask();
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void keepSynced(boolean keep) {
    }
}
