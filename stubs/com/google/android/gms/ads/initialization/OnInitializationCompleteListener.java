/*
 * Stand-in for Google Mobile Ads' OnInitializationCompleteListener
 * (com.google.android.gms.ads.initialization), which is not served.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
