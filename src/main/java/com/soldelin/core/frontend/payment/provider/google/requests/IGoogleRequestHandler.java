/*
 * Runs billing requests against a BillingClientWrapper and receives their results itself, since it
 * extends all four request callback interfaces. The product and pending purchase requests take an
 * executeImmediately flag. Together with executeCurrentRequest, getCurrentRequest and
 * abortCurrentRequest, this points to one current request that is started now or later, or ended
 * with a PaymentError. The wrapper can be set and later updated.
 */
package com.soldelin.core.frontend.payment.provider.google.requests;

import com.android.billingclient.api.ProductDetails;
import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentProduct;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.BillingClientWrapper;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.GoogleRequest;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.callbacks.IConsumeRequestCallbacks;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.callbacks.IPendingPurchasesRequestCallbacks;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.callbacks.IProductRequestCallbacks;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.callbacks.IPurchaseRequestCallbacks;
import com.soldelin.core.frontend.payment.provider.google.requests.implementation.PurchaseRequest;

import java.util.List;

public interface IGoogleRequestHandler extends IProductRequestCallbacks, IPurchaseRequestCallbacks, IConsumeRequestCallbacks, IPendingPurchasesRequestCallbacks {
    void setBillingClientWrapper(BillingClientWrapper billingClientWrapper);

    void updateBillingClientWrapper(BillingClientWrapper billingClientWrapper);

    void requestProducts(List<String> productIds, boolean isForSubscriptions, boolean executeImmediately);

    void requestPendingPurchases(boolean executeImmediately);

    /**
     * Unlike consume, this returns the PurchaseRequest it built, the same type that
     * IPurchaseHandler.setActivePurchaseRequest accepts.
     */
    PurchaseRequest purchase(PaymentPurchase purchaseToComplete, ProductDetails purchaseProduct, PaymentProduct oldProduct);

    void consume(PaymentPurchase purchaseToComplete);

    void executeCurrentRequest();

    GoogleRequest getCurrentRequest();

    String getCurrentRequestName();

    void abortCurrentRequest(PaymentError connectFailedError);

}
