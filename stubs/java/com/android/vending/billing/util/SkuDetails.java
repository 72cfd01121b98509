// Stand-in for the in-app billing sample helper's SkuDetails: a store item's sku and display
// price, from the stand-in store's catalogue (IabHelper).
package com.android.vending.billing.util;

public class SkuDetails {
    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
