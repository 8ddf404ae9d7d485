package com.common.android.beans;

import com.google.gson.annotations.SerializedName;

/**
 * The AdMob app config (the pubsetting response AdsManager requests for the GMA app id); only its
 * initializer settings are read.
 */
public class AdmobCLDResponse {
    @SerializedName("initializer_settings")
    private AdmobInitializationSettings initializerSettings;

    public AdmobInitializationSettings getInitializerSettings() {
        return initializerSettings;
    }
}
