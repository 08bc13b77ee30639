/*
 * Besides running requests, it is the callback target of every request the factory builds: results
 * become PaymentProducts, pending purchases and errors, which go to the provider's listeners and
 * callbacks. Only one request waits at a time; start replaces a waiting request with the new one,
 * and the replaced one is neither executed nor aborted. The current request is read and changed
 * under this object's lock, and it is taken out before it runs or aborts, so each waiting request
 * does so at most once.
 */
package com.soldelin.core.frontend.payment.provider.google.requests;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentProduct;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.log.Logger;
import com.soldelin.core.frontend.payment.log.LoggerTag;
import com.soldelin.core.frontend.payment.provider.IPaymentProviderCallbacks;
import com.soldelin.core.frontend.payment.provider.google.purchases.IPendingPurchaseUpdateListener;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.BillingClientWrapper;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.GoogleRequest;
import com.soldelin.core.frontend.payment.provider.google.requests.abstraction.GoogleRequestFactory;
import com.soldelin.core.frontend.payment.provider.google.requests.implementation.ConsumeRequest;
import com.soldelin.core.frontend.payment.provider.google.requests.implementation.CoreGoogleRequestFactory;
import com.soldelin.core.frontend.payment.provider.google.requests.implementation.CoreGoogleRequestFactory.GoogleRequestType;
import com.soldelin.core.frontend.payment.provider.google.requests.implementation.PurchaseRequest;
import com.soldelin.core.frontend.payment.provider.google.requests.implementation.RequestProductsRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the requests through CoreGoogleRequestFactory and runs them at once when the billing
 * client is ready. Otherwise the newest one waits as the current request until the connection is
 * set up (executeCurrentRequest) or has failed (abortCurrentRequest). Results go on to the
 * provider's callbacks.
 */
public class GoogleRequestHandler implements IGoogleRequestHandler {
    /**
     * Needed by a purchase request to open the billing flow.
     */
    private final Activity activity;
    private final IPaymentProviderCallbacks callbacks;
    private final IProductUpdateListener productUpdateListener;
    private final IPendingPurchaseUpdateListener pendingPurchaseUpdateListener;
    /**
     * Built with this handler, so the requests it creates report back here.
     */
    private final GoogleRequestFactory requestFactory = new CoreGoogleRequestFactory(this);
    /**
     * Each request gets the wrapper held here when it is created; updateBillingClientWrapper
     * changes it later.
     */
    private BillingClientWrapper billingClientWrapper;
    private GoogleRequest currentRequest;

    public GoogleRequestHandler(Activity activity, IPaymentProviderCallbacks callbacks, IProductUpdateListener productUpdateListener, IPendingPurchaseUpdateListener pendingPurchaseUpdateListener) {
        this.activity = activity;
        this.callbacks = callbacks;
        this.productUpdateListener = productUpdateListener;
        this.pendingPurchaseUpdateListener = pendingPurchaseUpdateListener;
    }

    @Override
    public void setBillingClientWrapper(BillingClientWrapper billingClientWrapper) {
        this.billingClientWrapper = billingClientWrapper;
    }

    /**
     * A new client replaces a closed one: the waiting request runs on the new one too.
     */
    @Override
    public synchronized void updateBillingClientWrapper(BillingClientWrapper billingClientWrapper) {
        setBillingClientWrapper(billingClientWrapper);
        if (currentRequest != null) {
            currentRequest.setBillingClientWrapper(billingClientWrapper);
        }
    }

    @Override
    public void requestProducts(List<String> productIds, boolean isForSubscriptions, boolean executeImmediately) {
        // The cast relies on the factory returning a RequestProductsRequest for GET_PRODUCTS.
        RequestProductsRequest request = (RequestProductsRequest) requestFactory.create(GoogleRequestType.GET_PRODUCTS, billingClientWrapper);
        request.setProducts(productIds, isForSubscriptions);
        start(request, executeImmediately);
    }

    @Override
    public void requestPendingPurchases(boolean executeImmediately) {
        start(requestFactory.create(GoogleRequestType.GET_PENDING, billingClientWrapper), executeImmediately);
    }

    @Override
    public PurchaseRequest purchase(PaymentPurchase purchaseToComplete, ProductDetails purchaseProduct, PaymentProduct oldProduct) {
        PurchaseRequest request = (PurchaseRequest) requestFactory.create(GoogleRequestType.PURCHASE, billingClientWrapper);
        request.setPurchase(activity, purchaseToComplete, purchaseProduct, oldProduct);
        // Purchase and consume decide from the wrapper's own isReady instead of a flag from the
        // caller.
        start(request, billingClientWrapper.isReady());
        // Returned so the provider can register it as the active purchase request.
        return request;
    }

    @Override
    public void consume(PaymentPurchase purchaseToComplete) {
        ConsumeRequest request = (ConsumeRequest) requestFactory.create(GoogleRequestType.CONSUME, billingClientWrapper);
        request.setPurchase(purchaseToComplete);
        start(request, billingClientWrapper.isReady());
    }

    private void start(GoogleRequest request, boolean executeImmediately) {
        synchronized (this) {
            // Replaces any request still waiting for the connection.
            currentRequest = request;
        }
        if (executeImmediately) {
            // Runs through the slot as well, so a setup that finishes later finds it empty and
            // does not run this request a second time.
            executeCurrentRequest();
        }
    }

