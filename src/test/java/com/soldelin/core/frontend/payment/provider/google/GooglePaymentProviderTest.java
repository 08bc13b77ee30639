/*
 * Tests GooglePaymentProvider directly on a Robolectric activity, recording every
 * IPaymentProviderCallbacks call into a list that awaitCall waits on. setUp clears TestStore's
 * purchases and waits for initialization. The connect helper connects and requests three product
 * ids, and buy pays for one flow through TestStore and expects the very same purchase object back.
 * The cases cover the product catalogue, receipts and single consumption, an unpaid flow,
 * subscriptions, and requests made before a connection, after a failed one and after a disconnect.
 */
package com.soldelin.core.frontend.payment.provider.google;

import static com.soldelin.payment.TestHost.awaitCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.TestStore;
import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentProduct;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.data.PaymentSession;
import com.soldelin.core.frontend.payment.data.PendingPurchase;
import com.soldelin.core.frontend.payment.enums.ErrorCodes;
import com.soldelin.core.frontend.payment.provider.IPaymentProviderCallbacks;
import com.soldelin.payment.TestHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePaymentProviderTest {
    private final List<Object[]> calls = Collections.synchronizedList(new ArrayList<>());
    /**
     * A new provider for each test, since JUnit creates a fresh instance of the class for every
     * test method.
     */
    private final GooglePaymentProvider provider = new GooglePaymentProvider();

    @Before
    public void setUp() {
        TestStore.clear();
        provider.initialize(Robolectric.buildActivity(Activity.class).setup().get(), TestHost.recorder(IPaymentProviderCallbacks.class, calls));
        awaitCall(calls, "onProviderInitializationSuccess");
    }

    private void connect() {
        provider.connect();
        awaitCall(calls, "onProviderConnectSuccess");
        // "unknown" is not in the store, so only two of the three ids come back as products.
        provider.requestProducts(Arrays.asList("gold_100", "unknown", "premium_month"));
        awaitCall(calls, "onProviderProductsRequestSuccess");
    }

    private PaymentPurchase buy(String productId) {
        TestStore.payNextFlow();
        // The product comes from the provider's list, so requestProducts must have answered before
        // buy is called.
        PaymentPurchase purchase = new PaymentPurchase(productId, "sig", "main", "sub", 7, "", "", "", 0, 0, false, 5, "Gold", "", 0, 0, 0, null, provider.getProduct(productId));
        provider.purchase(purchase);
        // assertSame, not assertEquals: the provider fills in and returns the very object it was
        // given.
        assertSame(purchase, awaitCall(calls, "onProviderPurchaseSuccess")[1]);
        return purchase;
    }

    @SuppressWarnings("unchecked")
    private List<PendingPurchase> ownedPurchases() {
        provider.requestPendingPurchases();
        // The all-pending list must hold exactly one purchase even when the returned pending list
        // is empty, as in the subscription test after acknowledging.
        assertEquals(1, ((List<PendingPurchase>) awaitCall(calls, "onProviderAllPendingPurchasesRequestSuccess")[1]).size());
        return (List<PendingPurchase>) awaitCall(calls, "onProviderPendingPurchasesRequestSuccess")[1];
    }

    @Test
    public void productsOfTheCatalogueAreDescribedAndKept() {
        provider.connect();
        awaitCall(calls, "onProviderConnectSuccess");
        provider.requestProducts(Arrays.asList("gold_100", "unknown", "premium_month"));
        @SuppressWarnings("unchecked")
        List<PaymentProduct> products = (List<PaymentProduct>) awaitCall(calls, "onProviderProductsRequestSuccess")[1];
        // Three ids were asked for and two come back, because the store doesn't know "unknown".
        assertEquals(2, products.size());
        assertEquals(2, provider.getProductsAmount());
        // The price is checked both in cents and as the store's localized text below.
        assertEquals(99, provider.getProduct("gold_100").getPriceInCents());
        assertEquals("€3.99", provider.getProduct("premium_month").getLocalizedPrice());
    }

    @Test
    public void paidPurchaseCarriesItsReceiptAndIsConsumedOnce() throws Exception {
        connect();
        PaymentPurchase purchase = buy("gold_100");
        // The receipt is the store's original JSON, so its productId must equal the purchased id.
        assertEquals(purchase.getProductIdentifier(), new JSONObject(purchase.receipt).getString("productId"));
        // The session is set by hand since no backend takes part here; the receipt payload reads
        // its id.
        purchase.session = new PaymentSession(3, "t");
        JSONObject receipt = provider.createReceiptPayloadJson(purchase);
        // sessionId sits at the top level of the payload, and the store's token and signature sit
        // under data.
        assertEquals(3, receipt.getInt("sessionId"));
        assertEquals(purchase.purchaseToken, receipt.getJSONObject("data").getString("token"));
        assertEquals(purchase.receiptSignature, receipt.getJSONObject("data").getString("signature"));
        assertEquals(purchase.getProductIdentifier(), ownedPurchases().get(0).productId);
        provider.consume(purchase);
        assertSame(purchase, awaitCall(calls, "onProviderPurchaseConsumeSuccess")[1]);
        // A second consume of the same purchase must fail with ConsumeError, so a purchase is
        // consumed only once.
        provider.consume(purchase);
        assertEquals(ErrorCodes.ConsumeError, ((PaymentError) awaitCall(calls, "onProviderPurchaseConsumeFailed")[1]).getErrorCode());
    }

    @Test
    public void unpaidPurchaseIsCancelled() {
        connect();
        // No payNextFlow precedes this purchase, so the flow goes unpaid and must come back as
        // cancelled.
        PaymentPurchase purchase = new PaymentPurchase();
        purchase.productIdentifier = "gold_100";
        provider.purchase(purchase);
        assertSame(purchase, awaitCall(calls, "onProviderPurchaseCancelled")[1]);
    }

    @Test
    public void acknowledgedSubscriptionIsNoLongerOpen() {
        connect();
        PaymentPurchase subscription = buy("premium_month");
        assertEquals(1, ownedPurchases().size());
        // After consuming the subscription, ownedPurchases returns an empty pending list while its
        // all-pending count stays at one.
        provider.consume(subscription);
        awaitCall(calls, "onProviderPurchaseConsumeSuccess");
        assertEquals(0, ownedPurchases().size());
    }

    @Test
    public void requestWaitsForTheConnection() {
        // requestProducts comes before connect, so the test passes only if the request waits and
        // runs once the connection is up.
        provider.requestProducts(Collections.singletonList("gold_100"));
        provider.connect();
        awaitCall(calls, "onProviderConnectSuccess");
        awaitCall(calls, "onProviderProductsRequestSuccess");
    }

    @Test
    public void failedConnectionAbortsTheWaitingRequest() {
        provider.requestPendingPurchases();
        PaymentError error = new PaymentError(ErrorCodes.ProviderConnectionError, "no store");
        // The setup failure is fed in directly, and the same error object must reach both the
        // connect callback and the waiting request's failure callback.
        provider.onBillingClientSetupFailed(error, false);
        assertSame(error, awaitCall(calls, "onProviderConnectFailed")[1]);
        assertSame(error, awaitCall(calls, "onProviderPendingPurchasesRequestFailed")[1]);
    }

    @Test
    public void reconnectsAfterDisconnect() {
        connect();
        provider.disconnect();
        // Checked without waiting, so disconnect must take effect at once.
        assertFalse(provider.isConnected());
        provider.connect();
        awaitCall(calls, "onProviderConnectSuccess");
        assertTrue(provider.isConnected());
    }
}
