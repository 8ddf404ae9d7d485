/*
 * Adapts AdColony banner and interstitial or rewarded ads to the MkAdBasePlugin contract. A
 * request goes through initSDK, which passes the shared MkAdcolonyAdSdkInitializer a listener
 * obtained from the base class; loadBanner and loadInterstitialOrReward then request ads on the UI
 * thread. A filled ad is kept in bannerView or interstitialAd, and outcomes are reported through
 * getMkAdPluginListener. showInterstitialOrRewardAd shows a kept, unexpired interstitial. The
 * reward callback clears bSkippedRewardedVideo, so onClosed can report SKIPPED or COMPLETED.
 */
package com.common.android.mkadcolonyadapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.common.android.base.MkAdBasePlugin;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;

public class MkAdColonyPlugin extends MkAdBasePlugin
{
    private static final String TAG = "MkAdColonyAdapter";

    /**
     * Latest filled banner, returned by getAdView; it stays null until the first fill and is
     * swapped out on each later fill.
     */
    private AdColonyAdView bannerView;
    /**
     * Set only when an interstitial request fills; showInterstitialOrRewardAd checks it for null
     * and expiry before showing.
     */
    private AdColonyInterstitial interstitialAd;

    @Override
    public String getSDKName()
    {
        // Same string as MkAdcolonyAdSdkInitializer.getSDKName.
        return "ADCOLONY-";
    }

