/*
 * Reports the result of a product details query: the library's ProductDetails list on success, or
 * a PaymentError.
 */
package com.soldelin.core.frontend.payment.provider.google.requests.abstraction.callbacks;

import com.android.billingclient.api.ProductDetails;
import com.soldelin.core.frontend.payment.data.PaymentError;

import java.util.List;

public interface IProductRequestCallbacks {

    void productsRequestSuccess(List<ProductDetails> productDetailsList);

    void productsRequestFailed(PaymentError paymentError);
}
