/*
 * Fetches an AdMob config body with Volley from an HttpServer on loopback, parses it with
 * AppUtils.fromJson into AdmobCLDResponse, and checks that the keys of its initializer config are
 * exactly the mediation adapter class names. It also checks that an initializer_settings object
 * with no config yields an empty map.
 */
package com.common.android.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.common.android.utils.AppUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AdmobCLDResponseTest {
    private static final String APPLOVIN = "com.google.ads.mediation.applovin.AppLovinMediationAdapter";
    private static final String UNITY = "com.google.ads.mediation.unity.UnityMediationAdapter";

    @Test
    public void configRequestGivesTheAdapterClassNames() throws Exception {
        // The body names two adapters, one with settings and one empty; only the set of keys is
        // compared.
        byte[] body = ("{\"ad_unit_settings\":[],\"initializer_settings\":{\"config\":{\"" + APPLOVIN
                + "\":{\"sdk_key\":\"k\"},\"" + UNITY + "\":{}}}}").getBytes("UTF-8");
        // Port 0 lets the system pick a free port, which is then read back from getAddress to
        // build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/getconfig/pubsetting", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        AtomicReference<JSONObject> response = new AtomicReference<>();
        try {
            Volley.newRequestQueue(RuntimeEnvironment.getApplication()).add(new JsonObjectRequest(Request.Method.GET,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/getconfig/pubsetting?cld_mode=1",
                    null, response::set, null));
            // Robolectric runs the main looper, where Volley delivers its response, only when
            // idled. The loop therefore drains it every 20 ms until a response arrives or 10000 ms
            // pass; on timeout response stays null and the parse below throws.
            for (long end = System.currentTimeMillis() + 10000; response.get() == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } finally {
            // The server is stopped at once in finally even when the request fails or times out.
            server.stop(0);
        }
        AdmobCLDResponse cld = AppUtils.fromJson(response.get().toString(), AdmobCLDResponse.class);
        assertEquals(new HashSet<>(Arrays.asList(APPLOVIN, UNITY)), cld.getInitializerSettings().getConfig().keySet());

        // A JSON object without a config field must still give a non-null, empty config map.
        cld = AppUtils.fromJson("{\"initializer_settings\":{}}", AdmobCLDResponse.class);
        assertTrue(cld.getInitializerSettings().getConfig().isEmpty());
    }
}
