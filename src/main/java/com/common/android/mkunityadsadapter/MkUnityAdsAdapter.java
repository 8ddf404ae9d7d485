/*
 * Connects the Unity Ads SDK to the common MkAdAdapter interface for both banner and full-screen
 * units, and reports load, click, open, close and failure events through the MkAdAdapterCallback.
 * init hands the shared SDK startup to UnityAdManagerHolder on the UI thread. For full-screen
 * units it first registers this adapter as a per-placement listener, so the holder can route the
 * SDK-wide ready, start, click, finish and error events back here. A banner is built on the first
 * request and reused by later ones. Full-screen ads are not loaded explicitly: showInterstitialAd
 * acts on the bAdLoaded flag, which onUnityAdsReady or isAdLoaded sets.
 */
package com.common.android.mkunityadsadapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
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
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;
import com.unity3d.services.core.webview.WebView;

public class MkUnityAdsAdapter extends MkAdAdapter implements UnityInterstitialAdListener {
    private static final String TAG = "MkUnityAdsAdapter";
    /**
     * Created on the first successful banner request and reused afterwards; getAdView returns null
     * until then.
     */
    private BannerView mBannerView;

    @Override
    public View getAdView() {
        return mBannerView;
    }

    @Override
    public void onDestroy() {
        // The holder call empties the shared listener set for every placement, not only this
        // adapter's.
        if(mBannerView != null){
            mBannerView.destroy();
        }
        UnityAdManagerHolder.destory();
    }

    @Override
    public void init(final AdUnitConfig adUnitConfig, final MkAdAdapterCallback mkAdAdapterCallback) {
        super.init(adUnitConfig, mkAdAdapterCallback);
        // Both are read on the calling thread before posting; if either is null the posted block
        // does nothing, so this init neither starts the SDK nor registers a listener.
        final Activity activity = CustomActivityManager.getInstance().getTopActivity();
        final Context context = CustomActivityManager.getInstance().getApplicationContext();
        BaseApplication.runOnUiThread(() -> {
            if (context != null && activity != null) {
                final String unityAdsGameAppId = getAppId();
                if (TextUtils.isEmpty(unityAdsGameAppId)) {
                    // Thrown inside the UI-thread task, so it does not reach the caller of init.
                    throw new RuntimeException("UnityAds SDK need app id to initialize");
                }
                // Web content debugging is for debuggable builds only.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && AppUtils.isDebug()) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
                // Only full-screen units need routed SDK events; banner events arrive through the
                // BannerView listener set below.
                if (adUnitConfig.isFullScreenAd()) {
                    UnityAdManagerHolder.addUnityInterstitialAdListeners(MkUnityAdsAdapter.this);
                }
                // The adapter itself is passed as the SDK initialization listener.
                UnityAdManagerHolder.init(context, unityAdsGameAppId,MkUnityAdsAdapter.this);
            }
        });
    }

