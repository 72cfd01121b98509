/*
 * Shows a rate prompt whose OK button closes it with dismiss(true) and whose close button closes
 * it with dismiss(false); that flag is the only difference between the two buttons.
 */
package com.lorneto.canak101okey.popup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.utility.PopupDialog;

public class RatePopup extends PopupDialog {

    // region ========================= constructor ===================================================

    public RatePopup(Context context, PopupListener listener) {

        // create must run first because it builds the view that both button lookups read.
        create(context, R.layout.popup_rate);

        // Set before the buttons are wired, so it is in place before any click can reach dismiss.
        this.listener = listener;

        ImageView okBUtton = (ImageView) view.findViewById(R.id.rateOk);
        okBUtton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(true);
            }
        });

        ImageView closeButton = (ImageView) view.findViewById(R.id.popupClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(false);
            }
        });

    }                                                             // endregion

}
