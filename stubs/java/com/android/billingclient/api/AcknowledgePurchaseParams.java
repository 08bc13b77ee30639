/* Stand-in for Google Play Billing (com.android.billingclient.api), which no reachable registry serves: only what this plug-in calls. */
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    final String purchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static OneValueBuilder<AcknowledgePurchaseParams> newBuilder() {
        return new OneValueBuilder<>(AcknowledgePurchaseParams::new);
    }
}