    @Override
    public void executeCurrentRequest() {
        // Taken out before execute, so a second call, for example from a setup that finishes at
        // the same time, finds nothing.
        GoogleRequest request = takeCurrentRequest();
        if (request != null) {
            request.execute();
        }
    }

    @Override
    public synchronized GoogleRequest getCurrentRequest() {
        return currentRequest;
    }

    @Override
    public synchronized String getCurrentRequestName() {
        return currentRequest == null ? "none" : currentRequest.getClass().getSimpleName();
    }

    @Override
    public void abortCurrentRequest(PaymentError connectFailedError) {
        GoogleRequest request = takeCurrentRequest();
        if (request != null) {
            // The request reports the error through its own failure callback.
            request.abort(connectFailedError);
        }
    }

    private synchronized GoogleRequest takeCurrentRequest() {
        GoogleRequest request = currentRequest;
        currentRequest = null;
        return request;
    }

    @Override
    public void productsRequestSuccess(List<ProductDetails> productDetailsList) {
        ArrayList<PaymentProduct> products = new ArrayList<>();
        Map<String, ProductDetails> details = new HashMap<>();
        for (ProductDetails productDetails : productDetailsList) {
            details.put(productDetails.getProductId(), productDetails);
            products.add(toPaymentProduct(productDetails));
        }
        // Details are stored before the list update, so by the time
        // onProviderProductsRequestSuccess fires, purchase finds the details for these ids.
        productUpdateListener.onProductDetailsUpdate(details);
        productUpdateListener.onProductListUpdate(products);
    }

    /**
     * A product's price is its one-time offer, a subscription's the first phase of its first plan.
     */
    private static PaymentProduct toPaymentProduct(ProductDetails details) {
        String formattedPrice;
        long priceMicros;
        String currencyCode;
        if (BillingClient.ProductType.SUBS.equals(details.getProductType())) {
            // Takes the first offer and its first pricing phase, so both lists must be non-empty
            // or get(0) throws.
            ProductDetails.PricingPhase phase = details.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0);
            formattedPrice = phase.getFormattedPrice();
            priceMicros = phase.getPriceAmountMicros();
            currencyCode = phase.getPriceCurrencyCode();
        } else {
            // Null for a product without a one-time offer, which makes the reads below throw.
            ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
            formattedPrice = offer.getFormattedPrice();
            priceMicros = offer.getPriceAmountMicros();
            currencyCode = offer.getPriceCurrencyCode();
        }
        // Micros divided by 10000 give hundredths: 1,990,000 micros (1.99) gives 199, and integer
        // division drops the rest, so 1,995,000 also gives 199.
        return new PaymentProduct(details.getProductId(), details.getTitle(), details.getDescription(), formattedPrice, priceMicros / 10000, currencyCode, details.getProductType());
    }

    @Override
    public void productsRequestFailed(PaymentError paymentError) {
        Logger.error(LoggerTag.ProductsRequest, paymentError.getMessage());
        callbacks.onProviderProductsRequestFailed(paymentError);
    }

    @Override
    public void purchaseRequestSuccess(PaymentPurchase purchase) {
        callbacks.onProviderPurchaseSuccess(purchase);
    }

    @Override
    public void purchaseRequestFailed(PaymentError paymentError, PaymentPurchase purchase) {
        Logger.error(LoggerTag.Purchase, paymentError.getMessage());
        // Clears the provider's active purchase request before the callback, so a later update is
        // not routed to the failed request.
        pendingPurchaseUpdateListener.onPurchaseFailed(purchase);
        callbacks.onProviderPurchaseFailed(paymentError, purchase);
    }

    @Override
    public void purchaseRequestCancelled(PaymentPurchase purchase) {
        callbacks.onProviderPurchaseCancelled(purchase);
    }

    @Override
    public void purchaseRequestPending(PaymentPurchase purchase, Purchase billingPurchase) {
        // Recorded by token, so when the store later reports it PURCHASED the provider reports a
        // pending purchase found.
        pendingPurchaseUpdateListener.onAddPendingPurchase(billingPurchase);
        callbacks.onProviderPurchasePending(purchase);
    }

    @Override
    public void consumeRequestSuccess(PaymentPurchase purchase) {
        callbacks.onProviderPurchaseConsumeSuccess(purchase);
    }

    @Override
    public void consumeRequestFailed(PaymentError paymentError, PaymentPurchase purchase) {
        Logger.error(LoggerTag.Purchase, paymentError.getMessage());
        callbacks.onProviderPurchaseConsumeFailed(paymentError, purchase);
    }

    @Override
    public void pendingPurchaseRequestSuccess(List<Purchase> pendingPurchases) {
        // The provider filters these and reports them through its callbacks.
        pendingPurchaseUpdateListener.onReceivePendingPurchases(pendingPurchases);
    }

    @Override
    public void pendingPurchaseRequestFailed(PaymentError paymentError) {
        Logger.error(LoggerTag.PendingPurchase, paymentError.getMessage());
        callbacks.onProviderPendingPurchasesRequestFailed(paymentError);
    }
}