    /**
     * Does nothing when no main activity is registered, and the listener is then not called. It
     * throws when the app id is empty. The ad unit id is passed as the zone id, and the
     * initializer adds it to the zone list that AdColony.configure receives.
     */
    protected void initSDK(final SDKInitializeListener sdkInitListener)
    {
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity != null)
        {
            String appId = getAppId();
            if (TextUtils.isEmpty(appId))
            {
                throw new RuntimeException("Adcolony SDK need app id to initialize");
            }
            MkAdcolonyAdSdkInitializer.getInstance().init(activity, appId, getAdUnitId(), sdkInitListener);
        }
    }

    @Override
    public View getAdView()
    {
        return bannerView;
    }

    @Override
    public void requestBannerAd()
    {
        initSDK(processBannerRequestAfterSDKInitialized());
    }

    @Override
    public void requestFullScreenAd()
    {
        initSDK(processFullScreenAdRequestAfterSDKInitialized());
    }

    @Override
    protected void loadBanner()
    {
        // The banner request and its callbacks are set up inside a UI-thread task.
        BaseApplication.runOnUiThread(() ->
        {
            AdColonyAdOptions adOptions = new AdColonyAdOptions();
            // Tablets, judged from the main activity, get LEADERBOARD and other devices get
            // BANNER.
            AdColonyAdSize adSize = AppUtils.isTablet(CustomActivityManager.getInstance().getMainActivity()) ? AdColonyAdSize.LEADERBOARD : AdColonyAdSize.BANNER;
            // The zone requested is the ad unit id, the same id added to the zone list during
            // init.
            AdColony.requestAdView(getAdUnitId(), new AdColonyAdViewListener()
            {
                @Override
                public void onRequestFilled(AdColonyAdView ad)
                {
                    // The previous banner is detached from its parent before it is replaced, so a
                    // reload does not leave the old view in a layout.
                    if (bannerView != null)
                    {
                        ViewParent viewParent = bannerView.getParent();
                        if (viewParent != null)
                        {
                            ((ViewGroup) viewParent).removeView(bannerView);
                        }
                        bannerView = null;
                    }

                    bannerView = ad;

                    TLog.e(TAG, "bannerView.getChildCount() = ", bannerView.getChildCount());
                    int childCount = bannerView.getChildCount();
                    // If the ad view wraps exactly one ViewGroup child whose params are
                    // FrameLayout.LayoutParams, that child is centred both horizontally and
                    // vertically; any other structure is left unchanged.
                    if (childCount == 1)
                    {
                        View childOne = bannerView.getChildAt(0);
                        if (childOne instanceof ViewGroup)
                        {
                            if (childOne.getLayoutParams() instanceof FrameLayout.LayoutParams)
                            {
                                ((FrameLayout.LayoutParams) childOne.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                            }
                        }
                    }

                    // The listener is notified only after bannerView holds the new ad, so
                    // getAdView returns it from inside onAdPluginLoaded.
                    if (getMkAdPluginListener() != null)
                    {
                        getMkAdPluginListener().onAdPluginLoaded();
                    }
                }

                @Override
                public void onRequestNotFilled(AdColonyZone zona)
                {
                    super.onRequestNotFilled(zona);
                    if (getMkAdPluginListener() != null)
                    {
                        getMkAdPluginListener().onAdPluginFailedToLoad("Request Not Filled");
                    }
                }

                @Override
                public void onOpened(AdColonyAdView ad)
                {
                    super.onOpened(ad);
                }

                @Override
                public void onClosed(AdColonyAdView ad)
                {
                    super.onClosed(ad);
                }

                @Override
                public void onClicked(AdColonyAdView ad)
                {
                    super.onClicked(ad);
                    if (getMkAdPluginListener() != null)
                    {
                        getMkAdPluginListener().onAdPluginClicked();
                    }
                }

                @Override
                public void onLeftApplication(AdColonyAdView ad)
                {
                    super.onLeftApplication(ad);
                }
            }, adSize, adOptions);

            // Fired inside the same UI-thread task, right after the request call is issued.
            if (getMkAdPluginListener() != null)
            {
                getMkAdPluginListener().onAdPluginBeforeToLoad();
            }
        });
    }

    @Override
    protected void loadInterstitialOrReward()
    {
        BaseApplication.runOnUiThread(() ->
        {
            AdColonyAdOptions adOptions = new AdColonyAdOptions();
            // Reward ads turn off AdColony's confirmation and results dialogs and install a reward
            // listener that clears bSkippedRewardedVideo on a successful reward.
            if (isRewardAd())
            {
                adOptions.enableConfirmationDialog(false);
                adOptions.enableResultsDialog(false);
                AdColony.setRewardListener(adColonyReward ->
                {
                    if (adColonyReward.success())
                    {
                        bSkippedRewardedVideo = false;
                    }
                });
            }

            AdColonyInterstitialListener adColonyInterstitialListener = new AdColonyInterstitialListener()
            {
                @Override
                public void onRequestFilled(AdColonyInterstitial ad)
                {
                    // Kept for showInterstitialOrRewardAd.
                    interstitialAd = ad;
                    if (getMkAdPluginListener() != null)
                    {
                        getMkAdPluginListener().onAdPluginLoaded();
                    }
                }

                @Override
                public void onRequestNotFilled(AdColonyZone zone)
                {
                    if (getMkAdPluginListener() != null)
                    {
                        getMkAdPluginListener().onAdPluginFailedToLoad("Request Not Filled");
                    }
                }

                @Override
                public void onOpened(AdColonyInterstitial ad)
                {
                    if (getMkAdPluginListener() != null)
                    {
                        getMkAdPluginListener().onAdPluginOpened();
                    }
                }

                @Override
                public void onClicked(AdColonyInterstitial ad)
                {
                    if (getMkAdPluginListener() != null)
                    {
                        getMkAdPluginListener().onAdPluginClicked();
                    }
                }

                @Override
                public void onClosed(AdColonyInterstitial ad)
                {
                    if (getMkAdPluginListener() != null)
                    {
                        // For a reward ad the flag is set true at show and cleared only by a
                        // successful reward, so a close after a reward reports COMPLETED and a
                        // close without one reports SKIPPED. For other ads the flag is not touched
                        // in this class.
                        if (bSkippedRewardedVideo)
                        {
                            getMkAdPluginListener().onAdPluginClosed(AdCloseType.SKIPPED);
                        }
                        else
                        {
                            getMkAdPluginListener().onAdPluginClosed(AdCloseType.COMPLETED);
                        }
                    }
                }

                @Override
                public void onExpiring(AdColonyInterstitial interstitial)
                {
                    // On expiry the same listener and options request again, and a new fill
                    // replaces interstitialAd and reports onAdPluginLoaded again.
                    AdColony.requestInterstitial(getAdUnitId(), this, adOptions);
                }
            };

            AdColony.requestInterstitial(getAdUnitId(), adColonyInterstitialListener, adOptions);

            if (getMkAdPluginListener() != null)
            {
                getMkAdPluginListener().onAdPluginBeforeToLoad();
            }
        });
    }

    @Override
    public boolean showInterstitialOrRewardAd()
    {
        // Readiness is checked on the calling thread, while show is posted to the UI thread, so
        // true means a show was scheduled.
        boolean bInterstitialReady = false;
        if (interstitialAd != null && !interstitialAd.isExpired())
        {
            bInterstitialReady = true;
        }
        if (bInterstitialReady)
        {
            BaseApplication.runOnUiThread(() ->
            {
                if (isRewardAd())
                {
                    // Set before show so that a close without a reward callback counts as skipped.
                    // The reward listener is SDK-wide and the last load set it, so the shown ad's
                    // plugin takes it back here.
                    bSkippedRewardedVideo = true;
                    AdColony.setRewardListener(adColonyReward ->
                    {
                        if (adColonyReward.success())
                        {
                            bSkippedRewardedVideo = false;
                        }
                    });
                }
                interstitialAd.show();
            });
        }
        return bInterstitialReady;
    }

    @Override
    public void onDestroy()
    {

    }
}
