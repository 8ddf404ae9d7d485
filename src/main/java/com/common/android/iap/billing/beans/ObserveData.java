package com.common.android.iap.billing.beans;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * One billing answer as the LiveData of BillingClientLifecycle carry it: success, the response
 * code and the purchases that passed the signature check.
 */
public class ObserveData {
    private final boolean success;
    private final int responseCode;
    private final List<Purchase> purchaseList;

    public ObserveData(boolean success, int responseCode, List<Purchase> purchaseList) {
        this.success = success;
        this.responseCode = responseCode;
        this.purchaseList = purchaseList;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public List<Purchase> getPurchaseList() {
        return purchaseList;
    }
}
