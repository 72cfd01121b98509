/*
 * Robolectric tests that log in (mostly as a guest) and drive the header, main-menu screens and
 * popups. They check that views, dialogs, toasts and started intents agree with GameState,
 * InitialTask.initialData, SessionPreferences and the test server from AppRun.server(). Each test
 * clicks views, then uses waitFor to poll for asynchronous results before asserting. Server
 * settings are set before login so the login can pick them up. reset puts them and some GameState
 * flags back after each test.
 */
package com.lorneto.canak101okey;

import static com.lorneto.canak101okey.AppRun.dialogText;
import static com.lorneto.canak101okey.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorneto.canak101okey.models.TopListItem;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.GameUtils;
import com.lorneto.canak101okey.utility.SessionPreferences;
import com.lorneto.canak101okey.utility.WebBridge;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The header's and the main menu's screens and popups, from a guest login. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * Puts the server's daily bonus, cross award, permission prompt and cross promotion back to
	 * their reset values, so a test that set one before login does not change the next test's
	 * login.
	 */
	@After
	public void reset() {
		AppRun.server().setDailyBonus(-1, false);
		AppRun.server().setCrossAward(0);
		AppRun.server().setAskPermissions(false);
		AppRun.server().setCrossPromotion(null, null, 0);
		// GameState outlives the test in this JVM.
		GameState.getInstance().invitationsEnabled = true;
		GameState.getInstance().facebookConnected = false;
		GameState.getInstance().facebookLinked = false;
	}

	/** The text of a view in a row the list's adapter makes. */
	private static String rowText(ListView list, int position, int viewId) {
		// A null convertView makes the adapter build a new row, so the check does not depend on
		// which rows the ListView has laid out.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(viewId)).getText().toString();
	}

	@Test
	public void bestsShowTheManagersTopLists() {
		SplashActivity activity = AppRun.loginAsGuest();
		// Cleared so the list read below comes from the load that opening the bests screen starts,
		// not from an earlier login.
		GameState.getInstance().allMoneyList = null;
		activity.findViewById(R.id.headerBests).performClick();
		waitFor("top list", () -> activity.findFragment("BESTS_FRAGMENT") != null
				&& ((ListView) activity.findViewById(R.id.bestsList)).getAdapter().getCount() > 0);
		ListView list = (ListView) activity.findViewById(R.id.bestsList);
		TopListItem first = GameState.getInstance().allMoneyList.get(0);
		assertEquals(first.getName(), rowText(list, 0, R.id.bestsListItemUserName));
		// The money column is the raw number plus " ML", for example 5000 shows as "5000 ML".
		assertEquals(first.getMoney() + " ML", rowText(list, 0, R.id.bestsListItemUserML));

		// There is no wait after the tab click: switching tabs must refill the same list's rows
		// from allWinnerList at once.
		activity.findViewById(R.id.tabWinner).performClick();
		TopListItem winner = GameState.getInstance().allWinnerList.get(0);
		assertEquals(winner.getWincount() + " kez kazandi", rowText(list, 0, R.id.bestsListItemUserML));
		waitFor("weekly and all-time lists", () -> GameState.getInstance().weeklyBests != null && GameState.getInstance().allTimeBests != null);
		// The weekly and all-time lists load separately, so this waits for both and then compares
		// the names of their first entries.
		assertEquals(GameState.getInstance().allTimeBests.get(0).name, GameState.getInstance().weeklyBests.get(0).name);

		activity.findViewById(R.id.bestsBack).performClick();
		waitFor("main menu again", () -> activity.findFragment("MAIN_FRAGMENT").isResumed());
	}

	@Test
	public void facebookPlayerSeesTheFriendsList() {
		// Starts without logging in, so the Facebook button on the login screen can be clicked.
		SplashActivity activity = AppRun.start();
		activity.findViewById(R.id.loginFacebook).performClick();
		waitFor("main menu", () -> activity.findFragment("MAIN_FRAGMENT") != null && activity.findFragment("MAIN_FRAGMENT").isResumed());
		// Cleared so the friends rows checked below come from the load that the friends tab
		// starts.
		GameState.getInstance().friendsMoneyList = null;
		activity.findViewById(R.id.headerBests).performClick();
		waitFor("bests", () -> activity.findFragment("BESTS_FRAGMENT") != null && activity.findFragment("BESTS_FRAGMENT").isResumed());
		// The friends tab is expected to be visible after a Facebook login.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tabBestsFriend).getVisibility());
		activity.findViewById(R.id.tabBestsFriend).performClick();
		ListView list = (ListView) activity.findViewById(R.id.bestsList);
		waitFor("friends list", () -> list.getAdapter().getCount() > 0);
		// The first friends row is expected to hold the player's own name.
		assertEquals(InitialTask.initialData.data.userInfo.name, rowText(list, 0, R.id.bestsListItemUserName));
	}

	@Test
	public void profileShowsTheWebApisProfile() {
		SplashActivity activity = AppRun.loginAsGuest();
		String fuid = InitialTask.initialData.data.userInfo.fuid;
		activity.findViewById(R.id.headerProfileImage).performClick();
		// The expected text uses the server's money for this fuid, formatted as the app does, and
		// the wait ends once the profile popup shows it.
		String money = GameUtils.formatMoneyText(AppRun.server().getMoney(fuid));
		waitFor("profile", () -> money.equals(dialogText(R.id.popupProfileMl)));
		// Only the first ten characters of joinDate are shown.
		assertEquals(InitialTask.initialData.data.userInfo.joinDate.substring(0, 10), dialogText(R.id.popupProfileJoinDate));
		int[] level = GameUtils.getLevelProgress(InitialTask.initialData.data.userInfo.exp);
		// Maps the level percentage in level[1] onto 12..88 with integer division: 50 gives 12 +
		// 3800 / 100 = 50, and 33 gives 12 + 2508 / 100 = 37. The header bar and the popup's bar
		// must both use this value.
		int progress = 12 + 76 * level[1] / 100;
		assertEquals(progress, ((SeekBar) activity.findViewById(R.id.headerProgress)).getProgress());
		assertEquals(progress, ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.popupProfileProgress)).getProgress());
	}

	@Test
	public void settingsAreSavedWhereTheAppReadsThem() {
		SplashActivity activity = AppRun.loginAsGuest();
		activity.findViewById(R.id.headerSettings).performClick();
		waitFor("settings", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.settingsInvite) != null);
		CheckBox invite = (CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.settingsInvite);
		assertTrue(invite.isChecked());
		// The click flips the box, and the GameState flag is read without a wait, so it must be
		// updated during the click.
		invite.performClick();
		assertFalse(GameState.getInstance().invitationsEnabled);
		((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.settingsVoice)).performClick();
		SessionPreferences prefs = new SessionPreferences(activity);
		// getBooleanOrTrue reads true when nothing is stored, so false here shows that the voice
		// click wrote the setting.
		assertFalse(prefs.getBooleanOrTrue(prefs.settingVoiceKey));
	}

	/** The campaign code dialog from the purchase dialog's campaign button, with a code typed in and sent. */
	private static void sendCampaignCode(SplashActivity activity, String code) {
		activity.findViewById(R.id.headerPlusIcon).performClick();
		// The wait also needs the fragment's view, because the campaign button is looked up inside
		// it.
		waitFor("purchase dialog", () -> activity.findFragment("PURCHASE_FRAGMENT") != null
				&& activity.findFragment("PURCHASE_FRAGMENT").getView() != null);
		activity.findFragment("PURCHASE_FRAGMENT").getView().findViewById(R.id.pepsi_campaign).performClick();
		waitFor("campaign dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.etPepsiCode) != null);
		// Held in a local so the typing and the send click go to the same dialog, whatever dialog
		// opens next.
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.etPepsiCode)).setText(code);
		dialog.findViewById(R.id.send).performClick();
	}

	@Test
	public void campaignCodeGivesItsMoney() {
		SplashActivity activity = AppRun.loginAsGuest();
		long before = InitialTask.initialData.data.userInfo.money;
		sendCampaignCode(activity, "okey101");
		waitFor("bonus dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.bonus_image) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.bonus_image).performClick();
		// The 1000 is checked right after the tap on the bonus image, with no wait, so the tap
		// must credit userInfo.money at once.
		assertEquals(before + 1000, InitialTask.initialData.data.userInfo.money);
	}

	@Test
	public void wrongCampaignCodeShowsItsMessage() {
		SplashActivity activity = AppRun.loginAsGuest();
		sendCampaignCode(activity, "YANLIS");
		// A code the server rejects is reported by a toast with the wrong_code string.
		waitFor("message", () -> activity.getString(R.string.wrong_code).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void contactUsOpensTheComplaintPage() {
		SplashActivity activity = AppRun.loginAsGuest();
		activity.findViewById(R.id.landingFooterContactUs).performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		String url = shadowOf((WebView) dialog.findViewById(R.id.webview)).getLastLoadedUrl();
		// Only the start of the URL is fixed, because query parameters follow it.
		assertTrue(url, url.startsWith(AppRun.server().getBaseUrl() + "/apps.example/mobile/complaints/"));
		// The trailing "&" ensures the fuid value ends there, so a longer fuid that starts with
		// the same text does not pass.
		assertTrue(url, url.contains("fuid=" + InitialTask.initialData.data.userInfo.fuid + "&"));
		dialog.findViewById(R.id.close).performClick();
		// Checked without a wait: the close button must dismiss the dialog during the click.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void thePagesQuickPlayFromItsBridgeThreadShowsTheLoadingDialog() throws Exception {
		SplashActivity activity = AppRun.loginAsGuest();
		activity.findViewById(R.id.landingFooterContactUs).performClick();
		android.app.Dialog page = ShadowDialog.getLatestDialog();
		// The bridge is the object the page's WebView registered as its JavaScript interface under
		// the name "Android".
		WebBridge bridge = (WebBridge) shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("Android");
		// The page's script reaches the bridge on a thread of its own, not the main one.
		Throwable[] failure = new Throwable[1];
		Thread script = new Thread(() -> {
			try {
				bridge.quickPlay();
			} catch (Throwable e) {
				failure[0] = e;
			}
		});
		script.start();
		script.join();
		assertEquals(null, failure[0]);
		// quickPlay must dismiss the page and show a new dialog, even though it was called off the
		// main thread.
		waitFor("loading dialog", () -> !page.isShowing() && ShadowDialog.getLatestDialog() != page && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void infoAndHowToShowTheirPages() {
		SplashActivity activity = AppRun.loginAsGuest();
		activity.findViewById(R.id.landingFooterInfo).performClick();
		android.app.Dialog info = ShadowDialog.getLatestDialog();
		assertEquals(AppRun.server().getBaseUrl() + "/static.example/mbl/canakokey101/canak-okey-101-hakkinda.html",
				shadowOf((WebView) info.findViewById(R.id.popupInfoWebView)).getLastLoadedUrl());
		// The info popup labels the app version code with "V: ".
		assertEquals("V: " + com.lorneto.canak101okey.utility.Utils.getAppVersionCode(activity), dialogText(R.id.versionCode));
		info.findViewById(R.id.popupInfoOtherApps).performClick();
		assertEquals("market://search?q=pub:Mynet", shadowOf(activity).getNextStartedActivity().getDataString());

		info.findViewById(R.id.popupClose).performClick();
		// Waits for the info popup to close, so the latest dialog read below is the how-to popup.
		waitFor("info closed", () -> !info.isShowing());
		activity.findViewById(R.id.landingFooterHowTo).performClick();
		assertEquals(AppRun.server().getBaseUrl() + "/static.example/mbl/canakokey101/canak-okey-101-yardim.html",
				shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.popupHowToWebView)).getLastLoadedUrl());
	}

	@Test
	public void rateOnTheFifthStartOpensTheStore() {
		SessionPreferences prefs = new SessionPreferences(RuntimeEnvironment.getApplication());
		// Robolectric gives each test fresh preferences, so storing 4 here makes this login the
		// fifth counted start, which shows the rate popup.
		prefs.saveInt("appLaunchCount", 4);
		SplashActivity activity = AppRun.loginAsGuest();
		waitFor("rate popup", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.rateOk) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.rateOk).performClick();
		waitFor("app rated", () -> prefs.getBoolean("appRated"));
		// Rating opens the store's details page for this package, and the counter goes back to 0.
		assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals(0, prefs.getInt("appLaunchCount"));
	}

	@Test
	public void dailyBonusShowsItsAmount() {
		AppRun.server().setDailyBonus(2500, false);
		AppRun.loginAsGuest();
		// The amount set on the server appears as plain digits in the daily bonus popup.
		waitFor("daily bonus", () -> "2500".equals(dialogText(R.id.dailyBonusAmount)));
		ShadowDialog.getLatestDialog().findViewById(R.id.dailyBonusOk).performClick();
		SessionPreferences prefs = new SessionPreferences(RuntimeEnvironment.getApplication());
		// With fresh preferences this is the first counted start, and the counter reaches 1 once
		// the bonus popup is dismissed.
		waitFor("rate counter", () -> prefs.getInt("appLaunchCount") == 1);
	}

	@Test
	public void awardClaimedAtStartShowsItsMessage() {
		AppRun.server().setCrossAward(750);
		SplashActivity activity = AppRun.loginAsGuest();
		String fuid = InitialTask.initialData.data.userInfo.fuid;
		waitFor("award message", () -> activity.findViewById(R.id.mbMessage) != null
				&& "750 ML hediye kazandınız!".equals(((TextView) activity.findViewById(R.id.mbMessage)).getText().toString()));
		assertTrue(activity.findViewById(R.id.mbAnimContainer).isShown());
		// After the award at login, the app's money must match the server's balance for this fuid.
		assertEquals(AppRun.server().getMoney(fuid), InitialTask.initialData.data.userInfo.money);
	}

	@Test
	public void permissionsPopupAsksWhatTheLoginNames() {
		AppRun.server().setAskPermissions(true);
		SplashActivity activity = AppRun.loginAsGuest();
		// The wait ends once the latest dialog has the permissions title view.
		waitFor("permissions popup", () -> dialogText(R.id.yenilikler) != null);
		assertEquals("İzinler", dialogText(R.id.yenilikler));
		ShadowDialog.getLatestDialog().findViewById(R.id.flKabulEt).performClick();
		assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		// Accepting requests the storage permission and stores false under "FirstTimeStorage",
		// which getBooleanOrTrue would otherwise read as true.
		assertFalse(new SessionPreferences(activity).getBooleanOrTrue("FirstTimeStorage"));
	}

	@Test
	public void crossPromotionCountsDownAndRunsItsAction() {
		// Sets a promotion of type "screen" with a one-hour countdown (3600000 ms).
		AppRun.server().setCrossPromotion("screen", "pepsi", 3600000);
		SplashActivity activity = AppRun.loginAsGuest();
		android.view.ViewGroup promotion = (android.view.ViewGroup) activity.findViewById(R.id.flCrossPromotion);
		waitFor("cross promotion", () -> promotion.getVisibility() == View.VISIBLE && promotion.getChildCount() == 2);
		String left = ((TextView) promotion.getChildAt(1)).getText().toString();
		// The countdown starts at 01:00:00 and shows hh:mm:ss. The pattern accepts 00:59:50
		// through 01:00:00, which allows for a few seconds between login and this read.
		assertTrue(left, left.matches("00:59:5\\d|01:00:00"));

		promotion.performClick();
		waitFor("campaign dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.etPepsiCode) != null);
		// Running the action hides the promotion and clears it from initialData, so it is not
		// shown again.
		assertEquals(View.GONE, promotion.getVisibility());
		assertEquals(null, InitialTask.initialData.data.crossPromotion);
	}

	@Test
	public void adPromotionShowsTheAdAndGivesItsAward() {
		// An "openAds" promotion with an empty target. Clicking it shows an ad and grants the
		// award checked below.
		AppRun.server().setCrossPromotion("openAds", "", 3600000);
		SplashActivity activity = AppRun.loginAsGuest();
		String fuid = InitialTask.initialData.data.userInfo.fuid;
		long before = InitialTask.initialData.data.userInfo.money;
		View promotion = activity.findViewById(R.id.flCrossPromotion);
		waitFor("ad promotion", () -> promotion.getVisibility() == View.VISIBLE);

		promotion.performClick();
		waitFor("award message", () -> activity.findViewById(R.id.mbMessage) != null
				&& "500 ML kazandınız".equals(((TextView) activity.findViewById(R.id.mbMessage)).getText().toString()));
		assertEquals(before + 500, InitialTask.initialData.data.userInfo.money);
		// The 500 must be added to the app's money and match the server's balance, so it cannot be
		// credited locally only.
		assertEquals(AppRun.server().getMoney(fuid), InitialTask.initialData.data.userInfo.money);
	}
}
