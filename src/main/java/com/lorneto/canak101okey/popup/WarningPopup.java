package com.lorneto.canak101okey.popup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.customviews.CustomFontTextView;
import com.lorneto.canak101okey.utility.PopupDialog;

/**
 * Question with a confirming button labelled positiveText and a "Vazgeç" button; the listener gets
 * true for the confirming button and false for "Vazgeç", the back key or a tap outside.
 */
public class WarningPopup extends PopupDialog {

	public WarningPopup(Context context, PopupListener listener, String message, String positiveText) {
		// create must run before any findViewById, since it creates the view.
		create(context, R.layout.popup_warning);

		// The inherited listener receives the true or false that each dismiss call passes.
		this.listener = listener;

		CustomFontTextView messageText = (CustomFontTextView) view.findViewById(R.id.popupWarningMessage);
		messageText.setText(message);

		CustomFontTextView positiveLabel = (CustomFontTextView) view.findViewById(R.id.popupWarningPositiveText);
		// The label is a view separate from the confirming ImageView, so popup_warning must have
		// both ids.
		positiveLabel.setText(positiveText);

		ImageView positiveButton = (ImageView) view.findViewById(R.id.popupWarningPositive);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(true);
			}
		});

		ImageView negativeButton = (ImageView) view.findViewById(R.id.popupWarningNegative);
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(false);
			}
		});
	}

	/**
	 * Closes the popup as if "Vazgeç" was chosen.
	 */
	public void dismiss() {
		dismiss(false);
	}
}
