/*
 * Stand-in for ironSource's banner size (com.ironsource.mediationsdk.ISBannerSize), which is not
 * served.
 */
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public ISBannerSize(int width, int height) {
    }
}
