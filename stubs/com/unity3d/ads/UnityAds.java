/*
 * Stand-in for Unity Ads' SDK entry (com.unity3d.ads.UnityAds, 3.7 API), which is not served.
 * Initialisation with a game id succeeds; once initialised a placement with a non-empty id loads
 * and is ready, an empty one fails; show reports start, then completion (to the show listener and
 * the SDK-wide listeners). Callbacks arrive on the main thread.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.unity3d.services.core.properties.SdkProperties;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Plays out the Unity Ads entry point on the main thread without fetching or showing anything: any
 * non-empty game id initialises, testMode and the activity are ignored, any non-empty placement
 * then loads and is ready, and show just reports start and then COMPLETED to its listener and to
 * each added listener, whereas the real SDK downloads and displays ads.
 */
public class UnityAds {
    private static final Set<IUnityAdsListener> listeners = new CopyOnWriteArraySet<>();

    public enum UnityAdsInitializationError { INTERNAL_ERROR, INVALID_ARGUMENT }

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, SHOW_ERROR }

    public enum PlacementState { READY, NOT_AVAILABLE, NO_FILL }

    public enum UnityAdsLoadError { INITIALIZE_FAILED, INVALID_ARGUMENT }

    public enum UnityAdsShowError { NOT_INITIALIZED, NOT_READY }

    public enum UnityAdsShowCompletionState { SKIPPED, COMPLETED }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        SdkProperties.setCurrentInitializationState(SdkProperties.InitializationState.INITIALIZING);
        post(() -> {
            if (TextUtils.isEmpty(gameId)) {
                SdkProperties.setCurrentInitializationState(SdkProperties.InitializationState.INITIALIZED_FAILED);
                if (listener != null) listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "No game id");
            } else {
                SdkProperties.setCurrentInitializationState(SdkProperties.InitializationState.INITIALIZED_SUCCESSFULLY);
                if (listener != null) listener.onInitializationComplete();
            }
        });
    }

    public static boolean isInitialized() {
        return SdkProperties.getCurrentInitializationState() == SdkProperties.InitializationState.INITIALIZED_SUCCESSFULLY;
    }

    public static void addListener(IUnityAdsListener listener) {
        listeners.add(listener);
    }

    public static boolean isReady(String placementId) {
        return isInitialized() && !TextUtils.isEmpty(placementId);
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        post(() -> {
            if (!isInitialized()) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, "Not initialized");
            } else if (TextUtils.isEmpty(placementId)) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INVALID_ARGUMENT, "No placement id");
            } else {
                listener.onUnityAdsAdLoaded(placementId);
                for (IUnityAdsListener l : listeners) l.onUnityAdsReady(placementId);
            }
        });
    }

    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        post(() -> {
            if (!isReady(placementId)) {
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "Placement not ready");
                return;
            }
            listener.onUnityAdsShowStart(placementId);
            for (IUnityAdsListener l : listeners) l.onUnityAdsStart(placementId);
            listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
            for (IUnityAdsListener l : listeners) l.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        });
    }
}
