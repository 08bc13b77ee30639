package com.android.billingclient.api;

/** The tests' own access to the billing stand-in's test-only calls. */
public class TestStore {
    public static void payNextFlow() {
        BillingClient.payNextFlow();
    }

    public static void clear() {
        BillingClient.clearPurchases();
    }
}
