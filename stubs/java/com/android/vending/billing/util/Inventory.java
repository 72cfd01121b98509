// Stand-in for the in-app billing sample helper's Inventory: the owned, not yet consumed purchases
// and the SkuDetails the query fetched.
package com.android.vending.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases;
    private final Map<String, SkuDetails> details;

    Inventory(Map<String, Purchase> purchases, Map<String, SkuDetails> details) {
        this.purchases = new HashMap<String, Purchase>(purchases);
        this.details = details;
    }

    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
