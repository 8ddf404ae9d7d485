/*
 * Connects IronSource banner, interstitial and rewarded-video ads to the callbacks of
 * MkAdBasePlugin. Each request goes through initSDK. It sets the IronSource listener for the
 * configured full-screen type, then passes the shared initializer the listener returned by the
 * base class's process…AfterSDKInitialized methods. IronSource events are translated into
 * onAdPlugin… calls on the plugin listener. A rewarded close that comes before its reward is held
 * back on a main-thread Handler, so a reward that arrives later can still turn the close into
 * COMPLETED; mPendingSkippedClose is the state the close and reward callbacks share for this.
 */
package com.common.android.mkironsourceadapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.common.android.base.MkAdBasePlugin;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class MkIronSourcePlugin extends MkAdBasePlugin {

    private static final String TAG = "MkIronSourceAdapter";

    /**
     * Created once on the first loadBanner that finds a main activity, then reused for every later
     * banner load.
     */
    private IronSourceBannerLayout mIronSourceBannerLayout;

    /**
     * How long a rewarded close without its reward waits for the reward, which may follow it.
     */
    private static final long REWARD_AFTER_CLOSE_MILLIS = 2000;
    /**
     * Bound to the main looper, so the delayed SKIPPED report runs on the main thread, and the
     * reward callback can cancel it with removeCallbacks.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only between a close that came without a reward and either the reward arriving or
     * the delay running out; the reward callback uses it to decide whether a close is still
     * waiting to be reported.
     */
    private Runnable mPendingSkippedClose;

    @Override
    public String getSDKName() {
        return "IRONSOURCE-";
    }

    /**
     * With no main activity this returns without calling the listener, so the request gets no
     * answer; an empty app key throws instead.
     */
    protected void initSDK(SDKInitializeListener sdkInitializeListener) {
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity == null) {
            return;
        }
        String appId = getAppId();

        if (TextUtils.isEmpty(appId)) {
            throw new RuntimeException("IronSource SDK need app key to initialize");
        }
        // Listeners are set before the initializer is called, on every request, and only for the
        // full-screen type in the ad unit config.
        initIronSourceFullScreenAdListeners();
        MkIronSourceSDKInitializer.getInstance().init(activity, appId, sdkInitializeListener);
    }

    @Override
    public View getAdView() {
        // Null until loadBanner has created the layout.
        return mIronSourceBannerLayout;
    }

    @Override
    public void requestBannerAd() {
        initSDK(processBannerRequestAfterSDKInitialized());
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void requestFullScreenAd() {
        initSDK(processFullScreenAdRequestAfterSDKInitialized());
    }

    @Override
    protected void loadBanner() {
        // Creating and loading the banner layout needs the main activity, so it runs on the UI
        // thread.
        BaseApplication.runOnUiThread(() -> {
            Activity activity = CustomActivityManager.getInstance().getMainActivity();
            if (activity != null && mIronSourceBannerLayout == null) {
                // A tablet gets a 728x90 banner and any other device a 320x50 one.
                mIronSourceBannerLayout = IronSource.createBanner(activity, AppUtils.isTablet(activity) ? new ISBannerSize(728, 90) : new ISBannerSize(320, 50));
            }
            if (mIronSourceBannerLayout != null) {
                // Because the layout is reused, the old listener is removed and a fresh one is set
                // on each load.
                mIronSourceBannerLayout.removeBannerListener();
                mIronSourceBannerLayout.setBannerListener(new BannerListener() {
                    @Override
                    public void onBannerAdLoaded() {
                        if (getMkAdPluginListener() != null) {
                            getMkAdPluginListener().onAdPluginLoaded();
                        }
                    }

                    @Override
                    public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                        if (getMkAdPluginListener() != null) {
                            getMkAdPluginListener().onAdPluginFailedToLoad(ironSourceError.getErrorMessage());
                        }
                    }

                    @Override
                    public void onBannerAdClicked() {
                        if (getMkAdPluginListener() != null) {
                            getMkAdPluginListener().onAdPluginClicked();
                        }
                    }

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
                IronSource.loadBanner(mIronSourceBannerLayout);
                // This fires after IronSource.loadBanner has been called, not before it.
                if (getMkAdPluginListener() != null) {
                    getMkAdPluginListener().onAdPluginBeforeToLoad();
                }
            }
        });
    }

    @Override
    protected void loadInterstitialOrReward() {
        // Rewarded videos are never requested here; their readiness comes from
        // onRewardedVideoAvailabilityChanged. An interstitial that is already ready is not loaded
        // again.
        if (!isRewardAd()) {
            // 如果 isRewardAd 为 true ，则不用调用 IronSource.loadInterstitial() 方法
            if (!isAdLoaded()) {
                BaseApplication.runOnUiThread(() -> IronSource.loadInterstitial());
            }
        }
    }

    @Override
    public boolean showInterstitialOrRewardAd() {
        // Returning true means the show was queued on the UI thread, not that the ad was
        // displayed. A rewarded request with no video available shows nothing: an interstitial
        // would give no reward, and its events go to the interstitial listener.
        if (isRewardAd()) {
            if (IronSource.isRewardedVideoAvailable()) {
                BaseApplication.runOnUiThread(() -> IronSource.showRewardedVideo());
                return true;
            }
            return false;
        }
        if (IronSource.isInterstitialReady()) {
            BaseApplication.runOnUiThread(() -> IronSource.showInterstitial());
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isAdLoaded() {
        // Readiness is asked of IronSource each time rather than cached, so it follows the SDK's
        // own state.
        if (isRewardAd()) {
            return IronSource.isRewardedVideoAvailable();
        }
        return IronSource.isInterstitialReady();
    }

    private void initIronSourceFullScreenAdListeners() {
        // An ad unit that is not full-screen gets no interstitial or rewarded listener.
        if (!getAdUnitConfig().isFullScreenAd()) {
            return;
        }
        if (isRewardAd()) {
            IronSource.setRewardedVideoListener(new RewardedVideoListener() {
                @Override
                public void onRewardedVideoAdOpened() {
                    // The video is assumed skipped until the reward callback clears this flag. A
                    // close arriving before any reward waits a while for it, then reports SKIPPED.
                    bSkippedRewardedVideo = true;
                    if (getMkAdPluginListener() != null) {
                        getMkAdPluginListener().onAdPluginOpened();
                    }
                }

                @Override
                public void onRewardedVideoAdClosed() {

                    if (getMkAdPluginListener() != null) {
                        if (bSkippedRewardedVideo) {
                            // The reward may come after the close: SKIPPED only if none has come
                            // within REWARD_AFTER_CLOSE_MILLIS.
                            mPendingSkippedClose = () -> {
                                // Cleared first, so a reward arriving after the timeout finds
                                // nothing pending and does not report a second close.
                                mPendingSkippedClose = null;
                                getMkAdPluginListener().onAdPluginClosed(AdCloseType.SKIPPED);
                            };
                            // Example: a close at 0 ms and a reward at 1500 ms cancel this
                            // runnable and report COMPLETED. A reward at 2500 ms comes after
                            // SKIPPED has already been reported and only clears the flag.
                            mHandler.postDelayed(mPendingSkippedClose, REWARD_AFTER_CLOSE_MILLIS);
                        } else {
                            getMkAdPluginListener().onAdPluginClosed(AdCloseType.COMPLETED);
                        }
                    }
                }

                @Override
                public void onRewardedVideoAvailabilityChanged(boolean available) {
                    if (getMkAdPluginListener() != null) {
                        // Becoming unavailable is not reported as a load failure; it is simply
                        // ignored.
                        if (available) {
                            getMkAdPluginListener().onAdPluginLoaded();
                        }
                    }
                }

                @Override
                public void onRewardedVideoAdStarted() {

                }

                @Override
                public void onRewardedVideoAdEnded() {

                }

                @Override
                public void onRewardedVideoAdRewarded(Placement placement) {
                    bSkippedRewardedVideo = false;
                    // When the reward comes before the close, nothing is pending here; the cleared
                    // flag makes the later close report COMPLETED directly.
                    if (mPendingSkippedClose != null) {
                        mHandler.removeCallbacks(mPendingSkippedClose);
                        mPendingSkippedClose = null;
                        getMkAdPluginListener().onAdPluginClosed(AdCloseType.COMPLETED);
                    }
                }

                @Override
                public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
                    if (getMkAdPluginListener() != null) {
                        getMkAdPluginListener().onAdPluginOpenFailed(ironSourceError.getErrorMessage());
                    }
                }

                @Override
                public void onRewardedVideoAdClicked(Placement placement) {
                    if (getMkAdPluginListener() != null) {
                        getMkAdPluginListener().onAdPluginClicked();
                    }
                }
            });
        } else {
            IronSource.setInterstitialListener(new InterstitialListener() {
                @Override
                public void onInterstitialAdReady() {
                    if (getMkAdPluginListener() != null) {
                        getMkAdPluginListener().onAdPluginLoaded();
                    }
                }

                @Override
                public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                    if (getMkAdPluginListener() != null) {
                        getMkAdPluginListener().onAdPluginFailedToLoad(ironSourceError.getErrorMessage());
                    }
                }

                @Override
                public void onInterstitialAdOpened() {
                    if (getMkAdPluginListener() != null) {
                        getMkAdPluginListener().onAdPluginOpened();
                    }
                }

                @Override
                public void onInterstitialAdClosed() {
                    if (getMkAdPluginListener() != null) {
                        // An interstitial close is always reported as COMPLETED, because there is
                        // no reward to wait for.
                        getMkAdPluginListener().onAdPluginClosed(AdCloseType.COMPLETED);
                    }
                }

                @Override
                public void onInterstitialAdShowSucceeded() {

                }

                @Override
                public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                    if (getMkAdPluginListener() != null) {
                        getMkAdPluginListener().onAdPluginOpenFailed(ironSourceError.getErrorMessage());
                    }
                }

                @Override
                public void onInterstitialAdClicked() {
                    if (getMkAdPluginListener() != null) {
                        getMkAdPluginListener().onAdPluginClicked();
                    }
                }
            });
        }

    }

}
