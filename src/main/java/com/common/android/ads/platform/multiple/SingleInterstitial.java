/*
 * Each instance owns one full-screen ad unit and loads, caches and shows its ad from the source
 * chosen by its AdVendor. The sources are Google Mobile Ads interstitial, rewarded and native ads,
 * custom-format cross ads whose image or video files are downloaded into the app files directory,
 * promo creatives held by PromoAdCreativeManager, or an adapter class created by reflection.
 * preload() applies a chain of gates and then dispatches on the UI thread. SDK, download and
 * adapter callbacks all flow into the dealWithAd* methods, which keep bLoaded, bShowing and
 * mLoadingCount and notify both listeners. show() dispatches the same way and arms a timeout that
 * fires unless an impression arrives. Instances are made through Builder, whose build() picks the
 * log tag and creates the adapter.
 */
package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.AdsManager;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.listener.ExtendedAdsListener;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeAdsListener;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeBean;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeBridge;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeInterstitialActivity;
import com.common.android.ads.platform.multiple.promoad.PromoAdCreative;
import com.common.android.ads.platform.multiple.promoad.PromoAdCreativeManager;
import com.common.android.ads.platform.multiple.promoad.PromoAdStateListener;
import com.common.android.ads.platform.multiple.videonative.DfpCustomCrossAdBridge;
import com.common.android.ads.platform.multiple.videonative.DfpCustomCrossBean;
import com.common.android.ads.platform.multiple.videonative.DfpCustomCrossImageInterstitialActivity;
import com.common.android.ads.platform.multiple.videonative.DfpCustomCrossVideoInterstitialActivity;
import com.common.android.ads.platform.multiple.videonative.DfpCustomPromo;
import com.common.android.ads.platform.multiple.videonative.DfpCustomTemplateAdsListener;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.MkAdAdapter;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.adunit.AdUnitConfig;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.MkAdAdapterCallback;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MD5Util;
import com.common.android.utils.TLog;
import com.common.android.utils.Utils;
import com.common.android.view.LockMask;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.admanager.AppEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Multi-cache theory of interstitial ad
 */

public class SingleInterstitial implements AppEventListener, AdmobNativeAdsListener, DfpCustomTemplateAdsListener {

    // 当前类log标志
    private String TAG = "InterstitialLog";

    public static final int TYPE_NORMAL = -1;

    // 自家推广广告
    public static final int TYPE_HOUSE_ADS = 1;

    // 激励广告
    public static final int TYPE_REWARD_ADS = 2;

    /**
     * Created by initMkAdAdapter through reflection. It serves every vendor that falls to the
     * default branches of preload and show, and isLoaded asks it directly for the two adapter
     * vendors listed there. It stays null when no class name is configured or instantiation
     * throws.
     */
    private MkAdAdapter mMkAdAdapter = null;

    /**
     * The application context, so the instance never holds an Activity. destroy() sets it to null,
     * after which preload returns true without requesting anything and the download helpers return
     * early.
     */
    private Context mContext;

    /**
     * Cached readiness. dealWithAdLoaded sets it. It is cleared on close, on show timeout, when a
     * native or cross show starts, when the adapter announces a new load, and when the promo
     * listener reports no promo. isLoaded overwrites it for promo and adapter vendors.
     */
    private boolean bLoaded = false;

    /**
     * Main-looper handler for messages 60100 and 70001, which resetReloadTimer posts from its
     * timer thread. While it is null (after interruptRequests or destroy), those timer messages
     * are dropped.
     */
    protected Handler mReloadHandler = null;

    /**
     * Delay in milliseconds (10 s) used to re-check a paused instance through message 70001.
     */
    protected int mReloadInterval = 10000;

    /**
     * Backing timer for resetReloadTimer. It is cancelled on every reset, on a successful load and
     * on destroy.
     */
    protected Timer mTimer = null;

    /**
     * Number of requests in flight. Each SDK path raises it just before its load call, or the
     * adapter raises it in onAdapterAdBeforeToLoad. dealWithAdLoaded and dealWithAdFailed lower
     * it. Any value above zero makes newRequestWillCanceled refuse new requests.
     */
    protected int mLoadingCount = 0;

    /**
     * Besides the SDK request, this id is the key for AdmobNativeBridge, DfpCustomCrossAdBridge
     * and PromoAdCreativeManager, and the UNIT_ID extra passed to the display activities.
     */
    private String mAdID = null;

    /**
     * Selects the branch in preload, show, destroy and isLoaded. It must be set before any of them
     * runs, because a Java switch on a null enum throws NullPointerException.
     */
    private AdVendor mAdVendor = null;

    /**
     * For the custom-format vendors this is the format id given to forCustomFormatAd, and their
     * preload returns without requesting when it is null. For adapters it is passed as the ad
     * slot.
     */
    private String extra = null;

    /**
     * Key used to look up the adapter class name and the app id from AdsManager.
     */
    private String mAdPrefix = null;

    /**
     * True from the impression (dealWithAdOpened) until close. While it is set, new requests are
     * refused.
     */
    private boolean bShowing = false;

    /**
     * Zero-based priority within the container. Logs print index + 1, so the default -1 shows as
     * "Ad_0".
     */
    private int index = -1;

    /**
     * Drives the log tag, the rewarded branches and the type passed to AdsListener.
     */
    private AdType adType = AdType.AdTypeInterstitialAds;

    /**
     * Sibling instances of the same ad family. Only its size is read here, when a failure is
     * handed to AdsManager.cacheToQueue.
     */
    private List<SingleInterstitial> mInterstitialContainer = new ArrayList<>();

    /**
     * The loaded interstitial. admobInterstitialShow requires it to be non-null, and it is cleared
     * on load failure and on destroy.
     */
    private InterstitialAd admobInterstitialAd;

    /**
     * The latest native ad. The previous one is destroyed when a new one arrives, so only one is
     * alive per instance.
     */
    private NativeAd admobNativeAd;

    private NativeAdView admobNativeAdView;

    /**
     * The loaded rewarded ad. It is cleared on load failure.
     */
    private RewardedAd mAdmobRewardAd;

    /**
     * Reset to true before each rewarded show and set to false only when the SDK reports the
     * reward. On dismissal it decides between SKIPPED and COMPLETED.
     */
    private boolean bSkippedRewardAd = true;

    private AdManagerInterstitialAd dfpInterstitialAd;

    /**
     * The last custom-format ad. Each custom-format preload destroys it and sets it to null before
     * requesting a new one.
     */
    private NativeCustomFormatAd dfpNativeCustomTemplateAd;

    /**
     * Created lazily and shared by every full-screen SDK ad this instance loads. destroy() sets it
     * to null.
     */
    private FullScreenContentCallback googleAdsListener;

    /**
     * Public listener. Every load failure is reported to it as NETWORK_NO_FILL, whatever the
     * actual error.
     */
    private AdsListener mAdsListener;

    private MkInnerInterstitialListener mkInnerInterstitialListener;

    /**
     * Epoch seconds of the last successful load, or -1 after a failure or close. isAdVaild reads
     * it.
     */
    private long mValidCounter = -1;

    /**
     * 30 * 60 = 1800 seconds, the window in which isAdVaild treats a load as fresh.
     */
    private static final long AD_VALID_INTERVAL = 30*60; // second

    /**
     * Milliseconds between a show call and the point where, without an impression, the show counts
     * as failed.
     */
    private int mAdsShowTimeout = 6000;

    private Timer mShowVideoTimeoutTimer;

    /**
     * Pending show-timeout task from the shared scheduled pool. dealWithAdOpened,
     * dealWithAdClosed, destroy and the task itself cancel it.
     */
    private ScheduledFuture<?> mShowVideoTimeoutScheduledFuture;

    /**
     * Cleared by pause(). While false, every new request is refused. resume() and the close
     * handlers set it back.
     */
    private boolean bActive = true;

    /**
     * Request reason for non-promo vendors, printed in the load and fail logs.
     */
    private String mRequestCase = "";

    private String mUUID = UUID.randomUUID().toString();

    /**
     * Counts resume() calls, so the first one does not trigger a request.
     */
    private int resumeCounter = 0;

    /**
     * Promo chosen by PromoAdCreativeManager for this ad unit. The state listener updates it, and
     * isLoaded fetches it lazily.
     */
    private DfpCustomPromo mCurrentDfpCustomPromo;

    private PromoAdCreative mPromoAdCreative;

    /**
     * One listener per instance, created on first use and registered with the creative manager or
     * with an existing creative.
     */
    private PromoAdStateListener mPromoAdStateListener = null;

    /**
     * The reload handler is bound to the main looper, so construction works from any thread.
     */
    public SingleInterstitial(@NonNull Context context) {
        mContext = context.getApplicationContext();
        initReloadHandler();
    }

