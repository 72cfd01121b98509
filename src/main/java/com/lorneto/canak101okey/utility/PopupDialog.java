/*
 * Shows an inflated layout in a full-screen translucent dialog with a 300 ms fade in and out. A
 * PopupListener is told when the popup was shown, when it was dismissed and with which yes/no
 * result. create must run before any other method, because it builds the dialog, view, handler and
 * animations. The animating flag, set by both fades, stops back presses, hide and dismiss from
 * restarting a fade midway. The end of the fade-out is what actually dismisses the dialog, which
 * then fires the delayed listener callbacks.
 */
package com.lorneto.canak101okey.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.popup.PopupListener;

public class PopupDialog {
	Context context;
	private boolean animating = false;
	/**
	 * Last value passed to dismiss(boolean). It is reported through onResult only once hasResult
	 * is set, so a plain hide() reports no result.
	 */
	private boolean result = false;
	private boolean hasResult = false;
	
	private Dialog dialog;
	
	private Animation showAnimation;
	private Animation hideAnimation;
	
	public PopupListener listener;
	
	public View view;
	private Handler handler;
	
	public void create(Context context, int popupResId) {
		dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.context = context;
		
		LayoutInflater infalter = LayoutInflater.from(context);
		view = infalter.inflate(popupResId, null);
		
		dialog.setContentView(view);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(final DialogInterface dialogInterface) {
				// The callbacks run 300 ms after the dialog goes away. The handler field is
				// assigned later in create, which works because this code only runs on dismissal.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onDismissed(dialogInterface);
						}
						if (hasResult && listener != null) {
							listener.onResult(result);
						}
					}
				}, 300);
			}
		});
		
		handler = new Handler();

		setupListeners();
		createAnimations();
	}

	public boolean isShowing(){
		return dialog.isShowing();
	}
	
	/**
	 * context must be an Activity. The cast sits in the inner try, so if it fails the dialog is
	 * not shown, but onShown still fires after 300 ms.
	 */
	public void show() {
		try {
			view.startAnimation(showAnimation);
			try {
				if(!dialog.isShowing() && !((Activity)context).isFinishing()){
					// The window is non-focusable while show() runs and focusable again right
					// after, and the activity's system UI visibility is copied onto the dialog
					// first, so the dialog takes the activity's system UI flags.
					dialog.getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
							WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	
					syncSystemUiVisibility();
					dialog.show();
					dialog.getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onShown();
					}
				}
			}, 300);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void hide() {
		if (!animating) {
			view.startAnimation(hideAnimation);
		}
	}
	
	/**
	 * The result is recorded even while a fade runs. In that case no new fade starts, and the
	 * result is reported whenever the dialog is later dismissed.
	 */
	public void dismiss(boolean result) {
		this.hasResult = true;
		this.result = result;
		
		if (!animating) {
			view.startAnimation(hideAnimation);
		}
	}
	
	private void setupListeners() {
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
				// While a fade runs, the back key is not consumed here, so the dialog's default
				// back handling applies.
				if (i == KeyEvent.KEYCODE_BACK && !animating) {
					dismiss(false);
					return true;
				} else {
					return false;
				}
			}
		});
		// A tap anywhere on the root view closes the popup with a false result. Child views that
		// handle their own clicks do not reach this listener.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss(false);
			}
		});
	}
	
	private void createAnimations() {
		showAnimation = new AlphaAnimation(0f, 1f);
		showAnimation.setDuration(300);
		showAnimation.setInterpolator(new AccelerateInterpolator());
		showAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				animating = false;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) { }
		});
		
		hideAnimation = new AlphaAnimation(1f, 0f);
		hideAnimation.setDuration(300);
		hideAnimation.setInterpolator(new DecelerateInterpolator());
		hideAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				animating = false;
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) { }
		});
	}

	@SuppressLint("NewApi")
	private void syncSystemUiVisibility() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//noinspection deprecation
			dialog.getWindow().getDecorView().setSystemUiVisibility(
				SplashActivity.getInstance().getWindow().getDecorView().getSystemUiVisibility()
			);
		}
	}
}
