/*
 * Receives billing client connection events: disconnects, reconnect attempts and the outcome of
 * setup, where a failure also says whether a connection exists.
 */
package com.soldelin.core.frontend.payment.provider.google;

import com.soldelin.core.frontend.payment.data.PaymentError;

public interface IBillingClientStateUpdateListener {
    void onBillingClientDisconnected();

    void tryReconnect();

    void onBillingClientSetupFinished(boolean success);

    void onBillingClientSetupFailed(PaymentError paymentError, boolean connected);
}
