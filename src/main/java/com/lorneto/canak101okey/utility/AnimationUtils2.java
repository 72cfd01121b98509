package com.lorneto.canak101okey.utility;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations for views (view animations, so only the drawing moves, not the layout).
 * The "2" keeps the name apart from android.view.animation.AnimationUtils.
 */
public class AnimationUtils2 {

	/**
	 * BOTTOM_IN, LEFT_OUT and RIGHT_IN are ready-made slides across the parent; X and Y move
	 * along one axis between the given pixel offsets.
	 */
	public enum AnimationType {
		/**
		 * X and Y need offsets, so only the seven-argument animate takes them; the five-argument
		 * one throws for them.
		 */
		BOTTOM_IN, LEFT_OUT, RIGHT_IN, X, Y
	}

	public static void animate(View view, AnimationType type, int duration, Interpolator interpolator) {
		animate(view, type, duration, interpolator, null);
	}

	/**
	 * Runs one of the ready-made slides. An "in" slide makes the view visible first; an "out"
	 * slide keeps the view at its end position until the listener hides it.
	 */
	public static void animate(View view, AnimationType type, int duration, Interpolator interpolator, Animation.AnimationListener listener) {
		// A null view is ignored, so callers may pass the result of a lookup that found nothing.
		if (view == null)
			return;

		TranslateAnimation animation;
		switch (type) {
			case BOTTOM_IN:
				// Starts one parent height below its place and ends where it is laid out.
				animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0);
				view.setVisibility(View.VISIBLE);
				break;
			case RIGHT_IN:
				// Starts one parent width to the right of its place.
				animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
				view.setVisibility(View.VISIBLE);
				break;
			case LEFT_OUT:
				// Ends one parent width to the left; fill-after keeps it drawn there, and its
				// visibility is not changed here.
				animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -1,
						Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
				animation.setFillAfter(true);
				break;
			default:
				throw new IllegalArgumentException(type + " needs start and end offsets");
		}

		start(view, animation, duration, interpolator, listener);
	}

	/**
	 * Moves the view along X or Y from one pixel offset to another (relative to where it is laid
	 * out) and keeps it at the end offset until the animation is cleared.
	 */
	public static void animate(View view, AnimationType type, float from, float to, int duration, Interpolator interpolator, Animation.AnimationListener listener) {
		if (view == null)
			return;

		TranslateAnimation animation;
		// Offsets are in pixels: from 0 to 200 on X draws the view 200 px right of its layout
		// place.
		if (type == AnimationType.X)
			animation = new TranslateAnimation(from, to, 0, 0);
		else if (type == AnimationType.Y)
			animation = new TranslateAnimation(0, 0, from, to);
		else
			throw new IllegalArgumentException(type + " is not an axis");

		animation.setFillAfter(true);
		start(view, animation, duration, interpolator, listener);
	}

	/**
	 * Same as the five-argument animate.
	 */
	public static void animateWithListener(View view, AnimationType type, int duration, Interpolator interpolator, Animation.AnimationListener listener) {
		animate(view, type, duration, interpolator, listener);
	}

	/**
	 * Moves the view by pixel deltas; when the animation ends the view is drawn at its own place
	 * again, so the listener decides what stays visible.
	 */
	public static void translate(View view, int fromX, int toX, int fromY, int toY, int duration, Interpolator interpolator, Animation.AnimationListener listener) {
		if (view == null)
			return;

		start(view, new TranslateAnimation(fromX, toX, fromY, toY), duration, interpolator, listener);
	}

	private static void start(View view, Animation animation, int duration, Interpolator interpolator, Animation.AnimationListener listener) {
		animation.setDuration(duration);
		// A null interpolator keeps the animation's default.
		if (interpolator != null)
			animation.setInterpolator(interpolator);
		if (listener != null)
			animation.setAnimationListener(listener);

		// Replaces any animation still running on the view.
		view.startAnimation(animation);
	}
}
