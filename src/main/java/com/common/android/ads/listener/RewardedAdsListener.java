package com.common.android.ads.listener;

/**
 * The rewarded ads listener a full-screen format holds; it declares no events of its own.
 */
public interface RewardedAdsListener {
}
