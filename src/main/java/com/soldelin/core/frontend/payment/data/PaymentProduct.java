/*
 * An immutable value: every field is set once in the constructor and read through a getter.
 * PaymentService copies the price onto a purchase before creating its session. toString gives a
 * one-line summary for logs.
 */
package com.soldelin.core.frontend.payment.data;

/**
 * A store product as shown to the game. productType is the store's product type (in-app or
 * subscription).
 */
public class PaymentProduct {
    private final String productIdentifier;
    private final String localizedTitle;
    private final String description;
    private final String localizedPrice;
    private final long priceInCents;
    private final String currencyCode;
    /**
     * Empty for the fallback product that PaymentPurchase builds when none is given.
     */
    private final String productType;

    public PaymentProduct(String productIdentifier, String localizedTitle, String description, String localizedPrice, long priceInCents, String currencyCode, String productType) {
        this.productIdentifier = productIdentifier;
        this.localizedTitle = localizedTitle;
        this.description = description;
        this.localizedPrice = localizedPrice;
        this.priceInCents = priceInCents;
        this.currencyCode = currencyCode;
        this.productType = productType;
    }

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public String getLocalizedTitle() {
        return localizedTitle;
    }

    public String getDescription() {
        return description;
    }

    public String getLocalizedPrice() {
        return localizedPrice;
    }

    public long getPriceInCents() {
        return priceInCents;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getProductType() {
        return productType;
    }

    @Override
    public String toString() {
        // Id "p1", type "t", title "Gold" and price "1,99 €" give "p1 (t): Gold, 1,99 €".
        return productIdentifier + " (" + productType + "): " + localizedTitle + ", " + localizedPrice;
    }
}
