/*
 * Configures the AdColony SDK once per process for all AdColony adapters. init adds each adapter's
 * zone id to the static zoneids list and registers its listener. Only a call made while sdkInited
 * is false schedules configuration: a pool thread sleeps 2000 ms, then AdColony.configure runs on
 * the UI thread with every zone collected so far. Success or failure is reported through the
 * holder, and a failure clears sdkInited so that a later init tries again.
 */
package com.common.android.mkadcolonyadapter;

import android.app.Activity;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.MkAdManagerHolder;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.TLog;

import java.util.ArrayList;
import java.util.List;

/**
 * AdcolonyAds Manager.
 */
public class MkAdcolonyAdManagerHolder extends MkAdManagerHolder {
    private static final String TAG = "MkAdcolonyAdManagerHolder";
    /**
     * Set as soon as configuration is scheduled, not when it succeeds, so calls arriving during
     * the 2000 ms wait only add zones and listeners; it is reset on failure.
     */
    protected static boolean sdkInited;
    private static MkAdcolonyAdManagerHolder instance;

    /**
     * Zone ids from every init call, duplicates included; the list is read once, when configure
     * runs.
     */
    static final List<String> zoneids = new ArrayList<>();

    /**
     * Lazily creates the singleton with double-checked locking.
     */
    public static MkAdcolonyAdManagerHolder getInstance() {
        if (instance == null) {
            synchronized (MkAdcolonyAdManagerHolder.class) {
                if (instance == null) {
                    instance = new MkAdcolonyAdManagerHolder();
                }
            }
        }
        return instance;

    }

    /**
     * Drops only the singleton; the static sdkInited flag and zoneids list are kept, so a later
     * init does not configure again unless the earlier attempt failed.
     */
    public static void destory() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * You need initialization before loading ads. The ads do not need to
     * initialize multiple times.
     *
     * @param appId Adcolony Ads App ID
     */
    public static void init(final Activity activity, final String appId, final String zoneId,  final SDKInitializeListener listener) {
        if (TextUtils.isEmpty(appId)) {
            throw new RuntimeException("Adcolony Ads SDK initialize need app id");
        }
        // The zone is added before the sdkInited check, so zones from calls within the 2000 ms
        // window reach configure. For example, adapters calling init 500 ms apart go into one
        // configure call, but a zone added after configure has run is not passed to it.
        zoneids.add(zoneId);
        getInstance().addSDKInitializeListener(listener);
        if (!sdkInited) {
            sdkInited = true;
            // The wait runs on the pool thread, so init returns at once; configure itself runs on
            // the UI thread.
            BaseInternalManager.getInstance().getThreadPool().execute(()->{
                try {
                    Thread.sleep(2000);
                    BaseApplication.runOnUiThread(()->{
                        AdColonyAppOptions appOptions = new AdColonyAppOptions();
                        TLog.d(TAG, "Ad zone ids size : " + zoneids.size());
                        if (AdColony.configure(activity, appOptions, appId, zoneids.toArray(new String[zoneids.size()]))) {
                            getInstance().doSDKInitializeSuccess();
                        } else {
                            // Clearing the flag lets the next init call schedule configuration
                            // again, with all zones collected by then.
                            sdkInited = false;
                            getInstance().doSDKInitializeFail("AdColony configure failed");
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Failure is reported here when the wait is interrupted.
                    sdkInited = false;
                    getInstance().doSDKInitializeFail(e.getMessage());
                }
            });
        }
    }
}
