/*
 * Declares the operations a payment store backend offers to the rest of the payment code. It is
 * set up once with an activity and a callbacks object. It is then connected, asked for products
 * and pending purchases, and used to buy and consume purchases. The IPaymentProviderCallbacks
 * passed to initialize declares success and failure methods for each of these steps, since most
 * request methods here return nothing.
 */
package com.soldelin.core.frontend.payment.provider;

import android.app.Activity;

import com.soldelin.core.frontend.payment.data.PaymentProduct;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public interface IPaymentProvider {
    String getProviderName();

    void initialize(Activity activity, IPaymentProviderCallbacks callbacks);

    void connect();

    boolean isConnected();

    void disconnect();

    boolean canConsumePurchase(PaymentPurchase purchase);

    void requestProducts(List<String> productIds);

    void requestProducts(List<String> productIds, boolean isForConsumables);

    void requestPendingPurchases();

    PaymentProduct getProduct(String productId);

    int getProductsAmount();

    JSONObject createReceiptPayloadJson(PaymentPurchase purchase) throws JSONException;

    void purchase(PaymentPurchase purchase);

    void purchase(PaymentPurchase purchase, PaymentProduct oldProduct);

    void consume(PaymentPurchase purchase);

    boolean isSubscriptionsSupported();

    void setShouldRequestSubscriptions(boolean shouldRequestSubscriptions);
}
