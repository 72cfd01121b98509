/*
 * Measures as a TextView with the width and height specs swapped, then draws the text layout
 * turned a quarter turn so it reads bottom to top.
 */
package com.lorneto.canak101okey.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView written upwards (turned 90 degrees counter-clockwise), for labels standing beside the
 * side seats. Width and height are swapped when measuring.
 */
public class RotatedTextView extends TextView {

	public RotatedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RotatedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The text wraps against the available height; swapping the measured size back makes the
		// view tall and narrow.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getLayout() == null) {
			return;
		}

		getPaint().setColor(getCurrentTextColor());
		getPaint().drawableState = getDrawableState();

		canvas.save();
		// After moving to the bottom-left corner and rotating, the layout's x axis runs up the
		// view.
		canvas.translate(0, getHeight());
		canvas.rotate(-90);
		canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
		getLayout().draw(canvas);
		canvas.restore();
	}
}
