package com.common.android.iap;

/**
 * Told the status of a subscription prefix, or that billing could not be asked.
 */
public interface SubsQueryListener {
    void onQuerySuccess(String skuPrefix, String validSubId, boolean isValid);

    void onUnkownException();
}