    private String  mjson = "[\n" +
            "  {\n" +
            "    \"format\": \"https://adclick.g.doubleclick.net/pcs/click?xai=AKAOjst5SKZ2kulqJppcliFNw_dVCYncMUUH4PnS1ovkEQVVAZrUgOoBT_UNNVVJH_PCsPeGVHoCPG-mPXmi6inxrQ_EmfzBIgmoPjJFNdv2fvOQC10lWMUKnZZAliA07dVCLk5Cjq9pKQfV3YBgcbZwMKd4jpSfRMn0s9ShAmE-NeDDl4KCsK0YNIDDrDnirYYhFP_p87e-JKYD09pGIRnE6Np_XDICu89dTohjsYNgQwWFkN_ZGEaJ8HAdpOh-gQhMAzfK17XD425S86JGSbgrlnBvU-vrc4UImOuVOoZdy6LoO7MsJ9wV8dSXM6IqGHRXUU1i7NMeellwdhfH&sai=AMfl-YSVNpEdUa3XBDqvn1yXsYa1HBWbZ5Y1D0qyNclWWneoJyuEoXySr6SVlonoo63L1eqvd-HuyXaVmwdGonXm6jEIJn-e86FVgeRA71ik9NxIJ4nunjIcN8_c1z4kRNJpLvPdEowvdQz9-vN88lIdFCqM3JM9FvyiwhgM&sig=Cg0ArKJSzEsylFh7_fHHEAE&urlfix=1&adurl=\",\n" +
            "    \"rank\": 1,\n" +
            "    \"frequency\": 2,\n" +
            "    \"type\": \"vitial\",\n" +
            "    \"store_id\": \"carnival.fair.food\",\n" +
            "    \"video_download_url\": \"https://crosspromo-b2.cdn.example/file/crosspromo/video/level1/FOOD0006G-video-4-level1.mp4\",\n" +
            "    \"image_download_url\": \"https://crosspromo-b2.cdn.example/file/crosspromo/image/level1/FOOD0006G-image-4-level1.jpg\",\n" +
            "    \"gif_download_url\": \"\",\n" +
            "    \"video_click_url\": \"market://details?id=carnival.fair.food&referrer=utm_source%3Ddfp%26utm_medium%3Dvc%26utm_campaign%3Dvcn-video\",\n" +
            "    \"image_click_url\": \"market://details?id=carnival.fair.food&referrer=utm_source%3Ddfp%26utm_medium%3Dvc%26utm_campaign%3Dvcn-interstitial\",\n" +
            "    \"gif_click_url\": \"\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"format\": \"\",\n" +
            "    \"rank\": 2,\n" +
            "    \"frequency\": 1,\n" +
            "    \"type\": \"vitial\",\n" +
            "    \"store_id\": \"ice.cream.games\",\n" +
            "    \"video_download_url\": \"https://crosspromo-b2.cdn.example/file/crosspromo/video/level1/FOOD0013G-video-2-level1.mp4\",\n" +
            "    \"image_download_url\": \"https://crosspromo-b2.cdn.example/file/crosspromo/image/level1/FOOD0013G-image-3-level1.jpg\",\n" +
            "    \"gif_download_url\": \"\",\n" +
            "    \"video_click_url\": \"market://details?id=ice.cream.games&referrer=utm_source%3Ddfp%26utm_medium%3Dvc%26utm_campaign%3Dvcn-video\",\n" +
            "    \"image_click_url\": \"market://details?id=ice.cream.games&referrer=utm_source%3Ddfp%26utm_medium%3Dvc%26utm_campaign%3Dvcn-interstitial\",\n" +
            "    \"gif_click_url\": \"\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"format\": \"\",\n" +
            "    \"rank\": 3,\n" +
            "    \"frequency\": 1,\n" +
            "    \"type\": \"vitial\",\n" +
            "    \"store_id\": \"wedding.cooking.games\",\n" +
            "    \"video_download_url\": \"https://crosspromo-b2.cdn.example/file/crosspromo/video/level1/FOOD0008G-video-1-level1.mp4\",\n" +
            "    \"image_download_url\": \"https://crosspromo-b2.cdn.example/file/crosspromo/image/level1/FOOD0008G-image-1-level1.jpg\",\n" +
            "    \"gif_download_url\": \"\",\n" +
            "    \"video_click_url\": \"market://details?id=wedding.cooking.games&referrer=utm_source%3Ddfp%26utm_medium%3Dvc%26utm_campaign%3Dvcn-video\",\n" +
            "    \"image_click_url\": \"market://details?id=wedding.cooking.games&referrer=utm_source%3Ddfp%26utm_medium%3Dvc%26utm_campaign%3Dvcn-interstitial\",\n" +
            "    \"gif_click_url\": \"\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"format\": \"\",\n" +
            "    \"rank\": 4,\n" +
            "    \"frequency\":100,\n" +
            "    \"type\": \"vitial\",\n" +
            "    \"store_id\": \"wedding.cooking.games\",\n" +
            "    \"video_download_url\": \"https://crosspromo-b2.cdn.example/file/crosspromo/video/level1/FOOD0008G-video-2-level1.mp4\",\n" +
            "    \"image_download_url\": \"https://crosspromo-b2.cdn.example/file/crosspromo/image/level1/FOOD0008G-image-2-level1.jpg\",\n" +
            "    \"gif_download_url\": \"\",\n" +
            "    \"video_click_url\": \"market://details?id=wedding.cooking.games&referrer=utm_source%3Ddfp%26utm_medium%3Dvc%26utm_campaign%3Dvcn-video\",\n" +
            "    \"image_click_url\": \"market://details?id=wedding.cooking.games&referrer=utm_source%3Ddfp%26utm_medium%3Dvc%26utm_campaign%3Dvcn-interstitial\",\n" +
            "    \"gif_click_url\": \"\"\n" +
            "  }\n" +
            "]";

    /**
     * Only clears the flag. Pending timers and loads continue, but their follow-up requests are
     * refused until resume or a close.
     */
    public void pause() {
        bActive = false;
    }

    /**
     * The first call only counts. Later calls recreate the handler (interruptRequests may have
     * released it) and request with reason "resume". Example: with resumeCounter at 0 nothing is
     * requested and the counter becomes 1; the next call preloads.
     */
    public synchronized void resume() {
        bActive = true;
        long mt = System.currentTimeMillis();
        if (resumeCounter > 0) {
            initReloadHandler();
            preload("resume");
        }

        long t = System.currentTimeMillis() - mt;
        TLog.d(TAG, "resume time = "+ t);
        resumeCounter++;
    }

    public boolean isActive() {
        return bActive;
    }

    /**
     * House and rewarded ad types get their own tags. Every other type keeps "InterstitialLog".
     */
    public static String getLogTag(SingleInterstitial singleInterstitial) {
        String tag = "InterstitialLog";
        if (singleInterstitial.getAdType() == AdType.AdTypeHouseInterstitialAds) {
            tag = "HouseLog";
        }
        if (singleInterstitial.getAdType() == AdType.AdTypeRewardedAds) {
            tag = "RewardedLog";
        }
        return tag;
    }

    /**
     * Counterpart of interruptRequests: restores the reload handler and requests at once with
     * reason "recovery".
     */
    public void recoveryRequests() {
        initReloadHandler();
        preload("recovery");
    }

    /**
     * Drops the reload handler and its pending messages, so timer-driven reloads stop until
     * recoveryRequests or resume.
     */
    public void interruptRequests() {
        releaseHandler();
    }

    /**
     * The inverse of the request gates, without side effects beyond logging and the bLoaded
     * refresh done by isLoaded.
     */
    public boolean canRequest() {
        return !newRequestWillCanceled();
    }

    /**
     * The message number becomes part of the reason. For example, msg 3 is logged as "queue_3".
     */
    public boolean pickFromQueue(int msg) {
        return preload("queue_"+ msg);
    }

    public void setMkInnerInterstitialListener(MkInnerInterstitialListener listener) {
        mkInnerInterstitialListener = listener;
    }

    public void setAdsListener(AdsListener listener) {
        mAdsListener = listener;
    }

    public String getAdPrefix() {
        return mAdPrefix;
    }

    public void setAdPrefix(String prefix) {
        mAdPrefix = prefix;
    }

    public void setAdVendor(AdVendor vendor) {
        mAdVendor = vendor;
    }

    public void setAdUnitID(String adID) {
        mAdID = adID;
    }

