/*
 * Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads), which is not served: keeps
 * the request configuration, and "initializes" the SDK, answering on the main thread that it is
 * ready. It has no mediation adapters, so disabling their initialization changes nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static final String TAG = "GMAStandIn";
    private static volatile RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Log.i(TAG, "MobileAds initialized, " + requestConfiguration);
        if (listener != null) {
            StandIn.post(() -> listener.onInitializationComplete(new InitializationStatus() { }));
        }
    }

    public static void disableMediationAdapterInitialization(Context context) {
        Log.i(TAG, "mediation adapter initialization disabled");
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
        Log.i(TAG, "setRequestConfiguration " + configuration);
    }
}
