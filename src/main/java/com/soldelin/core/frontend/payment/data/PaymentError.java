package com.soldelin.core.frontend.payment.data;

import com.soldelin.core.frontend.payment.enums.ErrorCodes;

/**
 * An error code together with a readable message, handed to the failure callbacks.
 */
public class PaymentError {
    private final ErrorCodes errorCode;
    private final String message;

    public PaymentError(ErrorCodes errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public ErrorCodes getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
