/*
 * Logs the player in at start-up. It builds a request URL for a Google Play, guest or Facebook
 * login from saved session values, posts the device info, and handles the reply in a callback. A
 * good reply is parsed into the static initialData and checked for a ban and a required update. It
 * is then applied: timeouts, the Google profile, the stored guest id, a tracking event, the splash
 * screen's switch to the main menu, a BestsTask and a repeating refresh timer. The InitialCallback
 * listener hears each outcome, and cancelling the task also cancels the BestsTask it started.
 */
package com.lorneto.canak101okey.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.AccessToken;
import com.google.android.gms.games.Player;
import com.google.gson.Gson;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.models.InitialDataItem;
import com.lorneto.canak101okey.models.InitialPostData;
import com.lorneto.canak101okey.utility.GameConstants;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.GameUtils;
import com.lorneto.canak101okey.utility.SessionPreferences;
import com.lorneto.canak101okey.utility.Utils;

import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

public class InitialTask extends AsyncTask<Void, Void, String>
{
	private final String logTag = "InitialTask";

	/**
	 * Static, so the last parsed reply stays readable after the task ends; isForceUpdateRequired
	 * reads it.
	 */
	public static InitialDataItem initialData;

	private Context context;
	private Player googlePlayer;
	/**
	 * Decides whether guestId is saved and which tracking event is sent after login.
	 */
	private boolean facebookLogin = false;
	private boolean guestLogin;
	private InitialCallback listener;
	private BestsTask bestsTask;

	public InitialTask(Context context, InitialCallback listener, Player p, boolean isGuestLogin) {
		super();
		this.context = context;
		this.listener = listener;
		googlePlayer = p;
		guestLogin = isGuestLogin;
	}

	@Override
	protected String doInBackground(Void... v) {
		final SessionPreferences sessionPreferences = new SessionPreferences(context);
		String fuid = sessionPreferences.getString("fuId");
		String signature = sessionPreferences.getString("HASH");
		String deviceId = Utils.getDeviceId(context);
		// The app version code is kept in GameState.selectedIndex and sent as the ver parameter by
		// every URL builder.
		GameState.getInstance().selectedIndex = Utils.getAppVersionCode(context);
		String url;

		// A Google player takes precedence over the guest flag; with neither, the Facebook URL is
		// built.
		if(googlePlayer != null)
			url = buildGooglePlayUrl(fuid, signature, deviceId);
		else if(guestLogin)
			url = buildGuestUrl(signature, deviceId);
		else
			url = buildFacebookUrl(fuid, signature, deviceId);

		// the query carries the signature and the access token, so only the endpoint is logged
		Utils.logVerbose(logTag, "initial:" + url.substring(0, url.indexOf('?')));

		if(!isCancelled())
		{
			HashMap<String, String> map = new HashMap<>();
			String initData = new InitialPostData(deviceId, Utils.getAppVersionName(context)).getJson();
			map.put("deviceInfo", initData);
			// doInBackground returns null right after starting the request, so results reach the
			// caller through the listener in this callback, not through onPostExecute.
			GameUtils.sendPostRequestWithCallback(url, map, new GameUtils.ResponseCallback()
			{
				@Override
				public void onSuccess(String response)
				{
					// The stored signature is cleared as soon as a reply arrives, before
					// cancellation or parsing is checked.
					sessionPreferences.saveString("HASH", null);
					try
					{
						if(!isCancelled())
						{
							sessionPreferences.saveBoolean("OTHER_INIT", true);
							initialData = (new Gson()).fromJson(response, InitialDataItem.class);

							// A banned user stops here with reason 1, and no timers, menu or
							// refresh are set up.
							if(initialData != null && initialData.isBanned())
							{
								listener.onBanned(1);
							}
							else
							{
								if(isForceUpdateRequired())
								{
									if(listener != null)
										listener.onUpdateRequired();
								}
								else
								{
									// Server-sent timers replace the GameConstants timeouts;
									// without a timers block the existing values stay.
									if(initialData.data.timers != null)
									{
										GameConstants.defaultTimeout = initialData.data.timers.first;
										GameConstants.shortTimeout = initialData.data.timers.general;
										GameConstants.minTimeout = initialData.data.timers.extra;
									}

									if(googlePlayer != null)
									{
										initialData.data.userInfo.setGooglePlusId(googlePlayer.getPlayerId());
										initialData.data.userInfo.setGooglePlusImage(googlePlayer.getIconImageUrl());
										// Only the first space-separated word of the Google
										// display name is kept, so "A B" becomes "A".
										String[] googleNames = googlePlayer.getDisplayName().split(" ");
										if(googleNames[0] != null)
											initialData.data.userInfo.name = googleNames[0];
										else
											initialData.data.userInfo.name = googlePlayer.getDisplayName();
									}

									if(listener != null)
										listener.onInitialized();

									if(!facebookLogin)
									{
										sessionPreferences.saveString("guestId", initialData.data.userInfo.fuid);
									}

									if(!isCancelled())
									{
										if(facebookLogin)
										{
											Adjust.trackEvent(new AdjustEvent(context.getResources().getString(R.string.adjust_fb)));
										}
										else
										{
											Adjust.trackEvent(new AdjustEvent(context.getResources().getString(R.string.adjust_guest)));
										}
										SplashActivity.getInstance().hideProgress();
										SplashActivity.getInstance().showMainMenu();
										bestsTask = new BestsTask();
										bestsTask.execute();

										// The null check creates the timer only once per splash
										// instance, so a repeat login adds no second one. It runs
										// refreshTask at once and then every 2 minutes (120000
										// ms).
										if (SplashActivity.getInstance().refreshTimer==null) {
											SplashActivity.getInstance().refreshTimer = new Timer();
											SplashActivity.getInstance().refreshTimer.schedule(SplashActivity.getInstance().refreshTask, 0, TimeUnit.MINUTES.toMillis(2));
										}

									}
									else
										Utils.logWarning(logTag, "Process was cancelled before initialTask:socketConnection");
								}
							}
						}
						else
							Utils.logWarning(logTag, "Process was cancelled before initialTask:response");
					}
					catch (Exception ex)
					{
						Utils.logError(logTag, "Error on parsing initial json: " + ex.getMessage());
						if(listener != null)
							listener.onError("");
					}
				}

				@Override
				public void onFailure(String error) {
					if(listener != null)
						listener.onError(error);
					// Marks the task cancelled, so later isCancelled checks report it and
					// onCancelled runs.
					cancel(true);
				}
			});
		}
		else
			Utils.logWarning(logTag, "Process was cancelled before initialTask:request");

		return null;
	}

