/* Stand-in for Google Play Billing (com.android.billingclient.api), which no reachable registry serves: only what this plug-in calls. */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
