/*
 * Keeps two maps keyed by product id, the store's ProductDetails used to start purchases and the
 * PaymentProducts handed out to callers, filled separately by the request handler's product
 * results. Entries with an id already present replace the old ones; every method holds the
 * object's lock.
 */
package com.soldelin.core.frontend.payment.provider.google.products;

import com.android.billingclient.api.ProductDetails;
import com.soldelin.core.frontend.payment.data.PaymentProduct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Every product the store has described so far; a later request adds to the earlier ones.
 */
public class ProductsStorage implements IProductsStorage {
    /**
     * getProductsAmount counts the products map, not this one.
     */
    private final Map<String, ProductDetails> productDetails = new HashMap<>();
    private final Map<String, PaymentProduct> products = new HashMap<>();

    @Override
    public synchronized void setProductDetails(Map<String, ProductDetails> productDetailList) {
        productDetails.putAll(productDetailList);
    }

    @Override
    public synchronized void setProducts(ArrayList<PaymentProduct> products) {
        for (PaymentProduct product : products) {
            this.products.put(product.getProductIdentifier(), product);
        }
    }

    @Override
    public synchronized ProductDetails getProductDetail(String productId) {
        return productDetails.get(productId);
    }

    @Override
    public synchronized PaymentProduct getPaymentProduct(String productId) {
        return products.get(productId);
    }

    @Override
    public synchronized int getProductsAmount() {
        return products.size();
    }
}
