/*
 * Stand-in for PRDownloader (com.downloader), which is not served: download(url, dir, name).build()
 * .start(listener) fetches the URL with HttpURLConnection on a background thread into dir/name
 * (through name + ".temp", so a broken download leaves nothing under the final name) and calls the
 * listener back on the main thread.
 */
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PRDownloader {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "PRDownloader");
        thread.setDaemon(true);
        return thread;
    });
    private static final int TIMEOUT_MS = 20000;

    public static DownloadRequest download(String url, String dirPath, String fileName) {
        return new DownloadRequest(url, dirPath, fileName);
    }

    public static class DownloadRequest {
        private final String url;
        private final File target;

        private DownloadRequest(String url, String dirPath, String fileName) {
            this.url = url;
            this.target = new File(dirPath, fileName);
        }

        /**
         * Returns this same request, whereas in the library download() gives a builder and build()
         * makes a separate DownloadRequest.
         */
        public DownloadRequest build() {
            return this;
        }

        /**
         * Returns nothing, whereas the library's start hands back an int download id used to
         * pause, resume or cancel; this stub also has no PRDownloader.initialize step.
         */
        public void start(OnDownloadListener listener) {
            EXECUTOR.execute(() -> {
                Error error = fetch();
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (listener == null) {
                        return;
                    }
                    if (error == null) {
                        listener.onDownloadComplete();
                    } else {
                        listener.onError(error);
                    }
                });
            });
        }

        private Error fetch() {
            File temp = new File(target.getPath() + ".temp");
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                int code = connection.getResponseCode();
                if (code >= 400) {
                    return new Error("HTTP " + code + " " + connection.getResponseMessage() + ": " + url);
                }
                target.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[16 * 1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                target.delete();
                if (!temp.renameTo(target)) {
                    return new Error("cannot write " + target);
                }
                return null;
            } catch (IOException | RuntimeException e) {
                temp.delete();
                return new Error(e + ": " + url);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
