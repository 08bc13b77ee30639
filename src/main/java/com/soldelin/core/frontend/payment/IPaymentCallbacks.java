/*
 * Declares the listener for payment operations. Connect, initialization, the pending purchases
 * request, the products request and consume each have a success and a failure method. A purchase
 * has four outcomes: pending, submitted to wallet, failed and cancelled. The failure methods carry
 * a PaymentError, and the purchase and consume failures also carry the affected purchase. One more
 * method signals that continuing pending purchases has finished.
 */
package com.soldelin.core.frontend.payment;

import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentProduct;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;

import java.util.List;

public interface IPaymentCallbacks {

    void onConnectSuccess();
    void onConnectFailed(PaymentError error);

    void onInitializationSuccess();
    void onInitializationFailed(PaymentError error);

    void onPendingPurchasesRequestSuccess(List<PaymentPurchase> purchases);
    void onPendingPurchasesRequestFailed(PaymentError error);

    void onProductsRequestSuccess(List<PaymentProduct> products);
    void onProductsRequestFailed(PaymentError error);

    void onPurchasePending(PaymentPurchase purchase);
    void onPurchaseSubmittedToWallet(PaymentPurchase purchase);
    void onPurchaseFailed(PaymentError error, PaymentPurchase purchase);
    void onPurchaseCancelled(PaymentPurchase purchase);

    void onConsumeSuccess(PaymentPurchase purchase);
    void onConsumeFailed(PaymentError error, PaymentPurchase purchase);

    void onContinuePendingPurchasesFinished();
}
