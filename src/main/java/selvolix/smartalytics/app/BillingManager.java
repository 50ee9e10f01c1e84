/*
 * Wraps a single Play Billing client. connect builds the client once and starts the connection;
 * onBillingSetupFinished then queries the subscription products, and onProductDetailsResponse
 * fills a cache that getProductDetails and getSubscriptionDetails read. Purchase updates, setup
 * results and product details responses are passed on to optional callbacks set by callers.
 * acknowledgePurchase and launchBillingFlow use the client directly, so connect must have run
 * first; querySubscriptions and queryPurchaseHistory instead do nothing while the client is not
 * ready.
 */
package selvolix.smartalytics.app;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;

import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.app.wallet.ProductSkuHolder;
import selvolix.smartalytics.app.wallet.subscription.InAppSubscription;
import selvolix.smartalytics.core.logging.Logger2;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Connects to the billing client and handles subscription queries and purchases.
 */
public class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener, ProductDetailsResponseListener{

    /**
     * Maps product id to the latest details received; it stays empty until the first product
     * details response after a successful setup.
     */
    private volatile Map<String, ProductDetails> productDetailsCache = new ConcurrentHashMap<>();

    private BillingClient client;
    /**
     * Set only when connect builds the client, so a later connect call keeps the first callback
     * and ignores its own.
     */
    private volatile Consumer<BillingResult> setupCallback;
    private volatile Consumer<Pair<BillingResult, List<Purchase>>> purchasesCallback;
    private volatile ProductDetailsResponseListener productDetailsListener;

    private static BillingManager instance;

    private BillingManager() {
    }

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    public void connect(@Nullable Consumer<BillingResult> setupFinishedCallback) {
            // Returns early when a client exists and is ready, so a second connect does not
            // restart a live connection.
            if(isConnected()){
                Logger2.logObjects(">zstore BillingClient not ready, skipping init");
                return;
            }


            // The client and its listener registration are built only once; a later call, for
            // example after a disconnect, reuses the existing client and only runs startConnection
            // again.
            if(client == null) {

                this.setupCallback = setupFinishedCallback;
                PendingPurchasesParams ppParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();

                BillingClient.Builder clientBuilder = BillingClient.newBuilder(Session.getContext()).setListener(this);
                clientBuilder.enablePendingPurchases(ppParams);
                client = clientBuilder.build();
            }
            Logger2.logObjects(">bilman : connecting");
            client.startConnection(this);
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResponse, @Nullable List<Purchase> purchases) {

        // Any Throwable from logging or from purchasesCallback is caught and dropped, so it does
        // not propagate into the billing library.
        try{
            // Response code 0 is BillingResponseCode.OK; only then are purchases logged and passed
            // on as a pair with the result, while any other code is only logged.
            if (billingResponse.getResponseCode() == 0) {
                Logger2.logObjects(">bilman purchases retrieved");
                for(Purchase p : purchases) {
                    Logger2.logObjects(">bilman pu",p.getProducts()," #",p.getOrderId() ," / ", Formats.formatTimeDate(p.getPurchaseTime()),"  |",p.getPurchaseState());
                }
                if(purchasesCallback != null){
                    purchasesCallback.accept(new Pair<>(billingResponse, purchases));
                }

            } else {
                Logger2.logObjects(">bilman purchases retrieval failed! / ", billingResponse.getResponseCode(), " - ", billingResponse.getDebugMessage());
            }
        }
        catch(Throwable t){

        }
    }

    public boolean isConnected(){
        return client != null && client.isReady();
    }

    public boolean isProductCacheEmpty(){
        return productDetailsCache.isEmpty();
    }

    public void querySubscriptions() {
        if(isConnected()){
            // Builds one subs-type product entry per sku from ProductSkuHolder; the details arrive
            // later in onProductDetailsResponse, not as a return value here.
            final List<QueryProductDetailsParams.Product> skuList = new Vector<>();

            for (String productId : ProductSkuHolder.getSkus()) {
                QueryProductDetailsParams.Product.Builder p = QueryProductDetailsParams.Product.newBuilder();
                p.setProductId(productId);
                p.setProductType("subs");
                skuList.add(p.build());
            }

            QueryProductDetailsParams.Builder paramsBuilder = QueryProductDetailsParams.newBuilder();
            paramsBuilder.setProductList(skuList);
            QueryProductDetailsParams skuDetailsParams = paramsBuilder.build();

            client.queryProductDetailsAsync(skuDetailsParams, this);
        }
    }


    public BillingClient getClient(){
        return client;
    }

    public void setPurchasesCallback(Consumer<Pair<BillingResult, List<Purchase>>> purchasesCallback) {
        this.purchasesCallback = purchasesCallback;
    }

