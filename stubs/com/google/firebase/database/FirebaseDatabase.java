/*
 * Stand-in for the Firebase Realtime Database (com.google.firebase.database), which is not served
 * and whose server cannot be had here. The whole tree is kept on the device as one JSON file,
 * "firebase-database.json" in the app's files dir; values are written and read as JSON (beans
 * through Gson). A value listener is called back on the main thread with the value at its path
 * when it is added and after each write at, above or below that path. A store file that cannot
 * be read reaches a listener being added as a DatabaseError (which ends it), and a failed write
 * fails its Task.
 */
package com.google.firebase.database;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final Context context;
    private final File file;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, List<ValueEventListener>> listeners = new HashMap<>();

    private FirebaseDatabase(Context context) {
        this.context = context;
        this.file = new File(context.getFilesDir(), "firebase-database.json");
    }

    /**
     * The database of the running application (a new one when the application is new).
     */
    public static synchronized FirebaseDatabase getInstance() {
        Context context = ActivityThread.currentApplication();
        if (instance == null || instance.context != context) {
            instance = new FirebaseDatabase(context);
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path.replaceAll("^/+|/+$", ""));
    }

    synchronized void addListener(String path, ValueEventListener listener) {
        listeners.computeIfAbsent(path, key -> new ArrayList<>()).add(listener);
        try {
            deliver(path, listener, load(), null);
        } catch (IOException e) {
            deliver(path, listener, null, new DatabaseError(e.getMessage()));
        }
    }

    synchronized void removeListener(String path, ValueEventListener listener) {
        List<ValueEventListener> list = listeners.get(path);
        if (list != null) {
            list.remove(listener);
        }
    }

    synchronized void write(String path, JsonElement value) throws IOException {
        JsonObject root = load();
        String[] keys = path.split("/");
        JsonObject node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            JsonElement child = node.get(keys[i]);
            if (!(child instanceof JsonObject)) {
                child = new JsonObject();
                node.add(keys[i], child);
            }
            node = (JsonObject) child;
        }
        String last = keys[keys.length - 1];
        if (value.isJsonNull() || value.isJsonObject() && value.getAsJsonObject().size() == 0) {
            node.remove(last);
        } else {
            node.add(last, value);
        }
        Files.write(file.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
        for (Map.Entry<String, List<ValueEventListener>> entry : listeners.entrySet()) {
            String watched = entry.getKey();
            if (watched.equals(path) || watched.startsWith(path + "/") || path.startsWith(watched + "/")) {
                for (ValueEventListener listener : entry.getValue()) {
                    deliver(watched, listener, root, null);
                }
            }
        }
    }

    private JsonObject load() throws IOException {
        if (!file.exists()) {
            return new JsonObject();
        }
        try {
            JsonElement root = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            if (root.isJsonObject()) {
                return root.getAsJsonObject();
            }
        } catch (JsonParseException e) {
            throw new IOException("unreadable store " + file, e);
        }
        throw new IOException("unreadable store " + file);
    }

    private void deliver(String path, ValueEventListener listener, JsonObject root, DatabaseError error) {
        JsonElement value = root;
        for (String key : path.split("/")) {
            value = value instanceof JsonObject ? ((JsonObject) value).get(key) : null;
        }
        DataSnapshot snapshot = new DataSnapshot(value == null ? null : value.deepCopy());
        mainHandler.post(() -> {
            synchronized (this) {
                List<ValueEventListener> list = listeners.get(path);
                if (list == null || !list.contains(listener)) {
                    return;
                }
                if (error != null) {
                    list.remove(listener);
                }
            }
            if (error != null) {
                listener.onCancelled(error);
            } else {
                listener.onDataChange(snapshot);
            }
        });
    }
}
