// Stand-in for Google Mobile Ads' PublisherInterstitialAd: draws and fetches nothing. loadAd() reports
// onAdLoaded on the main looper, after which isLoaded() is true; show() ends the ad at once, reporting
// onAdClosed on the main looper, and the next ad needs a new loadAd().
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

public class PublisherInterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public PublisherInterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        final AdListener listener = adListener;
        if (!loaded || listener == null) {
            return;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdClosed();
            }
        });
    }

    public void loadAd(PublisherAdRequest request) {
        final AdListener listener = adListener;
        // No listener means no load here; the library still loads.
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }
}
