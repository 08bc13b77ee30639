/*
 * Bridges Cordova JavaScript calls to a PaymentService and sends the service's results back to
 * JavaScript. execute maps each action name to a private handler, which checks that the service
 * exists, reads positional arguments from the JSONArray and calls the matching service method;
 * argument and service failures go to a PaymentCallbacksBridge built in the constructor with this
 * plugin. Outgoing results are wrapped by createResponseJson in an envelope holding the event id
 * and are sent as kept results on one stored CallbackContext. initializeService has to run before
 * any other action can reach the service. The plugin also holds the cached product list and the
 * active purchases, which consume searches by product id, session id and token.
 */
package com.soldelin.payment;

import com.soldelin.core.frontend.payment.PaymentService;
import com.soldelin.core.frontend.payment.callbacks.PaymentCallbacks;
import com.soldelin.core.frontend.payment.data.PaymentConfig;
import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentProduct;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.enums.ErrorCodes;
import com.soldelin.core.frontend.payment.enums.PaymentEnvironment;
import com.soldelin.core.frontend.payment.sessionapi.PaymentSessionApi;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin that forwards JavaScript calls to the PaymentService.
 */
public class PaymentExtension extends CordovaPlugin {
    public static final String TAG = "PaymentExtension";

    // handled cordova events that js can listens to and their js id
    private static final String METHOD_INITIALIZE = "initializeService";
    private static final String METHOD_IS_CONNECTED_TO_SERVICE = "isConnectedToService";
    private static final String METHOD_CONNECT = "connectToService";
    private static final String METHOD_DISCONNECT = "disconnectFromService";
    private static final String METHOD_REQUEST_PRODUCTS = "requestProducts";
    private static final String METHOD_GET_PRODUCT_LIST = "getProductList";
    private static final String METHOD_REQUEST_PENDING_PURCHASES = "requestPendingPurchases";
    private static final String METHOD_CONTINUE_PENDING_PURCHASES = "continuePendingPurchases";
    private static final String METHOD_PURCHASE_PRODUCT = "purchaseProduct";
    private static final String METHOD_CONSUME = "consume";
    private static final String METHOD_CREATE_PAYMENT_SESSION_TRACKING_ID = "createPaymentSessionTrackingId";

    private static final String EVENT_TRACKING_ID = "TRACKING_ID";
    /**
     * CONFIG_PRODUCTION is compared in createPaymentConfig, where every other environment string
     * maps to STAGING.
     */
    private static final String CONFIG_PRODUCTION = "CONFIG_PRODUCTION";
    private static final String CONFIG_STAGING = "CONFIG_STAGING";
    private static final String CONFIG_DEVELOP = "CONFIG_DEVELOP";

    /**
     * Callbacks to get response from the controller
     */
    private PaymentCallbacks callbacks;
    /**
     * Instance of payment service
     */
    private PaymentService paymentService;
    /**
     * Main callback function
     */
    private CallbackContext callbackContext;

    /**
     * Available products
     */
    public List<PaymentProduct> purchasableProducts = new ArrayList<>();

    /**
     * Saved purchases until they are consumed
     */
    public List<PaymentPurchase> activePurchases = new ArrayList<>();


    /**
     * The bridge is handed this plugin, so service callbacks that pass through it can reach this
     * instance's lists and callback methods.
     */
    public PaymentExtension() {
        callbacks = new PaymentCallbacksBridge(this);
    }


