/*
 * Filled one item at a time by the add calls. Purchases keep their order and any duplicates.
 * Product details are keyed by product id, so a later entry with the same id replaces the earlier
 * one and keeps its place.
 */
package com.common.android.iap;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The owned purchases and the product details read back from the local purchase database.
 */
public class Inventory {
    private final List<Purchase> purchases = new ArrayList<>();
    private final Map<String, ProductDetails> productDetails = new LinkedHashMap<>();

    public void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    public void addProductDetails(ProductDetails details) {
        productDetails.put(details.getProductId(), details);
    }

    public List<Purchase> getAllPurchases() {
        // A copy, so changes the caller makes do not reach the inventory.
        return new ArrayList<>(purchases);
    }
}
