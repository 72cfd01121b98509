/*
 * Exposes methods to JavaScript running in a WebView used with a ComplaintDialog popup; each
 * @JavascriptInterface method can be called from page script. Page calls close the popup, start
 * quick play behind a loading dialog, open the purchase popup or show a toast. The loading dialog
 * is built once in the constructor and reused by every quickPlay call.
 */
package com.lorneto.canak101okey.utility;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.game.GameSession;
import com.lorneto.canak101okey.popup.ComplaintDialog;
import com.lorneto.canak101okey.popup.PopupPurchase;

public class WebBridge {
    Context context;
    private final WebView webView;
    private ComplaintDialog popup;
    private Dialog dialog;

    public WebBridge(Context context, ComplaintDialog popup, WebView webView) {
        this.context = context;
        this.webView = webView;
        this.popup = popup;

        dialog = Utils.createLoadingDialog(this.context, true);
    }

    @JavascriptInterface
    public void closePopup() {
        // Dismisses only when the popup's dialog exists and is showing, so repeated calls from the
        // page have no further effect.
        if (popup.dialog != null && popup.dialog.isShowing()) {
            popup.dialog.dismiss();
        }

    }

    @JavascriptInterface
    public void quickPlay() {

        closePopup();
        GameSession.markBusy();
        GameUtils.reconnectIfNeeded();
        FlurryAgent.logEvent("Ana Sayfa Hemen Oyna Butonuna Basildi");

        GameUtils.showNotifications(R.raw.gosterge, 100);

        // Called on the WebView's bridge thread; the dialog is shown on the UI thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    /**
     * A null sku opens the purchase popup on its money tab; any other value passes the sku in a
     * bundle and opens the default tab. Nothing happens when context is null.
     */
    @JavascriptInterface
    public void openPurchase(String sku) {
        if (context != null) {
            closePopup();
            if (sku == null) {
                SplashActivity.getInstance().showPurchase(null, PopupPurchase.MONEY_TAB);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("sku", sku);
                SplashActivity.getInstance().showPurchase(bundle, PopupPurchase.DEFAULT_TAB);
            }
        }

    }

    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }
}
