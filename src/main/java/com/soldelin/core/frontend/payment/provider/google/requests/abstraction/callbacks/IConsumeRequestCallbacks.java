/*
 * Reports the result of a consume request, passing the purchase back on both success and failure
 * so the caller can match the outcome.
 */
package com.soldelin.core.frontend.payment.provider.google.requests.abstraction.callbacks;

import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;

public interface IConsumeRequestCallbacks {

    void consumeRequestSuccess(PaymentPurchase purchase);

    void consumeRequestFailed(PaymentError paymentError, PaymentPurchase purchase);
}
