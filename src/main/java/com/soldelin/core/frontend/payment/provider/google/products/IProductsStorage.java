/*
 * Holds fetched product data in two forms: raw ProductDetails from the billing library in a map
 * with String keys, and the app's PaymentProduct list. Either form can be looked up by product id.
 */
package com.soldelin.core.frontend.payment.provider.google.products;

import com.android.billingclient.api.ProductDetails;
import com.soldelin.core.frontend.payment.data.PaymentProduct;

import java.util.ArrayList;
import java.util.Map;

public interface IProductsStorage {

    void setProductDetails(Map<String, ProductDetails> productDetailList);

    void setProducts(ArrayList<PaymentProduct> products);

    ProductDetails getProductDetail(String productId);

    PaymentProduct getPaymentProduct(String productId);

    int getProductsAmount();
}