    /**
     * Taken from {@link org.apache.cordova.CordovaPlugin}
     * override this method to hook into the cordova-specific creation behavior
     * of this plugin
     *
     * @param cordova
     * @param webView
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        // The base class stores the CordovaInterface in the cordova field, which methodInitialize
        // later needs for getActivity.
        super.initialize(cordova, webView);

    }

    /**
     * Override method that is called when plugin method is called from javascript.
     * On initialization the given CallbackContext is kept to send data back to javascript.
     *
     * @param action        The action to execute.
     * @param args          JSONArry of arguments for the plugin.
     * @param parentContext The callback context of the call.
     * @return true if the action is handled, false otherwise.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext parentContext) {
        // Every known action returns true, even when it fails. Failures reach JavaScript through
        // the callbacks, and only an unknown action name makes Cordova report an invalid action.
        // Until the service is initialized, an action answers through its own context.
        if (this.paymentService == null) {
            // After the service exists, the stored context is left as it is and parentContext is
            // ignored. If initialization fails before the service is assigned, the field stays
            // null, so the next action replaces the stored context again.
            this.callbackContext = parentContext;
        }
        switch (action) {
            case METHOD_INITIALIZE:
                methodInitialize(parentContext);
                break;
            case METHOD_CONNECT:
                methodConnect(args);
                break;
            case METHOD_IS_CONNECTED_TO_SERVICE:
                methodIsConnectedToService();
                break;
            case METHOD_DISCONNECT:
                methodDisconnect();
                break;
            case METHOD_REQUEST_PRODUCTS:
                methodRequestProducts(args);
                break;
            case METHOD_GET_PRODUCT_LIST:
                methodGetProductList();
                break;
            case METHOD_REQUEST_PENDING_PURCHASES:
                methodRequestPendingPurchases(args);
                break;
            case METHOD_CONTINUE_PENDING_PURCHASES:
                methodContinuePendingPurchases();
                break;
            case METHOD_PURCHASE_PRODUCT:
                methodPurchaseProduct(args);
                break;
            case METHOD_CONSUME:
                methodConsume(args);
                break;
            case METHOD_CREATE_PAYMENT_SESSION_TRACKING_ID:
                methodCreatePaymentSessionTrackingId();
                break;
            default:
                return false;
        }

        return true;
    }

    private void methodInitialize(CallbackContext callbackContext) {
        // The context from initializeService is kept for the plugin's lifetime, and every later
        // result goes through it, whatever action caused the result.
        this.callbackContext = callbackContext;
        LOG.d(TAG, "Initializing PaymentService");
        try {
            // The service gets the current activity, the shared callbacks bridge and a new session
            // API. If construction or initialize throws, the exception message is reported through
            // onInitializationFailed instead of reaching Cordova.
            this.paymentService = new PaymentService(cordova.getActivity(), callbacks, new PaymentSessionApi());
            this.paymentService.initialize();
        } catch (Exception e) {
            callbacks.onInitializationFailed(new PaymentError(ErrorCodes.PaymentJsonSerializationError, "Service not initialized. " + e.getLocalizedMessage()));
        }
    }

    /**
     * This only tests that the field is non-null. It logs an error but reports nothing to
     * JavaScript; each caller decides whether to report a failure or return silently.
     */
    private boolean isServiceInitialized() {
        if (this.paymentService == null) {
            LOG.e(TAG, "Payment service is not initialized");
            return false;
        }

        return true;
    }

    private void methodConnect(JSONArray args) {
        LOG.d(TAG, "Connecting to PaymentService");
        if (!this.isServiceInitialized()) {
            callbacks.onConnectFailed(new PaymentError(ErrorCodes.PaymentJsonSerializationError, "Service not initialized. "));
            return;
        }
        try {
            // Arguments are positional, eight in all. worldId at index 4 arrives as a string and
            // is parsed, so ["CONFIG_PRODUCTION", ..., "12", ...] gives worldId 12. A non-numeric
            // value throws NumberFormatException, and a missing index throws JSONException. Either
            // one ends up in onConnectFailed with the "json parsing error" prefix.
            PaymentConfig config = createPaymentConfig(args.getString(0)/*env*/, args.getString(1)/*gameLang*/, args.getString(2)/*server*/, args.getString(3)/*platformId*/, Integer.parseInt(args.getString(4)) /*worldId*/, args.getString(5)/*revenueLabel*/, args.getString(6)/*trackingSecretId*/, args.getString(7)/*trackingBundle*/);
            this.paymentService.connect(config);
        } catch (Exception e) {
            String errorMessage = "json parsing error: " + e.getLocalizedMessage();
            callbacks.onConnectFailed(new PaymentError(ErrorCodes.PaymentJsonSerializationError, errorMessage));
        }
    }

