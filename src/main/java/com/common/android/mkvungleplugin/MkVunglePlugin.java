/*
 * Connects Vungle banner, interstitial and rewarded ads to the shared ad plugin base class. Banner
 * and full-screen requests go through checkSDKInit, which passes a listener built by the base
 * class to the initializer singleton, so SDK start-up is shared with other callers. Loading always
 * runs on the UI thread against the main activity and builds a fresh SDK ad object each time. Each
 * SDK listener forwards load, open, click and close events to the base class's
 * processAdPluginCallback methods. Showing reads the same rewarded or interstitial field that the
 * last full-screen load filled.
 */
package com.common.android.mkvungleplugin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.common.android.base.MkAdBasePlugin;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.vungle.ads.AdConfig;
import com.vungle.ads.BannerAd;
import com.vungle.ads.BannerAdListener;
import com.vungle.ads.BannerAdSize;
import com.vungle.ads.BaseAd;
import com.vungle.ads.InterstitialAd;
import com.vungle.ads.InterstitialAdListener;
import com.vungle.ads.RewardedAd;
import com.vungle.ads.RewardedAdListener;
import com.vungle.ads.VungleError;

public class MkVunglePlugin extends MkAdBasePlugin {
    private static final String TAG = "MkVunglePlugin";

    /**
     * Overwritten by every loadBanner run, so getAdView returns the view of the most recently
     * built banner.
     */
    private BannerAd mBannerAd;
    /**
     * Only one of these two fields is set per full-screen load, chosen by isRewardAd();
     * showInterstitialOrRewardAd picks by the same test, so that test must give the same answer at
     * load time and show time.
     */
    private InterstitialAd mInterstitialAd;
    private RewardedAd mRewardedAd;

    @Override
    public String getSDKName() {
        // Same string as MkVungleSdkInitializer.getSDKName(), which is the key the initializer
        // uses for its status checks.
        return "VUNGLE-";
    }

    @Override
    public View getAdView() {
        // Stays null until a loadBanner run has found a main activity on the UI thread.
        if (mBannerAd != null) {
            return mBannerAd.getBannerView();
        }

        return null;
    }

    @Override
    public void requestBannerAd() {
        checkSDKInit(processBannerRequestAfterSDKInitialized());
    }

    @Override
    public void requestFullScreenAd() {
        checkSDKInit(processFullScreenAdRequestAfterSDKInitialized());
    }

