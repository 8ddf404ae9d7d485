/*
 * Connects AppLovin MAX banner, interstitial and rewarded ads to the MkAdBasePlugin callback flow.
 * The public request methods first pass through MkApplovinAdSdkInitializer.init with a listener
 * from the base class, and loading then runs on the UI thread. Each load creates its MAX object
 * once, attaches a listener that forwards SDK events to the matching processAdPluginCallback*
 * method, and then loads. If Amazon APS is enabled, the MAX load waits for an APS bid that is
 * attached as a local extra parameter. Interstitials shown by one network also get a close
 * timeout, guarded by a flag so the close is reported only once.
 */
package com.common.android.mkapplovinadapter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.MkAdBasePlugin;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.application.BaseApplication;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;
import com.common.android.utils.amz.AmzApsUtil;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MkAppLovinPlugin extends MkAdBasePlugin{
    private static final String TAG ="MkAppLovinAdapter";
    /**
     * Created lazily inside loadBanner and reused after that; getAdView returns null until the
     * first banner load on the UI thread has run.
     */
    private MaxAdView bannerAdView;
    private MaxInterstitialAd interstitialAd;
    private MaxRewardedAd rewardedAd;
    /**
     * All three formats share this flag, so only the first load of any format takes the APS path.
     * Every later banner, interstitial or rewarded load calls loadAd directly.
     */
    private boolean bFirstTimeAmaApsLoad = true;

    @Override
    public String getSDKName() {
        return "APPLOVIN-";
    }

    @Override
    public View getAdView() {
        return bannerAdView;
    }

    @Override
    public void requestBannerAd() {
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if(activity == null)return;

        MkApplovinAdSdkInitializer.getInstance().init(activity, processBannerRequestAfterSDKInitialized());
    }

    @Override
    public void requestFullScreenAd() {
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if(activity == null)return;

        MkApplovinAdSdkInitializer.getInstance().init(activity, processFullScreenAdRequestAfterSDKInitialized());
    }

    /**
     * Holds the pending close-timeout task, so the next schedule, onAdHidden or a display failure
     * can cancel it.
     */
    private ScheduledFuture<?>  mAdCloseTimeoutScheduledFuture;
    /**
     * Set by the timeout task so that a late onAdHidden does not report a second close. It is
     * reset when a timer is scheduled and again on each interstitial display.
     */
    private boolean bProcessedAdClosed = false;
    /**
     * Runs only from interstitial onAdDisplayed. If neither onAdHidden nor onAdDisplayFailed
     * cancels the task within 5 seconds, it reports a COMPLETED close on the base thread pool.
     */
    private void scheduleAdCloseTimeout(){
        if(interstitialAd == null)return;
        TLog.e(TAG, "Start to monitor IronSource Ad-close timeout.... ");

        // Cancels any earlier timer first, so at most one close timeout is pending. cancel(true)
        // also interrupts a task that is already running.
        if(mAdCloseTimeoutScheduledFuture != null){
            mAdCloseTimeoutScheduledFuture.cancel(true);
            mAdCloseTimeoutScheduledFuture = null;
        }

        bProcessedAdClosed = false;
        Runnable runnableTask = () -> {
            TLog.e(TAG, "Trigger ad-close timeout logic, maybe IronSource Ad SDK issue? ");
            processAdPluginCallbackAdClosed(AdCloseType.COMPLETED);
            bProcessedAdClosed = true;
        };
        // 5 * 1000 ms is 5 seconds after the display callback. The timer is not measured from the
        // start of the load.
        mAdCloseTimeoutScheduledFuture = BaseInternalManager.getInstance().getScheduledThreadPool().schedule(runnableTask, 5 * 1000, TimeUnit.MILLISECONDS);
    }

    private void stopAdCloseTimeoutSchedule(){
        if(mAdCloseTimeoutScheduledFuture != null){
            mAdCloseTimeoutScheduledFuture.cancel(true);
            mAdCloseTimeoutScheduledFuture = null;
        }
    }

    /**
     * Both conditions are needed: the ad-unit config must allow APS, and the slot string must
     * contain a non-empty "AMAZON-" segment.
     */
    private boolean isSupportAmazonAps(){
        boolean supported = getAdUnitConfig().isSupportAmazonAps() && !TextUtils.isEmpty(pickupSlot("AMAZON-"));
        TLog.d(TAG, "isSupportAmazonAps:", supported);
        return supported;
    }

    /**
     * Splits the configured slot on "/" and returns the text after the keyword in the first
     * segment that starts with it. For example, "abc/AMAZON-xyz" gives "xyz". It returns null when
     * the slot is empty or no segment matches.
     */
    private String pickupSlot(String keyword){
        String slot = getAdSlot();
        if(TextUtils.isEmpty(slot)){
            return null;
        }

        String[] adUnitIdList = slot.split("/");
        if(adUnitIdList.length > 0){
            for(String s : adUnitIdList){
                if(s.startsWith(keyword)){
                    return s.substring(keyword.length());
                }
            }
        }

        return null;
    }

    /**
     * The interstitial object is reused across requests, but a new listener replaces the old one
     * on every call.
     */
    private void requestNormalInterstitialAd(){
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if(activity == null)return;

        // Only created on the first request, so the object keeps the activity and ad unit id it
        // was first built with.
        if(interstitialAd == null)
        interstitialAd = new MaxInterstitialAd( getAdUnitId(), activity );
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(final MaxAd ad) {
                processAdPluginCallbackAdLoaded();
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
                // Cleared before the opened callback so that a close from this showing is reported
                // even if an earlier timeout had set the flag.
                bProcessedAdClosed = false;
                processAdPluginCallbackAdOpened();
                String ad_network_name = ad.getNetworkName();
                if(ad_network_name != null){
                    TLog.d(TAG, "Network Name:", ad_network_name);
                    // IronSource may not report the close event, so watch for a timeout
                    if(ad_network_name.equalsIgnoreCase("IronSource")){
                        scheduleAdCloseTimeout();
                    }
                }
            }

            @Override
            public void onAdHidden(final MaxAd ad) {
                stopAdCloseTimeoutSchedule();
                // Skipped when the timeout task already reported the close, so the base class sees
                // exactly one close per showing.
                if(!bProcessedAdClosed)processAdPluginCallbackAdClosed(AdCloseType.COMPLETED);
            }

            @Override
            public void onAdClicked(final MaxAd ad) {
                processAdPluginCallbackAdClicked();
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                processAdPluginCallbackAdLoadedFailed(error.getMessage());
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                // A display failure means no hide event will follow, so the pending timer is
                // cancelled before the open failure is reported.
                stopAdCloseTimeoutSchedule();
                processAdPluginCallbackAdOpenFailed(error.getMessage());
            }
        });

        // Called before either load path, including the one where loadAd waits for the APS
        // response.
        processAdPluginCallbackBeforeAdLoad();

        // Clears the shared flag before the APS request starts, so a second request arriving
        // meanwhile loads without APS.
        if(isSupportAmazonAps() && bFirstTimeAmaApsLoad) {
            bFirstTimeAmaApsLoad = false;
            Bundle extraParam = new Bundle();
            extraParam.putInt("ACTION", AmzApsUtil.ACTION_CREATE_LOADER);
            String slot = pickupSlot("AMAZON-");
            extraParam.putString("AD_SLOT", slot);
            extraParam.putInt("AD_TYPE", 12);
            AmzApsUtil.getMediationSDKInitUtil().handleExtraWork(extraParam);

            TLog.d(TAG,"AmzApsUtil.loadAd: slot=", slot, ",interstitial start...");
            // The MAX load runs inside this callback, so it starts only after APS answers and the
            // bid is attached under the returned key.
            AmzApsUtil.loadAd(slot, (extraKey, response) -> {
                TLog.d(TAG,"AmzApsUtil.loadAd callback: slot=", slot, ", response key:",extraKey);
                interstitialAd.setLocalExtraParameter(extraKey, response);

                interstitialAd.loadAd();
            });
        }else{
            interstitialAd.loadAd();
        }
    }

    /**
     * Built the same way as the interstitial path, but it tracks reward state instead of using a
     * close timeout.
     */
    private void requestRewardedAd(){
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if(activity == null)return;

        // MaxRewardedAd.getInstance is keyed by ad unit id and is only called while the field is
        // null.
        if(rewardedAd == null)
        rewardedAd = MaxRewardedAd.getInstance( getAdUnitId(), activity );

        // Only logs the revenue fields; nothing is passed on to the base plugin callbacks.
        rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(final MaxAd ad) {
                // Ad revenue
                double revenue = ad.getRevenue();

                // Miscellaneous data
                String countryCode = AppLovinSdk.getInstance( activity ).getConfiguration().getCountryCode(); // "US" for the United States, etc - Note: Do not confuse this with currency code which is "USD"!
                String networkName = ad.getNetworkName();
                String adUnitId = ad.getAdUnitId();
                String adFormat = ad.getFormat().getLabel();
                String placement = ad.getPlacement();
                String networkPlacement = ad.getNetworkPlacement();

                String revenuePrecision = ad.getRevenuePrecision();

                // Puts the values and a fixed description of each field into one warning log
                // entry.
                StringBuffer strBuf = new StringBuffer();
                strBuf.append("MaxOnAdRevenuePaid:").append("\nrevenue=").append(revenue).append("\ncountryCode=").append(countryCode)
                .append("\nnetworkName=").append(networkName).append("\nadUnitId=").append(adUnitId).append("\nadFormat=")
                .append(adFormat).append("\nplacement=").append(placement).append("\nnetworkPlacement=").append(networkPlacement)
                .append("\nrevenuePrecision=").append(revenuePrecision)
                .append("\n------------------ Params Description --------------------------")
                .append("\nrevenue: In USD")
                .append("\ncountryCode: \"US\" for the United States, etc - Note: Do not confuse this with currency code which is \"USD\" in most cases!")
                .append("\nnetworkName: Display name of the network that showed the ad (e.g. \"AdColony\")")
                .append("\nadUnitId: The MAX Ad Unit ID")
                .append("\nadFormat: The ad format of the ad (e.g. BANNER, MREC, INTERSTITIAL, REWARDED)")
                .append("\nplacement: The placement this ad's postbacks are tied to")
                .append("\nnetworkPlacement: The placement ID from the network that showed the ad")
                .append("\nrevenuePrecision: This precision is one of the following values:")
                .append("\npublisher_defined— revenue is the price assigned by the publisher")
                .append("\nexact— revenue is the resulting price of a real-time auction")
                .append("\nestimated— the revenue amount is based on Auto CPM or FB Bidding estimates")
                .append("\nundefined— no revenue amount is defined and there is not enough data to estimate")
                .append("\nan empty string, if revenue and precision are not valid (for example, in test mode)");

                TLog.w(TAG, strBuf.toString());
            }
        });

        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onRewardedVideoStarted(final MaxAd ad) {
                TLog.d(TAG, "onRewardedVideoStarted");

                // Marks the video as skipped when it starts. Only onUserRewarded with a non-null
                // reward clears the flag before onAdHidden maps it to a close type.
                bSkippedRewardedVideo = true;
            }

            @Override
            public void onRewardedVideoCompleted(final MaxAd ad) {
                TLog.d(TAG, "onRewardedVideoCompleted");
            }

            @Override
            public void onUserRewarded(final MaxAd ad,final MaxReward reward) {
                // A non-null reward clears the skipped flag. With no reward the flag stays true,
                // and onAdHidden then reports SKIPPED.
                bSkippedRewardedVideo = reward == null;
                TLog.d(TAG, "onUserRewarded, skipped =",bSkippedRewardedVideo);
            }

            @Override
            public void onAdLoaded(final MaxAd ad) {
                TLog.d(TAG,"Reward Ad onAdLoaded:", ad.getAdUnitId());
                processAdPluginCallbackAdLoaded();
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
                processAdPluginCallbackAdOpened();
            }

            @Override
            public void onAdHidden(final MaxAd ad) {
                TLog.d(TAG, "Rewarded: onAdHidden, skipped =",bSkippedRewardedVideo);
                // If playback started and a reward was granted, the close is COMPLETED. If it
                // started but no reward came, the close is SKIPPED.
                processAdPluginCallbackAdClosed(bSkippedRewardedVideo?AdCloseType.SKIPPED:AdCloseType.COMPLETED);
            }

            @Override
            public void onAdClicked(final MaxAd ad) {
                processAdPluginCallbackAdClicked();
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                TLog.e(TAG,"Rewarded onAdLoadFailed:", adUnitId, ",error = ", error.getMessage());
                StringBuffer strBuf = new StringBuffer();
                strBuf.append("Rewarded: ").append(error.getMessage());
                processAdPluginCallbackAdLoadedFailed(strBuf.toString());
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                // In the shown code only interstitials schedule the timer, so this call just
                // cancels any timer still pending.
                stopAdCloseTimeoutSchedule();
                processAdPluginCallbackAdOpenFailed(error.getMessage());
            }
        });

        processAdPluginCallbackBeforeAdLoad();

        // Same APS gating as the interstitial path, differing only in the AD_TYPE value passed to
        // the loader set-up.
        if(isSupportAmazonAps() && bFirstTimeAmaApsLoad) {
            bFirstTimeAmaApsLoad = false;
            Bundle extraParam = new Bundle();
            extraParam.putInt("ACTION", AmzApsUtil.ACTION_CREATE_LOADER);
            String slot = pickupSlot("AMAZON-");
            extraParam.putString("AD_SLOT", slot);
            extraParam.putInt("AD_TYPE", 13);
            AmzApsUtil.getMediationSDKInitUtil().handleExtraWork(extraParam);

            TLog.d(TAG,"AmzApsUtil.loadAd: slot=", slot, ",reward start...");
            AmzApsUtil.loadAd(slot, (extraKey, response) -> {
                TLog.d(TAG,"AmzApsUtil.loadAd callback: slot=", slot, ", response key:",extraKey);
                rewardedAd.setLocalExtraParameter(extraKey, response);

                rewardedAd.loadAd();
            });
        }else {
            rewardedAd.loadAd();
        }
    }

    @Override
    public boolean showInterstitialOrRewardAd() {
        if(isRewardAd()){
            if(rewardedAd!=null&&rewardedAd.isReady()) {
                BaseApplication.runOnUiThread(()->{
                    rewardedAd.showAd();
                });

                return true;
            }
        }else {
            if (interstitialAd != null && interstitialAd.isReady()) {
                BaseApplication.runOnUiThread(()->{
                    interstitialAd.showAd();
                });

                return true;
            }
        }

        return false;
    }

    @Override
    protected void loadBanner() {
        BaseApplication.runOnUiThread(()->{
            Activity activity = CustomActivityManager.getInstance().getMainActivity();
            if(activity == null)return;

            if(bannerAdView == null) {
                MaxAdFormat adFormat = AppUtils.isTablet( activity ) ? MaxAdFormat.LEADER : MaxAdFormat.BANNER;
                bannerAdView = new MaxAdView( getAdUnitId(), adFormat, activity );
            }

            bannerAdView.setListener(new MaxAdViewAdListener() {
                @Override
                public void onAdLoaded(final MaxAd ad) {
                    // Loads for any other ad unit id are ignored, so they neither report success
                    // nor stop auto-refresh.
                    if ( ad.getAdUnitId().equals( getAdUnitId() ) ) {
                        // Banner ad is ready to be shown.
                        processAdPluginCallbackAdLoaded();

                        // Stop auto-refresh after the ad has loaded.
                        if(bannerAdView!=null)
                        bannerAdView.stopAutoRefresh();
                    }
                }

                @Override
                public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                    processAdPluginCallbackAdLoadedFailed(error.getMessage());
                }

                @Override
                public void onAdClicked(final MaxAd ad) {
                    processAdPluginCallbackAdClicked();
                }

                // Banner display, hide, expand and collapse events are not forwarded to the base
                // plugin.
                @Override
                public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {}

                @Override
                public void onAdDisplayed(final MaxAd ad) {}

                @Override
                public void onAdHidden(final MaxAd ad) {}

                @Override
                public void onAdExpanded(final MaxAd ad) {}

                @Override
                public void onAdCollapsed(final MaxAd ad) {}
            });

            processAdPluginCallbackBeforeAdLoad();

            // Shares the APS flag with the full-screen formats, so the banner takes this path only
            // if it is the first load of any format.
            if(isSupportAmazonAps() && bFirstTimeAmaApsLoad) {
                bFirstTimeAmaApsLoad = false;
                Bundle extraParam = new Bundle();
                extraParam.putInt("ACTION", AmzApsUtil.ACTION_CREATE_LOADER);
                String slot = pickupSlot("AMAZON-");
                extraParam.putString("AD_SLOT", slot);
                extraParam.putInt("AD_TYPE", 11);
                AmzApsUtil.getMediationSDKInitUtil().handleExtraWork(extraParam);

                TLog.d(TAG,"AmzApsUtil.loadAd: slot=", slot, ",banner start...");
                AmzApsUtil.loadAd(slot, (extraKey, response) -> {
                    TLog.d(TAG,"AmzApsUtil.loadAd callback: slot=", slot, ", response key:" + extraKey);
                    // The lambda reads the bannerAdView field when APS answers, not when the
                    // request was made.
                    bannerAdView.setLocalExtraParameter(extraKey, response);

                    bannerAdView.loadAd();
                });
            }else {
                bannerAdView.loadAd();
            }
        });
    }

    @Override
    protected void loadInterstitialOrReward() {
        BaseApplication.runOnUiThread(()-> {
            if (isRewardAd()) {
                requestRewardedAd();
            } else {
                requestNormalInterstitialAd();
            }
        });
    }

    @Override
    public void onDestroy() {

    }
}
