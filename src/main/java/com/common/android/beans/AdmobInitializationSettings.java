package com.common.android.beans;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.Map;

/**
 * The mediation adapters AdMob will initialize: each key of "config" is an adapter's class name,
 * its value that adapter's settings. Never null; empty when the config lists none.
 */
public class AdmobInitializationSettings {
    @SerializedName("config")
    private Map<String, Object> config;

    public Map<String, Object> getConfig() {
        return config != null ? config : Collections.<String, Object>emptyMap();
    }
}
