/*
 * Adapts the IronSource SDK to MkAdAdapter for banners, interstitials and rewarded videos. init
 * sets the SDK-wide full-screen listener for this unit's type and starts initialization through
 * MkIronSourceAdManagerHolder. requestBannerAd builds and loads a banner layout, and
 * requestInterstitialAd preloads interstitials only. showInterstitialAd and isAdLoaded ask
 * IronSource directly whether an ad is ready, and listener events become MkAdAdapterCallback
 * calls. For rewarded videos, bSkippedRewardedVideo and a delayed SKIPPED close posted on a
 * main-thread handler choose between SKIPPED and COMPLETED, even when the reward arrives after the
 * close.
 */
package com.common.android.mkironsourceadapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.common.android.base.MkAdAdapter;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.adunit.AdUnitConfig;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.MkAdAdapterCallback;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class MkIronSourceAdapter extends MkAdAdapter {
    private static final String TAG = "MkIronSourceAdapter";
    /**
     * Banner built by the latest request that found a main activity; getAdView returns it.
     */
    private IronSourceBannerLayout mIronSourceBannerLayout;

    /**
     * Set when a rewarded video starts and cleared when it rewards; read when it closes.
     */
    private boolean bSkippedRewardedVideo = false;

    /**
     * How long a rewarded close without its reward waits for the reward, which may follow it.
     */
    private static final long REWARD_AFTER_CLOSE_MILLIS = 2000;
    /**
     * Main-looper handler, so the delayed SKIPPED close runs on the UI thread and can be cancelled
     * with removeCallbacks.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The delayed SKIPPED close while it is still waiting, null otherwise; a reward uses it to
     * cancel that close and report COMPLETED instead.
     */
    private Runnable mPendingSkippedClose;

    @Override
    public void init(AdUnitConfig adUnitConfig, MkAdAdapterCallback adAdapterCallback) {
        super.init(adUnitConfig, adAdapterCallback);
        // Without a main activity, this call sets up neither the listeners nor the SDK.
        Activity currentActivity = CustomActivityManager.getInstance().getMainActivity();
        if (currentActivity != null) {
            String appKey = getAppId();
            if (TextUtils.isEmpty(appKey)) {
                throw new RuntimeException("IronSource SDK need app key to initialize");
            }
            // Listeners are set before the SDK is initialized, so events from the first loads
            // reach this adapter.
            initIronSourceFullScreenAdListeners();
            MkIronSourceAdManagerHolder.init(currentActivity, appKey, this);
        }
    }

    @Override
    public View getAdView() {
        return mIronSourceBannerLayout;
    }

    @Override
    public void requestBannerAd() {
        // Without an initialized SDK the request is dropped and bBannerRequestSkipped records it;
        // any request that proceeds clears the flag.
        if (!isSdkInitialized()) {
            TLog.e(TAG, "requestBannerAd: IronSource SDK is not initialized");
            bBannerRequestSkipped = true;
            return;
        }
        bBannerRequestSkipped = false;

        BaseApplication.runOnUiThread(() -> {
            Activity currentActivity = CustomActivityManager.getInstance().getMainActivity();
            // With no main activity no new layout is created, and the earlier layout, if any, is
            // given the listener and loaded again.
            if (currentActivity != null) {
                if (AppUtils.isTablet(currentActivity)) {
                    // 728x90 on tablets, 320x50 on phones.
                    mIronSourceBannerLayout = IronSource.createBanner(currentActivity, new ISBannerSize(728, 90));
                } else {
                    mIronSourceBannerLayout = IronSource.createBanner(currentActivity, new ISBannerSize(320, 50));
                }
            }

            if (mIronSourceBannerLayout != null) {
                mIronSourceBannerLayout.setBannerListener(new BannerListener() {
                    @Override
                    public void onBannerAdLoaded() {
                        if (getMkAdAdapterCallback() != null) {
                            getMkAdAdapterCallback().onAdapterAdLoaded();
                        }
                    }

                    @Override
                    public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                        if (getMkAdAdapterCallback() != null) {
                            getMkAdAdapterCallback().onAdapterAdFailedToLoad(ironSourceError.getErrorMessage());
                        }
                    }

                    @Override
                    public void onBannerAdClicked() {
                        if (getMkAdAdapterCallback() != null) {
                            getMkAdAdapterCallback().onAdapterAdClicked();
                        }
                    }

                    // Screen-presented, screen-dismissed and left-application events are not
                    // forwarded.
                    @Override
                    public void onBannerAdScreenPresented() {
                    }

                    @Override
                    public void onBannerAdScreenDismissed() {
                    }

                    @Override
                    public void onBannerAdLeftApplication() {
                    }
                });
                // onAdapterAdBeforeToLoad is reported after loadBanner has been called, and only
                // when a layout exists.
                IronSource.loadBanner(mIronSourceBannerLayout);
                if (getMkAdAdapterCallback() != null) {
                    getMkAdAdapterCallback().onAdapterAdBeforeToLoad();
                }
            }
        });
    }

    @Override
    public void requestInterstitialAd() {
        if (!isSdkInitialized()) {
            TLog.e(TAG, " -->>requestFullScreenAd: IronSource SDK is not initialized");
            bInterstitialRequestSkipped = true;
            return;
        }
        bInterstitialRequestSkipped = false;
        TLog.d(TAG, " -->>IronSource requestFullScreenAd");
        if (isRewardAd()) {//不预加载激励视频
        } else {
            // An interstitial load starts only when isAdLoaded says IronSource has none ready, so
            // repeated requests do not reload a ready ad.
            if (!isAdLoaded()) {
                BaseApplication.runOnUiThread(() -> {
                    IronSource.loadInterstitial();
                });
            }
        }

    }

    @Override
    public boolean showInterstitialAd() {
        // A rewarded unit with no video available shows nothing: an interstitial would give no
        // reward, and its events go to the interstitial listener.
        if (isRewardAd() && IronSource.isRewardedVideoAvailable()) {
            // True means the show was posted to the UI thread.
            BaseApplication.runOnUiThread(() -> {
                IronSource.showRewardedVideo();
            });
            return true;
        } else if (!isRewardAd()) {
            // A non-rewarded unit shows only when an interstitial is ready; every other case
            // returns false.
            if (IronSource.isInterstitialReady()) {
                BaseApplication.runOnUiThread(() -> {
                    IronSource.showInterstitial();
                });
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isAdLoaded() {
        // Readiness comes from IronSource, not from state kept in this adapter: rewarded units ask
        // whether a rewarded video is available, others whether an interstitial is ready.
        if (isRewardAd()) {
            return IronSource.isRewardedVideoAvailable();
        } else {
            return IronSource.isInterstitialReady();
        }
    }

    private void initIronSourceFullScreenAdListeners() {
        // Banner units set no full-screen listener.
        if (!getAdUnitConfig().isFullScreenAd()) {
            return;
        }
        if (isRewardAd()) {
            // The listener is set on the static IronSource API rather than on this adapter
            // instance.
            IronSource.setRewardedVideoListener(new RewardedVideoListener() {
                /**
                 * Invoked when the RewardedVideo ad view has opened.
                 */
                @Override
                public void onRewardedVideoAdOpened() {
                    if (getMkAdAdapterCallback() != null) {
                        getMkAdAdapterCallback().onAdapterAdOpened();
                    }
                }

                /*
                 * Invoked when the RewardedVideo ad view is about to be closed.
                 */
                @Override
                public void onRewardedVideoAdClosed() {
                    if (getMkAdAdapterCallback() != null) {
                        if (bSkippedRewardedVideo) {
                            // The reward may come after the close: SKIPPED only if none has come
                            // within REWARD_AFTER_CLOSE_MILLIS.
                            mPendingSkippedClose = () -> {
                                mPendingSkippedClose = null;
                                getMkAdAdapterCallback().onAdapterAdClosed(AdCloseType.SKIPPED);
                            };
                            // For example, a video that closes at t=0 without a reward and is
                            // rewarded at t=500 ms reports only COMPLETED, at 500 ms; with no
                            // reward at all, SKIPPED is reported at 2000 ms.
                            mHandler.postDelayed(mPendingSkippedClose, REWARD_AFTER_CLOSE_MILLIS);
                        } else {
                            // A reward that came before the close has already cleared the flag, so
                            // COMPLETED is reported at once.
                            getMkAdAdapterCallback().onAdapterAdClosed(AdCloseType.COMPLETED);
                        }
                    }
                }

                /**
                 * Invoked when there is a change in the ad availability status.
                 *
                 * @param available true when rewarded videos are available,
                 *                  false when no videos are available.
                 */
                @Override
                public void onRewardedVideoAvailabilityChanged(boolean available) {
                    if (getMkAdAdapterCallback() != null) {
                        // Only a change to available is reported; losing availability sends
                        // nothing.
                        if (available) {
                            getMkAdAdapterCallback().onAdapterAdLoaded();
                        }
                    }
                }

                /**
                 * Invoked when the video ad starts playing.
                 */
                @Override
                public void onRewardedVideoAdStarted() {
                    // Every started video counts as skipped until onRewardedVideoAdRewarded clears
                    // the flag.
                    bSkippedRewardedVideo = true;
                }

                /**
                 * Invoked when the video ad finishes playing.
                 */
                @Override
                public void onRewardedVideoAdEnded() {
                }

                /**
                 * Invoked when the user completed the video and should be
                 * rewarded.
                 *
                 * @param placement the Placement the user completed a video from.
                 */
                @Override
                public void onRewardedVideoAdRewarded(Placement placement) {
                    // Arriving after the close, it still turns a pending SKIPPED into COMPLETED.
                    bSkippedRewardedVideo = false;
                    // With no pending close, the reward only clears the flag for the close still
                    // to come; a reward after the SKIPPED close has already run reports nothing.
                    if (mPendingSkippedClose != null) {
                        mHandler.removeCallbacks(mPendingSkippedClose);
                        mPendingSkippedClose = null;
                        getMkAdAdapterCallback().onAdapterAdClosed(AdCloseType.COMPLETED);
                    }
                }

                /**
                 * Invoked when RewardedVideo call to show a rewarded video has failed
                 *
                 * @param ironSourceError reason why showed failed.
                 */
                @Override
                public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {

                }

                /**
                 * Invoked when the end user clicked on the RewardedVideo ad
                 */
                @Override
                public void onRewardedVideoAdClicked(Placement placement) {
                    if (getMkAdAdapterCallback() != null) {
                        getMkAdAdapterCallback().onAdapterAdClicked();
                    }
                }
            });
        } else {
            //设置插屏广告监听函数
            IronSource.setInterstitialListener(new InterstitialListener() {
                @Override
                public void onInterstitialAdReady() {
                    if (getMkAdAdapterCallback() != null) {
                        getMkAdAdapterCallback().onAdapterAdLoaded();
                    }
                }

                @Override
                public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                    if (getMkAdAdapterCallback() != null) {
                        getMkAdAdapterCallback().onAdapterAdFailedToLoad(ironSourceError.getErrorMessage());
                    }
                }

                @Override
                public void onInterstitialAdOpened() {
                    if (getMkAdAdapterCallback() != null) {
                        getMkAdAdapterCallback().onAdapterAdOpened();
                    }
                }

                @Override
                public void onInterstitialAdShowSucceeded() {
                }

                // Show failures are not forwarded to the adapter callback.
                @Override
                public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {

                }


                @Override
                public void onInterstitialAdClicked() {
                    if (getMkAdAdapterCallback() != null) {
                        getMkAdAdapterCallback().onAdapterAdClicked();
                    }
                }

                // Interstitials carry no reward, so every close is reported as COMPLETED.
                @Override
                public void onInterstitialAdClosed() {
                    if (getMkAdAdapterCallback() != null) {
                        getMkAdAdapterCallback().onAdapterAdClosed(AdCloseType.COMPLETED);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
    }
}
