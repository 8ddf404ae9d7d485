/*
 * Stand-in for AdColony's SDK entry (com.adcolony.sdk.AdColony), which is not served. Once
 * configured, a request for a non-empty zone fills and an empty zone does not; callbacks arrive on
 * the main thread.
 */
package com.adcolony.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

/**
 * Fill here needs only a prior configure and a non-empty zone, and the callback is posted to the
 * main looper. In AdColony's own SDK, its ad servers decide whether a request fills.
 */
public class AdColony {
    private static volatile Context context;
    private static AdColonyRewardListener rewardListener;

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        Log.d("AdColony", "configure " + appId + ", zones " + Arrays.toString(zoneIds));
        context = activity.getApplicationContext();
        return true;
    }

    public static boolean requestAdView(String zoneId, AdColonyAdViewListener listener, AdColonyAdSize size, AdColonyAdOptions options) {
        post(() -> {
            if (context != null && !TextUtils.isEmpty(zoneId)) {
                listener.onRequestFilled(new AdColonyAdView(context, zoneId));
            } else {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            }
        });
        return true;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        post(() -> {
            if (context != null && !TextUtils.isEmpty(zoneId)) {
                listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
            } else {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            }
        });
        return true;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    static AdColonyRewardListener getRewardListener() {
        return rewardListener;
    }
}
