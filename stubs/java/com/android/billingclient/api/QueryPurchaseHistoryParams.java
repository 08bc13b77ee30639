/* Stand-in for Google Play Billing (com.android.billingclient.api), which no reachable registry serves: only what this plug-in calls. */
package com.android.billingclient.api;

public final class QueryPurchaseHistoryParams {
    final String productType;

    private QueryPurchaseHistoryParams(String productType) {
        this.productType = productType;
    }

    public static OneValueBuilder<QueryPurchaseHistoryParams> newBuilder() {
        return new OneValueBuilder<>(QueryPurchaseHistoryParams::new);
    }
}
