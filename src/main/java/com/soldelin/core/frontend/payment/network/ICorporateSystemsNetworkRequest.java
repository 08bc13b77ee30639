/*
 * There are four calls. createSession carries no session id; the other three address one session,
 * sendProviderReceipt by a String id, updateSession and getSession by an int. getSession sends no
 * body.
 */
package com.soldelin.core.frontend.payment.network;

import java.util.Map;

/**
 * The payment backend's session calls. Each answers later through its callback.
 */
public interface ICorporateSystemsNetworkRequest {
    void createSession(String postData, Map<String, String> headers, ICorporateSystemsNetworkRequestCallback callback);

    void sendProviderReceipt(String postData, Map<String, String> headers, String sessionId, ICorporateSystemsNetworkRequestCallback callback);

    void updateSession(String postData, Map<String, String> headers, int sessionId, ICorporateSystemsNetworkRequestCallback callback);

    void getSession(Map<String, String> headers, int sessionId, ICorporateSystemsNetworkRequestCallback callback);
}
