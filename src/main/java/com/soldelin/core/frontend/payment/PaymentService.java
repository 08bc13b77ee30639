/*
 * PaymentService registers itself as the listener of both the provider and the session API, so
 * every asynchronous answer arrives in one of its on... methods and is forwarded to the game's
 * PaymentCallbacks. A purchase runs purchase, createSession, onSessionCreatedSuccess (which stores
 * the session and starts the store flow), onProviderPurchaseSuccess, sendReceipt and
 * onProviderReceiptSent...; a successful consume removes the stored session. The state shared
 * between callbacks (open purchases, the continuing set and the backend-read counters) is guarded
 * by synchronizing on this, and the game callbacks are made outside that lock. Stored sessions are
 * loaded only after the provider initializes successfully.
 */
package com.soldelin.core.frontend.payment;

import android.app.Activity;

import com.soldelin.core.frontend.payment.callbacks.PaymentCallbacks;
import com.soldelin.core.frontend.payment.data.PaymentConfig;
import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentProduct;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.data.PaymentSession;
import com.soldelin.core.frontend.payment.data.PendingPurchase;
import com.soldelin.core.frontend.payment.enums.ErrorCodes;
import com.soldelin.core.frontend.payment.log.Logger;
import com.soldelin.core.frontend.payment.log.LoggerTag;
import com.soldelin.core.frontend.payment.provider.IPaymentProvider;
import com.soldelin.core.frontend.payment.provider.IPaymentProviderCallbacks;
import com.soldelin.core.frontend.payment.provider.google.GooglePaymentProvider;
import com.soldelin.core.frontend.payment.sessionapi.IProviderReceiptSentListener;
import com.soldelin.core.frontend.payment.sessionapi.ISessionCreatedFailureListener;
import com.soldelin.core.frontend.payment.sessionapi.ISessionCreatedListener;
import com.soldelin.core.frontend.payment.sessionapi.ISessionReadListener;
import com.soldelin.core.frontend.payment.sessionapi.PaymentSessionApi;
import com.soldelin.core.frontend.payment.sessionapi.data.SessionGetResponse;
import com.soldelin.core.frontend.payment.storage.ISessionStorage;
import com.soldelin.core.frontend.payment.storage.JsonFileStorage;
import com.soldelin.core.frontend.payment.storage.SessionStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;

/**
 * Joins the game's calls, the store (the payment provider) and the payment backend. Every
 * purchase gets a backend session before its billing flow runs; once paid, the store's receipt
 * goes to that session. The sessions of unfinished purchases are stored, so that purchases left
 * open by a restart can be finished later (requestPendingPurchases, continuePendingPurchases).
 */
public class PaymentService implements IPaymentService, IPaymentProviderCallbacks, ISessionCreatedListener, ISessionCreatedFailureListener, ISessionReadListener, IProviderReceiptSentListener {
    /**
     * Kept in the Activity's private files directory; see the constructor.
     */
    private static final String SESSIONS_FILE = "payment_sessions.json";

    private final Activity activity;
    private final PaymentCallbacks callbacks;
    private final PaymentSessionApi sessionApi;
    /**
     * Created together with the service; every store call goes through this one instance.
     */
    private final IPaymentProvider provider = new GooglePaymentProvider();
    private final ISessionStorage sessionStorage;
    /**
     * Ids from the last requestProducts call, compared with what the store returns; the list is
     * empty until the first request.
     */
    private List<String> requestedProductIds = Collections.emptyList();
    /**
     * Result of the last pending-purchases request. continuePendingPurchases swaps in a new list,
     * so the same purchases are not sent twice.
     */
    private List<PaymentPurchase> openPurchases = new ArrayList<>();
    /**
     * Purchases of the current continuePendingPurchases batch whose receipt answer is still
     * outstanding; matched by identity, because PaymentPurchase does not override equals.
     */
    private final Set<PaymentPurchase> continuingPurchases = new HashSet<>();
    /**
     * Read when the store answers, to decide whether sessions are re-read from the backend.
     */
    private boolean requestInBackend;
    /**
     * State of one backend re-read round: the collected purchases, the number of answers still
     * due, and the last failure seen.
     */
    private List<PaymentPurchase> backendReadPurchases;
    private int backendReadsLeft;
    private PaymentError backendReadError;

    public PaymentService(Activity activity, PaymentCallbacks callbacks, PaymentSessionApi sessionApi) {
        this.activity = activity;
        this.callbacks = callbacks;
        this.sessionApi = sessionApi;
        this.sessionStorage = new SessionStorage(new JsonFileStorage(new File(activity.getFilesDir(), SESSIONS_FILE)));
    }

    @Override
    public void initialize() {
        provider.initialize(activity, this);
    }

