/*
 * Stand-in for Play Billing's ProductDetails (not served): a product as the store describes it. The
 * stand-in states every price as BillingClient.PRICE_MICROS; a subscription has one offer with one
 * pricing phase. Plain fields, so Gson can write and read it (the local purchase database does).
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Built only from an id and a type; the type decides which offer field is set, and the other stays
 * null.
 */
public class ProductDetails {
    private final String productId;
    private final String productType;
    private final String title;
    private final String description;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
        // The title copies the product id and the description is empty, not the store's listing
        // text.
        this.title = productId;
        this.description = "";
        boolean subs = BillingClient.ProductType.SUBS.equals(productType);
        this.oneTimePurchaseOfferDetails = subs ? null : new OneTimePurchaseOfferDetails(BillingClient.FORMATTED_PRICE, BillingClient.CURRENCY_CODE);
        // Example: id gold of type subs gets one offer with token gold:offer and one phase of
        // 990000 micros at $0.99 USD, where Play Billing hands out its own offer tokens.
        this.subscriptionOfferDetails = subs ? Collections.singletonList(new SubscriptionOfferDetails(productId + ":offer",
                new PricingPhase(BillingClient.PRICE_MICROS, BillingClient.FORMATTED_PRICE, BillingClient.CURRENCY_CODE))) : null;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    public static class OneTimePurchaseOfferDetails {
        private final String formattedPrice;
        private final String priceCurrencyCode;

        OneTimePurchaseOfferDetails(String formattedPrice, String priceCurrencyCode) {
            this.formattedPrice = formattedPrice;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }

    public static class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhase phase) {
            this.offerToken = offerToken;
            this.pricingPhases = new PricingPhases(Collections.singletonList(phase));
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static class PricingPhase {
        private final long priceAmountMicros;
        private final String formattedPrice;
        private final String priceCurrencyCode;

        PricingPhase(long priceAmountMicros, String formattedPrice, String priceCurrencyCode) {
            this.priceAmountMicros = priceAmountMicros;
            this.formattedPrice = formattedPrice;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }
}
