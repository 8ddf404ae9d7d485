/*
 * Adapts Unity Ads to the MkAdBasePlugin contract for banners and for interstitial or rewarded
 * full-screen ads. Each request first goes through initSDK(), which passes a listener built by the
 * base class to UnityAdSdkInitializer; that listener continues the request once the initializer
 * reports. SDK setup, loading and showing are all posted to the UI thread, and each SDK callback
 * becomes a call on the plugin listener. The inherited bAdLoaded flag is the shared state: it is
 * cleared before each load, set when a load succeeds, and checked by showInterstitialOrRewardAd().
 */
package com.common.android.mkunityadsadapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.common.android.base.MkAdBasePlugin;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;
import com.unity3d.services.core.webview.WebView;

public class MkUnityAdsPlugin extends MkAdBasePlugin {
    private final static String TAG = "MkUnityAdsAdapter";
    /**
     * Created on the first banner load and reused for every later one; this is the view
     * getAdView() returns.
     */
    private BannerView mBannerView;

    @Override
    public String getSDKName() {
        return "UNITY-";
    }

    @Override
    public View getAdView() {
        return mBannerView;
    }

    @Override
    public void onDestroy() {
        if (mBannerView != null) {
            mBannerView.destroy();
        }
        // Dropping the singleton clears only its instance; UnityAdSdkInitializer's static
        // sdkInited flag is left as it was.
        UnityAdSdkInitializer.destory();
    }

    @Override
    public void requestBannerAd() {
        // The initializer either answers this listener at once or caches it until initialization
        // ends.
        initSDK(processBannerRequestAfterSDKInitialized());
    }

    @Override
    public void requestFullScreenAd() {
        initSDK(processFullScreenAdRequestAfterSDKInitialized());
    }

    private void initSDK(SDKInitializeListener listener) {
        // Both are read on the calling thread. If either is null, the posted task returns without
        // touching the SDK, so the listener passed in is never called.
        Activity activity = CustomActivityManager.getInstance().getTopActivity();
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        BaseApplication.runOnUiThread(() -> {
            if (context == null || activity == null) {
                return;
            }

            String appId = getAppId();
            if (TextUtils.isEmpty(appId)) {
                // Thrown inside the posted task, so an empty app id fails on the UI thread rather
                // than reaching the caller of requestBannerAd() or requestFullScreenAd().
                throw new RuntimeException("UnityAds SDK need app id to initialize");
            }
            // Web content debugging is for debuggable builds only.
            if (AppUtils.isDebug()) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
            UnityAdSdkInitializer.getInstance().init(context, appId, listener);
        });

    }

