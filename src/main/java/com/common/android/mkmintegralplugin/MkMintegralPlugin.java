/*
 * Adapts Mintegral's reward video handler to the base plugin's ad flow: each request runs the
 * shared initializer with a listener supplied by the base class. Loading builds one handler lazily
 * on the UI thread, wires its callbacks to the base callbacks and loads; showing checks readiness
 * and shows on the UI thread. Banner requests run the same start-up, but loadBanner reports
 * failure.
 */
package com.common.android.mkmintegralplugin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.common.android.base.MkAdBasePlugin;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.CustomActivityManager;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

/**
 * Mintegral full-screen (reward video) ads. The ad unit id is the Mintegral unit id and the ad
 * slot its placement id. The app key comes from the config, or after a slash in the app id
 * ("MINTEGRAL-<appId>/<appKey>" in APP_IDS). Mintegral serves no banner here.
 */
public class MkMintegralPlugin extends MkAdBasePlugin {

    /**
     * Created on the first load and reused afterwards, so later loads keep the slot and unit id
     * captured then.
     */
    private MBRewardVideoHandler mRewardVideoHandler;

    @Override
    public String getSDKName() {
        return "MINTEGRAL-";
    }

    @Override
    public View getAdView() {
        // No view, since banners are never loaded.
        return null;
    }

    @Override
    public void requestBannerAd() {
        initSDK(processBannerRequestAfterSDKInitialized());
    }

    @Override
    public void requestFullScreenAd() {
        initSDK(processFullScreenAdRequestAfterSDKInitialized());
    }

    private void initSDK(SDKInitializeListener listener) {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        // Without an application context nothing starts and the listener is never called.
        if (context == null) {
            return;
        }
        String appId = getAppId();
        String appKey = getAdUnitConfig().getAppKey();
        // Example: app id "123/abc" with no configured key gives app id "123" and key "abc"; a
        // configured key leaves the app id untouched, slash included.
        if (TextUtils.isEmpty(appKey) && appId != null && appId.contains("/")) {
            appKey = appId.substring(appId.indexOf('/') + 1);
            appId = appId.substring(0, appId.indexOf('/'));
        }
        MkMintegralSdkInitializer.getInstance().init(context, appId, appKey, listener);
    }

    @Override
    protected void loadBanner() {
        processAdPluginCallbackAdLoadedFailed("Mintegral serves no banner");
    }

    @Override
    protected void loadInterstitialOrReward() {
        // Both creating the handler and loading happen on the UI thread through BaseApplication.
        BaseApplication.runOnUiThread(() -> {
            Context context = CustomActivityManager.getInstance().getApplicationContext();
            if (mRewardVideoHandler == null) {
                mRewardVideoHandler = new MBRewardVideoHandler(context, getAdSlot(), getAdUnitId());
                mRewardVideoHandler.setRewardVideoListener(new RewardVideoListener() {
                    @Override
                    public void onLoadSuccess(MBridgeIds ids) {
                    }

                    @Override
                    public void onVideoLoadSuccess(MBridgeIds ids) {
                        processAdPluginCallbackAdLoaded();
                    }

                    @Override
                    public void onVideoLoadFail(MBridgeIds ids, String error) {
                        processAdPluginCallbackAdLoadedFailed(error);
                    }

                    @Override
                    public void onAdShow(MBridgeIds ids) {
                        processAdPluginCallbackAdOpened();
                    }

                    @Override
                    public void onAdClose(MBridgeIds ids, RewardInfo rewardInfo) {
                        // Interstitials close as COMPLETED; a reward video only when watched through.
                        bSkippedRewardedVideo = isRewardAd() && (rewardInfo == null || !rewardInfo.isCompleteView());
                        // The flag is kept in the inherited field as well as passed on as the
                        // close type.
                        processAdPluginCallbackAdClosed(bSkippedRewardedVideo ? AdCloseType.SKIPPED : AdCloseType.COMPLETED);
                    }

                    @Override
                    public void onShowFail(MBridgeIds ids, String error) {
                        processAdPluginCallbackAdOpenFailed(error);
                    }

                    @Override
                    public void onVideoAdClicked(MBridgeIds ids) {
                        processAdPluginCallbackAdClicked();
                    }

                    @Override
                    public void onVideoComplete(MBridgeIds ids) {
                    }

                    @Override
                    public void onEndcardShow(MBridgeIds ids) {
                    }
                });
            }
            // Reported before each load, including reloads on an existing handler.
            processAdPluginCallbackBeforeAdLoad();
            mRewardVideoHandler.load();
        });
    }

    @Override
    public boolean showInterstitialOrRewardAd() {
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        // False without a main activity, a handler or a ready ad; the readiness check runs on the
        // calling thread while show is posted to the UI thread.
        if (activity == null || mRewardVideoHandler == null || !mRewardVideoHandler.isReady()) {
            return false;
        }
        BaseApplication.runOnUiThread(() -> mRewardVideoHandler.show());
        // True means the show was posted, not that the ad opened; a failure arrives later through
        // onShowFail.
        return true;
    }

    /**
     * Nothing is released; the handler stays referenced.
     */
    @Override
    public void onDestroy() {
    }
}
