/*
 * Declares the operations of a payment provider: connection lifecycle, product and
 * pending-purchase queries, purchase with an optional old SKU, consume, continuing pending
 * purchases, a forced error, and two identifying strings.
 */
package com.soldelin.core.frontend.payment;

import com.soldelin.core.frontend.payment.data.PaymentConfig;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;

import java.util.List;

public interface IPaymentService {

    void initialize();
    void connect(PaymentConfig paymentConfig);
    void disconnect();
    boolean isConnected();
    void requestProducts(List<String> skuList);
    void requestPendingPurchases(boolean requestInBackend);
    void purchase(PaymentPurchase payment);
    void purchase(PaymentPurchase payment, String oldSKU);
    void consume(PaymentPurchase payment);
    void continuePendingPurchases();
    void forceError();
	
	String getProviderName();
    String createPaymentSessionTrackingId();
}
