/*
 * Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), a service that cannot be
 * reached here. fetchAndActivate() reads the JSON object in the file that the system property
 * "firebase.remoteconfig.file" names, off the main thread, and activates its values (a value that
 * is not a string is kept as its JSON text). With no file named the fetch fails, as it does
 * without a network, so the app falls back to its cached and bundled values.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final String FILE_PROPERTY = "firebase.remoteconfig.file";

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> values = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        new Thread(() -> {
            String path = System.getProperty(FILE_PROPERTY);
            if (path == null || path.isEmpty()) {
                source.setException(new IOException("No remote config server: " + FILE_PROPERTY + " is not set"));
                return;
            }
            try {
                JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
                Map<String, String> fetched = new HashMap<>();
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    fetched.put(key, String.valueOf(json.get(key)));
                }
                synchronized (values) {
                    values.clear();
                    values.putAll(fetched);
                }
                source.setResult(true);
            } catch (Exception e) {
                source.setException(e);
            }
        }, "RemoteConfigFetch").start();
        return source.getTask();
    }

    /**
     * The active value of the key, or "" when it has none.
     */
    public String getString(String key) {
        synchronized (values) {
            String value = values.get(key);
            return value == null ? "" : value;
        }
    }

    /**
     * The active value as a number, or 0 when it has none or is not a number.
     */
    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
