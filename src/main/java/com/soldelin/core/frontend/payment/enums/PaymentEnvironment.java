package com.soldelin.core.frontend.payment.enums;

/**
 * Backend environment; the base URL of each one is a setting in sessionapi/backend.properties.
 */
public enum PaymentEnvironment {
    PRODUCTION,
    STAGING
}
