package com.soldelin.core.frontend.payment.provider.google.purchases;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.soldelin.core.frontend.payment.data.PaymentSession;
import com.soldelin.core.frontend.payment.data.PendingPurchase;
import com.soldelin.core.frontend.payment.provider.google.requests.implementation.PurchaseRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the store's purchase updates to the running billing flow, and remembers the purchases
 * that wait for their payment, so that their later payment is recognised.
 */
public class PurchaseHandler implements IPurchaseHandler {
    private final Gson gson = new Gson();
    private final List<Purchase> pendingPurchases = new ArrayList<>();
    private PurchaseRequest activePurchaseRequest;

    /**
     * The paid purchases that are not finished yet (not acknowledged or consumed).
     */
    @Override
    public List<PendingPurchase> getPurchasedPendingPurchases(List<Purchase> purchases) {
        List<PendingPurchase> purchased = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                purchased.add(toPendingPurchase(purchase));
            }
        }
        return purchased;
    }

    @Override
    public List<PendingPurchase> getPendingPurchases(List<Purchase> purchases) {
        List<PendingPurchase> all = new ArrayList<>();
        for (Purchase purchase : purchases) {
            all.add(toPendingPurchase(purchase));
        }
        return all;
    }

    private PendingPurchase toPendingPurchase(Purchase purchase) {
        return new PendingPurchase(purchase.getProducts().get(0), purchase.getPurchaseToken(), purchase.getOrderId(), purchase.getOriginalJson(), purchase.getSignature(),
                purchase.getPurchaseTime(), purchase.getPurchaseState(), purchase.getQuantity(), restoreSessionFromDeveloperPayloadIfPossible(purchase.getDeveloperPayload()));
    }

    @Override
    public synchronized boolean pendingPurchasesContains(Purchase purchase) {
        return pendingPurchases.stream().anyMatch(pending -> pending.getPurchaseToken().equals(purchase.getPurchaseToken()));
    }

    @Override
    public synchronized void addPendingPurchase(Purchase purchase) {
        pendingPurchases.add(purchase);
    }

    @Override
    public synchronized void setActivePurchaseRequest(PurchaseRequest purchaseRequest) {
        activePurchaseRequest = purchaseRequest;
    }

    @Override
    public synchronized void resetActivePurchaseRequest() {
        activePurchaseRequest = null;
    }

    /**
     * @return false when no billing flow is running, so the update is about an earlier purchase
     */
    @Override
    public boolean updateActivePurchaseRequest(BillingResult billingResult, List<Purchase> purchases) {
        PurchaseRequest request;
        synchronized (this) {
            request = activePurchaseRequest;
            activePurchaseRequest = null;
        }
        if (request == null) {
            return false;
        }
        request.onPurchasesUpdated(billingResult, purchases);
        return true;
    }

    @Override
    public synchronized PurchaseRequest getActivePurchaseRequest() {
        return activePurchaseRequest;
    }

    /**
     * A session given to the store as JSON with the purchase; null when there is none.
     */
    @Override
    public PaymentSession restoreSessionFromDeveloperPayloadIfPossible(String developerPayload) {
        try {
            return developerPayload == null || developerPayload.isEmpty() ? null : gson.fromJson(developerPayload, PaymentSession.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * @return true when a purchase that waited for its payment is now paid
     */
    @Override
    public synchronized boolean handlePendingPurchaseUpdate(Purchase purchase) {
        return purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                && pendingPurchases.removeIf(pending -> pending.getPurchaseToken().equals(purchase.getPurchaseToken()));
    }
}
