/*
 * Keeps the Unity Ads SDK startup for the whole process and forwards the SDK's global
 * IUnityAdsListener events to the adapter registered for each placement. All state is static: a
 * lazily created singleton that is the listener added to UnityAds, the sdkInited flag that guards
 * initialize, and a synchronized set of per-placement listeners. Adapters register with
 * addUnityInterstitialAdListeners and then call init. Each incoming event is looked up by
 * placement id and passed to the first matching listener; events with no match are dropped.
 * destory empties the set and drops the singleton.
 */
package com.common.android.mkunityadsadapter;

import android.content.Context;
import android.text.TextUtils;

import com.common.android.base.MkAdManagerHolder;
import com.common.android.base.callback.SDKInitializeListener;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class UnityAdManagerHolder extends MkAdManagerHolder implements IUnityAdsListener  {

    private final static String TAG = "UnityAdManagerHolder";
    /**
     * Event codes for notifyToCallback; its switch acts only on 1, 3 and 4, so any other code does
     * nothing.
     */
    public static final int UnityAdsReady = 1;
    public static final int UnityAdsNotReady = 2;
    public static final int UnityAdsStartOrShow = 3;
    public static final int UnityAdsClick = 4;
    public static final int UnityAdsPlacementStateChanged = 5;
    public static final int UnityAdsFinish = 6;
    public static final int UnityBannerHide = 7;
    private static UnityAdManagerHolder instance;
    /**
     * Set right after initialize is called rather than on completion, so a second init during
     * startup does not start the SDK again; only a failed initialization resets it, which lets a
     * later init retry.
     */
    protected static boolean sdkInited = false;

    /**
     * Holds at most one listener per placement id, enforced in addUnityInterstitialAdListeners.
     */
    private static Set<UnityInterstitialAdListener> mUnityInterstitialAdListeners = Collections.synchronizedSet(new HashSet<UnityInterstitialAdListener>());


    /**
     * Created lazily with a double check under the class lock, so concurrent first calls produce
     * one instance.
     */
    public static UnityAdManagerHolder getInstance() {
        if (instance == null) {
            synchronized (UnityAdManagerHolder.class) {
                if (instance == null) {
                    instance = new UnityAdManagerHolder();
                }
            }
        }
        return instance;
    }

    /**
     * This drops the listeners and the singleton but leaves sdkInited true, so a later init() call
     * will not initialize the SDK again. The set itself stays, empty, for the SDK-wide listener
     * still registered with UnityAds and for adapters made later.
     */
    public static void destory() {
        if (mUnityInterstitialAdListeners != null) {
            mUnityInterstitialAdListeners.clear();
        }
        if (instance != null) {
            instance = null;
        }
    }

    public static void init(final Context context, final String appId, final SDKInitializeListener sdkInitializeListener) {
        if (TextUtils.isEmpty(appId)) {
            throw new RuntimeException("UnityAds SDK need app id to initialize");
        }
        // Each caller is added as an initialization listener on every call, even when the SDK was
        // already started.
        getInstance().addSDKInitializeListener(sdkInitializeListener);

        if (!sdkInited) {
            // The singleton is registered before initialize, so ready events from the SDK's first
            // load already reach the router.
            UnityAds.addListener(getInstance());
            UnityAds.initialize(context, appId, false,new IUnityAdsInitializationListener() {
                @Override
                public void onInitializationComplete() {
                    //sdk初始化成功
                    getInstance().doSDKInitializeSuccess();
                }

                @Override
                public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String message) {
                    //sdk初始化失败
                    sdkInited = false;
                    getInstance().doSDKInitializeFail(unityAdsInitializationError.toString());
                }
            });
            sdkInited = true;
        }
    }

    public static void addUnityInterstitialAdListeners(UnityInterstitialAdListener listener) {
        Iterator<UnityInterstitialAdListener> iterator = mUnityInterstitialAdListeners.iterator();

        while (iterator.hasNext()) {
            UnityInterstitialAdListener adOpt = iterator.next();
            if (adOpt == null) {
                iterator.remove();
            } else if (adOpt.equals(listener) || adOpt.getPlacementId().equals(listener.getPlacementId())) {
                return;
            }
        }
        mUnityInterstitialAdListeners.add(listener);
    }

    public static UnityInterstitialAdListener getUnityInterstitialAdListenerById(String id) {
        // Returns the first entry whose placement id matches, or null when none does.
        for (UnityInterstitialAdListener entry : mUnityInterstitialAdListeners) {
            if (entry.getPlacementId().equals(id)) {
                return entry;
            }
        }
        return null;
    }

    //callback 到具体的广告实现
    public static void notifyToCallback(String placementId, int CallBackType) {
        UnityInterstitialAdListener listener = getUnityInterstitialAdListenerById(placementId);
        if (listener == null) {
            return;
        }
        // For example, onUnityAdsReady with "video" finds the adapter whose getPlacementId is
        // "video" and calls its onUnityAdsReady; the codes for not ready, state change, finish and
        // banner hide fall through with no action.
        switch (CallBackType) {
            case UnityAdsReady:
                listener.onUnityAdsReady(placementId);
                break;
            case UnityAdsStartOrShow:
                listener.onUnityAdsStart(placementId);
                break;
            case UnityAdsClick:
                listener.onUnityAdsClick(placementId);
                break;
        }
    }

    @Override
    public void onUnityAdsReady(String placementId) {
        notifyToCallback(placementId, UnityAdsReady);
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        notifyToCallback(placementId, UnityAdsStartOrShow);
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        // Finish and error are forwarded directly rather than through notifyToCallback, because
        // they carry extra arguments.
        UnityInterstitialAdListener listener = getUnityInterstitialAdListenerById(placementId);
        if (listener != null) {
            listener.onUnityAdsFinish(placementId, finishState);
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
        // The error message string is used as the placement id for the lookup.
        UnityInterstitialAdListener listener = getUnityInterstitialAdListenerById(message);
        if (listener != null) {
            listener.onUnityAdsError(unityAdsError, message);
        }
    }
}
