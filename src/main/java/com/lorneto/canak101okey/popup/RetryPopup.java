/*
 * Asks the user whether to retry and shows the caller's message text. The yes button closes the
 * popup with dismiss(true) and the no button with dismiss(false); that flag is the only way the
 * two answers differ.
 */
package com.lorneto.canak101okey.popup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.customviews.CustomFontTextView;
import com.lorneto.canak101okey.utility.PopupDialog;

public class RetryPopup extends PopupDialog {

    // region ========================= properties ===================================================

    private CustomFontTextView infoText;                                                   // endregion

    // region ========================= constructor ===================================================

    public RetryPopup(Context context, PopupListener listener, String message) {

        // create must run before any findViewById, since it creates the view.
        create(context, R.layout.popup_retry);

        // Assigned before the buttons get their listeners, so it is set before either answer can
        // be clicked.
        this.listener = listener;

        ImageView yesButton = (ImageView) view.findViewById(R.id.popupRetryYes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(true);
            }
        });

        ImageView noButton = (ImageView) view.findViewById(R.id.popupRetryNo);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(false);
            }
        });

        // The message is written once here; the popup offers no way to change it later.
        infoText = (CustomFontTextView) view.findViewById(R.id.popupRetryInfoText);
        infoText.setText(message);

    }                                                     // endregion

}
