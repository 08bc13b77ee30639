/*
 * Turns each PaymentCallbacks notification into a call on the PaymentExtension given at
 * construction, tagged with a fixed event-name string. Failures of initialization, connection and
 * requests become a small JSON error text built by errorMessageString. Purchase outcomes pass the
 * purchase along with an error message and code, or with empty strings when there is no error. The
 * bridge also keeps the extension's purchase list in step: it adds a purchase when it is submitted
 * to the wallet and removes it when it fails or is consumed.
 */
package com.soldelin.payment;

import com.soldelin.core.frontend.payment.callbacks.PaymentCallbacks;
import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentProduct;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;

import java.util.List;

import org.apache.cordova.LOG;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentCallbacksBridge implements PaymentCallbacks {

    private static final String INITIALIZATION_OF_SERVICE = "INITIALIZATION_OF_SERVICE";
    private static final String INITIALIZATION_OF_SERVICE_FAILED = "INITIALIZATION_OF_SERVICE_FAILED";
    private static final String CONNECTED_TO_SERVICE = "CONNECTED_TO_SERVICE";
    private static final String CONNECT_TO_SERVICE_FAILED = "CONNECT_TO_SERVICE_FAILED";
    private static final String PENDING_PURCHASES_REQUEST_SUCCESS = "PENDING_PURCHASES_REQUEST_SUCCESS";
    private static final String PENDING_PURCHASES_REQUEST_FAILED = "PENDING_PURCHASES_REQUEST_FAILED";
    private static final String PRODUCTS_REQUEST_SUCCESS = "PRODUCTS_REQUEST_SUCCESS";
    private static final String PRODUCTS_REQUEST_FAILED = "PRODUCTS_REQUEST_FAILED";
    private static final String CONTINUE_PENDING_PURCHASES_FINISHED = "CONTINUE_PENDING_PURCHASES_FINISHED";
    private static final String PURCHASE_SUBMITTED_TO_WALLET = "PURCHASE_SUBMITTED_TO_WALLET";
    private static final String PURCHASE_CANCELLED = "PURCHASE_CANCELLED";
    private static final String PURCHASE_FAILED = "PURCHASE_FAILED";
    private static final String CONSUME_SUCCESS = "CONSUME_SUCCESS";
    private static final String CONSUME_FAILED = "CONSUME_FAILED";

    /**
     * The bridge's only state; every callback forwards to it, so it must be non-null before the
     * payment service calls any method here.
     */
    private PaymentExtension paymentExtension;

    public PaymentCallbacksBridge(PaymentExtension paymentExtension) {
        this.paymentExtension = paymentExtension;
    }

    @Override
    public void onInitializationSuccess() {
        paymentExtension.callbackSuccess(INITIALIZATION_OF_SERVICE);
    }

    @Override
    public void onInitializationFailed(PaymentError error) {
        // The error code's value is turned into a string and placed in quotes by
        // errorMessageString, so a code of 3 is sent as "3", not as a JSON number.
        String paymentErrorString = errorMessageString(String.valueOf(error.getErrorCode().getValue()), error.getMessage());
        paymentExtension.callbackError(INITIALIZATION_OF_SERVICE_FAILED, paymentErrorString);
    }

    @Override
    public void onConnectSuccess() {
        paymentExtension.callbackSuccess(CONNECTED_TO_SERVICE);
    }

    @Override
    public void onConnectFailed(PaymentError error) {
        String paymentErrorString = errorMessageString(String.valueOf(error.getErrorCode().getValue()), error.getMessage());
        paymentExtension.callbackError(CONNECT_TO_SERVICE_FAILED, paymentErrorString);
    }

    @Override
    public void onProductsRequestSuccess(List<PaymentProduct> products) {
        paymentExtension.dispatchEventAndSetProductList(PRODUCTS_REQUEST_SUCCESS, products);
    }

    @Override
    public void onProductsRequestFailed(PaymentError error) {
        String paymentErrorString = errorMessageString(String.valueOf(error.getErrorCode().getValue()), error.getMessage());
        paymentExtension.callbackError(PRODUCTS_REQUEST_FAILED, paymentErrorString);
    }

    /**
     * A mismatch produces no event, so the listed product ids are dropped here.
     */
    @Override
    public void onProductsRequestMismatch(List<String> productsNotFetched) {
        // Not handled
    }

    @Override
    public void onPendingPurchasesRequestSuccess(List<PaymentPurchase> pendingPurchases) {
        JSONObject data = new JSONObject();
        try {
            // The count is sent as a string, so two pending purchases give "2". If put throws, the
            // success callback is skipped and only a log entry remains.
            data.put("numberOfOpenPurchases", String.valueOf(pendingPurchases.size()));
            paymentExtension.callbackSuccess(PENDING_PURCHASES_REQUEST_SUCCESS, data);
        } catch (JSONException ex) {
            LOG.e("PaymentExtension", "JSON serialization error of number of open purchases", ex);
        }
    }

    @Override
    public void onPendingPurchasesRequestFailed(PaymentError error) {
        String paymentErrorString = errorMessageString(String.valueOf(error.getErrorCode().getValue()), error.getMessage());
        paymentExtension.callbackError(PENDING_PURCHASES_REQUEST_FAILED, paymentErrorString);
    }

    @Override
    public void onContinuePendingPurchasesFinished() {
        paymentExtension.callbackSuccess(CONTINUE_PENDING_PURCHASES_FINISHED);
    }

    @Override
    public void onPurchaseSubmittedToWallet(PaymentPurchase purchase) {
        // The purchase is added to the extension before the event is dispatched, so the extension
        // already holds it when the dispatch call runs.
        paymentExtension.addPurchase(purchase);
        // Empty message and code strings mark an event that carries no error.
        paymentExtension.dispatchEventWithPurchaseData(PURCHASE_SUBMITTED_TO_WALLET, "", "", purchase);
    }

    @Override
    public void onPurchasePending(PaymentPurchase purchase) {
        // Not handled
    }

    @Override
    public void onPurchaseCancelled(PaymentPurchase purchase) {
        paymentExtension.dispatchEventWithPurchaseData(PURCHASE_CANCELLED, "", "", purchase);
    }

    @Override
    public void onPurchaseFailed(PaymentError error, PaymentPurchase purchase) {
        // A failed purchase leaves the extension's list. A consume failure below leaves it in
        // place, so it can still be consumed later.
        paymentExtension.removePurchase(purchase);
        paymentExtension.dispatchEventWithPurchaseData(PURCHASE_FAILED, error.getMessage(), String.valueOf(error.getErrorCode().getValue()), purchase);
    }

    @Override
    public void onConsumeSuccess(PaymentPurchase purchase) {
        paymentExtension.removePurchase(purchase);
        paymentExtension.dispatchEventWithPurchaseData(CONSUME_SUCCESS, "", "", purchase);
    }

    @Override
    public void onConsumeFailed(PaymentError error, PaymentPurchase purchase) {
        paymentExtension.dispatchEventWithPurchaseData(CONSUME_FAILED, error.getMessage(), String.valueOf(error.getErrorCode().getValue()), purchase);
    }

    private String errorMessageString(String errorCode, String errorMessage) {
        // The message must be non-null. Double quotes become single quotes before trimming and
        // JSON quoting, so the message ` Bad "sku" ` with code 5 yields
        // {"errorCode":"5","message":"Bad 'sku'"}.
        errorMessage = errorMessage.replaceAll("\"", "'");
        errorMessage = errorMessage.trim();
        return "{\"errorCode\":\"" + errorCode + "\",\"message\":" + JSONObject.quote(errorMessage) + "}";
    }
}
