/*
 * Receives pending purchase events: the full list of pending billing purchases, a single added
 * one, or a purchase that failed.
 */
package com.soldelin.core.frontend.payment.provider.google.purchases;

import com.android.billingclient.api.Purchase;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;

import java.util.List;

public interface IPendingPurchaseUpdateListener {
    void onReceivePendingPurchases(List<Purchase> pendingPurchases);

    void onAddPendingPurchase(Purchase pendingPurchase);

    void onPurchaseFailed(PaymentPurchase failedPurchase);
}