    private void methodIsConnectedToService() {
        LOG.d(TAG, "Is Connected to Service");
        try {
            // Both payloads are built in advance. The answer is always sent as a success on event
            // SERVICE_CONNECTION with result {"connected": true|false}, and a missing service
            // counts as not connected, not as an error.
            JSONObject connectedData = new JSONObject();
            connectedData.put("connected", true);
            JSONObject notConnectedData = new JSONObject();
            notConnectedData.put("connected", false);
            if (!this.isServiceInitialized()) {
                callbackSuccess("SERVICE_CONNECTION", notConnectedData);
                return;
            }
            try {
                if (paymentService.isConnected()) {
                    callbackSuccess("SERVICE_CONNECTION", connectedData);
                } else {
                    callbackSuccess("SERVICE_CONNECTION", notConnectedData);
                }
            } catch (Exception e) {
                // If isConnected throws, the exception is only logged and JavaScript gets no reply
                // for this call.
                LOG.d(TAG, "Check if service is connected failed");
            }
        } catch (Exception ex) {
            LOG.e(TAG, "Uncaught exception encountered", ex);
        }
    }

    private void methodRequestProducts(JSONArray args) {
        List<String> productIds = new ArrayList<>();
        LOG.d(TAG, "Requesting products");
        if (!this.isServiceInitialized()) {
            callbacks.onProductsRequestFailed(new PaymentError(ErrorCodes.PaymentJsonSerializationError, "Service not initialized. "));
            return;
        }
        try {
            // Every argument is treated as one product id and empty strings are dropped, so ["a",
            // "", "b"] requests [a, b]. An empty args array sends an empty list to the service.
            for (int i = 0; i < args.length(); i++) {
                String productId = args.getString(i);
                if (!productId.isEmpty()) {
                    productIds.add(productId);
                }
            }
            this.paymentService.requestProducts(productIds);
        } catch (JSONException e) {
            String errorMessage = "json parsing error: " + e.getLocalizedMessage();
            this.callbacks.onProductsRequestFailed(new PaymentError(ErrorCodes.PaymentJsonSerializationError, errorMessage));
        }
    }

    /**
     * Serializes the cached purchasableProducts, not a fresh service query, as {"products": [...]}
     * with six fields per product. If an exception occurs partway through the loop, the "products"
     * key is never added and an empty object is returned.
     */
    private JSONObject productListToJSON() {
        JSONObject jsonData = new JSONObject();
        JSONArray products = new JSONArray();

        try {
            for (int i = 0; i < this.purchasableProducts.size(); i++) {
                PaymentProduct product = this.purchasableProducts.get(i);
                JSONObject obj = new JSONObject();
                obj.put("ProductIdentifier", product.getProductIdentifier());
                obj.put("LocalizedTitle", product.getLocalizedTitle());
                obj.put("Description", product.getDescription());
                obj.put("LocalizedPrice", product.getLocalizedPrice());
                obj.put("PriceInCents", product.getPriceInCents());
                obj.put("CurrencyCode", product.getCurrencyCode());
                products.put(obj);
            }
            jsonData.put("products", products);
        } catch (JSONException ex) {
            LOG.e(TAG, "JSON serialization error of product list", ex);
        } catch (Exception ex) {
            LOG.e(TAG, "Uncaught exception encountered", ex);
        }
        return jsonData;
    }

    private void methodGetProductList() {
        LOG.d(TAG, "Get Product List");
        // When the service is missing, nothing is sent to JavaScript, so a caller waiting for
        // getProductList gets no reply.
        if (!this.isServiceInitialized()) {
            return;
        }
        callbackSuccess("getProductList", this.productListToJSON());
    }

    private void methodRequestPendingPurchases(JSONArray args) {
        LOG.d(TAG, "Request Pending Purchases");

        try {
            // forceReload is read before the service check. A missing or non-boolean first
            // argument is therefore reported as a request failure even when the service is absent.
            boolean forceReload = args.getBoolean(0);

            if (!this.isServiceInitialized()) {
                this.callbacks.onPendingPurchasesRequestFailed(new PaymentError(ErrorCodes.PaymentJsonSerializationError, "Service not initialized."));
                return;
            }
            this.paymentService.requestPendingPurchases(forceReload);
        } catch (JSONException ex) {
            this.callbacks.onPendingPurchasesRequestFailed(new PaymentError(ErrorCodes.PaymentJsonSerializationError, "Failed to request pending purchase."));
            LOG.e(TAG, "Failed to request pending purchase", ex);
            ex.printStackTrace();
        } catch (Exception ex) {
            this.callbacks.onPendingPurchasesRequestFailed(new PaymentError(ErrorCodes.PaymentJsonSerializationError, "Failed to request pending purchase. Uncaught exception encountered."));
            LOG.e(TAG, "Uncaught exception encountered", ex);
        }
    }

