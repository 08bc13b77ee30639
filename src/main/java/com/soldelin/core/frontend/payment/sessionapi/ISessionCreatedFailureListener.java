/*
 * Single callback for a session creation that failed.
 */
package com.soldelin.core.frontend.payment.sessionapi;

import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;

public interface ISessionCreatedFailureListener {

    /**
     * Takes the error before the purchase, the reverse of the other failure callbacks.
     */
    void onSessionCreatedFailure(PaymentError error, PaymentPurchase purchase);
}
