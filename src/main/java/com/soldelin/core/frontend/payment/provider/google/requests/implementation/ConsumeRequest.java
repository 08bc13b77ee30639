/*
 * setPurchase must be called before execute, as both paths read the purchase's product type and
 * token. The store's answer ends in finished, which reports success or goes through abort, so
 * store errors and connection errors share consumeRequestFailed.
 */
package com.soldelin.core.frontend.payment.provider.google.requests.implementation;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.enums.ErrorCodes;
import com.soldelin.core.frontend.payment.provider.google.requests.IGoogleRequestHandler;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.BillingClientWrapper;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.GoogleRequest;

/**
 * Finishes a paid purchase in the store by its purchase token: a product is consumed, so that it
 * can be bought again; a subscription, which can't be consumed, is acknowledged.
 */
public class ConsumeRequest extends GoogleRequest {
    private PaymentPurchase purchase;

    public ConsumeRequest(BillingClientWrapper billingClientWrapper, IGoogleRequestHandler requestHandler) {
        super(billingClientWrapper, requestHandler);
    }

    public void setPurchase(PaymentPurchase purchase) {
        this.purchase = purchase;
    }

    @Override
    public void execute() {
        // The choice is made by the product type stored on the purchase, so a purchase without a
        // product throws here.
        if (BillingClient.ProductType.SUBS.equals(purchase.product.getProductType())) {
            billingClientWrapper.acknowledgePurchase(purchase.purchaseToken, this::finished);
        } else {
            // The token passed back by the store is not used; only the result decides.
            billingClientWrapper.consumePurchase(purchase.purchaseToken, (result, purchaseToken) -> finished(result));
        }
    }

    private void finished(BillingResult result) {
        if (isOk(result)) {
            requestHandler.consumeRequestSuccess(purchase);
        } else {
            // Routed through abort so store errors and connection errors share one failure
            // callback.
            abort(error(ErrorCodes.ConsumeError, result));
        }
    }

    @Override
    public void abort(PaymentError error) {
        requestHandler.consumeRequestFailed(error, purchase);
    }
}
