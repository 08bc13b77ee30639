package com.soldelin.core.frontend.payment.data;

/**
 * The backend session of one purchase: its id and the token that authorizes it.
 */
public class PaymentSession {
    public final int sessionId;
    public final String token;

    public PaymentSession(int sessionId, String token) {
        this.sessionId = sessionId;
        this.token = token;
    }
}