    @Override
    public void connect(PaymentConfig paymentConfig) {
        // A config the session API rejects is reported as a connect failure, and the store is then
        // never contacted.
        try {
            sessionApi.configure(paymentConfig);
        } catch (Exception e) {
            callbacks.onConnectFailed(new PaymentError(ErrorCodes.ProviderConnectionError, "Backend settings can't be read: " + e.getMessage()));
            return;
        }
        provider.connect();
    }

    @Override
    public void disconnect() {
        provider.disconnect();
    }

    @Override
    public boolean isConnected() {
        return provider.isConnected();
    }

    @Override
    public void requestProducts(List<String> skuList) {
        // Saved before the request so that onProviderProductsRequestSuccess can report the ids the
        // store did not return.
        requestedProductIds = skuList;
        provider.requestProducts(skuList);
    }

    @Override
    public void requestPendingPurchases(boolean requestInBackend) {
        this.requestInBackend = requestInBackend;
        provider.requestPendingPurchases();
    }

    @Override
    public void purchase(PaymentPurchase payment) {
        purchase(payment, null);
    }

    /**
     * @param oldSKU the owned subscription the purchase replaces, or null
     */
    @Override
    public void purchase(PaymentPurchase payment, String oldSKU) {
        // The product must already be known from requestProducts; otherwise the purchase fails
        // with ProductNotFound and no session is created.
        PaymentProduct product = provider.getProduct(payment.getProductIdentifier());
        if (product == null) {
            callbacks.onPurchaseFailed(new PaymentError(ErrorCodes.ProductNotFound, "Unknown product " + payment.getProductIdentifier() + ", request it first."), payment);
            return;
        }
        // These fields are filled before createSession, which receives the purchase itself.
        payment.product = product;
        payment.priceInCents = product.getPriceInCents();
        payment.purchaseStartTime = System.currentTimeMillis();
        payment.oldProductIdentifier = oldSKU;
        // This service is both the success listener and the failure listener of the session call.
        sessionApi.createSession(payment, this, this);
    }

    @Override
    public void onSessionCreatedSuccess(PaymentPurchase purchase) {
        // The session is stored before the store flow starts, so it outlives a restart that
        // happens during payment.
        sessionStorage.add(toPendingPurchase(purchase));
        if (purchase.oldProductIdentifier == null) {
            provider.purchase(purchase);
        } else {
            // The replaced subscription is looked up in the provider's product list.
            provider.purchase(purchase, provider.getProduct(purchase.oldProductIdentifier));
        }
    }

    @Override
    public void onSessionCreatedFailure(PaymentError error, PaymentPurchase purchase) {
        callbacks.onPurchaseFailed(error, purchase);
    }

    /**
     * A purchase that nothing matched (null) or that is not paid, or no longer open, fails.
     */
    @Override
    public void consume(PaymentPurchase payment) {
        // A null purchase is answered with an empty PaymentPurchase, so the failure callback never
        // receives null.
        if (payment == null || !provider.canConsumePurchase(payment)) {
            callbacks.onConsumeFailed(new PaymentError(ErrorCodes.ConsumeError, "No open purchase matches."), payment == null ? new PaymentPurchase() : payment);
            return;
        }
        provider.consume(payment);
    }

    @Override
    public void continuePendingPurchases() {
        List<PaymentPurchase> purchases;
        synchronized (this) {
            // Taking the list and replacing it under the lock means a second call does not resend
            // the same purchases; the purchases join the continuing set before any receipt goes
            // out.
            purchases = openPurchases;
            openPurchases = new ArrayList<>();
            continuingPurchases.addAll(purchases);
        }
        // With nothing to send, no receipt callback would ever end the batch, so it is finished
        // here.
        if (purchases.isEmpty()) {
            callbacks.onContinuePendingPurchasesFinished();
        }
        for (PaymentPurchase purchase : purchases) {
            sendReceipt(purchase);
        }
    }

    /**
     * Records a non-fatal error with the crash reporter, to check that reporting works.
     */
    @Override
    public void forceError() {
        CrashReporter.getCurrent().logNonFatalEvent("PaymentService.forceError() was called");
    }

    @Override
    public String getProviderName() {
        return provider.getProviderName();
    }

    @Override
    public String createPaymentSessionTrackingId() {
        // A fresh random id on each call; it is not stored anywhere.
        return UUID.randomUUID().toString();
    }

    private void sendReceipt(PaymentPurchase purchase) {
        try {
            // If the payload can't be built, the failure takes the same path as a backend failure,
            // so continued() still counts the purchase.
            sessionApi.sendProviderReceipt(purchase, provider.createReceiptPayloadJson(purchase), this);
        } catch (JSONException e) {
            onProviderReceiptSentFailure(purchase, new PaymentError(ErrorCodes.PaymentJsonSerializationError, "Receipt can't be written: " + e.getMessage()));
        }
    }

