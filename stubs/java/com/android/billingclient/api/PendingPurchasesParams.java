/*
 * Stand-in for the Google Play Billing Library (com.android.billingclient:billing, 7.x API), which no
 * registry serves here: only the members this app calls. It answers unpaid; see BillingClient.
 */
package com.android.billingclient.api;

public final class PendingPurchasesParams {

    final boolean oneTimeProducts;

    private PendingPurchasesParams(boolean oneTimeProducts) {
        this.oneTimeProducts = oneTimeProducts;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private boolean oneTimeProducts;

        public Builder enableOneTimeProducts() {
            oneTimeProducts = true;
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams(oneTimeProducts);
        }
    }
}
