/*
 * Stand-in for Meta Audience Network's banner sizes (com.facebook.ads.AdSize), which are not served.
 */
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(-1, 50);
    public static final AdSize BANNER_HEIGHT_90 = new AdSize(-1, 90);

    public AdSize(int width, int height) {
    }
}
