package com.common.android.ads.platform;

import android.os.Bundle;
import android.text.TextUtils;

import adsevent.AdsEventToggle;

/**
 * Sends the ad formats' analytics events; they go out only while the "enable_ads_event" switch
 * (AdsEventToggle) is on.
 */
public class AdsMsg {
    public static final String EVENT_CALL_ADS_SHOW = "call_ads_show";

    public static void sendAdsEvent(String event, String adUnitId) {
        sendAdsEventWithExtra(event, adUnitId, null);
    }

    public static void sendAdsEventWithExtra(String event, Bundle extra) {
        AdsEventToggle.logEvent(event, extra);
    }

    /**
     * The extra values go out with the ad unit id under "ads_id".
     */
    public static void sendAdsEventWithExtra(String event, String adUnitId, Bundle extra) {
        Bundle params = extra != null ? new Bundle(extra) : new Bundle();
        params.putString("ads_id", adUnitId);
        AdsEventToggle.logEvent(event, params);
    }

    /**
     * A format's show() was called; failReason is null when an ad was shown, else why not
     * ("show_exist", "loaded_failed").
     */
    public static void sendCallAdsShowEvent(String failReason) {
        Bundle params = new Bundle();
        if (!TextUtils.isEmpty(failReason)) {
            params.putString("fail_reason", failReason);
        }
        AdsEventToggle.logEvent(EVENT_CALL_ADS_SHOW, params);
    }
}
