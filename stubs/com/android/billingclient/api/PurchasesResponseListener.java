/*
 * Stand-in for Play Billing's PurchasesResponseListener (not served): told the owned purchases of
 * one product type.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
