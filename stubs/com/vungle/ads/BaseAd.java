/*
 * Stand-in for Vungle's ad base (com.vungle.ads.BaseAd), which is not served, shared by the banner,
 * interstitial and rewarded stand-ins: a load for a non-empty placement id fills, an empty one
 * fails; play reports start and impression, then (rewarded) the reward, then end. Callbacks
 * arrive on the main thread.
 */
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public abstract class BaseAd {
    protected final Context context;
    protected final String placementId;
    protected BaseAdListener adListener;
    private volatile boolean loaded;

    protected BaseAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    protected static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public String getPlacementId() {
        return placementId;
    }

    public void load(String adMarkup) {
        post(() -> {
            loaded = !TextUtils.isEmpty(placementId);
            if (adListener == null) return;
            if (loaded) {
                onLoaded();
                adListener.onAdLoaded(this);
            } else {
                adListener.onAdFailedToLoad(this, new VungleError("No placement id"));
            }
        });
    }

    protected void onLoaded() {
    }

    public boolean canPlayAd() {
        return loaded;
    }

    public void play(Context context) {
        boolean playable = loaded;
        loaded = false;
        post(() -> {
            if (adListener == null) return;
            if (!playable) {
                adListener.onAdFailedToPlay(this, new VungleError("Ad not loaded"));
                return;
            }
            adListener.onAdStart(this);
            adListener.onAdImpression(this);
            if (adListener instanceof RewardedAdListener) ((RewardedAdListener) adListener).onAdRewarded(this);
            adListener.onAdEnd(this);
        });
    }
}
