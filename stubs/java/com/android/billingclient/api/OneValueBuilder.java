/* Stand-in for Google Play Billing (com.android.billingclient.api), which no reachable registry serves: only what this plug-in calls. */
package com.android.billingclient.api;

import java.util.function.Function;

/**
 * Builds the parameters that carry one value: a purchase token or a product type.
 */
public final class OneValueBuilder<T> {
    private final Function<String, T> build;
    private String value;

    OneValueBuilder(Function<String, T> build) {
        this.build = build;
    }

    public OneValueBuilder<T> setPurchaseToken(String purchaseToken) {
        value = purchaseToken;
        return this;
    }

    public OneValueBuilder<T> setProductType(String productType) {
        value = productType;
        return this;
    }

    public T build() {
        return build.apply(value);
    }
}
