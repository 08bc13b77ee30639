/* Stand-in for Google Play Billing (com.android.billingclient.api), which no reachable registry serves: only what this plug-in calls. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.json.JSONObject;

/**
 * A store on this machine: its catalogue is billing-catalogue.tsv, the purchases it holds live as
 * long as the process. Answers arrive on the main thread, as Play's do. Every billing flow ends as
 * cancelled by the user; only a test's own code, plugged into {@link #user}, can answer one as paid.
 */
public class BillingClient {
    private static final Map<String, Purchase> HELD = new LinkedHashMap<>();
    private static List<ProductDetails> catalogue;
    /** Where a test's own code may answer a billing flow in the user's place: the purchase it returns is paid, null cancels. Unset, every flow is cancelled. */
    static Function<ProductDetails, Purchase> user;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private volatile int connectionState = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Only for tests: the store forgets every purchase and who answers flows. */
    static synchronized void clearPurchases() {
        HELD.clear();
        user = null;
    }

    /**
     * This stub never calls onBillingServiceDisconnected, unlike Play, which calls it when the
     * connection to the store service is lost; here a connected client stays ready until
     * endConnection.
     */
    public void startConnection(BillingClientStateListener listener) {
        if (connectionState == ConnectionState.CLOSED) {
            answer(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "Client was closed and can't be reused.")));
            return;
        }
        connectionState = ConnectionState.CONNECTING;
        answer(() -> {
            connectionState = ConnectionState.CONNECTED;
            listener.onBillingSetupFinished(ok());
        });
    }

    public void endConnection() {
        connectionState = ConnectionState.CLOSED;
    }

    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            for (ProductDetails details : catalogue()) {
                if (details.getProductId().equals(product.productId) && details.getProductType().equals(product.productType)) {
                    found.add(details);
                }
            }
        }
        BillingResult result = readyResult();
        answer(() -> listener.onProductDetailsResponse(result, isReady() ? found : Collections.emptyList()));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        BillingResult result = readyResult();
        List<Purchase> purchases = isReady() ? held(params.productType) : Collections.emptyList();
        answer(() -> listener.onQueryPurchasesResponse(result, purchases));
    }

    /**
     * Play's purchase history also lists consumed and expired purchases; this stub builds records
     * only from purchases it still holds, so a consumed one is missing from the history.
     */
    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
        BillingResult result = readyResult();
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : isReady() ? held(params.productType) : Collections.<Purchase>emptyList()) {
            records.add(new PurchaseHistoryRecord(purchase.getOriginalJson()));
        }
        answer(() -> listener.onPurchaseHistoryResponse(result, records));
    }

    /**
     * Play asks the installed store which features it offers; here only the two subscription
     * features are ever reported as supported.
     */
    public BillingResult isFeatureSupported(String feature) {
        if (!isReady()) {
            return readyResult();
        }
        boolean supported = FeatureType.SUBSCRIPTIONS.equals(feature) || FeatureType.SUBSCRIPTIONS_UPDATE.equals(feature);
        return supported ? ok() : new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, feature);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult result = changeHeld(params.purchaseToken, true);
        answer(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        BillingResult result = changeHeld(params.purchaseToken, false);
        answer(() -> listener.onConsumeResponse(result, params.purchaseToken));
    }

    /**
     * The activity is ignored and no purchase screen is shown; the outcome is decided at once by
     * user, unlike Play, where the user answers in the store's own screen.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return readyResult();
        }
        ProductDetails product = params.productDetailsParams.get(0).productDetails;
        String oldToken = params.subscriptionUpdateParams == null ? null : params.subscriptionUpdateParams.oldPurchaseToken;
        final Purchase paid;
        synchronized (BillingClient.class) {
            for (Purchase purchase : HELD.values()) {
                if (purchase.getProducts().contains(product.getProductId()) && !purchase.getPurchaseToken().equals(oldToken)) {
                    return new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, product.getProductId() + " is owned.");
                }
            }
            if (oldToken != null && !HELD.containsKey(oldToken)) {
                return new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No owned subscription has the token " + oldToken + ".");
            }
            paid = user == null ? null : user.apply(product);
            if (paid != null) {
                HELD.remove(oldToken);
                HELD.put(paid.getPurchaseToken(), paid);
            }
        }
        answer(() -> {
            if (paid != null) {
                purchasesUpdatedListener.onPurchasesUpdated(ok(), Collections.singletonList(paid));
            } else {
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "The user cancelled."), null);
            }
        });
        return ok();
    }

    static String sign(String json) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8)));
    }

    /** Consumes (removes) or acknowledges a held purchase. */
    private BillingResult changeHeld(String purchaseToken, boolean acknowledge) {
        if (!isReady()) {
            return readyResult();
        }
        synchronized (BillingClient.class) {
            Purchase purchase = HELD.get(purchaseToken);
            if (purchase == null) {
                return new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No purchase has the token " + purchaseToken + ".");
            }
            if (!acknowledge) {
                HELD.remove(purchaseToken);
                return ok();
            }
            try {
                String json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true).toString();
                HELD.put(purchaseToken, new Purchase(json, sign(json)));
                return ok();
            } catch (Exception e) {
                return new BillingResult(BillingResponseCode.ERROR, e.getMessage());
            }
        }
    }

    private static synchronized List<Purchase> held(String productType) {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : HELD.values()) {
            for (ProductDetails details : catalogue()) {
                if (purchase.getProducts().contains(details.getProductId()) && details.getProductType().equals(productType)) {
                    purchases.add(purchase);
                }
            }
        }
        return purchases;
    }

    private static synchronized List<ProductDetails> catalogue() {
        if (catalogue == null) {
            catalogue = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(BillingClient.class.getResourceAsStream("/billing-catalogue.tsv"), StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    String[] f = line.split("\t");
                    if (!line.startsWith("#") && f.length == 7) {
                        catalogue.add(new ProductDetails(f[0], f[1], f[2], f[3], f[4], Long.parseLong(f[5]), f[6]));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("billing-catalogue.tsv can't be read", e);
            }
        }
        return catalogue;
    }

    private BillingResult readyResult() {
        return isReady() ? ok() : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "The client is not connected.");
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private void answer(Runnable runnable) {
        mainThread.post(runnable);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        /** The store on this machine needs no context. */
        private Builder(Context context) {
        }

        /** Pending purchases are always enabled here. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
        int CLOSED = 3;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
        String SUBSCRIPTIONS_UPDATE = "subscriptionsUpdate";
    }
}
