/*
 * One banner ad unit. The Builder sets its id, vendor, slot and the group's shared pieces, then
 * build() creates the network adapter by reflection. preload asks the adapter for a banner on the
 * UI thread only while canRequest holds, and the adapter callbacks update the loading and loaded
 * flags and notify the group, the game's listener and auto-show. showAtTop moves the view to the
 * front of the container and schedules the next reload.
 */
package com.common.android.ads.platform.multiple;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.AdsManager;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.view.MkAdContainer;
import com.common.android.base.MkAdAdapter;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.adunit.AdUnitConfig;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.MkAdAdapterCallback;
import com.common.android.utils.TLog;

import java.util.List;
import java.util.Objects;

/**
 * One banner ad unit, built by MkMultipleBanners. Its network is reached through the plugin that
 * the manifest names for the id's vendor prefix (as SingleInterstitial does); the loaded view is
 * put into the shared MkAdContainer when the group shows it. A failed load goes to AdsManager's
 * retry queues.
 */
public class SingleBanner {
    private static final String TAG = "BannerLog";

    private MkMultipleBanners manager;
    private MkInnerBannerListener innerListener;
    private AdsListener adsListener;
    private AdVendor adVendor;
    private String adUnitId;
    /**
     * Passed to the adapter as the ad slot, and part of equality along with prefix and id.
     */
    private String extra;
    private String adPrefix;
    /**
     * The group's unit list; only its size is read here, as the count passed on a failed load, and
     * 1 is used without it.
     */
    private List<SingleBanner> container;
    private MkAdContainer adViewParent;
    /**
     * Milliseconds between a show and the next automatic request; 0 or less turns auto-reload off.
     */
    private int reloadInterval;
    /**
     * Zero-based; logs print it plus one, so index 0 appears as Banner_1.
     */
    private int index;

    /**
     * Stays null when no plugin is named or it can't be created, which keeps canRequest false for
     * the whole life of the unit.
     */
    private MkAdAdapter adapter;
    private boolean loaded = false;
    private boolean loading = false;
    private boolean active = true;
    /**
     * A single Runnable instance, so removeCallbacks can cancel the pending reload before a new
     * one is posted.
     */
    private final Runnable reloadTask = () -> preload("reload_interval");

