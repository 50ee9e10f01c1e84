/*
 * Stand-in for the Google Play Billing Library (com.android.billingclient:billing, 7.x API), which no
 * registry serves here: only the members this app calls. It answers unpaid; see BillingClient.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
