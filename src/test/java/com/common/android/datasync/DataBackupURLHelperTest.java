/*
 * Runs DataBackupURLHelper, the REST form of the backup helper, against an in-memory database
 * server on loopback whose address replaces CLOUD_FLARE_URL in the app metadata. The server keeps
 * one JSON object per request path in store, merges PATCH bodies into it and releases one permit
 * of patched per merge, so the test can wait for each upload. Sync and restore callbacks release
 * their own semaphores, and every wait is bounded to 10 seconds. tearDown puts the original URL
 * back, stops the server and destroys the helper and activity manager singletons.
 */
package com.common.android.datasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DataBackupURLHelperTest {
    /**
     * Server handler threads write to the map while the test thread reads it, hence a
     * ConcurrentHashMap.
     */
    private final Map<String, JsonObject> store = new ConcurrentHashMap<>();
    /**
     * Starts with no permits; each tryAcquire consumes exactly one merged upload.
     */
    private final Semaphore patched = new Semaphore(0);
    private HttpServer server;
    private Bundle metaData;
    private String placeholderUrl;

    /** The database REST API on loopback: GET reads a node ("null" when absent), PATCH merges into it. */
    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body;
            // A request counts as a PATCH by its X-HTTP-Method-Override header, not by its method.
            // Top-level keys of the patch overwrite those in the node, other keys stay, and the
            // patch itself is sent back as the response.
            if ("PATCH".equals(exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override"))) {
                JsonObject patch = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject node = store.computeIfAbsent(path, key -> new JsonObject());
                patch.entrySet().forEach(entry -> node.add(entry.getKey(), entry.getValue()));
                body = patch.toString();
                patched.release();
            } else {
                JsonObject node = store.get(path);
                body = node == null ? "null" : node.toString();
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // The original CLOUD_FLARE_URL is saved so tearDown can write it back after the helper has
        // been pointed at the loopback server.
        metaData = AppUtils.getApplicationMetaData(RuntimeEnvironment.getApplication());
        placeholderUrl = metaData.getString("CLOUD_FLARE_URL");
        metaData.putString("CLOUD_FLARE_URL", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        metaData.putString("CLOUD_FLARE_URL", placeholderUrl);
        server.stop(0);
        DataBackupURLHelper.destroy();
        CustomActivityManager.destroy();
    }

    @Test
    public void restVariantWritesReadsBackAndRestoresAnotherUser() throws Exception {
        DataBackupURLHelper helper = DataBackupURLHelper.getInstance();
        SharedPreferences local = RuntimeEnvironment.getApplication().getSharedPreferences("userSys", Context.MODE_PRIVATE);
        Semaphore synced = new Semaphore(0);
        helper.setSyncListener(synced::release);
        // On the first sync the server has no node and local data is "unsaved" with "t" 1, so the
        // local copy must become the content.
        local.edit().putString("v", "unsaved").putLong("t", 1L).apply();
        helper.dataSync();
        assertTrue(synced.tryAcquire(10, TimeUnit.SECONDS));
        assertEquals("unsaved", helper.getContentValues());

        // updateContent uploads by PATCH. After that merge, the user's node at
        // /Android/User/<id>.json must hold the content under "profile".
        helper.updateContent("{\"level\":3}");
        assertTrue(patched.tryAcquire(10, TimeUnit.SECONDS));
        assertEquals("{\"level\":3}", store.get("/Android/User/" + helper.getUserID() + ".json").get("profile").getAsString());
        // Local "stale" with "t" 1 is older than the uploaded copy, so the sync must take the
        // server's content.
        local.edit().putString("v", "stale").putLong("t", 1L).apply();
        helper.dataSync();
        assertTrue(synced.tryAcquire(10, TimeUnit.SECONDS));
        assertEquals("{\"level\":3}", helper.getContentValues());
        // A "t" one past getTimestamp() makes the local copy newer, so it must win over the
        // server's.
        local.edit().putString("v", "offline").putLong("t", helper.getTimestamp() + 1).apply(); // its upload failed
        helper.dataSync();
        assertTrue(synced.tryAcquire(10, TimeUnit.SECONDS));
        assertEquals("offline", helper.getContentValues());

        // Seeds another user's node. Restoring "old" must report success, take "saved" as content
        // and then PATCH /Android/ManualResotreInfo/old.json so that its restorecount is 1.
        store.put("/Android/User/old.json", JsonParser.parseString("{\"profile\":\"saved\",\"timestamp\":5}").getAsJsonObject());
        Semaphore restored = new Semaphore(0);
        helper.setRestoreListener(new RestoreListener() {
            @Override
            public void onRestoreSuccess() {
                restored.release();
            }

            @Override
            public void onRestoreFailed(String error) {
            }
        });
        helper.dataManualRestore("old");
        assertTrue(restored.tryAcquire(10, TimeUnit.SECONDS));
        assertEquals("saved", helper.getContentValues());
        assertTrue(patched.tryAcquire(10, TimeUnit.SECONDS));
        assertEquals(1, store.get("/Android/ManualResotreInfo/old.json").get("restorecount").getAsInt());
    }
}
