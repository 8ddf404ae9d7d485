/*
 * Part of the Meta Audience Network stand-in (com.facebook.ads), which is not served: the load and
 * show shared by its InterstitialAd and RewardedVideoAd. A load for a non-empty placement id
 * fills, an empty one fails; a loaded ad shows once, then counts as invalidated. Callbacks arrive
 * on the main thread.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

abstract class FullScreenAd<L extends AdListener> implements Ad {
    private final String placementId;
    protected L adListener;
    private volatile boolean loaded;

    FullScreenAd(String placementId) {
        this.placementId = placementId;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    void load(L listener) {
        adListener = listener;
        post(() -> {
            loaded = !TextUtils.isEmpty(placementId);
            if (listener == null) return;
            if (loaded) {
                listener.onAdLoaded(this);
            } else {
                listener.onError(this, new AdError(1001, "No fill"));
            }
        });
    }

    public boolean isAdInvalidated() {
        return !loaded;
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        post(() -> {
            if (adListener != null) onShown(adListener);
        });
        return true;
    }

    abstract void onShown(L listener);

    public void destroy() {
        adListener = null;
    }
}
