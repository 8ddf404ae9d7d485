package com.common.android.iap;

/**
 * Kept from the older billing helper: SSCIAPHelper still takes it as a field and parameter type,
 * and its results go through the LiveData of BillingClientLifecycle instead.
 */
public interface OnIabPurchaseFinishedListener {
}