    private SingleBanner() {
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getAdId() {
        return adUnitId;
    }

    public AdVendor getAdVendor() {
        return adVendor;
    }

    public void setAdsListener(AdsListener listener) {
        adsListener = listener;
    }

    public boolean isLoad() {
        return loaded;
    }

    public boolean isAdExpired() {
        return false;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * A request is made only for an active, idle unit with nothing loaded while ads run.
     */
    public boolean canRequest() {
        return adapter != null && active && !loaded && !loading && !AdsManager.getInstance().isAdsInterrupted();
    }

    /**
     * The queue number only names the request in the log, e.g. queue 2 logs as "queue_2"; the same
     * checks as preload apply.
     */
    public boolean requestFromQueue(int queue) {
        return preload("queue_" + queue);
    }

    public boolean preload(String reason) {
        if (!canRequest()) {
            return false;
        }
        TLog.d(TAG, "Requesting Banner_", index + 1, " (", reason, "), id = ", adUnitId);
        // Set before the request is posted, so a second preload arriving before the UI thread runs
        // it is refused by canRequest.
        loading = true;
        BaseApplication.runOnUiThread(() -> adapter.requestBannerAd());
        return true;
    }

    /**
     * Puts this unit's view on top in the container and counts its ad as used, so the next turn
     * picks another loaded unit.
     */
    public void showAtTop(String reason) {
        View view = adapter != null ? adapter.getAdView() : null;
        if (view == null || adViewParent == null) {
            return;
        }
        TLog.d(TAG, "Show Banner_", index + 1, " at top (", reason, "), id = ", adUnitId);
        // A view already in this container is not re-added, only brought to the front; a view in
        // another parent is detached first, since a view can have only one parent.
        if (view.getParent() != adViewParent) {
            removeFromParent();
            adViewParent.addView(view);
        }
        view.bringToFront();
        // Clearing loaded is what lets canRequest accept the next preload for this unit.
        loaded = false;
        // With reloadInterval 30000, the unit asks for a new banner 30 s after this show, provided
        // it is still active and ads are not interrupted then; reposting replaces any earlier
        // pending reload.
        if (reloadInterval > 0) {
            adViewParent.removeCallbacks(reloadTask);
            adViewParent.postDelayed(reloadTask, reloadInterval);
        }
        if (manager != null) {
            manager.setCurrentAdId(adUnitId);
        }
    }

    public void removeFromParent() {
        View view = adapter != null ? adapter.getAdView() : null;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void removeFromParentAndReload(String reason) {
        removeFromParent();
        resetLoadedStatus();
        preload(reason);
    }

    public void resetLoadedStatus() {
        loaded = false;
    }

    /**
     * Only blocks new requests; a reload that was already posted still runs, but canRequest
     * refuses it.
     */
    public void pause() {
        active = false;
    }

    public void resume() {
        active = true;
        preload("resume");
    }

    /**
     * Cancels only the pending reload timer; the flags are untouched, so recoveryRequests can
     * request again at once.
     */
    public void interruptRequests() {
        if (adViewParent != null) {
            adViewParent.removeCallbacks(reloadTask);
        }
    }

    public void recoveryRequests() {
        preload("recovery");
    }

    /**
     * Afterwards active stays false, so the unit makes no further request unless resume is called.
     */
    public void destory() {
        interruptRequests();
        removeFromParent();
        if (adapter != null) {
            adapter.onDestroy();
        }
        active = false;
    }

    private void initMkAdAdapter() {
        // The plugin class is looked up by the vendor prefix; an empty name leaves the unit
        // without an adapter.
        String className = AdsManager.getInstance().getAdPluginName(adPrefix);
        if (TextUtils.isEmpty(className)) {
            TLog.e(TAG, "No plugin for the vendor of ", adPrefix, adUnitId);
            return;
        }
        try {
            adapter = (MkAdAdapter) Class.forName(className).newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            TLog.e(TAG, "Can not create the plugin ", className, ": ", e);
            return;
        }
        AdUnitConfig config = new AdUnitConfig();
        config.setAdUnit(adUnitId);
        config.setAdVendorName(adVendor != null ? adVendor.getVendorName() : adPrefix);
        config.setIsFullScreenAd(false);
        config.setAdSlot(extra);
        config.setIsRewardAd(false);
        config.setAppId(AdsManager.getInstance().parseAppIDFromConfig(adPrefix));
        config.setSupportAmazonAps(AdsManager.getInstance().isSupportAmazonAps());
        adapter.init(config, new MkAdAdapterCallback() {
            @Override
            public void onAdapterAdBeforeToLoad() {
                // Keeps preload from adding a second request while the adapter reports a load
                // under way.
                loading = true;
            }

            @Override
            public void onAdapterAdLoaded() {
                loading = false;
                loaded = true;
                TLog.d(TAG, "Banner_", index + 1, " loaded, id = ", adUnitId);
                if (innerListener != null) {
                    innerListener.onBannerAdLoaded(SingleBanner.this);
                }
                if (adsListener != null) {
                    adsListener.onAdsLoaded(AdType.AdTypeBannerAds);
                }
                if (manager != null) {
                    // Called on every successful load, after both listeners, so the group may show
                    // this unit straight away.
                    manager.handleAutoShow();
                }
            }

            @Override
            public void onAdapterAdFailedToLoad(String error) {
                loading = false;
                loaded = false;
                TLog.d(TAG, "Banner_", index + 1, " failed: ", error, ", id = ", adUnitId);
                if (innerListener != null) {
                    innerListener.onBannerAdFailedToLoad(SingleBanner.this, error);
                }
                if (adsListener != null) {
                    // Every failure reaches the game as NETWORK_NO_FILL, whatever the adapter's
                    // error text.
                    adsListener.onAdsFailed(AdType.AdTypeBannerAds, AdsErrorCode.NETWORK_NO_FILL);
                }
                // The group size goes with the unit, e.g. 3 for a group of three banners, and 1
                // when no container was set.
                AdsManager.getInstance().cacheToQueue(container != null ? container.size() : 1, SingleBanner.this);
            }

            @Override
            public void onAdapterAdOpened() {
                if (innerListener != null) {
                    innerListener.onBannerAdOpened(SingleBanner.this);
                }
            }

            @Override
            public void onAdapterAdClicked() {
                if (innerListener != null) {
                    innerListener.onBannerAdClicked(SingleBanner.this);
                }
                if (adsListener != null) {
                    adsListener.onAdsClicked(AdType.AdTypeBannerAds);
                }
            }

            @Override
            public void onAdapterAdClosed(AdCloseType closeType) {
                if (innerListener != null) {
                    innerListener.onBannerAdClosed(SingleBanner.this);
                }
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SingleBanner)) {
            return false;
        }
        SingleBanner other = (SingleBanner) o;
        return Objects.equals(adPrefix, other.adPrefix) && Objects.equals(adUnitId, other.adUnitId)
                && Objects.equals(extra, other.extra);
    }

    @Override
    public int hashCode() {
        return Objects.hash(adPrefix, adUnitId, extra);
    }

    public static class Builder {
        private final SingleBanner P = new SingleBanner();

        /**
         * The context is not used.
         */
        public Builder(Context context) {
        }

        public Builder setManager(MkMultipleBanners manager) {
            P.manager = manager;
            return this;
        }

        public Builder setMkInnerBannerListener(MkInnerBannerListener listener) {
            P.innerListener = listener;
            return this;
        }

        public Builder setAdListener(AdsListener listener) {
            P.adsListener = listener;
            return this;
        }

        public Builder setAdVendor(AdVendor vendor) {
            P.adVendor = vendor;
            return this;
        }

        public Builder setAdUnitId(String adUnitId) {
            P.adUnitId = adUnitId;
            return this;
        }

        public Builder setExtra(String extra) {
            P.extra = extra;
            return this;
        }

        public Builder setAdPrefix(String prefix) {
            P.adPrefix = prefix;
            return this;
        }

        public Builder setContainer(List<SingleBanner> container) {
            P.container = container;
            return this;
        }

        public Builder setAdViewParent(MkAdContainer parent) {
            P.adViewParent = parent;
            return this;
        }

        public Builder setReloadInterval(int ms) {
            P.reloadInterval = ms;
            return this;
        }

        public Builder setIndex(int index) {
            P.index = index;
            return this;
        }

        /**
         * Creates the adapter from the prefix, id, vendor and extra set so far, so those setters
         * must run before build.
         */
        public SingleBanner build() {
            P.initMkAdAdapter();
            return P;
        }
    }
}