    public String getAdUnitId() {
        return mAdID;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<SingleInterstitial> getInterstitialContainer() {
        return mInterstitialContainer;
    }

    public void setInterstitialContainer(List<SingleInterstitial> singleInterstitialContainer) {
        mInterstitialContainer = singleInterstitialContainer;
    }

    public AdVendor getVendor() {
        return mAdVendor;
    }

    public void setAdType(AdType adType) {
        this.adType = adType;
    }

    public AdType getAdType() {
        return adType;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String slot) {
        extra = slot;
    }

    /**
     * Returns false only when a gate refuses. A null context returns true without requesting. True
     * means a load was posted to the UI thread, not that an ad is loaded; the result arrives later
     * through the dealWithAd* callbacks.
     */
    public boolean preload(String caseText) {

        if(mContext == null)
            return true;

        if (newRequestWillCanceled())
            return false;

        // The reason is stored before dispatch so that the later load or fail log can print it.
        // For the promo vendor it lives in the PromoAdCreativeManager singleton.
        setRequestReason(caseText);

        TLog.d(TAG, "Requesting Ad_"+ (getIndex()+1) + ". ==> Case: [request reason: "+ getRequestReason() +"]." +" Ad Unit id ="+ getAdUnitId());
        Bundle data = new Bundle();
        data.putCharSequence("AdID", getAdUnitId());
        // The ads_request event carries the unit id and is sent for every request that passes the
        // gates, before any vendor work.
        AdsMsg.sendAdsEventWithExtra("ads_request", data);

        // The SDK load calls run on the UI thread, whichever thread called preload.
        BaseApplication.runOnUiThread(new Runnable() {
            public void run() {

                switch (getVendor()) {
                    case DFP:
                        dfpInterstitialPreload();
                        break;
                    case ADMOB:
                        admobFullScreenAdPreload();
                        break;
                    case ADMOB_NATIVE:
                        admobNativeInterstitialPreload();
                        break;
                    case DFP_VIDEO_NATIVE:
                        dfpCustomCrossVideoInterstitialPreload();
                        break;
                    case DFP_IMAGE_NATIVE:
                        dfpCustomCrossImageInterstitialPreload();
                        break;
                    case DFP_CUSTOM_PROMO:
                        dfpCustomPromoPreload();
                        break;
                    default:
                        // Adapter-backed vendors. With no adapter this does nothing, and
                        // mLoadingCount stays unchanged.
                        preloadMkAdapterInterstitialAd();
                        break;
                }
            }
        });

        return true;
    }

    /**
     * Promo instances read the reason from PromoAdCreativeManager, so a value set by another
     * object through that singleton shows up here.
     */
    private String getRequestReason() {
        if (getVendor() == AdVendor.DFP_CUSTOM_PROMO)
            return PromoAdCreativeManager.getInstance().getAdRequestReason();
        else
            return mRequestCase;
    }

    private void setRequestReason(String requestReason) {
        if (getVendor() == AdVendor.DFP_CUSTOM_PROMO)
            PromoAdCreativeManager.getInstance().setAdRequestReason(requestReason);
        else
            mRequestCase = requestReason;
    }

    /**
     * Returns true once a show has been posted, not once the ad appears. A show that never
     * produces an impression is reported later by the timeout task.
     */
    public synchronized boolean show() {
        boolean ready = false;
        switch (getVendor()) {
            case DFP:
                ready = dfpInterstitialShow();
                break;
            case ADMOB:
                ready = admobFullScreenAdShow();
                break;
            case ADMOB_NATIVE:
                ready = admobNativeInterstitialShow();
                break;
            case DFP_VIDEO_NATIVE:
                ready = dfpCustomCrossVideoInterstitialShow();
                break;
            case DFP_IMAGE_NATIVE:
                ready = dfpCustomCrossImageInterstitialShow();
                break;
            case DFP_CUSTOM_PROMO:
                ready = dfpCustomPromoShow();
                break;
            default:
                ready = showMkAdapterInterstitialAd();
                break;
        }
        return ready;
    }

    public synchronized boolean isShowing() {
        return bShowing;
    }

    /**
     * Timers go first so that no timeout task fires after teardown. The lock-mask close is posted
     * before mContext is set to null. Only the interstitial ad references are cleared here. The
     * promo creative is released by unit id, and the listeners and context are set to null last.
     */
    public void destroy() {
        cancelReloadTimer();
        cancelShowVideoTimeoutTimer();

        if (mReloadHandler != null) {
            mReloadHandler.removeCallbacksAndMessages(null);
            mReloadHandler = null;
        }

        switch (getVendor()) {
            case DFP:
                dfpInterstitialAd = null;
                break;
            case ADMOB:
                admobInterstitialAd = null;
                break;
            default:
                break;
        }

        PromoAdCreativeManager.releasePromoAdCreative(getAdUnitId());

        if (mMkAdAdapter != null) {
            mMkAdAdapter.onDestroy();
        }

        mkInnerInterstitialListener = null;
        mAdsListener = null;
        googleAdsListener = null;
        mContext = null;
    }

    /**
     * For most vendors this returns the cached flag. For the promo vendor it fetches the current
     * promo from the manager on first use and copies its availability into bLoaded. For the two
     * adapter vendors it asks the adapter. Because bLoaded is written, calling this also refreshes
     * the flag read elsewhere.
     */
    public synchronized boolean isLoaded() {

        switch (getVendor()) {
            case DFP_CUSTOM_PROMO:
                {
                    if (getVendor() == AdVendor.DFP_CUSTOM_PROMO) {
                        if (mCurrentDfpCustomPromo == null) {
                            mCurrentDfpCustomPromo = PromoAdCreativeManager.getInstance().getCurrentDfpCustomPromoByKey(getAdUnitId());
                        }
                        if (mCurrentDfpCustomPromo != null)
                            bLoaded = mCurrentDfpCustomPromo.isAvailableForShow();
                    }
                }
                break;
            case UNITY:
            case IRON_SOURCE:
                if (mMkAdAdapter != null)
                    bLoaded = mMkAdAdapter.isAdLoaded();
                break;
        }

        return bLoaded;
    }

    /**
     * cancel(false) does not interrupt a task that is already running. The mask close is posted to
     * the UI thread only while a context exists.
     */
    private void cancelShowVideoTimeoutTimer() {
        if (mShowVideoTimeoutTimer != null) {
            mShowVideoTimeoutTimer.purge();
            mShowVideoTimeoutTimer.cancel();
            mShowVideoTimeoutTimer = null;
        }

        if (mShowVideoTimeoutScheduledFuture != null) {
            mShowVideoTimeoutScheduledFuture.cancel(false);
            mShowVideoTimeoutScheduledFuture = null;
        }

        if (mContext != null) {
            BaseApplication.runOnUiThread(new Runnable() {
                public void run() {
                    LockMask.getInstance().closeMask();
                }
            });
        }
    }

    /**
     * Arms a 6000 ms task that, unless dealWithAdOpened cancels it first, treats the show as
     * failed: it clears readiness, requests a new ad, sends ads_show_failed and notifies the inner
     * listener. At the same time it puts a lock mask over the top activity, which the cancel path
     * removes.
     */
    private void createShowVideoTimeoutTimer() {
        mShowVideoTimeoutScheduledFuture = BaseInternalManager.getInstance().getScheduledThreadPool().schedule(new Runnable() {
            public void run() {
                // Closes the lock mask and drops this spent future, as an impression would.
                cancelShowVideoTimeoutTimer();
                // Readiness is cleared before preload. Otherwise the "is loaded" gate would refuse
                // the new request for vendors whose isLoaded returns the cached flag.
                bLoaded = false;
                preload("show time out");
                TLog.d(TAG, getVendor().getVendorName()+ " Ad_"+(getIndex()+1)+" showing-time-out error occured,ad unit id = "+ getAdUnitId());
                AdsMsg.sendAdsEvent("ads_show_failed", getAdUnitId());
                if (mkInnerInterstitialListener != null)
                    mkInnerInterstitialListener.onInterstitialAdOpenedFailed(SingleInterstitial.this);
            }
        }, mAdsShowTimeout, TimeUnit.MILLISECONDS);

        if (mContext != null) {
            BaseApplication.runOnUiThread(new Runnable() {
                public void run() {
                    Activity activity = CustomActivityManager.getInstance().getTopActivity();
                    if (activity != null) {
                        LockMask.getInstance().showMask(activity, -1000, 153);
                    }
                }
            });
        }
    }

    /**
     * purge() then cancel() discards every scheduled task, and setting the field to null lets the
     * next reset create a fresh Timer.
     */
    public void cancelReloadTimer() {
        if (mTimer != null) {
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Replaces any pending timer with a single task that, after delayMillis, posts the message
     * code to the reload handler. When ads are interrupted no timer is armed, and a null handler
     * at fire time drops the message.
     */
    @Deprecated
    protected synchronized void resetReloadTimer(int delayMillis, final int what) {
        cancelReloadTimer();

        // force shutdown imperceptibly
        if (AdsManager.getInstance().isAdsInterrupted()) {
            TLog.d(TAG, "Ad_"+ (getIndex()+1) + " timer was interrupted,(id = "+ getAdUnitId() +")");
            return;
        }

        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            public void run() {
                if (mReloadHandler != null)
                    mReloadHandler.sendEmptyMessage(what);
            }
        }, delayMillis);
    }

    /**
     * Removes every pending message before dropping the handler, so already-scheduled reloads are
     * lost.
     */
    private void releaseHandler() {
        if (mReloadHandler != null) {
            mReloadHandler.removeCallbacksAndMessages(null);
            mReloadHandler = null;
        }
    }

    /**
     * Creates the handler only when absent, so repeated resume or recovery calls keep a single
     * handler.
     */
    private void initReloadHandler() {
        if (mReloadHandler == null) {
            mReloadHandler = new Handler(Looper.getMainLooper()) {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    // 60100: reload interstitial
                    if(msg.what == 60100)
                    {
                        // The counter is lowered before preload so the "is loading" gate can pass.
                        // For example, a count of 1 becomes 0 and the request goes through.
                        mLoadingCount --;
                        preload("MSG_RELOAD_INTERSTITIAL");
                    }
                    // 70001: check to resume
                    else if(msg.what == 70001)
                    {
                        // While paused, the check re-arms itself every mReloadInterval (10 s)
                        // until the instance is active, then requests as message 60100 does.
                        if (isActive()) {
                            mLoadingCount--;
                            preload("MSG_CHECK_TO_RESUME");
                        }
                        else {
                            resetReloadTimer(mReloadInterval, 70001);
                        }
                    }

                }
            };
        }
    }

    /**
     * The checks run in a fixed order and the first match decides the logged reason. isLoaded runs
     * here too, so it refreshes bLoaded for promo and adapter vendors before the loading and
     * showing checks.
     */
    private boolean newRequestWillCanceled() {

        // 0.paused
        if (!isActive()) {
            TLog.d(TAG, "Ad_"+ (getIndex()+1) +": new request is Canceled, Reason: [is paused]." +" Ad id = "+ getAdUnitId());
            return true;
        }

        // 1.loaded
        if (isLoaded()) {
            TLog.d(TAG, "Ad_"+ (getIndex()+1) +": new request is Canceled, Reason: [is loaded]." +" Ad id = "+ getAdUnitId());
            return true;
        }

        // 2.is loading/re-loading
        if (mLoadingCount > 0) {
            TLog.d(TAG, "Ad_"+ (getIndex()+1) +": new request is Canceled, Reason: [is loading/re-loading]." +" Ad id = "+ getAdUnitId());
            return true;
        }

        // 3.is showing
        if(isShowing())
        {
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + ": new request is Canceled, Reason: [is showing]." + " Ad id = " + getAdUnitId());
            return true;
        }

