/*
 * Stand-in for Meta Audience Network's build flags (com.facebook.ads.BuildConfig), which are not
 * served.
 */
package com.facebook.ads;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
