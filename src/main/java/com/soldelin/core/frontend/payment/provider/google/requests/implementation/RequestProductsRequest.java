/*
 * Asks the store for the details of a list of product ids, first as in-app products and then, when
 * subscriptions are wanted, as subscriptions. The combined list goes to the request handler.
 * setProducts must run before execute. The subscription query starts only inside the in-app
 * query's callback, so the two run one after the other. A failure of either one goes to abort and
 * nothing more is sent.
 */
package com.soldelin.core.frontend.payment.provider.google.requests.implementation;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.enums.ErrorCodes;
import com.soldelin.core.frontend.payment.provider.google.requests.IGoogleRequestHandler;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.BillingClientWrapper;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.GoogleRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the store's details of the given product ids: the in-app products, then, if asked, the
 * subscriptions, answered together.
 */
public class RequestProductsRequest extends GoogleRequest {
    private List<String> productIds;
    /**
     * False answers with the in-app products alone and skips the second query.
     */
    private boolean withSubscriptions;

    public RequestProductsRequest(BillingClientWrapper billingClientWrapper, IGoogleRequestHandler requestHandler) {
        super(billingClientWrapper, requestHandler);
    }

    public void setProducts(List<String> productIds, boolean withSubscriptions) {
        this.productIds = productIds;
        this.withSubscriptions = withSubscriptions;
    }

    @Override
    public void execute() {
        // The full id list goes to both queries; each answer holds only what the store returned
        // for that product type.
        billingClientWrapper.queryProductDetailsAsync(productIds, BillingClient.ProductType.INAPP, (result, inAppProducts) -> {
            if (!isOk(result)) {
                abort(error(ErrorCodes.ProductsRequestError, result));
            } else if (!withSubscriptions) {
                requestHandler.productsRequestSuccess(inAppProducts);
            } else {
                billingClientWrapper.queryProductDetailsAsync(productIds, BillingClient.ProductType.SUBS, (subscriptionResult, subscriptions) -> {
                    if (!isOk(subscriptionResult)) {
                        abort(error(ErrorCodes.ProductsRequestError, subscriptionResult));
                        return;
                    }
                    // A new list is built so the in-app answer isn't modified, with in-app
                    // products first. For example, in-app [gold_100] and subscriptions
                    // [premium_month] give [gold_100, premium_month].
                    List<ProductDetails> products = new ArrayList<>(inAppProducts);
                    products.addAll(subscriptions);
                    requestHandler.productsRequestSuccess(products);
                });
            }
        });
    }

    @Override
    public void abort(PaymentError error) {
        // Both query failures end here, so no partial list is handed on when the subscription
        // query fails after the in-app one succeeded.
        requestHandler.productsRequestFailed(error);
    }
}
