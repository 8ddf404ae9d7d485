/*
 * Stand-in for a Realtime Database location (com.google.firebase.database.DatabaseReference): a
 * path in the FirebaseDatabase stand-in's tree.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.Gson;

import java.io.IOException;

/**
 * A path in a local JSON file; setValue writes before returning, so its Task is done at once, not
 * on server acknowledgement.
 */
public class DatabaseReference {
    private static final Gson GSON = new Gson();

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path + "/" + pathString.replaceAll("^/+|/+$", ""));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }

    public Task<Void> setValue(Object value) {
        TaskCompletionSource<Void> result = new TaskCompletionSource<>();
        try {
            database.write(path, GSON.toJsonTree(value));
            result.setResult(null);
        } catch (IOException e) {
            result.setException(e);
        }
        return result.getTask();
    }
}
