/*
 * Bridges JavaScript in the daily bonus web page to the app. The page calls these annotated
 * methods to close its popup, to opt out of later showings, to open the purchase screen or a cross
 * popup, to show a toast, or to report that it has loaded so the popup can appear. Bridge calls
 * arrive on a WebView background thread, so the methods that create or show UI pass that work to
 * the main thread through webView.post or runOnUiThread. The popup given to the constructor owns
 * the dialog that closePopup dismisses.
 */
package com.lorneto.canak101okey.utility;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.popup.DailyWebViewPopup;
import com.lorneto.canak101okey.popup.PopupCross;
import com.lorneto.canak101okey.popup.PopupPurchase;

import java.util.Locale;

public class DailyBonusWebInterface {
    Context context;
    private final WebView webView;
    private DailyWebViewPopup popup;

    /**
     * Instantiate the interface and set the context
     */
    public DailyBonusWebInterface(Context c, DailyWebViewPopup popup, WebView webView) {

        this.context = c;
        this.webView = webView;
        this.popup = popup;
    }

    @JavascriptInterface
    public void closePopup() {
        Log.v("DailyBonusWebInterface", "closePopup");

        // The dialog may not exist yet if the page asks to close before the popup was shown, so a
        // null dialog and a hidden dialog both mean there is nothing to do.
        if(popup.dialog != null){
            if(popup.dialog.isShowing()) {
                popup.dialog.dismiss();
            }
        }
    }


    @JavascriptInterface
    public void neverSeePopup() {
        Log.v("DailyBonusWebInterface", "neverSeePopup");
        // The opt-out is written to the preferences before the popup closes.
        SplashActivity.getInstance().preferences.saveBoolean("USER_WANNA_SEE_DAILYBONUS", false);
        closePopup();
    }


    @JavascriptInterface
    public void oduluKatla() {
        Log.v("DailyBonusWebInterface", "oduluKatla");
        closePopup();
        webView.post(new Runnable() {
            @Override
            public void run() {
                PopupCross crossPopup = new PopupCross(context, PopupCross.PopupCrossMode.ReturnOfGame);
                crossPopup.show();
            }
        });

    }

    @JavascriptInterface
    public void pageLoaded() {
        Log.v("DailyBonusWebInterface", "pageLoaded");

        // The popup is shown only after the page reports that it has loaded. The same checks run
        // again inside the runnable, because the activity can start finishing between posting and
        // running.
        if(SplashActivity.getInstance() == null || SplashActivity.getInstance().isFinishing() || popup == null){
            return;
        }

        SplashActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(SplashActivity.getInstance() == null || SplashActivity.getInstance().isFinishing() || popup == null){
                    return;
                }

                popup.show();
            }
        });
    }

    @JavascriptInterface
    public void quickPlay() {
        Log.v("DailyBonusWebInterface", "quickPlay");
        closePopup();
    }

    @JavascriptInterface
    public void openPurchase(String sku) {
        Log.v("DailyBonusWebInterface", "openPurchase");
        if (SplashActivity.getInstance() != null) {
            closePopup();

            if (sku == null) {
                SplashActivity.getInstance().showPurchase(null, PopupPurchase.DEFAULT_TAB);
            } else {
                Bundle bundle = new Bundle();
                // Lowercasing with Locale.ENGLISH keeps the result the same whatever the device
                // language, so "GOLD" becomes "gold" even under a Turkish locale, where default
                // lowercasing turns "I" into a dotless ı.
                bundle.putString("sku", sku.toLowerCase(Locale.ENGLISH));
                SplashActivity.getInstance().showPurchase(bundle, PopupPurchase.DEFAULT_TAB);
            }
        }
    }

    @JavascriptInterface
    public void showToast(String message) {
        Log.v("DailyBonusWebInterface", "showToast");
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
