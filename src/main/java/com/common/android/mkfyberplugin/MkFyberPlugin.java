/*
 * Connects the Fyber (Inneractive) SDK to the MkAdBasePlugin contract, using one banner ad spot
 * and one fullscreen ad spot that serves both interstitial and rewarded ads. Each public request
 * first goes through checkSDKInit, which hands MkFyberSdkInitializer the listener the base class
 * builds for that ad kind. Loading runs on the UI thread. The shared mAdRequestListener reports
 * every load result and, once the banner spot is ready, binds it into a lazily created
 * LinearLayout that getAdView returns. Fullscreen listeners are attached only at show time, and
 * bSkippedRewardedVideo decides whether a rewarded dismissal counts as skipped or completed.
 */
package com.common.android.mkfyberplugin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.common.android.base.MkAdBasePlugin;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.CustomActivityManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.VideoContentListener;

public class MkFyberPlugin extends MkAdBasePlugin {
    private static final String TAG = MkFyberPlugin.class.getSimpleName();
    /**
     * Built on the first successful banner load and reused afterwards, so getAdView returns null
     * until a banner has loaded.
     */
    private LinearLayout bannerContainer;

    /**
     * Both spots are created once and reused by every later request for their ad kind.
     */
    private InneractiveAdSpot bannerAdSpot;
    private InneractiveAdSpot fullScreenAdSpot;

