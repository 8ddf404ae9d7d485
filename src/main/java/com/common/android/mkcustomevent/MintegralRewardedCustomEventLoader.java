/*
 * Serves as a Google Mobile Ads custom rewarded ad backed by the Mintegral plugin base class.
 * loadAd parses the "parameter" server value into an ad unit config, marks it as a full-screen
 * reward unit, registers this object as the plugin listener and requests the ad. Plugin events
 * come back through the MkAdPluginListener methods. The callback returned by the load callback's
 * onSuccess is kept in rewardedAdCallback. The show, open, click, reward and close handlers
 * forward to it, so they rely on a successful load having happened first.
 */
package com.common.android.mkcustomevent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.common.android.base.CustomEventErrorCode;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.adunit.AdUnitConfig;
import com.common.android.base.callback.MkAdPluginListener;
import com.common.android.mkmintegralplugin.MkMintegralPlugin;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;

public class MintegralRewardedCustomEventLoader extends MkMintegralPlugin implements MkAdPluginListener, MediationRewardedAd {

    private static final String TAG = "RewardedCustomEvent";

    private final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback;
    private final MediationRewardedAdConfiguration mediationRewardedAdConfiguration;
    /**
     * Null until onAdPluginLoaded stores the callback returned by onSuccess.
     */
    private MediationRewardedAdCallback rewardedAdCallback;

    public MintegralRewardedCustomEventLoader(
            MediationRewardedAdConfiguration mediationRewardedAdConfiguration,
            MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
                    mediationAdLoadCallback) {

        this.mediationRewardedAdConfiguration = mediationRewardedAdConfiguration;
        this.mediationAdLoadCallback = mediationAdLoadCallback;

    }

    /**
     * An empty, missing or unparsable "parameter" server value fails the load at once. Otherwise
     * it is parsed into an ad unit config.
     */
    public void loadAd() {
        Log.i(TAG, "Begin loading rewarded ad.");

        Bundle serverParameters = mediationRewardedAdConfiguration.getServerParameters();
        String parameter = serverParameters.getString("parameter");

        // If the parameter label is empty, pass an error to the Google Mobile Ads SDK.
        if (TextUtils.isEmpty(parameter)) {
            mediationAdLoadCallback.onFailure(MintegralCustomEventError.createCustomEventNoAdIdError());

            return;
        }

        Log.d(TAG, "Received server parameter.");
        // A parameter that does not parse fails the load as one without an ad id.
        AdUnitConfig adUnitConfig = MintegralServerParameter.parseFromServerParameter(parameter);
        if (adUnitConfig == null) {
            mediationAdLoadCallback.onFailure(MintegralCustomEventError.createCustomEventNoAdIdError());
            return;
        }
        // Registered only after the parameter parsed, so a rejected parameter leaves no listener
        // set and no request made.
        this.setMkAdPluginListener(this);
        // Both flags are set here on the parsed config, whatever the parser produced, before the
        // plugin receives it.
        adUnitConfig.setIsFullScreenAd(true);
        adUnitConfig.setIsRewardAd(true);
        this.setAdUnitConfig(adUnitConfig);
        this.requestFullScreenAd();


    }

    @Override
    public void showAd(Context context) {
        // Showing needs an Activity; any other context reports a show failure through the per-ad
        // callback and returns without calling the plugin.
        if (!(context instanceof Activity)) {
            rewardedAdCallback.onAdFailedToShow(
                    MintegralCustomEventError.createCustomEventNoActivityContextError());
            Log.d(TAG, "The rewarded ad failed to show.");
            return;
        }
        this.showInterstitialOrRewardAd();
    }

    @Override
    public void onAdPluginLoaded() {
        // onSuccess hands this object to the SDK as the loaded ad and returns the callback that
        // later events use.
        rewardedAdCallback = mediationAdLoadCallback.onSuccess(MintegralRewardedCustomEventLoader.this);
    }

    @Override
    public void onAdPluginFailedToLoad(String error) {
        // The plugin's error text is not passed on: each plugin load failure becomes a mediation
        // SDK error with code UNKNOWN.
        mediationAdLoadCallback.onFailure(MintegralCustomEventError.createCustomEventMediationSdkError(CustomEventErrorCode.UNKNOWN));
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
        // Unlike a load failure, a show failure keeps the plugin's message.
        rewardedAdCallback.onAdFailedToShow(MintegralCustomEventError.createCustomEventWithError(error));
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
