/*
 * Stand-in for Google Mobile Ads' AppEventListener (com.google.android.gms.ads.admanager), which is
 * not served: an app event a creative sends, by name and data.
 */
package com.google.android.gms.ads.admanager;

public interface AppEventListener {
    void onAppEvent(String name, String data);
}
