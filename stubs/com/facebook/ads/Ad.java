/*
 * Stand-in for Meta Audience Network's ad (com.facebook.ads.Ad), which is not served.
 */
package com.facebook.ads;

public interface Ad {
}
