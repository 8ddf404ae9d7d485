/*
 * Part of the Google Mobile Ads stand-in (no class of the real SDK): the rule every load follows (a
 * non-empty ad unit id fills, an empty one gets no fill; the answer comes on the main thread), the
 * text assets of custom-format ads, read from the JSON file that the system property
 * "gma.custom.assets" names ({"<ad unit id>": {"image_url": "...", "video_url": "...", ...}}; a
 * value that is not a string is handed on as its JSON text), and the plain full-screen ad that
 * interstitial and rewarded ads show: a dialog over the activity naming the ad unit, with a Close
 * button.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class StandIn {
    public static final String ASSETS_PROPERTY = "gma.custom.assets";
    private static final String TAG = "GMAStandIn";
    private static final String DOMAIN = "com.google.android.gms.ads";
    private static final int ERROR_CODE_NO_FILL = 3;

    private StandIn() {
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static LoadAdError noFill(String adUnitId) {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill for ad unit '" + adUnitId + "'", DOMAIN);
    }

    /**
     * Answers a full-screen ad load on the main thread: the ad for a non-empty unit id, no fill otherwise.
     */
    public static <T> void load(String adUnitId, AdLoadCallback<T> callback, T ad) {
        post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                callback.onAdFailedToLoad(noFill(adUnitId));
            } else {
                callback.onAdLoaded(ad);
            }
        });
    }

    /**
     * The text assets the file named by ASSETS_PROPERTY lists for the ad unit, or null when the unit
     * (or the file) is not there.
     */
    public static Map<String, String> assets(String adUnitId) {
        String path = System.getProperty(ASSETS_PROPERTY);
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(adUnitId)) {
            return null;
        }
        try {
            String json = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
            JSONObject unit = new JSONObject(json).optJSONObject(adUnitId);
            if (unit == null) {
                return null;
            }
            Map<String, String> texts = new HashMap<>();
            for (Iterator<String> keys = unit.keys(); keys.hasNext(); ) {
                String key = keys.next();
                texts.put(key, String.valueOf(unit.get(key)));
            }
            return texts;
        } catch (IOException | JSONException e) {
            Log.w(TAG, "custom-format assets not read from " + path + ": " + e);
            return null;
        }
    }

    /**
     * Shows the plain full-screen ad on the main thread: shown and impression at once; a tap on the
     * ad's text runs onTap; Close runs onCloseButton, then dismisses; Back dismisses without it.
     */
    public static void show(Activity activity, String adUnitId, FullScreenContentCallback callback, Runnable onTap, Runnable onCloseButton) {
        if (activity == null || activity.isFinishing()) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(new AdError(1, "No activity to show the ad on", DOMAIN));
            }
            return;
        }
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView text = new TextView(activity);
        text.setText("Test ad\n" + adUnitId);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setOnClickListener(v -> {
            if (onTap != null) {
                onTap.run();
            }
        });
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> {
            if (onCloseButton != null) {
                onCloseButton.run();
            }
            dialog.dismiss();
        });
        layout.addView(text);
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.setOnDismissListener(d -> {
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
        dialog.show();
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        }
    }
}
