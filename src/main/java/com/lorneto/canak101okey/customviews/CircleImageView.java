package com.lorneto.canak101okey.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image clipped to the largest circle fitting inside its padding. Any
 * drawable works (a resource, or a bitmap set by an image loader), since only the drawing is
 * clipped.
 */
public class CircleImageView extends ImageView {

	private final Path clipPath = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// ImageView draws nothing without a drawable either, so returning early only skips setting
		// up the clip.
		if (getDrawable() == null) {
			return;
		}
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int width = getWidth() - left - getPaddingRight();
		int height = getHeight() - top - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		// The circle fits the shorter side of the padded area: a 100 x 60 area gives radius 30,
		// centred at (50, 30) past the padding.
		float radius = Math.min(width, height) / 2f;
		// One Path is reused on every draw instead of a new one being allocated.
		clipPath.reset();
		clipPath.addCircle(left + width / 2f, top + height / 2f, radius, Path.Direction.CW);

		// restoreToCount drops the clip again, so drawing after this view's content is not cut to
		// the circle.
		int saveCount = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