    private void methodContinuePendingPurchases() {
        LOG.d(TAG, "Continue Pending Purchase");
        try {
            // A missing service and any exception are only logged; JavaScript gets no result from
            // this action.
            if (!this.isServiceInitialized()) {
                return;
            }
            this.paymentService.continuePendingPurchases();
        } catch (Exception ex) {
            LOG.e(TAG, "Uncaught exception encountered", ex);
        }
    }

    private void methodPurchaseProduct(JSONArray args) {
        LOG.d(TAG, "Purchase Product");
        if (!this.isServiceInitialized()) {
            this.callbacks.onPurchaseFailed(new PaymentError(ErrorCodes.PaymentJsonSerializationError, "Service not initialized. "), new PaymentPurchase());
            return;
        }
        try {
            String productId = args.getString(0);
            String signature = args.getString(1);
            String mainType = args.getString(2);
            String subType = args.getString(3);
            int session = args.getInt(4);
            // Indexes 0 to 4 are required, and the last two are optional. JSONArray.isNull is also
            // true past the end of the array, so a five-element array gives premium 0 and
            // productName "".
            int premium = args.isNull(5) ? 0 : args.getInt(5);
            String productName = args.isNull(6) ? "" : args.getString(6);

            // Only the values read from args, premium and productName are taken from JavaScript;
            // every other constructor argument is a fixed empty, zero, false or null value.
            PaymentPurchase purchase = new PaymentPurchase(productId, signature, mainType, subType, session, "", "", "", 0, 0, false, premium, productName, "", 0, 0, 0, null, null);
            this.paymentService.purchase(purchase);

        } catch (Exception ex) {
            // Any exception, including a missing argument, is reported with a blank
            // PaymentPurchase, because no purchase data could be built.
            this.callbacks.onPurchaseFailed(new PaymentError(ErrorCodes.PaymentJsonSerializationError, "On Purchase Failed. Uncaught exception encountered."), new PaymentPurchase());
            LOG.e(TAG, "Uncaught exception encountered", ex);
        }
    }

    private void methodConsume(JSONArray args) {
        LOG.d(TAG, "Consume Purchase");
        if (!this.isServiceInitialized()) {
            this.callbacks.onConsumeFailed(new PaymentError(ErrorCodes.PaymentJsonSerializationError, "Service not initialized. "), new PaymentPurchase());
            return;
        }
        try {
            String productId = args.getString(0);
            // The consume arguments are product id, session id and token, in that order.
            int sessionId = args.getInt(1);
            String token = args.getString(2);
            // The full purchase is looked up in activePurchases. When nothing matches, null is
            // what gets passed to consume.
            PaymentPurchase purchaseWithFullData = this.getPurchaseWithSpecificData(productId, sessionId, token);
            this.paymentService.consume(purchaseWithFullData);
        } catch (Exception ex) {
            this.callbacks.onConsumeFailed(new PaymentError(ErrorCodes.PaymentJsonSerializationError, "Consume failed. Uncaught exception encountered."), new PaymentPurchase());
            LOG.e(TAG, "Uncaught exception encountered", ex);
        }
    }

    private void methodDisconnect() {
        LOG.d(TAG, "Disconnecting from Service");
        try {
            // Like continuePendingPurchases, this stays silent towards JavaScript when the service
            // is missing or throws.
            if (!this.isServiceInitialized()) {
                return;
            }
            this.paymentService.disconnect();
        } catch (Exception ex) {
            LOG.e(TAG, "Uncaught exception encountered", ex);
        }
    }

    private void methodCreatePaymentSessionTrackingId() {
        LOG.d(TAG, "Create Payment Session Tracking Id");
        try {
            JSONObject data = new JSONObject();

            if (!this.isServiceInitialized()) {
                return;
            }
            // The id comes straight from the service and is sent as {"trackingId": ...} under
            // event TRACKING_ID. A missing service sends nothing, and an exception sends an error
            // result under the same event id.
            data.put("trackingId", this.paymentService.createPaymentSessionTrackingId());
            callbackSuccess(EVENT_TRACKING_ID, data);
        } catch (Exception ex) {
            LOG.e(TAG, "Uncaught exception encountered", ex);
            callbackError(EVENT_TRACKING_ID, "could not get payment tracking id.");
        }
    }

