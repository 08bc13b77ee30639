package com.soldelin.core.frontend.payment.sessionapi;

import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PendingPurchase;
import com.soldelin.core.frontend.payment.sessionapi.data.SessionGetResponse;

/**
 * Receives the result of reading a session from the backend; both callbacks name the pending
 * purchase the read was for.
 */
public interface ISessionReadListener {

    /**
     * Callback when session was successfully read
     *
     * @param response data read from backend
     */
    void onSessionReadSuccess(PendingPurchase purchase, SessionGetResponse response);

    /**
     * Callback when session failed be read,
     */
    void onSessionReadFailure(PendingPurchase purchase, PaymentError error);
}
