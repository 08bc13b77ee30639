/*
 * The in-app query runs first and the subscription query only inside its callback, so both answers
 * are combined before one success or failure is reported. A failure of either query aborts the
 * whole request, dropping in-app results already read. All owned purchases are returned whatever
 * their state; the provider picks out pending and unfinished ones.
 */
package com.soldelin.core.frontend.payment.provider.google.requests.implementation;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.enums.ErrorCodes;
import com.soldelin.core.frontend.payment.provider.google.requests.IGoogleRequestHandler;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.BillingClientWrapper;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.GoogleRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the purchases the player owns: in-app products, and subscriptions where the store
 * supports them.
 */
public class PendingPurchasesRequest extends GoogleRequest {

    public PendingPurchasesRequest(BillingClientWrapper billingClientWrapper, IGoogleRequestHandler requestHandler) {
        super(billingClientWrapper, requestHandler);
    }

    @Override
    public void execute() {
        // An in-app failure aborts before subscriptions are asked for.
        billingClientWrapper.queryPurchasesAsync(BillingClient.ProductType.INAPP, (result, inAppPurchases) -> {
            if (!isOk(result)) {
                abort(error(ErrorCodes.PendingPurchasesRequestError, result));
            } else if (!isOk(billingClientWrapper.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS))) {
                requestHandler.pendingPurchaseRequestSuccess(inAppPurchases);
            } else {
                billingClientWrapper.queryPurchasesAsync(BillingClient.ProductType.SUBS, (subscriptionResult, subscriptions) -> {
                    if (!isOk(subscriptionResult)) {
                        // Aborts the whole request, so the in-app purchases read above are not
                        // reported.
                        abort(error(ErrorCodes.PendingPurchasesRequestError, subscriptionResult));
                        return;
                    }
                    // A copy of the in-app list, so the list from the store's callback is not
                    // changed; subscriptions follow the in-app purchases.
                    List<Purchase> purchases = new ArrayList<>(inAppPurchases);
                    purchases.addAll(subscriptions);
                    requestHandler.pendingPurchaseRequestSuccess(purchases);
                });
            }
        });
    }

    @Override
    public void abort(PaymentError error) {
        // Used for store errors in execute as well as for the connection error passed by the
        // handler.
        requestHandler.pendingPurchaseRequestFailed(error);
    }
}
