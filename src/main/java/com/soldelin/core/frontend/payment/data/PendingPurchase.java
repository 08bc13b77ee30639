package com.soldelin.core.frontend.payment.data;

/**
 * A purchase the store holds for the player and that is not finished yet, with the backend
 * session it belongs to once that is known. Sessions are stored by its product id: the store
 * holds at most one unconsumed purchase of a product.
 */
public class PendingPurchase {
    public final String productId;
    public final String purchaseToken;
    public final String orderId;
    public final String receipt;
    public final String receiptSignature;
    public final long purchaseTime;
    public final int purchaseState;
    public final int quantity;
    public PaymentSession session;

    public PendingPurchase(String productId, String purchaseToken, String orderId, String receipt, String receiptSignature, long purchaseTime, int purchaseState, int quantity, PaymentSession session) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        this.receipt = receipt;
        this.receiptSignature = receiptSignature;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.quantity = quantity;
        this.session = session;
    }

    /**
     * The purchase as the game sees it; what the game sent at its start is known only to the
     * backend session.
     */
    public PaymentPurchase toPaymentPurchase(PaymentProduct product) {
        return new PaymentPurchase(productId, "", "", "", 0, orderId, purchaseToken, receipt, purchaseTime, purchaseState, false, 0, "", receiptSignature, quantity, 0, 0, session, product);
    }
}
