package com.lorneto.canak101okey;

import static com.lorneto.canak101okey.AppRun.dialogText;
import static com.lorneto.canak101okey.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;

import com.lorneto.canak101okey.fragments.Fragment_Game;
import com.lorneto.canak101okey.game.tile.TileView;
import com.lorneto.canak101okey.socket.SocketManager;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.GameUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/** J19: the hand over, its scores and popups, and the next hand, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class HandOverTest {

	private SplashActivity activity;
	private Fragment_Game game;
	private String fuid;

	/** Deals on request; the table and seats an earlier test left (without leaving) are forgotten, as on a new start. */
	@Before
	public void dealOnRequest() {
		AppRun.server().setAutoDealDelayMillis(-1);
		GameState.getInstance().currentTable = null;
		GameState.getInstance().players = null;
		GameState.getInstance().scoreValues = null;
		if (SocketManager.getInstance().isGameConnected())
			SocketManager.getInstance().disconnectGame();
	}

	@After
	public void leave() {
		SocketManager.getInstance().disconnectGame();
		AppRun.server().setBotsFinish(false);
		AppRun.server().setAutoDealDelayMillis(1500);
	}

	/** Quick play from the menu; the stand-in deals once the four seats are taken. */
	private void quickPlayToDeal() {
		activity = AppRun.loginAsGuest();
		fuid = InitialTask.initialData.data.userInfo.fuid;
		activity.findViewById(R.id.landingQuickPlay).performClick();
		waitForSeatsAndDeal();
	}

	private void waitForSeatsAndDeal() {
		waitFor("game screen", () -> activity.findFragment("GAME_FRAGMENT") != null && activity.findFragment("GAME_FRAGMENT").isResumed());
		game = (Fragment_Game) activity.findFragment("GAME_FRAGMENT");
		waitFor("four seated", () -> GameState.getInstance().players != null && GameState.getInstance().players.size() == 4
				&& GameState.getInstance().players.stream().anyMatch(p -> fuid.equals(p.userId)));
		AppRun.server().startHand(fuid);
		waitForRack(22);
	}

	private void waitForRack(int tiles) {
		waitFor("the dealt hand on the rack", () -> AppRun.server().getHand(fuid).size() == tiles && rackSize() == tiles);
	}

	private int rackSize() {
		return (int) game.getHandTiles().stream().filter(v -> v.getTile() != null).count();
	}

	/** The dealer (the user) drops its first rack tile on the discard slot. */
	private void discardFirstRackTile() {
		TileView from = game.getHandTiles().stream().filter(v -> v.getTile() != null).findFirst().get();
		int[] a = centre(from), b = centre(((ViewGroup) game.getView().findViewById(R.id.goingTileHolder)).getChildAt(0));
		View root = activity.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a[0], a[1], 0));
		for (int i = 1; i <= 5; i++)
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, a[0] + (b[0] - a[0]) * i / 5f, a[1] + (b[1] - a[1]) * i / 5f, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, b[0], b[1], 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
	}

	private static int[] centre(View v) {
		int[] xy = new int[2];
		v.getLocationOnScreen(xy);
		return new int[] {xy[0] + v.getWidth() / 2, xy[1] + v.getHeight() / 2};
	}

	private static String[] scores() {
		return new String[] {dialogText(R.id.userScore1), dialogText(R.id.userScore2), dialogText(R.id.userScore3), dialogText(R.id.userScore4)};
	}

	@Test
	public void aBotFinishesTheGameOverPopupShowsTheWinnerAndContinueDealsTheNextHand() {
		quickPlayToDeal();
		long before = AppRun.server().getMoney(fuid);
		AppRun.server().setBotsFinish(true);
		discardFirstRackTile(); // the east bot draws and finishes

		waitFor("the game-over popup", () -> dialogText(R.id.popupGameOverWinner) != null);
		long bet = before - AppRun.server().getMoney(fuid);
		assertEquals(activity.getString(R.string.bot), dialogText(R.id.popupGameOverWinner));
		assertEquals(activity.getString(R.string.bot), dialogText(R.id.userName3));
		// By side south, north, east, west: the winner -101, 202 for each seat that has not opened.
		assertEquals("[202, 202, -101, 202]", Arrays.toString(scores()));
		assertEquals(GameUtils.formatMoney(3 * bet) + "ML", dialogText(R.id.popupGameOverAmount));
		assertEquals(AppRun.server().getMoney(fuid), GameUtils.getMoney());

		AppRun.server().setBotsFinish(false);
		Dialog popup = ShadowDialog.getLatestDialog();
		popup.findViewById(R.id.popupGameOverContinue).performClick();
		waitForRack(22);
		waitFor("the popup closed", () -> !popup.isShowing());
	}

	/** A 4-hand table with partners, opened from the menu; the user is seated at the bottom seat. */
	@Test
	public void fourHandTableShowsEachHandsScoresThenThePairedGameOverPopup() {
		activity = AppRun.loginAsGuest();
		fuid = InitialTask.initialData.data.userInfo.fuid;
		AppRun.server().setAutoDealDelayMillis(300); // no guest comes: bots take the empty seats
		activity.findViewById(R.id.landingOpenTable).performClick();
		Dialog open = ShadowDialog.getLatestDialog();
		((RadioButton) open.findViewById(R.id.isSingleRound)).setChecked(false);
		((CheckBox) open.findViewById(R.id.withPartner)).setChecked(true);
		open.findViewById(R.id.mivMasaKurBtn).performClick();
		waitForSeatsAndDeal(); // the opener is seated at the bottom

		AppRun.server().setBotsFinish(true);
		for (int hand = 1; hand < 4; hand++) {
			discardFirstRackTile(); // the east bot finishes the hand; the next is dealt with its scores
			int shown = hand;
			waitFor("the score table of hand " + hand, () -> dialogText(R.id.firstUserTotalValue) != null
					&& ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.scoreList)).getAdapter().getCount() == shown);
			waitForRack(22);
			// The columns go south, north, east, west: the user and its partner have not opened.
			assertEquals(String.valueOf(202 * hand), dialogText(R.id.firstUserTotalValue));
			assertEquals(String.valueOf(202 * hand), dialogText(R.id.secondUserTotalValue));
			assertEquals(String.valueOf(-101 * hand), dialogText(R.id.thirdUserTotalValue));
		}

		discardFirstRackTile(); // the fourth hand ends the game: east has the lowest total
		waitFor("the paired game-over popup", () -> dialogText(R.id.popupGameOverPairedName1) != null);
		assertEquals(activity.getString(R.string.bot), dialogText(R.id.popupGameOverPairedName1));
		assertEquals(activity.getString(R.string.bot), dialogText(R.id.popupGameOverPairedName2));
		assertEquals("[202, 202, -101, 202]", Arrays.toString(scores()));

		ShadowDialog.getLatestDialog().findViewById(R.id.popupGameOverPairedOut).performClick();
		waitFor("back at the main menu", () -> activity.findFragment("MAIN_FRAGMENT") != null && activity.findFragment("MAIN_FRAGMENT").isResumed());
		assertNull(GameState.getInstance().currentTable);
	}

	/** The failing case of finishing: the pile runs out, nobody wins and no money moves. */
	@Test
	public void thePileRunningOutEndsTheHandWithoutAWinner() {
		quickPlayToDeal();
		long before = AppRun.server().getMoney(fuid);
		assertFalse("a single-hand table keeps no score table", game.getView().findViewById(R.id.scoreIcon).isShown());
		AppRun.server().emptyPile(fuid);
		discardFirstRackTile();

		waitFor("the game-over popup", () -> dialogText(R.id.popupGameOverWinner) != null);
		assertEquals("", dialogText(R.id.popupGameOverWinner));
		assertEquals("[202, 202, 202, 202]", Arrays.toString(scores()));
		assertEquals(GameUtils.formatMoney(0) + "ML", dialogText(R.id.popupGameOverAmount));
		assertEquals(before, AppRun.server().getMoney(fuid));
		assertEquals(before, GameUtils.getMoney());
	}
}
