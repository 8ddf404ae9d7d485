/*
 * Stand-in for Google Mobile Ads' AdManagerInterstitialAd (com.google.android.gms.ads.admanager),
 * which is not served: an InterstitialAd stand-in whose creative, when tapped, sends the app event
 * "click" with the ad unit's "click_url" asset from StandIn's asset file (none if it has none).
 */
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.StandIn;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.Map;

public class AdManagerInterstitialAd extends InterstitialAd {
    private AppEventListener appEventListener;

    private AdManagerInterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest adManagerAdRequest, AdManagerInterstitialAdLoadCallback loadCallback) {
        StandIn.load(adUnitId, loadCallback, new AdManagerInterstitialAd(adUnitId));
    }

    public void setAppEventListener(AppEventListener listener) {
        appEventListener = listener;
    }

    @Override
    protected void onAdTapped() {
        Map<String, String> assets = StandIn.assets(adUnitId);
        if (appEventListener != null && assets != null && assets.containsKey("click_url")) {
            appEventListener.onAppEvent("click", assets.get("click_url"));
        }
    }
}
