package com.lorneto.canak101okey.customviews;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * A tool tip built step by step and shown over the activity: an overlay over the whole content
 * frame (android.R.id.content) holding the content view in a rounded bubble next to the anchor.
 *
 * Positions: 0 above the anchor, 1 below it, 2 to its left, 3 to its right; the bubble is centred
 * on the anchor along the other axis and kept inside the screen. Without an anchor, or with one
 * not laid out yet, the bubble is centred. An anchor that is not shown gets no tip.
 */
public class CustomDialog {

	/**
	 * Any other value is placed as POSITION_TOP.
	 */
	private static final int POSITION_TOP = 0;
	private static final int POSITION_BOTTOM = 1;
	private static final int POSITION_LEFT = 2;
	private static final int POSITION_RIGHT = 3;

	private final Activity activity;
	private View contentView;
	private View anchorView;
	private int position = POSITION_TOP;
	private int backgroundColor = 0xFF1976D2;
	/**
	 * ARGB; 0 is fully transparent, so by default the screen below shows through unchanged.
	 */
	private int overlayColor = 0;
	/**
	 * In dp; they are turned into pixels in placeBubble.
	 */
	private int offsetX, offsetY;
	private boolean dismissOnOutsideTouch = true;
	private boolean blockTouches = false;

	/**
	 * A duration of 0 means no fade on show and an immediate close on dismiss.
	 */
	private int showDuration, hideDuration;
	private float showFromAlpha, showToAlpha, hideFromAlpha, hideToAlpha;

	private FrameLayout overlay;
	private FrameLayout bubble;
	/**
	 * Set while the hide fade runs, so a second dismiss does not start another fade.
	 */
	private boolean dismissing = false;

	public CustomDialog(Activity activity) {
		this.activity = activity;
	}

	public CustomDialog withContentView(View contentView) {
		this.contentView = contentView;
		return this;
	}

	public CustomDialog withPosition(int position) {
		this.position = position;
		return this;
	}

	public CustomDialog withBackgroundColor(int color) {
		this.backgroundColor = color;
		return this;
	}

	public CustomDialog withAnchorView(View anchorView) {
		this.anchorView = anchorView;
		return this;
	}

	/**
	 * A fade from one alpha to the other over the given milliseconds when shown.
	 */
	public CustomDialog withShowAnimation(int duration, float fromAlpha, float toAlpha) {
		this.showDuration = duration;
		this.showFromAlpha = fromAlpha;
		this.showToAlpha = toAlpha;
		return this;
	}

	/**
	 * A fade from one alpha to the other over the given milliseconds on dismiss(); close() skips
	 * it.
	 */
	public CustomDialog withHideAnimation(int duration, float fromAlpha, float toAlpha) {
		this.hideDuration = duration;
		this.hideFromAlpha = fromAlpha;
		this.hideToAlpha = toAlpha;
		return this;
	}

	/**
	 * A touch that starts outside the bubble dismisses the tip.
	 */
	public CustomDialog dismissOnOutsideTouch(boolean dismiss) {
		this.dismissOnOutsideTouch = dismiss;
		return this;
	}

	/**
	 * With false, touches outside the bubble still reach the screen below the overlay.
	 */
	public CustomDialog blockTouches(boolean block) {
		this.blockTouches = block;
		return this;
	}

	/**
	 * The gap from the anchor, in dp: x for left and right positions, y for top and bottom.
	 */
	public CustomDialog withOffset(int x, int y) {
		this.offsetX = x;
		this.offsetY = y;
		return this;
	}

	public CustomDialog withOverlayColor(int color) {
		this.overlayColor = color;
		return this;
	}

