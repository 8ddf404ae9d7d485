/*
 * Stand-in for Play Billing's QueryPurchasesParams (not served): the product type (inapp or subs) whose owned purchases are asked.
 */
package com.android.billingclient.api;

public class QueryPurchasesParams {
    private String productType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getProductType() {
        return productType;
    }

    public static class Builder {
        private final QueryPurchasesParams params = new QueryPurchasesParams();

        public Builder setProductType(String productType) {
            params.productType = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            return params;
        }
    }
}
