/*
 * Starts a store billing flow for one purchase and turns the store's answer into a call on the
 * request handler. setPurchase must run before execute, because both execute and
 * onPurchasesUpdated read the fields it sets. Without an old product, execute launches the flow at
 * once. With one, it first lists the owned subscriptions to find that product's purchase token,
 * then launches a replacement flow with it. Both launches run on the activity's UI thread. A
 * refused launch, a subscription that isn't owned, and an answer without a matching purchase each
 * end in abort, which reports the failure for the same purchase object.
 */
package com.soldelin.core.frontend.payment.provider.google.requests.implementation;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentProduct;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.enums.ErrorCodes;
import com.soldelin.core.frontend.payment.provider.google.requests.IGoogleRequestHandler;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.BillingClientWrapper;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.GoogleRequest;

import java.util.List;

/**
 * Runs the billing flow for one purchase, or replaces an owned subscription, on the main thread.
 * The outcome arrives through onPurchasesUpdated, handed on by the purchase handler.
 */
public class PurchaseRequest extends GoogleRequest {
    /**
     * Used both as the host of the billing flow and to post each launch onto its UI thread.
     */
    private Activity activity;
    private PaymentPurchase purchase;
    private ProductDetails productDetails;
    /**
     * Null for a plain purchase; otherwise the product whose owned subscription is replaced.
     */
    private PaymentProduct oldProduct;

    public PurchaseRequest(BillingClientWrapper billingClientWrapper, IGoogleRequestHandler requestHandler) {
        super(billingClientWrapper, requestHandler);
    }

    /**
     * Only references are kept, so the same PaymentPurchase object later receives the store's
     * results and is the one passed to the handler.
     */
    public void setPurchase(Activity activity, PaymentPurchase purchase, ProductDetails productDetails, PaymentProduct oldProduct) {
        this.activity = activity;
        this.purchase = purchase;
        this.productDetails = productDetails;
        this.oldProduct = oldProduct;
    }

    @Override
    public void execute() {
        // With no old product there is nothing to look up, so the flow launches straight away.
        if (oldProduct == null) {
            activity.runOnUiThread(() -> checkLaunched(billingClientWrapper.launchBillingFlow(activity, productDetails)));
            return;
        }
        // Play names the subscription to replace by its purchase token.
        billingClientWrapper.queryPurchasesAsync(BillingClient.ProductType.SUBS, (result, subscriptions) -> {
            // The query's result code is not read here. What decides is whether any listed
            // purchase contains the old product id, and the first one that does supplies the
            // token.
            for (Purchase owned : subscriptions) {
                if (owned.getProducts().contains(oldProduct.getProductIdentifier())) {
                    // This return leaves only the lambda, not execute. It stops the search so that
                    // the not-owned failure below is not reached.
                    activity.runOnUiThread(() -> checkLaunched(billingClientWrapper.startUpdateSubscription(activity, productDetails, owned.getPurchaseToken())));
                    return;
                }
            }
            // Reached when no owned subscription lists the old product, which includes an empty
            // list.
            abort(new PaymentError(ErrorCodes.PurchaseError, "The subscription " + oldProduct.getProductIdentifier() + " is not owned."));
        });
    }

    /**
     * Only a refused launch is handled here; a launch that succeeds reports back later through
     * onPurchasesUpdated.
     */
    private void checkLaunched(BillingResult result) {
        if (!isOk(result)) {
            abort(error(ErrorCodes.PurchaseError, result));
        }
    }

    /**
     * The store's answer to the billing flow.
     */
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Cancellation is checked before the ok test so that it reaches the handler as a cancel
        // rather than as a failure.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            requestHandler.purchaseRequestCancelled(purchase);
            return;
        }
        // A null list is a failure even with an ok code, since there would be nothing to match.
        if (!isOk(result) || purchases == null) {
            abort(error(ErrorCodes.PurchaseError, result));
            return;
        }
        // Only the first purchase whose products contain the requested id is copied into the
        // purchase; any others in the list are ignored.
        for (Purchase billingPurchase : purchases) {
            if (billingPurchase.getProducts().contains(purchase.getProductIdentifier())) {
                purchase.orderId = billingPurchase.getOrderId();
                purchase.purchaseToken = billingPurchase.getPurchaseToken();
                purchase.receipt = billingPurchase.getOriginalJson();
                purchase.receiptSignature = billingPurchase.getSignature();
                purchase.purchaseTime = billingPurchase.getPurchaseTime();
                purchase.purchaseState = billingPurchase.getPurchaseState();
                purchase.acknowledged = billingPurchase.isAcknowledged();
                purchase.quantity = billingPurchase.getQuantity();
                // Any state other than PURCHASED, for example PENDING, takes the pending path
                // together with the store's own Purchase object.
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    requestHandler.purchaseRequestSuccess(purchase);
                } else {
                    requestHandler.purchaseRequestPending(purchase, billingPurchase);
                }
                return;
            }
        }
        // Reached when the list holds no purchase of the requested product, which includes an
        // empty list.
        abort(new PaymentError(ErrorCodes.PurchaseError, "The store reported no purchase of " + purchase.getProductIdentifier() + "."));
    }

    @Override
    public void abort(PaymentError error) {
        // All failures of this request end here, with the purchase included so the handler knows
        // which one failed.
        requestHandler.purchaseRequestFailed(error, purchase);
    }
}
