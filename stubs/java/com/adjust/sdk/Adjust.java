// Stand-in for the Adjust SDK's Adjust facade: keeps the config and the last install referrer,
// tracks and sends nothing.
package com.adjust.sdk;

public final class Adjust {
    private static AdjustConfig config;
    private static String referrer;

    private Adjust() {
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    /**
     * trackEvent sends nothing here, unlike the Adjust SDK, which queues the event for sending to
     * its servers.
     */
    public static void trackEvent(AdjustEvent event) {
    }

    public static void onResume() {
    }

    static void setReferrer(String installReferrer) {
        referrer = installReferrer;
    }
}