    /**
     * With no application context nothing happens and the listener is never called. An empty app
     * id throws before any initialisation is attempted. Otherwise the initializer either reports
     * success at once, reports that start-up is in progress, or queues the listener.
     */
    private void checkSDKInit(SDKInitializeListener sdkInitializeListener) {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context != null) {
            String appId = getAppId();
            if (TextUtils.isEmpty(appId)) {
                throw new RuntimeException("Vungle SDK needs app id and app key to initialize");
            }

            MkVungleSdkInitializer.getInstance().init(context, appId, sdkInitializeListener);
        }
    }

    @Override
    protected void loadBanner() {
        BaseApplication.runOnUiThread(() -> {
            final Activity activity = CustomActivityManager.getInstance().getMainActivity();
            if (activity == null) {
                return;
            }

            // Tablets get the leaderboard size and other devices the standard banner size, as
            // decided by AppUtils.isTablet.
            BannerAdSize bannerAdSize = BannerAdSize.BANNER;
            if (AppUtils.isTablet(activity)) {
                bannerAdSize = BannerAdSize.BANNER_LEADERBOARD;
            }
            mBannerAd = new BannerAd(activity, getAdUnitId(), bannerAdSize);

            // The listener is attached before load() so that load results reach the base class.
            // Start, impression, end and leave-application events are ignored for banners.
            mBannerAd.setAdListener(new BannerAdListener() {
                @Override
                public void onAdStart(@NonNull BaseAd baseAd) {
                    //Empty
                }

                @Override
                public void onAdImpression(@NonNull BaseAd baseAd) {
                    //Empty
                }

                @Override
                public void onAdEnd(@NonNull BaseAd baseAd) {
                    //Empty
                }

                @Override
                public void onAdClicked(@NonNull BaseAd baseAd) {
                    processAdPluginCallbackAdClicked();
                }

                @Override
                public void onAdLeftApplication(@NonNull BaseAd baseAd) {
                    //Empty
                }

                @Override
                public void onAdLoaded(@NonNull BaseAd baseAd) {
                    processAdPluginCallbackAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
                    processAdPluginCallbackAdLoadedFailed(vungleError.getErrorMessage());
                }

                @Override
                public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {

                }
            });

            mBannerAd.load(null);
        });
    }

    @Override
    protected void loadInterstitialOrReward() {
        BaseApplication.runOnUiThread(() -> {
            Activity activity = CustomActivityManager.getInstance().getMainActivity();
            if (activity == null) {
                return;
            }

            // This runs only when a main activity exists, and before the ad object is built, so
            // the base class hears of the load attempt even if it later fails.
            processAdPluginCallbackBeforeAdLoad();

            if (isRewardAd()) {
                mRewardedAd = new RewardedAd(activity, getAdUnitId(), new AdConfig());
                mRewardedAd.setAdListener(new RewardedAdListener() {
                    @Override
                    public void onAdLoaded(@NonNull BaseAd ad) {
                        processAdPluginCallbackAdLoaded();
                    }

                    @Override
                    public void onAdStart(@NonNull BaseAd baseAd) {
                        //Empty
                    }

                    @Override
                    public void onAdImpression(@NonNull BaseAd ad) {
                        processAdPluginCallbackAdOpened();
                        // The flag starts as skipped at impression and is cleared only by
                        // onAdRewarded. For example, impression then end gives SKIPPED, while
                        // impression, then rewarded, then end gives COMPLETED.
                        bSkippedRewardedVideo = true;
                    }

                    @Override
                    public void onAdEnd(@NonNull BaseAd ad) {
                        processAdPluginCallbackAdClosed(bSkippedRewardedVideo ? AdCloseType.SKIPPED : AdCloseType.COMPLETED);
                    }

                    @Override
                    public void onAdLeftApplication(@NonNull BaseAd baseAd) {
                        //Empty
                    }

                    @Override
                    public void onAdRewarded(@NonNull BaseAd ad) {
                        bSkippedRewardedVideo = false;
                    }

                    @Override
                    public void onAdClicked(@NonNull BaseAd ad) {
                        processAdPluginCallbackAdClicked();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull BaseAd ad, @NonNull VungleError adError) {
                        processAdPluginCallbackAdLoadedFailed(adError.getErrorMessage());
                    }

                    @Override
                    public void onAdFailedToPlay(@NonNull BaseAd ad, @NonNull VungleError adError) {
                        processAdPluginCallbackAdOpenFailed(adError.getErrorMessage());
                    }
                });

                mRewardedAd.load(null);
            } else {
                // Interstitials use no skip flag; onAdEnd below always reports COMPLETED.
                mInterstitialAd = new InterstitialAd(activity, getAdUnitId(), new AdConfig());
                mInterstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onAdLoaded(@NonNull BaseAd ad) {
                        processAdPluginCallbackAdLoaded();
                    }

                    @Override
                    public void onAdStart(@NonNull BaseAd baseAd) {
                        //Empty
                    }

                    @Override
                    public void onAdImpression(@NonNull BaseAd ad) {
                        processAdPluginCallbackAdOpened();
                    }

                    @Override
                    public void onAdEnd(@NonNull BaseAd ad) {
                        processAdPluginCallbackAdClosed(AdCloseType.COMPLETED);
                    }

                    @Override
                    public void onAdLeftApplication(@NonNull BaseAd baseAd) {
                        //Empty
                    }

                    @Override
                    public void onAdClicked(@NonNull BaseAd ad) {
                        processAdPluginCallbackAdClicked();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull BaseAd ad, @NonNull VungleError adError) {
                        processAdPluginCallbackAdLoadedFailed(adError.getErrorMessage());
                    }

                    @Override
                    public void onAdFailedToPlay(@NonNull BaseAd ad, @NonNull VungleError adError) {
                        processAdPluginCallbackAdOpenFailed(adError.getErrorMessage());
                    }
                });

                mInterstitialAd.load(null);
            }
        });
    }

    @Override
    public boolean showInterstitialOrRewardAd() {
        // Returns false when there is no main activity or the chosen ad reports it cannot play.
        // play() is posted to the UI thread, so true means only that playback was scheduled, not
        // that it started.
        final Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity == null) {
            return false;
        }

        if (isRewardAd()) {
            if (mRewardedAd.canPlayAd()) {
                BaseApplication.runOnUiThread(() -> mRewardedAd.play(activity));
                return true;
            }
        } else {
            if (mInterstitialAd.canPlayAd()) {
                BaseApplication.runOnUiThread(() -> mInterstitialAd.play(activity));
                return true;
            }
        }

        return false;
    }

    /**
     * Compares by reference with the activity currently registered as main.
     */
    private boolean isMainActivity(Activity activity) {
        return activity == CustomActivityManager.getInstance().getMainActivity();
    }

    @Override
    public void onDestroy() {

    }
}