    @Nullable
    public InAppSubscription getSubscriptionDetails(String sku){
        // Returns null when the sku is not cached or its offer details are null, because the
        // resulting exception is caught and logged. When there are several offers or phases, the
        // loop overwrites the result and the last pricing phase of the last offer wins: an offer
        // with phases [A, B] yields B's price and period.
        InAppSubscription subscription = null;
        try{
            ProductDetails productDetails = getProductDetails(sku);
            for(ProductDetails.SubscriptionOfferDetails offerDetail : productDetails.getSubscriptionOfferDetails()){ // this may be NULL!
                for(ProductDetails.PricingPhase pricingPhase : offerDetail.getPricingPhases().getPricingPhaseList()){
                    subscription = new InAppSubscription(
                            sku
                            , productDetails.getName()
                            , pricingPhase.getFormattedPrice()
                    );

                    subscription.setPurchaseJson(pricingPhase.getPriceCurrencyCode());
                    subscription.setStartTime(pricingPhase.getPriceAmountMicros());
                    subscription.setBillingPeriod(pricingPhase.getBillingPeriod());
                    Logger2.logObjects(">bilman got sub ", subscription);
                }
            }
        }
        catch(Throwable t){
            Logger2.logObjects(">bilman - failed getting sub details for ", sku, " sku cache ", productDetailsCache);
        }
        return subscription;
    }

    public void queryPurchaseHistory(PurchaseHistoryResponseListener responseListener){
        if(isConnected()) {
            QueryPurchaseHistoryParams.Builder params = QueryPurchaseHistoryParams.newBuilder();
            // Only subscription purchases are queried, and the results go straight to the caller's
            // listener rather than through this class.
            params.setProductType("subs");
            client.queryPurchaseHistoryAsync(params.build(), responseListener);
        }
    }


    public void acknowledgePurchase(Purchase purchase, @NonNull AcknowledgePurchaseResponseListener listener) {
        AcknowledgePurchaseParams.Builder paramsBuilder = AcknowledgePurchaseParams.newBuilder();
        paramsBuilder.setPurchaseToken(purchase.getPurchaseToken());
        AcknowledgePurchaseParams acknowledgePurchaseParams = paramsBuilder.build();
        // The client is used without a readiness check, so connect must already have created it.
        client.acknowledgePurchase(acknowledgePurchaseParams, listener);
    }

    public BillingResult launchBillingFlow(List<BillingFlowParams.ProductDetailsParams> info, Activity activity){
        BillingFlowParams.Builder paramsBuilder = BillingFlowParams.newBuilder();
        paramsBuilder.setProductDetailsParamsList(info);
        // Returns the library's immediate result for starting the flow; the purchase outcome
        // itself arrives later in onPurchasesUpdated.
        return client.launchBillingFlow(activity, paramsBuilder.build());
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        StringBuilder sapp = new StringBuilder("in-app billing ");

        int result = billingResult.getResponseCode();
        // On success the subscription query is started before setupCallback runs, so the cache can
        // still be empty when the callback sees the result; isProductCacheEmpty lets callers check
        // this.
        if (result == 0) {
            sapp.append("enabled: ");

            querySubscriptions();
        } else {
            sapp.append(" setup failed with code ");
            sapp.append(result);
        }
        // The debug message is appended on both branches, after "enabled: " or after the failure
        // code.
        sapp.append(billingResult.getDebugMessage());
        Logger2.logObjects(">bilman : setup result ", sapp);
        if(setupCallback != null){
            setupCallback.accept(billingResult);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only logs; no reconnect is attempted here, and a later connect call reuses the existing
        // client.
        Logger2.logObjects(">bilman : disconnected!");
    }

    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> skuDetails) {
        try{
            Logger2.logObjects(">bilman prod details resp ", skuDetails);
            // Every entry is cached before the optional listener is notified, so the listener can
            // already read them through getProductDetails.
            Iterator iterator = skuDetails.iterator();

            while(iterator.hasNext()) {
                ProductDetails sodt = (ProductDetails)iterator.next();
                // Entries are added or replaced, never removed. getProductDetails lookups must use
                // the same key as getProductId() here.
                this.productDetailsCache.put(sodt.getProductId(), sodt);
            }

            if(productDetailsListener != null){
                productDetailsListener.onProductDetailsResponse(billingResult, skuDetails);
            }
        }
        catch(Throwable t){
            Logger2.logObjects(">bilman prod details threw ", t);
        }
    }

    public void setProductDetailsListener(ProductDetailsResponseListener productDetailsListener) {
        this.productDetailsListener = productDetailsListener;
    }

    @Nullable
    public ProductDetails getProductDetails(String details) {
        // Returns null for ids not yet received; keys are product ids, the same strings queried in
        // querySubscriptions.
        return (ProductDetails)this.productDetailsCache.get(details);
    }

}
