/*
 * Adapts Play Billing to the payment provider interface. initialize builds a request handler and a
 * client wrapper whose purchase updates come back to onPurchasesUpdated, and each store step is
 * handed to the request handler, which runs it at once when connected or keeps it until connection
 * setup ends. The provider is also the handler's listener: it stores the product details and
 * pending purchases that come back. connect must follow a successful initialize. Setup success
 * runs the waiting request, setup failure aborts it, and a dropped service connection calls
 * connect again. purchase works only for products whose details an earlier products request
 * stored.
 */
package com.soldelin.core.frontend.payment.provider.google;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentProduct;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.enums.ErrorCodes;
import com.soldelin.core.frontend.payment.log.Logger;
import com.soldelin.core.frontend.payment.log.LoggerTag;
import com.soldelin.core.frontend.payment.provider.IPaymentProvider;
import com.soldelin.core.frontend.payment.provider.IPaymentProviderCallbacks;
import com.soldelin.core.frontend.payment.provider.google.products.IProductsStorage;
import com.soldelin.core.frontend.payment.provider.google.products.ProductsStorage;
import com.soldelin.core.frontend.payment.provider.google.purchases.IPendingPurchaseUpdateListener;
import com.soldelin.core.frontend.payment.provider.google.purchases.IPurchaseHandler;
import com.soldelin.core.frontend.payment.provider.google.purchases.PurchaseHandler;
import com.soldelin.core.frontend.payment.provider.google.requests.GoogleRequestHandler;
import com.soldelin.core.frontend.payment.provider.google.requests.IGoogleRequestHandler;
import com.soldelin.core.frontend.payment.provider.google.requests.IProductUpdateListener;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.BillingClientWrapper;
import com.soldelin.core.frontend.payment.provider.google.requests.implementation.CoreBillingClientWrapper;
import com.soldelin.core.frontend.payment.sessionapi.data.ReceiptPayloadParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IPaymentProvider over Google Play Billing: every step runs as a request of the request handler
 * on a CoreBillingClientWrapper.
 */
public class GooglePaymentProvider implements IPaymentProvider, IBillingClientStateUpdateListener, IPendingPurchaseUpdateListener, IProductUpdateListener {
    /**
     * Kept for two later uses: building a fresh client wrapper in connect and reading the package
     * name for the receipt payload.
     */
    private Activity activity;
    private IPaymentProviderCallbacks callbacks;
    /**
     * Set by initialize and replaced by connect once it is closed; connect and disconnect use it
     * without a null check, so they need a successful initialize first.
     */
    private BillingClientWrapper billingClientWrapper;
    private IGoogleRequestHandler requestHandler;
    private final IPurchaseHandler purchaseHandler = new PurchaseHandler();
    private final IProductsStorage productsStorage = new ProductsStorage();
    /**
     * Read only by the one-argument requestProducts; the two-argument form ignores it.
     */
    private boolean shouldRequestSubscriptions = true;

    @Override
    public String getProviderName() {
        return "Google";
    }

    @Override
    public void initialize(Activity activity, IPaymentProviderCallbacks callbacks) {
        this.activity = activity;
        this.callbacks = callbacks;
        try {
            // The handler is built first because the wrapper is handed to it right after; a
            // RuntimeException from either constructor reports failure and skips the success
            // callback.
            requestHandler = new GoogleRequestHandler(activity, callbacks, this, this);
            // Each purchase update of this client arrives in onPurchasesUpdated, whether it comes
            // from a billing flow or from the store later.
            billingClientWrapper = new CoreBillingClientWrapper(activity, this::onPurchasesUpdated);
            requestHandler.setBillingClientWrapper(billingClientWrapper);
        } catch (RuntimeException e) {
            callbacks.onProviderInitializationFailed(new PaymentError(ErrorCodes.ProviderInitializationError, "Play Billing can't be set up: " + e.getMessage()));
            return;
        }
        callbacks.onProviderInitializationSuccess();
    }

