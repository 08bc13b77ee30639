/*
 * Single callback receiving the purchase whose session was created.
 */
package com.soldelin.core.frontend.payment.sessionapi;

import com.soldelin.core.frontend.payment.data.PaymentPurchase;

public interface ISessionCreatedListener {

    void onSessionCreatedSuccess(PaymentPurchase purchase);
}
