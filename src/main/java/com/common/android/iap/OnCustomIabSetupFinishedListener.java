package com.common.android.iap;

/**
 * Told once whether the billing connection was set up.
 */
public interface OnCustomIabSetupFinishedListener {
    void onIabSetupFinished(IabResult result);
}