    @Override
    public void onProviderReceiptSentSuccess(PaymentPurchase purchase) {
        callbacks.onPurchaseSubmittedToWallet(purchase);
        // Success and failure both call continued, so a batch ends whatever each receipt's result
        // is.
        continued(purchase);
    }

    @Override
    public void onProviderReceiptSentFailure(PaymentPurchase purchase, PaymentError error) {
        callbacks.onPurchaseFailed(error, purchase);
        continued(purchase);
    }

    /**
     * The last of the purchases continued by continuePendingPurchases ends it.
     */
    private void continued(PaymentPurchase purchase) {
        boolean finished;
        synchronized (this) {
            // Only purchases from the batch can end it; a receipt from a new purchase is not in
            // the set, so remove returns false. With a batch of 2, the first answer leaves 1 and
            // the second leaves 0, which finishes the batch exactly once.
            finished = continuingPurchases.remove(purchase) && continuingPurchases.isEmpty();
        }
        if (finished) {
            callbacks.onContinuePendingPurchasesFinished();
        }
    }

    private static PendingPurchase toPendingPurchase(PaymentPurchase purchase) {
        // The session is copied as well, so the storage entry keeps it.
        return new PendingPurchase(purchase.getProductIdentifier(), purchase.purchaseToken, purchase.orderId, purchase.receipt, purchase.receiptSignature,
                purchase.purchaseTime, purchase.purchaseState, purchase.quantity, purchase.session);
    }

    private PaymentPurchase toPaymentPurchase(PendingPurchase pendingPurchase) {
        // If the store's product is unknown here, the PaymentPurchase constructor builds a product
        // from the id.
        return pendingPurchase.toPaymentPurchase(provider.getProduct(pendingPurchase.productId));
    }

    @Override
    public void onProviderInitializationSuccess() {
        // Sessions are loaded before the game hears of success, so later lookups already see them.
        sessionStorage.load();
        callbacks.onInitializationSuccess();
    }

    @Override
    public void onProviderInitializationFailed(PaymentError error) {
        callbacks.onInitializationFailed(error);
    }

    @Override
    public void onProviderConnectSuccess() {
        callbacks.onConnectSuccess();
    }

    @Override
    public void onProviderConnectFailed(PaymentError error) {
        callbacks.onConnectFailed(error);
    }

    @Override
    public void onProviderProductsRequestSuccess(List<PaymentProduct> products) {
        // Worked on a copy, because remove changes the list. Requested [a, b, c] with [a, c]
        // returned leaves [b]; List.remove drops one match per product, so requesting [a, a] and
        // receiving one a leaves [a]. The mismatch is reported before the success.
        List<String> missing = new ArrayList<>(requestedProductIds);
        for (PaymentProduct product : products) {
            missing.remove(product.getProductIdentifier());
        }
        if (!missing.isEmpty()) {
            callbacks.onProductsRequestMismatch(missing);
        }
        callbacks.onProductsRequestSuccess(products);
    }

    @Override
    public void onProviderProductsRequestFailed(PaymentError error) {
        callbacks.onProductsRequestFailed(error);
    }

    /**
     * The open purchases that have a session, stored or given to the store, become the open
     * purchases; with requestInBackend their sessions are read from the backend first.
     */
    @Override
    public void onProviderPendingPurchasesRequestSuccess(List<PendingPurchase> purchases) {
        List<PendingPurchase> withSession = new ArrayList<>();
        for (PendingPurchase purchase : purchases) {
            // The store's own session is used first; only when it has none is the stored one
            // looked up.
            if (purchase.session == null) {
                purchase.session = sessionStorage.read(purchase);
            }
            if (purchase.session != null) {
                withSession.add(purchase);
            } else {
                Logger.warning(LoggerTag.PendingPurchase, "No session for the open purchase of " + purchase.productId);
            }
        }
        // Without a backend read, or with nothing to read, the purchases are converted directly;
        // an empty result still reports success with an empty list.
        if (!requestInBackend || withSession.isEmpty()) {
            List<PaymentPurchase> open = new ArrayList<>();
            for (PendingPurchase purchase : withSession) {
                open.add(toPaymentPurchase(purchase));
            }
            pendingPurchasesFound(open);
            return;
        }
        // The round is reset before any read is sent, so an early answer already finds a fresh
        // counter and list.
        synchronized (this) {
            backendReadPurchases = new ArrayList<>();
            backendReadsLeft = withSession.size();
            backendReadError = null;
        }
        for (PendingPurchase purchase : withSession) {
            // Each read answers through onSessionReadSuccess or onSessionReadFailure, and both of
            // these call backendRead.
            sessionApi.readSession(purchase, this);
        }
    }

