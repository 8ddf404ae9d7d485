/*
 * Stand-in for Google Mobile Ads' AdManagerInterstitialAdLoadCallback
 * (com.google.android.gms.ads.admanager), which is not served.
 */
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class AdManagerInterstitialAdLoadCallback extends AdLoadCallback<AdManagerInterstitialAd> {
}
