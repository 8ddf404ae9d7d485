/*
 * Stand-in for Play Billing's ProductDetailsResponseListener (not served): told the details of the
 * products asked.
 */
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
