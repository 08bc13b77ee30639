/*
 * Each constant carries a fixed int read through getValue, the IEnumGsonTypeAdapter method. The
 * ints run from 1 to 11 and are not ordinals: PaymentJsonSerializationError has ordinal 0 but
 * value 1.
 */
package com.soldelin.core.frontend.payment.enums;

import com.soldelin.core.frontend.payment.json.IEnumGsonTypeAdapter;

/**
 * Error codes reported to the game; the int value is what JavaScript receives as errorCode.
 */
public enum ErrorCodes implements IEnumGsonTypeAdapter {
    PaymentJsonSerializationError(1),
    ProviderInitializationError(2),
    ProviderConnectionError(3),
    ProductsRequestError(4),
    ProductNotFound(5),
    PurchaseError(6),
    ConsumeError(7),
    PendingPurchasesRequestError(8),
    SessionCreationError(9),
    SessionReadError(10),
    ProviderReceiptError(11);

    private int value;

    ErrorCodes(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    @Override
    public void setValue(int value) {
        this.value = value;
    }
}
