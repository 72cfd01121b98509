/*
 * Tests the login paths from the splash screen to the main menu (guest, Google Play, and Facebook
 * after a retry), and the popups the server can cause with a ban, a required version or a failed
 * login. Other tests follow the manager connection after login: a pushed command reaching the
 * menu, a new connection after a connectivity broadcast or a server-side close, and the splash
 * being started again when the session data is gone or the app spent a long time in the
 * background. Server switches that a test turns on are turned off again by resetServer after each
 * test.
 */
package com.lorneto.canak101okey;

import static com.lorneto.canak101okey.AppRun.dialogText;
import static com.lorneto.canak101okey.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.android.gms.games.Games;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.utility.GameUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import standin.server.StandInServer;

/** Guest login to the main menu, its error answers, the manager and network changes. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@After
	public void resetServer() {
		// The server is shared by the whole run, so a ban, a high required version or a failing
		// login left on would break every later login.
		StandInServer server = AppRun.server();
		server.setBanned(false);
		server.setRequiredVersion("1");
		server.setFailLogin(false);
	}

	@Test
	public void guestLoginShowsNameAndMoneyFromTheWebApi() {
		SplashActivity activity = AppRun.loginAsGuest();
		String fuid = InitialTask.initialData.data.userInfo.fuid;

		// The header is filled after login, so the test waits for a non-empty name before
		// comparing it.
		waitFor("header", () -> ((TextView) activity.findViewById(R.id.headerUserName)).getText().length() > 0);
		assertEquals(InitialTask.initialData.data.userInfo.name, ((TextView) activity.findViewById(R.id.headerUserName)).getText().toString());
		// The money shown must be the server's amount for this fuid, formatted by the app's own
		// formatter.
		assertEquals(GameUtils.formatMoneyText(AppRun.server().getMoney(fuid)), ((TextView) activity.findViewById(R.id.headerMLText)).getText().toString());
		assertNotNull("the 2-minute refresh starts", activity.refreshTimer);
	}

	@Test
	public void googlePlayLoginSendsThePlayerToTheWebApi() {
		SplashActivity activity = AppRun.start();
		activity.findViewById(R.id.loginGooglePlay).performClick();
		waitFor("main menu", () -> activity.findFragment("MAIN_FRAGMENT") != null && activity.findFragment("MAIN_FRAGMENT").isResumed());
		// The web API's name is expected to be the first word of the Play display name: for a
		// display name "A B", userInfo.name must be "A".
		String player = Games.Players.getCurrentPlayer(activity.googleApiClient).getDisplayName();
		assertEquals(player.split(" ")[0], InitialTask.initialData.data.userInfo.name);
	}

	@Test
	public void bannedAnswerShowsItsMessage() {
		// The ban is set before the app starts, so the very first login answer carries it.
		AppRun.server().setBanned(true);
		SplashActivity activity = AppRun.start();
		activity.findViewById(R.id.loginGuest).performClick();
		waitFor("ban message", () -> dialogText(R.id.popupMessage) != null);
		// The popup shows the message taken from the server's answer, not a fixed string.
		assertEquals(InitialTask.initialData.getMessage(), dialogText(R.id.popupMessage));
	}

	@Test
	public void forcedUpdateShowsItsMessage() {
		// A required version of "999", against the default of "1" that resetServer restores, makes
		// the login answer ask for an update.
		AppRun.server().setRequiredVersion("999");
		SplashActivity activity = AppRun.start();
		activity.findViewById(R.id.loginGuest).performClick();
		waitFor("update message", () -> dialogText(R.id.popupMessage) != null);
		assertEquals(activity.getString(R.string.update_required), dialogText(R.id.popupMessage));
	}

	@Test
	public void failedRequestOffersARetry() {
		// With failing logins switched on, the guest login ends in the retry popup instead of the
		// menu.
		AppRun.server().setFailLogin(true);
		SplashActivity activity = AppRun.start();
		activity.findViewById(R.id.loginGuest).performClick();
		waitFor("retry message", () -> dialogText(R.id.popupRetryInfoText) != null);
		assertEquals(activity.getString(R.string.connection_error), dialogText(R.id.popupRetryInfoText));
	}

	@Test
	public void retryAfterAFailedFacebookLoginLogsInWithFacebookAgain() {
		AppRun.server().setFailLogin(true);
		SplashActivity activity = AppRun.start();
		activity.findViewById(R.id.loginFacebook).performClick();
		waitFor("retry message", () -> dialogText(R.id.popupRetryInfoText) != null);
		// Failing is switched off before Yes is pressed, so the retry can succeed.
		AppRun.server().setFailLogin(false);
		ShadowDialog.getLatestDialog().findViewById(R.id.popupRetryYes).performClick();
		waitFor("main menu", () -> activity.findFragment("MAIN_FRAGMENT") != null && activity.findFragment("MAIN_FRAGMENT").isResumed());
		// The logged-in fuid must be the Facebook user id, which shows that the retry logged in
		// with Facebook again rather than as a guest.
		assertEquals(AccessToken.getCurrentAccessToken().getUserId(), InitialTask.initialData.data.userInfo.fuid);
	}

	@Test
	public void managerCommandReachesTheMenu() {
		SplashActivity activity = AppRun.loginAsGuest();
		String fuid = InitialTask.initialData.data.userInfo.fuid;
		// A command can only be pushed once the server sees the manager connection for this fuid.
		waitFor("manager connection", () -> AppRun.server().isManagerConnected(fuid));

		// The push returns true here, which shows that the server had a connection to deliver it
		// on.
		assertTrue(AppRun.server().pushManagerCommand(fuid, "{\"rc\":0,\"c\":6,\"ccu\":\"4321\"}"));
		// The ccu of 4321 must appear in the menu's info text formatted by formatThousands.
		waitFor("player count", () -> ((TextView) activity.findViewById(R.id.landingInfoText)).getText().toString().contains(GameUtils.formatThousands(4321)));
	}

	@Test
	public void sessionLostRelaunchesTheSplash() {
		SplashActivity activity = AppRun.start();
		// Clearing initialData makes the login answer disappear, as when the process is restarted.
		InitialTask.initialData = null;
		assertTrue(MynetApplication.redirectIfSessionLost(activity));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
		// The new splash is told by this extra that it was started because the session was lost.
		assertTrue(next.getBooleanExtra("Lost_LoginResponse", false));
	}

	/** The app's clock is Robolectric's here, so that four minutes can pass in the background. */
	@Test
	@Config(instrumentedPackages = "com.lorneto.canak101okey")
	public void aLongBackgroundRestartsTheSplash() {
		// setup() takes the activity through create, start and resume; pause and resume then
		// bracket four minutes on the shadow clock.
		ActivityController<SplashActivity> app = Robolectric.buildActivity(SplashActivity.class).setup();
		app.pause();
		ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
		app.resume();
		// The new splash is started through the application, so it is read from the application's
		// shadow rather than the activity's.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
		// The old activity finishes, so only the new splash stays.
		assertTrue(app.get().isFinishing());
	}

	@Test
	public void networkChangeReconnectsTheManager() {
		SplashActivity activity = AppRun.loginAsGuest();
		String fuid = InitialTask.initialData.data.userInfo.fuid;
		waitFor("manager connection", () -> AppRun.server().isManagerConnected(fuid));
		// Connection ids grow with each new manager connection, so a larger id later proves that a
		// new connection was made.
		int first = AppRun.server().getManagerConnectionId(fuid);
		// A connectivity broadcast alone, with no real change to the network, is enough to make
		// the app connect again.
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor("a new manager connection", () -> AppRun.server().getManagerConnectionId(fuid) > first);
	}

	@Test
	public void aManagerConnectionTheServerClosesIsMadeAgain() throws Exception {
		AppRun.loginAsGuest();
		String fuid = InitialTask.initialData.data.userInfo.fuid;
		waitFor("manager connection", () -> AppRun.server().isManagerConnected(fuid));
		int first = AppRun.server().getManagerConnectionId(fuid);
		// The server closes the connection from its side; the wait then expects the app to open a
		// new one without any help from the test.
		AppRun.server().closeManagerConnection(fuid);
		waitFor("a new manager connection", () -> AppRun.server().getManagerConnectionId(fuid) > first);
	}
}
