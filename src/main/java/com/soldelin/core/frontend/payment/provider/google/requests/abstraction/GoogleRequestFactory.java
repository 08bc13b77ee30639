package com.soldelin.core.frontend.payment.provider.google.requests.abstraction;

import com.soldelin.core.frontend.payment.provider.google.requests.implementation.CoreGoogleRequestFactory.GoogleRequestType;

/**
 * Creates the request of a type, working on the given billing client.
 */
public interface GoogleRequestFactory {
    GoogleRequest create(GoogleRequestType googleRequestType, BillingClientWrapper billingClientWrapper);
}
