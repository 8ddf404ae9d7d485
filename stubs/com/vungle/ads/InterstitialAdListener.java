/*
 * Stand-in for Vungle's interstitial listener (com.vungle.ads.InterstitialAdListener), which is not served.
 */
package com.vungle.ads;

public interface InterstitialAdListener extends BaseAdListener {
}
