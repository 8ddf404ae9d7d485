/*
 * Stand-in for Vungle's banner sizes (com.vungle.ads.BannerAdSize), which are not served.
 */
package com.vungle.ads;

public enum BannerAdSize {
    BANNER,
    BANNER_LEADERBOARD
}
