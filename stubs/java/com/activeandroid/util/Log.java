// Stand-in for ActiveAndroid's util.Log: the two static logging calls the app makes,
// passed straight to android.util.Log.
package com.activeandroid.util;

public final class Log {
    private Log() {
    }

    /**
     * This stub logs every time. ActiveAndroid's Log writes only after logging has been enabled.
     */
    public static int v(String tag, String msg) {
        return android.util.Log.v(tag, msg);
    }

    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, msg);
    }
}
