/*
 * Drives PaymentService on a Robolectric activity against the backend that the class rule starts
 * and the purchases TestStore makes. Every PaymentCallbacks call is recorded into a list that
 * awaitCall searches. setUp clears the store, connects with a PRODUCTION config and requests three
 * product ids, so each test begins connected with the products already answered. The cases cover
 * ids the store lacks, replacing an owned subscription, failures for an unknown product and for an
 * empty consume, and forceError reaching the crash reporter.
 */
package com.soldelin.core.frontend.payment;

import static com.soldelin.payment.TestHost.awaitCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.android.billingclient.api.TestStore;
import com.soldelin.core.frontend.payment.callbacks.PaymentCallbacks;
import com.soldelin.core.frontend.payment.data.PaymentConfig;
import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.enums.ErrorCodes;
import com.soldelin.core.frontend.payment.enums.PaymentEnvironment;
import com.soldelin.core.frontend.payment.sessionapi.PaymentSessionApi;
import com.soldelin.payment.TestHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The public calls of PaymentService that JavaScript does not reach. */
@RunWith(RobolectricTestRunner.class)
public class PaymentServiceTest {
    /**
     * Synchronized, since the recorder may add calls from threads other than the test thread that
     * waits on them.
     */
    private final List<Object[]> calls = Collections.synchronizedList(new ArrayList<>());
    private PaymentService service;

    /**
     * A class rule, so the backend is set up once around all tests of the class rather than once
     * per test.
     */
    @ClassRule
    public static final TestRule BACKEND = TestHost.backend();

    @Before
    public void setUp() {
        TestStore.clear();
        service = new PaymentService(Robolectric.buildActivity(Activity.class).setup().get(), TestHost.recorder(PaymentCallbacks.class, calls), new PaymentSessionApi());
        service.initialize();
        service.connect(new PaymentConfig(PaymentEnvironment.PRODUCTION, 42, "android", "en1", "en", "rev", "secret", false, "bundle", 60000));
        awaitCall(calls, "onConnectSuccess");
        // "unknown" is an id the store doesn't offer; the mismatch test reads the report that this
        // request produces.
        service.requestProducts(Arrays.asList("gold_100", "unknown", "premium_month"));
        awaitCall(calls, "onProductsRequestSuccess");
    }

    private PaymentPurchase purchase(String productId) {
        return new PaymentPurchase(productId, "sig", "main", "sub", 7, "", "", "", 0, 0, false, 5, "Premium", "", 0, 0, 0, null, null);
    }

    @Test
    public void idsTheStoreLacksAreReported() {
        // Index 1 of a recorded call holds the call's first argument and index 2 its second.
        assertEquals(Collections.singletonList("unknown"), awaitCall(calls, "onProductsRequestMismatch")[1]);
    }

    @Test
    public void subscriptionReplacesTheOwnedOne() {
        // Every purchase needs its own payNextFlow, because the paying handler clears itself after
        // one flow.
        TestStore.payNextFlow();
        service.purchase(purchase("premium_month"));
        PaymentPurchase first = (PaymentPurchase) awaitCall(calls, "onPurchaseSubmittedToWallet")[1];
        TestStore.payNextFlow();
        // Passing premium_month a second time asks for the owned subscription of that product to
        // be replaced.
        service.purchase(purchase("premium_month"), "premium_month");
        PaymentPurchase second = (PaymentPurchase) awaitCall(calls, "onPurchaseSubmittedToWallet")[1];
        // A new token and a new backend session show that a separate purchase happened rather than
        // a repeat of the first.
        assertNotEquals(first.purchaseToken, second.purchaseToken);
        assertNotEquals(first.session.sessionId, second.session.sessionId);
        service.requestPendingPurchases(false);
        // Only one pending purchase remains, so the replaced subscription no longer counts beside
        // its successor.
        assertEquals(1, ((List<?>) awaitCall(calls, "onPendingPurchasesRequestSuccess")[1]).size());
    }

    @Test
    public void purchaseOfAnUnknownProductOrConsumeWithoutMatchFails() {
        service.purchase(purchase("unknown"));
        assertEquals(ErrorCodes.ProductNotFound, ((PaymentError) awaitCall(calls, "onPurchaseFailed")[1]).getErrorCode());
        // consume(null) must report a failure; its second argument is only checked to be non-null.
        service.consume(null);
        assertNotNull(awaitCall(calls, "onConsumeFailed")[2]);
    }

    @Test
    public void forcedErrorReachesTheCrashReporter() {
        List<Object[]> reports = Collections.synchronizedList(new ArrayList<>());
        // The recorder takes the crash reporter's place, so the report caused by forceError lands
        // in the local list.
        CrashReporter.configure(TestHost.recorder(ICrashReporter.class, reports));
        service.forceError();
        awaitCall(reports, "logNonFatalEvent");
    }
}
