/*
 * Pays for a single billing flow by setting BillingClient.user to a one-shot handler that builds a
 * signed purchase of the product shown. clear calls BillingClient.clearPurchases, which the tests
 * do before each case.
 */
package com.android.billingclient.api;

import java.util.UUID;

import org.json.JSONObject;

/** The tests' own code around the billing stand-in: it pays for the next billing flow in the user's place. */
public class TestStore {
    /**
     * Static, so order ids keep counting across tests in the same JVM: GPA.0001, then GPA.0002,
     * and so on.
     */
    private static int orderCount;

    public static void payNextFlow() {
        BillingClient.user = product -> {
            // Cleared before buying, so each payNextFlow pays for one flow only.
            BillingClient.user = null;
            return buy(product);
        };
    }

    public static void clear() {
        BillingClient.clearPurchases();
    }

    private static Purchase buy(ProductDetails product) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", String.format("GPA.%04d", ++orderCount))
                    .put("productId", product.getProductId())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("quantity", 1)
                    .put("acknowledged", false);
            // The exact string passed to Purchase is the one signed, so the signature matches the
            // purchase's original JSON.
            return new Purchase(json.toString(), BillingClient.sign(json.toString()));
        } catch (Exception e) {
            throw new IllegalStateException("Could not make a purchase of " + product.getProductId(), e);
        }
    }
}
