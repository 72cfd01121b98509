/*
 * Shows a daily bonus web page in a full-screen, dimmed, transparent dialog. Construction builds
 * the dialog and configures its WebView. It then registers a DailyBonusWebInterface bridge under
 * the JavaScript name "Android" and starts loading a URL built from InitialTask.initialData player
 * data, the Facebook token and device details. show() then displays the dialog. Dismissal clears
 * the WebView's cache and history and nulls every field, so an instance serves a single showing.
 */
package com.lorneto.canak101okey.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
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

import com.facebook.AccessToken;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.utility.DailyBonusWebInterface;
import com.lorneto.canak101okey.utility.Utils;

public class DailyWebViewPopup {

   /**
    * Public so callers can dismiss or inspect it; it becomes null once the dialog is dismissed.
    */
   public Dialog dialog;
   private Context context;
   private WebView webView;
   private DailyBonusWebInterface bridge;

   /**
    * Builds the dialog and starts the page load right away, before show() is called; the context
    * must be an Activity, because show() casts it to one.
    */
   public DailyWebViewPopup(Context context) {
      this.context = context;
      buildDialog();
   }

   private void buildDialog() {
      dialog = new Dialog(context, R.style.Transparent2){
         @Override
         protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Setting the layout in onCreate, after the window exists, stretches the transparent
            // dialog over the whole screen.
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
         }
      };

      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

      // Dims whatever lies behind the dialog by 60%, so the page stands out over the transparent
      // background.
      WindowManager.LayoutParams Dialogparams = dialog.getWindow().getAttributes();
      Dialogparams.dimAmount = 0.6f;
      dialog.getWindow().setAttributes(Dialogparams);
      dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
      dialog.setContentView(R.layout.dialog_dailywebview);
      dialog.setCancelable(true);
      dialog.setCanceledOnTouchOutside(true);

      webView = (WebView)dialog.findViewById(R.id.webview);

     // Clears cached data and history, then drops the WebView, dialog, bridge and context so none
     // of them outlive the popup.
     dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
           webView.clearCache(true);
           webView.clearHistory();

           webView = null;
           DailyWebViewPopup.this.dialog = null;
           bridge = null;
           context = null;
        }
     });

      setupWebView();
   }


   /**
    * Runs from buildDialog after webView has been found, so the page load starts during
    * construction.
    */
   private void setupWebView() {
      webView.getSettings().setJavaScriptEnabled(true);
      webView.getSettings().setDomStorageEnabled(true);
      webView.getSettings().setBuiltInZoomControls(false);
      webView.setBackgroundColor(Color.TRANSPARENT);
      webView.getSettings().setAllowFileAccess(false);
      webView.getSettings().setAllowFileAccessFromFileURLs(false);
      webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
      webView.getSettings().setAppCacheEnabled(true);
      webView.getSettings().setUseWideViewPort(false);
      webView.setWebChromeClient(new WebChromeClient());

      // Page scripts reach the bridge as the global object Android; the bridge receives this popup
      // and the WebView.
      bridge = new DailyBonusWebInterface(context, this, webView);
      webView.addJavascriptInterface(bridge, "Android");

      // The page is always fetched from the network, never from cache.
      webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
      webView.requestFocus(View.FOCUS_DOWN);
      webView.setWebViewClient(new WebViewClient(){
         @Override
         public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
         }

         @Override
         public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
         }

         @Override
         public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only a failure of the page itself closes the popup; failed sub-resources such as
            // images leave it open.
            if (request.isForMainFrame() && dialog != null && dialog.isShowing()) {
               dialog.dismiss();
            }
         }
      });


      // Load daily bonus page
      try {

         //Facebook access token
         AccessToken accessToken = AccessToken.getCurrentAccessToken();
         // Stays empty when no Facebook session exists, so the accessToken parameter is then sent
         // with no value.
         String facebookAccessToken = "";

         if (accessToken != null)
            facebookAccessToken = accessToken.getToken();

         String devId = Utils.getDeviceKey(context);
         PackageManager manager = context.getPackageManager();
         PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
         int versionCode = info.versionCode;
         String versionName = info.versionName;
         String fuid = InitialTask.initialData.data.userInfo.fuid;
         String name = InitialTask.initialData.data.userInfo.name;
         // The hash is computed from fuid and devId, and both values are sent alongside it.
         String hash = Utils.signWithSecret(fuid, devId);
         String webViewUrl = InitialTask.initialData.data.dailyBonus.webViewUrl;

         // The first parameter starts with '?', so webViewUrl is expected to have no query string
         // of its own; versionName, model and name are URL-encoded, and the other values are
         // appended as they are.
         StringBuilder url = new StringBuilder(webViewUrl);
         url.append("?fuid=").append(fuid);
         url.append("&accessToken=").append(facebookAccessToken);
         url.append("&devId=").append(devId);
         url.append("&hash=").append(hash);
         url.append("&versionName=").append(Utils.urlEncode(versionName));
         url.append("&versionCode=").append(versionCode);
         url.append("&model=").append(Utils.urlEncode(Build.MODEL));
         url.append("&name=").append(Utils.urlEncode(name));
         url.append("&loginCount=").append(String.valueOf(InitialTask.initialData.data.dailyBonus.loginCount));
         url.append("&platform=android");

         // The finished string passes through Utils.serverUrl before it is loaded.
         webView.loadUrl(Utils.serverUrl(url.toString()));

      } catch (Exception e) {
         // Any failure here, such as missing initial data, is printed; the dialog is dismissed
         // only if it is already showing.
         e.printStackTrace();

         if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
         }
      }
   }


   public void show() {
      // Avoids attaching a dialog window to an Activity that is closing.
      if (!((Activity) context).isFinishing()) {
         dialog.show();
      }

   }




}