    @Override
    protected void loadBanner() {
        Activity activity = CustomActivityManager.getInstance().getTopActivity();
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        // Unlike initSDK(), this null check runs before anything is posted.
        if (context == null || activity == null) {
            return;
        }

        BaseApplication.runOnUiThread(() -> {
            if (mBannerView == null) {
                // The default banner is 320 by 50. On tablets, the two-element array from AppUtils
                // gives width then height and replaces it. The size is fixed at creation, since
                // the view is built only once.
                UnityBannerSize size = new UnityBannerSize(320, 50);

                if (AppUtils.isTablet(context)) {
                    int[] bannerSize = AppUtils.getAdjustBannerSize4Tablet(context);
                    size = new UnityBannerSize(bannerSize[0], bannerSize[1]);
                }
                mBannerView = new BannerView(activity, getAdUnitId(), size);
                mBannerView.setListener(new BannerView.Listener() {
                    @Override
                    public void onBannerLoaded(BannerView bannerView) {
                        super.onBannerLoaded(bannerView);
                        // bAdLoaded is set only inside this check, so a banner that loads while no
                        // plugin listener is set leaves it false.
                        if (getMkAdPluginListener() != null) {
                            getMkAdPluginListener().onAdPluginLoaded();
                            bAdLoaded = true;
                        }
                    }

                    @Override
                    public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) {
                        super.onBannerFailedToLoad(bannerView, errorInfo);
                        if (getMkAdPluginListener() != null) {
                            getMkAdPluginListener().onAdPluginFailedToLoad(errorInfo.errorMessage);
                        }
                    }

                    @Override
                    public void onBannerClick(BannerView bannerView) {
                        super.onBannerClick(bannerView);
                        if (getMkAdPluginListener() != null) {
                            getMkAdPluginListener().onAdPluginClicked();
                        }
                    }

                    @Override
                    public void onBannerLeftApplication(BannerView bannerView) {
                        super.onBannerLeftApplication(bannerView);
                        if (getMkAdPluginListener() != null) {
                            // Leaving the application through the banner is reported as the ad
                            // being opened.
                            getMkAdPluginListener().onAdPluginOpened();
                        }
                    }
                });
            }

            if (getMkAdPluginListener() != null) {
                // The plugin listener is told about every load, including reloads of the existing
                // view.
                getMkAdPluginListener().onAdPluginBeforeToLoad();
            }
            TLog.e(TAG, "UnityAds requestBannerAd:mBannerView.load()");
            // Cleared before each load so a success from an earlier load cannot count for this
            // one.
            bAdLoaded = false;
            mBannerView.load();
        });
    }

    @Override
    protected void loadInterstitialOrReward() {
        TLog.e(TAG, "UnityAds requestInterstitialAd");
        Activity activity = CustomActivityManager.getInstance().getTopActivity();
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context == null || activity == null) {
            return;
        }

        BaseApplication.runOnUiThread(() -> {
            bAdLoaded = false;
            // The ad unit id serves as the Unity placement id for both load and show.
            UnityAds.load(getAdUnitId(), new IUnityAdsLoadListener() {
                @Override
                public void onUnityAdsAdLoaded(String placementId) {
                    // Results are forwarded only for the current ad unit id. If getAdUnitId()
                    // changed since the load began, the result is dropped and bAdLoaded stays
                    // false.
                    if (getMkAdPluginListener() != null && placementId.equals(getAdUnitId())) {
                        bAdLoaded = true;
                        getMkAdPluginListener().onAdPluginLoaded();
                    }
                }

                @Override
                public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                    if (getMkAdPluginListener() != null && placementId.equals(getAdUnitId())) {
                        // Only the error enum's string form is forwarded; the message text is not.
                        getMkAdPluginListener().onAdPluginFailedToLoad(error.toString());
                    }
                }
            });
        });
    }

    @Override
    public boolean showInterstitialOrRewardAd() {
        Activity activity = CustomActivityManager.getInstance().getTopActivity();
        // Returns true as soon as a loaded ad exists and the show is posted; a failure to show
        // arrives later through onUnityAdsShowFailure, not through this return value.
        if (bAdLoaded) {
            BaseApplication.runOnUiThread(() -> {
                UnityAds.show(activity, getAdUnitId(), new IUnityAdsShowListener() {
                    @Override
                    public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                        TLog.e(TAG, "TJL: UnityAds show error:", error.toString());
                        if (getMkAdPluginListener() != null && placementId.equals(getAdUnitId())) {
                            // After a show failure, later calls return false until another load
                            // succeeds.
                            bAdLoaded = false;
                            processAdPluginCallbackAdOpenFailed(error.toString());
                        }
                    }

                    @Override
                    public void onUnityAdsShowStart(String placementId) {
                        if (getMkAdPluginListener() != null && placementId.equals(getAdUnitId())) {
                            getMkAdPluginListener().onAdPluginOpened();
                        }
                    }

                    @Override
                    public void onUnityAdsShowClick(String placementId) {
                        if (getMkAdPluginListener() != null && placementId.equals(getAdUnitId())) {
                            getMkAdPluginListener().onAdPluginClicked();
                        }
                    }

                    @Override
                    public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                        if (getMkAdPluginListener() != null && placementId.equals(getAdUnitId())) {
                            // For rewarded ads, only state COMPLETED closes as COMPLETED and every
                            // other state closes as SKIPPED; interstitials always close as
                            // COMPLETED.
                            if (isRewardAd()) {
                                if (state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
                                    getMkAdPluginListener().onAdPluginClosed(AdCloseType.COMPLETED);
                                } else {
                                    getMkAdPluginListener().onAdPluginClosed(AdCloseType.SKIPPED);
                                }
                            } else {
                                getMkAdPluginListener().onAdPluginClosed(AdCloseType.COMPLETED);
                            }
                        }
                    }
                });
            });
            return true;
        }
        return false;
    }
}
