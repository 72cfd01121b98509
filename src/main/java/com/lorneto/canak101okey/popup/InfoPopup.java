/*
 * Shows an about page in a WebView along with the app's version code. The popup itself is the
 * click listener for the close and other-apps buttons and routes clicks by view id in onClick. The
 * about-us button is marked selected when the popup opens.
 */
package com.lorneto.canak101okey.popup;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.utility.PopupDialog;
import com.lorneto.canak101okey.utility.Utils;

public class InfoPopup extends PopupDialog implements View.OnClickListener {

    private Activity activity;
    private View aboutUsButton;
    private View otherAppsButton;

    public InfoPopup(Activity context) {
        create(context, R.layout.popup_info);
        activity = context;

        aboutUsButton = view.findViewById(R.id.popupInfoAboutUs);
        aboutUsButton.setOnClickListener(this);
        otherAppsButton = view.findViewById(R.id.popupInfoOtherApps);
        otherAppsButton.setOnClickListener(this);

        ((ImageView) view.findViewById(R.id.popupClose)).setOnClickListener(this);
        aboutUsButton.setSelected(true);

        WebView html = (WebView) view.findViewById(R.id.popupInfoWebView);
        html.loadUrl(Utils.serverUrl("http://static.example/mbl/canakokey101/canak-okey-101-hakkinda.html"));

        setupListeners();
    }

    /**
     * Reads versionCode for this activity's own package from the package manager; if the package
     * is not found, the label shows only the prefix.
     */
    private void setupListeners() {

        String versionCode;
        try {
            versionCode = Integer.toString(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionCode = "";
        }
        ((TextView) view.findViewById(R.id.versionCode)).setText("V: " + versionCode);
    }

    @Override
    public void onClick(View view) {
        // Close hides the popup and other-apps opens the publisher page in the store; any other
        // id, including the about-us button, does nothing.
        switch (view.getId()) {
            case R.id.popupClose:
                hide();
                break;

            case R.id.popupInfoOtherApps:
                Utils.openPublisherStore(activity, "Mynet");
                break;
        }
    }
}
