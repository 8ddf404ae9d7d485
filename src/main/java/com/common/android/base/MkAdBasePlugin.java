package com.common.android.base;

import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.adunit.AdUnitConfig;
import com.common.android.base.callback.MkAdAdapterCallback;
import com.common.android.base.callback.MkAdPluginListener;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.TLog;

/**
 * Base of the network plugins. A plugin is also an MkAdAdapter, so an owner that makes its unit by
 * reflection (SingleInterstitial, and the banner units) drives it through init / requestBannerAd /
 * requestInterstitialAd / showInterstitialAd / getAdView, and its events reach that owner's
 * MkAdAdapterCallback.
 */
public abstract class MkAdBasePlugin extends MkAdAdapter {
    private static final String TAG = "MkAdBasePlugin";

    /**
     * Set while a rewarded video plays without a reward yet; decides SKIPPED or COMPLETED at close.
     */
    protected boolean bSkippedRewardedVideo = false;

    private MkAdPluginListener mkAdPluginListener;

    public MkAdPluginListener getMkAdPluginListener() {
        return mkAdPluginListener;
    }

    public void setMkAdPluginListener(MkAdPluginListener mkAdPluginListener) {
        this.mkAdPluginListener = mkAdPluginListener;
    }

    public abstract String getSDKName();

    public abstract void requestFullScreenAd();

    protected abstract void loadBanner();

    protected abstract void loadInterstitialOrReward();

    public abstract boolean showInterstitialOrRewardAd();

    /**
     * The adapter callback hears the plugin's events; a failed show has no adapter event, so it is
     * only logged there (the owner's show timeout covers it).
     */
    @Override
    public void init(AdUnitConfig adUnitConfig, MkAdAdapterCallback callback) {
        super.init(adUnitConfig, callback);
        setMkAdPluginListener(callback == null ? null : new MkAdPluginListener() {
            @Override
            public void onAdPluginBeforeToLoad() {
                callback.onAdapterAdBeforeToLoad();
            }

            @Override
            public void onAdPluginLoaded() {
                callback.onAdapterAdLoaded();
            }

            @Override
            public void onAdPluginFailedToLoad(String error) {
                callback.onAdapterAdFailedToLoad(error);
            }

            @Override
            public void onAdPluginOpened() {
                callback.onAdapterAdOpened();
            }

            @Override
            public void onAdPluginOpenFailed(String error) {
                TLog.e(TAG, getSDKName(), " failed to show: ", error);
            }

            @Override
            public void onAdPluginClicked() {
                callback.onAdapterAdClicked();
            }

            @Override
            public void onAdPluginClosed(AdCloseType closeType, String... info) {
                callback.onAdapterAdClosed(closeType);
            }
        });
    }

    @Override
    public void requestInterstitialAd() {
        requestFullScreenAd();
    }

    @Override
    public boolean showInterstitialAd() {
        return showInterstitialOrRewardAd();
    }

    protected void processAdPluginCallbackBeforeAdLoad() {
        bAdLoaded = false;
        if (mkAdPluginListener != null) mkAdPluginListener.onAdPluginBeforeToLoad();
    }

    protected void processAdPluginCallbackAdLoaded() {
        bAdLoaded = true;
        if (mkAdPluginListener != null) mkAdPluginListener.onAdPluginLoaded();
    }

    protected void processAdPluginCallbackAdLoadedFailed(String error) {
        bAdLoaded = false;
        if (mkAdPluginListener != null) mkAdPluginListener.onAdPluginFailedToLoad(error);
    }

    protected void processAdPluginCallbackAdOpened() {
        if (mkAdPluginListener != null) mkAdPluginListener.onAdPluginOpened();
    }

    protected void processAdPluginCallbackAdOpenFailed(String error) {
        if (mkAdPluginListener != null) mkAdPluginListener.onAdPluginOpenFailed(error);
    }

    protected void processAdPluginCallbackAdClicked() {
        if (mkAdPluginListener != null) mkAdPluginListener.onAdPluginClicked();
    }

    /**
     * A shown ad is used up, so the unit counts as not loaded until its next load.
     */
    protected void processAdPluginCallbackAdClosed(AdCloseType closeType) {
        bAdLoaded = false;
        if (mkAdPluginListener != null) mkAdPluginListener.onAdPluginClosed(closeType);
    }

    public SDKInitializeListener processBannerRequestAfterSDKInitialized() {
        return new PluginSDKInitializeListener(true);
    }

    public SDKInitializeListener processFullScreenAdRequestAfterSDKInitialized() {
        return new PluginSDKInitializeListener(false);
    }

    /**
     * Loads the requested format once the plugin's SDK reports ready; an init error fails the load.
     */
    private class PluginSDKInitializeListener implements SDKInitializeListener {
        private final boolean banner;

        PluginSDKInitializeListener(boolean banner) {
            this.banner = banner;
        }

        @Override
        public void onSDKIntiSuccess() {
            setSdkInitialized(true);
            if (banner) {
                loadBanner();
            } else {
                loadInterstitialOrReward();
            }
        }

        @Override
        public void onSDKInitializing() {
            TLog.d(TAG, getSDKName(), " is initializing, the request waits for it: ", getAdUnitId());
        }

        @Override
        public void onSDKInitError(String reason) {
            processAdPluginCallbackAdLoadedFailed(reason);
        }

        @Override
        public String getSDKInitAdIDMaker() {
            return getAdUnitId();
        }

        @Override
        public String getSDKInitAdVendorMaker() {
            return getSDKName();
        }
    }
}
