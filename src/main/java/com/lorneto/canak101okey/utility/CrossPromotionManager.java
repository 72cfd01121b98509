package com.lorneto.canak101okey.utility;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.listeners.ViewUpdater;
import com.lorneto.canak101okey.models.InitialDataItem;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Fills the main menu's cross-promotion box (R.id.flCrossPromotion) from the login data's
 * crossPromotion: its image, placed and sized by the container values (given for a design screen
 * of screenWidth x screenHeight), and a countdown of expiredTime milliseconds that the
 * ViewUpdater shows, writes and hides. A tap runs the promotion's action; "openAds" shows the
 * interstitial ad.
 *
 * An "openAds" promotion stays hidden until an ad is loaded: InterstitialAdManager calls
 * playAnimation on the first load. Any other promotion shows at once.
 */
public class CrossPromotionManager {

	private static final String TAG = "CrossPromotionManager";

	private final Activity activity;
	private final ViewUpdater updater;
	/**
	 * Bound to the thread that builds the manager, the UI thread, so ticks can touch the views.
	 */
	private final Handler handler = new Handler();

	private InitialDataItem.InitialData.CrossPromotion promotion;
	private FrameLayout container;
	private TextView timerText;
	private long endTime;

	public CrossPromotionManager(Activity activity, ViewUpdater updater) {
		this.activity = activity;
		this.updater = updater;

		if (activity == null)
			return;
		container = (FrameLayout) activity.findViewById(R.id.flCrossPromotion);
		if (container == null)
			return;

		if (InitialTask.initialData != null && InitialTask.initialData.data != null)
			promotion = InitialTask.initialData.data.crossPromotion;
		if (promotion == null || promotion.getType() == null) {
			// No promotion or no type hides the box; runAction relies on type not being null.
			container.setVisibility(View.GONE);
			return;
		}

		buildViews();
		// The countdown starts before the box shows, so an openAds box waiting for its ad already
		// counts down.
		startCountdown();

		if (!promotion.getType().equals("openAds") || InterstitialAdManager.getInstance().isAdLoaded()) {
			playAnimation();
		} else {
			// INVISIBLE keeps the box's space in the layout until playAnimation shows it.
			container.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Shows the box with a short pulse.
	 */
	public void playAnimation() {
		if (container == null || promotion == null)
			return;

		container.setVisibility(View.VISIBLE);
		AnimatorSet pulse = new AnimatorSet();
		// Scale overshoots to 1.1 and settles at 1 while fading in, all over 600 ms.
		pulse.playTogether(ObjectAnimator.ofFloat(container, "scaleX", 0.6f, 1.1f, 1f),
				ObjectAnimator.ofFloat(container, "scaleY", 0.6f, 1.1f, 1f),
				ObjectAnimator.ofFloat(container, "alpha", 0f, 1f));
		pulse.setDuration(600);
		pulse.start();
	}

	private void buildViews() {
		// Clears the views a previous manager put here; that manager's tick then finds its timer
		// detached and stops.
		container.removeAllViews();
		placeContainer();

		ImageView image = new ImageView(activity);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		container.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		String imageName = promotion.getImage();
		// A name that is neither a URL nor one of the three drawables leaves the image empty.
		if (imageName != null) {
			if (imageName.contains("http")) {
				AvatarLoader.displayUrl(imageName, image);
			} else if (imageName.equals("cross_popup_fb")) {
				image.setImageResource(R.drawable.cross_popup_fb);
			} else if (imageName.equals("cross_popup_yuzbir")) {
				image.setImageResource(R.drawable.cross_popup_yuzbir);
			} else if (imageName.equals("cross_popup_golden")) {
				image.setImageResource(R.drawable.cross_popup_golden);
			}
		}

		timerText = new TextView(activity);
		// Alpha 0x99 is black at about 60% opacity, so the image shows through behind the time.
		timerText.setBackgroundColor(Color.parseColor("#99000000"));
		timerText.setTextColor(Color.WHITE);
		timerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		timerText.setGravity(Gravity.CENTER);
		// Hidden until startCountdown has the updater show it.
		timerText.setVisibility(View.GONE);
		container.addView(timerText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		// The whole box takes the tap, not only the image.
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runAction();
			}
		});
	}