    private void pendingPurchasesFound(List<PaymentPurchase> purchases) {
        synchronized (this) {
            // Kept for continuePendingPurchases to pick up.
            openPurchases = purchases;
        }
        callbacks.onPendingPurchasesRequestSuccess(purchases);
    }

    /**
     * The session as the backend keeps it, with what the game sent at the purchase's start.
     */
    @Override
    public void onSessionReadSuccess(PendingPurchase purchase, SessionGetResponse response) {
        // The backend's id and token replace the session the purchase held before.
        purchase.session = new PaymentSession(response.id, response.token);
        PaymentPurchase open = toPaymentPurchase(purchase);
        // Fills in what the store does not carry: the values the game sent when the purchase
        // started.
        open.signature = response.signature;
        open.featureMainType = response.featureMainType;
        open.featureSubType = response.featureSubType;
        open.gameSessionId = response.gameSessionId;
        open.premiumAmount = response.premiumAmount;
        open.productName = response.productName;
        synchronized (this) {
            backendReadPurchases.add(open);
        }
        backendRead();
    }

    @Override
    public void onSessionReadFailure(PendingPurchase purchase, PaymentError error) {
        synchronized (this) {
            // Only the last failure is kept, and it alone is reported.
            backendReadError = error;
        }
        backendRead();
    }

    /**
     * After the last read the request succeeds, or fails if any read failed.
     */
    private void backendRead() {
        PaymentError error;
        synchronized (this) {
            // Every answer counts down, and only the last one goes on. With 3 reads the count goes
            // 2, 1, 0, and the third answer reports; a single failure fails the whole request and
            // drops the successful reads.
            if (--backendReadsLeft > 0) {
                return;
            }
            error = backendReadError;
        }
        if (error != null) {
            callbacks.onPendingPurchasesRequestFailed(error);
        } else {
            pendingPurchasesFound(backendReadPurchases);
        }
    }

    /**
     * Every purchase the store holds, open or waiting for payment: stored sessions of other
     * purchases are outdated.
     */
    @Override
    public void onProviderAllPendingPurchasesRequestSuccess(List<PendingPurchase> purchases) {
        // The storage returns the sessions it dropped, and each one is only logged.
        for (PaymentSession session : sessionStorage.removeOutdatedSessions(purchases)) {
            Logger.debug(LoggerTag.SessionStorage, "Removed the outdated session " + session.sessionId);
        }
    }

    @Override
    public void onProviderPendingPurchasesRequestFailed(PaymentError error) {
        callbacks.onPendingPurchasesRequestFailed(error);
    }

    /**
     * A purchase that waited for its payment is paid now: it is finished as a new one is.
     */
    @Override
    public void onProviderPendingPurchaseFound(PendingPurchase pendingPurchase) {
        // Same lookup order as in onProviderPendingPurchasesRequestSuccess: the store's session
        // first, then the stored one.
        if (pendingPurchase.session == null) {
            pendingPurchase.session = sessionStorage.read(pendingPurchase);
        }
        PaymentPurchase purchase = toPaymentPurchase(pendingPurchase);
        // Without a session no receipt can be sent, so this is reported as a SessionReadError
        // failure.
        if (purchase.session == null) {
            callbacks.onPurchaseFailed(new PaymentError(ErrorCodes.SessionReadError, "No session for the paid purchase of " + purchase.getProductIdentifier()), purchase);
            return;
        }
        // Not part of any continue batch, so its receipt answer does not end one.
        sendReceipt(purchase);
    }

    @Override
    public void onProviderPurchaseSuccess(PaymentPurchase purchase) {
        sendReceipt(purchase);
    }

    @Override
    public void onProviderPurchaseFailed(PaymentError error, PaymentPurchase purchase) {
        callbacks.onPurchaseFailed(error, purchase);
    }

    @Override
    public void onProviderPurchaseCancelled(PaymentPurchase purchase) {
        callbacks.onPurchaseCancelled(purchase);
    }

    @Override
    public void onProviderPurchasePending(PaymentPurchase purchase) {
        callbacks.onPurchasePending(purchase);
    }

    @Override
    public void onProviderPurchaseConsumeSuccess(PaymentPurchase purchase) {
        // Once the purchase is consumed its stored session is no longer needed.
        sessionStorage.remove(toPendingPurchase(purchase));
        callbacks.onConsumeSuccess(purchase);
    }

    @Override
    public void onProviderPurchaseConsumeFailed(PaymentError error, PaymentPurchase purchase) {
        callbacks.onConsumeFailed(error, purchase);
    }
}
