/*
 * Carries out Amazon APS work requested through a Bundle, where the ACTION value selects either
 * SDK registration or creating an ad loader for a slot. The other mediation hooks are empty.
 * Registered loaders go to AmzApsUtil, keyed by slot, for later use elsewhere.
 */
package com.common.android.mkamazonplugin;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.MRAIDPolicy;
import com.common.android.base.monitor.MkBaseMediationSDKInitUtil;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.amz.AmzApsUtil;

public class MkAmazonMediationSDKInitUtil extends MkBaseMediationSDKInitUtil
{
    @Override
    public void waitingAdMediationSDKInit()
    {

    }

    @Override
    public void initAdNetworkExtraBundle()
    {

    }

    @Override
    public void handleExtraWork(Bundle placementExtraBundle)
    {
        if (placementExtraBundle != null)
        {
            // Bundle.getInt returns 0 when the key is absent.
            int nAction = placementExtraBundle.getInt("ACTION");
            // Registers with the app id against the main activity, sets MAX as the ad network,
            // allows MRAID 1.0 to 3.0 under a custom policy, and ties test mode and logging to
            // debug builds. All of this is skipped when no main activity exists.
            if (nAction == AmzApsUtil.ACTION_INIT_SDK)
            {
                String appId = placementExtraBundle.getString("APP_ID");
                Activity mainActivity = CustomActivityManager.getInstance().getMainActivity();
                if (mainActivity != null)
                {
                    AdRegistration.getInstance(appId, mainActivity);
                    AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
                    AdRegistration.setMRAIDSupportedVersions(new String[]{"1.0", "2.0", "3.0"});
                    AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
                    AdRegistration.enableTesting(AppUtils.isDebug());
                    AdRegistration.enableLogging(AppUtils.isDebug());
                }
            }
            // A separate if, not an else, so only the ACTION value decides which branch runs.
            if (nAction == AmzApsUtil.ACTION_CREATE_LOADER)
            {
                int nAdFormat = placementExtraBundle.getInt("AD_TYPE");
                String slot = placementExtraBundle.getString("AD_SLOT");
                // A missing or empty slot creates nothing. Format codes other than 11, 12 and 13
                // are ignored, and a loader is stored under its slot name.
                if (!TextUtils.isEmpty(slot))
                {
                    // 11 = banner, 12 = interstitial, 13 = video
                    switch (nAdFormat)
                    {
                        case 11:
                        {
                            AmzApsBannerLoader bannerLoader = new AmzApsBannerLoader(slot);
                            AmzApsUtil.addAmzApsAdLoader(slot, bannerLoader);
                        }
                        break;
                        case 12:
                        {
                            AmzApsInterstitialLoader interstitialLoader = new AmzApsInterstitialLoader(slot);
                            AmzApsUtil.addAmzApsAdLoader(slot, interstitialLoader);
                        }
                        break;
                        case 13:
                        {
                            AmzApsVideoLoader videoLoader = new AmzApsVideoLoader(slot);
                            AmzApsUtil.addAmzApsAdLoader(slot, videoLoader);
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void checkMediationSDKInitializerStatus()
    {

    }

    @Override
    public void endWaitingAdMediationSDKInit()
    {

    }
}
