/*
 * Implements BillingClientWrapper on one Play Billing BillingClient built in the constructor. It
 * turns plain arguments into the library's params objects and passes the listeners through
 * unchanged. Purchase updates from any billing flow go to the PurchasesUpdatedListener given at
 * construction, not to the launch calls. The launch calls only return whether the flow could
 * start. Both launch paths build a one-product list through createProductDetailsParams, and the
 * subscription path adds replacement parameters. Starting and ending the connection are logged to
 * the crash reporter.
 */
package com.soldelin.core.frontend.payment.provider.google.requests.implementation;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.soldelin.core.frontend.payment.CrashReporter;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.BillingClientWrapper;

import java.util.ArrayList;
import java.util.List;

public class CoreBillingClientWrapper implements BillingClientWrapper {
    /**
     * Created once and kept for the wrapper's lifetime; every method delegates to it.
     */
    private final BillingClient billingClient;

    public CoreBillingClientWrapper(Activity activity, PurchasesUpdatedListener purchasesUpdatedListener) {
        // Built from the application context, so the client keeps no reference to the activity;
        // the activity is instead passed to each launch call. enablePendingPurchases lets the
        // library return purchases in the pending state. setListener sends every purchase update
        // to the given listener.
        billingClient = BillingClient.newBuilder(activity.getApplicationContext())
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build();
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        // startConnection returns before the connection is set up and the outcome arrives on the
        // listener, so the log line records only that a connection was requested.
        billingClient.startConnection(listener);
        CrashReporter.getCurrent().log("BillingClientWrapper.startConnection()");
    }

    @Override
    public void endConnection() {
        billingClient.endConnection();
        CrashReporter.getCurrent().log("BillingClientWrapper.endConnection()");
    }

    @Override
    public boolean isReady() {
        return billingClient.isReady();
    }

    @Override
    public int getConnectionState() {
        // Returns one of the BillingClient.ConnectionState int constants.
        return billingClient.getConnectionState();
    }

    @Override
    public void queryPurchasesAsync(String productType, PurchasesResponseListener responseListener) {
        // productType is a BillingClient.ProductType value such as INAPP or SUBS. One query covers
        // one type, so in-app products and subscriptions need separate calls.
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(productType)
                .build();
        billingClient.queryPurchasesAsync(params, responseListener);
    }

    @Override
    public void queryProductDetailsAsync(List<String> productIds, String productType, ProductDetailsResponseListener responseListener) {
        // Every id gets the same productType, so one call cannot mix in-app products and
        // subscriptions. For ids ["a", "b"] and type SUBS, this builds two Product entries, both
        // typed SUBS, in list order.
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();

        for(String productId : productIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .build());
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();

        billingClient.queryProductDetailsAsync(params, responseListener);
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, ProductDetails productDetails) {
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = createProductDetailsParams(productDetails);

        // Only the product list is set, so this is a plain purchase with no replacement
        // parameters.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        return billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    @Override
    public BillingResult startUpdateSubscription(Activity activity, ProductDetails productDetails, String oldProductId) {
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = createProductDetailsParams(productDetails);

        // The value given as oldProductId is passed to the library as the old purchase token of
        // the subscription being replaced.
        BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams = BillingFlowParams.SubscriptionUpdateParams
                .newBuilder()
                .setOldPurchaseToken(oldProductId)
                // Defines what should happen, when a user should buy a subscription, which is a downgrade/upgrade of
                // another already used subscription. Currently, the way how pricing is calculated should better be handled
                // in the backend. Therefore, replacing directly looks like a good fit. Later on changes might be required here.
                .setReplaceProrationMode(BillingFlowParams.SubscriptionUpdateParams.ReplaceProrationMode.IMMEDIATE_WITHOUT_PRORATION)
                .build();

        // Uses the same single-product list as launchBillingFlow plus the replacement parameters.
        // The returned BillingResult only says whether the flow started; the purchase result
        // reaches the PurchasesUpdatedListener.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setSubscriptionUpdateParams(subscriptionUpdateParams)
                .build();

        return billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * Both launch paths use this, so every flow this wrapper starts covers exactly one product.
     */
    private List<BillingFlowParams.ProductDetailsParams> createProductDetailsParams(ProductDetails productDetails) {
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

        // The offer token is always left empty.
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .setOfferToken("") // Offer Token only available for Subscription-Products.
                        .build()
        );
        return productDetailsParamsList;
    }

    @Override
    public void requestPurchaseHistory(String productType, PurchaseHistoryResponseListener purchaseHistoryResponseListener) {
        // Queries purchase history for one product type; the results arrive on the listener passed
        // in.
        QueryPurchaseHistoryParams params = QueryPurchaseHistoryParams.newBuilder()
                .setProductType(productType)
                .build();

        billingClient.queryPurchaseHistoryAsync(params, purchaseHistoryResponseListener);
    }

    @Override
    public BillingResult isFeatureSupported(String featureType) {
        // Callers read the response code of the returned BillingResult to decide support, for
        // example for BillingClient.FeatureType.SUBSCRIPTIONS.
        return billingClient.isFeatureSupported(featureType);
    }

    @Override
    public void acknowledgePurchase(String purchaseToken, AcknowledgePurchaseResponseListener responseListener) {
        // Acknowledging needs only the purchase token; the result comes back on the listener.
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, responseListener);
    }

    @Override
    public void consumePurchase(String purchaseToken, ConsumeResponseListener responseListener) {
        // Consumes through consumeAsync by token; the listener gets the result together with the
        // token.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        billingClient.consumeAsync(consumeParams, responseListener);
    }
}
