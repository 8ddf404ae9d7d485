/*
 * Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads.interstitial), which is
 * not served: loads as StandIn says and shows StandIn's plain full-screen ad; a tap on it is the ad's click.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.StandIn;

public class InterstitialAd {
    protected final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;

    protected InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        StandIn.load(adUnitId, loadCallback, new InterstitialAd(adUnitId));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity) {
        StandIn.show(activity, adUnitId, fullScreenContentCallback, this::onAdTapped, null);
    }

    /**
     * What a tap on the shown ad does: reports the click (the stand-in has no landing page to open).
     */
    protected void onAdTapped() {
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdClicked();
        }
    }
}
