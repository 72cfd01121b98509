// Stand-in for the in-app billing sample helper's IabHelper: no store is contacted. Setup always
// succeeds; a purchase always answers unpaid (a failure and no Purchase), unless a test called
// recordPurchaseForTest(sku) first, in which case the next purchase of that sku succeeds and the
// item is owned until consumed. An inventory query with querySkuDetails holds the SkuDetails of the
// owned and the asked-for skus found in the stand-in store's catalogue. Listener callbacks are
// posted to the main looper.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class IabHelper {
    private static final int RESPONSE_OK = 0;
    private static final int RESPONSE_NOT_PAID = 1;
    private static final int RESPONSE_NOT_OWNED = 8;

    // The stand-in store's catalogue, as a store's console holds it: each sku on sale and its
    // display price.
    private static final String[][] CATALOGUE = {
        {"ml_10000", "\u20ba1,99"}, {"ml_50000", "\u20ba7,99"}, {"ml_200000", "\u20ba24,99"},
        {"ml_500000", "\u20ba49,99"}, {"ml_1000000", "\u20ba89,99"}, {"ml_2500000", "\u20ba199,99"},
        {"vip_7", "\u20ba4,99"}, {"vip_30", "\u20ba14,99"}, {"vip_90", "\u20ba34,99"}, {"vip_365", "\u20ba99,99"}};

    private static final Set<String> recordedForTest = new HashSet<String>();

    private final Context context;
    private final String base64PublicKey;
    private final Map<String, Purchase> owned = new HashMap<String, Purchase>();
    private boolean setupDone;
    private boolean disposed;
    private int asyncInProgress;

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.base64PublicKey = base64PublicKey;
    }

    // For tests only (the app never calls it): makes the next launchPurchaseFlow for this sku
    // succeed with a Purchase.
    public static void recordPurchaseForTest(String sku) {
        synchronized (recordedForTest) {
            recordedForTest.add(sku);
        }
    }

    /**
     * Setup always succeeds here without binding to any billing service, unlike the sample
     * IabHelper.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                setupDone = true;
                if (listener != null) {
                    listener.onIabSetupFinished(new IabResult(RESPONSE_OK, "Setup successful."));
                }
            }
        });
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public boolean isAsyncInProgress() {
        return asyncInProgress > 0;
    }

    /**
     * This stub has no setup check and no busy check. The sample IabHelper throws
     * IllegalStateException when setup is not done or another async operation is running.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
        for (String[] item : CATALOGUE) {
            boolean asked = owned.containsKey(item[0]) || (moreSkus != null && moreSkus.contains(item[0]));
            if (querySkuDetails && asked)
                details.put(item[0], new SkuDetails(item[0], item[1]));
        }
        final Inventory inventory = new Inventory(owned, details);
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onQueryInventoryFinished(
                            new IabResult(RESPONSE_OK, "Inventory refresh successful."), inventory);
                }
            }
        });
    }

    /**
     * No store activity is started here. The sample IabHelper starts one and reports the purchase
     * from handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener) {
        boolean recorded;
        synchronized (recordedForTest) {
            recorded = recordedForTest.remove(sku);
        }
        final IabResult result;
        final Purchase purchase;
        if (recorded) {
            purchase = makePurchase(sku);
            owned.put(sku, purchase);
            result = new IabResult(RESPONSE_OK, "Success");
        } else {
            purchase = null;
            result = new IabResult(RESPONSE_NOT_PAID, "No payment was made for " + sku);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onIabPurchaseFinished(result, purchase);
                }
            }
        });
    }

    // The stand-in never starts a store activity, so no activity result belongs to it.
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final IabResult result;
        if (purchase != null && owned.get(purchase.getSku()) == purchase) {
            owned.remove(purchase.getSku());
            result = new IabResult(RESPONSE_OK, "Successful consume of sku " + purchase.getSku());
        } else {
            result = new IabResult(RESPONSE_NOT_OWNED, "Item not owned");
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConsumeFinished(purchase, result);
                }
            }
        });
    }

    /**
     * This only sets flags. The sample IabHelper also unbinds its billing service connection.
     */
    public void dispose() {
        disposed = true;
        setupDone = false;
    }

    // Runs the callback on the main looper; callbacks of a disposed helper are dropped.
    private void post(final Runnable callback) {
        asyncInProgress++;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                asyncInProgress--;
                if (!disposed) {
                    callback.run();
                }
            }
        });
    }

    private Purchase makePurchase(String sku) {
        String orderId = "standin-order-" + UUID.randomUUID();
        String token = UUID.randomUUID().toString();
        String json;
        try {
            json = new JSONObject()
                    .put("orderId", orderId)
                    .put("packageName", context.getPackageName())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", token)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new Purchase(sku, orderId, token, json, "");
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
