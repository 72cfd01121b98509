/*
 * Drives the app from guest login through the lobby, room and table screens to the game screen,
 * and checks each step against the server that AppRun.server() controls. The helpers build on one
 * another: lobbies() logs in and opens the lobby list, rooms() picks Salon 1, and tables() picks
 * Oda 1 and waits for a filled table grid, so each test starts only as deep as it needs. Each wait
 * goes through waitFor with a condition on fragment state, dialogs or GameState. freshStart clears
 * GameState and stops the automatic deal before each test, and resetServer drops the game socket
 * and restores the server's seat and deal settings afterwards.
 */
package com.lorneto.canak101okey;

import static com.lorneto.canak101okey.AppRun.dialogText;
import static com.lorneto.canak101okey.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorneto.canak101okey.models.Lobby;
import com.lorneto.canak101okey.popup.PopupPurchase;
import com.lorneto.canak101okey.socket.SocketManager;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.utility.GameState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Lobbies, rooms, tables, quick play and opening a table, each from the app's start, on the
 * landscape screen the manifest asks for (as GameTest: a game screen opened on another size here
 * left GameTest's rack short in the same test run).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class LobbyTest {

	/**
	 * No hand is dealt: these jobs end when the game screen opens (the deal is the game screen's
	 * job). The user, lobby, room and table of an earlier test are forgotten, as on a new start.
	 */
	@Before
	public void freshStart() {
		// resetServer puts this back to 1500 after each test, so later tests that need a dealt
		// hand still get one.
		AppRun.server().setAutoDealDelayMillis(-1);
		// GameState is a single shared instance, so these are cleared to stop an earlier test's
		// values from passing the assertNotNull checks on user and currentTable before this test's
		// own answers arrive.
		GameState state = GameState.getInstance();
		state.user = null;
		state.currentLobby = null;
		state.currentRoom = null;
		state.currentTable = null;
	}

	@After
	public void resetServer() {
		// The game socket is dropped so the next test must connect again when it chooses a lobby,
		// which chooseLobbyConnectsAndSendsTheNickname checks.
		SocketManager.getInstance().disconnectGame();
		// Undoes the refusal set by aRefusedSeatShowsItsMessage and the deal switched off in
		// freshStart, so tests run after this one get seats and dealt hands.
		AppRun.server().setRefuseSeats(false);
		AppRun.server().setAutoDealDelayMillis(1500);
	}

	/**
	 * A fragment that is missing, or attached but not resumed, counts as false, so a wait ends
	 * only once that screen has reached the resumed state.
	 */
	private static boolean resumed(SplashActivity activity, String tag) {
		Fragment fragment = activity.findFragment(tag);
		return fragment != null && fragment.isResumed();
	}

	/** Menu → "choose lobby" → the lobby list. */
	private static SplashActivity lobbies() {
		// Each test begins from a new guest login, so the menu's lobby button is on screen.
		SplashActivity activity = AppRun.loginAsGuest();
		activity.findViewById(R.id.landingChooseLobby).performClick();
		waitFor("lobby list", () -> resumed(activity, "LOBBY_FRAGMENT"));
		return activity;
	}

	/**
	 * The row is found by the Lobby's name field rather than its position; if no row matches,
	 * fail() ends the test with the missing name in its message.
	 */
	private static void chooseLobby(SplashActivity activity, String name) {
		ListView list = (ListView) activity.findViewById(R.id.chooseLobbyList);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Lobby) list.getAdapter().getItem(i)).name.equals(name)) {
				// Returning on the first match means a duplicated name clicks only the first such
				// row.
				shadowOf(list).performItemClick(i);
				return;
			}
		}
		fail(name + " not listed");
	}

	/** Lobby "Salon 1" → its room list. */
	private static SplashActivity rooms() {
		SplashActivity activity = lobbies();
		chooseLobby(activity, "Salon 1");
		waitFor("room list", () -> resumed(activity, "ROOM_FRAGMENT"));
		return activity;
	}

	/** Room "Oda 1" → its table grid. */
	private static SplashActivity tables() {
		SplashActivity activity = rooms();
		ListView list = (ListView) activity.findViewById(R.id.chooseRoomList);
		// The room list counts as loaded once a VIP Oda row is listed; clicking before then could
		// find no Oda 1 row.
		waitFor("rooms from the server", () -> shadowOf(list).findIndexOfItemContainingText("VIP Oda") >= 0);
		// The match is by contained text, so the first row whose text contains "Oda 1" is the one
		// clicked.
		shadowOf(list).performItemClick(shadowOf(list).findIndexOfItemContainingText("Oda 1"));
		waitFor("table grid", () -> resumed(activity, "TABLE_FRAGMENT"));
		GridView grid = (GridView) activity.findViewById(R.id.roomGrid);
		// An adapter can be set before any table arrives, so both a null adapter and an empty one
		// count as not ready.
		waitFor("tables", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		assertFalse("the room's loading overlay is gone", loading(activity));
		return activity;
	}

	private static void waitForGame(SplashActivity activity) {
		waitFor("game screen", () -> resumed(activity, "GAME_FRAGMENT"));
		// currentTable was cleared in freshStart, so a non-null value here was set by the table
		// just opened.
		assertNotNull("current table", GameState.getInstance().currentTable);
		assertFalse("no loading overlay over the game", loading(activity));
	}

	private static boolean loading(SplashActivity activity) {
		// An overlay that was never created counts as not loading.
		return activity.loadingOverlay != null && activity.loadingOverlay.isShowing();
	}

	@Test
	public void chooseLobbyConnectsAndSendsTheNickname() {
		SplashActivity activity = lobbies();
		ListView list = (ListView) activity.findViewById(R.id.chooseLobbyList);
		// The server lists three lobbies, among them Salon 1 and VIP Salon.
		assertEquals(3, list.getAdapter().getCount());

		chooseLobby(activity, "Salon 1");
		waitFor("room list", () -> resumed(activity, "ROOM_FRAGMENT"));
		// Choosing a lobby is what opens the game socket; resetServer closed the one from any
		// earlier test.
		assertTrue(SocketManager.getInstance().isGameConnected());
		assertNotNull("nickname answer", GameState.getInstance().user);
		assertEquals("Salon 1", GameState.getInstance().currentLobby.name);
	}

	@Test
	public void vipLobbyWithoutVipOpensThePurchaseDialog() {
		SplashActivity activity = lobbies();
		chooseLobby(activity, "VIP Salon");
		// The guest has no VIP, so the VIP lobby answers with an alert whose positive button leads
		// to the purchase dialog.
		waitFor("VIP alert", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("purchase dialog", () -> activity.findFragment("PURCHASE_FRAGMENT") != null);
		// The purchase dialog opens over the lobby list without replacing it.
		assertTrue("still choosing a lobby", resumed(activity, "LOBBY_FRAGMENT"));
	}

	@Test
	public void vipRoomWithoutVipOpensThePurchaseDialogOnItsVipPage() {
		SplashActivity activity = rooms();
		ListView list = (ListView) activity.findViewById(R.id.chooseRoomList);
		shadowOf(list).performItemClick(shadowOf(list).findIndexOfItemContainingText("VIP Oda"));
		waitFor("VIP alert", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("purchase dialog", () -> activity.findFragment("PURCHASE_FRAGMENT") != null);
		// The dialog's currentPage argument must name the VIP page, not the money page it would
		// open on from the header.
		assertEquals(PopupPurchase.VIP_TAB, activity.findFragment("PURCHASE_FRAGMENT").getArguments().getInt("currentPage"));
		assertTrue("still choosing a room", resumed(activity, "ROOM_FRAGMENT"));
	}

	@Test
	public void roomsShowTheirCountsAndARoomListsItsTables() {
		SplashActivity activity = rooms();
		ListView list = (ListView) activity.findViewById(R.id.chooseRoomList);
		// The user's fuid picks which game connection the server pushes the counts to.
		String fuid = InitialTask.initialData.data.userInfo.fuid;
		waitFor("rooms from the server", () -> shadowOf(list).findIndexOfItemContainingText("VIP Oda") >= 0);

		// The screen asks for the counts itself; a later answer (pushed again until it shows) replaces them.
		waitFor("counts", () -> "37".equals(text(shadowOf(list).findItemContainingText("Oda 1"), R.id.chooseRoomListItemOnline))
				|| !AppRun.server().pushGameMessage(fuid, 502, "1.37,2.120,3.0,4.0"));
		// The wait above pushes the counts again on each check that does not yet find 37 in Oda
		// 1's row (the push after || runs only then), and it also ends if a push returns false.
		// After the same push, Oda 2's row shows Dolu rather than a number.
		assertEquals("Dolu", text(shadowOf(list).findItemContainingText("Oda 2"), R.id.chooseRoomListItemOnline));

		SplashActivity tables = tables();
		// The header joins the lobby and room names with " / ".
		assertEquals("Salon 1 / Oda 1", ((TextView) tables.findViewById(R.id.roomHeaderCurrentLocationText)).getText().toString());
		assertEquals(1, GameState.getInstance().currentRoom.roomId);
	}

	/** Taps the first table of the grid and waits for its game screen. */
	private static void playAtFirstTable(SplashActivity activity) {
		GridView grid = (GridView) activity.findViewById(R.id.roomGrid);
		// The adapter builds a view for position 0, and its table icon is clicked directly; the
		// name in that view is then compared with the table the app opened.
		View cell = grid.getAdapter().getView(0, null, grid);
		cell.findViewById(R.id.roomItemTableIcon).performClick();
		waitForGame(activity);
		// A cell named "Masa 7", for example, must have opened the table whose tableId is 7.
		assertEquals(text(cell, R.id.roomItemTableName), "Masa " + GameState.getInstance().currentTable.tableId);
	}

	@Test
	public void tappingATableOpensTheGameScreen() {
		playAtFirstTable(tables());
	}

	@Test
	public void aRefusedSeatShowsItsMessage() {
		SplashActivity activity = tables();
		playAtFirstTable(activity);

		// Refusal is switched on only after the game screen has opened, so entering the table
		// works and only the sit request below is refused.
		AppRun.server().setRefuseSeats(true);
		activity.findFragment("GAME_FRAGMENT").getView().findViewById(R.id.sitTableBottom).performClick();
		// dialogText gives null until a dialog shows a view with this id, which ends the wait only
		// once the warning is up.
		waitFor("refusal", () -> dialogText(R.id.popupWarningMessage) != null);
		assertEquals(activity.getString(R.string.popup_warning_table_not_valid), dialogText(R.id.popupWarningMessage));
	}

	@Test
	public void quickPlayFromTheMenuPlacesTheUserAtATable() {
		SplashActivity activity = AppRun.loginAsGuest();
		// Quick play from the menu skips the lobby, room and table choices altogether.
		activity.findViewById(R.id.landingQuickPlay).performClick();
		waitForGame(activity);
	}

	@Test
	public void quickPlayFromARoomPlacesTheUserAtATable() {
		SplashActivity activity = rooms();
		// The room list's own quick play button joins a table without going through the table
		// grid.
		activity.findViewById(R.id.chooseRoomQuickPlay).performClick();
		waitForGame(activity);
	}

	@Test
	public void openingATableOpensTheGameScreen() {
		SplashActivity activity = AppRun.loginAsGuest();
		activity.findViewById(R.id.landingOpenTable).performClick();
		// The open-table button shows a dialog rather than a fragment, so it is read as the latest
		// dialog.
		Dialog popup = ShadowDialog.getLatestDialog();
		assertNotNull(popup);
		((CheckBox) popup.findViewById(R.id.isArtirmali)).setChecked(true);
		popup.findViewById(R.id.mivMasaKurBtn).performClick();
		waitForGame(activity);
		assertTrue(GameState.getInstance().currentTable.isTableIncreased);
	}

	/**
	 * An invitation to table 5 (Salon 1, Oda 2), pushed by the manager as the inviter's whereabouts,
	 * is accepted. The game socket is connected, as it stays once a lobby was chosen.
	 */
	private static void acceptInvitation(SplashActivity activity) {
		String fuid = InitialTask.initialData.data.userInfo.fuid;
		// The invitation comes over the manager connection, so the test waits until the server
		// sees this user connected there before pushing.
		waitFor("manager connection", () -> AppRun.server().isManagerConnected(fuid));
		AppRun.server().pushManagerCommand(fuid, "{\"rc\":0,\"c\":107,\"fuid\":\"300801\",\"fName\":\"Ayşe\",\"lid\":1,\"rid\":2,\"tid\":5}");
		// The invitation shows as an alert, and its positive button accepts it.
		waitFor("invitation", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForGame(activity);
		// The opened table is the tid 5 carried in the pushed command, not one the user chose.
		assertEquals(5, GameState.getInstance().currentTable.tableId);
	}

	@Test
	public void anAcceptedInvitationOnTheMenuOpensTheInvitedTable() {
		SplashActivity activity = rooms();
		// Two steps back lead from the room list to the lobby list and then to the main menu.
		activity.onBackPressed();
		activity.onBackPressed();
		waitFor("main menu", () -> resumed(activity, "MAIN_FRAGMENT"));
		acceptInvitation(activity);
	}

	@Test
	public void anAcceptedInvitationOnTheRoomsOpensTheInvitedTable() {
		// Here the invitation arrives while the room list is showing.
		acceptInvitation(rooms());
	}

	@Test
	public void anAcceptedInvitationOnTheTablesOpensTheInvitedTable() {
		// Here the invitation arrives while the table grid is showing.
		acceptInvitation(tables());
	}

	private static String text(View row, int id) {
		// The view with this id must be a TextView; anything else fails the cast.
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
