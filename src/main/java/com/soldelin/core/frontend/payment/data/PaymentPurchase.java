package com.soldelin.core.frontend.payment.data;

/**
 * One purchase of a product: what the game asked for (signature, feature types, premium amount,
 * name), the store's answer once paid (order id, purchase token, receipt and its signature) and
 * the backend session it is tracked under.
 */
public class PaymentPurchase {
    public String productIdentifier;
    public String signature;
    public String featureMainType;
    public String featureSubType;
    public int gameSessionId;
    public String orderId;
    public String purchaseToken;
    public String receipt;
    public long purchaseTime;
    public int purchaseState;
    public boolean acknowledged;
    public int premiumAmount;
    public String productName;
    public String receiptSignature;
    public int quantity;
    public long priceInCents;
    public long purchaseStartTime;
    public PaymentSession session;
    /**
     * Never null: a purchase of a product the store did not describe gets one made from its id and
     * name.
     */
    public PaymentProduct product;
    /**
     * The owned subscription this purchase replaces, or null.
     */
    public String oldProductIdentifier;

    public PaymentPurchase() {
        this("", "", "", "", 0, "", "", "", 0, 0, false, 0, "", "", 0, 0, 0, null, null);
    }

    public PaymentPurchase(String productIdentifier, String signature, String featureMainType, String featureSubType, int gameSessionId,
                           String orderId, String purchaseToken, String receipt, long purchaseTime, int purchaseState, boolean acknowledged,
                           int premiumAmount, String productName, String receiptSignature, int quantity, long priceInCents, long purchaseStartTime,
                           PaymentSession session, PaymentProduct product) {
        this.productIdentifier = productIdentifier;
        this.signature = signature;
        this.featureMainType = featureMainType;
        this.featureSubType = featureSubType;
        this.gameSessionId = gameSessionId;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.receipt = receipt;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
        this.premiumAmount = premiumAmount;
        this.productName = productName;
        this.receiptSignature = receiptSignature;
        this.quantity = quantity;
        this.priceInCents = priceInCents;
        this.purchaseStartTime = purchaseStartTime;
        this.session = session;
        this.product = product != null ? product : new PaymentProduct(productIdentifier, productName, "", "", 0, "", "");
    }

    public String getProductIdentifier() {
        return productIdentifier;
    }
}
