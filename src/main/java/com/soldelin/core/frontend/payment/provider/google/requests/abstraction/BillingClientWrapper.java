/*
 * Puts the Play Billing client behind plain arguments, so request code never builds library
 * parameter objects and can be given another implementation. The query, history, acknowledge and
 * consume calls report through the listener passed in. launchBillingFlow, startUpdateSubscription
 * and isFeatureSupported return a BillingResult directly. A connection started with
 * startConnection and reported to its listener is needed before other calls are useful. isReady
 * and getConnectionState let callers check for it.
 */
package com.soldelin.core.frontend.payment.provider.google.requests.abstraction;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

public interface BillingClientWrapper {

    void startConnection(BillingClientStateListener listener);

    void endConnection();
    boolean isReady();
    int getConnectionState();

    void queryPurchasesAsync(String productType, PurchasesResponseListener responseListener);

    void queryProductDetailsAsync(List<String> productIds, String productType, ProductDetailsResponseListener responseListener);

    BillingResult launchBillingFlow(Activity activity, ProductDetails productDetails);

    BillingResult startUpdateSubscription(Activity activity, ProductDetails productDetails, String oldProductId);

    void requestPurchaseHistory(String productType, PurchaseHistoryResponseListener purchaseHistoryResponseListener);

    BillingResult isFeatureSupported(String featureType);

    void acknowledgePurchase(String purchaseToken, AcknowledgePurchaseResponseListener responseListener);

    void consumePurchase(String purchaseToken, ConsumeResponseListener responseListener);
}
