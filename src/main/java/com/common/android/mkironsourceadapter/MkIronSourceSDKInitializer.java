/*
 * Starts the IronSource SDK for all plugin instances through a single shared instance. init
 * answers at once when the SDK is marked initialized. Otherwise it caches the listener and, on the
 * first start only, waits two seconds on a worker thread, runs the IronSource setup on the UI
 * thread, and reports success or failure through the base class. onPause and onResume forward to
 * IronSource for the main activity. startWaitingAdMediationSDKInit and
 * endWaitingAdMediationSDKInit let an outside caller hold back this start and then report success
 * in its place.
 */
package com.common.android.mkironsourceadapter;

import android.app.Activity;
import android.text.TextUtils;

import com.common.android.base.AdDFF;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.MkAdSdkInitializer;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;

public class MkIronSourceSDKInitializer extends MkAdSdkInitializer {

    private static final String TAG = "MkIronSourceSdkInitializer";

    /**
     * While this is set, init() does not start IronSource again; only a failed start clears it.
     * It is static, so destory() does not reset it.
     */
    protected static boolean sdkInited = false;
    public static boolean INIT_LOCK = true;
    private static MkIronSourceSDKInitializer instance;

    public MkIronSourceSDKInitializer() {

    }

    /**
     * Created lazily; after destory() clears it, the next call builds a new instance.
     */
    public static MkIronSourceSDKInitializer getInstance() {
        if (instance == null) {
            synchronized (MkIronSourceSDKInitializer.class) {
                if (instance == null) {
                    instance = new MkIronSourceSDKInitializer();
                }
            }
        }
        return instance;
    }

    public static void destory() {
        if (instance != null) {
            if (CustomActivityManager.getInstance().getApplication() != null) {
                // The instance is registered as activity lifecycle callbacks, so it is
                // unregistered before the reference is dropped.
                CustomActivityManager.getInstance().getApplication().unregisterActivityLifecycleCallbacks(instance);
            }
            instance = null;
        }
    }

    @Override
    public String getSDKName() {
        return "IRONSOURCE-";
    }

    @Override
    public void onPreCreated() {

    }

    public void init(Activity activity, String appId, SDKInitializeListener sdkInitializeListener) {

        if (TextUtils.isEmpty(appId)) {
            throw new RuntimeException("IronSource Ads SDK initialize need app id  and zoneId");
        }
        // When the SDK is already initialized, the listener succeeds at once and is not cached.
        if (isSdkInitialized(getSDKName())) {
            if (sdkInitializeListener != null) {
                sdkInitializeListener.onSDKInitSuccess();
            }
        } else {
            // Cached before the initializing and sdkInited checks, so callers that return early
            // are still kept alongside the first one.
            cacheSDKInitializeListeners(sdkInitializeListener);
            if (isSdkInitializing(getSDKName())) {
                if (sdkInitializeListener != null) {
                    sdkInitializeListener.onSDKInitializing();
                }
                return;
            }
            // This also returns when startWaitingAdMediationSDKInit has set the flag; the cached
            // listener then waits for endWaitingAdMediationSDKInit.
            if (sdkInited) {
                return;
            }
            // Set before the worker thread starts, so a second call in the meantime returns at the
            // check above.
            sdkInited = true;
            initializationStatus.put(getSDKName(), 1);
            BaseInternalManager.getInstance().runOnNewSubThread(() -> {
                    try {
                        // Only this sleep can throw InterruptedException here. That path clears
                        // sdkInited and reports failure, so a later init call can try again.
                        Thread.sleep(2000L);
                        BaseApplication.runOnUiThread(() -> {
                                IronSource.setUserId(IronSource.getAdvertiserId(activity));
                                IronSource.shouldTrackNetworkState(activity, true);
                                // The child-directed and do-not-sell metadata are set before
                                // IronSource.init, so they are in place when initialization
                                // starts.
                                if (AdDFF.getInstance().getTagForChildDirectedTreatment() == AdDFF.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE) {
                                    IronSource.setMetaData("is_child_directed", "true");
                                    IronSource.setMetaData("do_not_sell", "true");
                                }
                                IronSource.init(activity, appId);
                                if (AppUtils.isDebug()) {
                                    IntegrationHelper.validateIntegration(activity);
                                }
                                // Success is reported as soon as IronSource.init returns, not from
                                // any IronSource completion callback.
                                MkIronSourceSDKInitializer.getInstance().doSDKInitializeSuccess(MkIronSourceSDKInitializer.getInstance().getSDKName());
                            }
                        );
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        sdkInited = false;
                        MkIronSourceSDKInitializer.getInstance().doSDKInitializeFail(MkIronSourceSDKInitializer.getInstance().getSDKName(), e.getMessage());
                    }
            });
        }
    }

    @Override
    public void onPause() {
        // Does nothing while there is no main activity.
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity != null) {
            IronSource.onPause(activity);
            TLog.d(TAG, "IronSource paused");
        }
    }

    @Override
    public void onResume() {
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity != null) {
            IronSource.onResume(activity);
            TLog.d(TAG, "IronSource resume");
        }
    }

    @Override
    public void startWaitingAdMediationSDKInit() {
        // Blocks init from starting IronSource; listeners still get cached, and no status entry is
        // written.
        sdkInited = true;
    }

    @Override
    public void endWaitingAdMediationSDKInit() {
        // Reports success without this class calling IronSource.init.
        MkIronSourceSDKInitializer.getInstance().doSDKInitializeSuccess(MkIronSourceSDKInitializer.getInstance().getSDKName());
    }

}
