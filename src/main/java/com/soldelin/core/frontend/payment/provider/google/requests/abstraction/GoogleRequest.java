/*
 * Requests are created by the factory with a wrapper and this handler, and are executed or aborted
 * once by the handler. Subclasses report through the handler and usually route a failed store
 * answer through abort, so store errors and connection errors reach the same failure callback.
 */
package com.soldelin.core.frontend.payment.provider.google.requests.abstraction;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.enums.ErrorCodes;
import com.soldelin.core.frontend.payment.provider.google.requests.IGoogleRequestHandler;

/**
 * One step against Play Billing. Its outcome, or the error it was aborted with, reaches the
 * handler's request callbacks.
 */
public abstract class GoogleRequest {
    /**
     * Not final because the handler moves a waiting request onto a new wrapper when the old client
     * is closed.
     */
    protected BillingClientWrapper billingClientWrapper;
    protected final IGoogleRequestHandler requestHandler;

    protected GoogleRequest(BillingClientWrapper billingClientWrapper, IGoogleRequestHandler requestHandler) {
        this.billingClientWrapper = billingClientWrapper;
        this.requestHandler = requestHandler;
    }

    public abstract void execute();

    /**
     * Ends the request without running it.
     */
    public abstract void abort(PaymentError error);

    public void setBillingClientWrapper(BillingClientWrapper billingClientWrapper) {
        this.billingClientWrapper = billingClientWrapper;
    }

    protected static boolean isOk(BillingResult result) {
        return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * The message joins the store's response code and debug message, for example "Play Billing
     * answered 7: ..." for code 7.
     */
    protected static PaymentError error(ErrorCodes errorCode, BillingResult result) {
        return new PaymentError(errorCode, "Play Billing answered " + result.getResponseCode() + ": " + result.getDebugMessage());
    }
}
