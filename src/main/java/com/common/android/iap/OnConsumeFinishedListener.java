package com.common.android.iap;

/**
 * Kept from the older billing helper: SSCIAPHelper still holds a field of this type.
 */
public interface OnConsumeFinishedListener {
}
