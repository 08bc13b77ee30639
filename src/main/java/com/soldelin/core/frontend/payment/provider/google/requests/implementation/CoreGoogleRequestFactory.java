/*
 * Creates the GoogleRequest object for a given request type. Each new request is bound to the
 * billing client wrapper passed in that call and to the one IGoogleRequestHandler given at
 * construction. That handler receives the results of every request this factory creates.
 */
package com.soldelin.core.frontend.payment.provider.google.requests.implementation;

import com.soldelin.core.frontend.payment.log.Logger;
import com.soldelin.core.frontend.payment.log.LoggerTag;
import com.soldelin.core.frontend.payment.provider.google.requests.IGoogleRequestHandler;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.BillingClientWrapper;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.GoogleRequest;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.GoogleRequestFactory;

public class CoreGoogleRequestFactory implements GoogleRequestFactory {
    /**
     * Shared by every request this factory builds. The wrapper is passed in per call instead, so a
     * replaced client reaches requests created later.
     */
    private final IGoogleRequestHandler googleRequestCallbacks;

    public CoreGoogleRequestFactory(IGoogleRequestHandler googleRequestCallbacks) {
        this.googleRequestCallbacks = googleRequestCallbacks;
    }

    @Override
    public GoogleRequest create(GoogleRequestType googleRequestType, BillingClientWrapper billingClientWrapper) {
        switch (googleRequestType) {
            case GET_PRODUCTS:
                return new RequestProductsRequest(billingClientWrapper, googleRequestCallbacks);
            case GET_PENDING:
                return new PendingPurchasesRequest(billingClientWrapper, googleRequestCallbacks);
            case PURCHASE:
                return new PurchaseRequest(billingClientWrapper, googleRequestCallbacks);
            case CONSUME:
                return new ConsumeRequest(billingClientWrapper, googleRequestCallbacks);
            // Reached only if a GoogleRequestType constant has no case above. A null type never
            // gets here, because switching on null throws NullPointerException first.
            default:
                Logger.error(LoggerTag.Provider, "Request Type does not exist.");
                throw new IllegalArgumentException(googleRequestType.toString());
        }
    }

    public enum GoogleRequestType {
        PURCHASE, CONSUME, GET_PRODUCTS, GET_PENDING
    }
}
