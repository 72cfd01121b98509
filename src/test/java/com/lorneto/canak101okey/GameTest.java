package com.lorneto.canak101okey;

import static com.lorneto.canak101okey.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.lorneto.canak101okey.fragments.Fragment_Game;
import com.lorneto.canak101okey.game.tile.TileView;
import com.lorneto.canak101okey.models.TileValues;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** J12-J17: the game screen from the app's start (quick play from the main menu). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class GameTest {

	private SplashActivity activity;
	private Fragment_Game game;
	private String fuid;

	/** The tests deal through StandInServer.startHand once the seats are taken. */
	@Before
	public void dealOnRequest() {
		AppRun.server().setAutoDealDelayMillis(-1);
	}

	/** The next test logs in as a new guest on a new game connection. */
	@After
	public void leave() {
		SocketManager.getInstance().disconnectGame();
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

	/** Quick play, then the stand-in deals and the hand shows on the rack. */
	private void quickPlayToDeal() {
		quickPlay();
		AppRun.server().startHand(fuid);
		waitFor("the hand on the rack", () -> !AppRun.server().getHand(fuid).isEmpty() && rack().size() == AppRun.server().getHand(fuid).size());
	}

	private List<String> rack() {
		List<String> out = new ArrayList<>();
		for (TileView v : game.getHandTiles())
			if (v.getTile() != null)
				out.add(cvb(v.getTile().toTileValues()));
		Collections.sort(out);
		return out;
	}

	private static String cvb(TileValues t) {
		return t.color + ":" + t.value + ":" + t.bucket;
	}

	private String text(int id) {
		return ((TextView) game.getView().findViewById(id)).getText().toString();
	}

	@Test
	public void quickPlaySeatsWithThreeBotsAndTheDealStartsTheDealersTimer() {
		quickPlay();
		assertEquals(activity.getString(R.string.bot), text(R.id.tableTopUserName));
		assertEquals(activity.getString(R.string.bot), text(R.id.tableRightUserName));
		assertEquals(activity.getString(R.string.bot), text(R.id.tableLeftUserName));
		assertEquals(GameUtils.formatMoneyText(GameState.getInstance().currentTable.potValue), text(R.id.canakMLText));
		assertFalse(game.getView().findViewById(R.id.rackCountDown).isShown());

		AppRun.server().startHand(fuid);
		waitFor("the dealer's (own) turn timer", () -> game.getView().findViewById(R.id.rackCountDown).isShown());
	}

	@Test
	public void dealShowsTheHandTheIndicatorAndThePile() {
		quickPlayToDeal();
		List<String> hand = new ArrayList<>(AppRun.server().getHand(fuid));
		Collections.sort(hand);
		assertEquals(hand, rack());
		String[] indicatorAndPile = AppRun.server().getIndicatorAndPile(fuid).split("/");
		assertEquals(indicatorAndPile[0], cvb(GameState.getInstance().indicator));
		assertEquals(indicatorAndPile[1], text(R.id.middleTileCount));
	}
}
