/*
 * initAppDirs must run first: it sets APP_FILES_DIR on a pool thread, and until then file reads
 * return "" and saves are dropped with a warning. Each file-kept value is one file, named by its
 * key, under the values folder, holding the whole value as UTF-8. The SharedPreferences store
 * depends on CustomActivityManager having an application context; without one, reads give "" and
 * saves do nothing.
 */
package com.common.android.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Shared thread pools and the SDK's two local stores: values kept in files under the app's
 * working directory (APP_FILES_DIR, set by initAppDirs) and values kept in the SharedPreferences
 * file "Local". File reads answer empty until initAppDirs has run.
 */
public class BaseInternalManager {
    private static final String TAG = "BaseInternalManager";
    private static final String SP_NAME = "Local";
    private static final String VALUES_DIR = "values";

    /**
     * Null until initAppDirs runs; valueFile and the cross bean's promo file lookup both test it
     * for null.
     */
    public static File APP_FILES_DIR;

    private static volatile BaseInternalManager instance;

    /**
     * A cached pool starts a new thread when none is idle, so tasks from runOnNewSubThread do not
     * wait behind each other.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * Two core threads for delayed or repeating tasks; no code here schedules on it.
     */
    private final ScheduledExecutorService scheduledThreadPool = Executors.newScheduledThreadPool(2);

    public interface OnValueReadListener {
        void onValueRead(String value);
    }

    public static BaseInternalManager getInstance() {
        if (instance == null) {
            synchronized (BaseInternalManager.class) {
                if (instance == null) {
                    instance = new BaseInternalManager();
                }
            }
        }
        return instance;
    }

    public ExecutorService getThreadPool() {
        return threadPool;
    }

    public ScheduledExecutorService getScheduledThreadPool() {
        return scheduledThreadPool;
    }

    public void runOnNewSubThread(Runnable runnable) {
        threadPool.execute(runnable);
    }

    /**
     * Creates the working directory and its value store off the calling thread, sets
     * APP_FILES_DIR, then calls back on that worker thread.
     */
    public static void initAppDirs(Context context, Runnable callback) {
        getInstance().runOnNewSubThread(() -> {
            File dir = new File(context.getFilesDir(), "MkSDK");
            // mkdirs on the values folder also creates "MkSDK" itself; its result is not checked.
            new File(dir, VALUES_DIR).mkdirs();
            // Set only after the folders are made, then the callback runs on this same pool
            // thread.
            APP_FILES_DIR = dir;
            if (callback != null) {
                callback.run();
            }
        });
    }

    private static File valueFile(String key) {
        return APP_FILES_DIR == null ? null : new File(new File(APP_FILES_DIR, VALUES_DIR), key);
    }

    public static String getLocalValueFromFile(String key) {
        File file = valueFile(key);
        if (file == null || !file.exists()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length and the loop stops when it is full or read
            // returns -1; only the off bytes read are decoded. Example: a 10-byte file read as 6
            // then 4 bytes gives off = 10.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int read;
            while (off < data.length && (read = in.read(data, off, data.length - off)) > 0) {
                off += read;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            TLog.e(TAG, "getLocalValueFromFile ", key, ": ", e);
            // A missing file, no directory and a read error all answer "", the same as a stored
            // empty value.
            return "";
        }
    }

    public static void saveLocalValueToFile(String key, String value) {
        File file = valueFile(key);
        if (file == null) {
            TLog.w(TAG, "saveLocalValueToFile before initAppDirs, dropped: ", key);
            return;
        }
        // Makes the values folder again in case it has gone since initAppDirs.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // FileOutputStream truncates the file, so each save replaces the whole value; null is
            // stored as empty and reads back as "".
            out.write((value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            TLog.e(TAG, "saveLocalValueToFile ", key, ": ", e);
        }
    }

    /**
     * Reads a file-kept value and hands it to the listener on the calling thread.
     */
    public static void ReadLocalValueFromFile(String key, OnValueReadListener listener) {
        // A blocking read, so the listener runs on the caller's thread before this returns.
        String value = getLocalValueFromFile(key);
        if (listener != null) {
            listener.onValueRead(value);
        }
    }

    private static SharedPreferences preferences() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        return context == null ? null : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getLocalValueFromSP(String key) {
        SharedPreferences sp = preferences();
        // A missing key and a missing context both read as "".
        return sp == null ? "" : sp.getString(key, "");
    }

    public static void saveLocalValueToSP(String key, String value) {
        SharedPreferences sp = preferences();
        if (sp != null) {
            // apply() updates the in-memory values at once and writes to disk in the background,
            // so an immediate getLocalValueFromSP sees the new value.
            sp.edit().putString(key, value).apply();
        }
    }
}
