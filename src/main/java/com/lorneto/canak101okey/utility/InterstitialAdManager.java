/*
 * Holds the app's single interstitial ad and ties its life cycle to the main menu's cross
 * promotion view and to the activity's progress indicator. init must be called with a context
 * before createAd, which builds the ad, registers its listener and starts the first load; after
 * that, showAd can display it. When a shown ad closes, the listener asks AdAwardRequest for the
 * reward and starts loading the next ad, so one ad object is reused. Flags record whether an ad is
 * loaded, whether one is on screen, and whether the first load has happened.
 */
package com.lorneto.canak101okey.utility;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.fragments.Fragment_MainMenu;

public class InterstitialAdManager {
    private static InterstitialAdManager instance;
    private PublisherInterstitialAd interstitialAd;
    private Context context;
    private AdAwardRequest adTracker;

    private boolean adShowing = false;
    private boolean adLoaded = false;
    /**
     * Stays true until a successful load finds the cross promotion timer. That load plays the
     * timer animation; later loads only make the cross promotion view visible.
     */
    private boolean firstLoad = true;

    private InterstitialAdManager() {
    }

    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        adTracker = new AdAwardRequest(context);
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public void showAd() {
        // adShowing blocks a second show while an ad is on screen; only onAdClosed resets it.
        if (interstitialAd != null && interstitialAd.isLoaded() && !adShowing) {
            adShowing = true;
            try {
                // The cross promotion view is hidden while the ad shows. A failure while looking
                // up the fragment is logged, and the ad is shown anyway.
                final Fragment_MainMenu mainMenu = (Fragment_MainMenu) SplashActivity.getInstance().findFragment("MAIN_FRAGMENT");

                if (mainMenu != null) {
                    if (mainMenu.crossPromotionView != null && mainMenu.isAdded()) {
                        Handler mainHandler = new Handler();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mainMenu.crossPromotionView.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            interstitialAd.show();
            // The progress indicator shown here is hidden again in onAdClosed, onAdLoaded or
            // onAdFailedToLoad.
            SplashActivity.getInstance().showProgress("Lütfen Bekleyiniz..");
        }
    }

    public void createAd() {
        // Uses the context stored by init, so init must be called first or this throws.
        interstitialAd = new PublisherInterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                adShowing = false;
                // Each closed ad leads to one award request and then a new load, so an ad can be
                // ready for the next showAd.
                adTracker.requestAward();
                adLoaded = false;
                requestAd();
                SplashActivity.getInstance().hideProgress();
            }

            @Override
            public void onAdLoaded() {

                try {
                    SplashActivity.getInstance().hideProgress();
                    Log.d("ads", "onAdLoaded");
                    final Fragment_MainMenu mainMenu = (Fragment_MainMenu) SplashActivity.getInstance().findFragment("MAIN_FRAGMENT");


                    if (mainMenu != null) {
                        if (mainMenu.crossPromotionView != null && mainMenu.isAdded()) {
                            Handler mainHandler = new Handler();
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {

                                    if (firstLoad) {
                                        if (mainMenu.crossPromotionTimer != null) {
                                            mainMenu.crossPromotionTimer.playAnimation();
                                            firstLoad = false;
                                        }
                                    } else {
                                        mainMenu.crossPromotionView.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Set even when the menu update failed, because the ad itself is ready.
                adLoaded = true;
            }

            @Override
            public void onAdFailedToLoad(int i) {

                try {
                    SplashActivity.getInstance().hideProgress();

                    final Fragment_MainMenu mainMenu = (Fragment_MainMenu) SplashActivity.getInstance().findFragment("MAIN_FRAGMENT");

                    if (mainMenu != null) {
                        if (mainMenu.crossPromotionView != null && mainMenu.isAdded()) {
                            Handler mainHandler = new Handler();
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mainMenu.crossPromotionView.setVisibility(View.GONE);
                                }
                            });
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // i is the error code from the ad SDK. No retry is made here, so after a failed
                // load there is no ad until requestAd or createAd is called again.
                Log.d("ads", "onAdFailedToLoad: " + i);
            }
        });
        requestAd();
    }

    public void requestAd() {
        PublisherAdRequest.Builder request;
        request = new PublisherAdRequest.Builder();
        interstitialAd.loadAd(request.build());
    }
}
