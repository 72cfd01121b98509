/*
 * Checks the purchase dialog's two pages and what a buy does with and without a recorded payment,
 * then the push side: GCM registration reaching the push API, a pushed message stored and shown as
 * a notification or as an in-app popup, the scheduled reminder, and the install referrer passed on
 * to Adjust. Purchase tests open the dialog through openPurchase, which waits for the billing
 * inventory first, and reach each page's fragment through page(). Money, VIP state and the
 * server's verification count are read before a buy and compared after it. Push tests hand intents
 * straight to a GCMIntentService that Robolectric builds.
 */
package com.lorneto.canak101okey;

import static com.lorneto.canak101okey.AppRun.dialogText;
import static com.lorneto.canak101okey.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.android.vending.billing.util.IabHelper;
import com.google.android.gcm.GCMRegistrar;
import com.lorneto.canak101okey.fragments.Fragment_ChildPurchaseMoney;
import com.lorneto.canak101okey.fragments.Fragment_ChildPurchaseVIP;
import com.lorneto.canak101okey.popup.PopupPurchase;
import com.lorneto.canak101okey.sqllite.PushMessages;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.utility.GameUtils;
import com.lorneto.canak101okey.utility.PushConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The purchase dialog and the billing stand-in; push registration, messages, reminders, install referrer. */
@RunWith(RobolectricTestRunner.class)
public class PurchasePushTest {

	@Test
	public void purchaseDialogShowsBothPagesAndAnUnpaidBuyGrantsNothing() {
		SplashActivity activity = AppRun.loginAsGuest();
		// Baselines taken before the dialog opens; the buys below must leave all three unchanged
		// or, in the recorded case, add exactly one verification.
		int verifications = AppRun.server().getVerifyRequests();
		long money = GameUtils.getMoney();
		PopupPurchase popup = openPurchase(activity);
		ViewPager pager = (ViewPager) popup.getView().findViewById(R.id.vpPurchases);
		// The dialog opened from the header starts on the money page.
		assertEquals(PopupPurchase.MONEY_TAB, pager.getCurrentItem());
		// The money page has six boxes, so twelve distinct texts are expected.
		assertBoxesDiffer(page(popup, Fragment_ChildPurchaseMoney.class), 6);

		// Without a recorded purchase, this buy is never paid for.
		page(popup, Fragment_ChildPurchaseMoney.class).getView().findViewById(R.id.rl1).performClick();
		// Idling the main looper runs the work the click posted, so the checks below see its
		// outcome.
		shadowOf(Looper.getMainLooper()).idle();
		// The llVIP tab moves the pager to the VIP page.
		popup.getView().findViewById(R.id.llVIP).performClick();
		assertEquals(PopupPurchase.VIP_TAB, pager.getCurrentItem());
		assertBoxesDiffer(page(popup, Fragment_ChildPurchaseVIP.class), 4);
		// Box rl2 is the second VIP box, so it must pick vip.get(1) in the check below.
		page(popup, Fragment_ChildPurchaseVIP.class).getView().findViewById(R.id.rl2).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("the VIP page names its package", InitialTask.initialData.data.buyInfo.vip.get(1).sku, popup.getPurchaseInfo().sku);
		// An unpaid buy never reaches the server's verification.
		assertEquals("unpaid: nothing goes to verification", verifications, AppRun.server().getVerifyRequests());
		assertEquals(money, GameUtils.getMoney());
		assertFalse(GameUtils.isVip());
	}

	@Test
	public void recordedPurchaseIsVerifiedAndTheRefusalGrantsNothing() {
		SplashActivity activity = AppRun.loginAsGuest();
		int verifications = AppRun.server().getVerifyRequests();
		long money = GameUtils.getMoney();
		PopupPurchase popup = openPurchase(activity);
		// The first money package is marked as paid, and rl1 below is its box.
		IabHelper.recordPurchaseForTest(InitialTask.initialData.data.buyInfo.puan.get(0).sku);

		page(popup, Fragment_ChildPurchaseMoney.class).getView().findViewById(R.id.rl1).performClick();
		// The server refuses the verification, and the app shows the purchase_not_verified
		// message.
		waitFor("refused verification", () -> activity.getString(R.string.purchase_not_verified).equals(dialogText(R.id.popupMessage)));

		// Exactly one verification request is made for the single recorded purchase.
		assertEquals(verifications + 1, AppRun.server().getVerifyRequests());
		assertEquals(money, GameUtils.getMoney());
		assertFalse(GameUtils.isVip());
	}

	@Test
	public void gcmRegistrationPostsTheTokenToThePushApi() {
		SplashActivity activity = AppRun.loginAsGuest();
		String fuid = InitialTask.initialData.data.userInfo.fuid;
		// Login starts the registration service first, so the next started service is the
		// registration intent.
		Intent registration = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());

