/*
 * Stand-in for the Google Play Billing Library (com.android.billingclient:billing, 7.x API), which no
 * registry serves here: only the members this app calls. It answers unpaid; see BillingClient.
 */
package com.android.billingclient.api;

public final class QueryPurchaseHistoryParams {

    final String productType;

    private QueryPurchaseHistoryParams(String productType) {
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String productType;

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public QueryPurchaseHistoryParams build() {
            return new QueryPurchaseHistoryParams(productType);
        }
    }
}
