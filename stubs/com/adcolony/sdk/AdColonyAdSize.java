/*
 * Stand-in for AdColony's banner sizes (com.adcolony.sdk.AdColonyAdSize), which are not served.
 */
package com.adcolony.sdk;

public class AdColonyAdSize {
    public static final AdColonyAdSize BANNER = new AdColonyAdSize(320, 50);
    public static final AdColonyAdSize LEADERBOARD = new AdColonyAdSize(728, 90);

    public AdColonyAdSize(int width, int height) {
    }
}
