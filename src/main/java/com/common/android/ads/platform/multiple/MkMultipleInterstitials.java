/*
 * Combines several interstitial ad units into one singleton that acts as a single interstitial.
 * initInterstitial parses a comma-separated id list once and builds one SingleInterstitial per
 * unique id, kept in priority order. preload posts staggered messages to a main-looper handler,
 * which preloads each ad and starts the queue timer once every ad has been asked to load. show()
 * displays the first loaded, unexpired ad, and the per-ad callbacks drive reloading: a closed ad
 * reloads itself and a failed open requests another unloaded ad. Activity lifecycle callbacks
 * pause all ads when the app goes to the background and resume them when it returns.
 */
package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsManager;
import com.common.android.ads.AdsRemoteConfig;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MkSDK;
import com.common.android.utils.TLog;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains multiple normal single interstitial ads.
 *
 */
public class MkMultipleInterstitials extends BaseInterstitial implements MkInnerInterstitialListener, Application.ActivityLifecycleCallbacks {

    /**
     * Shared singleton, set to null by onDestroy so that the next getInstance call builds a fresh
     * object.
     */
    private static MkMultipleInterstitials instance;

    private static String TAG = "InterstitialLog";

    /**
     * Grows in step with mInterstitialAds inside initIds, so both lists hold the same unit at the
     * same position; used for duplicate checks and the unit count.
     */
    private List<AdUnitEntry> mAdUnitIDs = new ArrayList<>();
    /**
     * List position is priority: show() and getPriorityIndex scan from index 0 and take the first
     * ready ad.
     */
    private List<SingleInterstitial> mInterstitialAds = new ArrayList<>();

    /**
     * Guards initIds so the id list is parsed only once; onActivityResumed also touches the ads
     * only after it is set.
     */
    private boolean bInited = false;//是否已经初始化过


    /**
     * Counts handler messages that have started a preload; the queue timer starts when it equals
     * the number of ads. It is never reset.
     */
    private int mInitPreloadFinishedCounter = 0;

