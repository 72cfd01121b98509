package com.lorneto.canak101okey.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

/**
 * Level bar: a SeekBar (max 100) that draws a short text, the level number, over the bar at the
 * current progress. Callers keep the progress within 12..88 so the text stays inside the bar, and
 * block dragging with their own touch listener.
 */
public class SeekBarWithText extends SeekBar {

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect textBounds = new Rect();
	private String text = "";

	public SeekBarWithText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SeekBarWithText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// A dark shadow keeps the white text readable over both the track and the thumb.
		textPaint.setShadowLayer(2 * density, 0, 0, Color.BLACK);
		// With a maximum of 100, progress is a percentage of the track width.
		setMax(100);
	}

	/**
	 * Sets the text drawn over the bar and the progress it is drawn at, for example ("7", 50).
	 */
	public void setTextAndProgress(String text, int progress) {
		// A null text becomes "", which onDraw treats as nothing to draw.
		this.text = text != null ? text : "";
		setProgress(progress);
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (text.length() == 0 || getMax() <= 0) {
			return;
		}

		int available = getWidth() - getPaddingLeft() - getPaddingRight();
		// For example, a width of 300 with padding 15 on each side and progress 50 gives x = 15 +
		// 270 * 0.5 = 150.
		float x = getPaddingLeft() + available * (float) getProgress() / getMax();

		// The text is centred on the progress position but never drawn past either edge.
		textPaint.getTextBounds(text, 0, text.length(), textBounds);
		float half = textBounds.width() / 2f;
		// A text wider than the view ends up with x = half, so its left edge is at 0.
		x = Math.max(half, Math.min(getWidth() - half, x));
		// exactCenterY is negative, since the text lies above its baseline. Bounds from -12 to 0
		// give -6, so in a view 40 high y = 26 and the text is centred vertically.
		float y = getHeight() / 2f - textBounds.exactCenterY();

		canvas.drawText(text, x, y, textPaint);
	}
}
