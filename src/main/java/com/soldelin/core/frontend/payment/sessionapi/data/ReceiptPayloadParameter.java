/*
 * Collects the string key names for receipt payload fields as public constants, so every caller
 * uses one spelling of each key.
 */
package com.soldelin.core.frontend.payment.sessionapi.data;

public class ReceiptPayloadParameter {
    public static final String DATA = "data";
    public static final String TOKEN = "token";
    public static final String PLAYER_ID = "playerId";
    public static final String USER_ID = "userId";
    public static final String MARKET = "market";
    public static final String GAME_NAME = "gameName";
    /**
     * SKU and product id are distinct keys, as are player id and user id above.
     */
    public static final String SKU = "sku";
    public static final String PRODUCT_ID = "productId";
    public static final String RECEIPT_ID = "receiptId";
    public static final String ITEM_TYPE = "itemType";
    public static final String SESSION_ID = "sessionId";
    public static final String RECEIPT = "receipt";
    public static final String SIGNATURE = "signature";
    public static final String USER_DATA = "userData";
    /**
     * Purchase date has its own key, apart from the receipt entry.
     */
    public static final String PURCHASE_DATE = "purchaseDate";

    private ReceiptPayloadParameter() {
        //can't be instantiated
    }
}
