/* Stand-in for Google Play Billing (com.android.billingclient.api), which no reachable registry serves: only what this plug-in calls. */
package com.android.billingclient.api;

/**
 * The most recent purchase of a product, as the store's history keeps it.
 */
public class PurchaseHistoryRecord {
    private final String originalJson;

    public PurchaseHistoryRecord(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