	/**
	 * Must run on the UI thread. Returns this dialog, also when nothing could be shown.
	 */
	public CustomDialog show() {
		// A non-null overlay means the tip is already shown, so a second show does nothing until
		// close.
		if (overlay != null || activity == null || activity.isFinishing() || contentView == null)
			return this;
		if (anchorView != null && !anchorView.isShown())
			return this;
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		if (root == null)
			return this;

		float density = activity.getResources().getDisplayMetrics().density;

		overlay = new FrameLayout(activity) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				// Touches inside the bubble are taken by the bubble itself and do not get here.
				if (event.getAction() == MotionEvent.ACTION_DOWN && dismissOnOutsideTouch)
					dismiss();
				// With false the touch falls through to the views below, and the overlay gets no
				// more events of that gesture.
				return blockTouches;
			}
		};
		overlay.setBackgroundColor(overlayColor);

		final int maxWidth = Math.round(280 * density);
		bubble = new FrameLayout(activity) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// A long text wraps at 280dp instead of running across the screen.
				if (MeasureSpec.getSize(widthMeasureSpec) > maxWidth)
					widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		};
		GradientDrawable background = new GradientDrawable();
		background.setColor(backgroundColor);
		background.setCornerRadius(6 * density);
		bubble.setBackgroundDrawable(background);
		int padding = Math.round(8 * density);
		bubble.setPadding(padding, padding, padding, padding);
		// A clickable bubble takes touches inside it, so they never reach the overlay or dismiss
		// the tip.
		bubble.setClickable(true);
		// A view can have only one parent, so the content view is taken off its previous one
		// before it is added here.
		if (contentView.getParent() instanceof ViewGroup)
			((ViewGroup) contentView.getParent()).removeView(contentView);
		bubble.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Until it is placed, the bubble is invisible so it does not flash at the top left corner.
		bubble.setVisibility(View.INVISIBLE);

		overlay.addView(bubble, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Added last to the content frame, so it is drawn over all the activity's views.
		root.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Posted so that it runs after layout, when the overlay and the bubble have the sizes
		// placeBubble needs.
		overlay.post(new Runnable() {
			@Override
			public void run() {
				// close() may have run before this post.
				if (overlay == null || bubble == null)
					return;
				placeBubble();
				bubble.setVisibility(View.VISIBLE);
				if (showDuration > 0) {
					AlphaAnimation fade = new AlphaAnimation(showFromAlpha, showToAlpha);
					fade.setDuration(showDuration);
					overlay.startAnimation(fade);
				}
			}
		});
		return this;
	}

	/**
	 * Fades out with the hide animation, then removes the tip. Does nothing when not shown.
	 */
	public void dismiss() {
		if (overlay == null || dismissing)
			return;
		if (hideDuration <= 0) {
			close();
			return;
		}

		dismissing = true;
		AlphaAnimation fade = new AlphaAnimation(hideFromAlpha, hideToAlpha);
		fade.setDuration(hideDuration);
		// Keeps the end alpha until removal, so the tip does not flash back to full opacity before
		// close runs.
		fade.setFillAfter(true);
		fade.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Removing a view inside its own animation callback is not safe, so it is posted.
				if (overlay != null) {
					overlay.post(new Runnable() {
						@Override
						public void run() {
							close();
						}
					});
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		overlay.startAnimation(fade);
	}

	/**
	 * Removes the tip at once. Does nothing when not shown.
	 */
	public void close() {
		if (overlay == null)
			return;

		overlay.clearAnimation();
		if (overlay.getParent() instanceof ViewGroup)
			((ViewGroup) overlay.getParent()).removeView(overlay);
		if (bubble != null)
			bubble.removeAllViews();
		overlay = null;
		bubble = null;
		// After this the dialog can be shown again.
		dismissing = false;
	}

	private void placeBubble() {
		float density = activity.getResources().getDisplayMetrics().density;
		int overlayWidth = overlay.getWidth();
		int overlayHeight = overlay.getHeight();
		int width = bubble.getWidth();
		int height = bubble.getHeight();

		float x = (overlayWidth - width) / 2f;
		float y = (overlayHeight - height) / 2f;

		if (anchorView != null && anchorView.getWidth() > 0 && anchorView.getHeight() > 0) {
			int[] anchorOnScreen = new int[2];
			int[] overlayOnScreen = new int[2];
			anchorView.getLocationOnScreen(anchorOnScreen);
			overlay.getLocationOnScreen(overlayOnScreen);
			// Both are screen positions, so the difference is the anchor's place inside the
			// overlay: an anchor at (300, 500) and the overlay at (0, 80) give (300, 420).
			float left = anchorOnScreen[0] - overlayOnScreen[0];
			float top = anchorOnScreen[1] - overlayOnScreen[1];
			float centerX = left + anchorView.getWidth() / 2f;
			float centerY = top + anchorView.getHeight() / 2f;
			float gapX = offsetX * density;
			float gapY = offsetY * density;

			switch (position) {
				case POSITION_BOTTOM:
					x = centerX - width / 2f;
					y = top + anchorView.getHeight() + gapY;
					break;
				case POSITION_LEFT:
					x = left - width - gapX;
					y = centerY - height / 2f;
					break;
				case POSITION_RIGHT:
					x = left + anchorView.getWidth() + gapX;
					y = centerY - height / 2f;
					break;
				case POSITION_TOP:
				default:
					x = centerX - width / 2f;
					// For example, top 420, a bubble 100 high and a gap of 8 dp at density 2 give
					// y = 420 - 100 - 16 = 304.
					y = top - height - gapY;
					break;
			}
		}

		// Keeps the bubble inside the overlay: with an overlay 1080 wide and a bubble 300 wide, x
		// = 900 becomes 780 and -20 becomes 0. A bubble wider than the overlay starts at 0.
		x = Math.max(0, Math.min(x, overlayWidth - width));
		y = Math.max(0, Math.min(y, overlayHeight - height));
		bubble.setX(x);
		bubble.setY(y);
	}
}
