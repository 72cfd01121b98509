package com.lorneto.canak101okey.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText for the lobby search box and the game screen inputs. It keeps the default font, like
 * CustomFontTextView.
 */
public class CustomFontEditText extends EditText {

	/**
	 * Only the layout constructors exist, so it is inflated from XML and cannot be built from a
	 * Context alone.
	 */
	public CustomFontEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomFontEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
