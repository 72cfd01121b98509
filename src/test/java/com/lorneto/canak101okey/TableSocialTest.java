/*
 * Drives the table screen end to end: each test logs in as a guest and reaches a table, either by
 * quick play from GameScreenRun or by watching a table another socket client opened. It then works
 * the table chat, seat photos and profiles, invitations, the time bonus, the in-game promo,
 * complaints and the dialogs that follow manager commands. Other players are SocialTest.Other
 * clients writing raw game and manager messages, and tests wait on their received text to learn
 * that the app sent something. Every extra player goes into others so leave() can disconnect them,
 * and server toggles a test sets are reset in leave() or a finally block.
 */
package com.lorneto.canak101okey;

import static com.lorneto.canak101okey.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorneto.canak101okey.fragments.Fragment_Game;
import com.lorneto.canak101okey.models.Lobby;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The table chat, profiles and watchers, and the game screen's time bonus, promo and complaints, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class TableSocialTest extends GameScreenRun {

	/**
	 * Filled by watcher, watchATableWhere and the open-table test; JUnit makes a new instance per
	 * test method, so players never carry over through this list.
	 */
	private final List<SocialTest.Other> others = new ArrayList<>();

	/** The others of a test leave (their seats free for the next test's), then the user (GameScreenRun). */
	@After
	public void leave() throws IOException {
		// Closing each game socket and then waiting until the server reports the player gone frees
		// their seat before the next test; closing alone would race the server's own cleanup.
		for (SocialTest.Other other : others) {
			other.game.close();
			waitFor("other gone", () -> !AppRun.server().isGameConnected(other.fuid));
		}
		SplashActivity.cancelBonusTimer(); // a seat's time bonus counts on past the test otherwise
		// Turns off the popup cross that leavingAGameOpensThePopupCrossTheServerSent switches on,
		// so later tests start without it.
		AppRun.server().setPopupCross(false);
	}

	/** Another player, logged in to the lobby, watching the quick player's table. */
	private SocialTest.Other watcher(String otherFuid) throws IOException {
		// inLobby(1) logs the player into lobby 1 first; the table id comes from GameState, so the
		// user must already be at a table, otherwise currentTable is null and this throws.
		SocialTest.Other other = new SocialTest.Other(otherFuid).inLobby(1);
		others.add(other);
		other.game(10, String.valueOf(GameState.getInstance().currentTable.tableId));
		// Waits until the other's socket has received a message of type 10, the type it just sent,
		// before handing the watcher back.
		waitFor("other watching", () -> other.received().contains("<enc-sck-type>10</enc-sck-type>"));
		return other;
	}

	/** A table chat line from another player (chat messages go with id 1, type 2: tableId;fuid;text). */
	private static void say(SocialTest.Other other, String text) throws IOException {
		// Written straight to the socket rather than through Other.game, because game() always
		// sends id 2 and chat lines need id 1.
		other.game.getOutputStream().write(("<messages><enc-sck-id>1</enc-sck-id><enc-sck-type>2</enc-sck-type><enc-sck-str>"
				+ GameState.getInstance().currentTable.tableId + ";" + other.fuid + ";" + text + "</enc-sck-str></messages>").getBytes(StandardCharsets.UTF_8));
		other.game.getOutputStream().flush();
	}

	private static String row(ListView list, int position, int id) {
		// Builds a fresh row view from the adapter instead of reading a laid-out child, so rows
		// can be read even if the list is not laid out; position must be below the adapter's
		// count.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void tableChatSendsAReadyMessageAndShowsAnotherPlayersLine() throws IOException {
		SocialTest.Other other = sitBesideAnother("300801");
		game.getView().findViewById(R.id.chatIcon).performClick();
		Dialog chat = ShadowDialog.getLatestDialog();
		assertTrue(chat.isShowing());
		ListView ready = (ListView) chat.findViewById(R.id.lvReadyMsg);
		ListView lines = (ListView) chat.findViewById(R.id.lvTableChat);
		ListView players = (ListView) chat.findViewById(R.id.lvMasadakiler);
		waitFor("the other listed at the table", () -> players.getAdapter() != null && players.getAdapter().getCount() == 1);
		assertEquals("Misafir300801", row(players, 0, R.id.title));

		// Position 2 of the ready-message list is expected to send the line "Tebrikler", which the
		// other must receive.
		shadowOf(ready).performItemClick(2);
		waitFor("ready message at the table", () -> other.received().contains("Tebrikler"));
		// The user's own sent line lands at position 0, so the other's later line is looked for at
		// position 1.
		assertEquals("Tebrikler", row(lines, 0, R.id.msg));

		say(other, "Merhaba");
		// A count of 2 means the own ready message plus the other's line; that new row's title
		// carries the sender's name.
		waitFor("the other's line", () -> lines.getAdapter().getCount() == 2);
		assertEquals("Merhaba", row(lines, 1, R.id.msg));
		assertEquals("Misafir300801", row(lines, 1, R.id.title));
	}

	@Test
	public void tableChatRefusesALineOver128CharactersAndDropsTheSeventhInARow() {
		quickPlay();
		game.getView().findViewById(R.id.chatIcon).performClick();
		Dialog chat = ShadowDialog.getLatestDialog();
		ListView lines = (ListView) chat.findViewById(R.id.lvTableChat);
		TextView input = (TextView) chat.findViewById(R.id.etText);
		// A new char array of 129 is all '\0', and replace turns each into 'a', giving one
		// character over the 128 limit the toast names.
		input.setText(new String(new char[129]).replace('\0', 'a'));
		chat.findViewById(R.id.mtvGonder).performClick();
		assertEquals("128 karakterden fazla mesaj gönderemezsiniz..", ShadowToast.getTextOfLatestToast());
		// The refused line must not reach the chat list at all.
		assertEquals(0, lines.getAdapter().getCount());

		input.setText("");
		ListView ready = (ListView) chat.findViewById(R.id.lvReadyMsg);
		// Seven taps cycle positions 0 to 4, then 0 and 1; only six lines end up listed, so the
		// seventh message in a row is dropped.
		for (int i = 0; i < 7; i++)
			shadowOf(ready).performItemClick(i % 5);
		assertEquals(6, lines.getAdapter().getCount());
	}

	@Test
	public void quittingFromTheHeaderLeavesTheTableForTheMenu() throws IOException {
		quickPlay();
		SocialTest.Other other = watcher("300811");
		quitFromTheHeader();
		// The watcher sees the quit as a type 13 message whose text starts with the user's fuid
		// and a semicolon; afterwards currentTable must be cleared.
		waitFor("the seat given up", () -> other.received().contains("<enc-sck-type>13</enc-sck-type><enc-sck-str>" + fuid + ";"));
		assertEquals(null, GameState.getInstance().currentTable);
	}

	private void quitFromTheHeader() {
		// The header is opened first, and the test waits for the header button's selected state
		// before clicking headerQuit inside it.
		View menu = game.getView().findViewById(R.id.okeyHeaderButton);
		menu.performClick();
		waitFor("the header open", menu::isSelected);
		game.getView().findViewById(R.id.headerQuit).performClick();
		// Done only once the main menu is resumed and the game fragment is gone from the manager,
		// not merely paused.
		waitFor("main menu", () -> activity.findFragment("MAIN_FRAGMENT").isResumed() && activity.findFragment("GAME_FRAGMENT") == null);
	}

	@Test
	public void leavingAGameOpensThePopupCrossTheServerSent() {
		// Set before quickPlay; the test then waits until InitialTask.initialData holds the popup
		// cross before quitting, so the quit has something to show.
		AppRun.server().setPopupCross(true, new String[] {"Yüzbir Okey", "Yeni oyunumuz", "url", "https://apps.example/yuzbir"});
		quickPlay();
		waitFor("the popup cross data", () -> InitialTask.initialData.popupCross != null);
		quitFromTheHeader();
		// The dialog's heading reads the fixed title, and its list gets one entry whose title and
		// text are the first two strings set above.
		waitFor("popup cross", () -> "Diğer Oyunlar".equals(AppRun.dialogText(R.id.purchaseText)));
		RecyclerView list = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		waitFor("its entry", () -> list.getChildCount() == 1);
		assertEquals("Yüzbir Okey", ((TextView) list.getChildAt(0).findViewById(R.id.purchase_grid_ml)).getText().toString());
		assertEquals("Yeni oyunumuz", ((TextView) list.getChildAt(0).findViewById(R.id.purchase_grid_price)).getText().toString());
	}

	/**
	 * Another player opens a table in lobby "Salon 1", room "Oda 1" and sits there; the user goes
	 * to that room, taps the table and watches it.
	 */
	private SocialTest.Other watchATableWhere(String otherFuid) throws IOException {
		// The other opens the table and sits before the user logs in, so the table already exists
		// with a seated player when the user's room grid loads.
		SocialTest.Other other = new SocialTest.Other(otherFuid).inLobby(1);
		others.add(other);
		other.game(2033, "1;0;0;0;0");
		waitFor("other's table", () -> other.received().contains("<enc-sck-type>2033</enc-sck-type>"));
		// The table id is the second semicolon field of the first type 2033 reply: for a reply
		// text "a;57;b" this yields "57".
		String table = other.received().split("<enc-sck-type>2033</enc-sck-type><enc-sck-str>")[1].split(";")[1];
		other.game(8, "1");
		// Waits for a type 17 message carrying this table id, then 1, x and the other's fuid,
		// before the user starts.
		waitFor("other seated", () -> other.received().contains("<enc-sck-type>17</enc-sck-type><enc-sck-str>" + table + ";1;x;" + otherFuid + ";"));

		activity = AppRun.loginAsGuest();
		activity.findViewById(R.id.landingChooseLobby).performClick();
		waitFor("lobby list", () -> resumed("LOBBY_FRAGMENT"));
		ListView lobbies = (ListView) activity.findViewById(R.id.chooseLobbyList);
		waitFor("lobbies", () -> lobbies.getAdapter() != null && lobbies.getAdapter().getCount() > 0);
		int lobby = 0;
		// Lobbies are matched by name; with no "Salon 1" the index runs past the adapter and
		// getItem fails.
		while (!((Lobby) lobbies.getAdapter().getItem(lobby)).name.equals("Salon 1"))
			lobby++;
		shadowOf(lobbies).performItemClick(lobby);
		waitFor("room list", () -> resumed("ROOM_FRAGMENT"));
		ListView rooms = (ListView) activity.findViewById(R.id.chooseRoomList);
		waitFor("rooms", () -> shadowOf(rooms).findIndexOfItemContainingText("Oda 1") >= 0);
		shadowOf(rooms).performItemClick(shadowOf(rooms).findIndexOfItemContainingText("Oda 1"));
		waitFor("table grid", () -> resumed("TABLE_FRAGMENT") && ((GridView) activity.findViewById(R.id.roomGrid)).getCount() > 0);
		GridView grid = (GridView) activity.findViewById(R.id.roomGrid);
		View cell = null;
		// Walks the grid's adapter, not its laid-out children, until a cell named "Masa " plus the
		// table id turns up; there is no upper bound, so that table must be in the grid.
		for (int i = 0; cell == null; i++) {
			View c = grid.getAdapter().getView(i, null, grid);
			if (((TextView) c.findViewById(R.id.roomItemTableName)).getText().toString().equals("Masa " + table))
				cell = c;
		}
		// Tapping that cell's table icon opens the game screen as a watcher, and game is replaced
		// so later helpers read this table.
		cell.findViewById(R.id.roomItemTableIcon).performClick();
		waitFor("game screen", () -> resumed("GAME_FRAGMENT"));
		game = (Fragment_Game) activity.findFragment("GAME_FRAGMENT");
		return other;
	}

	private boolean resumed(String tag) {
		return activity.findFragment(tag) != null && activity.findFragment(tag).isResumed();
	}

	/** The photo of the seat whose name reads name; null if none does. */
	private View photoOf(String name) {
		// Each pair holds a seat's name view and photo view, checked top, left, right, bottom; the
		// first seat whose shown name equals the argument wins.
		int[][] seats = {{R.id.tableTopUserName, R.id.tableTopUserPhoto}, {R.id.tableLeftUserName, R.id.tableLeftUserPhoto},
				{R.id.tableRightUserName, R.id.tableRightUserPhoto}, {R.id.tableBottomUserName, R.id.tableBottomUserPhoto}};
		for (int[] seat : seats)
			if (((TextView) game.getView().findViewById(seat[0])).getText().toString().equals(name))
				return game.getView().findViewById(seat[1]);
		return null;
	}

	/** Watches the other's table and sits in the bot's place at the bottom. */
	private SocialTest.Other sitBesideAnother(String otherFuid) throws IOException {
		SocialTest.Other other = watchATableWhere(otherFuid);
		// Taking the bot's bottom place hides the table entry view; both that and the other's
		// formatted name on some seat are awaited.
		game.getView().findViewById(R.id.botSitBottom).performClick();
		waitFor("seated in a bot's place", () -> !game.getView().findViewById(R.id.okeyTableEntry).isShown()
				&& photoOf(Utils.formatPlayerName("Misafir" + otherFuid)) != null);
		return other;
	}

	@Test
	public void anotherPlayersPhotoOpensTheirProfileABotsNone() throws IOException {
		sitBesideAnother("300821");

		Dialog before = ShadowDialog.getLatestDialog();
		// A bot's photo opens nothing: the latest dialog is still the same object as before the
		// tap.
		photoOf(activity.getString(R.string.bot)).performClick();
		assertSame(before, ShadowDialog.getLatestDialog());

		photoOf(Utils.formatPlayerName("Misafir300821")).performClick();
		// The profile name is awaited because it arrives from the server; startsWith allows text
		// after the name.
		waitFor("the profile from the server", () -> AppRun.dialogText(R.id.popupProfileName) != null && AppRun.dialogText(R.id.popupProfileName).startsWith("Misafir300821"));
	}

	@Test
	public void aPersonWhoWatchesTheUsersTableAndSitsShowsTheirNameOnTheSeat() throws IOException {
		quickPlay();
		SocialTest.Other other = watcher("300826");
		// The sit is sent only once GameState's audience lists the watcher, so the app knows who
		// takes the seat.
		waitFor("the watcher known", () -> GameState.getInstance().audience != null
				&& GameState.getInstance().audience.stream().anyMatch(a -> other.fuid.equals(a.userId)));
		// Type 8 goes with the side value of the first bot in players, so the watcher takes a seat
		// a bot holds.
		other.game(8, String.valueOf(GameState.getInstance().players.stream().filter(p -> p.isItBot()).findFirst().get().side.value));
		waitFor("the seat named", () -> photoOf(Utils.formatPlayerName("Misafir300826")) != null);
	}

	@Test
	public void anEmptySeatOfAnOpenedTableInvitesAPlayerOfTheLobby() throws IOException {
		activity = AppRun.loginAsGuest();
		// Opens the table-setup dialog from the main menu and confirms it with mivMasaKurBtn to
		// start a new table.
		activity.findViewById(R.id.landingOpenTable).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mivMasaKurBtn).performClick();
		waitFor("game screen", () -> resumed("GAME_FRAGMENT"));
		game = (Fragment_Game) activity.findFragment("GAME_FRAGMENT");
		View waiting = game.getView().findViewById(R.id.waitingUp);
		// waitingUp shows once the user sits with seats still empty; the invitee joins the table's
		// lobby before the list is opened, so the list can show them.
		waitFor("own seat and the empty seats waiting", () -> waiting.isShown());
		SocialTest.Other other = new SocialTest.Other("300831").inLobby(GameState.getInstance().currentLobby.id);
		others.add(other);
		waiting.performClick();
		waitFor("invite list", () -> ShadowDialog.getLatestDialog().findViewById(R.id.inviteToTablePopupList) != null
				&& ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.inviteToTablePopupList)).getCount() > 0);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.inviteToTablePopupList);
		// The invitee's row is found by its text, and its invite button is clicked on a freshly
		// built row view.
		int row = shadowOf(list).findIndexOfItemContainingText("Misafir300831");
		list.getAdapter().getView(row, null, list).findViewById(R.id.listItemInviteButton).performClick();
		// The invitee must receive a type 44 message whose text starts with this table's id.
		waitFor("the invitation", () -> other.received().contains("<enc-sck-type>44</enc-sck-type><enc-sck-str>" + GameState.getInstance().currentTable.tableId + ";"));
	}

	@Test
	public void theTimeBonusCountsDownFromTheStoredCounterWhileSeatedAndIsPaid() {
		activity = AppRun.loginAsGuest();
		// A stored counter of 2000 ms is shown as 00:02 as soon as the game screen opens.
		activity.preferences.saveLong("TIME_BONUS_LASTCOUNTER", 2000); // 2 s left from an earlier game
		fuid = InitialTask.initialData.data.userInfo.fuid;
		long money = AppRun.server().getMoney(fuid);
		activity.findViewById(R.id.landingQuickPlay).performClick();
		waitFor("game screen", () -> resumed("GAME_FRAGMENT"));
		game = (Fragment_Game) activity.findFragment("GAME_FRAGMENT");
		assertEquals("00:02", ((TextView) game.getView().findViewById(R.id.mtvTimeBonus)).getText().toString());
		waitFor("seated", () -> GameState.getInstance().players != null && GameState.getInstance().players.size() == 4);

		AppRun.server().startHand(fuid);
		// Starting a hand pays the bonus: client and server money both rise by 250, the message
		// bar shows it and the stored bonus level becomes 1.
		waitFor("the bonus paid", () -> InitialTask.initialData.data.userInfo.money == money + 250);
		assertEquals(money + 250, AppRun.server().getMoney(fuid));
		assertEquals("Süreli Bonus Hediyeniz 250", ((TextView) activity.findViewById(R.id.mbMessage)).getText().toString());
		assertEquals(1, activity.preferences.getInt("TIME_BONUS_LEVEL"));
	}

	@Test
	public void theInGamePromoSlidesInAfterTheStartAndItsBuyButtonOpensThePurchase() {
		// The promo is on only around the start and reset in finally, so a failed wait does not
		// leave it set for later tests.
		AppRun.server().setInGamePromo("vip", "VIP ol", "vip_1", "Bir ay VIP");
		try {
			quickPlay();
			AppRun.server().startHand(fuid);
			waitFor("the promo", () -> game.getView().findViewById(R.id.flInGamePromo) != null);
		} finally {
			AppRun.server().setInGamePromo(null, null, null, null);
		}
		assertEquals("VIP ol", ((TextView) game.getView().findViewById(R.id.text)).getText().toString());
		assertEquals("Bir ay VIP", ((TextView) game.getView().findViewById(R.id.textDetail)).getText().toString());
		// The buy button opens the purchase screen with the promo's sku, the third value set
		// above, in its arguments.
		game.getView().findViewById(R.id.buy).performClick();
		waitFor("the purchase screen", () -> activity.findFragment("PURCHASE_FRAGMENT") != null);
		assertEquals("vip_1", activity.findFragment("PURCHASE_FRAGMENT").getArguments().getString("sku"));
	}

	@Test
	public void theHeadersComplaintIsSent() {
		quickPlay();
		View menu = game.getView().findViewById(R.id.okeyHeaderButton);
		menu.performClick();
		waitFor("the header open", menu::isSelected);
		// The header's headerInivte entry opens the complaint dialog; its text goes out with the
		// send button and is confirmed by a toast.
		game.getView().findViewById(R.id.headerInivte).performClick();
		Dialog complaint = ShadowDialog.getLatestDialog();
		((TextView) complaint.findViewById(R.id.complaintText)).setText("Taşlar geç geliyor");
		complaint.findViewById(R.id.send).performClick();
		waitFor("sent", () -> activity.getString(R.string.gameutils_complaint_sent).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aComplaintFromAnotherPlayersProfileCarriesTheTableChat() throws IOException {
		SocialTest.Other other = sitBesideAnother("300841");
		say(other, "Merhaba");
		// The other's line shows as a chat bubble popup; waiting for it makes sure the line is
		// there for the complaint to carry.
		waitFor("the other's bubble", () -> {
			PopupWindow bubble = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return bubble != null && ((TextView) bubble.getContentView().findViewById(R.id.chatBubbleText)).getText().toString().equals("Merhaba");
		});
		photoOf(Utils.formatPlayerName("Misafir300841")).performClick();
		waitFor("the profile", () -> AppRun.dialogText(R.id.popupProfileName) != null && AppRun.dialogText(R.id.popupProfileName).startsWith("Misafir300841"));
		ShadowDialog.getLatestDialog().findViewById(R.id.complaint).performClick();
		Dialog complaint = ShadowDialog.getLatestDialog();
		((TextView) complaint.findViewById(R.id.complaintText)).setText("Hakaret etti");
		complaint.findViewById(R.id.send).performClick();
		waitFor("sent", () -> "Şikayetiniz iletildi.".equals(ShadowToast.getTextOfLatestToast()));
		// The first complaint stored for the user must name the other's fuid as comFuid and
		// include the table chat line in chatMessage.
		Map<String, String> sent = AppRun.server().getComplaints(InitialTask.initialData.data.userInfo.fuid).get(0);
		assertEquals("300841", sent.get("comFuid"));
		assertTrue(sent.get("chatMessage"), sent.get("chatMessage").contains("Merhaba"));
	}

	@Test
	public void anInvitationDuringTheGameLetsTheFriendRequestBehindItShow() {
		quickPlay();
		waitFor("manager connection", () -> AppRun.server().isManagerConnected(fuid));
		// An invitation followed by a friend request during a game; the test passes once the
		// friend request dialog's title is showing.
		AppRun.server().pushManagerCommand(fuid, "{\"rc\":0,\"c\":107,\"fuid\":\"300851\",\"fName\":\"Ayşe\",\"lid\":1,\"rid\":2,\"tid\":5}");
		AppRun.server().pushManagerCommand(fuid, "{\"rc\":0,\"c\":122,\"fuid\":\"300852\",\"fName\":\"Ali\"}");
		waitFor("friend request", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& activity.getString(R.string.alert_title_for_friendship).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
	}
}
