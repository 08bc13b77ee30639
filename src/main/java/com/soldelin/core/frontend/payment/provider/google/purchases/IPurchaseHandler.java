/*
 * Tracks purchase state for the Google billing path. It turns billing Purchase lists into
 * PendingPurchase lists, records and checks known pending purchases, and handles single pending
 * purchase updates. It also holds one active PurchaseRequest that is set, updated from a billing
 * result and reset. It can rebuild a PaymentSession from a developer payload string.
 */
package com.soldelin.core.frontend.payment.provider.google.purchases;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.soldelin.core.frontend.payment.data.PaymentSession;
import com.soldelin.core.frontend.payment.data.PendingPurchase;
import com.soldelin.core.frontend.payment.provider.google.requests.implementation.PurchaseRequest;

import java.util.List;

public interface IPurchaseHandler {
    List<PendingPurchase> getPurchasedPendingPurchases(List<Purchase> purchases);
    List<PendingPurchase> getPendingPurchases(List<Purchase> purchases);
    boolean pendingPurchasesContains(Purchase purchase);
    void addPendingPurchase(Purchase purchase);
    void setActivePurchaseRequest(PurchaseRequest purchaseRequest);
    void resetActivePurchaseRequest();
    boolean updateActivePurchaseRequest(BillingResult billingResult, List<Purchase> purchases);
    PurchaseRequest getActivePurchaseRequest();
    PaymentSession restoreSessionFromDeveloperPayloadIfPossible(String developerPayload);
    boolean handlePendingPurchaseUpdate(Purchase purchase);
}
