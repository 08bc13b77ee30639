/*
 * Runs PaymentSessionApi and CorporateSystemsNetworkRequest against the backend that the class
 * rule starts, recording listener calls for awaitCall. One case takes a session through creation,
 * receipt and read. Another reads an id the backend has no session for. The last calls the network
 * request directly, to update a session and to reach an address that fails with an IO error.
 */
package com.soldelin.core.frontend.payment.sessionapi;

import static com.soldelin.payment.TestHost.awaitCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.soldelin.core.frontend.payment.data.PaymentConfig;
import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.data.PaymentSession;
import com.soldelin.core.frontend.payment.data.PendingPurchase;
import com.soldelin.core.frontend.payment.enums.ErrorCodes;
import com.soldelin.core.frontend.payment.enums.PaymentEnvironment;
import com.soldelin.core.frontend.payment.network.CorporateSystemsNetworkRequest;
import com.soldelin.core.frontend.payment.network.ICorporateSystemsNetworkRequestCallback;
import com.soldelin.core.frontend.payment.sessionapi.data.SessionGetResponse;
import com.soldelin.payment.TestHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The backend calls, through CorporateSystemsNetworkRequest, against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
public class PaymentSessionApiTest {
    private final List<Object[]> calls = Collections.synchronizedList(new ArrayList<>());

    @ClassRule
    public static final TestRule BACKEND = TestHost.backend();

    private PaymentSessionApi api() throws Exception {
        PaymentSessionApi api = new PaymentSessionApi();
        // STAGING selects the URL stored under that name in backend.properties.
        api.configure(new PaymentConfig(PaymentEnvironment.STAGING, 42, "android", "en1", "en", "rev", "secret", false, "bundle", 5000));
        return api;
    }

    private PendingPurchase pending(PaymentSession session) {
        // readSession reads only the session from this pending purchase.
        return new PendingPurchase("gold_100", "token", "order", "{}", "sign", 0, 1, 1, session);
    }

    @Test
    public void sessionIsCreatedReadAndGetsTheReceipt() throws Exception {
        PaymentSessionApi api = api();
        PaymentPurchase purchase = new PaymentPurchase("gold_100", "sig", "main", "sub", 7, "", "", "", 0, 0, false, 5, "Gold", "", 0, 0, 0, null, null);
        api.createSession(purchase, TestHost.recorder(ISessionCreatedListener.class, calls), TestHost.recorder(ISessionCreatedFailureListener.class, calls));
        // createSession must have stored the backend's session on this purchase, since the next
        // two calls read purchase.session.
        assertSame(purchase, awaitCall(calls, "onSessionCreatedSuccess")[1]);
        // The receipt body here carries only the session id.
        api.sendProviderReceipt(purchase, new JSONObject().put("sessionId", purchase.session.sessionId), TestHost.recorder(IProviderReceiptSentListener.class, calls));
        awaitCall(calls, "onProviderReceiptSentSuccess");
        api.readSession(pending(purchase.session), TestHost.recorder(ISessionReadListener.class, calls));
        // Index 2 is the response, the second argument of onSessionReadSuccess.
        SessionGetResponse response = (SessionGetResponse) awaitCall(calls, "onSessionReadSuccess")[2];
        assertEquals(purchase.session.token, response.token);
        assertEquals("sig", response.signature);
        // The session read back carries the signature it was created with and a status showing
        // that the receipt arrived.
        assertEquals("receipt_received", response.status);
    }

    @Test
    public void unknownSessionIsAFailure() throws Exception {
        // 999999 is an id no session was created with, so the backend answers with a status other
        // than success.
        api().readSession(pending(new PaymentSession(999999, "t")), TestHost.recorder(ISessionReadListener.class, calls));
        PaymentError error = (PaymentError) awaitCall(calls, "onSessionReadFailure")[2];
        assertEquals(ErrorCodes.SessionReadError, error.getErrorCode());
        // ResponseCallback writes the status code into the message, which is how 404 is found
        // here.
        assertTrue(error.getMessage().contains("404"));
    }

    @Test
    public void sessionIsUpdatedAndAnUnreachableBackendFails() {
        ICorporateSystemsNetworkRequestCallback callback = TestHost.recorder(ICorporateSystemsNetworkRequestCallback.class, calls);
        // Without PaymentSessionApi in between, the backend's answer reaches execute as the raw
        // string, unparsed.
        CorporateSystemsNetworkRequest request = new CorporateSystemsNetworkRequest("https://localhost:8443", 5000);
        request.createSession("{}", Collections.emptyMap(), callback);
        // The new session's id is parsed from that raw answer so the update can address it.
        int id = new Gson().fromJson((String) awaitCall(calls, "execute")[1], SessionGetResponse.class).id;
        request.updateSession("{\"status\":\"cancelled\"}", Collections.emptyMap(), id, callback);
        assertTrue(((String) awaitCall(calls, "execute")[1]).contains("\"status\":\"cancelled\""));
        // Port 1 on localhost is expected to refuse the connection, which reaches the callback as
        // onIoException.
        new CorporateSystemsNetworkRequest("https://localhost:1", 5000).getSession(Collections.emptyMap(), id, callback);
        awaitCall(calls, "onIoException");
    }
}
