package com.soldelin.core.frontend.payment.sessionapi.data;

/**
 * A payment session as the backend answers it: its id, token and status, and the purchase data
 * it was created with.
 */
public class SessionGetResponse {
    public int id;
    public String token;
    public String status;
    public String productId;
    public String signature;
    public String featureMainType;
    public String featureSubType;
    public int premiumAmount;
    public String productName;
    public int gameSessionId;
}
