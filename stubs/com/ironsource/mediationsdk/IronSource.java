/*
 * Stand-in for ironSource's SDK entry (com.ironsource.mediationsdk.IronSource), which is not
 * served. Init with a non-empty app key makes loads fill (without one they fail); rewarded videos
 * load by themselves after init and after each show, as the real SDK does; show reports opened,
 * then (rewarded) the reward, then closed. Callbacks arrive on the main thread.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows no ads and makes no network call: a load fills on the main thread whenever init got a
 * non-empty key, and a show fires its callbacks at once with nothing on screen.
 */
public class IronSource {
    private static final String TAG = "IronSource";
    private static final Map<String, String> metaData = new HashMap<>();
    private static volatile String appKey;
    private static InterstitialListener interstitialListener;
    private static RewardedVideoListener rewardedVideoListener;
    private static volatile boolean interstitialReady;
    private static volatile boolean rewardedVideoAvailable;

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static boolean isInitialized() {
        return !TextUtils.isEmpty(appKey);
    }

    public static void init(Activity activity, String key) {
        appKey = key;
        Log.d(TAG, "init " + key + ", meta data " + metaData);
        loadRewardedVideo();
    }

    /**
     * Drops the id, where the real SDK keeps it for its requests and reward callbacks.
     */
    public static void setUserId(String userId) {
    }

    /**
     * Always returns an empty string, whereas the real method looks up the device's advertising
     * id.
     */
    public static String getAdvertiserId(Context context) {
        return "";
    }

    /**
     * Does nothing here; the real SDK watches connectivity when tracking is on.
     */
    public static void shouldTrackNetworkState(Context context, boolean track) {
    }

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        post(() -> {
            if (banner.getBannerListener() == null) return;
            if (isInitialized()) {
                banner.getBannerListener().onBannerAdLoaded();
            } else {
                banner.getBannerListener().onBannerAdLoadFailed(new IronSourceError(510, "Not initialized"));
            }
        });
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        post(() -> {
            interstitialReady = isInitialized();
            if (interstitialListener == null) return;
            if (interstitialReady) {
                interstitialListener.onInterstitialAdReady();
            } else {
                interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(510, "Not initialized"));
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        boolean shown = interstitialReady;
        interstitialReady = false;
        post(() -> {
            InterstitialListener l = interstitialListener;
            if (l == null) return;
            if (!shown) {
                l.onInterstitialAdShowFailed(new IronSourceError(509, "No ads to show"));
                return;
            }
            l.onInterstitialAdOpened();
            l.onInterstitialAdShowSucceeded();
            l.onInterstitialAdClosed();
        });
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    private static void loadRewardedVideo() {
        post(() -> {
            rewardedVideoAvailable = isInitialized();
            if (rewardedVideoListener != null) rewardedVideoListener.onRewardedVideoAvailabilityChanged(rewardedVideoAvailable);
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static void showRewardedVideo() {
        boolean shown = rewardedVideoAvailable;
        rewardedVideoAvailable = false;
        post(() -> {
            RewardedVideoListener l = rewardedVideoListener;
            if (l == null) return;
            if (!shown) {
                l.onRewardedVideoAdShowFailed(new IronSourceError(509, "No ads to show"));
                return;
            }
            l.onRewardedVideoAdOpened();
            l.onRewardedVideoAdStarted();
            l.onRewardedVideoAdEnded();
            l.onRewardedVideoAdRewarded(new Placement("DefaultRewardedVideo"));
            l.onRewardedVideoAdClosed();
            l.onRewardedVideoAvailabilityChanged(false);
            loadRewardedVideo();
        });
    }
}
