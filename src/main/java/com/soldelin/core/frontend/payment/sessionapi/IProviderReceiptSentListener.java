package com.soldelin.core.frontend.payment.sessionapi;

import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;

/**
 * Reports the outcome of sending a purchase receipt to the payment provider; both callbacks hand
 * back the purchase that was sent.
 */
public interface IProviderReceiptSentListener {

    /**
     * Callback when receipt was successfully sent to the Payment Provider
     *
     * @param purchase original purchase sent to Provider
     */
    void onProviderReceiptSentSuccess(PaymentPurchase purchase);

    /**
     * Callback when receipt failed to be sent to the Payment Provider
     *
     * @param purchase original purchase sent to Provider
     * @param error    PaymentError
     */
    void onProviderReceiptSentFailure(PaymentPurchase purchase, PaymentError error);
}
