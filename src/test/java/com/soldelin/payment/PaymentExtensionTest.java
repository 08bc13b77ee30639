/*
 * Drives the Cordova plug-in as its JavaScript host would: each action goes through execute, and
 * each result the plug-in sends back is parsed as JSON and queued, to be picked out by event name
 * after the main looper has run. The tests run under Robolectric against the billing stub, whose
 * answers are posted to the main looper, and against a backend process started once for the class.
 * Most tests first initialize, connect and request products, in that order, then buy, consume,
 * restart or query, checking the events each step produces.
 */
package com.soldelin.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.TestStore;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every JavaScript action, through execute as the example's host calls it. */
@RunWith(RobolectricTestRunner.class)
public class PaymentExtensionTest {
    /**
     * Eight string arguments for connectToService; one test swaps "42" for "abc" and expects the
     * failure to name it, so that argument must parse as a number.
     */
    private static final String CONNECT = "[\"CONFIG_STAGING\",\"en\",\"en1\",\"android\",\"42\",\"rev\",\"secret\",\"bundle\"]";
    /**
     * Results may be added from threads other than the test's; with Collections.synchronizedList
     * the list itself is the lock, so TestHost.await's synchronized(items) block keeps adds out
     * while it searches and removes.
     */
    private final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());
    private Activity activity;
    private PaymentExtension plugin;

    /**
     * One backend process for the whole class: TestHost.backend starts it, polls port 8443 until
     * it accepts a connection and destroys it after the last test.
     */
    @ClassRule
    public static final TestRule BACKEND = TestHost.backend();

    @Before
    public void setUp() {
        TestStore.clear();
        // A real Activity set up by Robolectric, so the plug-in has something to launch billing
        // flows from.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin = newPlugin();
    }

    private PaymentExtension newPlugin() {
        PaymentExtension extension = new PaymentExtension();
        // A fresh plug-in over the same activity with null web view and preferences; a test calls
        // this again mid-way to model an app restart, while the stub store and files on disk stay
        // as they were.
        extension.privateInitialize("PaymentExtension", new CordovaInterfaceImpl(activity), null, null);
        return extension;
    }

    /**
     * Returns what plugin.execute returns, which tells only whether the action is known; the
     * outcome itself arrives later as an event.
     */
    private boolean execute(String action, String args) throws JSONException {
        return plugin.execute(action, new JSONArray(args), new CallbackContext(action, null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                try {
                    events.add(new JSONObject(result.getMessage()));
                } catch (JSONException e) {
                    throw new AssertionError(e);
                }
            }
        });
    }

    private JSONObject await(String event) {
        // Takes out the first queued event with that name, so two awaits on the same name return
        // two different events.
        return TestHost.await(events, json -> event.equals(json.optString("event")));
    }

    /** The purchase data that a purchase event carries in its "success" field. */
    private JSONObject awaitPurchase(String event) throws JSONException {
        // The "success" field holds the purchase as a JSON string, which is parsed a second time
        // here.
        return new JSONObject(await(event).getString("success"));
    }

    private void connectAndRequestProducts() throws JSONException {
        execute("initializeService", "[]");
        await("INITIALIZATION_OF_SERVICE");
        execute("connectToService", CONNECT);
        await("CONNECTED_TO_SERVICE");
        // "unknown" is asked for along with the two gold products; the product list test later
        // expects just two entries.
        execute("requestProducts", "[\"gold_100\",\"gold_550\",\"unknown\"]");
        await("PRODUCTS_REQUEST_SUCCESS");
    }

    /**
     * With paid set, payNextFlow is called before the flow starts and the purchase must be
     * submitted to the wallet; otherwise the same call must end in PURCHASE_CANCELLED.
     */
    private JSONObject buy(String productId, boolean paid) throws JSONException {
        if (paid) {
            TestStore.payNextFlow();
        }
        // The fixed "sig" argument comes back as the purchase's signature, which the tests check.
        execute("purchaseProduct", "[\"" + productId + "\",\"sig\",\"main\",\"sub\",7,5,\"Gold\"]");
        return awaitPurchase(paid ? "PURCHASE_SUBMITTED_TO_WALLET" : "PURCHASE_CANCELLED");
    }

    @Test
    public void actionsBeforeInitializationAnswerThroughTheirOwnCall() throws JSONException {
        // An unknown action returns false; known actions return true even when they fail, and the
        // failure comes as an event.
        assertFalse(execute("nonsenseAction", "[]"));
        assertTrue(execute("connectToService", CONNECT));
        assertTrue(await("CONNECT_TO_SERVICE_FAILED").getString("error").contains("Service not initialized."));
        execute("isConnectedToService", "[]");
        assertFalse(await("SERVICE_CONNECTION").getJSONObject("result").getBoolean("connected"));
        // Even with only five arguments, the purchase fails because of the missing initialization,
        // reported through a PURCHASE_FAILED event.
        execute("purchaseProduct", "[\"gold_100\",\"sig\",\"main\",\"sub\",7]");
        assertTrue(awaitPurchase("PURCHASE_FAILED").getString("message").contains("Service not initialized."));
    }

    @Test
    public void connectsChecksArgumentsAndDisconnects() throws JSONException {
        execute("initializeService", "[]");
        await("INITIALIZATION_OF_SERVICE");
        // A connect with a non-numeric fifth argument must fail and name the bad value.
        execute("connectToService", CONNECT.replace("\"42\"", "\"abc\""));
        assertTrue(await("CONNECT_TO_SERVICE_FAILED").getString("error").contains("abc"));
        // A connect with only two arguments must fail as well.
        execute("connectToService", "[\"CONFIG_STAGING\",\"en\"]");
        await("CONNECT_TO_SERVICE_FAILED");
        execute("connectToService", CONNECT);
        await("CONNECTED_TO_SERVICE");
        execute("isConnectedToService", "[]");
        assertTrue(await("SERVICE_CONNECTION").getJSONObject("result").getBoolean("connected"));
        execute("disconnectFromService", "[]");
        execute("isConnectedToService", "[]");
        assertFalse(await("SERVICE_CONNECTION").getJSONObject("result").getBoolean("connected"));
    }

    @Test
    public void productListHoldsWhatTheStoreDescribed() throws JSONException {
        connectAndRequestProducts();
        execute("getProductList", "[]");
        JSONArray products = await("getProductList").getJSONObject("result").getJSONArray("products");
        assertEquals(2, products.length());
        // The list's order is not assumed: whichever entry is gold_100 is checked.
        JSONObject gold = products.getJSONObject(0).getString("ProductIdentifier").equals("gold_100") ? products.getJSONObject(0) : products.getJSONObject(1);
        assertEquals("100 Gold", gold.getString("LocalizedTitle"));
        // These values come from the stub store's billing-catalogue.tsv, passed through the
        // plug-in.
        assertEquals("€0.99", gold.getString("LocalizedPrice"));
        assertEquals(99, gold.getInt("PriceInCents"));
        assertEquals("EUR", gold.getString("CurrencyCode"));
    }

    @Test
    public void paidPurchaseIsSubmittedWithItsSessionThenConsumed() throws JSONException {
        connectAndRequestProducts();
        JSONObject purchase = buy("gold_550", true);
        assertEquals("550 Gold", purchase.getString("productName"));
        assertEquals("sig", purchase.getString("signature"));
        // The submitted purchase must carry a session id other than -1.
        assertNotEquals("-1", purchase.getString("sessionId"));
        // An open purchase without a session, listed first, is passed over.
        PaymentPurchase noSession = new PaymentPurchase();
        noSession.productIdentifier = "gold_550";
        // A purchase for the same product but without a session is put first in the plug-in's open
        // list; consume must skip it and still find the one matching the given session id and
        // token.
        plugin.activePurchases.add(0, noSession);
        String consume = "[\"gold_550\"," + purchase.getString("sessionId") + ",\"" + purchase.getString("token") + "\"]";
        execute("consume", consume);
        assertEquals(purchase.getString("token"), awaitPurchase("CONSUME_SUCCESS").getString("token"));
        // Consuming the same token a second time must fail, with errorCode 7.
        execute("consume", consume);
        assertEquals("7", awaitPurchase("CONSUME_FAILED").getString("errorCode"));
        // The stub refuses a new flow with ITEM_ALREADY_OWNED while it holds a purchase of the
        // product, so this second paid buy succeeding shows the consume removed it.
        buy("gold_550", true);
    }

    @Test
    public void unpaidPurchaseIsCancelled() throws JSONException {
        connectAndRequestProducts();
        // A cancelled purchase still reports a session id other than -1.
        assertNotEquals("-1", buy("gold_100", false).getString("sessionId"));
    }

    @Test
    public void purchaseLeftOpenIsFinishedAfterARestart() throws JSONException {
        connectAndRequestProducts();
        JSONObject purchase = buy("gold_100", true);
        // The new plug-in knows nothing of the purchase, but the stub store keeps it as long as
        // the process runs, so it shows up as open.
        plugin = newPlugin();
        execute("initializeService", "[]");
        execute("connectToService", CONNECT);
        await("CONNECTED_TO_SERVICE");
        // After the restart exactly one open purchase is found, and continuing it submits it again
        // under the same token.
        execute("requestPendingPurchases", "[false]");
        assertEquals("1", await("PENDING_PURCHASES_REQUEST_SUCCESS").getJSONObject("result").getString("numberOfOpenPurchases"));
        execute("continuePendingPurchases", "[]");
        assertEquals(purchase.getString("token"), awaitPurchase("PURCHASE_SUBMITTED_TO_WALLET").getString("token"));
        await("CONTINUE_PENDING_PURCHASES_FINISHED");
        // Read from the backend, the session brings back what the game sent with the purchase.
        execute("requestPendingPurchases", "[true]");
        await("PENDING_PURCHASES_REQUEST_SUCCESS");
        execute("continuePendingPurchases", "[]");
        assertEquals("sig", awaitPurchase("PURCHASE_SUBMITTED_TO_WALLET").getString("signature"));
        execute("consume", "[\"gold_100\"," + purchase.getString("sessionId") + ",\"" + purchase.getString("token") + "\"]");
        await("CONSUME_SUCCESS");
        // Once consumed, the purchase no longer counts as open.
        execute("requestPendingPurchases", "[false]");
        assertEquals("0", await("PENDING_PURCHASES_REQUEST_SUCCESS").getJSONObject("result").getString("numberOfOpenPurchases"));
    }

    @Test
    public void everyTrackingIdIsNew() throws JSONException {
        execute("initializeService", "[]");
        // Both ids are requested before either is awaited; the two TRACKING_ID events are then
        // taken out in turn.
        execute("createPaymentSessionTrackingId", "[]");
        execute("createPaymentSessionTrackingId", "[]");
        String first = await("TRACKING_ID").getJSONObject("result").getString("trackingId");
        assertNotEquals(first, await("TRACKING_ID").getJSONObject("result").getString("trackingId"));
    }
}
