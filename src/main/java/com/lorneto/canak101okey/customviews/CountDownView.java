package com.lorneto.canak101okey.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Turn timer of a seat. It draws the time left as an arc that shrinks clockwise, or as a bar that
 * shrinks to the left when the view is at least twice as wide as it is high, turning from green
 * to yellow to red. At zero it tells its {@link CountDownListener}.
 * <p>
 * Durations are in seconds, as GameConstants holds the turn times. The count runs on the main
 * looper.
 */
public class CountDownView extends View {

	/**
	 * Only the redraw rate: the time left is read from the clock, so a late tick loses no time.
	 */
	private static final int TICK_MS = 50;

	private static final int COLOR_TRACK = Color.parseColor("#55000000");
	private static final int COLOR_PLENTY = Color.parseColor("#4CAF50");
	private static final int COLOR_HALF = Color.parseColor("#FFC107");
	private static final int COLOR_LOW = Color.parseColor("#F44336");

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();

	private CountDownListener listener;
	/** Whether the empty track is drawn behind the time left, also while the timer is idle. */
	private boolean shouldDrawDefault = true;

	/**
	 * All three are milliseconds. duration is the full time the fraction is taken of, remaining
	 * runs down to 0, and lastTick is the uptime remaining was last brought up to date at.
	 */
	private long duration = 0;
	private long remaining = 0;
	private long lastTick = 0;
	private boolean running = false;

	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			tick();
		}
	};

	public CountDownView(Context context) {
		super(context);
		initPaints();
	}

	public CountDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaints();
	}

	private void initPaints() {
		trackPaint.setColor(COLOR_TRACK);
		progressPaint.setColor(COLOR_PLENTY);
	}

	public void setChronometerListener(CountDownListener listener) {
		this.listener = listener;
	}

	public void setShouldDrawDefault(boolean shouldDrawDefault) {
		this.shouldDrawDefault = shouldDrawDefault;
		invalidate();
	}

	/**
	 * Starts counting down the given number of seconds from the full time.
	 */
	public void start(int seconds) {
		// Any tick still posted is removed first, so two tickers never run at once.
		halt();
		// Negative seconds count as 0, and then resume does nothing and the idle timer shows. For
		// example, 15 gives 15000 ms.
		duration = Math.max(0, seconds) * 1000L;
		remaining = duration;
		resume();
		invalidate();
	}

	/**
	 * Goes on counting from where pause left off; does nothing once the time is used up.
	 */
	public void resume() {
		if (running || remaining <= 0) {
			return;
		}

		running = true;
		// uptimeMillis only moves forward, so setting the wall clock does not change the count.
		lastTick = SystemClock.uptimeMillis();
		handler.postDelayed(ticker, TICK_MS);
	}

	/**
	 * Holds the count; resume goes on from here.
	 */
	public void pause() {
		if (!running) {
			return;
		}

		// The time since the last tick is taken off before halting, so pausing loses none of it.
		advance();
		halt();
		invalidate();
	}

	/**
	 * Cuts the time left down to the given number of seconds, if more is left.
	 */
	public void shortenTo(int seconds) {
		if (running) {
			// The time left is brought up to date first, so the limit is compared with what is
			// really left.
			advance();
		}

		long limit = Math.max(0, seconds) * 1000L;
		if (remaining > limit) {
			remaining = limit;
			invalidate();
		}
	}

	/**
	 * Ends the count without telling the listener; nothing is left to resume.
	 */
	public void stop() {
		halt();
		remaining = 0;
		invalidate();
	}

	/**
	 * Ends the count and forgets its duration, leaving the idle timer.
	 */
	public void reset() {
		stop();
		duration = 0;
	}

	/**
	 * remaining and lastTick are kept; resume sets lastTick again, so time spent paused is not
	 * counted.
	 */
	private void halt() {
		running = false;
		handler.removeCallbacks(ticker);
	}

	private void advance() {
		long now = SystemClock.uptimeMillis();
		remaining = Math.max(0, remaining - (now - lastTick));
		lastTick = now;
	}

	private void tick() {
		if (!running) {
			return;
		}

		advance();
		invalidate();

		if (remaining > 0) {
			handler.postDelayed(ticker, TICK_MS);
			return;
		}

		// The count is over before the listener runs, so the listener may start the next one.
		running = false;
		if (listener != null) {
			listener.onCountDownFinished(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The time left is kept and no tick stays posted on the main looper; reattaching does not
		// resume by itself.
		pause();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}

		// The idle timer (duration 0) gives 0. For example, 9000 of 15000 ms gives 0.6 and is
		// green; 3000 gives 0.2 and is red.
		float fraction = duration > 0 ? (float) remaining / duration : 0f;
		if (fraction > 0.5f) {
			progressPaint.setColor(COLOR_PLENTY);
		} else if (fraction > 0.25f) {
			progressPaint.setColor(COLOR_HALF);
		} else {
			progressPaint.setColor(COLOR_LOW);
		}

		float density = getResources().getDisplayMetrics().density;

		// A 200 x 40 area gets the bar; a 60 x 60 area gets the ring.
		if (width >= 2 * height) {
			// Bar along the bottom edge
			float thickness = Math.min(height, 6 * density);
			float left = getPaddingLeft();
			float bottom = getPaddingTop() + height;

			trackPaint.setStyle(Paint.Style.FILL);
			progressPaint.setStyle(Paint.Style.FILL);

			if (shouldDrawDefault) {
				canvas.drawRect(left, bottom - thickness, left + width, bottom, trackPaint);
			}
			if (remaining > 0) {
				canvas.drawRect(left, bottom - thickness, left + width * fraction, bottom, progressPaint);
			}
		} else {
			// Ring starting at the top
			float stroke = Math.max(3 * density, Math.min(width, height) / 12f);
			// The stroke is centred on the oval's edge, so shrinking the oval by one stroke keeps
			// half a stroke inside on each side.
			float size = Math.min(width, height) - stroke;
			float left = getPaddingLeft() + (width - size) / 2f;
			float top = getPaddingTop() + (height - size) / 2f;
			bounds.set(left, top, left + size, top + size);

			trackPaint.setStyle(Paint.Style.STROKE);
			trackPaint.setStrokeWidth(stroke);
			progressPaint.setStyle(Paint.Style.STROKE);
			progressPaint.setStrokeWidth(stroke);
			progressPaint.setStrokeCap(Paint.Cap.ROUND);

			if (shouldDrawDefault) {
				canvas.drawOval(bounds, trackPaint);
			}
			if (remaining > 0) {
				// -90 degrees is twelve o'clock; the sweep runs clockwise in proportion to the
				// time left.
				canvas.drawArc(bounds, -90f, 360f * fraction, false, progressPaint);
			}
		}
	}
}
