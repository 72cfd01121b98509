/*
 * Base fragment for screens that carry the shared header bar. It wires header taps to the top
 * list, profile, settings and purchase screens, and fills the header's name, level bar, money, VIP
 * icon and picture from the static InitialTask.initialData. bindHeaderListeners needs the root
 * view that holds the header. updateHeader reads its views through the activity and does nothing
 * until initial data exists, while updateHeaderMoney refreshes only the balance and the VIP icon.
 * Opening the profile popup starts a background download of the full profile, and the result
 * reaches the UI thread only while that popup is still open.
 */
package com.lorneto.canak101okey.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.customviews.CustomFontTextView;
import com.lorneto.canak101okey.customviews.SeekBarWithText;
import com.lorneto.canak101okey.models.InitialDataItem;
import com.lorneto.canak101okey.models.ProfileItem;
import com.lorneto.canak101okey.popup.PopupListener;
import com.lorneto.canak101okey.popup.PopupPurchase;
import com.lorneto.canak101okey.popup.ProfilePopup;
import com.lorneto.canak101okey.popup.SettingsPopup;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.utility.GameConstants;
import com.lorneto.canak101okey.utility.GameUtils;
import com.lorneto.canak101okey.utility.SessionPreferences;
import com.lorneto.canak101okey.utility.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class Fragment_Base extends Fragment {

	/**
	 * Set by updateHeader only after it found initial data; stays false while
	 * InitialTask.initialData is null.
	 */
	protected boolean dataLoaded = false;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Popup built by the latest openProfile call; onDismissed sets it back to null.
	 */
	protected ProfilePopup profilePopup;
	/**
	 * Created on the first openSettings call and reused after that.
	 */
	protected SettingsPopup settingsPopup;

	/**
	 * The layout under rootView must contain all five header IDs: findViewById returns null for a
	 * missing one, and setting its listener would then throw. Both the profile frame and the
	 * profile image open the same profile popup.
	 */
	public void bindHeaderListeners(View rootView) {

		Log.v("test", "test");

		RelativeLayout headerSettings = (RelativeLayout) rootView.findViewById(R.id.headerSettings);
		RelativeLayout headerBests = (RelativeLayout) rootView.findViewById(R.id.headerBests);
		ImageView rlProfilClick = (ImageView) rootView.findViewById(R.id.ivProfilClick);
		ImageView headerProfileImage = (ImageView) rootView.findViewById(R.id.headerProfileImage);
		ImageView headerPlusIcon = (ImageView) rootView.findViewById(R.id.headerPlusIcon);

		headerBests.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openBests();
			}
		});

		rlProfilClick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openProfile();
			}
		});

		headerProfileImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openProfile();
			}
		});

		// Follows the same log-then-GameUtils.showNotifications pattern as the open methods, then
		// opens the purchase popup on its money tab with a null bundle.
		headerPlusIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("SATIN AL - Headerdaki satin alma butonuna basildi");
				GameUtils.showNotifications(R.raw.gosterge, 100);
				SplashActivity.getInstance().showPurchase(null, PopupPurchase.MONEY_TAB);
			}
		});

		headerSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openSettings();
			}
		});
	}

	/**
	 * Call only while the fragment is attached, because every view here is looked up through
	 * getActivity(). The picture, name, level bar and money are filled in that order, and
	 * dataLoaded is set last.
	 */
	public void updateHeader() {

		if(InitialTask.initialData != null) {
			InitialDataItem.InitialData.UserInfo userInfo = InitialTask.initialData.data.userInfo;
			loadProfileImage();
			CustomFontTextView headerUserName = (CustomFontTextView) getActivity().findViewById(R.id.headerUserName);
			headerUserName.setText(userInfo.name);
			SeekBarWithText headerProgress = (SeekBarWithText) getActivity().findViewById(R.id.headerProgress);
			// Consuming every touch leaves the level bar for display only, so the user cannot drag
			// it.
			headerProgress.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});

			int[] seekVal = GameUtils.getLevelProgress(userInfo.exp);

			// Skipped when the level helper returns null or fewer than two values.
			if(seekVal != null && seekVal.length > 1) {
				// Maps the percentage in seekVal[1] onto the bar's 12..88 span, and seekVal[0]
				// becomes the bar text. Integer math multiplies first, so 0 gives 12, 50 gives 12
				// + 3800 / 100 = 50 and 100 gives 88.
				int expProgress = 12 + 76 * seekVal[1] / 100;
				headerProgress.setTextAndProgress(Integer.toString(seekVal[0]), expProgress);
			}

			updateHeaderMoney();

			dataLoaded = true;
		}
	}

	/**
	 * Picks the picture source from the link state. A linked account loads
	 * GameUtils.getFacebookPictureUrl for the stored fuId. A guest loads the userInfo
	 * getGooglePlusImage template with fuId put in by String.format, but only when that template
	 * is non-null. Any other state leaves the view unchanged. Errors are printed, not thrown, so
	 * updateHeader carries on.
	 */
	private void loadProfileImage() {

		try {
			ImageView headerProfileImage = (ImageView) getActivity().findViewById(R.id.headerProfileImage);
			SessionPreferences prefs = new SessionPreferences(SplashActivity.getInstance());
			String fuid = prefs.getString("fuId");

			if(GameUtils.isFacebookLinked(SplashActivity.getInstance())) {
				ImageLoader.getInstance().displayImage(GameUtils.getFacebookPictureUrl(fuid, false), headerProfileImage, GameConstants.roundedImageOptions);
			}
			else if(GameUtils.isFacebookGuest(SplashActivity.getInstance())) {
				if(InitialTask.initialData != null && InitialTask.initialData.data != null && InitialTask.initialData.data.userInfo != null && InitialTask.initialData.data.userInfo.getGooglePlusImage() != null)
					ImageLoader.getInstance().displayImage(String.format(InitialTask.initialData.data.userInfo.getGooglePlusImage(), fuid),
							headerProfileImage, GameConstants.roundedImageOptions);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Can be called off the UI thread, because all of its view work is posted to the UI thread.
	 */
	public void updateHeaderMoney() {

		if(getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					try {
						// Checked again inside the runnable, because the fragment may detach
						// between posting and running.
						if(isAdded() && getActivity() != null) {
							InitialDataItem.InitialData.UserInfo userInfo = InitialTask.initialData.data.userInfo;
							CustomFontTextView headerMLText = (CustomFontTextView) getActivity().findViewById(R.id.headerMLText);

							// A null view is skipped, so layouts without this header item are left
							// alone.
							if(headerMLText != null) {
								headerMLText.setText(GameUtils.formatMoneyText(userInfo.money));
							}

							ImageView iv_headerImageVip = (ImageView) getActivity().findViewById(R.id.headerUserVipIcon);

							if(iv_headerImageVip != null) {
								// Only vip == 1 shows the icon; 0 or any other value hides it.
								if(userInfo.vip == 1) {
									iv_headerImageVip.setVisibility(View.VISIBLE);
								} else {
									iv_headerImageVip.setVisibility(View.GONE);
								}
							}
						}
					} catch(Exception ex) {
						// Exceptions, such as one from initial data that is not loaded yet, are
						// printed and swallowed.
						ex.printStackTrace();
					}
				}
			});
		}
	}

	public void openBests() {

		FlurryAgent.logEvent("Header En Iyiler Butonuna Basildi");
		GameUtils.showNotifications(R.raw.gosterge, 100);
		SplashActivity.getInstance().showTopList();
	}

	/**
	 * Builds a new ProfilePopup on every call and replaces the stored reference. Its listener
	 * fetches the full profile when the popup appears and opens purchase tabs when an item is
	 * selected.
	 */
	public void openProfile() {

		FlurryAgent.logEvent("Header Kendi Profil Butonuna Basildi");
		GameUtils.showNotifications(R.raw.gosterge, 100);

		profilePopup = new ProfilePopup(getActivity(), new PopupListener() {

			@Override
			public void onShown() {
				super.onShown();

				// The download runs on a plain thread so that onShown returns at once; the parsed
				// result goes back through runOnUiThread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						if(InitialTask.initialData != null && InitialTask.initialData.data != null && InitialTask.initialData.data.userInfo != null) {
							String fuid = InitialTask.initialData.data.userInfo.fuid;
							String fUrl = "http://profile.service.example/mobile/getProfile.php?fuid=%s&h=%s";
							// The request carries fuid and its Utils.signWithKey signature as the
							// h parameter.
							String h = Utils.signWithKey(fuid);
							fUrl = String.format(fUrl, fuid, h);
							String s = Utils.downloadString(fUrl);

							// A null, empty or "nope" reply leaves the popup without profile data,
							// as does JSON that fails to parse.
							if(s != null && !s.equals("") && !s.equals("nope")) {
								try {
									final ProfileItem profile = new Gson().fromJson(s, ProfileItem.class);

									// The popup may have been dismissed during the download;
									// onDismissed clears the field, so this check drops late
									// results.
									if(profilePopup != null && profilePopup.isShowing() && SplashActivity.getInstance() != null) {
										SplashActivity.getInstance().runOnUiThread(new Runnable() {

											@Override
											public void run() {
												profilePopup.setProfile(profile);
											}
										});
									}
								} catch(Exception e) {
									e.printStackTrace();
								}

							}
						}
					}
				}).start();
			}

			@Override
			public void onDismissed(DialogInterface dialog) {
				super.onDismissed(dialog);
				// Clearing the field stops pending downloads and showProfile from updating a
				// closed popup.
				profilePopup = null;
			}

			@Override
			public void onSelected(int id) {
				super.onSelected(id);

				// id 0 opens the default purchase tab and id 1 the VIP tab; any other id only
				// reaches the base handler.
				if(id == 0) {
					SplashActivity.getInstance().showPurchase(new Bundle(), PopupPurchase.DEFAULT_TAB);
				} else if(id == 1) {
					SplashActivity.getInstance().showPurchase(new Bundle(), PopupPurchase.VIP_TAB);
				}
			}
		});

		if(!profilePopup.isShowing()) {
			profilePopup.show();
		}
	}

	public void openSettings() {

		FlurryAgent.logEvent("Header Ayarlar Butonuna Basildi");
		GameUtils.showNotifications(R.raw.gosterge, 100);

		if(settingsPopup == null)
			settingsPopup = new SettingsPopup(getActivity());
		// Keeps the reused popup from being shown twice.
		if(!settingsPopup.isShowing()) {
			settingsPopup.show();
		}
	}

	/**
	 * Puts an already loaded profile into the open profile popup. Does nothing when no popup is
	 * open or the fragment is detached, and checks attachment again on the UI thread.
	 */
	public void showProfile(final ProfileItem profile) {
		if(profilePopup != null && getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if(isAdded() && getActivity() != null) {
						profilePopup.setProfile(profile);
					}
				}
			});
		}
	}
}
