package com.common.android.ads;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The "remote_config" JSON as AdsManager and MkSDK read it: the same bean as AdsRemoteConfig,
 * which the ad formats read, under the names the manager uses, plus the mediation switch. A queue
 * timer that the JSON leaves out or sets to zero or less keeps AdsManager's default (10 s per
 * queue, 3 s between queues), and the banner refresh keeps MkMultipleBanners' 15 s.
 */
public class AdRemoteConfig extends AdsRemoteConfig {
    private static final int DEFAULT_QUEUE_INTERVAL = 10;
    private static final int DEFAULT_Q1_Q2_INTERVAL = 3;
    private static final int DEFAULT_BANNER_REFRESH = 15;

    @SerializedName("MEDIATION_ENABLED")
    private boolean mediationEnabled;
    @SerializedName("MEDIATION_PROVIDER")
    private String mediationProvider;

    public boolean isMediationEnabled() {
        return mediationEnabled;
    }

    public String getMediationProvider() {
        return mediationProvider;
    }

    public String getAdIds(Context context, AdType adType) {
        return getAdsIds(context, adType);
    }

    public String getAppIds() {
        return getAppIDs();
    }

    public List<Integer> getBannerQueue1Indexes() {
        return getInQ1BannerIndexs();
    }

    public List<Integer> getInterstitialQueue1Indexes() {
        return getNormalInterstitialInQ1Indexs();
    }

    public List<Integer> getHouseInterstitialQueue1Indexes() {
        return getHouseInterstitialInQ1Indexs();
    }

    public List<Integer> getRewardedQueue1Indexes() {
        return getRewardInQ1Indexs();
    }

    public int getBannerQ1Interval() {
        return orDefault(getBannerQueueTimer1(), DEFAULT_QUEUE_INTERVAL);
    }

    public int getBannerQ2Interval() {
        return orDefault(getBannerQueueTimer2(), DEFAULT_QUEUE_INTERVAL);
    }

    public int getInterstitialQ1Interval() {
        return orDefault(getInterstitalQueueTimer1(), DEFAULT_QUEUE_INTERVAL);
    }

    public int getInterstitialQ2Interval() {
        return orDefault(getInterstitalQueueTimer2(), DEFAULT_QUEUE_INTERVAL);
    }

    @Override
    public int getBannerRefreshTimer() {
        return orDefault(super.getBannerRefreshTimer(), DEFAULT_BANNER_REFRESH);
    }

    public int getQ1Q2Interval() {
        return orDefault(getRequestTimeInterval(), DEFAULT_Q1_Q2_INTERVAL);
    }

    private static int orDefault(int seconds, int fallback) {
        return seconds > 0 ? seconds : fallback;
    }
}
