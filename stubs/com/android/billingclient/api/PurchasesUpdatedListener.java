/*
 * Stand-in for Play Billing's PurchasesUpdatedListener (not served): told how a purchase flow
 * ended; the purchases are null when it did not end in a purchase.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
