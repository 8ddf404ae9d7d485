/*
 * Loads and shows Audience Network banner, interstitial and rewarded video ads for the
 * MkAdBasePlugin base class. requestBannerAd and requestFullScreenAd hand the main activity and a
 * listener built by the base class to MkFanAdSdkInitializer.init. loadBanner and
 * loadInterstitialOrReward create the SDK objects on the UI thread and translate SDK callbacks
 * into MkAdPluginListener events. Loaded state is tracked in bAdLoaded and rewarded completion in
 * bSkippedRewardedVideo, both read when showing and closing. The plugin listens to activity
 * lifecycle callbacks from construction, and when the main activity is destroyed it releases its
 * ad objects and stops listening.
 */
package com.common.android.mkfanadapter;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

import com.common.android.base.MkAdBasePlugin;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.application.BaseApplication;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

public class MkFanPlugin extends MkAdBasePlugin implements Application.ActivityLifecycleCallbacks {

    private final static String TAG = "MkFanAdapter";

    /**
     * The three SDK objects are built against the main activity and are destroyed and cleared in
     * onActivityDestroyed.
     */
    private AdView mBannerView;
    private InterstitialAd mInterstitialAd;
    private RewardedVideoAd mRewardedVideoAd;

    public MkFanPlugin() {
        super();

        // With no Application known yet, no lifecycle callbacks are registered, so
        // onActivityDestroyed never runs for this instance.
        if (CustomActivityManager.getInstance().getApplication() != null) {
            CustomActivityManager.getInstance().getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public String getSDKName() {
        // Same name that MkFanAdSdkInitializer.getSDKName returns.
        return "FAN-";
    }

    @Override
    public View getAdView() {
        // Null until loadBanner runs with a main activity, and null again after
        // onActivityDestroyed handles the main activity.
        return mBannerView;
    }

    @Override
    protected void loadBanner() {
        // The SDK objects are built on the UI thread; without a main activity nothing loads and
        // the listener hears nothing.
        BaseApplication.runOnUiThread(() -> {
            Activity activity = CustomActivityManager.getInstance().getMainActivity();
            if (activity != null) {

                // Tablets get the 90-high banner, other devices the 50-high one.
                final AdSize adSize = AppUtils.isTablet(activity) ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50;

                String adUnit = getAdUnitId();
                // In debug builds a test ad type prefix is added, so unit "123_456" is requested
                // as "IMG_16_9_APP_INSTALL#123_456"; release builds use the id unchanged.
                if (AppUtils.isDebug()) {
                    adUnit = "IMG_16_9_APP_INSTALL#" + getAdUnitId();
                }
                mBannerView = new AdView(activity, adUnit, adSize);

                mBannerView.loadAd(mBannerView.buildLoadAdConfig()
                        .withAdListener(new AdListener() {
                            @Override
                            public void onError(Ad ad, AdError adError) {
                                if (getMkAdPluginListener() != null) {
                                    getMkAdPluginListener().onAdPluginFailedToLoad(adError.getErrorMessage());
                                }
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                if (getMkAdPluginListener() != null) {
                                    getMkAdPluginListener().onAdPluginLoaded();
                                }
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                if (getMkAdPluginListener() != null) {
                                    getMkAdPluginListener().onAdPluginClicked();
                                }
                            }

                            // Impressions are not forwarded to the listener.
                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }
                        })
                        .build());

                // Sent after loadAd has been issued, within the same UI-thread task.
                if (getMkAdPluginListener() != null) {
                    getMkAdPluginListener().onAdPluginBeforeToLoad();
                }
            }
        });

    }

    @Override
    protected void loadInterstitialOrReward() {
        // While an ad is loaded and not yet closed, further requests are ignored, so the pending
        // ad is kept and no listener event fires.
        if (!isAdLoaded()) {
            BaseApplication.runOnUiThread(() -> {
                Activity activity = CustomActivityManager.getInstance().getMainActivity();
                if (activity != null) {
                    if (isRewardAd()) {
                        // Each ad object is built once and reused for later loads until the main
                        // activity is destroyed.
                        if (mRewardedVideoAd == null) {
                            mRewardedVideoAd = new RewardedVideoAd(activity, getAdUnitId());
                        }

                        mRewardedVideoAd.loadAd(mRewardedVideoAd.buildLoadAdConfig()
                                .withAdListener(new RewardedVideoAdListener() {
                                    @Override
                                    public void onRewardedVideoCompleted() {
                                        // showInterstitialOrRewardAd sets bSkippedRewardedVideo to
                                        // true at show, and only this completion callback clears
                                        // it. Example: a video shown and then closed early keeps
                                        // true and reports SKIPPED, while one watched to the end
                                        // reports COMPLETED.
                                        bSkippedRewardedVideo = false;
                                    }

                                    @Override
                                    public void onRewardedVideoClosed() {
                                        // Clearing bAdLoaded on close makes the spent ad
                                        // unshowable and lets the next loadInterstitialOrReward
                                        // run a new load.
                                        bAdLoaded = false;
                                        if (getMkAdPluginListener() != null) {
                                            if (bSkippedRewardedVideo) {
                                                getMkAdPluginListener().onAdPluginClosed(AdCloseType.SKIPPED);
                                            } else {
                                                getMkAdPluginListener().onAdPluginClosed(AdCloseType.COMPLETED);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(Ad ad, AdError adError) {
                                        if (getMkAdPluginListener() != null) {
                                            // Any SDK error on the rewarded object is reported to
                                            // the listener as a load failure.
                                            getMkAdPluginListener().onAdPluginFailedToLoad(adError.getErrorMessage());
                                        }
                                    }

                                    @Override
                                    public void onAdLoaded(Ad ad) {
                                        // Marks the ad showable before the listener hears of the
                                        // load.
                                        bAdLoaded = true;
                                        if (getMkAdPluginListener() != null) {
                                            getMkAdPluginListener().onAdPluginLoaded();
                                        }
                                    }

                                    @Override
                                    public void onAdClicked(Ad ad) {
                                        if (getMkAdPluginListener() != null) {
                                            getMkAdPluginListener().onAdPluginClicked();
                                        }
                                    }

                                    @Override
                                    public void onLoggingImpression(Ad ad) {

                                    }
                                })
                                .build());

                    } else {
                        // The interstitial object is likewise reused; which object is loaded
                        // depends on isRewardAd at request time.
                        if (mInterstitialAd == null) {
                            mInterstitialAd = new InterstitialAd(activity, getAdUnitId());
                        }

                        mInterstitialAd.loadAd(mInterstitialAd.buildLoadAdConfig()
                                .withAdListener(new InterstitialAdListener() {
                                    @Override
                                    public void onInterstitialDisplayed(Ad ad) {
                                        if (getMkAdPluginListener() != null) {
                                            getMkAdPluginListener().onAdPluginOpened();
                                        }
                                    }

                                    @Override
                                    public void onInterstitialDismissed(Ad ad) {
                                        // An interstitial close is always reported as COMPLETED;
                                        // there is no skip tracking for it.
                                        bAdLoaded = false;
                                        if (getMkAdPluginListener() != null) {
                                            getMkAdPluginListener().onAdPluginClosed(AdCloseType.COMPLETED);
                                        }
                                    }

                                    @Override
                                    public void onError(Ad ad, AdError adError) {
                                        if (getMkAdPluginListener() != null) {
                                            getMkAdPluginListener().onAdPluginFailedToLoad(adError.getErrorMessage());
                                        }
                                    }

                                    @Override
                                    public void onAdLoaded(Ad ad) {
                                        // The interstitial load sets bAdLoaded just as the
                                        // rewarded path does, so both share the same show check.
                                        bAdLoaded = true;
                                        if (getMkAdPluginListener() != null) {
                                            getMkAdPluginListener().onAdPluginLoaded();
                                        }
                                    }

                                    @Override
                                    public void onAdClicked(Ad ad) {

                                        if (getMkAdPluginListener() != null) {
                                            getMkAdPluginListener().onAdPluginClicked();
                                        }
                                    }

                                    @Override
                                    public void onLoggingImpression(Ad ad) {

                                    }
                                })
                                .build());
                    }
                }
            });

        }

    }

    @Override
    public void requestBannerAd() {
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity != null) {
            // Without a main activity the request is dropped without any listener callback.
            MkFanAdSdkInitializer.getInstance().init(activity, processBannerRequestAfterSDKInitialized());
        }

    }

    @Override
    public void requestFullScreenAd() {
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity != null) {
            // The base class supplies the listener that init notifies; init answers it at once if
            // the SDK is already marked initialized.
            MkFanAdSdkInitializer.getInstance().init(activity, processFullScreenAdRequestAfterSDKInitialized());
        }
    }

    @Override
    public boolean showInterstitialOrRewardAd() {
        // The rewarded branch is tried first; if it fails, the interstitial branch is checked, and
        // false is returned when neither object is loaded and still valid (not invalidated by the
        // SDK).
        if (isRewardAd() && mRewardedVideoAd != null && isAdLoaded() && !mRewardedVideoAd.isAdInvalidated()) {

            BaseApplication.runOnUiThread(() -> {
                mRewardedVideoAd.show();
                // Set in the same UI-thread task right after show(), so it holds until
                // onRewardedVideoCompleted clears it.
                bSkippedRewardedVideo = true;
                if (getMkAdPluginListener() != null) {
                    getMkAdPluginListener().onAdPluginOpened();
                }
            });
            // True means the show was posted to the UI thread, not that it has run yet.
            return true;
        } else if (mInterstitialAd != null && isAdLoaded() && !mInterstitialAd.isAdInvalidated()) {

            BaseApplication.runOnUiThread(() -> {
                mInterstitialAd.show();
                if (getMkAdPluginListener() != null) {
                    getMkAdPluginListener().onAdPluginOpened();
                }
            });
            return true;
        }

        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {


    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the main activity's destruction triggers cleanup; other activities are ignored.
        if (activity == CustomActivityManager.getInstance().getMainActivity()) {
            if (mBannerView != null) {
                mBannerView.destroy();
                mBannerView = null;
            }
            if (mInterstitialAd != null) {
                mInterstitialAd.destroy();
                mInterstitialAd = null;
            }
            if (mRewardedVideoAd != null) {
                mRewardedVideoAd.destroy();
                mRewardedVideoAd = null;
            }
            // After unregistering, this plugin gets no further lifecycle callbacks, so it does no
            // cleanup for a later main activity.
            if (CustomActivityManager.getInstance().getApplication() != null) {
                CustomActivityManager.getInstance().getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }
    }

    @Override
    public void onDestroy() {

    }
}
