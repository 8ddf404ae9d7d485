/*
 * Stand-in for AppLovin's SDK settings (com.applovin.sdk.AppLovinSdkSettings), which are not
 * served: the ad unit ids to prepare at initialisation.
 */
package com.applovin.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppLovinSdkSettings {
    private List<String> initializationAdUnitIds = new ArrayList<>();

    public AppLovinSdkSettings(Context context) {
    }

    public void setInitializationAdUnitIds(List<String> adUnitIds) {
        initializationAdUnitIds = new ArrayList<>(adUnitIds);
    }

    public List<String> getInitializationAdUnitIds() {
        return initializationAdUnitIds;
    }
}