	@NonNull
	private String buildFacebookUrl(String fuid, String signature, String deviceId) {
		AccessToken token = AccessToken.getCurrentAccessToken();
		// Without a current Facebook session, accTok is sent empty.
		String fbToken = token == null ? "" : token.getToken();
		return  "https://api.example/mobile/mobilApiAndroidV6.php" +
				"?sig=" + signature +
				"&fuid=" + fuid +
				"&devId=" + deviceId +
				"&ver=" + GameState.getInstance().selectedIndex +
				"&accTok=" + fbToken;
	}

	@NonNull
	private String buildGuestUrl(String signature, String deviceId) {
		// Guest requests send fuid -1 and no access token.
		return "https://api.example/mobile/mobilApiAndroidV6.php" +
				"?sig=" + signature +
				"&fuid=" + -1 +
				"&devId=" + deviceId +
				"&ver=" + GameState.getInstance().selectedIndex;
	}

	@NonNull
	private String buildGooglePlayUrl(String fuid, String signature, String deviceId) {
		// A stored fuid of "-2" is sent as "-1"; a null fuid is concatenated as the text "null".
		if(fuid != null && fuid.equals("-2"))
			fuid = "-1";

		String playerImageUrl = "";
		if(googlePlayer.getIconImageUrl() != null)
			playerImageUrl = googlePlayer.getIconImageUrl();

		String playerIdUrl = googlePlayer.getPlayerId();
		String playerNameUrl = Utils.urlEncode(googlePlayer.getDisplayName());

		return "https://api.example/mobile/mobilApiAndroidV6.php" +
				"?sig=" + signature +
				"&fuid=" + fuid +
				"&devId=" + deviceId +
				"&ver=" + GameState.getInstance().selectedIndex +
				"&is_gplay=1" +
				"&gplay_name=" + playerNameUrl +
				"&gplay_img_url=" + playerImageUrl +
				"&gplay_id=" +  playerIdUrl;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

		if(bestsTask != null)
			bestsTask.cancel(true);
	}

	/**
	 * True only when the server's version string, read as a number, is above the installed version
	 * code: code 45 against "46" gives true, and against "45" gives false. A missing reply or an
	 * unparsable version is logged and counts as no update.
	 */
	public boolean isForceUpdateRequired()
	{
		try
		{
			if(Utils.getAppVersionCode(context) < Double.parseDouble(initialData.data.version))
			{
				return true;
			}
		}
		catch (Exception ex)
		{
			Utils.logError(logTag, "Error on checkingForceUpdate: " + ex.getMessage());
		}

		return false;
	}

	/**
	 * onError gets the request's failure text, or an empty string when the reply could not be
	 * processed.
	 */
	public interface InitialCallback
	{
		public void onInitialized();
		public void onBanned(int reason);
		public void onError(String errorUrl);
		public void onUpdateRequired();
	}
}
