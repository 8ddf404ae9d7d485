package com.common.android.iap.billing.beans;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * One billing answer as the LiveData of BillingClientLifecycle carry it: the response code (a
 * success when OK) and the purchases that passed the signature check.
 */
public class ObserveData {
    private final int responseCode;
    private final List<Purchase> purchaseList;

    public ObserveData(int responseCode, List<Purchase> purchaseList) {
        this.responseCode = responseCode;
        this.purchaseList = purchaseList;
    }

    public boolean isSuccess() {
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public List<Purchase> getPurchaseList() {
        return purchaseList;
    }
}
