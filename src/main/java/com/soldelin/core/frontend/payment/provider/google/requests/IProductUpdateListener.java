/*
 * Receives refreshed product data in the same two forms IProductsStorage keeps: the PaymentProduct
 * list and the ProductDetails map.
 */
package com.soldelin.core.frontend.payment.provider.google.requests;

import com.android.billingclient.api.ProductDetails;
import com.soldelin.core.frontend.payment.data.PaymentProduct;

import java.util.ArrayList;
import java.util.Map;

public interface IProductUpdateListener {
    void onProductListUpdate(ArrayList<PaymentProduct> products);

    void onProductDetailsUpdate(Map<String, ProductDetails> map);
}
