/*
 * Deprecated Amazon plugin. Its requests still run MkAmazonSdkInitializer, but both load methods
 * post empty UI-thread tasks, showInterstitialOrRewardAd returns false and getAdView returns null,
 * so it produces no ad.
 */
package com.common.android.mkamazonplugin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.common.android.base.MkAdBasePlugin;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.CustomActivityManager;

/**
 * Amazon ads implementation
 */
@Deprecated
public class MkAmazonPlugin extends MkAdBasePlugin
{
    private static final String TAG = "MkAmazonPlugin";

    /**
     * Uses the application context. Without one it does nothing and the listener is not called. An
     * empty app id throws.
     */
    private void checkSDKInit(final SDKInitializeListener sdkInitListener)
    {
        Context applicationContext = CustomActivityManager.getInstance().getApplicationContext();
        if (applicationContext != null)
        {
            String appId = getAppId();
            if (TextUtils.isEmpty(appId))
            {
                throw new RuntimeException("Amazon-Aps SDK needs app id and app key to initialize");
            }
            MkAmazonSdkInitializer.getInstance().init(applicationContext, appId, sdkInitListener);
        }
    }

    @Override
    public String getSDKName()
    {
        return "AMAZON-";
    }

    @Override
    public void requestBannerAd()
    {
        checkSDKInit(processBannerRequestAfterSDKInitialized());
    }

    @Override
    public void requestFullScreenAd()
    {
        checkSDKInit(processFullScreenAdRequestAfterSDKInitialized());
    }

    @Override
    protected void loadBanner()
    {
        BaseApplication.runOnUiThread(() ->
        {

        });
    }

    @Override
    protected void loadInterstitialOrReward()
    {
        BaseApplication.runOnUiThread(() ->
        {

        });
    }

    @Override
    public boolean showInterstitialOrRewardAd()
    {
        return false;
    }

    private boolean isMainActivity(Activity activity)
    {
        Activity mainActivity = CustomActivityManager.getInstance().getMainActivity();
        // Compares by identity, so it is true only for the same instance, and for two nulls.
        return activity == mainActivity;
    }

    @Override
    public View getAdView()
    {
        return null;
    }

    @Override
    public void onDestroy()
    {

    }
}
