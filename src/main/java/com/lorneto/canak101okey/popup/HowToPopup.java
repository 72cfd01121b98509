/*
 * Shows the help page in a WebView and has a close button that hides the popup.
 */
package com.lorneto.canak101okey.popup;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.utility.PopupDialog;
import com.lorneto.canak101okey.utility.Utils;

public class HowToPopup extends PopupDialog {

    public HowToPopup(Context context) {
        create(context, R.layout.popup_how_to);
        ((ImageView) view.findViewById(R.id.popupClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });

        WebView html = (WebView) view.findViewById(R.id.popupHowToWebView);
        // The fixed URL goes through Utils.serverUrl before loading, so the page actually
        // requested depends on that helper.
        html.loadUrl(Utils.serverUrl("http://static.example/mbl/canakokey101/canak-okey-101-yardim.html"));
    }
}
