package com.lorneto.canak101okey.utility;

import android.content.Context;

import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.fragments.Fragment_MainMenu;
import com.lorneto.canak101okey.tasks.InitialTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Claims, once per session start, the award that the cross-game service keeps for this device: a
 * player who came to this game through another game's cross promotion (the "yuzbirCross"
 * referral that the main menu reports to crossGame/deviceStatus.php) is credited by the server.
 * The answer has the shape of the menu's Facebook cross-login award: "1" when there is nothing
 * to claim, otherwise JSON with message, type (1 money, 2 VIP) and amount.
 */
public class AwardManager {

	private static final String TAG = "AwardManager";
	private static final String claimUrl = "https://apps.games.example/crossGame/claimAward.php";

	private final Context context;

	public AwardManager(Context context) {
		this.context = context;
	}

	public void claimAward() {
		// Without a logged-in fuid nothing can be signed, so the claim is skipped silently.
		if (context == null || InitialTask.initialData == null || InitialTask.initialData.data == null
				|| InitialTask.initialData.data.userInfo == null || InitialTask.initialData.data.userInfo.fuid == null) {
			return;
		}

		String fuid = InitialTask.initialData.data.userInfo.fuid;
		String devId = Utils.getDeviceKey(context);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("devId", devId);
		params.put("ref", "yuzbirCross");
		params.put("fuid", fuid);
		params.put("platform", "android");
		// The hash covers fuid and devId only; ref and platform are fixed values.
		params.put("hash", Utils.signParams(fuid, devId));

		GameUtils.sendPostRequestWithCallback(claimUrl, params, new GameUtils.ResponseCallback() {
			@Override
			public void onSuccess(String response) {
				handleResponse(response);
			}

			@Override
			public void onError(String error) {
				Utils.logWarning(TAG, "Award claim failed: " + error);
			}
		});
	}

	private void handleResponse(String response) {
		// The trim lets a "1" with surrounding whitespace or a newline still count as nothing to
		// claim.
		if (response == null || response.trim().length() == 0 || response.trim().equals("1"))
			return;

		final String message;
		final int type;
		final String amount;
		try {
			JSONObject object = new JSONObject(response);
			message = object.optString("message", "");
			// A missing or unknown type still shows the message but credits nothing.
			type = object.optInt("type", 0);
			amount = object.optString("amount", "");
		} catch (JSONException e) {
			Utils.logWarning(TAG, "Unreadable award answer: " + response);
			return;
		}

		final SplashActivity activity = SplashActivity.getInstance();
		// Without the activity nothing is applied or shown on this device.
		if (activity == null)
			return;

		// The money and the header change on the UI thread, where the menu shows the change.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (type == 1) {
					GameUtils.addMoneyFromString(amount);
				} else if (type == 2) {
					// Type 2 sets VIP level 1; amount is not used for it.
					GameUtils.setVipLevel(1);
				}

				Fragment_MainMenu menu = (Fragment_MainMenu) activity.findFragment("MAIN_FRAGMENT");
				// The header is refreshed only while the menu fragment is attached.
				if (menu != null && menu.isAdded())
					menu.updateHeaderMoney();

				if (message.length() > 0)
					activity.addMessage(message);
			}
		});
	}
}
