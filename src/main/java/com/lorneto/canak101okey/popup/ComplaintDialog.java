/*
 * Opens a dialog with a WebView that loads the complaint form page, passing user and device
 * details as query parameters. The constructor builds the dialog, sets up the WebView and starts
 * loading the page, and show() only makes it visible. Page JavaScript reaches the app through a
 * WebBridge registered as "Android". On dismissal every field is set to null, so each dismissed
 * instance is finished and a new ComplaintDialog is needed to open the form again.
 */
package com.lorneto.canak101okey.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lorneto.canak101okey.MynetApplication;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.utility.GameUtils;
import com.lorneto.canak101okey.utility.Utils;
import com.lorneto.canak101okey.utility.WebBridge;

import java.net.URLEncoder;

public class ComplaintDialog {
    /**
     * Public, and set to null by the dismiss listener.
     */
    public Dialog dialog;
    private Context context;
    private WebView webView;
    private ImageView closeButton;
    private ProgressBar progressBar;
    private WebBridge jsBridge;

    /**
     * The context must be an Activity, because show() casts it.
     */
    public ComplaintDialog(final Context context) {
        this.context = context;
        createDialog();
    }

    private void createDialog() {
        // onCreate runs when the dialog is first shown, so the size is worked out from the visible
        // display frame at that moment.
        dialog = new Dialog(context, R.style.Transparent2) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                Rect gameAreaSize = new Rect();
                Window window = getWindow(); // Get the Window object
                window.getDecorView().getWindowVisibleDisplayFrame(gameAreaSize);
                // The dialog takes 80% of the visible height, with width at 4:3 of that height.
                // For a 1000 px frame: height 800, width 800*4/3 = 1066 in integer arithmetic.
                int dialogHeight = (int) (gameAreaSize.height() * 0.8f);
                int dialogWidth = dialogHeight * 4 / 3;
                getWindow().setLayout(dialogWidth, dialogHeight);
            }
        };

        // This has to come before setContentView, or requesting the feature throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.dimAmount = 0.6f;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_webview);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        webView = (WebView) dialog.findViewById(R.id.webview);
        closeButton = (ImageView) dialog.findViewById(R.id.close);
        progressBar = (ProgressBar) dialog.findViewById(R.id.pbLoader);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        // Clears the WebView cache and history, then drops every reference. After this, show() and
        // the WebView callbacks have nothing left to use.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                webView.clearCache(true);
                webView.clearHistory();
                webView = null;
                ComplaintDialog.this.dialog = null;
                jsBridge = null;
                progressBar = null;
                ComplaintDialog.this.context = null;
                closeButton = null;
            }
        });
        // Runs inside the constructor, so the page starts loading before show() is called.
        setupWebView();
    }

    private void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false); // Disable user to zoom in or out
        webView.setBackgroundColor(android.graphics.Color.TRANSPARENT); // Transparent background for the web view
        webView.getSettings().setAllowFileAccess(true); // Enable file access
        webView.getSettings().setAppCacheEnabled(true); // Enable app cache
        webView.getSettings().setUseWideViewPort(false); // Disable wide view port
        webView.setWebChromeClient(new WebChromeClient());
        // The bridge is given this dialog and the WebView, so page scripts can act on both through
        // the "Android" name.
        jsBridge = new WebBridge(context, this, webView);
        webView.addJavascriptInterface(jsBridge, "Android"); // Add our javascript interface to our webview
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // Disable caching
        webView.requestFocus(View.FOCUS_DOWN);
        // Each callback checks that the dialog is showing, because the fields may already be null
        // after dismissal.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (dialog != null && dialog.isShowing()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (dialog != null && dialog.isShowing()) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            // An error reported for any request here closes the whole dialog.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }
        });
        // Query parameters are fuid, version name, a hash of fuid with the device key, device
        // model, device key, SDK version, version code and the URL-encoded user name. A null name
        // is formatted as the text "null".
        try {
            String deviceKey = Utils.getDeviceKey(context);
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int buildVersion = pInfo.versionCode;
            String appVersion = pInfo.versionName;
            // This needs InitialTask.initialData to be loaded. Otherwise the exception lands in
            // the catch below and no page is loaded.
            String fuid = InitialTask.initialData.data.userInfo.fuid;
            String name = InitialTask.initialData.data.userInfo.name;
            String finalURL = String.format("http://apps.example/mobile/complaints/?platform=android&fuid=%s&appVersion=%s&hash=%s&model=%s&devID=%s&sysVersion=%s&appVersionCode=%s&userName=%s&game=Canak101Okey", fuid, String.valueOf(appVersion), GameUtils.hashWithKey(fuid, deviceKey), Build.MODEL, deviceKey, String.valueOf(MynetApplication.sdkVersion), String.valueOf(buildVersion), name == null ? null : URLEncoder.encode(name, "UTF-8"));
            // The URL goes through Utils.serverUrl before loading.
            webView.loadUrl(Utils.serverUrl(finalURL));
        } catch (Exception ex) {
            ex.printStackTrace();
            // During the constructor the dialog is not showing yet, so this branch only closes a
            // dialog that is already visible.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        }
    }

    /**
     * Skips showing while the host Activity is finishing. This fails if called after dismissal,
     * because context is then null.
     */
    public void show() {
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
    }
}
