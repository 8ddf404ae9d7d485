/*
 * Presents several house interstitial ad units as one interstitial. The unit ids are read from a
 * comma-separated list, taken from the remote config when one exists and otherwise from manifest
 * metadata. Each id is wrapped in a SingleInterstitial, kept in list order, and preloaded one
 * second apart on the main looper; showing picks the first unit that is loaded and not expired.
 * Callbacks from each unit trigger reloads: closing reloads the same unit, and a failed open
 * preloads another one. Activity lifecycle callbacks pause every unit when the app goes to the
 * background and resume them when it returns.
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

public class MkMultipleHouseInterstitials extends  BaseInterstitial implements MkInnerInterstitialListener, Application.ActivityLifecycleCallbacks {
    private static String TAG = "HouseLog";
    /**
     * Shared singleton; onDestroy resets it to null, so the next getInstance call builds a fresh
     * object that registers its lifecycle callbacks again.
     */
    private static MkMultipleHouseInterstitials instance;
    /**
     * Filled in step with mInterstitialAds inside initIds, so an entry and the unit built from it
     * always sit at the same position in their lists.
     */
    private List<AdUnitEntry> mAdUnitIDs = new ArrayList<>();
    private List<SingleInterstitial> mInterstitialAds = new ArrayList<>();
    /**
     * Makes initIds run once, so repeated initInterstitial or preload calls do not rebuild units.
     */
    private boolean bInited = false;
    /**
     * Counts staggered preload messages as they are handled and is never reset. With 3 units, the
     * third message brings it to 3 and starts the queue timer; a second preload round pushes it to
     * 4, 5, 6, which never equals 3, so the timer starts only once.
     */
    private int mInitPreloadFinishedCounter = 0;

    /**
     * Lifecycle callbacks are registered only when the SDK already holds an Application; otherwise
     * pause and resume never reach the units.
     */
    private MkMultipleHouseInterstitials() {
        if (MkSDK.getInstance().getApplication() != null) {
            MkSDK.getInstance().getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    private MkMultipleHouseInterstitials(Context context) {
        super(context);
        if (MkSDK.getInstance().getApplication() != null) {
            MkSDK.getInstance().getApplication().registerActivityLifecycleCallbacks(this);
        }

    }
    /**
     * @deprecated
     * 请使用getInstance()
     */
    @Deprecated
    public static MkMultipleHouseInterstitials getInstance(Context context) {
        if (instance == null) {
            instance = new MkMultipleHouseInterstitials(context);
        }
        return instance;
    }

    /**
     * Double-checked creation under the class lock so concurrent first calls build a single
     * instance.
     */
    public static MkMultipleHouseInterstitials getInstance() {
        if (instance == null) {
            synchronized (MkMultipleHouseInterstitials.class) {
                if (instance == null) {
                    instance = new MkMultipleHouseInterstitials();
                }
            }
        }
        return instance;
    }

    @Override
    public void setAdsListener(AdsListener adsListener) {
        super.setAdsListener(adsListener);
        // Units built later pick up the listener field when they are constructed in initIds, so
        // only existing units need it forwarded here.
        if (isInterstitialArrayAviable()) {
            for (SingleInterstitial ad : mInterstitialAds) {
                ad.setAdsListener(adsListener);
            }
        }
    }

    private int getAdsCount() {
        return mAdUnitIDs.size();
    }

    /**
     * Returns the position of the first loaded, unexpired unit, or 0 when none is ready, so a 0
     * result alone does not prove unit 0 can show.
     */
    private int getPriorityIndex() {
        if(isInterstitialArrayAviable()){
            for (int index = 0; index < mInterstitialAds.size(); index ++) {
                SingleInterstitial interstitial = mInterstitialAds.get(index);
                if ( interstitial.isLoaded() &&
                        !interstitial.isAdExpired()) {
                    return index;
                }
            }
        }
        return 0;
    }

    private void initIds() {
        Context appContext = CustomActivityManager.getInstance().getApplicationContext();
        String adUnitIds = null;
        // In test-ads mode no id list is read, so no units are created.
        if (AppUtils.isTestAds(appContext)) {
            adUnitIds = null;
        } else {
            getAdsCount();
            // The metadata key depends on tablet versus phone, and the same choice picks which
            // remote-config list to use.
            String interstitialAdUnitMetaData = AppUtils.isTablet(appContext) ? "Pad House Interstitial" : "Phone House Interstitial";

            AdsRemoteConfig remoteConfig = AdsManager.getInstance().getRemoteConfig();
            adUnitIds = AppUtils.getMetaData(appContext, interstitialAdUnitMetaData);
            // Whenever a remote config exists, its list replaces the metadata value even if it is
            // null, which leaves no units at all.
            if (remoteConfig != null) {
                if (AppUtils.isTablet(appContext)) {
                    adUnitIds = remoteConfig.getPadHouseInterstitialIds();
                } else {
                    adUnitIds = remoteConfig.getPhoneHouseInterstitialIds();
                }
            }
        }
        if (adUnitIds != null) {
            // Ids are trimmed, and empty or already-seen ids are skipped. For "a, b,,a" the split
            // gives 4 parts but only units a and b are built, with indices 0 and 1.
            String[] units = adUnitIds.split(",");
            if (units != null) {
                int i = 0;
                for (i = 0; i < units.length; i++) {
                    String ID = units[i].trim();
                    TLog.d(TAG, "Initiate: Ad unit[" + i + "] = " + ID);
                    if (!TextUtils.isEmpty(ID) && mAdUnitIDs != null) {
                        if (!isAdUnitContained(ID)) {
                            AdUnitEntry entry = AdUnitEntry.createAdUnitEntry(ID);
                            mAdUnitIDs.add(entry);
                            SingleInterstitial interstitial = new SingleInterstitial.Builder(appContext)
                                    .setAdListener(adsListener)
                                    .setMkCustomInterstitialListener(this)
                                    .setAdVendor(entry.getVendor())
                                    .setAdID(entry.getAdUnitId())
                                    .setIndex(i)
                                    .setContainer(mInterstitialAds)
                                    .setExtra(entry.getExtra())
                                    .setAdPrefix(entry.getPrefix())
                                    .setAdType(AdType.AdTypeHouseInterstitialAds)
                                    .build();
                            mInterstitialAds.add(interstitial);
                        }
                    }
                }

                // A skipped part leaves a gap in the indices: with "a,,b" unit b is built with
                // index 2. Renumbering sets it to 1, so getIndex matches the list position that
                // getNextAdToLoad compares against.
                if (mInterstitialAds.size() != units.length) {
                    //Some ad units were skipped, so the indexes should be refreshed
                    for (i = 0; i < mInterstitialAds.size(); i++) {
                        SingleInterstitial interstitial = mInterstitialAds.get(i);
                        if (interstitial != null) {
                            interstitial.setIndex(i);
                        }
                    }
                }
            }
        }
    }

    private boolean isAdUnitContained(String adunitID) {
        // An empty id counts as already present, so callers reject it.
        if (TextUtils.isEmpty(adunitID)) {
            return true;
        }

        if (mAdUnitIDs != null) {
            int size = mAdUnitIDs.size();
            for (int i = 0; i < size; i++) {
                AdUnitEntry entry = mAdUnitIDs.get(i);
                if (entry != null && adunitID.equals(entry.getAdUnitId())) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void initInterstitial() {
        if (!bInited) {
            // Builds the units before the handler exists; preload relies on both being ready.
            initIds();
            bInited = true;
        }
        if (mReloadHandler == null) {
            // Main-looper handler; message 60101 carries the SingleInterstitial to preload, so
            // every staggered preload runs on the UI thread.
            mReloadHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 60101: {
                            if (msg.obj instanceof SingleInterstitial) {
                                SingleInterstitial interstitial = (SingleInterstitial) msg.obj;
                                interstitial.preload("initiate");

                                //刚刚初始化的时候，所有广告均依次预加载完一次后，只开启一次队列请求timer
                                mInitPreloadFinishedCounter++;
                                // Starts the house-interstitial queue timer only after every unit
                                // has made its first preload.
                                if (mInterstitialAds != null && mInitPreloadFinishedCounter == mInterstitialAds.size()) {
                                    TLog.d(TAG,"Start House Interstitial queue timer");
                                    AdsManager.getInstance().startQueueTimer(AdsManager.AD_HOUSE_INTERSITIAL);
                                }
                            }
                        }
                        break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    @Override
    public void preload() {
        // Ensures the units and the handler exist before any messages are posted.
        initInterstitial();
        if (isInterstitialArrayAviable()) {
            //将所有支持的广告依次加入到预加载队列中
            for (int index = 0 ; index < mInterstitialAds.size();index++) {
                Message msg = mReloadHandler.obtainMessage();
                msg.obj = mInterstitialAds.get(index);
                msg.what = 60101;
                // Unit i is delayed i * 1000 ms: the first loads at once, the second after 1 s,
                // the third after 2 s.
                mReloadHandler.sendMessageDelayed(msg, index * 1000);
            }
        }
    }

    /**
     * Scans from the start, not from curIdx + 1, and returns the first unit that is unloaded or
     * expired, other than curIdx. For [A loaded, B at curIdx 1, C unloaded] it returns C; if A has
     * expired, it returns A.
     */
    private SingleInterstitial getNextAdToLoad(int curIdx) {
        for (int index = 0; index < mInterstitialAds.size(); index++) {
            SingleInterstitial interstitial = mInterstitialAds.get(index);
            //如果此广告是已经load但是还没有过期的，那么这时候不请求此广告。
            if ((!interstitial.isLoaded() || interstitial.isAdExpired()) && index != curIdx) {
                return interstitial;
            }
        }

        //所有广告都在正常使用中
        return null;
    }

    @Override
    public boolean isPreloaded() {
        return isLoad();
    }
    @Override
    public boolean isLoad() {
        if(isInterstitialArrayAviable()){
            for (int index =0 ; index < mInterstitialAds.size(); index ++) {
                SingleInterstitial interstitial = mInterstitialAds.get(index);
                if (interstitial.isLoaded() && !interstitial.isAdExpired()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean show() {
        // Returns before any show event is sent when no unit is ready.
        if(!isLoad()){
            return false;
        }

        // While a unit is on screen, it reports show_exist and returns true without opening a
        // second one.
        if (isAdsShowing) {
            AdsMsg.sendCallAdsShowEvent("show_exist");
            return true;
        }

        // Walks the units in priority order and shows the first ready one, returning its result.
        // Loaded but expired units passed before it get an "Expired" preload as the loop goes by.
        if(isInterstitialArrayAviable()){
            for (int index = 0; index < mInterstitialAds.size(); index ++) {
                SingleInterstitial interstitial = mInterstitialAds.get(index);
                if (interstitial != null && interstitial.isLoaded() && !interstitial.isAdExpired()) {
                    boolean ret = interstitial.show();
                    if (!ret) {
                        AdsMsg.sendCallAdsShowEvent("loaded_failed");
                    } else {

                        AdsMsg.sendCallAdsShowEvent(null);
                    }

                    return ret;
                }
                if (interstitial.isLoaded() && interstitial.isAdExpired()) {
                    interstitial.preload("Expired");
                }
            }
        }

        // Reached only when the loop finds no ready unit even though isLoad said one existed.
        AdsMsg.sendCallAdsShowEvent("loaded_failed");

        return false;
    }

    @Override
    public void setAutoShow(boolean auto) {
        isAutoShow = auto;
    }

    @Override
    public boolean isAutoShow() {
        return isAutoShow;
    }

    @Override
    public void onDestroy() {
        // Staggered preloads still queued must not reach the destroyed ads.
        if (mReloadHandler != null) {
            mReloadHandler.removeCallbacksAndMessages(null);
        }
        if ( mInterstitialAds != null ) {
            // Each unit is destroyed before the list is dropped, so none is left holding ad
            // resources.
            for (SingleInterstitial interstitial : mInterstitialAds) {
                interstitial.destroy();
            }
            mInterstitialAds.clear();
            mInterstitialAds = null;
        }
        if (MkSDK.getInstance().getApplication() != null) {
            MkSDK.getInstance().getApplication().unregisterActivityLifecycleCallbacks(this);
        }
        // Clearing the singleton lets getInstance rebuild everything from scratch.
        instance = null;

    }

    @Override
    public void recoveryRequests() {
        for (SingleInterstitial interstitial : mInterstitialAds) {
            interstitial.recoveryRequests();
        }
    }

    @Override
    public void interruptRequests() {
        for (SingleInterstitial interstitial : mInterstitialAds) {
            interstitial.interruptRequests();
        }
    }

    @Override
    public void onInterstitialAdOpened(SingleInterstitial singleInterstitial) {
        // Records which unit opened and blocks further show calls until it closes or fails.
        setAdId(singleInterstitial.getAdUnitId());
        isAdsShowing = true;
    }

    @Override
    public void onInterstitialAdOpenedFailed(SingleInterstitial singleInterstitial) {
        //当前广告打开失败，需要预加载下一个广告
        isAdsShowing = false;
        // A failed open preloads a different unit rather than retrying the same one.
        adFailedEventTriggerNextPriorityLogic(singleInterstitial);
    }

    @Override
    public synchronized void onInterstitialAdFailedToLoad(SingleInterstitial singleInterstitial, String  errorMsg) {

    }

    @Override
    public void onInterstitialAdLoaded(SingleInterstitial singleInterstitial) {

    }

    @Override
    public void onInterstitialAdClosed(SingleInterstitial singleInterstitial) {
        isAdsShowing = false;

        // Only the closed unit is requested again; other units are left alone.
        adCloseEventTriggerNextPriorityLogic(singleInterstitial);
    }

    @Override
    public void onInterstitialAdLeftApplication(SingleInterstitial singleInterstitial) {

    }

    private void adCloseEventTriggerNextPriorityLogic(SingleInterstitial curSingleInterstitial) {
        //广告关闭后，立即重新请求此广告，不再请求其它广告
        if(!isInterstitialArrayAviable()){
            return;
        }
        if(curSingleInterstitial == null){
            return;
        }
        // The log numbers units from 1, so Ad_1 is index 0.
        TLog.i(TAG, "Ad_"+(curSingleInterstitial.getIndex()+1) + " *Closed*,trigger to request itself one more time right now!");
        curSingleInterstitial.preload("ads_closed");
    }

    private void adFailedEventTriggerNextPriorityLogic(SingleInterstitial curSingleInterstitial) {
        //此广告是在展示中的失败，需要直接获取下一级的广告，进行预加载
        if(!isInterstitialArrayAviable()){
            return;
        }

        if(curSingleInterstitial == null){
            return;
        }
        // Passing the failed unit's index keeps getNextAdToLoad from choosing that same unit.
        SingleInterstitial singleInterstitial = getNextAdToLoad(curSingleInterstitial.getIndex());
        if (singleInterstitial != null) {
            if (!singleInterstitial.isLoaded() || singleInterstitial.isAdExpired()) {
                TLog.d(TAG, "Ad_"+(curSingleInterstitial.getIndex()+1) + " *Failed*,trigger to request Ad_"+(singleInterstitial.getIndex() + 1 ));
                // The preload reason names the chosen unit with its one-based number.
                singleInterstitial.preload("show time out, request next ad_" + (singleInterstitial.getIndex() + 1));
            }
        }
    }

    private SingleInterstitial getNextSingleInterstitialByVendor(SingleInterstitial curSingleInterstitial, int curVendor) {
        return null;
    }

    private boolean isInterstitialArrayAviable(){
         // Guards loops that must skip both the state after onDestroy (null) and the state where
         // no ids were configured (empty).
         return mInterstitialAds != null && !mInterstitialAds.isEmpty();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        //是否需要恢复后台原生广告请求，例如从原生广告返回当前应用
        if (!CustomActivityManager.getInstance().resumeFromInAppActivity(activity)) {
            if (bInited) {
                TLog.d(TAG, "Native App Resumed,resume all interstitial ads");
                for (SingleInterstitial interstitial : mInterstitialAds) {
                    if (interstitial != null) {
                        if (!interstitial.isShowing()) {
                            interstitial.resume();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Stopping one activity pauses the units only when CustomActivityManager reports the whole
        // app in the background.
        if (CustomActivityManager.getInstance().isAppBackground()) {
            TLog.d(TAG, "App Paused,pause all interstitial ads");
            for (SingleInterstitial interstitial : mInterstitialAds) {
                if (interstitial != null) {
                    interstitial.pause();
                }
            }
        }
    }
}
