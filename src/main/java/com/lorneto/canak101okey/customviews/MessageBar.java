/*
 * Shows queued messages one at a time in a bar attached to the activity's content view, sliding it
 * in and out with 600 ms animations. show displays the first entry of the caller's list and posts
 * hideRunnable after displayDuration. hideRunnable slides the bar out, hides it, removes that
 * entry from the same list and calls show again while entries remain. The list is kept by
 * reference, so the caller's list is consumed. The context must be an Activity, or the
 * constructor's casts fail.
 */
package com.lorneto.canak101okey.customviews;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.models.MessageType;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.List;

public class MessageBar {
	private TextView messageText;
	private Handler handler;

	private View animContainer;
	private boolean visible = false;
	private int displayDuration = 2500;
	private int gravity = Gravity.TOP;

	private List<MessageType> messages;

	public MessageBar(Context context) {
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		ViewGroup parent = (ViewGroup) ((Activity) context)
				.findViewById(android.R.id.content);
		// With a non-null root, inflate attaches the layout to the content view and returns that
		// root, so bindViews searches the whole content view.
		bindViews(inflater.inflate(R.layout.newmb__messagebar, parent));
	}

	// Only top and bottom placement are accepted
	private void setGravity(int gravity) {
		// Any other value leaves the earlier gravity and layout unchanged.
		if (Gravity.TOP == gravity || Gravity.BOTTOM == gravity) {
			this.gravity = gravity;
			((LinearLayout) animContainer).setGravity(this.gravity
					| Gravity.CENTER_HORIZONTAL);
		}
	}

	public boolean isVisible() {
		return visible;
	}

	private void bindViews(View v) {
		try {
			animContainer = v.findViewById(R.id.mbAnimContainer);
			// Kept gone until show's animation starts.
			animContainer.setVisibility(View.GONE);
			messageText = (TextView) v.findViewById(R.id.mbMessage);
			handler = new Handler();

			((LinearLayout) animContainer).setGravity(gravity
					| Gravity.CENTER_HORIZONTAL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			int h = messageText.getMeasuredHeight();
			ObjectAnimator a;
			if (gravity == Gravity.TOP) {
				// With one value, ObjectAnimator starts from the current translation; for h = 40
				// at the top, the bar moves from 0 to -40.
				a = ObjectAnimator.ofFloat(animContainer, "translationY", -h);
			} else {
				a = ObjectAnimator.ofFloat(animContainer, "translationY", -h,
						h);
			}
			a.setDuration(600);
			a.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					hide();
					// Drop the shown message and continue with the next queued one
					synchronized (messages) {
						try {
							// On an empty list the exception is only printed, and the finally
							// block still checks the size.
							messages.remove(0);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (messages.size() > 0) {
								show(messages);
							}
						}
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});
			a.start();
		}
	};

	public void show(List<MessageType> messages) {
		this.messages = messages;
		// An empty list throws here, since entry 0 is read directly.
		this.setGravity(this.messages.get(0).getGravity());
		messageText.setText(this.messages.get(0).getMessage());
		// The height is measured again because the text just changed.
		measureMessage();
		int h = messageText.getMeasuredHeight();
		ObjectAnimator a;
		if (gravity == Gravity.TOP) {
			a = ObjectAnimator.ofFloat(animContainer, "translationY", -h, 0);
		} else {
			// For bottom placement with h = 40, the bar moves from 40 to -40.
			a = ObjectAnimator.ofFloat(animContainer, "translationY", h, -h);
		}
		a.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				animContainer.setVisibility(View.VISIBLE);
				visible = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		a.setDuration(600);
		a.start();
		// Each show posts hideRunnable once, and hideRunnable calls show again, chaining the
		// queue.
		handler.postDelayed(hideRunnable, displayDuration);
	}

	private void measureMessage() {
		View messageContainer = (View) messageText.getParent();
		// For a 480 px container with 16 px padding on each side, pw = 448, and AT_MOST lets the
		// text wrap within it.
		int pw = messageContainer.getMeasuredWidth()
				- messageContainer.getPaddingLeft()
				- messageContainer.getPaddingRight();
		int pwSpec = View.MeasureSpec.makeMeasureSpec(pw,
				View.MeasureSpec.AT_MOST);
		// Mode 0 is UNSPECIFIED, so the height is left free.
		int phSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
		messageText.measure(pwSpec, phSpec);
	}

	public void hide() {
		visible = false;
		if (animContainer != null) {
			animContainer.setVisibility(View.GONE);
		}
	}

}
