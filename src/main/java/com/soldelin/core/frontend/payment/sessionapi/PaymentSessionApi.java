/*
 * Talks JSON to the payment backend: it creates a session for a purchase, reads a session back,
 * and posts the store's receipt to a session. configure must run first. It builds the network
 * request from the URL stored in the properties under the environment's name, and it keeps the
 * config whose values createSession sends. Each call passes an anonymous ResponseCallback. Its
 * execute parses the answer as SessionGetResponse and turns it into the caller's success or
 * failure call. Status and IO errors become a PaymentError carrying that call's own error code.
 */
package com.soldelin.core.frontend.payment.sessionapi;

import com.google.gson.Gson;
import com.soldelin.core.frontend.payment.data.PaymentConfig;
import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.data.PaymentSession;
import com.soldelin.core.frontend.payment.data.PendingPurchase;
import com.soldelin.core.frontend.payment.enums.ErrorCodes;
import com.soldelin.core.frontend.payment.log.Logger;
import com.soldelin.core.frontend.payment.log.LoggerTag;
import com.soldelin.core.frontend.payment.network.CorporateSystemsNetworkRequest;
import com.soldelin.core.frontend.payment.network.ICorporateSystemsNetworkRequest;
import com.soldelin.core.frontend.payment.network.ICorporateSystemsNetworkRequestCallback;
import com.soldelin.core.frontend.payment.sessionapi.data.SessionGetResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 * The payment backend's sessions: one is created for every purchase, read back for pending
 * purchases, and receives the store's receipt. The backend URL of each environment is read from
 * backend.properties beside this class.
 */
public class PaymentSessionApi {
    /**
     * One Gson instance both serialises request bodies and parses every callback's answer.
     */
    private final Gson gson = new Gson();
    private ICorporateSystemsNetworkRequest networkRequest;
    private PaymentConfig config;

    public void configure(PaymentConfig config) throws IOException {
        Properties settings = new Properties();
        // The name resolves relative to this class's package. If the resource is missing, the
        // stream is null, load throws, and configure fails before either field is set.
        try (InputStream in = PaymentSessionApi.class.getResourceAsStream("backend.properties")) {
            settings.load(in);
        }
        this.config = config;
        // The key is the enum constant's name, for example PRODUCTION or STAGING; a key that isn't
        // present gives a null base URL.
        this.networkRequest = new CorporateSystemsNetworkRequest(settings.getProperty(config.environment.name()), config.httpTimeoutMS);
    }

    public void createSession(final PaymentPurchase purchase, final ISessionCreatedListener listener, final ISessionCreatedFailureListener failureListener) {
        // LinkedHashMap keeps insertion order, so the JSON fields appear in the order they are put
        // here.
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("productId", purchase.getProductIdentifier());
        data.put("productName", purchase.productName);
        data.put("signature", purchase.signature);
        data.put("featureMainType", purchase.featureMainType);
        data.put("featureSubType", purchase.featureSubType);
        data.put("gameSessionId", purchase.gameSessionId);
        data.put("premiumAmount", purchase.premiumAmount);
        data.put("priceInCents", purchase.priceInCents);
        data.put("currencyCode", purchase.product.getCurrencyCode());
        data.put("purchaseStartTime", purchase.purchaseStartTime);
        data.put("worldId", config.worldId);
        data.put("platformId", config.platformId);
        data.put("server", config.server);
        data.put("gameLang", config.gameLang);
        data.put("revenueLabel", config.revenueLabel);
        data.put("trackingSecretId", config.trackingSecretId);
        data.put("bleederMode", config.bleederMode);
        data.put("trackingBundle", config.trackingBundle);
        // Failure goes to a separate listener here, while the read and receipt calls use a single
        // listener for both outcomes.
        networkRequest.createSession(gson.toJson(data), headers(), new ResponseCallback(ErrorCodes.SessionCreationError) {
            @Override
            void onSuccess(SessionGetResponse response) {
                // The session is stored on the purchase itself before the listener runs, so the
                // listener and a later sendProviderReceipt can read purchase.session.
                purchase.session = new PaymentSession(response.id, response.token);
                listener.onSessionCreatedSuccess(purchase);
            }

            @Override
            void onFailure(PaymentError error) {
                failureListener.onSessionCreatedFailure(error, purchase);
            }
        });
    }

    public void readSession(final PendingPurchase purchase, final ISessionReadListener listener) {
        // Needs purchase.session to be set. The answer is not written back to the pending
        // purchase; it goes to the listener as is.
        networkRequest.getSession(headers(), purchase.session.sessionId, new ResponseCallback(ErrorCodes.SessionReadError) {
            @Override
            void onSuccess(SessionGetResponse response) {
                listener.onSessionReadSuccess(purchase, response);
            }

            @Override
            void onFailure(PaymentError error) {
                listener.onSessionReadFailure(purchase, error);
            }
        });
    }

    public void sendProviderReceipt(final PaymentPurchase purchase, JSONObject receipt, final IProviderReceiptSentListener listener) {
        // Requires a session on the purchase, normally from a successful createSession. The
        // session id is sent as its string form.
        networkRequest.sendProviderReceipt(receipt.toString(), headers(), String.valueOf(purchase.session.sessionId), new ResponseCallback(ErrorCodes.ProviderReceiptError) {
            @Override
            void onSuccess(SessionGetResponse response) {
                listener.onProviderReceiptSentSuccess(purchase);
            }

            @Override
            void onFailure(PaymentError error) {
                listener.onProviderReceiptSentFailure(purchase, error);
            }
        });
    }

    /**
     * A fresh map is built for each call, so no request shares or changes another's headers.
     */
    private static Map<String, String> headers() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        return headers;
    }

    /**
     * Parses the backend's session answer; an unexpected response code, an IO error or an answer
     * that is no session become a PaymentError with the code of the call.
     */
    private abstract class ResponseCallback implements ICorporateSystemsNetworkRequestCallback {
        /**
         * Used for status and IO failures only; an answer that can't be parsed uses
         * PaymentJsonSerializationError instead.
         */
        private final ErrorCodes errorCode;

        ResponseCallback(ErrorCodes errorCode) {
            this.errorCode = errorCode;
        }

        abstract void onSuccess(SessionGetResponse response);

        abstract void onFailure(PaymentError error);

        @Override
        public void execute(String response) {
            SessionGetResponse session;
            try {
                // Any runtime exception from Gson, such as one for malformed JSON, is treated like
                // an answer that is not a session.
                session = gson.fromJson(response, SessionGetResponse.class);
            } catch (RuntimeException e) {
                session = null;
            }
            // Gson parses an empty body to null, and that counts as no session, as does an object
            // without a token. Even the receipt call therefore succeeds only if the backend
            // answers with a session carrying a token.
            if (session == null || session.token == null) {
                Logger.error(LoggerTag.JsonSerialization, "Not a session: " + response);
                onFailure(new PaymentError(ErrorCodes.PaymentJsonSerializationError, "Backend answer is no session: " + response));
                return;
            }
            onSuccess(session);
        }

        @Override
        public void onUnexpectedResponseCode(int responseCode, String response) {
            // The status number goes into the message text, for example "Backend answered 404:
            // ...", which is the only place a caller can find it.
            onFailure(new PaymentError(errorCode, "Backend answered " + responseCode + ": " + response));
        }

        @Override
        public void onIoException(String message) {
            // Only the exception's message arrives here, so the PaymentError carries no cause.
            onFailure(new PaymentError(errorCode, "Backend not reachable: " + message));
        }
    }
}
