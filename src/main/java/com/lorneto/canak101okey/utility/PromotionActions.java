package com.lorneto.canak101okey.utility;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.popup.PopupPurchase;
import com.lorneto.canak101okey.tasks.InitialTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/**
 * The actions a promotion can ask for (PopupCross entries, the in-game promo banner and the menu's
 * cross promotion): buy a package, open the purchase screen, connect Facebook, send a Facebook
 * game request, open a web page, rate the app, or open another app.
 */
public class PromotionActions {

	private static final String TAG = "PromotionActions";

	/**
	 * Opens the purchase screen and starts buying the given product, as the daily bonus page's
	 * openPurchase does: PopupPurchase launches the purchase of its "sku" argument. A null sku only
	 * opens the screen.
	 */
	public static void buyPackage(String sku) {
		// Every action shows its screen through the running SplashActivity, so with no instance
		// the promotion is dropped without any message.
		if (SplashActivity.getInstance() == null)
			return;

		if (sku == null || sku.length() == 0) {
			SplashActivity.getInstance().showPurchase(null, PopupPurchase.DEFAULT_TAB);
		} else {
			Bundle bundle = new Bundle();
			// The English locale keeps the lowercasing stable: under a Turkish default locale
			// "VIP" would become "vıp" with a dotless i.
			bundle.putString("sku", sku.toLowerCase(Locale.ENGLISH));
			SplashActivity.getInstance().showPurchase(bundle, PopupPurchase.DEFAULT_TAB);
		}
	}

	/**
	 * Opens the purchase screen named by a "screen" promotion: "vip" the VIP page, "ml", "money"
	 * or "puan" the money page, "pepsi" or "campaign" the campaign code dialog (PopupPurchase's
	 * "pepsi" argument), anything else the default page.
	 */
	public static void handlePurchase(String screen) {
		if (SplashActivity.getInstance() == null)
			return;

		// A null screen becomes "" and opens the default page. Matching ignores case, so "VIP"
		// also opens the VIP page.
		String name = screen == null ? "" : screen.toLowerCase(Locale.ENGLISH);
		if (name.equals("vip")) {
			SplashActivity.getInstance().showPurchase(null, PopupPurchase.VIP_TAB);
		} else if (name.equals("ml") || name.equals("money") || name.equals("puan")) {
			SplashActivity.getInstance().showPurchase(null, PopupPurchase.MONEY_TAB);
		} else if (name.equals("pepsi") || name.equals("campaign")) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("pepsi", true);
			SplashActivity.getInstance().showPurchase(bundle, PopupPurchase.DEFAULT_TAB);
		} else {
			SplashActivity.getInstance().showPurchase(null, PopupPurchase.DEFAULT_TAB);
		}
	}

	/**
	 * "fbconnect": keeps the promotion's callback URL under "cross_fb_login", which the main menu
	 * sends (URL + fuid) at its next start once Facebook is linked and whose answer is the award.
	 * Without a Facebook link it starts the Facebook login; the activity's login callback then
	 * logs in again with Facebook and the menu's start sends the URL.
	 */
	public static void completeFacebookLogin(Activity activity, String callback) {
		if (activity == null)
			return;

		SessionPreferences preferences = new SessionPreferences(activity);
		// An empty callback leaves any URL stored earlier in place.
		if (callback != null && callback.length() > 0)
			preferences.saveString(preferences.crossFbLoginKey, callback);

		// When Facebook is already linked, only the URL is stored and no login is started.
		if (!GameUtils.isFacebookLinked(activity)) {
			LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends"));
		}
	}

	/**
	 * "u2u": a Facebook game request with the message to the given Facebook ids. When the dialog
	 * can be shown, the request is reported to the callback URL (URL + fuid, with the recipients).
	 */
	public static void sendGameRequest(Activity activity, ArrayList<String> recipients, String message, String callback) {
		if (activity == null)
			return;

		// Without a Facebook link, the user gets a toast and the callback is never reported.
		if (!GameUtils.isFacebookLinked(activity)) {
			Toast.makeText(activity, activity.getString(R.string.toast_warning_invite_friend_not_fb), Toast.LENGTH_SHORT).show();
			return;
		}
		if (!GameRequestDialog.canShow()) {
			Utils.logWarning(TAG, "Game request dialog cannot be shown");
			return;
		}

		// Recipients are joined with commas, so ["1","2"] gives "1,2". With a null or empty list,
		// no recipients are set on the request and "to" is sent as "".
		String to = recipients != null ? TextUtils.join(",", recipients) : "";
		GameRequestContent.Builder builder = new GameRequestContent.Builder().setMessage(message);
		if (to.length() > 0)
			builder.setTo(to);
		GameRequestDialog.show(activity, builder.build());

		// The report goes out as soon as the dialog is shown. It does not wait for the user to
		// send the request, so it is posted even if the dialog is cancelled.
		if (callback != null && callback.length() > 0 && InitialTask.initialData != null
				&& InitialTask.initialData.data != null && InitialTask.initialData.data.userInfo != null) {
			String fuid = InitialTask.initialData.data.userInfo.fuid;
			String devId = Utils.getDeviceKey(activity);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("fuid", fuid);
			params.put("devID", devId);
			params.put("platform", "android");
			params.put("to", to);
			params.put("hash", Utils.signParams(fuid, devId));
			// The fuid is appended directly to the callback, so the callback must be written for
			// the fuid to follow it.
			GameUtils.sendPostRequest(callback + fuid, params);
		}
	}

	public static void openUrl(Activity activity, String url) {
		if (activity == null || url == null || url.length() == 0)
			return;

		// A failure such as no app handling the URL is only logged; the user sees nothing.
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			Utils.logError(TAG, "Cannot open " + url + ": " + e.getMessage());
		}
	}

	/**
	 * Opens the app's store listing; once it opened, "appRated" is stored so the menu stops
	 * offering the rate prompt, as the menu's own rate popup does. The fuid is the caller's
	 * user, for the log.
	 */
	public static void rateApp(Activity activity, String fuid) {
		if (activity == null)
			return;

		// "appRated" is stored only when the listing actually opened.
		if (Utils.openStoreListing(activity)) {
			SessionPreferences preferences = new SessionPreferences(activity);
			preferences.storeBoolean(preferences.appRatedKey, true);
			Utils.logInfo(TAG, "Store listing opened to rate, fuid " + fuid);
		}
	}

	/**
	 * Starts the app with the given package name, or opens its store listing when it is not
	 * installed.
	 */
	public static void openApp(Activity activity, String packageName) {
		if (activity == null || packageName == null || packageName.length() == 0)
			return;

		try {
			Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
			if (launch != null) {
				activity.startActivity(launch);
			} else {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
			}
		} catch (Exception e) {
			Utils.logError(TAG, "Cannot open " + packageName + ": " + e.getMessage());
			Toast.makeText(activity, activity.getString(R.string.toast_warning_no_playstore), Toast.LENGTH_SHORT).show();
		}
	}
}