		// startCommand(0, 1) passes no flags and start id 1, as a first start would.
		Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
		waitFor("push registration", () -> AppRun.server().getPushToken(fuid) != null);
		// The token the push API received must equal the id stored by GCMRegistrar.
		assertEquals(GCMRegistrar.getRegistrationId(activity), AppRun.server().getPushToken(fuid));
	}

	@Test
	public void pushMessageIsStoredAndShownAsANotification() {
		SplashActivity activity = AppRun.loginAsGuest();
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.putExtra("message", "Hediye ML seni bekliyor");
		push.putExtra("pid", "77");
		push.putExtra("type", "money");
		push.putExtra("expiredTime", "0");
		// The money type's notify key is used both as the notification id and to look up the
		// stored rows.
		int key = PushConstants.NotifyType.money.getNotifyKey();

		Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
		// The wait needs both the posted notification and the stored row, because the two may
		// appear at different times.
		waitFor("stored notification", () -> notifications(activity).getNotification(key) != null && !PushMessages.findByNotifyKey(key).isEmpty());
		List<PushMessages> stored = PushMessages.findByNotifyKey(key);
		// One push stores exactly one row under this key.
		assertEquals(1, stored.size());
		assertEquals("Hediye ML seni bekliyor", stored.get(0).message);

		// Tapping it opens the app, which reports the click once the menu is up.
		Intent tap = shadowOf(notifications(activity).getNotification(key).contentIntent).getSavedIntent();
		// The tap's saved intent starts a new splash; the click with pid 77 is only reported after
		// the guest login from that splash.
		SplashActivity opened = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
		opened.findViewById(R.id.loginGuest).performClick();
		// initialData is read again inside the wait because the new login replaces it.
		waitFor("click report", () -> AppRun.server().getPushClicks(InitialTask.initialData.data.userInfo.fuid).contains("77"));
	}

	@Test
	public void pushWhileTheAppIsOpenShowsInTheApp() {
		SplashActivity activity = AppRun.loginAsGuest();
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.putExtra("message", "Turnuva basladi");
		push.putExtra("pid", "78");
		push.putExtra("purl", "");
		push.putExtra("inactiveOnly", "0");

		// With an empty purl and inactiveOnly "0" while the app is open, the message shows as an
		// in-app popup.
		Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
		waitFor("in-app message", () -> "Turnuva basladi".equals(dialogText(R.id.popupMessage)));
		// An in-app popup posts no notification.
		assertEquals(0, notifications(activity).size());
	}

	@Test
	public void scheduledReminderShowsANotification() throws Exception {
		SplashActivity activity = AppRun.loginAsGuest();
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// Login schedules the reminders, so the test waits until an alarm is queued.
		waitFor("reminders", () -> shadowOf(alarms).getNextScheduledAlarm() != null);

		// The alarm's PendingIntent is sent directly, so no clock has to move forward.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		waitFor("reminder notification", () -> notifications(activity).size() > 0);
		Notification notification = notifications(activity).getAllNotifications().get(0);
		// A reminder notification carries an expanded layout in bigContentView.
		assertNotNull(notification.bigContentView);
	}

	@Test
	public void installReferrerIsPassedOn() {
		SplashActivity activity = AppRun.start();
		Intent install = new Intent("com.android.vending.INSTALL_REFERRER");
		install.putExtra("referrer", "utm_source=okey&utm_campaign=test");
		// The referrer is sent as the broadcast the Play store would send after install.
		activity.sendBroadcast(install);
		shadowOf(Looper.getMainLooper()).idle();
		// Adjust's static referrer field is read through reflection to see what it received.
		assertEquals("utm_source=okey&utm_campaign=test", ReflectionHelpers.getStaticField(Adjust.class, "referrer"));
	}

	@Test
	public void pushWithNoInactiveOnlyAndInstallWithNoReferrerAreLeftAlone() {
		SplashActivity activity = AppRun.loginAsGuest();
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.putExtra("message", "Turnuva basladi");
		push.putExtra("purl", "");
		// onMessage is called directly with a push that has neither pid nor inactiveOnly.
		Robolectric.buildService(GCMIntentService.class).create().get().onMessage(activity, push);
		// The install broadcast here carries no referrer extra.
		activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
		shadowOf(Looper.getMainLooper()).idle();
		// Neither input may post a notification.
		assertEquals(0, notifications(activity).size());
	}

	private static PopupPurchase openPurchase(SplashActivity activity) {
		// The dialog's boxes show store prices from the billing inventory, so the test waits for
		// it before opening the dialog.
		waitFor("billing inventory", () -> activity.inventory != null);
		activity.findViewById(R.id.headerPlusIcon).performClick();
		// The VIP page is the second page; waiting until its view exists means page() can find
		// both pages.
		waitFor("purchase dialog", () -> activity.findFragment("PURCHASE_FRAGMENT") != null
				&& page((PopupPurchase) activity.findFragment("PURCHASE_FRAGMENT"), Fragment_ChildPurchaseVIP.class) != null);
		return (PopupPurchase) activity.findFragment("PURCHASE_FRAGMENT");
	}

	private static <T extends Fragment> T page(PopupPurchase popup, Class<T> type) {
		// The first child fragment of the given type that has a view is returned; fragments
		// without a view are skipped, and null means no page is ready.
		for (Fragment fragment : popup.getChildFragmentManager().getFragments()) {
			if (type.isInstance(fragment) && fragment.getView() != null)
				return type.cast(fragment);
		}
		return null;
	}

	/** Each box (ml_i, price_i) shows its own package title and store price. */
	private static void assertBoxesDiffer(Fragment page, int boxes) {
		Set<String> texts = new HashSet<>();
		for (int i = 1; i <= boxes; i++) {
			for (String view : new String[] {"ml_", "price_"}) {
				// Ids are looked up by name, so box 1 reads ml_1 and price_1, and box 6 reads ml_6
				// and price_6.
				int id = page.getResources().getIdentifier(view + i, "id", page.getContext().getPackageName());
				texts.add(((TextView) page.getView().findViewById(id)).getText().toString());
			}
		}
		// Six money boxes give twelve texts; any repeated title or price shrinks the set, and the
		// failure message then prints it.
		assertEquals(texts.toString(), 2 * boxes, texts.size());
	}

	private static org.robolectric.shadows.ShadowNotificationManager notifications(Context context) {
		// The shadow gives access to posted notifications by id, their count and the full list.
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
	}
}
