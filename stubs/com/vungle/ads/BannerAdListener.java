/*
 * Stand-in for Vungle's banner listener (com.vungle.ads.BannerAdListener), which is not served.
 */
package com.vungle.ads;

public interface BannerAdListener extends BaseAdListener {
}
