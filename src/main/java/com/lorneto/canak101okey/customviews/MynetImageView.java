package com.lorneto.canak101okey.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView used for tappable icons and buttons. The code only uses ImageView members on it.
 */
public class MynetImageView extends ImageView {

	/**
	 * Only the layout constructors exist, so it can be inflated but not built from a Context
	 * alone.
	 */
	public MynetImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MynetImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
