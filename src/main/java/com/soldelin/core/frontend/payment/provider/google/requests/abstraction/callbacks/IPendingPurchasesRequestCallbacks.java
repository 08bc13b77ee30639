/*
 * Reports the result of a pending purchases query: the library's Purchase list on success, or a
 * PaymentError.
 */
package com.soldelin.core.frontend.payment.provider.google.requests.abstraction.callbacks;

import com.android.billingclient.api.Purchase;
import com.soldelin.core.frontend.payment.data.PaymentError;

import java.util.List;

public interface IPendingPurchasesRequestCallbacks {

    void pendingPurchaseRequestSuccess(List<Purchase> pendingPurchases);

    void pendingPurchaseRequestFailed(PaymentError paymentError);
}
