package com.common.android.ads.listener;

/**
 * The interstitial ads listener a full-screen format holds; it declares no events of its own.
 */
public interface InterstitialAdsListener {
}
