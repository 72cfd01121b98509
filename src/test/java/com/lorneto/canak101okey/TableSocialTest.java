package com.lorneto.canak101okey;

import static com.lorneto.canak101okey.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorneto.canak101okey.fragments.Fragment_Game;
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

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** J20-J22 and the game screen's time bonus, promo and complaints, from quick play on the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class TableSocialTest {

	private SplashActivity activity;
	private Fragment_Game game;
	private String fuid;

	@Before
	public void dealOnRequest() {
		AppRun.server().setAutoDealDelayMillis(-1);
		if (SocketManager.getInstance().isGameConnected())
			SocketManager.getInstance().disconnectGame();
	}

	@After
	public void leave() {
		SocketManager.getInstance().disconnectGame();
		AppRun.server().setAutoDealDelayMillis(1500);
	}

	/** Logs in as a guest, presses quick play and waits until the four seats are taken. */
	private void quickPlay() {
		activity = AppRun.loginAsGuest();
		fuid = InitialTask.initialData.data.userInfo.fuid;
		activity.findViewById(R.id.landingQuickPlay).performClick();
		waitFor("game screen", () -> activity.findFragment("GAME_FRAGMENT") != null && activity.findFragment("GAME_FRAGMENT").isResumed());
		game = (Fragment_Game) activity.findFragment("GAME_FRAGMENT");
		waitFor("four seated", () -> GameState.getInstance().players != null && GameState.getInstance().players.size() == 4
				&& GameState.getInstance().players.stream().anyMatch(p -> fuid.equals(p.userId)));
	}

	/** Another player, logged in to the lobby, watching the quick player's table. */
	private SocialTest.Other watcher(String otherFuid) throws IOException {
		SocialTest.Other other = new SocialTest.Other(otherFuid).inLobby(1);
		other.game(10, String.valueOf(GameState.getInstance().currentTable.tableId));
		waitFor("other watching", () -> other.received().contains("<enc-sck-type>10</enc-sck-type>"));
		return other;
	}

	/** A table chat line from another player (chat messages go with id 1, type 2: tableId;fuid;text). */
	private static void say(SocialTest.Other other, String text) throws IOException {
		other.game.getOutputStream().write(("<messages><enc-sck-id>1</enc-sck-id><enc-sck-type>2</enc-sck-type><enc-sck-str>"
				+ GameState.getInstance().currentTable.tableId + ";" + other.fuid + ";" + text + "</enc-sck-str></messages>").getBytes(StandardCharsets.UTF_8));
		other.game.getOutputStream().flush();
	}

	private static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void tableChatSendsAReadyMessageAndShowsAnotherPlayersLine() throws IOException {
		quickPlay();
		SocialTest.Other other = watcher("300801");
		game.getView().findViewById(R.id.chatIcon).performClick();
		Dialog chat = ShadowDialog.getLatestDialog();
		assertTrue(chat.isShowing());
		ListView ready = (ListView) chat.findViewById(R.id.lvReadyMsg);
		ListView lines = (ListView) chat.findViewById(R.id.lvTableChat);

		shadowOf(ready).performItemClick(2);
		waitFor("ready message at the table", () -> other.received().contains("Tebrikler"));
		assertEquals("Tebrikler", row(lines, 0, R.id.msg));

		say(other, "Merhaba");
		waitFor("the other's line", () -> lines.getAdapter().getCount() == 2);
		assertEquals("Merhaba", row(lines, 1, R.id.msg));
	}

	@Test
	public void quittingFromTheHeaderLeavesTheTableForTheMenu() throws IOException {
		quickPlay();
		SocialTest.Other other = watcher("300811");
		View menu = game.getView().findViewById(R.id.okeyHeaderButton);
		menu.performClick();
		waitFor("the header open", menu::isSelected);
		game.getView().findViewById(R.id.headerQuit).performClick();
		waitFor("main menu", () -> activity.findFragment("MAIN_FRAGMENT").isResumed() && activity.findFragment("GAME_FRAGMENT") == null);
		waitFor("the seat given up", () -> other.received().contains("<enc-sck-type>13</enc-sck-type><enc-sck-str>" + fuid + ";"));
		assertEquals(null, GameState.getInstance().currentTable);
	}
}
