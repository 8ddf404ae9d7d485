/*
 * Singleton that configures AdColony once for every AdColony plugin. Each init call appends its
 * zone id to a static list. It then reports success at once, reports that init is in progress, or
 * starts configuration. To configure, a worker thread waits 2 seconds, then AdColony.configure
 * runs on the UI thread with all zone ids gathered so far, and the result goes to
 * doSDKInitializeSuccess or doSDKInitializeFail. startWaitingAdMediationSDKInit and
 * endWaitingAdMediationSDKInit let a mediation layer block this configure and later mark success
 * without calling it.
 */
package com.common.android.mkadcolonyadapter;

import android.app.Activity;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.MkAdSdkInitializer;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.TLog;

import java.util.ArrayList;
import java.util.List;

/**
 * AdColony sdk initializer
 */

public class MkAdcolonyAdSdkInitializer extends MkAdSdkInitializer
{
    private static final String TAG = "MkAdcolonyAdSdkInitializer";

    private static MkAdcolonyAdSdkInitializer instance = null;

    /**
     * Static, so it survives destory. It grows by one entry per init call, duplicates included.
     * Only ids added before the delayed configure runs reach AdColony.
     */
    static final List<String> zoneids = new ArrayList<>();

    public static MkAdcolonyAdSdkInitializer getInstance()
    {
        if (instance == null)
        {
            synchronized (MkAdcolonyAdSdkInitializer.class)
            {
                if (instance == null)
                {
                    instance = new MkAdcolonyAdSdkInitializer();
                }
            }
        }
        return instance;
    }

    /**
     * Static; destory does not reset it, a failed start does. While true, init does not start
     * configure again.
     */
    protected static boolean sdkInited = false;

    /**
     * Drops only the singleton. zoneids and sdkInited are static and keep their values.
     */
    public static void destory()
    {
        if (instance != null)
        {
            instance = null;
        }
    }

    public void init(final Activity mainActivity, final String appId, String zoneId, final SDKInitializeListener listener)
    {
        if (TextUtils.isEmpty(appId))
        {
            throw new RuntimeException("Adcolony Ads SDK initialize need app id");
        }

        // Appended before any status check, so calls made after init also add entries.
        zoneids.add(zoneId);

        if (isSdkInitialized(getSDKName()))
        {
            if (listener != null)
            {
                listener.onSDKInitSuccess();
            }
        }
        else
        {
            // The listener is cached before the in-progress check, so both a waiting caller and
            // the starting caller keep theirs.
            cacheSDKInitializeListeners(listener);
            if (isSdkInitializing(getSDKName()))
            {
                if (listener != null)
                {
                    listener.onSDKInitializing();
                }
            }
            else if (!sdkInited)
            {
                // Stays true after a successful configure. Only a failed configure or an
                // interrupted wait resets it, which lets a later init try again.
                sdkInited = true;
                // 1 marks the SDK as initializing
                initializationStatus.put(getSDKName(), 1);
                BaseInternalManager.getInstance().runOnNewSubThread(() ->
                {
                    try
                    {
                        // Init calls arriving during this pause still add their zone ids before
                        // configure reads the list.
                        Thread.sleep(2000);
                        BaseApplication.runOnUiThread(() ->
                        {
                            AdColonyAppOptions appOptions = new AdColonyAppOptions();
                            TLog.d(TAG, "Ad zone ids size : ", zoneids.size());
                            if (AdColony.configure(mainActivity, appOptions, appId, zoneids.toArray(new String[zoneids.size()])))
                            {
                                getInstance().doSDKInitializeSuccess(getInstance().getSDKName());
                            }
                            else
                            {
                                sdkInited = false;
                                getInstance().doSDKInitializeFail(getInstance().getSDKName(), "AdColony configure failed");
                            }
                        });
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                        sdkInited = false;
                        getInstance().doSDKInitializeFail(getInstance().getSDKName(), e.getMessage());
                    }
                });
            }
        }
    }

    @Override
    public String getSDKName()
    {
        return "ADCOLONY-";
    }

    @Override
    public void onPreCreated()
    {

    }

    @Override
    public void startWaitingAdMediationSDKInit()
    {
        // Sets the flag without a status entry, so later init calls cache their listeners but
        // start nothing until endWaitingAdMediationSDKInit reports success.
        sdkInited = true;
    }

    @Override
    public void endWaitingAdMediationSDKInit()
    {
        getInstance().doSDKInitializeSuccess(getInstance().getSDKName());
    }

    @Override
    public void onResume()
    {

    }

    @Override
    public void onPause()
    {

    }
}
