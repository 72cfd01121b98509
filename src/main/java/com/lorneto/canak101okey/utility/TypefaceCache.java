/*
 * Caches typefaces loaded from app assets by path, so each font file is created once and then
 * shared.
 */
package com.lorneto.canak101okey.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class TypefaceCache {
    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface get(Context c, String assetPath) {
        // Holding the lock across the check, the load and the put keeps two threads from loading
        // the same path twice.
        synchronized (cache) {
            if (!cache.containsKey(assetPath)) {
                try {
                    Typeface t = Typeface.createFromAsset(c.getAssets(), assetPath);
                    cache.put(assetPath, t);
                } catch (Exception e) {
                    Log.e("Typefaces", "Could not get typeface '" + assetPath
                            + "' because " + e.getMessage());
                    // Failures are not cached, so a later call for the same path tries to load it
                    // again.
                    return null;
                }
            }
            return cache.get(assetPath);
        }
    }
}
