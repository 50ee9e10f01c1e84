/*
 * Stand-in for the Google Play Billing Library (com.android.billingclient:billing, 7.x API), which no
 * registry serves here: only the members this app calls. It answers unpaid; see BillingClient.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * A store with a small fixed catalogue of the subscriptions the app sells and no purchases: the
 * billing flow ends as cancelled by the user. Only a test's own call to {@link #recordPurchase}
 * puts a purchase on record; history queries return it and acknowledging marks it. Callbacks
 * arrive on the main thread, as the library delivers them.
 */
public class BillingClient {

    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_NOT_OWNED = 8;

    private static final List<ProductDetails> CATALOGUE = Arrays.asList(
            subscription("pro_monthly_wo_trial", "Pro Monthly", "P1M", 2990000L),
            subscription("pro_yearly_wo_trial2", "Pro Yearly", "P1Y", 19990000L),
            subscription("pro_yearly_wpromo_wo_trial", "Pro Yearly Promo", "P1Y", 9990000L));

    private static final List<Purchase> purchases = new ArrayList<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(OK, ""));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            for (ProductDetails details : CATALOGUE) {
                if (details.getProductId().equals(product.productId)
                        && details.getProductType().equals(product.productType)) {
                    found.add(details);
                }
            }
        }
        post(() -> listener.onProductDetailsResponse(new BillingResult(OK, ""), found));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
        List<Purchase> history;
        synchronized (purchases) {
            history = new ArrayList<>(purchases);
        }
        post(() -> listener.onPurchaseHistoryResponse(new BillingResult(OK, ""), history));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult result = new BillingResult(ITEM_NOT_OWNED, "No purchase with this token.");
        synchronized (purchases) {
            for (int i = 0; i < purchases.size(); i++) {
                Purchase purchase = purchases.get(i);
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    purchases.set(i, withAcknowledged(purchase));
                    result = new BillingResult(OK, "");
                }
            }
        }
        BillingResult answer = result;
        post(() -> listener.onAcknowledgePurchaseResponse(answer));
    }

    /**
     * No purchase can be made here: the flow starts and the user cancels it.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        post(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(USER_CANCELED, "Cancelled."), null));
        return new BillingResult(OK, "");
    }

    /**
     * Test hook, not part of the library: puts a paid, unacknowledged subscription of a catalogue
     * product on record (also as the system property billing.purchase.&lt;purchaseToken&gt; =
     * &lt;productId&gt;,&lt;purchaseTimeMillis&gt;) and returns it.
     */
    public static Purchase recordPurchase(Context context, String productId) {
        boolean known = false;
        for (ProductDetails details : CATALOGUE) {
            known |= details.getProductId().equals(productId);
        }
        if (!known) {
            throw new IllegalArgumentException("not in the catalogue: " + productId);
        }
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", context.getPackageName())
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("acknowledged", false)
                    .put("autoRenewing", true);
            Purchase purchase = new Purchase(json.toString(), "");
            synchronized (purchases) {
                purchases.add(purchase);
            }
            // the store's record that the server replacement answers the subscription expiry from
            System.setProperty("billing.purchase." + purchase.getPurchaseToken(),
                    productId + "," + purchase.getPurchaseTime());
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Test hook, not part of the library: forgets every recorded purchase.
     */
    public static void clearPurchases() {
        synchronized (purchases) {
            purchases.clear();
        }
    }

    private static Purchase withAcknowledged(Purchase purchase) {
        try {
            return new Purchase(new JSONObject(purchase.getOriginalJson()).put("acknowledged", true).toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ProductDetails subscription(String productId, String name, String period, long priceMicros) {
        return new ProductDetails(productId, "subs", name,
                new ProductDetails.SubscriptionOfferDetails(productId + ":base",
                        new ProductDetails.PricingPhase(period, priceMicros, "USD")));
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
