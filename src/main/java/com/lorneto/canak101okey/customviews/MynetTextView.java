package com.lorneto.canak101okey.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView used by the chat, friends and popup screens. Besides the layout constructors it is
 * created in code with a Context alone (placeholder and info texts). It keeps the default font.
 */
public class MynetTextView extends TextView {

	/**
	 * All three constructors pass straight to TextView, so text style comes from the layout, the
	 * theme or the defaults.
	 */
	public MynetTextView(Context context) {
		super(context);
	}

	public MynetTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MynetTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
