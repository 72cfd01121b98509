package com.lorneto.canak101okey.popup;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.facebook.login.LoginManager;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.GameUtils;
import com.lorneto.canak101okey.utility.PopupDialog;
import com.lorneto.canak101okey.utility.SessionPreferences;

import java.util.Arrays;

/**
 * The header's settings popup: one check box per setting, each saved in the preferences as soon
 * as it changes. Sound and vibration are read by GameUtils' sound helpers, invitations and
 * hidden profile also set GameState.invitationsEnabled and showRealNames, and the Facebook box
 * connects or disconnects Facebook.
 */
public class SettingsPopup extends PopupDialog implements CompoundButton.OnCheckedChangeListener {

	private final Activity activity;
	private final SessionPreferences preferences;

	public SettingsPopup(Activity activity) {

		// create must run first because it sets up the view that every lookup below reads from.
		create(activity, R.layout.popup_settings);

		this.activity = activity;
		preferences = new SessionPreferences(activity);

		// Sound, vibration, hints and invitations count as on until turned off; the others as off.
		boolean invite = preferences.getBooleanOrTrue(preferences.settingInviteKey);
		boolean hideProfile = preferences.getBoolean(preferences.settingHideFacebookProfileKey);
		// Opening the popup also copies the saved invitation and profile choices into GameState,
		// even if no box is touched.
		GameState.getInstance().invitationsEnabled = invite;
		GameState.getInstance().showRealNames = !hideProfile;

		bind(R.id.settingsVoice, preferences.getBooleanOrTrue(preferences.settingVoiceKey));
		bind(R.id.settingsVibrate, preferences.getBooleanOrTrue(preferences.settingVibrateKey));
		bind(R.id.settingsIndicateAdditions, preferences.getBooleanOrTrue(preferences.settingIndicateAdditionsKey));
		bind(R.id.settingsInvite, invite);
		bind(R.id.settingsHideFacebookProfile, hideProfile);
		// Shows whether Facebook is actually linked, not the saved settingFacebookConnectionKey
		// value.
		bind(R.id.settingsFacebookConnection, GameUtils.isFacebookLinked(activity));
		bind(R.id.settingsGooglePlayLogin, preferences.getBoolean(preferences.settingGooglePlayLoginKey));

		// Closing only hides; each choice was already saved when its box changed.
		view.findViewById(R.id.settingsClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
	}

	/**
	 * The state is set before the listener, so opening the popup saves nothing.
	 */
	private void bind(int id, boolean checked) {
		CheckBox box = (CheckBox) view.findViewById(id);
		box.setChecked(checked);
		box.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {

		// Each case saves first, so the preference holds the new state whatever the side effect
		// below does.
		switch (button.getId()) {

			case R.id.settingsVoice:
				preferences.saveBoolean(preferences.settingVoiceKey, checked);
				break;

			case R.id.settingsVibrate:
				preferences.saveBoolean(preferences.settingVibrateKey, checked);
				break;

			case R.id.settingsIndicateAdditions:
				preferences.saveBoolean(preferences.settingIndicateAdditionsKey, checked);
				break;

			case R.id.settingsInvite:
				preferences.saveBoolean(preferences.settingInviteKey, checked);
				GameState.getInstance().invitationsEnabled = checked;
				break;

			case R.id.settingsHideFacebookProfile:
				preferences.saveBoolean(preferences.settingHideFacebookProfileKey, checked);
				GameState.getInstance().showRealNames = !checked;
				break;

			case R.id.settingsFacebookConnection:
				preferences.saveBoolean(preferences.settingFacebookConnectionKey, checked);
				// Connecting runs the login screen's Facebook login; the activity's login callback
				// then logs in again with Facebook.
				if (checked && !GameUtils.isFacebookLinked(activity)) {
					LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends"));
				} else if (!checked) {
					// Every uncheck logs out of the Facebook SDK; checking while already linked
					// only saves the preference.
					LoginManager.getInstance().logOut();
				}
				break;

			case R.id.settingsGooglePlayLogin:
				preferences.saveBoolean(preferences.settingGooglePlayLoginKey, checked);
				// Unchecking disconnects only a connected client; checking does not connect it
				// here.
				if (!checked && SplashActivity.getInstance() != null && SplashActivity.getInstance().googleApiClient != null
						&& SplashActivity.getInstance().googleApiClient.isConnected()) {
					SplashActivity.getInstance().googleApiClient.disconnect();
				}
				break;
		}
	}
}
