/*
 * Stand-in for AppLovin's SDK configuration (com.applovin.sdk.AppLovinSdkConfiguration), which is
 * not served: the country the SDK reports.
 */
package com.applovin.sdk;

public interface AppLovinSdkConfiguration {
    String getCountryCode();
}
