// Stand-in for Google Play Billing, which is not rebuilt here: only what InAppBillingClient calls.
package com.android.billingclient.api;

public class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
