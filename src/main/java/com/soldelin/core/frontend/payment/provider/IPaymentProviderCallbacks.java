/*
 * Receives the outcome of each provider step: initialization, connection, product requests,
 * pending purchase requests, purchases and consumption. Purchase and consume failures carry both
 * the PaymentError and the PaymentPurchase concerned, so a listener can tell which purchase went
 * wrong. The other failure methods get only the error. A purchase has four separate outcomes:
 * success, failure, cancellation and pending. Pending purchase queries have two success methods,
 * one of them for the full list.
 */
package com.soldelin.core.frontend.payment.provider;

import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentProduct;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.data.PendingPurchase;

import java.util.List;

public interface IPaymentProviderCallbacks {
    void onProviderInitializationSuccess();

    void onProviderInitializationFailed(PaymentError error);

    void onProviderConnectSuccess();

    void onProviderConnectFailed(PaymentError error);

    void onProviderProductsRequestSuccess(List<PaymentProduct> products);

    void onProviderProductsRequestFailed(PaymentError error);

    void onProviderPendingPurchasesRequestSuccess(List<PendingPurchase> purchases);

    void onProviderAllPendingPurchasesRequestSuccess(List<PendingPurchase> purchases);

    void onProviderPendingPurchasesRequestFailed(PaymentError error);

    // Gets called when a Pending Purchase is found and needs to be handled (Buy + Consume).
    void onProviderPendingPurchaseFound(PendingPurchase pendingPurchase);

    void onProviderPurchaseSuccess(PaymentPurchase purchase);

    void onProviderPurchaseFailed(PaymentError error, PaymentPurchase purchase);

    void onProviderPurchaseCancelled(PaymentPurchase purchase);

    void onProviderPurchasePending(PaymentPurchase purchase);

    void onProviderPurchaseConsumeSuccess(PaymentPurchase purchase);

    void onProviderPurchaseConsumeFailed(PaymentError error, PaymentPurchase purchase);
}
