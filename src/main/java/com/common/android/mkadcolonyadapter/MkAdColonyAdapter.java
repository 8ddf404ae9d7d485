/*
 * Adapts the AdColony SDK to MkAdAdapter. init starts SDK configuration through
 * MkAdcolonyAdManagerHolder, and requestBannerAd and requestInterstitialAd issue AdColony requests
 * on the UI thread. AdColony listener events are turned into MkAdAdapterCallback calls. A filled
 * banner is kept in bannerView for getAdView, and a filled interstitial in interstitialAd for
 * showInterstitialAd, so a request must be filled before the matching get or show call has an ad
 * to return. Requests made before the SDK reports itself initialized are dropped and flagged, not
 * queued, and for rewarded units bSkippedRewardedVideo carries the reward outcome to the close
 * event.
 */
package com.common.android.mkadcolonyadapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.common.android.base.MkAdAdapter;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.adunit.AdUnitConfig;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.MkAdAdapterCallback;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;

public class MkAdColonyAdapter extends MkAdAdapter {
    private static final String TAG = "MkAdColonyAdapter";

    /**
     * Last filled banner; on the next fill it is detached from its parent and replaced.
     */
    private AdColonyAdView bannerView;
    /**
     * Last filled interstitial; showInterstitialAd shows it only while AdColony does not report it
     * expired.
     */
    private AdColonyInterstitial interstitialAd;

    /**
     * True from a rewarded show until the reward listener reports success; onClosed reads it to
     * choose SKIPPED or COMPLETED.
     */
    private boolean bSkippedRewardedVideo = false;

    @Override
    public void init(AdUnitConfig adUnitConfig, MkAdAdapterCallback adAdapterCallback) {
        super.init(adUnitConfig, adAdapterCallback);
        // SDK setup needs the main activity; when there is none, this method only runs super.init
        // and does not configure AdColony.
        Activity currentActivity = CustomActivityManager.getInstance().getMainActivity();
        if (currentActivity != null) {
            String appId = getAppId();
            if (TextUtils.isEmpty(appId)) {
                throw new RuntimeException("Adcolony SDK need app id to initialize");
            }
            // Passes this adapter as the SDK initialize listener and its ad unit id as the
            // AdColony zone, so each initialized adapter adds its zone to the holder's list.
            MkAdcolonyAdManagerHolder.init(currentActivity, appId, getAdUnitId(), this);
        }
    }

    @Override
    public View getAdView() {
        return bannerView;
    }

