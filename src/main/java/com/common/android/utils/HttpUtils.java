/*
 * Runs GET and PATCH requests off the caller's thread. Each public method hands a task to
 * BaseInternalManager.runOnNewSubThread, and that task calls request, which does the blocking
 * exchange and passes the body, or null, to the callback.
 */
package com.common.android.utils;

import com.common.android.base.BaseInternalManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Asynchronous HTTP requests on a worker thread. The callback gets the response body, or null
 * when the request fails or the server answers with an error status; it runs on that worker
 * thread.
 */
public class HttpUtils {
    private static final String TAG = "HttpUtils";
    /**
     * Milliseconds, used as both the connect timeout and the read timeout; when either runs out,
     * an IOException is raised and the result is null.
     */
    private static final int TIMEOUT = 15000;

    public interface CallBack {
        void onRequestComplete(String result);
    }

    public static void doGetAsyn(String url, CallBack callBack) {
        // A GET never writes a body, because request changes the method only when the body is
        // non-null.
        BaseInternalManager.getInstance().runOnNewSubThread(() -> callBack.onRequestComplete(request("GET", url, null)));
    }

    /**
     * HttpURLConnection has no PATCH, so it is sent as a POST with X-HTTP-Method-Override.
     */
    public static void doPatchAsyn(String url, String json, CallBack callBack) {
        BaseInternalManager.getInstance().runOnNewSubThread(() -> callBack.onRequestComplete(request("PATCH", url, json)));
    }

    private static String request(String method, String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Without a body, the connection keeps its default method, GET.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setRequestProperty("X-HTTP-Method-Override", method);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode sends the request and blocks until the status line arrives. Any
            // status outside 200 to 299, such as 404 or 500, is logged and yields null.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                TLog.e(TAG, method, " ", url, " answered ", code);
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // The loop ends when read returns -1 at the end of the stream; the whole body is
                // kept in memory and decoded as UTF-8.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    result.write(buffer, 0, n);
                }
                return result.toString("UTF-8");
            }
        } catch (IOException e) {
            TLog.e(TAG, method, " ", url, " failed: ", e);
            return null;
        } finally {
            // Disconnecting in finally releases the connection after success, an error status or
            // an IOException.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