        // 4.is interrupted
        if(AdsManager.getInstance().isAdsInterrupted()) {
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + ": new request is Canceled, Reason: [is interrupted]." + " Ad id = " + getAdUnitId());
            return true;
        }

        return false;
    }

    private void updateAdValidCounter() {
        // Stored in whole seconds to match AD_VALID_INTERVAL.
        mValidCounter = System.currentTimeMillis()/1000;
    }

    private void resetAdVaildCounter() {
        mValidCounter = -1;
    }

    /**
     * Example: loaded at second 1000 and checked at 2500 gives 1500 < 1800, so valid; checked at
     * 2800 gives 1800, so invalid. A reset counter of -1 always fails the mValidCounter > 0 test.
     */
    private boolean isAdVaild() {
        long currentTimestamp = System.currentTimeMillis()/1000;
        long interval = currentTimestamp - mValidCounter;
        if (mValidCounter > 0 && interval < AD_VALID_INTERVAL) {
           return true;
        }
        return false;
    }

    /**
     * Ad type, not vendor, chooses between the rewarded and interstitial load paths.
     */
    private void admobFullScreenAdPreload() {
        if (isRewardAd()) {
            admobRewardPreload();
        }
        else {
            admobInterstitialPreload();
        }
    }

    private void admobInterstitialPreload() {
        AdRequest adRequest = new AdManagerAdRequest.Builder().build();
        // Raised just before the load so that either callback's decrement balances it.
        mLoadingCount ++;
        InterstitialAd.load(mContext, getAdUnitId(), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);

                admobInterstitialAd = interstitialAd;
                // The shared callback is attached as soon as the ad exists, so impression, click
                // and dismissal reach the dealWithAd* methods.
                admobInterstitialAd.setFullScreenContentCallback(getGoogleAdsListener());

                dealWithAdLoaded();
            }
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);

                dealWithAdFailed(loadAdError.toString());
                // The ad reference is cleared after failure handling, so a later show finds
                // nothing to display.
                admobInterstitialAd = null;
            }
        });
    }

    private void admobRewardPreload() {
        AdRequest adRequest = new AdManagerAdRequest.Builder().build();
        mLoadingCount ++;
        RewardedAd.load(mContext, getAdUnitId(), adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                mAdmobRewardAd = rewardedAd;
                mAdmobRewardAd.setFullScreenContentCallback(getGoogleAdsListener());

                dealWithAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);

                dealWithAdFailed(loadAdError.toString());
                mAdmobRewardAd = null;
            }
        });
    }

    /**
     * The request carries custom targeting, and the loaded ad gets this object as app-event
     * listener so that a "click" event from the creative reaches onAppEvent. An exception from
     * building or loading is reported as "Unknown error".
     */
    private void dfpInterstitialPreload() {
        if (mContext == null) {
            dealWithAdFailed("context is null");
            return;
        }

        try {
            AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
            builder.addCustomTargeting("openInStore", "_yes");
            AdManagerAdRequest request = builder.build();

            mLoadingCount ++;
            AdManagerInterstitialAd.load(mContext, getAdUnitId(), request, new AdManagerInterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull AdManagerInterstitialAd interstitialAd) {
                    super.onAdLoaded(interstitialAd);

                    dfpInterstitialAd = interstitialAd;
                    dfpInterstitialAd.setAppEventListener(SingleInterstitial.this);
                    dfpInterstitialAd.setFullScreenContentCallback(getGoogleAdsListener());

                    dealWithAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);

                    dealWithAdFailed(loadAdError.toString());
                    dfpInterstitialAd = null;
                }
            });
        }
        catch (Exception ex) {
            dealWithAdFailed("Unknown error");
        }
    }

    /**
     * The ad is stored in AdmobNativeBridge under the unit id, with this object as listener, and
     * the display activity looks it up by UNIT_ID. Readiness is signalled by
     * AdListener.onAdLoaded, not by the native callback. Impression and close come back through
     * onAdmobNativeAdsImpression and onAdmobNatvieAdsClose.
     */
    private void admobNativeInterstitialPreload() {
        AdLoader.Builder builder = new AdLoader.Builder(mContext, getAdUnitId());
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                if (admobNativeAd != null) {
                    // The previous native ad is destroyed before the new one replaces it in the
                    // field and in the bridge.
                    admobNativeAd.destroy();
                }

                admobNativeAd = nativeAd;

                AdmobNativeBridge.getInstance()
                        .addNativeBean(new AdmobNativeBean(getAdUnitId(), SingleInterstitial.this, admobNativeAd));
            }
        });

        // Video assets start muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                dealWithAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                dealWithAdFailed(loadAdError.toString()+"");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                dealWithAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        }).build();

        mLoadingCount ++;
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private String getAdFileNameFromUrl(String url) {
        String fileName = "";
        if (!TextUtils.isEmpty(url))
            fileName = url.substring(url.lastIndexOf("/") + 1);

        TLog.d(TAG, "getCustomCrossAdFileName = "+ fileName);

        return fileName;
    }

    /**
     * The extension keeps its dot, so "a-1.mp4" gives ".mp4". Empty input, or a name without a
     * dot, gives "".
     */
    private String getAdFileExtFromUrl(String url) {
        String name = getAdFileNameFromUrl(url);
        String ext = "";
        if (!TextUtils.isEmpty(name) && name.lastIndexOf(".") >= 0)
            ext = name.substring(name.lastIndexOf("."));

        TLog.d(TAG, "getCustomCrossAdFileExt = "+ ext);

        return ext;
    }

    /**
     * Flags 1, 2 and 4 read the "image_url" asset and flag 3 reads "video_url". Any other flag, or
     * a missing asset, gives an empty string.
     */
    private String getCustomCrossAdFileUrl(int adFlag, NativeCustomFormatAd nativeCustomTemplateAd) {
        // 1.Banner image.   #BANNER
        // 2.Interstitial image. #INTERSTITIAL
        // 3.Interstitial video. #VIDEO
        // 4.Video interstitial card template image. #IMAGE

        String key = "";
        String url = "";

        switch (adFlag) {
            case 1:
            case 2:
                key = "image_url";
                break;
            case 3:
                key = "video_url";
                break;
            case 4 :
                key = "image_url";
                break;
        }

        if (!TextUtils.isEmpty(key)) {
            CharSequence seq = nativeCustomTemplateAd.getText(key);
            if (seq != null) {
                url = seq.toString();
            }
        }

        TLog.d(TAG, "getCustomCrossAdFileUrl = "+ url);

        return url;
    }

    /**
     * Looks for the cache file under the same name the download helpers write, MD5 of the URL plus
     * its extension, in the app files directory. Only existence is checked, not size or validity.
     */
    private boolean isCrossAdsFileAvailable(NativeCustomFormatAd nativeCustomTemplateAd, String key) {
        if (nativeCustomTemplateAd == null || nativeCustomTemplateAd.getText(key) == null)
            return false;

        String url = nativeCustomTemplateAd.getText(key).toString();
        if (TextUtils.isEmpty(url))
            return false;

        String fileName = MD5Util.encodeByMD5(url) + getAdFileExtFromUrl(url);
        String fullFileName = mContext.getFilesDir().getAbsolutePath() + File.separator+ fileName;
        File f = new File(fullFileName);
        if (f.exists()) {
            return true;
        }

        return false;
     }

    /**
     * Checks whether the cached video or image file of the cross ad exists
     * @return
     */
    private boolean checkCrossAds() {
        // The bean is looked up by unit id in the bridge filled during preload. With no bean the
        // result is false.
        boolean ready = false;
        DfpCustomCrossBean bean = DfpCustomCrossAdBridge.getInstance().getNativeBean(getAdUnitId());

        if (bean != null) {
            ready = isCrossAdsFileAvailable(bean.getNativeCustomTemplateAd(), "video_url")
                    || isCrossAdsFileAvailable(bean.getNativeCustomTemplateAd(), "image_url");
        }

        return ready;
    }

    /**
     * ready is true when the file is on disk, whether freshly downloaded or already cached. For
     * images it also means the file decoded as a bitmap.
     */
    private interface DfpCrossFileDownloadCallback {
        void DfpCrossFileDownloaded(boolean ready);
    }

    /**
     * Same caching scheme as downloadCustomCrossAdFile, but the file type comes from the URL
     * extension rather than a flag. An empty URL or a null context returns without calling the
     * callback.
     */
    private void downloadDfpCustomPromoAdFile(final String url, final DfpCrossFileDownloadCallback callback) {
        if (mContext == null)
            return;

        String path = mContext.getFilesDir().getAbsolutePath();

        if (!TextUtils.isEmpty(url)) {
            String fileName = MD5Util.encodeByMD5(url) + getAdFileExtFromUrl(url);
            String fullFileName = path + File.separator + fileName;

            // File fix
            File f = new File(fullFileName);
            // A zero-length file is deleted so that it is downloaded again instead of passing as
            // cached.
            if (f.exists()) {
                long m = f.length();
                if (m == 0) {
                    Log.e(TAG, "file is empty, deleted");
                    f.delete();
                }
            }

            final String downloadedFileName = getAdFileNameFromUrl(url);
            // the extension includes the leading dot
            final boolean bImg = !".mp4".equals(getAdFileExtFromUrl(url).toLowerCase());

            if (!f.exists()) {
                TLog.d(TAG, " file downloading,url:" + url);
                long downloadStartTime = System.currentTimeMillis();
                // The download is asynchronous. The start event below is sent after it has been
                // queued, and the completion or error listener reports through the callback.
                PRDownloader.download(url, path, fileName)
                        .build()
                        .start(new OnDownloadListener() {
                            @Override
                            public void onDownloadComplete() {

                                // A downloaded image must decode as a bitmap before it counts as
                                // ready. Videos are not checked.
                                if (bImg) {
                                    if (!Utils.isValidBitmap(fullFileName)) {
                                        if (callback != null)
                                            callback.DfpCrossFileDownloaded(false);
                                        return;
                                    }

                                    Bundle bundle = new Bundle();
                                    bundle.putString("ads_id", getAdUnitId());
                                    bundle.putString("name", downloadedFileName);
                                    // Elapsed milliseconds over 1000.0f. For example, 2350 ms
                                    // gives "2.35".
                                    bundle.putString("download_time", (System.currentTimeMillis() - downloadStartTime) / 1000.0f + "");
                                    AdsMsg.sendAdsEventWithExtra("new_interstitial_download_success", bundle);
                                }
                                else {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ads_id", getAdUnitId());
                                    bundle.putString("video_name", downloadedFileName);
                                    // Whole-second difference of truncated timestamps. For
                                    // example, a start at 10.9 s and an end at 12.1 s gives 12 -
                                    // 10 = 2.
                                    bundle.putString("download_time", (System.currentTimeMillis()/1000 - downloadStartTime/1000) + "");
                                    AdsMsg.sendAdsEventWithExtra("new_video_download_success", bundle);
                                }

                                TLog.d(TAG, "file is downloaded,url:" + url);
                                if (callback != null)
                                    callback.DfpCrossFileDownloaded(true);
                            }

                            @Override
                            public void onError(com.downloader.Error error) {
                                if (callback != null)
                                    callback.DfpCrossFileDownloaded(false);
                            }
                        });

                if (bImg) {

                    Bundle bundle = new Bundle();
                    bundle.putString("ads_id", getAdUnitId());
                    bundle.putString("name", downloadedFileName);
                    AdsMsg.sendAdsEventWithExtra("new_interstitial_download_start", bundle);

                } else {

                    Bundle bundle = new Bundle();
                    bundle.putString("ads_id", getAdUnitId());
                    bundle.putString("video_name", downloadedFileName);
                    AdsMsg.sendAdsEventWithExtra("new_video_download_start", bundle);
                }
            }
            else {
                // A cached file marks the request as "Cached Resource" and reports ready
                // synchronously, before this method returns.
                setRequestReason("Cached Resource");
                if (callback != null) {
                    callback.DfpCrossFileDownloaded(true);
                }
            }
        }
    }

    /**
     * Download cross promo file method(image / video)
     * @param adFlag
     * @param nativeCustomTemplateAd
     * @param callback
     */
    private void downloadCustomCrossAdFile(final int adFlag, NativeCustomFormatAd nativeCustomTemplateAd, final DfpCrossFileDownloadCallback callback) {

        // A null ad fails the request directly. A null context returns without calling the
        // callback, so the caller's chain gets no result.
        if (nativeCustomTemplateAd == null) {
            dealWithAdFailed("Unexcepted Exception >>download_failed");
            return;
        }

        if (mContext == null)
            return;

        String path = mContext.getFilesDir().getAbsolutePath();
        String fileUrl = getCustomCrossAdFileUrl(adFlag, nativeCustomTemplateAd);

        if (!TextUtils.isEmpty(fileUrl)) {
            // Check exception cases: it's a empty file!
            String fileName = MD5Util.encodeByMD5(fileUrl) + getAdFileExtFromUrl(fileUrl);
            String fullFileName = path + File.separator + fileName;

            // File fix
            File f = new File(fullFileName);
            if (f.exists()) {
                long m = f.length();
                if (m == 0) {
                    Log.e(TAG, getCustomCrossAdLog(adFlag)+ "is empty, deleted");
                    f.delete();
                }
            }

            final String downloadedFileName = getAdFileNameFromUrl(fileUrl);

            if (!f.exists()) {
                TLog.d(TAG, getCustomCrossAdLog(adFlag)+ " is downloading,url:" + fileUrl);
                long downloadStartTime = System.currentTimeMillis();
                PRDownloader.download(fileUrl, path, fileName)
                        .build()
                        .start(new OnDownloadListener() {
                            @Override
                            public void onDownloadComplete() {

                                // Image flags (1, 2 and 4) must decode as a bitmap, otherwise the
                                // callback gets false. The video flag (3) is accepted as
                                // downloaded.
                                switch (adFlag) {
                                    case 1 :
                                    case 2:
                                        {
                                            if (!Utils.isValidBitmap(fullFileName)) {
                                                if (callback != null)
                                                    callback.DfpCrossFileDownloaded(false);
                                                return;
                                            }

                                            Bundle bundle = new Bundle();
                                            bundle.putString("ads_id", getAdUnitId());
                                            bundle.putString("name", downloadedFileName);
                                            bundle.putString("download_time", (System.currentTimeMillis() - downloadStartTime) / 1000.0f + "");
                                            AdsMsg.sendAdsEventWithExtra("interstitial_download_success", bundle);
                                        }
                                        break;
                                    case 3 :
                                        {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("ads_id", getAdUnitId());
                                            bundle.putString("video_name", downloadedFileName);
                                            bundle.putString("download_time", (System.currentTimeMillis()/1000 - downloadStartTime/1000) + "");
                                            AdsMsg.sendAdsEventWithExtra("new_video_download_success", bundle);
                                        }
                                        break;
                                    case 4:
                                        {
                                            if (!Utils.isValidBitmap(fullFileName)) {
                                                if (callback != null)
                                                    callback.DfpCrossFileDownloaded(false);
                                                return;
                                            }

                                            Bundle bundle = new Bundle();
                                            bundle.putString("ads_id", getAdUnitId());
                                            bundle.putString("name", downloadedFileName);
                                            bundle.putString("download_time", (System.currentTimeMillis() - downloadStartTime) / 1000.0f + "");
                                            AdsMsg.sendAdsEventWithExtra("new_interstitial_download_success", bundle);
                                        }
                                        break;
                                }

                                TLog.d(TAG, getCustomCrossAdLog(adFlag)+ " is downloaded,url:" + fileUrl);
                                if (callback != null)
                                    callback.DfpCrossFileDownloaded(true);
                            }

                            @Override
                            public void onError(com.downloader.Error error) {
                                if (callback != null)
                                    callback.DfpCrossFileDownloaded(false);
                            }
                        });

                // The start events are sent only on the download path. A cached file sends none.
                switch (adFlag) {
                    case 1 :
                    case 2:{

                            Bundle bundle = new Bundle();
                            bundle.putString("ads_id", getAdUnitId());
                            bundle.putString("name", downloadedFileName);
                            AdsMsg.sendAdsEventWithExtra("interstitial_download_start", bundle);
                        }
                        break;
                    case 3:{
                            Bundle bundle = new Bundle();
                            bundle.putString("ads_id", getAdUnitId());
                            bundle.putString("video_name", downloadedFileName);
                            AdsMsg.sendAdsEventWithExtra("new_video_download_start", bundle);
                        }
                        break;
                    case 4:{

                            Bundle bundle = new Bundle();
                            bundle.putString("ads_id", getAdUnitId());
                            bundle.putString("name", downloadedFileName);
                            AdsMsg.sendAdsEventWithExtra("new_interstitial_download_start", bundle);
                        }
                        break;
                }
            }
            else {
                setRequestReason("Cached Resource");
                if (callback != null) {
                    callback.DfpCrossFileDownloaded(true);
                }
            }

        }
    }

    /**
     * promo changed to null clears readiness, and any change replaces the current promo. Only
     * onPromoAdAssetDownloaded marks the ad loaded, so readiness waits for the promo's assets.
     */
    private void initPromoAdStateListener() {
        if (mPromoAdStateListener == null) {
            mPromoAdStateListener = new PromoAdStateListener() {
                @Override
                public void onPromoAdChanged(DfpCustomPromo promo) {
                    if (promo != null) {
                        TLog.i(TAG, "可用的 PromoAd 已变更 ==>\n" + promo.toString());
                    }
                    else {
                        TLog.i(TAG, "可用的 PromoAd 已变更 ==> null");
                        bLoaded = false;
                    }
                    mCurrentDfpCustomPromo = promo;
                }

                @Override
                public void onPromoAdUpdated(DfpCustomPromo promo) {
                    mCurrentDfpCustomPromo = promo;
                }

                @Override
                public void onPromoAdAssetDownloaded(DfpCustomPromo promo) {
                    mCurrentDfpCustomPromo = promo;
                    dealWithAdLoaded();
                }
            };
        }
    }

    private void initPromoAdCreativeManager(String json) {
        initPromoAdStateListener();

        // The JSON is handled off the UI thread, with the unit id used as both keys. The notify
        // call afterwards lets the manager report the chosen promo through the listener.
        BaseInternalManager.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                PromoAdCreativeManager.getInstance().handlePromoAdCreativeJson(getAdUnitId(), getAdUnitId(), json, mPromoAdStateListener);
                PromoAdCreativeManager.getInstance().notifyUpdatePromoAdCreativeByKey(getAdUnitId());
            }
        });
    }

    /**
     * Counter changes happen in the adapter callbacks, not here.
     */
    private void preloadMkAdapterInterstitialAd() {
        if (mMkAdAdapter != null) {
            mMkAdAdapter.requestInterstitialAd();
        }
    }

    private boolean showMkAdapterInterstitialAd() {
        if (mMkAdAdapter != null) {
            return mMkAdAdapter.showInterstitialAd();
        }
        return false;
    }

    private String getAdapterClassName() {
        return AdsManager.getInstance().getAdPluginName(getAdPrefix());
    }

    /**
     * Runs once from Builder.build, and only while no adapter exists. The class name comes from
     * the prefix. The config carries unit id, vendor name, slot, reward flag, app id and the
     * Amazon APS setting, so all of these must be set before build. Reflection errors are printed
     * and leave the adapter null.
     */
    public void initMkAdAdapter() {
        String adapterClassName = getAdapterClassName();
        if (!TextUtils.isEmpty(adapterClassName)) {
            TLog.i(TAG, "adapterClassName : "+ adapterClassName);
            if (mMkAdAdapter == null) {
                try {
                    mMkAdAdapter = (MkAdAdapter)Class.forName(adapterClassName).newInstance();
                    final AdUnitConfig config = new AdUnitConfig();
                    config.setAdUnit(getAdUnitId());
                    config.setAdVendorName(getVendor().getVendorName());
                    config.setIsFullScreenAd(true);
                    config.setAdSlot(getExtra());
                    config.setIsRewardAd(isRewardAd());
                    config.setAppId(AdsManager.getInstance().parseAppIDFromConfig(getAdPrefix()));
                    config.setSupportAmazonAps(AdsManager.getInstance().isSupportAmazonAps());

                    mMkAdAdapter.init(config, new MkAdAdapterCallback() {
                        @Override
                        public void onAdapterAdBeforeToLoad() {
                            // For adapter vendors the in-flight count is raised here, when the
                            // adapter starts a load, and the stale ready flag is dropped.
                            SingleInterstitial.this.bLoaded = false;
                            SingleInterstitial.this.mLoadingCount ++;
                        }

                        @Override
                        public void onAdapterAdLoaded() {
                            SingleInterstitial.this.dealWithAdLoaded();
                        }

                        @Override
                        public void onAdapterAdFailedToLoad(String error) {
                            SingleInterstitial.this.dealWithAdFailed(error);
                        }

                        @Override
                        public void onAdapterAdClicked() {
                            SingleInterstitial.this.dealWithAdClicked();
                        }

                        @Override
                        public void onAdapterAdOpened() {
                            SingleInterstitial.this.dealWithAdOpened();
                        }

                        @Override
                        public void onAdapterAdClosed(AdCloseType adCloseType) {
                            SingleInterstitial.this.dealWithAdClosed(adCloseType);
                        }
                    });

                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * PromoAdCreativeManager holds a lock per unit id. If another object already holds it, this
     * one only attaches its listener to the existing creative and waits for its updates. Otherwise
     * it locks, loads the custom format on the thread pool and unlocks on success or load failure.
     * Readiness comes later through onPromoAdAssetDownloaded.
     */
    private void dfpCustomPromoPreload() {

        if (PromoAdCreativeManager.getInstance().isLocked(getAdUnitId())) {
            TLog.w(TAG, "Custom Promo Preload is canceled, because the same ad unit is already doing jobs by other object.");
            initPromoAdStateListener();
            PromoAdCreative promoAdCreative = PromoAdCreativeManager.getInstance().getPromoAdCreativeByKey(getAdUnitId());
            if (promoAdCreative != null)
                promoAdCreative.addPromoAdStateListener(mPromoAdStateListener);

            return;
        }

        if (dfpNativeCustomTemplateAd != null) {
            dfpNativeCustomTemplateAd.destroy();
            dfpNativeCustomTemplateAd = null;
        }

        PromoAdCreativeManager.getInstance().lock(getAdUnitId());

        BaseInternalManager.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                AdLoader.Builder builder = new AdLoader.Builder(mContext, getAdUnitId());
                final String key = getExtra();
                if (key == null)
                    return;

                builder.forCustomFormatAd(key, new NativeCustomFormatAd.OnCustomFormatAdLoadedListener() {
                            @Override
                            public void onCustomFormatAdLoaded(@NonNull NativeCustomFormatAd nativeCustomFormatAd) {
                                PromoAdCreativeManager.getInstance().unLock(getAdUnitId());

                                dfpNativeCustomTemplateAd = nativeCustomFormatAd;

                                String promoJson = null;
                                try {
                                    // The "target_txt" asset holds the promo JSON. A missing asset
                                    // or any other exception is logged and then treated as empty
                                    // JSON.
                                    promoJson = dfpNativeCustomTemplateAd.getText("target_txt").toString();
                                }catch (Exception e) {
                                    TLog.e(TAG, e.getMessage());
                                }

                                if (TextUtils.isEmpty(promoJson)) {
                                    dealWithAdFailed("Empty promo json");
                                    return;
                                }
                                TLog.i(TAG, "Promo ads json: " + promoJson);
                                initPromoAdCreativeManager(promoJson);
                            }
                        }, new NativeCustomFormatAd.OnCustomClickListener() {
                            @Override
                            public void onCustomClick(@NonNull NativeCustomFormatAd nativeCustomFormatAd, @NonNull String assetName) {

                            }
                        });

                AdLoader adLoader = builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        dealWithAdFailed("" + loadAdError);
                        PromoAdCreativeManager.getInstance().unLock(getAdUnitId());
                    }
                }).build();

                mLoadingCount ++;
                adLoader.loadAd(new AdManagerAdRequest.Builder().build());
            }
        });
    }

    /**
     * The bean is registered before the downloads so the display activity can find the ad. When
     * both URLs are present, image and video download one after the other, and the ad counts as
     * loaded if either succeeded.
     */
    private void dfpCustomCrossVideoInterstitialPreload() {
        final AdLoader.Builder builder = new AdLoader.Builder(mContext, getAdUnitId());

        final String key = getExtra();
        if (key == null)
            return;

        if (dfpNativeCustomTemplateAd != null) {
            dfpNativeCustomTemplateAd.destroy();
            dfpNativeCustomTemplateAd = null;
        }

        builder.forCustomFormatAd(key, new NativeCustomFormatAd.OnCustomFormatAdLoadedListener() {
                    @Override
                    public void onCustomFormatAdLoaded(@NonNull NativeCustomFormatAd nativeCustomFormatAd) {
                        dfpNativeCustomTemplateAd = nativeCustomFormatAd;

                        DfpCustomCrossBean bean = new DfpCustomCrossBean(getAdUnitId(), SingleInterstitial.this, dfpNativeCustomTemplateAd);
                        TLog.e(TAG, bean.toString());
                        DfpCustomCrossAdBridge.getInstance().addNativeBean(bean);


                        String videoUrl = getCustomCrossAdFileUrl(3, dfpNativeCustomTemplateAd);
                        String imageUrl = getCustomCrossAdFileUrl(4, dfpNativeCustomTemplateAd);
                        // If one URL is missing, only the other is downloaded. If both are
                        // missing, the load fails.
                        if (TextUtils.isEmpty(videoUrl) || TextUtils.isEmpty(imageUrl)) {
                            // empty url
                            if (!TextUtils.isEmpty(videoUrl)) {
                                downloadCustomCrossAdFile(3, dfpNativeCustomTemplateAd, new DfpCrossFileDownloadCallback() {
                                    @Override
                                    public void DfpCrossFileDownloaded(boolean ready) {
                                        if (ready)
                                            dealWithAdLoaded();
                                        else
                                            dealWithAdFailed("Download Failed");
                                    }
                                });
                            } else if (!TextUtils.isEmpty(imageUrl)) {
                                downloadCustomCrossAdFile(4, dfpNativeCustomTemplateAd, new DfpCrossFileDownloadCallback() {
                                    @Override
                                    public void DfpCrossFileDownloaded(boolean ready) {
                                        if (ready)
                                            dealWithAdLoaded();
                                        else
                                            dealWithAdFailed("Download Failed");
                                    }
                                });
                            } else {
                                dealWithAdFailed("Empty url");
                            }
                        }
                        else {
                            // The downloads are chained so that exactly one loaded or failed
                            // result is reported, matching the single increment of mLoadingCount.
                            downloadCustomCrossAdFile(4, dfpNativeCustomTemplateAd, new DfpCrossFileDownloadCallback() {
                                @Override
                                public void DfpCrossFileDownloaded(final boolean imageReady) {
                                    downloadCustomCrossAdFile(3, dfpNativeCustomTemplateAd, new DfpCrossFileDownloadCallback() {
                                        @Override
                                        public void DfpCrossFileDownloaded(boolean videoReady) {
                                            if (imageReady || videoReady)
                                                dealWithAdLoaded();
                                            else
                                                dealWithAdFailed("Download Failed");
                                        }
                                    });
                                }
                            });
                        }
                    }
                }, new NativeCustomFormatAd.OnCustomClickListener() {
                    @Override
                    public void onCustomClick(@NonNull NativeCustomFormatAd nativeCustomFormatAd, @NonNull String assetName) {

                    }
                });

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                dealWithAdFailed(loadAdError.toString()+"");
            }
        }).build();

        mLoadingCount ++;
        adLoader.loadAd(new AdManagerAdRequest.Builder().build());
    }

    /**
     * Image-only cross ad. It uses flag 2 ("image_url"), caches under the same MD5 name as the
     * other helpers and reports the result directly instead of through a callback.
     */
    private void dfpCustomCrossImageInterstitialPreload() {
        final AdLoader.Builder builder = new AdLoader.Builder(mContext, getAdUnitId());

        final String key = getExtra();
        if (key == null)
            return;

        if (dfpNativeCustomTemplateAd != null) {
            dfpNativeCustomTemplateAd.destroy();
            dfpNativeCustomTemplateAd = null;
        }

        builder.forCustomFormatAd(key, new NativeCustomFormatAd.OnCustomFormatAdLoadedListener() {
                    @Override
                    public void onCustomFormatAdLoaded(@NonNull NativeCustomFormatAd nativeCustomFormatAd) {
                        dfpNativeCustomTemplateAd = nativeCustomFormatAd;

                        DfpCustomCrossAdBridge.getInstance()
                                .addNativeBean(new DfpCustomCrossBean(getAdUnitId(), SingleInterstitial.this, dfpNativeCustomTemplateAd));

                        String path = mContext.getFilesDir().getAbsolutePath();
                        String imageUrl = getCustomCrossAdFileUrl(2, dfpNativeCustomTemplateAd);

                        if (!TextUtils.isEmpty(imageUrl)) {
                            // Named as checkCrossAds looks for it: MD5 of the URL plus its own
                            // extension, so "x.PNG" is saved as MD5 + ".PNG".
                            String ext = getAdFileExtFromUrl(imageUrl);
                            String fileName = MD5Util.encodeByMD5(imageUrl) + ext;
                            final String fullFileName = path + File.separator + fileName;

                            // File fix
                            File f = new File(fullFileName);
                            // Here an existing file must also decode as a bitmap. An undecodable
                            // cached file is deleted and downloaded again.
                            if (f.exists()) {
                                if (!Utils.isValidBitmap(fullFileName)) {
                                    Log.e(TAG, "Image Ads File is empty, deleted");
                                    f.delete();
                                }
                            }

                            final String downloadedFileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);

                            if (!f.exists()) {
                                TLog.d(TAG, "Image Ads File is downloading,url:" + imageUrl);
                                long downloadStartTime = System.currentTimeMillis();
                                PRDownloader.download(imageUrl, path, fileName)
                                        .build()
                                        .start(new OnDownloadListener() {
                                            @Override
                                            public void onDownloadComplete() {
                                                // A downloaded file that does not decode fails the
                                                // request.
                                                if (!Utils.isValidBitmap(fullFileName)) {
                                                    dealWithAdFailed("File I/O Exception >>download_failed");
                                                    return;
                                                }

                                                Bundle bundle = new Bundle();
                                                bundle.putString("ads_id", getAdUnitId());
                                                bundle.putString("name", downloadedFileName);
                                                bundle.putString("download_time", (System.currentTimeMillis() - downloadStartTime) / 1000.0f + "");
                                                AdsMsg.sendAdsEventWithExtra("interstitial_download_success", bundle);

                                                dealWithAdLoaded();
                                            }

                                            @Override
                                            public void onError(com.downloader.Error error) {
                                                dealWithAdFailed(error.getServerErrorMessage());
                                            }
                                        });

                                Bundle bundle = new Bundle();
                                bundle.putString("ads_id", getAdUnitId());
                                bundle.putString("name", downloadedFileName);
                                AdsMsg.sendAdsEventWithExtra("interstitial_download_start", bundle);
                            }
                            else {
                                setRequestReason("Cached Resource");
                                dealWithAdLoaded();
                            }

                        }
                        else {
                            dealWithAdFailed("Empty url");
                        }
                    }
                }, new NativeCustomFormatAd.OnCustomClickListener() {
                    @Override
                    public void onCustomClick(@NonNull NativeCustomFormatAd nativeCustomFormatAd, @NonNull String assetName) {

                    }
                });

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                dealWithAdFailed(loadAdError.toString()+"");
            }
        }).build();

        mLoadingCount ++;
        adLoader.loadAd(new AdManagerAdRequest.Builder().build());
    }

    private boolean dfpInterstitialShow() {
        // The ad is shown over the main activity. Without one, or without a loaded ad, nothing is
        // posted and false is returned.
        final Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity != null && null != dfpInterstitialAd && isLoaded()) {
            BaseApplication.runOnUiThread(new Runnable() {
                public void run() {
                    // The timeout is armed just before show, on the same UI-thread turn, so an
                    // impression from the SDK cancels it.
                    createShowVideoTimeoutTimer();
                    dfpInterstitialAd.show(activity);
                }
            });
            return true;
        }
        return false;
    }

    private boolean admobFullScreenAdShow() {

        if (isRewardAd()) {
            return admobRewardShow();
        }
        else {
            return admobInterstitialShow();
        }
    }

    private boolean admobInterstitialShow() {
        final Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity != null && null != admobInterstitialAd && isLoaded()) {
            BaseApplication.runOnUiThread(new Runnable() {
                public void run() {
                    createShowVideoTimeoutTimer();
                    admobInterstitialAd.show(activity);
                }
            });

            return true;
        }
        return false;
    }

    private boolean admobRewardShow() {
        final Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity != null && null != mAdmobRewardAd && isLoaded()) {
            BaseApplication.runOnUiThread(new Runnable() {
                public void run() {
                    createShowVideoTimeoutTimer();
                    // Reset before every rewarded show so that a dismissal without an earned
                    // reward counts as skipped.
                    bSkippedRewardAd = true;
                    mAdmobRewardAd.show(activity, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            // onUserEarnedReward
                            bSkippedRewardAd = false;
                        }
                    });
                }
            });

            return true;
        }
        return false;
    }

    private boolean admobNativeInterstitialShow() {
        final Activity activity = CustomActivityManager.getInstance().getTopActivity();

        if (activity != null && isLoaded()) {
            BaseApplication.runOnUiThread(new Runnable() {
                public void run() {
                    // Readiness is cleared as the activity starts, because the activity takes the
                    // bridged ad and the next request needs a fresh one. No show timeout is armed
                    // on this path.
                    bLoaded = false;

                    Intent intent = new Intent(activity, AdmobNativeInterstitialActivity.class);
                    intent.putExtra("UNIT_ID", getAdUnitId());
                    activity.startActivity(intent);
                }
            });
            return true;
        }

        return false;
    }

    private boolean dfpCustomPromoShow() {
        final Activity activity = CustomActivityManager.getInstance().getTopActivity();
        // The cached flag is not used here; the promo's own availability decides. The show counter
        // is raised and persisted through the manager before the activity starts.
        if (activity != null && mCurrentDfpCustomPromo != null && mCurrentDfpCustomPromo.isAvailableForShow()) {
            mCurrentDfpCustomPromo.updateShowedCounter();
            PromoAdCreativeManager.getInstance().updateCachedData(getAdUnitId(), mCurrentDfpCustomPromo);
            TLog.i(TAG, "handlePromoAdCreativeJson,DfpCustomPromo OBJ:"+ mCurrentDfpCustomPromo.toString());
            BaseApplication.runOnUiThread(new Runnable() {
                public void run() {
                    // The bean is keyed by the promo's uuid, with the unit id attached, and the
                    // activity receives that uuid as UNIT_ID. Promos always use the video
                    // interstitial activity.
                    DfpCustomCrossBean bean = new DfpCustomCrossBean(mCurrentDfpCustomPromo.getUuid(), SingleInterstitial.this, mCurrentDfpCustomPromo);
                    bean.setAdUnit(getAdUnitId());
                    TLog.e(TAG, bean.toString());
                    DfpCustomCrossAdBridge.getInstance().addNativeBean(bean);

                    Intent intent = new Intent(activity, DfpCustomCrossVideoInterstitialActivity.class);
                    intent.putExtra("UNIT_ID", mCurrentDfpCustomPromo.getUuid());
                    activity.startActivity(intent);
                }
            });
            return true;
        }
        return false;
    }

    private boolean dfpCustomCrossVideoInterstitialShow() {
        final Activity activity = CustomActivityManager.getInstance().getTopActivity();
        if (activity != null && isLoaded()) {

            // Besides the ready flag, a cached video or image file must exist on disk. Otherwise
            // false is returned without clearing readiness.
            if (!checkCrossAds()) {
                return false;
            }

            BaseApplication.runOnUiThread(new Runnable() {
                public void run() {
                    bLoaded = false;

                    Intent intent = new Intent(activity, DfpCustomCrossVideoInterstitialActivity.class);
                    intent.putExtra("UNIT_ID", getAdUnitId());
                    activity.startActivity(intent);
                }
            });
            return true;
        }
        return false;
    }

    private boolean dfpCustomCrossImageInterstitialShow() {
        final Activity activity = CustomActivityManager.getInstance().getTopActivity();
        if (activity != null && isLoaded()) {

            // Same on-disk check as the video path, using the bean registered during preload.
            if (!checkCrossAds()) {
                return false;
            }

            BaseApplication.runOnUiThread(new Runnable() {
                public void run() {
                    bLoaded = false;

                    Intent intent = new Intent(activity, DfpCustomCrossImageInterstitialActivity.class);
                    intent.putExtra("UNIT_ID", getAdUnitId());
                    activity.startActivity(intent);
                }
            });

            return true;
        }
        return false;
    }

    /**
     * Label used in the download logs. Unknown flags give an empty string.
     */
    private String getCustomCrossAdLog(int adFlag) {
        String log = "";
        switch (adFlag) {
            case 1:
                log = "Banner custom image ";
                break;
            case 2:
                log = "Interstitial custom image ";
                break;
            case 3:
                log = "Video custom image ";
                break;
            case 4:
                log = "Video Interstitial Card custom image ";
                break;
        }
        return log;
    }

    /**
     * Dismissal maps to a close type. For rewarded ads it is SKIPPED unless the reward callback
     * ran. The impression counts as the open, which also cancels the show timeout. A failed show
     * only calls super, so the timeout task reports it.
     */
    private   FullScreenContentCallback getGoogleAdsListener() {
        if (googleAdsListener == null) {
            googleAdsListener = new FullScreenContentCallback() {
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();

                    if (!isRewardAd()) {
                        dealWithAdClosed(AdCloseType.COMPLETED);
                    }
                    else {
                        dealWithAdClosed(bSkippedRewardAd ? AdCloseType.SKIPPED : AdCloseType.COMPLETED);
                    }
                }

                /**
                 * 当GMA显示出来后，很快就会走到此回调，这时候，可以认为广告被展示了（被用户看到了）
                 */
                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    TLog.d(TAG, "GMA callback: onAdImpression, "+ getAdUnitId());

                    dealWithAdOpened();
                }

                @Override
                public void onAdClicked() {
                    dealWithAdClicked();
                }
            };
        }
        return googleAdsListener;
    }

    /**
     * Ad type, not vendor, marks an ad as rewarded.
     */
    private boolean isRewardAd() {
        return getAdType() == AdType.AdTypeRewardedAds;
    }

    /**
     * Only the "click" event acts: its data goes to openAppStore and an ads_clicked event is sent.
     * Other names and an empty name are ignored.
     */
    @Override
    public void onAppEvent(String name, String data) {
        if (!TextUtils.isEmpty(name) && name.equals("click")) {
            AppUtils.openAppStore(mContext, data);
            AdsMsg.sendAdsEvent("ads_clicked", getAdUnitId());
        }
    }

    /**
     * Hands the container size and this instance to AdsManager after every failure.
     */
    private void cache2Queue() {
        int size = mInterstitialContainer.size();
        AdsManager.getInstance().cacheToQueue(size, SingleInterstitial.this);
    }

    private void dealWithAdFailed(String error) {
        // The validity stamp is reset first. Both listeners are notified, then the in-flight count
        // is lowered and the instance is handed to the queue. The count drops once per failure
        // callback.
        resetAdVaildCounter();

        TLog.i(TAG, "Ad_"+ (getIndex()+1) +" Failed, ==> Case: [failed, request reason: "+ getRequestReason() +"], Ad Unit id = "+ getAdUnitId() +"\nerror = "+ error+", priority = "+ (getIndex()+1));
        if (mAdsListener != null) {
            mAdsListener.onAdsFailed(getAdType(), AdsErrorCode.NETWORK_NO_FILL);
        }

        if (mkInnerInterstitialListener != null) {
            mkInnerInterstitialListener.onInterstitialAdFailedToLoad(SingleInterstitial.this, error);
        }

        mLoadingCount --;
        cache2Queue();
    }

    /**
     * The reward goes only to an ExtendedAdsListener. dealWithAdClosed passes amount 1 when
     * completed and 0 when skipped.
     */
    private void dealWithAdReward(int amount, boolean bSkipped) {
        if (bSkipped) {
            TLog.i(TAG, "用户跳过了Reward Ad:"+ getAdUnitId());
        }

        if (mAdsListener != null && mAdsListener instanceof ExtendedAdsListener) {
            ((ExtendedAdsListener)mAdsListener).onRewarded(getAdUnitId(), amount, bSkipped);
            TLog.i(TAG, "用户获奖状态：skipped == "+ bSkipped);
        }
    }

    private void dealWithAdLoaded() {

        TLog.i(TAG, "Ad_"+ (getIndex()+1) +" Loaded. ==> Case: [loaded reason: "+ " "+ getRequestReason() + "], priority = "+ (getIndex()+1)+", Ad Unit id = "+ getAdUnitId());
        // The flag is set before listeners run, so an immediate isLoaded or show from onAdsLoaded
        // already sees the ad as ready.
        bLoaded = true;

        updateAdValidCounter();

        if (mAdsListener != null) {
            mAdsListener.onAdsLoaded(getAdType());
        }
        AdsMsg.sendAdsEvent("ads_loaded", getAdUnitId());

        // A pending reload timer is no longer needed once an ad is ready.
        cancelReloadTimer();
        mLoadingCount --;
    }

    private void dealWithAdClicked() {

        TLog.i(TAG, "Ad_"+ (getIndex()+1) +" Clicked. priority = "+ (getIndex()+1) +", Ad Unit id = "+ getAdUnitId());
        if (mAdsListener != null) {
            mAdsListener.onAdsClicked(getAdType());
        }
        AdsMsg.sendAdsEvent("ads_clicked", getAdUnitId());

    }

    private void dealWithAdOpened() {

        TLog.i(TAG, "Ad_"+ (getIndex()+1) +" Opened. priority = "+ (getIndex()+1) +", Ad Unit id= "+ getAdUnitId());
        // From here until close, new requests are refused as "is showing".
        bShowing = true;

        if (mkInnerInterstitialListener != null)
            mkInnerInterstitialListener.onInterstitialAdOpened(SingleInterstitial.this);

        if (mAdsListener != null && mAdsListener instanceof ExtendedAdsListener)
            ((ExtendedAdsListener)mAdsListener).onAdsExpandedWithInfo(getAdType(), this);

        // The promo vendor does not send ads_showed from here.
        if (getVendor() != AdVendor.DFP_CUSTOM_PROMO) {
            Bundle data = new Bundle();
            data.putString("is_new_creative", 1+ "");
            AdsMsg.sendAdsEventWithExtra("ads_showed", getAdUnitId(), data);
        }


        // The impression ends the show timeout and removes the lock mask.
        cancelShowVideoTimeoutTimer();
    }

    private void dealWithAdClosed(AdCloseType adCloseType) {
        // A close re-activates a paused instance, so requests are allowed again.
        if (!isActive()) {
            bActive = true;
        }

        // Readiness, validity and showing are cleared before any callback, so listeners that react
        // to the close can request a new ad.
        bLoaded = false;
        resetAdVaildCounter();
        bShowing = false;

        TLog.i(TAG, "Ad_"+ (getIndex()+1) +" closed. priority = "+ (getIndex()+1) +", Ad Unit id = "+ getAdUnitId()+ ",bLoaded = "+bLoaded);

        if (isRewardAd()) {
            boolean bSkipped = adCloseType == AdCloseType.SKIPPED;
            dealWithAdReward(!bSkipped ? 1 : 0, bSkipped);
        }

        // The listeners are told 300 ms later on the main looper, while the timeout and mask are
        // cancelled at once.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mkInnerInterstitialListener != null)
                    mkInnerInterstitialListener.onInterstitialAdClosed(SingleInterstitial.this);

                if (mAdsListener != null)
                    mAdsListener.onAdsCollapsed(getAdType());
            }
        }, 300);

        cancelShowVideoTimeoutTimer();

    }

    /**
     * Constant false; isAdVaild is not consulted.
     */
    public boolean isAdExpired() {
      return false;
    }

    /**
     * Setter order is free, but everything initMkAdAdapter reads (prefix, id, vendor, extra, type)
     * must be set before build().
     */
    public static class Builder {
        private SingleInterstitial P;

        public Builder(Context context) {
            P = new SingleInterstitial(context);
        }

        public Builder setAdListener(AdsListener listener) {
            P.setAdsListener(listener);
            return this;
        }

        public Builder setMkCustomInterstitialListener(MkInnerInterstitialListener listener) {
            P.setMkInnerInterstitialListener(listener);
            return this;
        }

        public Builder setAdVendor(AdVendor vendor) {
            P.setAdVendor(vendor);
            return this;
        }

        public Builder setAdID(String adID) {
            P.setAdUnitID(adID);
            return this;
        }

        public Builder setExtra(String extra) {
            P.setExtra(extra);
            return this;
        }

        public Builder setIndex(int index) {
            P.setIndex(index);
            return this;
        }

        public Builder setContainer(@NonNull List<SingleInterstitial> container) {
            P.setInterstitialContainer(container);
            return this;
        }

        public Builder setAdType(AdType adType) {
            P.setAdType(adType);
            return this;
        }

        public Builder setAdPrefix(String adPrefix) {
            P.setAdPrefix(adPrefix);
            return this;
        }

        public SingleInterstitial build() {
            // The tag depends on the ad type, so it is fixed here rather than in the constructor.
            P.TAG = getLogTag(P);
            P.initMkAdAdapter();
            return P;
        }

    }

    /**
     * Called when the native activity reports an impression, which marks the ad as shown and
     * cancels the show timeout.
     */
    @Override
    public void onAdmobNativeAdsImpression(String id) {
        dealWithAdOpened();
    }

    @Override
    public void onAdmobNatvieAdsClose(String id) {
        // The close is handled first, then the native bean is removed from the bridge by the id
        // the activity used.
        dealWithAdClosed(AdCloseType.COMPLETED);
        AdmobNativeBridge.getInstance().removeNativeBean(id);
    }

    @Override
    public void onCustomCrossAdsImpression(String id) {
        TLog.d(TAG, "Cross Promo callback: onCustomCrossAdsImpression,"+ id);
        dealWithAdOpened();
    }

    @Override
    public void onCustomCrossAdsClick(String id) {
        dealWithAdClicked();
    }

    @Override
    public void onCustomCrossAdsClose(String id) {
        // With a current promo, the manager is asked to pick the next one and the close is handled
        // here without clearing bLoaded; the promo listener updates readiness. A rewarded promo
        // always counts as completed with amount 1. Without a promo, and for every other vendor,
        // the standard close runs and the bean is removed.
        if (getVendor() == AdVendor.DFP_CUSTOM_PROMO) {
            if (mCurrentDfpCustomPromo != null) {
                PromoAdCreativeManager.getInstance().notifyUpdatePromoAdCreativeByKey(getAdUnitId());

                if (!isActive()) {
                    bActive = true;
                }

                bShowing = false;
                TLog.i(TAG, "Ad_"+ (getIndex()+1) +" closed . priority = "+ (getIndex()+1) +", Ad Unit id = "+ getAdUnitId());

                if (isRewardAd()) {
                    dealWithAdReward(1, false);
                }

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mkInnerInterstitialListener != null)
                            mkInnerInterstitialListener.onInterstitialAdClosed(SingleInterstitial.this);

                        if (mAdsListener != null)
                            mAdsListener.onAdsCollapsed(getAdType());
                    }
                }, 300);

                cancelShowVideoTimeoutTimer();

            }
            else {
                dealWithAdClosed(AdCloseType.COMPLETED);
                DfpCustomCrossAdBridge.getInstance().removeNativeBean(id);
            }
        }
        else {
            dealWithAdClosed(AdCloseType.COMPLETED);
            DfpCustomCrossAdBridge.getInstance().removeNativeBean(id);
        }
    }

    private void initAdmobInterstitial() {
    }

    private void initDfpInterstitial() {
    }

    private void syncCachedPromoJsonData() {
    }

}
