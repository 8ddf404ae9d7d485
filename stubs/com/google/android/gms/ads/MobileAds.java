/*
 * Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads), which is not served: keeps
 * the request configuration, and "initializes" the SDK, answering on the main thread that it is
 * ready. It has no mediation adapters, so disabling their initialization changes nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public class MobileAds {
    private static final String TAG = "GMAStandIn";
    private static volatile RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
    private static volatile boolean initialized = false;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        initialized = true;
        Log.i(TAG, "MobileAds initialized, " + requestConfiguration);
        if (listener != null) {
            StandIn.post(() -> listener.onInitializationComplete(getInitializationStatus()));
        }
    }

    public static void disableMediationAdapterInitialization(Context context) {
        Log.i(TAG, "mediation adapter initialization disabled");
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
        Log.i(TAG, "setRequestConfiguration " + configuration);
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    /**
     * One entry, the SDK itself: READY once initialize has been called.
     */
    public static InitializationStatus getInitializationStatus() {
        AdapterStatus.State state = initialized ? AdapterStatus.State.READY : AdapterStatus.State.NOT_READY;
        AdapterStatus status = () -> state;
        return () -> Collections.singletonMap(MobileAds.class.getName(), status);
    }
}
