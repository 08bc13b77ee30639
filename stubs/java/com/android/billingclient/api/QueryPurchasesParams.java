/* Stand-in for Google Play Billing (com.android.billingclient.api), which no reachable registry serves: only what this plug-in calls. */
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    final String productType;

    private QueryPurchasesParams(String productType) {
        this.productType = productType;
    }

    public static OneValueBuilder<QueryPurchasesParams> newBuilder() {
        return new OneValueBuilder<>(QueryPurchasesParams::new);
    }
}
