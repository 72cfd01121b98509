/*
 * Shows a text message with a close button and an OK button. Close calls dismiss(false), while OK
 * only calls hide(), so the two exits go through different PopupDialog methods.
 */
package com.lorneto.canak101okey.popup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.customviews.CustomFontTextView;
import com.lorneto.canak101okey.customviews.MynetImageView;
import com.lorneto.canak101okey.utility.PopupDialog;

public class MessagePopup extends PopupDialog {

    public MessagePopup(Context context, PopupListener listener, String message) {
        create(context, R.layout.popup_message);
        this.listener = listener;

        ImageView exitButton = (ImageView) view.findViewById(R.id.popupClose);
        MynetImageView continueButton = (MynetImageView) view.findViewById(R.id.ok);

        exitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss(false);
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hide();
            }
        });

        // The message text is set once here and not changed afterward.
        CustomFontTextView messageView = (CustomFontTextView) view.findViewById(R.id.popupMessage);
        messageView.setText(message);
    }

}