	/**
	 * Without a design size or a container size, the layout's own size and place are kept.
	 */
	private void placeContainer() {
		if (promotion.getScreenWidth() <= 0 || promotion.getScreenHeight() <= 0
				|| promotion.getContainerWidth() <= 0 || promotion.getContainerHeight() <= 0)
			return;
		// Only a FrameLayout parent's params carry this gravity and these margins.
		if (!(container.getLayoutParams() instanceof FrameLayout.LayoutParams))
			return;

		// Example: with a scale of 1.5, a 200 x 100 container with left 20 and bottom 10 becomes
		// 300 x 150 with margins 30 and 15.
		float scale = new ScreenScaler(activity, promotion.getScreenWidth(), promotion.getScreenHeight()).scale;
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
		params.width = Math.round(promotion.getContainerWidth() * scale);
		params.height = Math.round(promotion.getContainerHeight() * scale);
		// Anchored bottom left; the layout's own gravity and right margin are replaced.
		params.gravity = Gravity.BOTTOM | Gravity.LEFT;
		params.leftMargin = Math.round(promotion.getContainerLeft() * scale);
		params.rightMargin = 0;
		params.bottomMargin = Math.round(promotion.getContainerBottom() * scale);
		container.setLayoutParams(params);
	}

	/**
	 * A positive expiredTime is the time left in milliseconds; the updater writes what is left
	 * back after each tick, so the next menu visit goes on from there. -1 means no countdown.
	 */
	private void startCountdown() {
		// A value of 0 or -1 leaves the timer hidden and posts no tick.
		if (promotion.getExpiredTime() <= 0)
			return;

		// elapsedRealtime does not jump when the wall clock is changed, and it keeps counting
		// during sleep.
		endTime = SystemClock.elapsedRealtime() + promotion.getExpiredTime();
		updater.showText(timerText);
		updater.animateText(timerText, promotion.getExpiredTime());
		// The first tick comes after one second; animateText has already shown the starting time.
		handler.postDelayed(tick, 1000);
	}

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Stops once the menu's view is gone or a newer manager has refilled the box.
			if (activity.isFinishing() || timerText.getParent() != container || !ViewCompat.isAttachedToWindow(container))
				return;

			// Worked out from endTime on each tick, so late ticks do not add up to drift.
			long left = endTime - SystemClock.elapsedRealtime();
			if (left <= 0) {
				// No further tick is posted once the time has run out.
				updater.hideText(timerText);
			} else {
				updater.animateText(timerText, left);
				handler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * The types are those of the PopupCross entries, plus "openAds".
	 */
	private void runAction() {
		String type = promotion.getType();
		GameUtils.playClickSound();

		// type was checked for null in the constructor.
		if (type.equals("openAds")) {
			InterstitialAdManager.getInstance().showAd();
		} else if (type.equals("url")) {
			PromotionActions.openUrl(activity, promotion.getAction());
		} else if (type.equals("openapp")) {
			PromotionActions.openApp(activity, promotion.getAction());
		} else if (type.equals("packet")) {
			PromotionActions.buyPackage(promotion.getAction());
		} else if (type.equals("screen")) {
			PromotionActions.handlePurchase(promotion.getAction());
		} else if (type.equals("fbconnect")) {
			PromotionActions.completeFacebookLogin(activity, promotion.getCallback());
		} else if (type.equals("u2u")) {
			PromotionActions.sendGameRequest(activity, promotion.getData(), promotion.getMessage(), promotion.getCallback());
		} else if (type.equals("rate") && InitialTask.initialData.data.userInfo != null) {
			PromotionActions.rateApp(activity, InitialTask.initialData.data.userInfo.fuid);
		} else {
			Utils.logWarning(TAG, "Unknown cross promotion type " + type);
		}

		// Like a hide-after-click PopupCross entry, it is also dropped from the login data, so later
		// menu visits do not show it again.
		if (promotion.isHideAfterClick()) {
			// Stops the countdown so the hidden box no longer writes the time left.
			handler.removeCallbacks(tick);
			container.setVisibility(View.GONE);
			// Cleared only if it is still this same object, so a promotion loaded since then is
			// kept.
			if (InitialTask.initialData != null && InitialTask.initialData.data != null
					&& InitialTask.initialData.data.crossPromotion == promotion)
				InitialTask.initialData.data.crossPromotion = null;
		}
	}
}
