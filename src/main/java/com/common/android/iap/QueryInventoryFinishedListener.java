package com.common.android.iap;

/**
 * Told the result of an owned-items query: a response code and the inventory (null on failure).
 */
public interface QueryInventoryFinishedListener {
    void onQueryInventoryFinished(int responseCode, Inventory inventory);
}
