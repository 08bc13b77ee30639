package com.soldelin.core.frontend.payment.callbacks;

import com.soldelin.core.frontend.payment.IPaymentCallbacks;

import java.util.List;

/**
 * IPaymentCallbacks plus the report of requested product ids that the store did not return.
 */
public interface PaymentCallbacks extends IPaymentCallbacks {
    void onProductsRequestMismatch(List<String> productsNotFetched);
}
