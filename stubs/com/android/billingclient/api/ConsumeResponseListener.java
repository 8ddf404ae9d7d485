/*
 * Stand-in for Play Billing's ConsumeResponseListener (not served): told whether a purchase was
 * consumed.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