    @Override
    public void requestBannerAd() {
        // Without an initialized SDK the request is dropped and bBannerRequestSkipped records it;
        // any request that proceeds clears the flag again.
        if (!isSdkInitialized()) {
            TLog.e(TAG, "requestBannerAd: Adcolony SDK is not initialized");
            bBannerRequestSkipped = true;
            return;
        }
        bBannerRequestSkipped = false;

        BaseApplication.runOnUiThread(() -> {
            AdColonyAdOptions ad_options = new AdColonyAdOptions();
            
            AdColonyAdSize adSize = AdColonyAdSize.BANNER;

            // Check if the device is a tablet
            Activity currentActivity = CustomActivityManager.getInstance().getMainActivity();
            if (AppUtils.isTablet(currentActivity)) {
                adSize = AdColonyAdSize.LEADERBOARD; // Use the larger leaderboard size on tablets
            }

            AdColony.requestAdView(getAdUnitId(), new AdColonyAdViewListener() {
                @Override
                public void onRequestFilled(AdColonyAdView ad) {
                    // A new fill replaces the previous banner. The old view is first removed from
                    // whatever ViewGroup holds it, so it does not stay on screen next to the view
                    // getAdView now returns.
                    if (bannerView != null) {
                        ViewParent parent = bannerView.getParent();
                        if (parent != null) {
                            ViewGroup viewGroup = (ViewGroup) parent;
                            viewGroup.removeView(bannerView);
                        }
                        bannerView = null;
                    }
                    bannerView = ad;

                    TLog.e(TAG, "bannerView.getChildCount() = " + bannerView.getChildCount());
                    // When the ad view wraps its content in a single ViewGroup child with
                    // FrameLayout params, the child's gravity is set to CENTER so the creative
                    // sits in the middle of the ad view; any other layout is left unchanged.
                    if (bannerView.getChildCount() == 1) {
                        View childView = bannerView.getChildAt(0);
                        if (childView instanceof ViewGroup) {
                            if (childView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) childView.getLayoutParams();
                                layoutParams.gravity = Gravity.CENTER;
                            }
                        }
                    }

                    // Ad passed back in request filled callback, ad can now be shown
                    if (getMkAdAdapterCallback() != null) {
                        getMkAdAdapterCallback().onAdapterAdLoaded();
                    }
                }

                // An unfilled request leaves the previous bannerView in place and only reports the
                // failure.
                @Override
                public void onRequestNotFilled(AdColonyZone zone) {
                    super.onRequestNotFilled(zone);
                    if (getMkAdAdapterCallback() != null) {
                        getMkAdAdapterCallback().onAdapterAdFailedToLoad("Request Not Filled");
                    }
                }

                // Banner open, close and leave-application events are not forwarded to the adapter
                // callback; only fill, no-fill and click are.
                @Override
                public void onOpened(AdColonyAdView ad) {
                    super.onOpened(ad);
                }

                @Override
                public void onClosed(AdColonyAdView ad) {
                    super.onClosed(ad);
                }

                @Override
                public void onClicked(AdColonyAdView ad) {
                    super.onClicked(ad);

                    if (getMkAdAdapterCallback() != null) {
                        getMkAdAdapterCallback().onAdapterAdClicked();
                    }
                }

                @Override
                public void onLeftApplication(AdColonyAdView ad) {
                    super.onLeftApplication(ad);
                }

            }, adSize, ad_options);
            // onAdapterAdBeforeToLoad is reported after requestAdView has been issued, within the
            // same UI-thread task.
            if (getMkAdAdapterCallback() != null) {
                getMkAdAdapterCallback().onAdapterAdBeforeToLoad();
            }
        });
    }

    @Override
    public void requestInterstitialAd() {
        // Same drop-and-flag rule as requestBannerAd, using bInterstitialRequestSkipped.
        if (!isSdkInitialized()) {
            TLog.e(TAG, " -->>requestFullScreenAd: Adcolony SDK is not initialized");
            bInterstitialRequestSkipped = true;
            return;
        }
        bInterstitialRequestSkipped = false;
        TLog.d(TAG, " -->>Adcolony requestFullScreenAd");
        BaseApplication.runOnUiThread(() -> {
            AdColonyAdOptions adOptions = new AdColonyAdOptions();
            // Rewarded units turn off AdColony's confirmation and results dialogs and register a
            // reward listener that clears bSkippedRewardedVideo on a successful reward.
            if (isRewardAd()) {
                adOptions.enableConfirmationDialog(false);
                adOptions.enableResultsDialog(false);
                AdColony.setRewardListener((availableReward) -> {
                    if (availableReward.success()) {
                        bSkippedRewardedVideo = false;
                    }
                });
            }

            AdColony.requestInterstitial(getAdUnitId(), new AdColonyInterstitialListener() {
                @Override
                public void onRequestFilled(AdColonyInterstitial ad) {
                    // Overwrites any earlier interstitial, so showInterstitialAd uses the latest
                    // fill.
                    interstitialAd = ad;
                    // Ad passed back in request filled callback, ad can now be shown
                    if (getMkAdAdapterCallback() != null) {
                        getMkAdAdapterCallback().onAdapterAdLoaded();
                    }
                }

                @Override
                public void onRequestNotFilled(AdColonyZone zone) {
                    // Ad request was not filled
                    if (getMkAdAdapterCallback() != null) {
                        getMkAdAdapterCallback().onAdapterAdFailedToLoad("Request Not Filled");
                    }
                }

                @Override
                public void onOpened(AdColonyInterstitial ad) {
                    if (getMkAdAdapterCallback() != null) {
                        getMkAdAdapterCallback().onAdapterAdOpened();
                    }
                }

                @Override
                public void onClicked(AdColonyInterstitial ad) {
                    if (getMkAdAdapterCallback() != null) {
                        getMkAdAdapterCallback().onAdapterAdClicked();
                    }
                }

                @Override
                public void onClosed(AdColonyInterstitial ad) {
                    // Still flagged as skipped unless the reward listener reported success
                    if (getMkAdAdapterCallback() != null) {
                        // When isRewardAd() was false at show time the flag is never set, so
                        // non-rewarded closes report COMPLETED.
                        if (bSkippedRewardedVideo) {
                            getMkAdAdapterCallback().onAdapterAdClosed(AdCloseType.SKIPPED);
                        } else {
                            getMkAdAdapterCallback().onAdapterAdClosed(AdCloseType.COMPLETED);
                        }
                    }
                }

                // The re-request reuses this same listener and the same options, so the
                // replacement fill also lands in interstitialAd and reports onAdapterAdLoaded
                // again.
                @Override
                public void onExpiring(AdColonyInterstitial ad) {
                    // Ad expired, a new ad should be requested here in order to show another ad the next time showAd is called
                    AdColony.requestInterstitial(getAdUnitId(), this, adOptions);
                }
            }, adOptions);
            if (getMkAdAdapterCallback() != null) {
                getMkAdAdapterCallback().onAdapterAdBeforeToLoad();
            }
        });
    }

    @Override
    public boolean showInterstitialAd() {
        // Returns true once the show is posted to the UI thread, not after the ad has appeared;
        // returns false when nothing was filled or the fill has expired.
        if (interstitialAd != null && !interstitialAd.isExpired()) {
            BaseApplication.runOnUiThread(() -> {
                if (isRewardAd()) {
                    // Set just before show. Only the reward listener can clear it, so an ad closed
                    // without a reward reports SKIPPED. That listener is SDK-wide and the last
                    // request set it, so the shown ad's adapter takes it back here.
                    bSkippedRewardedVideo = true;
                    AdColony.setRewardListener((availableReward) -> {
                        if (availableReward.success()) {
                            bSkippedRewardedVideo = false;
                        }
                    });
                }
                interstitialAd.show();
            });
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {

    }
}
