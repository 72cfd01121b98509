package com.lorneto.canak101okey;

import static com.lorneto.canak101okey.AppRun.dialogText;
import static com.lorneto.canak101okey.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;

import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.GameUtils;
import com.lorneto.canak101okey.utility.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The hand over, its scores and popups, and the next hand, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class HandOverTest extends GameScreenRun {

	@After
	public void botsStopFinishing() {
		// This resets even after a failing test, so later tests get hands that bots do not finish.
		AppRun.server().setBotsFinish(false);
	}

	/** Quick play from the menu; the stand-in deals once the four seats are taken. */
	private void quickPlayToDeal() {
		quickPlay();
		dealToTheDealer();
	}

	/** The stand-in deals; the user, the dealer, has 22 tiles. */
	private void dealToTheDealer() {
		AppRun.server().startHand(fuid);
		waitForRack(22);
	}

	private void waitForRack(int tiles) {
		waitFor("the dealt hand on the rack", () -> AppRun.server().getHand(fuid).size() == tiles && rack().size() == tiles);
	}

	private static String[] scores() {
		return new String[] {dialogText(R.id.userScore1), dialogText(R.id.userScore2), dialogText(R.id.userScore3), dialogText(R.id.userScore4)};
	}

	@Test
	public void aBotFinishesTheGameOverPopupShowsTheWinnerAndContinueDealsTheNextHand() {
		quickPlayToDeal();
		// What the user paid for the hand is derived from this balance and the one after.
		long before = AppRun.server().getMoney(fuid);
		AppRun.server().setBotsFinish(true);
		throwFirstRackTile(); // the east bot draws and finishes

		waitFor("the game-over popup", () -> dialogText(R.id.popupGameOverWinner) != null);
		long bet = before - AppRun.server().getMoney(fuid);
		assertEquals(activity.getString(R.string.bot), dialogText(R.id.popupGameOverWinner));
		assertEquals(activity.getString(R.string.bot), dialogText(R.id.userName3));
		// By side south, north, east, west: the winner -101, 202 for each seat that has not opened.
		assertEquals("[202, 202, -101, 202]", Arrays.toString(scores()));
		// The amount shown is three times what the user lost: a bet of 100 shows 300.
		assertEquals(GameUtils.formatMoney(3 * bet) + "ML", dialogText(R.id.popupGameOverAmount));
		// The client's balance has to match the server's once the popup is up.
		assertEquals(AppRun.server().getMoney(fuid), GameUtils.getMoney());

		// This is switched off before continuing, so the next hand is not finished at once.
		AppRun.server().setBotsFinish(false);
		// The popup is captured before the click, because later dialogs change what
		// getLatestDialog returns.
		Dialog popup = ShadowDialog.getLatestDialog();
		popup.findViewById(R.id.popupGameOverContinue).performClick();
		waitForRack(22);
		waitFor("the popup closed", () -> !popup.isShowing());
	}

	/** A 4-hand table with partners, opened from the menu; the user is seated at the bottom seat, named in the popups. */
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
		waitForSeats(); // the opener is seated at the bottom
		dealToTheDealer();

		AppRun.server().setBotsFinish(true);
		for (int hand = 1; hand < 4; hand++) {
			throwFirstRackTile(); // the east bot finishes the hand; the next is dealt with its scores
			// The hand number is copied into an effectively final variable for the lambda.
			int shown = hand;
			waitFor("the score table of hand " + hand, () -> dialogText(R.id.firstUserTotalValue) != null
					&& ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.scoreList)).getAdapter().getCount() == shown);
			waitForRack(22);
			// The columns go south, north, east, west: the user and its partner have not opened.
			assertEquals(String.valueOf(202 * hand), dialogText(R.id.firstUserTotalValue));
			assertEquals(String.valueOf(202 * hand), dialogText(R.id.secondUserTotalValue));
			assertEquals(String.valueOf(-101 * hand), dialogText(R.id.thirdUserTotalValue));
			assertEquals(InitialTask.initialData.data.userInfo.name, dialogText(R.id.firstUserName));
		}

		throwFirstRackTile(); // the fourth hand ends the game: east has the lowest total
		waitFor("the paired game-over popup", () -> dialogText(R.id.popupGameOverPairedName1) != null);
		assertEquals(activity.getString(R.string.bot), dialogText(R.id.popupGameOverPairedName1));
		assertEquals(activity.getString(R.string.bot), dialogText(R.id.popupGameOverPairedName2));
		assertEquals(Utils.formatPlayerName(InitialTask.initialData.data.userInfo.name), dialogText(R.id.userName1));
		// These are the last hand's scores, not the four-hand totals.
		assertEquals("[202, 202, -101, 202]", Arrays.toString(scores()));

		ShadowDialog.getLatestDialog().findViewById(R.id.popupGameOverPairedOut).performClick();
		waitFor("back at the main menu", () -> activity.findFragment("MAIN_FRAGMENT") != null && activity.findFragment("MAIN_FRAGMENT").isResumed());
		// Leaving clears the current table.
		assertNull(GameState.getInstance().currentTable);
	}

	/** The failing case of finishing: the pile runs out, nobody wins and no money moves. */
	@Test
	public void thePileRunningOutEndsTheHandWithoutAWinner() {
		quickPlayToDeal();
		long before = AppRun.server().getMoney(fuid);
		assertFalse("a single-hand table keeps no score table", game.getView().findViewById(R.id.scoreIcon).isShown());
		// The pile is emptied before the discard, so the hand ends when the turn passes.
		AppRun.server().emptyPile(fuid);
		throwFirstRackTile();

		waitFor("the game-over popup", () -> dialogText(R.id.popupGameOverWinner) != null);
		// An empty name means the hand ended with no winner.
		assertEquals("", dialogText(R.id.popupGameOverWinner));
		assertEquals("[202, 202, 202, 202]", Arrays.toString(scores()));
		assertEquals(GameUtils.formatMoney(0) + "ML", dialogText(R.id.popupGameOverAmount));
		assertEquals(before, AppRun.server().getMoney(fuid));
		assertEquals(before, GameUtils.getMoney());
	}
}
