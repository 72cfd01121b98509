// Stand-in for the Flurry analytics SDK's FlurryAgent: remembers its settings and sends nothing.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    private static String apiKey;
    private static boolean logEnabled;

    private FlurryAgent() {
    }

    public static void init(Context context, String key) {
        apiKey = key;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void onEndSession(Context context) {
    }

    public static void onPageView() {
    }

    public static void logEvent(String eventName) {
    }
}
