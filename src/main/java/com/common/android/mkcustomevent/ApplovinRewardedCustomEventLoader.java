/*
 * Serves as a Google Mobile Ads custom rewarded ad backed by the AppLovin plugin base class.
 * loadAd turns the "parameter" server value into a reward ad unit config, registers this object as
 * the plugin's listener and asks the plugin for a full-screen ad. The plugin reports back through
 * the MkAdPluginListener methods. On a successful load the SDK returns a per-ad callback, kept in
 * rewardedAdCallback. The show, open, click, reward and close events are then forwarded to that
 * callback, so those handlers depend on onAdPluginLoaded having run first.
 */
package com.common.android.mkcustomevent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.adunit.AdUnitConfig;
import com.common.android.base.callback.MkAdPluginListener;
import com.common.android.mkapplovinadapter.MkAppLovinPlugin;
import com.common.android.utils.TLog;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;

public class ApplovinRewardedCustomEventLoader extends MkAppLovinPlugin implements MkAdPluginListener, MediationRewardedAd {

    private static final String TAG = "RewardedCustomEvent";

    /**
     * Receives the load outcome: a failure for an empty parameter or a plugin load error, and
     * success once the plugin reports a loaded ad.
     */
    private final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback;
    private final MediationRewardedAdConfiguration mediationRewardedAdConfiguration;
    /**
     * Assigned only in onAdPluginLoaded, from the value onSuccess returns.
     */
    private MediationRewardedAdCallback rewardedAdCallback;

    public ApplovinRewardedCustomEventLoader(
            MediationRewardedAdConfiguration mediationRewardedAdConfiguration,
            MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
                    mediationAdLoadCallback) {

        this.mediationRewardedAdConfiguration = mediationRewardedAdConfiguration;
        this.mediationAdLoadCallback = mediationAdLoadCallback;

    }

    public void loadAd() {
        Log.i(TAG, "Begin loading rewarded ad.");

        Bundle serverParameters = mediationRewardedAdConfiguration.getServerParameters();
        String parameter = serverParameters.getString("parameter");

        // If the parameter label is empty, pass an error to the Google Mobile Ads SDK.
        if (TextUtils.isEmpty(parameter)) {
            mediationAdLoadCallback.onFailure(ApplovinCustomEventError.createCustomEventNoAdIdError());

            return;
        }

        Log.d(TAG, "Received server parameter.");
        // Set before requestFullScreenAd so that load events from the plugin have a listener to
        // reach.
        this.setMkAdPluginListener(this);
        AdUnitConfig adUnitConfig = new AdUnitConfig();
        // The server string is used as the ad unit id exactly as received, with no parsing.
        adUnitConfig.setAdUnit(parameter);
        adUnitConfig.setIsRewardAd(true);
        this.setAdUnitConfig(adUnitConfig);
        this.requestFullScreenAd();

    }

    @Override
    public void showAd(Context context) {
        // A non-Activity context, such as the application context, fails the show through the
        // per-ad callback and never reaches the plugin.
        if (!(context instanceof Activity)) {
            rewardedAdCallback.onAdFailedToShow(
                    ApplovinCustomEventError.createCustomEventNoActivityContextError());
            Log.d(TAG, "The rewarded ad failed to show.");
            return;
        }
        this.showInterstitialOrRewardAd();
    }

    @Override
    public void onAdPluginLoaded() {
        // Handing this object to onSuccess yields the callback that all later show-time events are
        // sent to.
        rewardedAdCallback = mediationAdLoadCallback.onSuccess(ApplovinRewardedCustomEventLoader.this);
    }

    @Override
    public void onAdPluginFailedToLoad(String error) {
        mediationAdLoadCallback.onFailure(ApplovinCustomEventError.createCustomEventWithError(error));

        TLog.e(TAG, " mediationAdLoadCallback.onFailure:", error);
    }

    @Override
    public void onAdPluginBeforeToLoad() {

    }

    @Override
    public void onAdPluginClicked() {
        rewardedAdCallback.reportAdClicked();
    }

    @Override
    public void onAdPluginOpened() {
        rewardedAdCallback.onAdOpened();
    }

    @Override
    public void onAdPluginOpenFailed(String error) {
        rewardedAdCallback.onAdFailedToShow(ApplovinCustomEventError.createCustomEventWithError(error));
    }

    @Override
    public void onAdPluginClosed(AdCloseType adCloseType, String... info) {
        if (adCloseType == AdCloseType.COMPLETED) {
            RewardItem reward = new RewardItem() {
                @Override
                public String getType() {
                    return "rewardType";
                }

                @Override
                public int getAmount() {
                    return 1;
                }
            };
            // The ad was watched to the end, so report the reward.
            Log.d(TAG, "The user earned a reward.");
            rewardedAdCallback.onUserEarnedReward(reward);
        }

        rewardedAdCallback.onAdClosed();

    }
}
