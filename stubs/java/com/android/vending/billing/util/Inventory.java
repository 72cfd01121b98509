// Stand-in for the in-app billing sample helper's Inventory: the owned, not yet consumed purchases.
// There is no store catalogue here, so getSkuDetails() always answers null.
package com.android.vending.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> purchases) {
        this.purchases = new HashMap<String, Purchase>(purchases);
    }

    public SkuDetails getSkuDetails(String sku) {
        return null;
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
