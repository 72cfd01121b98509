package com.lorneto.canak101okey.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Title text of the permissions popup. The code only sets its text, so it is a plain TextView
 * with the default font.
 */
public class PurchaseText extends TextView {

	/**
	 * Inflated from layouts only; text size and colour come from the layout attributes.
	 */
	public PurchaseText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PurchaseText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
