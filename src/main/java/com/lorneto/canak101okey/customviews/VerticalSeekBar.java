package com.lorneto.canak101okey.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * SeekBar turned upright: the minimum is at the bottom and the maximum at the top. The bar is
 * measured and drawn as a horizontal SeekBar rotated by -90 degrees, and touches are mapped from
 * the vertical position. The change listener receives this bar itself, so listeners can tell
 * several bars apart by id.
 */
public class VerticalSeekBar extends SeekBar {

	/**
	 * Kept here because onTouchEvent calls the tracking callbacks itself.
	 */
	private OnSeekBarChangeListener changeListener;

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The horizontal bar underneath is laid out with width and height swapped.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measured with the specs swapped and the result swapped back, so the bar's length becomes
		// the view's height.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		// With the turn and the shift together, bar point (x, y) lands at (y, height - x): the
		// bar's start (0, 0) is at the bottom left and its end at the top.
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		changeListener = l;
		super.setOnSeekBarChangeListener(l);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// The horizontal SeekBar places its thumb along getWidth(), the short side here, so the
		// thumb and track are placed again for the rotated size.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled bar takes no touches, so they go to the views behind it.
		if (!isEnabled()) {
			return false;
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				setPressed(true);
				if (getParent() != null) {
					// Stops a scrolling parent from taking over a vertical drag.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				if (changeListener != null) {
					changeListener.onStartTrackingTouch(this);
				}
				setProgressFromY(event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				setProgressFromY(event.getY());
				break;
			case MotionEvent.ACTION_UP:
				setProgressFromY(event.getY());
				setPressed(false);
				if (changeListener != null) {
					changeListener.onStopTrackingTouch(this);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				setPressed(false);
				if (changeListener != null) {
					changeListener.onStopTrackingTouch(this);
				}
				break;
		}
		// Returning true keeps the rest of the gesture coming to this view, also for actions not
		// handled above.
		return true;
	}

	/**
	 * The rotated track runs from paddingLeft above the bottom edge to paddingRight below the top
	 * edge; a touch at the bottom gives 0 and one at the top gives getMax().
	 */
	private void setProgressFromY(float y) {
		// After the turn, the horizontal bar's left and right padding become the bottom and top
		// insets.
		int length = getHeight() - getPaddingLeft() - getPaddingRight();
		if (length <= 0) {
			return;
		}
		float fromBottom = getHeight() - y - getPaddingLeft();
		// For example, a height of 300 with padding 15 at each end gives a length of 270; a touch
		// at y = 150 is 135 above the track's start, which is progress 50 of 100. Touches beyond
		// either end are clamped.
		int progress = Math.round(getMax() * fromBottom / length);
		setProgress(Math.max(0, Math.min(getMax(), progress)));
	}
}
