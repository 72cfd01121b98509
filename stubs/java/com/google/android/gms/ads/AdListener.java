// Stand-in for Google Mobile Ads' AdListener: the callbacks the app overrides, empty by default.
package com.google.android.gms.ads;

/**
 * Lacks the library's onAdOpened and onAdLeftApplication.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
