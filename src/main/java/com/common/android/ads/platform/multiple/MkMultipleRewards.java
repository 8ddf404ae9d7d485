/*
 * Keeps one process-wide list of rewarded ad slots, one SingleInterstitial per distinct ad unit id
 * read from remote config or app metadata, and exposes them as a single rewarded ad. preload()
 * builds the list once through initInterstitial(), then posts one delayed message per slot so the
 * requests go out one second apart; once every slot's message has run, the rewarded queue timer
 * starts. show() plays the first slot in list order that is loaded and not expired. Slot callbacks
 * keep isAdsShowing current and trigger reloads, while activity lifecycle callbacks pause and
 * resume the slots. onDestroy() tears everything down and clears the singleton.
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

public class MkMultipleRewards extends BaseInterstitial implements MkInnerInterstitialListener, Application.ActivityLifecycleCallbacks {

    private final static String TAG = "RewardedLog";
    /**
     * Kept in step with mRewardAds: each accepted id adds one entry here and one slot there, so
     * position i names the same unit in both lists.
     */
    private List<AdUnitEntry> mAdUnitIDs = new ArrayList<>();
    /**
     * List position is the slot's priority for show(); onDestroy sets this to null.
     */
    private List<SingleInterstitial> mRewardAds = new ArrayList<>();
    private static MkMultipleRewards instance = null;
    /**
     * Ensures initIds() parses the id string only once per instance.
     */
    private boolean bInited = false;
    /**
     * Counts staggered preload messages already handled; compared with the slot count to decide
     * when to start the queue timer.
     */
    private int mInitPreloadFinishedCounter = 0;


    /**
     * Lifecycle callbacks are only registered when MkSDK already holds an application; otherwise
     * the slots are never paused or resumed from here.
     */
    private MkMultipleRewards() {
        if (MkSDK.getInstance().getApplication() != null){
            MkSDK.getInstance().getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    private MkMultipleRewards(Context context){
        super(context);
        if (MkSDK.getInstance().getApplication() != null){
            MkSDK.getInstance().getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    @Deprecated
    public static MkMultipleRewards getInstance(Context context){
        if (instance == null) {
            instance = new MkMultipleRewards(context);
        }
        return instance;
    }

    public static MkMultipleRewards getInstance(){
        // Checks again inside the class lock so two threads racing here construct only one object.
        if (instance == null){
            synchronized (MkMultipleRewards.class){
                if (instance == null){
                    instance = new MkMultipleRewards();
                }
            }
        }
        return instance;
    }

    @Override
    public void setAdsListener(AdsListener adsListener) {
        // Slots that already exist get the listener here; slots built later by initIds take it
        // through the builder.
        super.setAdsListener(adsListener);
        if (isInterstitialArrayAviable()){
            for(SingleInterstitial iter : mRewardAds){
                iter.setAdsListener(adsListener);
            }
        }
    }

    private int getAdsCount(){
        return mAdUnitIDs.size();
    }

    private int getPriorityIndex(){
        // Returns the position of the first slot that is loaded and not expired, e.g. 1 for [not
        // loaded, loaded, loaded], or 0 when no slot is ready or the list is empty.
        if (isInterstitialArrayAviable()){
            for (int i = 0; i < mRewardAds.size(); i++) {
                SingleInterstitial singAds = mRewardAds.get(i);
                if (singAds.isLoaded() && !singAds.isAdExpired()){
                    return i;
                }
            }
        }
        return 0;
    }

    private void initIds() {
        String adids = null;
        Context con = CustomActivityManager.getInstance().getApplicationContext();

        // In test-ads mode the id string stays null, so no slots are built.
        if(AppUtils.isTestAds(con)){
            adids = null;
        }
        else{

            getAdsCount();
            String metaDataKey = AppUtils.isTablet(con) ? "Pad Rewarded" : "Phone Rewarded";

            AdsRemoteConfig remoteConfig = AdsManager.getInstance().getRemoteConfig();
            adids = AppUtils.getMetaData(con, metaDataKey);
            // A non-null remote config replaces the metadata value with its own result.
            if (remoteConfig != null){
                adids = remoteConfig.getAdsIds(con, AdType.AdTypeRewardedAds);
            }
        }

        if (adids != null){
            // E.g. " a,,b" gives three parts: "a" becomes slot index 0, the empty part is skipped,
            // and "b" is first given index 2, which the renumbering below changes to 1.
            String[] adunits = adids.split(",");
            if (adunits != null) {
                for (int pos = 0; pos < adunits.length; ++pos) {
                    String adunit = adunits[pos].trim();
                    TLog.d(TAG, "Initiate: Ad unit[" + pos + "] = " + adunit);
                    // isAdUnitContained also reports empty ids as present, so both empty and
                    // repeated ids are dropped here.
                    if (!TextUtils.isEmpty(adunit) && mAdUnitIDs != null && !isAdUnitContained(adunit)) {
                        AdUnitEntry ent = AdUnitEntry.createAdUnitEntry(adunit);
                        mAdUnitIDs.add(ent);

                        // The slot is told its position and given the shared mRewardAds list, and
                        // its open, close and failure callbacks come back to this object.
                        SingleInterstitial interstitial = new SingleInterstitial.Builder(con).
                                setAdListener(adsListener).
                                setMkCustomInterstitialListener(this).
                                setAdVendor(ent.getVendor()).
                                setAdID(ent.getAdUnitId()).
                                setIndex(pos).
                                setContainer(mRewardAds).
                                setExtra(ent.getExtra()).
                                setAdPrefix(ent.getPrefix()).
                                setAdType(AdType.AdTypeRewardedAds).
                                build();
                        mRewardAds.add(interstitial);
                    }
                }

                // Some units were skipped (empty or duplicate), so renumber the remaining ads
                if (mRewardAds.size() != adunits.length){
                    for (int posInner = 0; posInner < mRewardAds.size(); ++posInner){
                        SingleInterstitial tempInterstitial = mRewardAds.get(posInner);
                        if (tempInterstitial != null){
                            tempInterstitial.setIndex(posInner);
                        }
                    }
                }
            }
        }
    }

    /**
     * Empty ids count as already present; otherwise it scans the entries added so far, skipping
     * null ones, and compares ids by string equality.
     */
    private boolean isAdUnitContained(String adid){
        if (TextUtils.isEmpty(adid)){
            return true;
        }

        if (mAdUnitIDs != null){
            final int size = mAdUnitIDs.size();
            for (int i = 0; i < size; ++i){
                AdUnitEntry ent = mAdUnitIDs.get(i);
                if (ent == null){
                    continue;
                }
                if (adid.equals(ent.getAdUnitId())){
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void initInterstitial() {
        if (bInited == false) {
            // Need to call when init is needed, not in constructor
            initIds();
            bInited = true;
        }
        if (mReloadHandler == null) {
            // Bound to the main looper, so the staggered preloads and the counter update run on
            // the main thread whichever thread called preload().
            mReloadHandler =new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // 60101: delayed initial preload of one ad
                    if (msg.what == 60101 && msg.obj instanceof SingleInterstitial){
                        ((SingleInterstitial) msg.obj).preload("initiate");
                        mInitPreloadFinishedCounter++;
                        if (mRewardAds != null) {
                            // Starts the timer when the handled-message count equals the slot
                            // count; with three slots the third message, sent at 2000 ms, starts
                            // it.
                            if (mInitPreloadFinishedCounter == mRewardAds.size()) {
                                TLog.d(TAG, "Start Rewarded Ad queue timer");
                                AdsManager.getInstance().startQueueTimer(AdsManager.AD_REWARDED);
                            }
                        }
                    }
                }
            };
        }
    }

    @Override
    public void preload() {
        initInterstitial();
        //避免初始化时同时请求所有的广告
        if (isInterstitialArrayAviable()) {
            for (int pos = 0; pos < mRewardAds.size(); ++pos) {
                Message msg = mReloadHandler.obtainMessage();
                msg.obj = mRewardAds.get(pos);
                msg.what = 60101;
                // Slot at position pos is requested pos seconds after this call: 0, 1000 and 2000
                // ms for three slots.
                mReloadHandler.sendMessageDelayed(msg, pos*1000);
            }
        }
    }

    /**
     * Returns the first slot in list order that is not loaded or has expired, other than the one
     * at curIndex, or null if there is none. Comparing curIndex with list position works because
     * initIds makes each getIndex() equal its position.
     */
    private SingleInterstitial getNextAdToLoad(final int curIndex){
        for (int i = 0; i < mRewardAds.size(); i++) {
            SingleInterstitial singAds = mRewardAds.get(i);
            if (!singAds.isLoaded() || singAds.isAdExpired()){
                if (i != curIndex){
                    return singAds;
                }
            }
        }
        return null;
    }

    @Override
    public boolean isPreloaded() {
        return isLoad();
    }

    @Override
    public boolean isLoad() {
        if (isInterstitialArrayAviable()){
            for (int i = 0; i < mRewardAds.size(); ++i){
                SingleInterstitial iter = mRewardAds.get(i);
                if (iter.isLoaded() && !iter.isAdExpired()){
                    //There's one ad loaded, return true.
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean show() {
        // Returns false with no event sent when no slot is ready.
        if (!isLoad()) {
            return false;
        }
        // While an ad is on screen, this reports show_exist and returns true without opening a
        // second ad.
        if (isAdsShowing){
            AdsMsg.sendCallAdsShowEvent( "show_exist");
            return true;
        }
        boolean ret = false;
        // one ads is loaded, show it
        if (isInterstitialArrayAviable()){
            for (int i = 0; i < mRewardAds.size(); ++i){
                SingleInterstitial iter = mRewardAds.get(i);
                // Only the first ready slot is shown, and its show() result is returned.
                if (iter != null && iter.isLoaded() && !iter.isAdExpired()){
                    ret = iter.show();
                    if (!ret){
                        AdsMsg.sendCallAdsShowEvent( "loaded_failed");
                    }
                    else{
                        AdsMsg.sendCallAdsShowEvent(null);
                    }
                    return ret;
                }
                else if(iter.isLoaded() && iter.isAdExpired()){
                    iter.preload("Expired");
                }
            }
        }

        // Reached when isLoad() saw a ready slot but none was ready by the time the loop ran.
        AdsMsg.sendCallAdsShowEvent( "loaded_failed");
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
            // Removes all pending messages, not only the staggered preloads, because null matches
            // every token.
            mReloadHandler.removeCallbacksAndMessages(null);
        }
        if (mRewardAds != null) {
            for (SingleInterstitial ads : mRewardAds) {
                ads.destroy();
            }
            mRewardAds.clear();
            mRewardAds = null;
        }

        if (MkSDK.getInstance().getApplication() != null){
            MkSDK.getInstance().getApplication().unregisterActivityLifecycleCallbacks(this);
        }
        // Clearing the static reference makes the next getInstance() build a new, uninitialized
        // object that registers its callbacks again.
        instance = null;
    }

    @Override
    public void recoveryRequests() {
        for(SingleInterstitial iter : mRewardAds){
            iter.recoveryRequests();
        }
    }

    @Override
    public void interruptRequests() {
        for(SingleInterstitial iter : mRewardAds){
            iter.interruptRequests();
        }
    }

    private SingleInterstitial getNextSingleInterstitialByVendor(SingleInterstitial curSingleInterstitial, final int vendor) {
        return null;
    }

    @Override
    public void onInterstitialAdLoaded(SingleInterstitial interstitialAd) {

    }

    @Override
    public void onInterstitialAdOpened(SingleInterstitial interstitialAd) {
        // show() reads this flag to avoid opening a second ad over the first.
        isAdsShowing = true;
    }

    @Override
    public void onInterstitialAdOpenedFailed(SingleInterstitial interstitialAd) {
        // A failed open clears the flag and passes the request on to another slot that still needs
        // loading.
        isAdsShowing = false;
        adFailedEventTriggerNextPriorityLogic(interstitialAd);
    }

    @Override
    public void onInterstitialAdLeftApplication(SingleInterstitial interstitialAd) {
    }

    @Override
    public void onInterstitialAdClosed(SingleInterstitial interstitialAd) {
        // Closing clears the flag, and the same slot is requested again because its ad has been
        // used.
        isAdsShowing = false;
        adCloseEventTriggerNextPriorityLogic(interstitialAd);
    }

    @Override
    public synchronized void onInterstitialAdFailedToLoad(SingleInterstitial interstitialAd, String error) {
    }

    private void adCloseEventTriggerNextPriorityLogic(SingleInterstitial interstitialAd){
        if (isInterstitialArrayAviable()){
            if (interstitialAd != null){
                // when closed, reload the same ad right away
                TLog.i(TAG, "Ad_" + (interstitialAd.getIndex() + 1) + " *Closed*,trigger to request itself one more time right now!");
                interstitialAd.preload("ads_closed");
            }
        }
    }

    private void adFailedEventTriggerNextPriorityLogic(SingleInterstitial interstitialAd){
        if (isInterstitialArrayAviable()){
            if (interstitialAd != null){
                // Query the next advertisement and call the next advertisement immediately after failure.
                SingleInterstitial iter = getNextAdToLoad(interstitialAd.getIndex());
                if (iter != null){
                    if (!iter.isLoaded() || iter.isAdExpired()){
                        // Log numbers are one-based: Ad_1 is the slot at position 0.
                        TLog.d(TAG, "Ad_" + (interstitialAd.getIndex()+1) + " *Failed*,trigger to request Ad_"+(iter.getIndex()+1));
                        iter.preload("show time out, request next ad_" + (iter.getIndex()+1));
                    }
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    /**
     * True only when the list exists and holds at least one slot; onDestroy sets it to null.
     */
    private boolean isInterstitialArrayAviable(){
        return (mRewardAds != null && !mRewardAds.isEmpty());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Slots are resumed only after initialization, and only when this resume is not reported
        // as coming back from an in-app activity; a slot that is showing is left as it is.
        if (!CustomActivityManager.getInstance().resumeFromInAppActivity(activity)){
            if (bInited){
                TLog.d(TAG, "Native App Resumed,resume all interstitial ads");
                for (SingleInterstitial iterInterstitial : mRewardAds){
                    if (iterInterstitial != null && !iterInterstitial.isShowing()) {
                        iterInterstitial.resume();
                    }
                }
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Slots are paused only when CustomActivityManager reports the whole app in background,
        // not on every activity stop.
        if(CustomActivityManager.getInstance().isAppBackground()){
            TLog.d(TAG, "App Paused,pause all interstitial ads");
            for (SingleInterstitial iterInterstitial : mRewardAds){
                if (iterInterstitial != null){
                    iterInterstitial.pause();
                }
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
