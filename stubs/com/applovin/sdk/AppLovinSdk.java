/*
 * Stand-in for AppLovin's SDK entry (com.applovin.sdk.AppLovinSdk), which is not served: one SDK
 * per app; initialisation always succeeds and tells its listener on the main thread.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Locale;

public class AppLovinSdk {
    private static AppLovinSdk instance;
    private volatile boolean initialized;
    private String mediationProvider;
    private AppLovinSdkSettings settings;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public static synchronized AppLovinSdk getInstance(AppLovinSdkSettings settings, Context context) {
        getInstance(context).settings = settings;
        return instance;
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        getInstance(context).initializeSdk(listener);
    }

    public void initializeSdk() {
        initializeSdk(null);
    }

    public void initializeSdk(SdkInitializationListener listener) {
        // isInitialized turns true the moment this is called, before the listener runs, whereas
        // the real SDK reports it only once its asynchronous start-up completes.
        initialized = true;
        Log.d("AppLovinSdk", "initialized, mediation provider " + mediationProvider
                + (settings != null ? ", ad units " + settings.getInitializationAdUnitIds() : ""));
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(getConfiguration()));
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return () -> Locale.getDefault().getCountry();
    }
}