    /**
     * Every outcome of a billing flow. Without a running flow it is the payment of a purchase
     * that was pending.
     */
    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // updateActivePurchaseRequest takes the active request out and clears it, so a flow gets
        // at most one update; when no flow is active and the list is null there is nothing to
        // match.
        if (purchaseHandler.updateActivePurchaseRequest(billingResult, purchases) || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            // True only when the purchase is now PURCHASED and its token was in the pending list,
            // which it leaves at the same time, so each token is reported found at most once.
            if (purchaseHandler.handlePendingPurchaseUpdate(purchase)) {
                callbacks.onProviderPendingPurchaseFound(purchaseHandler.getPendingPurchases(Collections.singletonList(purchase)).get(0));
            }
        }
    }

    @Override
    public void connect() {
        if (billingClientWrapper.getConnectionState() == BillingClient.ConnectionState.CLOSED) {
            // A client that was ended can't be connected again.
            billingClientWrapper = new CoreBillingClientWrapper(activity, this::onPurchasesUpdated);
            // The waiting request still holds the closed wrapper; this moves it onto the new one
            // before the connection starts.
            requestHandler.updateBillingClientWrapper(billingClientWrapper);
        }
        billingClientWrapper.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only OK counts as success, so the success path always passes true.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    onBillingClientSetupFinished(true);
                } else {
                    // The connected flag is only used in the log line of
                    // onBillingClientSetupFailed.
                    onBillingClientSetupFailed(new PaymentError(ErrorCodes.ProviderConnectionError, "Play Billing setup failed with " + billingResult.getResponseCode() + ": " + billingResult.getDebugMessage()), isConnected());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                onBillingClientDisconnected();
            }
        });
    }

    @Override
    public boolean isConnected() {
        return billingClientWrapper != null && billingClientWrapper.isReady();
    }

    @Override
    public void disconnect() {
        billingClientWrapper.endConnection();
    }

    @Override
    public void onBillingClientDisconnected() {
        Logger.warning(LoggerTag.Connection, "Play Billing service disconnected");
        // tryReconnect calls connect right away, so each further disconnect starts another
        // connection attempt.
        tryReconnect();
    }

    @Override
    public void tryReconnect() {
        connect();
    }

    @Override
    public void onBillingClientSetupFinished(boolean success) {
        // The request name is read here, before executeCurrentRequest below takes the request out
        // and the name becomes "none".
        Logger.debug(LoggerTag.Connection, "Play Billing setup finished: " + success + ", waiting request: " + requestHandler.getCurrentRequestName());
        callbacks.onProviderConnectSuccess();
        // Runs the one request that waited for the connection; when none waits, nothing runs.
        requestHandler.executeCurrentRequest();
    }

    @Override
    public void onBillingClientSetupFailed(PaymentError paymentError, boolean connected) {
        Logger.error(LoggerTag.Connection, paymentError.getMessage() + ", connected: " + connected);
        callbacks.onProviderConnectFailed(paymentError);
        // The waiting request gets this error through its own failure callback, so for example a
        // purchase that waited ends as failed.
        requestHandler.abortCurrentRequest(paymentError);
    }

    /**
     * Paid, and neither consumed nor acknowledged yet.
     */
    @Override
    public boolean canConsumePurchase(PaymentPurchase purchase) {
        return purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.acknowledged;
    }

    /**
     * Subscriptions are asked for too where wanted and supported.
     */
    @Override
    public void requestProducts(List<String> productIds) {
        // Example: with the flag true and subscriptions supported this passes isForConsumables
        // false, so subscriptions are asked for; when not connected isSubscriptionsSupported is
        // false and only consumables are asked for.
        requestProducts(productIds, !(shouldRequestSubscriptions && isSubscriptionsSupported()));
    }

    @Override
    public void requestProducts(List<String> productIds, boolean isForConsumables) {
        // The flag is turned around for the handler; when not connected the request waits for
        // connection setup instead of running.
        requestHandler.requestProducts(productIds, !isForConsumables, isConnected());
    }

    @Override
    public void requestPendingPurchases() {
        requestHandler.requestPendingPurchases(isConnected());
    }

    @Override
    public PaymentProduct getProduct(String productId) {
        // Null until a products request has returned this id.
        return productsStorage.getPaymentProduct(productId);
    }

    @Override
    public int getProductsAmount() {
        return productsStorage.getProductsAmount();
    }

    @Override
    public JSONObject createReceiptPayloadJson(PaymentPurchase purchase) throws JSONException {
        // Fields of the purchase itself; purchase.product and, below, purchase.session must be set
        // or this throws a NullPointerException.
        JSONObject data = new JSONObject()
                .put(ReceiptPayloadParameter.PRODUCT_ID, purchase.getProductIdentifier())
                .put(ReceiptPayloadParameter.ITEM_TYPE, purchase.product.getProductType())
                .put(ReceiptPayloadParameter.RECEIPT_ID, purchase.orderId)
                .put(ReceiptPayloadParameter.TOKEN, purchase.purchaseToken)
                .put(ReceiptPayloadParameter.RECEIPT, purchase.receipt)
                .put(ReceiptPayloadParameter.SIGNATURE, purchase.receiptSignature)
                .put(ReceiptPayloadParameter.PURCHASE_DATE, purchase.purchaseTime);
        // Envelope around the data: the market is always "Google" and the game name is the app's
        // package name.
        return new JSONObject()
                .put(ReceiptPayloadParameter.MARKET, getProviderName())
                .put(ReceiptPayloadParameter.GAME_NAME, activity.getPackageName())
                .put(ReceiptPayloadParameter.SESSION_ID, purchase.session.sessionId)
                .put(ReceiptPayloadParameter.DATA, data);
    }

    @Override
    public void purchase(PaymentPurchase purchase) {
        purchase(purchase, null);
    }

    @Override
    public void purchase(PaymentPurchase purchase, PaymentProduct oldProduct) {
        // Details only exist for ids returned by an earlier products request; without them the
        // purchase fails here and no billing flow starts.
        ProductDetails productDetails = productsStorage.getProductDetail(purchase.getProductIdentifier());
        if (productDetails == null) {
            callbacks.onProviderPurchaseFailed(new PaymentError(ErrorCodes.ProductNotFound, "The store has not described " + purchase.getProductIdentifier() + "."), purchase);
            return;
        }
        // The returned request becomes the active one, so the next purchase update in
        // onPurchasesUpdated is routed to it.
        purchaseHandler.setActivePurchaseRequest(requestHandler.purchase(purchase, productDetails, oldProduct));
    }

    @Override
    public void consume(PaymentPurchase purchase) {
        requestHandler.consume(purchase);
    }

    @Override
    public boolean isSubscriptionsSupported() {
        // isConnected is checked first, so an unconnected client answers false without a feature
        // query.
        return isConnected() && billingClientWrapper.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    @Override
    public void setShouldRequestSubscriptions(boolean shouldRequestSubscriptions) {
        this.shouldRequestSubscriptions = shouldRequestSubscriptions;
    }

    @Override
    public void onReceivePendingPurchases(List<Purchase> pendingPurchases) {
        // Only PENDING purchases are remembered, so their later payment is recognised in
        // onPurchasesUpdated; onAddPendingPurchase skips tokens already listed.
        for (Purchase purchase : pendingPurchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                onAddPendingPurchase(purchase);
            }
        }
        // The first callback gets every purchase in the list; the second only the paid ones not
        // yet acknowledged.
        callbacks.onProviderAllPendingPurchasesRequestSuccess(purchaseHandler.getPendingPurchases(pendingPurchases));
        callbacks.onProviderPendingPurchasesRequestSuccess(purchaseHandler.getPurchasedPendingPurchases(pendingPurchases));
    }

    @Override
    public void onAddPendingPurchase(Purchase pendingPurchase) {
        if (!purchaseHandler.pendingPurchasesContains(pendingPurchase)) {
            purchaseHandler.addPendingPurchase(pendingPurchase);
        }
    }

    @Override
    public void onPurchaseFailed(PaymentPurchase failedPurchase) {
        // With no active flow, a later update for this purchase is treated as the payment of a
        // pending purchase.
        purchaseHandler.resetActivePurchaseRequest();
    }

    @Override
    public void onProductListUpdate(ArrayList<PaymentProduct> products) {
        // Storage merges the batch into earlier ones, while the callback gets only this batch.
        productsStorage.setProducts(products);
        callbacks.onProviderProductsRequestSuccess(products);
    }

    @Override
    public void onProductDetailsUpdate(Map<String, ProductDetails> map) {
        productsStorage.setProductDetails(map);
    }
}
