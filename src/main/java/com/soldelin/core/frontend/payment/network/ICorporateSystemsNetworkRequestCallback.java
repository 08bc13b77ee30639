package com.soldelin.core.frontend.payment.network;

/**
 * Exactly one of these is called per request: the body of a 2xx/3xx answer, the code and error
 * body of any other answer, or the message of an IO failure.
 */
public interface ICorporateSystemsNetworkRequestCallback {
    void execute(String response);

    void onUnexpectedResponseCode(int responseCode, String response);

    void onIoException(String message);
}
