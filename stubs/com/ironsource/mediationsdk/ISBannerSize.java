/*
 * Stand-in for ironSource's banner size (com.ironsource.mediationsdk.ISBannerSize), which is not
 * served.
 */
package com.ironsource.mediationsdk;

public class ISBannerSize {
    private final int width;
    private final int height;

    public ISBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