    /**
     * Lifecycle callbacks are registered only when the SDK already holds an Application; otherwise
     * pause and resume never reach the ads.
     */
    private MkMultipleInterstitials() {
        if(MkSDK.getInstance().getApplication() != null){
            MkSDK.getInstance().getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    private MkMultipleInterstitials(Context context) {
        super(context);
        if(MkSDK.getInstance().getApplication() != null){
            MkSDK.getInstance().getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Not synchronized, unlike getInstance(); ctx is used only by the call that creates the
     * instance.
     */
    @Deprecated
    public static MkMultipleInterstitials getInstance(Context ctx) {
        if (instance == null) {
            instance = new MkMultipleInterstitials(ctx);
        }
        return instance;
    }

    /**
     * Double-checked locking so that concurrent first calls build one instance.
     */
    public static MkMultipleInterstitials getInstance() {
        if (instance == null) {
            synchronized (MkMultipleInterstitials.class) {
                if (instance == null) {
                    instance = new MkMultipleInterstitials();
                }
            }
        }
        return instance;
    }


    @Override
    public void setAdsListener(AdsListener adsl) {
        // Ads built later get adsListener through the builder in initIds, so this loop only
        // updates ads that already exist.
        super.setAdsListener(adsl);

        if (isInterstitialArrayAviable()) {
            for (SingleInterstitial ai : mInterstitialAds) {
                ai.setAdsListener(adsl);
            }
        }
    }

    private int getAdsCount() {
        return mAdUnitIDs.size();
    }

    /**
     * Returns 0 both when the first ad is ready and when no ad is ready, so callers cannot tell
     * these cases apart from the result.
     */
    private int getPriorityIndex() {
        if (isInterstitialArrayAviable()) {
            for (int i = 0; i < mInterstitialAds.size(); i++) {
                SingleInterstitial ai = mInterstitialAds.get(i);
                if (ai.isLoaded() && !ai.isAdExpired()) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Picks the id source: nothing in test-ads mode, otherwise manifest meta-data under a tablet
     * or phone key. When a remote config exists, its value replaces the meta-data value, whatever
     * that value is.
     */
    private void initIds() {
        Context ctx = CustomActivityManager.getInstance().getApplicationContext();


        String interstitialUnitIds = null;
        if (AppUtils.isTestAds(ctx)) {
            interstitialUnitIds = null;
        } else {
            getAdsCount();
            String key = "";
            if (AppUtils.isTablet(ctx)) {
                key = "Pad Interstitial";
            } else {
                key = "Phone Interstitial";
            }

            // Get ad unit ids from ads remote config
            AdsRemoteConfig config = AdsManager.getInstance().getRemoteConfig();
            // Get ads ids from meta
            interstitialUnitIds = AppUtils.getMetaData(ctx, key);
            if (config != null) {
                if (AppUtils.isTablet(ctx)) {
                    interstitialUnitIds = config.getPadInterstitialIds();
                } else {
                    interstitialUnitIds = config.getPhoneInterstitialIds();
                }
            }
        }
        // A null id list (test mode, or a config returning null) leaves both lists empty, so every
        // later loop and isLoad see no ads.
        if (interstitialUnitIds != null) {

            String[] ids = interstitialUnitIds.split(",");

            if (ids != null) {
                for (int i = 0; i < ids.length; i++) {
                    String adid = ids[i].trim();
                    TLog.d(TAG, "Initiate: Ad unit[" + i + "] = " + adid);

                    // Blank entries and repeats are skipped. Example: ",a,b,a" gives ads for "a"
                    // with index 1 and "b" with index 2, and the check below renumbers them to 0
                    // and 1.
                    if (TextUtils.isEmpty(adid) || mAdUnitIDs == null || isAdUnitContained(adid))
                        continue;
                    AdUnitEntry entry = AdUnitEntry.createAdUnitEntry(adid);

                    mAdUnitIDs.add(entry);
                    // Each ad reports to this object through the inner listener and receives a
                    // reference to the shared list; vendor, prefix and extra come from parsing the
                    // id entry.
                    SingleInterstitial ai = new SingleInterstitial.Builder(ctx).setAdListener(adsListener).setMkCustomInterstitialListener(this).setAdVendor(entry.getVendor()).setAdID(entry.getAdUnitId())
                            .setIndex(i).setAdPrefix(entry.getPrefix()).setExtra(entry.getExtra()).setContainer(mInterstitialAds)
                            .setAdType(AdType.AdTypeInterstitialAds).build();
                    mInterstitialAds.add(ai);
                }


                // When some ids were skipped, reset the index of each ad in mInterstitialAds
                if (mInterstitialAds.size() != ids.length) {
                    for (int i = 0; i < mInterstitialAds.size(); i++) {
                        SingleInterstitial ai = mInterstitialAds.get(i);
                        if (ai != null) {
                            ai.setIndex(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * An empty id counts as contained, so the caller skips it; otherwise a linear scan compares
     * unit ids.
     */
    private boolean isAdUnitContained(String adUnitId) {

        if (TextUtils.isEmpty(adUnitId)) return true;

        if (mAdUnitIDs != null) {
            int counts = mAdUnitIDs.size();

            for (int i = 0; i < counts; i++) {
                AdUnitEntry entry = mAdUnitIDs.get(i);
                if (entry != null && adUnitId.equals(entry.getAdUnitId())) {
                    return true;
                }
            }
        }


        return false;
    }


    /**
     * Safe to call repeatedly: ids are parsed once and the handler is created once, on the main
     * looper, so preloads always run there.
     */
    @Override
    public void initInterstitial() {
        if (!bInited) {
            initIds();
            bInited = true;
        }
        if (mReloadHandler == null) {
            mReloadHandler = new Handler(Looper.getMainLooper()) {
                public void handleMessage(android.os.Message message) {
                    super.handleMessage(message);
                    // Only the message code posted by preload() with an ad as payload is handled;
                    // anything else passes through.
                    if (message.what == 60101 && message.obj instanceof SingleInterstitial) {
                        SingleInterstitial reloadInterstitialObject = (SingleInterstitial) message.obj;
                        // In the initiate process, the ads are preloaded one by one.
                        reloadInterstitialObject.preload("initiate");

                        // Counts each handled message, so calling preload() again pushes the
                        // counter past the list size and the timer is not started a second time.
                        mInitPreloadFinishedCounter++;

                        //If all interstitial instances begin preload, start the queue timer
                        if (mInterstitialAds != null && mInitPreloadFinishedCounter == mInterstitialAds.size()) {
                            TLog.d(TAG, "Start Interstitial queue timer");
                            AdsManager.getInstance().startQueueTimer(AdsManager.AD_INTERSTITIAL);
                        }
                    }
                }
            };
        }

    }

    /**
     * With three ads, messages fire at 0, 1000 and 2000 ms; the third one starts the queue timer.
     * initInterstitial runs first because the handler must exist before messages are posted.
     */
    @Override
    public void preload() {

        initInterstitial();

        if (isInterstitialArrayAviable()) {

            for (int i = 0; i < mInterstitialAds.size(); i++) {
                Message msg = mReloadHandler.obtainMessage();
                msg.obj = mInterstitialAds.get(i);
                msg.what = 60101;
                //delay each request by one more second than the previous one
                mReloadHandler.sendMessageDelayed(msg, i * 1000);
            }

        }
    }


    /**
     * Returns the first ad that is not loaded or has expired and whose list position differs from
     * curIndex, or null when every other ad is ready. Position and getIndex() match because
     * initIds renumbers ads after skipping ids.
     */
    private SingleInterstitial getNextAdToLoad(int curIndex) {

        SingleInterstitial adToLoad = null;

        for (int i = 0; i < mInterstitialAds.size(); i++) {
            SingleInterstitial ai = mInterstitialAds.get(i);
            if (!ai.isLoaded() || ai.isAdExpired()) {
                if (i != curIndex) {
                    adToLoad = ai;
                    break;
                }
            }
        }
        return adToLoad;
    }


    @Override
    public boolean isPreloaded() {

        return isLoad();
    }

    /**
     * True as soon as any ad is loaded and not expired; expired ads are not counted.
     */
    @Override
    public boolean isLoad() {
        if (isInterstitialArrayAviable()) {
            for (int i = 0; i < mInterstitialAds.size(); i++) {
                SingleInterstitial ai = mInterstitialAds.get(i);
                if (ai.isLoaded() && !ai.isAdExpired()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean show() {
        boolean showSucc;

        // Checking readiness first means an app with no ready ad gets false even if an ad is
        // currently on screen.
        if (!isLoad()) {
            return false;
        }
        // When an ad is already showing, only an event is reported and true is returned; no second
        // ad is shown.
        if (isAdsShowing == true) {
            AdsMsg.sendCallAdsShowEvent("show_exist");
            return true;
        }

        if (isInterstitialArrayAviable()) {
            for (int i = 0; i < mInterstitialAds.size(); i++) {
                SingleInterstitial ai = mInterstitialAds.get(i);
                if (ai != null && ai.isLoaded() && !ai.isAdExpired()) {
                    showSucc = ai.show();
                    if (!showSucc) {
                        AdsMsg.sendCallAdsShowEvent("loaded_failed");
                    } else {
                        AdsMsg.sendCallAdsShowEvent(null);
                    }
                    return showSucc;
                } else if (ai.isLoaded() && ai.isAdExpired()) {
                    ai.preload("Expired");
                }
            }
        }
        // Reached only if every ad stopped being ready between the isLoad check and the loop.
        AdsMsg.sendCallAdsShowEvent("loaded_failed");
        return false;
    }

    @Override
    public void setAutoShow(boolean autoshow) {
        isAutoShow = autoshow;
    }

    @Override
    public boolean isAutoShow() {
        return isAutoShow;
    }

    @Override
    public void onDestroy() {

        // Staggered preloads still queued must not reach the destroyed ads.
        if (mReloadHandler != null) {
            // Removing all queued messages keeps the staggered preloads from reaching destroyed
            // ads.
            mReloadHandler.removeCallbacksAndMessages(null);
        }
        if (mInterstitialAds != null) {
            for (SingleInterstitial i : mInterstitialAds) {
                i.destroy();
            }
            mInterstitialAds.clear();
            // The list becomes null, so the availability checks that use
            // isInterstitialArrayAviable treat this object as having no ads afterwards.
            mInterstitialAds = null;
        }
        if(MkSDK.getInstance().getApplication() != null){
            MkSDK.getInstance().getApplication().unregisterActivityLifecycleCallbacks(this);
        }
        // Clearing the singleton lets getInstance build a new, uninitialized instance with fresh
        // ids.
        instance = null;

    }

    @Override
    public void recoveryRequests() {
        // Forwards to every ad in list order; it reads mInterstitialAds directly, with no
        // availability check.
        for(SingleInterstitial i : mInterstitialAds){
            i.recoveryRequests();
        }
    }

    @Override
    public void interruptRequests() {
        for(SingleInterstitial i : mInterstitialAds){
            i.interruptRequests();
        }
    }

    @Override
    public void onInterstitialAdLeftApplication(SingleInterstitial singleInterstitial) {

    }

    @Override
    public void onInterstitialAdLoaded(SingleInterstitial singleInterstitial) {

    }

    @Override
    public void onInterstitialAdOpened(SingleInterstitial singleInterstitial) {
        // Records which unit is on screen and sets the showing flag that makes show() return
        // early.
        setAdId(singleInterstitial.getAdUnitId());
        isAdsShowing = true;
    }

    @Override
    public void onInterstitialAdOpenedFailed(SingleInterstitial singleInterstitial) {
        // A failed open clears the showing flag and passes the turn to another ad that still needs
        // loading.
        isAdsShowing = false;
        adFailedEventTriggerNextPriorityLogic(singleInterstitial);
    }

    @Override
    public void onInterstitialAdClosed(SingleInterstitial singleInterstitial) {
        // Clearing the flag before reloading lets the next show() call pick an ad again.
        isAdsShowing = false;
        adCloseEventTriggerNextPriorityLogic(singleInterstitial);
    }


    @Override
    public synchronized void onInterstitialAdFailedToLoad(SingleInterstitial singleInterstitial, String msg) {
    }

    /**
     * The closed ad was consumed, so it requests itself again at once to refill its priority slot.
     */
    private void adCloseEventTriggerNextPriorityLogic(SingleInterstitial singleInterstitial) {

        if (isInterstitialArrayAviable()) {
            if (singleInterstitial == null) {
                return;
            }
            TLog.i(TAG, "Ad_" + (singleInterstitial.getIndex() + 1) + " *Closed*,trigger to request itself one more time right now!");
            singleInterstitial.preload("ads_closed");
        }
    }

    /**
     * Loads the first other ad that is unloaded or expired, searching from the front of the list;
     * nothing happens when all others are ready.
     */
    private void adFailedEventTriggerNextPriorityLogic(SingleInterstitial singleInterstitial) {

        if (isInterstitialArrayAviable()) {
            if (singleInterstitial == null) {
                return;
            }
            SingleInterstitial reloadInterstitialObject = getNextAdToLoad(singleInterstitial.getIndex());
            if (reloadInterstitialObject != null && (!reloadInterstitialObject.isLoaded() || reloadInterstitialObject.isAdExpired())) {

                TLog.d(TAG, "Ad_" + (singleInterstitial.getIndex() + 1) + " *Failed*,trigger to request Ad_" + (reloadInterstitialObject.getIndex() + 1));

                reloadInterstitialObject.preload("show time out, request next ad_" + (reloadInterstitialObject.getIndex() + 1));
            }

        }

    }


    /**
     * Both null (after onDestroy) and empty (no ids parsed) count as unavailable.
     */
    private boolean isInterstitialArrayAviable() {

        return mInterstitialAds != null && (!mInterstitialAds.isEmpty());
    }


    private SingleInterstitial getNextSingleInterstitialByVendor(SingleInterstitial curSingleInterstitial, int vendor) {

        return null;
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Returns early when CustomActivityManager reports resumeFromInAppActivity for this
        // activity, so ads are not resumed in that case.
        if(CustomActivityManager.getInstance().resumeFromInAppActivity(activity)){
            return;
        }
        if(bInited){
            TLog.d(TAG, "Native App Resumed,resume all interstitial ads");
            for (SingleInterstitial i : mInterstitialAds) {
                // An ad that is on screen keeps its state; only hidden ads are resumed.
                if(!i.isShowing()){
                    i.resume();
                }
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Stopping an activity pauses the ads only when the whole app has moved to the background,
        // not on switches between activities.
        if(CustomActivityManager.getInstance().isAppBackground()){
            TLog.d(TAG, "App Paused,pause all interstitial ads");
            for (SingleInterstitial i : mInterstitialAds) {
                i.pause();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