    private PaymentConfig createPaymentConfig(String environment, String gameLang, String server, String platformId, int worldId, String revenueLabel, String trackingSecretId, String trackingBundle) {
        // Only the exact string CONFIG_PRODUCTION selects production; CONFIG_STAGING,
        // CONFIG_DEVELOP and any unknown value all give STAGING.
        PaymentEnvironment env = environment.equals(CONFIG_PRODUCTION) ? PaymentEnvironment.PRODUCTION : PaymentEnvironment.STAGING;
        boolean bleederMode = false;
        // The timeout is in milliseconds, so 60000 is one minute. The arguments below follow
        // PaymentConfig's parameter order, which differs from this method's own order.
        int httpTimeoutMS = 60000;
        return new PaymentConfig(env, worldId, platformId, server, gameLang, revenueLabel, trackingSecretId, bleederMode, trackingBundle, httpTimeoutMS);
    }

    /**
     * Purchases are appended without a duplicate check, so adding the same purchase twice keeps
     * two entries. The null check matters because the list field is public and can be replaced.
     */
    public void addPurchase(PaymentPurchase purchase) {
        if (this.activePurchases == null) {
            return;
        }
        this.activePurchases.add(purchase);
    }

    /**
     * Only the first element that equals the given purchase is removed. If none matches, the list
     * is unchanged.
     */
    public void removePurchase(PaymentPurchase purchase) {
        if (this.activePurchases == null) {
            return;
        }
        for (PaymentPurchase item :
                this.activePurchases) {
            if (item.equals(purchase)) {
                this.activePurchases.remove(purchase);
                // stop iterating, the list has just been modified
                break;
            }
        }
    }

    private String getPurchaseDataAsString(PaymentPurchase item, String description, String errorType) {
        // A purchase without a session is written with sessionId -1 and an empty token.
        int sessionId = -1;
        String token = "";
        if (item.session != null) {
            sessionId = item.session.sessionId;
            token = item.session.token;
        }
        // The JSON text is built by hand. String fields pass through JSONObject.quote for
        // escaping, while premiumAmount, sessionId and errorType are inserted inside plain quotes,
        // so errorType is not escaped. Double quotes in description become single quotes before
        // trimming. item.product must be non-null for productName.
        return "{" +
                "\"productId\":" + JSONObject.quote(item.getProductIdentifier()) + "," +
                "\"signature\":" + JSONObject.quote(item.signature) + "," +
                "\"featureMainType\":" + JSONObject.quote(item.featureMainType) + "," +
                "\"featureSubType\":" + JSONObject.quote(item.featureSubType) + "," +
                "\"productName\":" + JSONObject.quote(item.product.getLocalizedTitle()) + "," +
                "\"premiumAmount\":\"" + item.premiumAmount + "\"," +
                "\"sessionId\":\"" + sessionId + "\"," +
                "\"token\":" + JSONObject.quote(token) + "," +
                "\"errorCode\":\"" + errorType + "\"," +
                "\"message\":" + JSONObject.quote(description.replaceAll("\"", "'").trim()) +
                "}";
    }

    /**
     * A match needs the same product id, a non-null session, the same session id and the same
     * token. The first match in list order is returned, and null is returned when nothing matches
     * or the list is null.
     */
    private PaymentPurchase getPurchaseWithSpecificData(String skuPaymentId, int sessionId, String tokenId) {
        PaymentPurchase result = null;
        if (this.activePurchases == null) {
            return null;
        }
        for (PaymentPurchase item :
                this.activePurchases) {
            if ((item.getProductIdentifier().equals(skuPaymentId))
                    && (item.session != null) && (item.session.sessionId == sessionId)
                    && (item.session.token.equals(tokenId))) {
                result = item;
                break;
            }
        }
        return result;
    }

