package com.lorneto.canak101okey.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for the app's labels and values. It keeps the default font: nothing in the code asks
 * for another typeface, and the app ships no font file.
 */
public class CustomFontTextView extends TextView {

	/**
	 * Only the layout constructors exist; nothing here touches the typeface, so the layout and
	 * theme decide the text style.
	 */
	public CustomFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
