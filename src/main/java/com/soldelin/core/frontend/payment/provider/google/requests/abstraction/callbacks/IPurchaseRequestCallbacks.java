/*
 * Reports the four outcomes of a purchase request: success, failure, cancellation and pending.
 * Only the pending case also carries the library's Purchase object, alongside the app's
 * PaymentPurchase.
 */
package com.soldelin.core.frontend.payment.provider.google.requests.abstraction.callbacks;

import com.android.billingclient.api.Purchase;
import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;

public interface IPurchaseRequestCallbacks {

    void purchaseRequestSuccess(PaymentPurchase purchase);

    void purchaseRequestFailed(PaymentError paymentError, PaymentPurchase purchase);

    void purchaseRequestCancelled(PaymentPurchase purchase);

    void purchaseRequestPending(PaymentPurchase purchase, Purchase billingPurchase);
}
