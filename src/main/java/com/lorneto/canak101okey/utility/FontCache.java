/*
 * Loads each typeface from the assets fonts folder once per file name and returns the stored
 * instance afterwards; the lock makes the check and the insert a single step across threads.
 */
package com.lorneto.canak101okey.utility;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCache {
    private static final Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();

    public static Typeface getTypeface(Context context, String font) {
        synchronized (fontCache) {
            if (!fontCache.containsKey(font)) {
                Typeface t = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s", font));
                fontCache.put(font, t);
            }
            return fontCache.get(font);
        }


    }
}