    /**
     * Shared by the banner and fullscreen spots, so the banner binding check runs after any
     * successful load and acts only when bannerAdSpot reports ready.
     */
    private final InneractiveAdSpot.RequestListener mAdRequestListener = new InneractiveAdSpot.RequestListener() {
        @Override
        public void onInneractiveSuccessfulAdRequest(final InneractiveAdSpot mAd) {
            // The loaded callback fires before the activity check, so it is reported even when the
            // banner cannot be bound.
            processAdPluginCallbackAdLoaded();

            final Activity activity = CustomActivityManager.getInstance().getMainActivity();
            if (activity == null) {
                return;
            }
            BaseApplication.runOnUiThread(() -> {
                if (bannerAdSpot != null && bannerAdSpot.isReady()) {
                    if (bannerContainer == null) {
                        bannerContainer = new LinearLayout(activity);
                        bannerContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                    // The cast holds because loadBanner adds only ad-view unit controllers to the
                    // banner spot.
                    InneractiveAdViewUnitController controller = (InneractiveAdViewUnitController) bannerAdSpot.getSelectedUnitController();
                    controller.bindView(bannerContainer);
                    controller.setEventsListener(mInneractiveAdViewEventsListener);
                }
            });

        }

        @Override
        public void onInneractiveFailedAdRequest(final InneractiveAdSpot mAd, final InneractiveErrorCode errorCode) {
            // The failure message passed to the base class is the string form of the error code's
            // metricable value.
            String errorMsg = errorCode.getMetricable().toString();
            processAdPluginCallbackAdLoadedFailed(errorMsg);
        }
    };

    /**
     * For banners, an impression is reported as opened and a click as clicked, and all other view
     * events are ignored.
     */
    private final InneractiveAdViewEventsListener mInneractiveAdViewEventsListener = new InneractiveAdViewEventsListener() {
        @Override
        public void onAdImpression(final InneractiveAdSpot mAd) {
            processAdPluginCallbackAdOpened();
        }

        @Override
        public void onAdClicked(final InneractiveAdSpot mAd) {
            processAdPluginCallbackAdClicked();
        }

        @Override
        public void onAdWillCloseInternalBrowser(final InneractiveAdSpot mAd) {
        }

        @Override
        public void onAdWillOpenExternalApp(final InneractiveAdSpot mAd) {
        }

        @Override
        public void onAdEnteredErrorState(final InneractiveAdSpot mAd, InneractiveUnitController.AdDisplayError error) {
        }

        @Override
        public void onAdExpanded(final InneractiveAdSpot mAd) {
        }

        @Override
        public void onAdResized(final InneractiveAdSpot mAd) {
        }

        @Override
        public void onAdCollapsed(final InneractiveAdSpot mAd) {
        }
    };

    /**
     * Attached in showInterstitialOrRewardAd, so fullscreen events are reported only for ads that
     * were actually shown.
     */
    private final InneractiveFullscreenAdEventsListener mInneractiveFullscreenAdEventsListener = new InneractiveFullscreenAdEventsListener() {
        @Override
        public void onAdImpression(final InneractiveAdSpot mAd) {
            processAdPluginCallbackAdOpened();
            //for rewarded, treat as skipped until the reward callback arrives
            if (isRewardAd()) {
                bSkippedRewardedVideo = true;
            }
        }

        @Override
        public void onAdClicked(final InneractiveAdSpot mAd) {
            processAdPluginCallbackAdClicked();
        }

        @Override
        public void onAdWillCloseInternalBrowser(final InneractiveAdSpot mAd) {
        }

        @Override
        public void onAdWillOpenExternalApp(final InneractiveAdSpot mAd) {
        }

        @Override
        public void onAdEnteredErrorState(final InneractiveAdSpot mAd, InneractiveUnitController.AdDisplayError error) {
        }

        @Override
        public void onAdDismissed(final InneractiveAdSpot mAd) {
            if (isRewardAd()) {
                // The flag set at impression stays true unless the rewarded listener from
                // showInterstitialOrRewardAd cleared it before dismissal, so a closed rewarded ad
                // with no reward reports SKIPPED.
                processAdPluginCallbackAdClosed(bSkippedRewardedVideo ? AdCloseType.SKIPPED : AdCloseType.COMPLETED);
            } else {
                processAdPluginCallbackAdClosed(AdCloseType.COMPLETED);
            }
        }
    };

    /**
     * Without an application context the request is dropped with no callback at all, and an empty
     * app id throws before the initializer is reached.
     */
    private void checkSDKInit(SDKInitializeListener listener) {
        Context context = CustomActivityManager.getInstance().getApplicationContext();

        if (context == null) {
            return;
        }

        String appId = getAppId();
        if (TextUtils.isEmpty(appId)) {
            throw new RuntimeException("Fyber SDK needs app id and app key to initialize");
        }

        MkFyberSdkInitializer.getInstance().init(context, appId, listener);
    }

    @Override
    public String getSDKName() {
        // Must match MkFyberSdkInitializer.getSDKName, because the initializer keys its status and
        // cached listeners by this name.
        return "FYBER-";
    }

    @Override
    public View getAdView() {
        return this.bannerContainer;
    }

    @Override
    public void requestBannerAd() {
        // The listener from the base class is what continues the banner request once
        // initialization succeeds or is already done.
        checkSDKInit(processBannerRequestAfterSDKInitialized());
    }

    @Override
    public void requestFullScreenAd() {
        checkSDKInit(processFullScreenAdRequestAfterSDKInitialized());
    }

    @Override
    public void onDestroy() {

    }

    @Override
    protected void loadBanner() {
        BaseApplication.runOnUiThread(() -> {
            if (bannerAdSpot == null) {
                // The request listener is set again on every load, although the spot itself is
                // created only on the first call.
                bannerAdSpot = InneractiveAdSpotManager.get().createSpot();
            }

            bannerAdSpot.setRequestListener(mAdRequestListener);

            // A new ad-view controller is added to the spot on every load.
            InneractiveAdViewUnitController controller = new InneractiveAdViewUnitController();
            bannerAdSpot.addUnitController(controller);

            InneractiveAdRequest request = new InneractiveAdRequest(getAdUnitId());

            // Here the before-load callback comes before requestAd; in loadInterstitialOrReward it
            // comes after.
            processAdPluginCallbackBeforeAdLoad();

            bannerAdSpot.requestAd(request);
        });
    }

    @Override
    protected void loadInterstitialOrReward() {
        BaseApplication.runOnUiThread(() -> {
            // The unit controller and the video content controller are attached only when the spot
            // is first created; the video listener callbacks do nothing.
            if (fullScreenAdSpot == null) {
                fullScreenAdSpot = InneractiveAdSpotManager.get().createSpot();
                InneractiveFullscreenUnitController unitController = new InneractiveFullscreenUnitController();

                InneractiveFullscreenVideoContentController videoController = new InneractiveFullscreenVideoContentController();
                videoController.setEventsListener(new VideoContentListener() {
                    @Override
                    public void onProgress(int seconds, int totalDuration) {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onPlayerError() {

                    }
                });
                unitController.addContentController(videoController);
                fullScreenAdSpot.addUnitController(unitController);
            }
            fullScreenAdSpot.setRequestListener(mAdRequestListener);

            InneractiveAdRequest request = new InneractiveAdRequest(getAdUnitId());
            fullScreenAdSpot.requestAd(request);

            processAdPluginCallbackBeforeAdLoad();
        });
    }

    @Override
    public boolean showInterstitialOrRewardAd() {
        // Returns false with no activity or no ready ad. True means only that the show was queued
        // on the UI thread, not that the ad appeared.
        final Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity == null) {
            return false;
        }
        if (fullScreenAdSpot == null || !fullScreenAdSpot.isReady()) {
            return false;
        }
        BaseApplication.runOnUiThread(() -> {
            InneractiveFullscreenUnitController controller = (InneractiveFullscreenUnitController) fullScreenAdSpot.getSelectedUnitController();
            controller.setEventsListener(mInneractiveFullscreenAdEventsListener);
            if (isRewardAd()) {
                // The reward callback clears the skip flag that onAdImpression set, so the later
                // onAdDismissed reports COMPLETED.
                controller.setRewardedListener(inneractiveAdSpot -> bSkippedRewardedVideo = false);
            }
            controller.show(activity);
        });
        return true;
    }

    /**
     * Compares by reference with the main activity held by CustomActivityManager, so it is also
     * true when both are null.
     */
    private boolean isMainActivity(Activity activity) {
        Activity mainActivity = CustomActivityManager.getInstance().getMainActivity();
        return activity == mainActivity;
    }
}