    /**
     * Builds {"<code name>": message, "event": id, "result": data}, where a null data becomes {}.
     * For example, a connected check yields
     * {"success":"success","event":"SERVICE_CONNECTION","result":{"connected":true}}.
     */
    private JSONObject createResponseJson(Response code, String id, String message, JSONObject callbackData) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put(code.name(), message);
            jsonData.put("event", id);
            jsonData.put("result", callbackData == null ? new JSONObject() : callbackData);
        } catch (JSONException ex) {
            LOG.e(TAG, "could not create JSON error message for error " + message);
        }
        return jsonData;
    }

    private JSONObject createResponseJson(Response code, String msgid, String message) {
        return createResponseJson(code, msgid, message, null);
    }

    private void sendResultToJS(PluginResult.Status res, JSONObject json) {
        PluginResult result = new PluginResult(res, json);
        // Keeping the callback lets the single stored JavaScript callback receive many results
        // over time instead of just one.
        result.setKeepCallback(true);
        this.callbackContext.sendPluginResult(result);
    }

    /**
     * Executes success callback from server to javascript.
     *
     * @param msgid Event name for the event, ex. "getproductlist"
     */
    public void callbackSuccess(String msgid) {
        // Sends only the event name: {"success":"","event":msgid,"result":{}}.
        this.callbackSuccess(msgid, "");
    }

    public void callbackSuccess(String msgid, JSONObject jsonData) {
        JSONObject json = createResponseJson(Response.success, msgid, "success", jsonData);
        sendResultToJS(PluginResult.Status.OK, json);
        LOG.d(TAG, "success event with message " + msgid + " & jsonData: " + jsonData.toString());
    }

    /**
     * Executes success callback from server to javascript.
     *
     * @param msgid      Event name for the event, ex. "getproductlist"
     * @param jsonString Stringified json data array to send back to js.
     */
    public void callbackSuccess(String msgid, String jsonString) {
        // The string is stored as the value of the "success" key and is not parsed, so purchase
        // data from getPurchaseDataAsString arrives in JavaScript as JSON text with an empty
        // "result".
        JSONObject json = createResponseJson(Response.success, msgid, jsonString);
        sendResultToJS(PluginResult.Status.OK, json);
        LOG.d(TAG, "success event with message " + msgid + " " + jsonString);
    }

    /**
     * Send error callback to javascript
     *
     * @param msgid   Event name for the event, ex. "getproductlist"
     * @param message Message for error callback, ex. Error message
     */
    public void callbackError(String msgid, String message) {
        JSONObject json = createResponseJson(Response.error, msgid, message);
        sendResultToJS(PluginResult.Status.ERROR, json);
        LOG.d(TAG, "error event with message " + msgid + " " + message);
    }


    /**
     * Executes specific event callback from server to javascript. Updates purchasableProduct
     *
     * @param msgid             Event name for the event, ex. "getproductlist"
     * @param purchasedProducts List of available PaymentProduct
     *                          The PaymentProduct class contains the following information:
     *                          productIdentifier	=> The product identifier
     *                          localizedTitle	    => The localized product title
     *                          description	        => The product description
     *                          localizedPrice      => The product price
     *                          priceInCents        => The product price in cents
     *                          currencyCode	    => The product currency code
     */
    public void dispatchEventAndSetProductList(String msgid, List<PaymentProduct> purchasedProducts) {
        // The given list replaces the cache as it is. JavaScript receives only the event name and
        // has to call getProductList to read the products.
        this.purchasableProducts = purchasedProducts;
        this.callbackSuccess(msgid);
        LOG.d(TAG, "event with products list");
        for (int i = 0; i < this.purchasableProducts.size(); ++i) {
            LOG.d(TAG, this.purchasableProducts.get(i).toString());
        }
    }

    /**
     * Executes specific event callback from server to javascript.
     *
     * @param msgid     Event name for the event, ex. "getproductlist"
     * @param shortText Text sent in the "message" field.
     * @param message   Text sent in the "errorCode" field.
     * @param item      Affected Purchase
     */
    public void dispatchEventWithPurchaseData(String msgid, String shortText, String message, PaymentPurchase item) {
        // shortText becomes the "message" field, and message becomes the "errorCode" field, inside
        // the JSON text built by getPurchaseDataAsString.
        this.callbackSuccess(msgid, this.getPurchaseDataAsString(item, shortText, message));
        LOG.d(TAG, "event with purchase data");
    }

    /**
     * Response types
     */
    enum Response {
        /**
         * The constant names are used through name() as JSON keys, so renaming either one changes
         * the key JavaScript reads.
         */
        success,
        error
    }

}