    @Override
    public void requestBannerAd() {
        // When the SDK is not ready, the request is only marked skipped in the inherited flag and
        // nothing is loaded.
        if(!isSdkInitialized()){
            TLog.e(TAG,"requestBannerAd: UnityAds SDK is not initialized");
            bBannerRequestSkipped = true;
            return;
        }
        bBannerRequestSkipped = false;
        TLog.e(TAG,"UnityAds requestBannerAd");
        final Activity activity = CustomActivityManager.getInstance().getTopActivity();
        final Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context != null && activity != null) {
            BaseApplication.runOnUiThread(() -> {
                if (mBannerView == null) {
                    // Phones use 320x50; on tablets the pair from getAdjustBannerSize4Tablet
                    // replaces it, with index 0 as width and index 1 as height, matching the
                    // constructor order.
                    UnityBannerSize unityBannerSize = new UnityBannerSize(320, 50);

                    if (AppUtils.isTablet(context)) {
                        final int[] bannerSize = AppUtils.getAdjustBannerSize4Tablet(context);
                        unityBannerSize = new UnityBannerSize(bannerSize[0], bannerSize[1]);
                    }
                    // Only the first request builds the view, so the ad unit id and size are fixed
                    // from then on; later requests just call load again.
                    mBannerView = new BannerView(activity, getAdUnitId(), unityBannerSize);
                    mBannerView.setListener(new BannerView.Listener() {
                        @Override
                        public void onBannerLoaded(BannerView bannerAdView) {
                            super.onBannerLoaded(bannerAdView);
                            if(getMkAdAdapterCallback() != null){
                                getMkAdAdapterCallback().onAdapterAdLoaded();
                            }
                        }

                        @Override
                        public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
                            super.onBannerFailedToLoad(bannerAdView, errorInfo);
                            if(getMkAdAdapterCallback()!= null){
                                getMkAdAdapterCallback().onAdapterAdFailedToLoad(errorInfo.errorMessage);
                            }
                        }

                        @Override
                        public void onBannerClick(BannerView bannerAdView) {
                            super.onBannerClick(bannerAdView);
                            if(getMkAdAdapterCallback() != null){
                                getMkAdAdapterCallback().onAdapterAdClicked();
                            }
                        }

                        @Override
                        public void onBannerLeftApplication(BannerView bannerAdView) {
                            super.onBannerLeftApplication(bannerAdView);
                            // Leaving the app through the banner is reported as the ad being
                            // opened.
                            if(getMkAdAdapterCallback() != null){
                                getMkAdAdapterCallback().onAdapterAdOpened();
                            }
                        }
                    });
                }
                // Sent before every load, including reloads of the reused view.
                if(getMkAdAdapterCallback()!= null){
                    getMkAdAdapterCallback().onAdapterAdBeforeToLoad();
                }

                TLog.e(TAG,"UnityAds requestBannerAd:mBannerView.load()");
                mBannerView.load();
            });
        }
    }

    @Override
    public void requestInterstitialAd() {
        if(!isSdkInitialized()){
            TLog.e(TAG,"requestInterstitialAd: UnityAds SDK is not initialized");
            bInterstitialRequestSkipped =true;
            return;
        }
        // No load is issued here; readiness comes from the SDK through onUnityAdsReady, routed by
        // the holder.
        bInterstitialRequestSkipped = false;
        TLog.e(TAG,"UnityAds requestInterstitialAd");
    }

    @Override
    public boolean showInterstitialAd() {
        final Activity activity = CustomActivityManager.getInstance().getTopActivity();
        // Uses the cached flag rather than querying the SDK; true only means the show was posted
        // to the UI thread, not that it displayed.
        if (bAdLoaded) {
            BaseApplication.runOnUiThread(()-> UnityAds.show(activity, getAdUnitId(),new IUnityAdsShowListener() {
                @Override
                public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError unityAdsShowError, String message) {
                    TLog.e(TAG,"TJL: UnityAds show error:"+unityAdsShowError.toString() );
                    // A show failure for this placement is reported as a load failure and clears
                    // bAdLoaded, so further calls return false until a ready event or isAdLoaded
                    // sets it again.
                    if (getMkAdAdapterCallback() != null && placementId.equals(getPlacementId())) {
                        bAdLoaded = false;
                        getMkAdAdapterCallback().onAdapterAdFailedToLoad(unityAdsShowError.toString());
                    }
                }

                // The start, click and complete callbacks here do nothing; open, click and close
                // are reported through the routed onUnityAdsStart, onUnityAdsClick and
                // onUnityAdsFinish instead.
                @Override
                public void onUnityAdsShowStart(String placementId) {

                }

                @Override
                public void onUnityAdsShowClick(String placementId) {

                }

                @Override
                public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {

                }
            }));
            return true;
        }
        return false;
    }

    @Override
    public boolean isAdLoaded() {
        // Queries the SDK and overwrites the cached flag, so calling this also refreshes what
        // showInterstitialAd decides on.
        bAdLoaded = UnityAds.isReady(getPlacementId());
        return bAdLoaded;
    }

    @Override
    public String getPlacementId() {
        // The holder matches listeners by this value, so the placement id and the ad unit id must
        // be the same string.
        return getAdUnitId();
    }

    @Override
    public void onUnityAdsClick(String placementId) {
        // Each routed handler re-checks the placement id and ignores events for other placements.
        if (getMkAdAdapterCallback() != null && placementId.equals(getPlacementId())) {
            getMkAdAdapterCallback().onAdapterAdClicked();
        }
    }

    @Override
    public void onUnityAdsReady(String placementId) {
        if (getMkAdAdapterCallback() != null && placementId.equals(getPlacementId())) {
            bAdLoaded = true;
            getMkAdAdapterCallback().onAdapterAdLoaded();
        }
    }

    @Override
    public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {

    }

    @Override
    public void onUnityAdsStart(String placementId) {
        if (getMkAdAdapterCallback() != null && placementId.equals(getPlacementId())) {
            getMkAdAdapterCallback().onAdapterAdOpened();
        }
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        if (getMkAdAdapterCallback() != null && placementId.equals(getPlacementId())) {
            // Non-reward ads always close as COMPLETED. Reward ads close as COMPLETED only on
            // FinishState.COMPLETED; a skip or an error counts as SKIPPED.
            if (!isRewardAd()) {
                getMkAdAdapterCallback().onAdapterAdClosed(AdCloseType.COMPLETED);
            } else {
                if (finishState != UnityAds.FinishState.COMPLETED) {
                    getMkAdAdapterCallback().onAdapterAdClosed(AdCloseType.SKIPPED);
                } else {
                    getMkAdAdapterCallback().onAdapterAdClosed(AdCloseType.COMPLETED);
                }
            }
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
        // The error is matched by comparing its message string with the placement id, the same key
        // the holder uses to route it.
        if (getMkAdAdapterCallback() != null && message.equals(getPlacementId())) {
            bAdLoaded = false;
            getMkAdAdapterCallback().onAdapterAdFailedToLoad(unityAdsError.toString());
        }
    }
}
