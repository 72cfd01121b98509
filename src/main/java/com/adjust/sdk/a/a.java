/*
 * Declares one method that maps an Android Context to a string key-value pair.
 */
package com.adjust.sdk.a;

import android.content.Context;

import java.util.Map;

public interface a {
    public Map.Entry<String, String> a(Context context);
}
