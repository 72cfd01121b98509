// Stand-in for the in-app billing sample helper's Purchase: one bought item. Only purchases a test
// recorded through IabHelper.recordPurchaseForTest are ever made; they carry no store signature.
package com.android.vending.billing.util;

public class Purchase {
    private final String sku;
    private final String orderId;
    private final String token;
    private final String originalJson;
    private final String signature;

    Purchase(String sku, String orderId, String token, String originalJson, String signature) {
        this.sku = sku;
        this.orderId = orderId;
        this.token = token;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
