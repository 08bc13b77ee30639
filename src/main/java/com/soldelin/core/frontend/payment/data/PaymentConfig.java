package com.soldelin.core.frontend.payment.data;

import com.soldelin.core.frontend.payment.enums.PaymentEnvironment;

/**
 * Game and backend settings handed to PaymentService.connect. The environment and the HTTP timeout
 * configure the backend connection; the other values are sent with every new payment session.
 */
public class PaymentConfig {
    public final PaymentEnvironment environment;
    public final int worldId;
    public final String platformId;
    public final String server;
    public final String gameLang;
    public final String revenueLabel;
    public final String trackingSecretId;
    public final boolean bleederMode;
    public final String trackingBundle;
    public final int httpTimeoutMS;

    public PaymentConfig(PaymentEnvironment environment, int worldId, String platformId, String server, String gameLang, String revenueLabel, String trackingSecretId, boolean bleederMode, String trackingBundle, int httpTimeoutMS) {
        this.environment = environment;
        this.worldId = worldId;
        this.platformId = platformId;
        this.server = server;
        this.gameLang = gameLang;
        this.revenueLabel = revenueLabel;
        this.trackingSecretId = trackingSecretId;
        this.bleederMode = bleederMode;
        this.trackingBundle = trackingBundle;
        this.httpTimeoutMS = httpTimeoutMS;
    }
}
