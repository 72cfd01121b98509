package com.lorneto.canak101okey;

import static com.lorneto.canak101okey.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorneto.canak101okey.fragments.Fragment_Game;
import com.lorneto.canak101okey.game.tile.TileUtils;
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

import java.time.Duration;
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

	/**
	 * The tests deal through StandInServer.startHand once the seats are taken; a game connection
	 * an earlier test left open (of another guest) is closed first.
	 */
	@Before
	public void dealOnRequest() {
		AppRun.server().setAutoDealDelayMillis(-1);
		if (SocketManager.getInstance().isGameConnected())
			SocketManager.getInstance().disconnectGame();
	}

	/** The next test logs in as a new guest on a new game connection; the stand-in deals by itself again. */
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

	/** Quick play, then the stand-in deals and the hand shows on the rack. */
	private void quickPlayToDeal() {
		quickPlay();
		deal();
	}

	private void deal() {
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
		assertEquals(serverHand(), rack());
		String[] indicatorAndPile = AppRun.server().getIndicatorAndPile(fuid).split("/");
		assertEquals(indicatorAndPile[0], cvb(tileIn(R.id.showTileHolder).getTile().toTileValues()));
		assertEquals(indicatorAndPile[1], text(R.id.middleTileCount));
		assertTrue(tileIn(R.id.middleTilesHolder).isShown());
	}

	/**
	 * Presses at the centre of from, drags in steps and lifts at the centre of to (screen points);
	 * asRow holds the press past DragController's long-press time first.
	 */
	private void drag(View from, View to, boolean asRow) {
		int[] a = centre(from), b = centre(to);
		View root = activity.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a[0], a[1], 0));
		if (asRow) {
			try {
				Thread.sleep(350);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 350, MotionEvent.ACTION_MOVE, a[0] + 1, a[1], 0));
		}
		for (int i = 1; i <= 5; i++)
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 + i * 20, MotionEvent.ACTION_MOVE, a[0] + (b[0] - a[0]) * i / 5f, a[1] + (b[1] - a[1]) * i / 5f, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 520, MotionEvent.ACTION_UP, b[0], b[1], 0));
		// The drop settles 50 ms later (DragController.placeTile); the server's echo comes after.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
	}

	private static int[] centre(View v) {
		int[] xy = new int[2];
		v.getLocationOnScreen(xy);
		return new int[] {xy[0] + v.getWidth() / 2, xy[1] + v.getHeight() / 2};
	}

	@Test
	public void rackTilesDragAloneOrAsARowAndSortIntoPairsOrRuns() {
		quickPlay();
		AppRun.server().setRandomSeed(220); // 5 pairs among the dealer's 22 tiles
		deal();
		List<String> hand = rack();
		ArrayList<TileView> slots = game.getHandTiles();
		TileView from = slots.stream().filter(v -> v.getTile() != null).findFirst().get();
		TileView to = TileUtils.findFirstEmptyView(slots);
		String moved = cvb(from.getTile().toTileValues());

		TileView tapped = slots.stream().filter(v -> v.getTile() != null && v != from).reduce((a, b) -> b).get();
		String stays = cvb(tapped.getTile().toTileValues());
		drag(tapped, tapped, false); // a tap: no drag follows
		drag(from, to, false);
		waitFor("the tile in its new slot", () -> to.getTile() != null && from.getTile() == null);
		assertEquals(moved, cvb(to.getTile().toTileValues()));
		assertEquals(stays, cvb(tapped.getTile().toTileValues()));
		assertEquals(hand, rack());

		game.getView().findViewById(R.id.doubleSeriesImageview).performClick();
		assertEquals(hand, rack());
		List<String> pairs = new ArrayList<>();
		for (String tile : hand)
			if (tile.endsWith(":0") && hand.contains(tile.substring(0, tile.length() - 1) + "1"))
				pairs.add(tile);
		assertEquals(5, pairs.size());
		for (String tile : pairs)
			assertEquals(tile + " beside its twin", 1, Math.abs(indexOnRack(tile) - indexOnRack(tile.substring(0, tile.length() - 1) + "1")));

		// A long press lifts the row the tile stands in (here the first pair) and drops it as a whole.
		int free = 0;
		while (slots.get(free).getTile() != null || slots.get(free + 1).getTile() != null || free % 15 == 14)
			free++;
		String first = cvb(slots.get(0).getTile().toTileValues()), second = cvb(slots.get(1).getTile().toTileValues());
		TileView target = slots.get(free), next = slots.get(free + 1);
		drag(slots.get(0), target, true);
		waitFor("the pair in its new slots", () -> next.getTile() != null && slots.get(0).getTile() == null);
		assertEquals(first, cvb(target.getTile().toTileValues()));
		assertEquals(second, cvb(next.getTile().toTileValues()));
		assertEquals(hand, rack());

		game.getView().findViewById(R.id.orderSeriesImageview).performClick();
		assertEquals(hand, rack());
	}

	private int indexOnRack(String tile) {
		ArrayList<TileView> slots = game.getHandTiles();
		for (int i = 0; i < slots.size(); i++)
			if (slots.get(i).getTile() != null && cvb(slots.get(i).getTile().toTileValues()).equals(tile))
				return i;
		return -1;
	}

	/** The tile view the game screen put into the holder with this id. */
	private TileView tileIn(int holderId) {
		return (TileView) ((ViewGroup) game.getView().findViewById(holderId)).getChildAt(0);
	}

	/** The dealer (the quick player) drops a rack tile on the discard slot. */
	private String discardFirstRackTile() {
		return discardFirstRackTile(21);
	}

	private String discardFirstRackTile(int handLeft) {
		TileView from = game.getHandTiles().stream().filter(v -> v.getTile() != null).findFirst().get();
		String thrown = cvb(from.getTile().toTileValues());
		drag(from, tileIn(R.id.goingTileHolder), false);
		waitFor("the discard on the slot and on record", () -> tileIn(R.id.goingTileHolder).getTile() != null && AppRun.server().getHand(fuid).size() == handLeft);
		return thrown;
	}

	@Test
	public void discardGoesToTheServerAndTheTurnPasses() {
		quickPlayToDeal();
		String thrown = discardFirstRackTile();

		assertFalse(AppRun.server().getHand(fuid).contains(thrown));
		assertEquals(thrown, cvb(tileIn(R.id.goingTileHolder).getTile().toTileValues()));
		assertEquals(21, rack().size());
		waitFor("the three bots played, the last discard is offered and the pile may be drawn",
				() -> tileIn(R.id.incomingTileHolder).getTile() != null && tileIn(R.id.middleTilesHolder).getTile().movable);
	}

	@Test
	public void drawFromThePileOrTakeTheDiscard() {
		quickPlayToDeal();
		discardFirstRackTile();
		waitFor("own turn again", () -> tileIn(R.id.middleTilesHolder).getTile().movable);
		String pileAfter = String.valueOf(Integer.parseInt(AppRun.server().getIndicatorAndPile(fuid).split("/")[1]) - 1);

		drag(tileIn(R.id.middleTilesHolder), TileUtils.findFirstEmptyView(game.getHandTiles()), false);
		waitFor("the pile's top tile on the rack and on record", () -> rack().size() == 22 && AppRun.server().getHand(fuid).size() == 22 && text(R.id.middleTileCount).equals(pileAfter));
		assertEquals(serverHand(), rack());

		discardFirstRackTile();
		waitFor("own turn again", () -> tileIn(R.id.middleTilesHolder).getTile().movable);
		String offered = cvb(tileIn(R.id.incomingTileHolder).getTile().toTileValues());
		drag(tileIn(R.id.incomingTileHolder), TileUtils.findFirstEmptyView(game.getHandTiles()), false);
		waitFor("the taken discard on the rack and on record", () -> rack().size() == 22 && AppRun.server().getHand(fuid).contains(offered));
		assertEquals(serverHand(), rack());
	}

	private List<String> serverHand() {
		List<String> hand = new ArrayList<>(AppRun.server().getHand(fuid));
		Collections.sort(hand);
		return hand;
	}

	/** Tiles on the pairs table (the game screen's three pair columns). */
	private int tilesOnThePairsTable() {
		return tilesIn(R.id.doubleTable1, R.id.doubleTable2, R.id.doubleTable3);
	}

	private int tilesIn(int... ids) {
		int n = 0;
		for (int id : ids) {
			ViewGroup column = (ViewGroup) game.getView().findViewById(id);
			for (int i = 0; i < column.getChildCount(); i++)
				if (column.getChildAt(i) instanceof TileView && ((TileView) column.getChildAt(i)).getTile() != null)
					n++;
		}
		return n;
	}

	@Test
	public void fivePairsOpenOnTheTableCancelBackAndGoOutWithTheDiscard() {
		quickPlay();
		AppRun.server().setRandomSeed(220); // the dealer's 22 tiles hold 5 pairs, no okey
		deal();
		List<String> hand = rack();
		View pairs = game.getView().findViewById(R.id.handOutDouble);
		View back = game.getView().findViewById(R.id.handOutBack);
		assertFalse("groups worth 72 stay below 101", game.getView().findViewById(R.id.handOutGroup).isSelected());
		game.getView().findViewById(R.id.doubleSeriesImageview).performClick();
		assertTrue("5 pairs reach the limit", pairs.isSelected());

		pairs.performClick();
		assertEquals(10, tilesOnThePairsTable());
		assertEquals(12, rack().size());
		assertTrue(back.isSelected());

		back.performClick();
		assertEquals(0, tilesOnThePairsTable());
		assertEquals(hand, rack());

		game.getView().findViewById(R.id.doubleSeriesImageview).performClick();
		pairs.performClick();
		assertEquals(12, rack().size());
		discardFirstRackTile(11);
		assertEquals(10, tilesOnThePairsTable());
	}

	@Test
	public void groupsWorth101OpenOnTheTableCancelBackAndGoOutWithTheDiscard() {
		quickPlay();
		AppRun.server().setRandomSeed(4); // the dealt rack holds 4 runs and sets worth 124, no okey
		deal();
		List<String> hand = rack();
		View groups = game.getView().findViewById(R.id.handOutGroup);
		View back = game.getView().findViewById(R.id.handOutBack);
		assertTrue("124 reach the limit", groups.isSelected());

		groups.performClick();
		int laid = tilesIn(R.id.groupTable);
		assertTrue(laid >= 12);
		assertEquals(22 - laid, rack().size());
		assertTrue(back.isSelected());

		back.performClick();
		assertEquals(0, tilesIn(R.id.groupTable));
		assertEquals(hand, rack());

		game.getView().findViewById(R.id.orderSeriesImageview).performClick();
		groups.performClick();
		assertEquals(laid, tilesIn(R.id.groupTable));
		discardFirstRackTile(22 - laid - 1);
	}

	@Test
	public void fourPairsStayBelowTheOpeningLimit() {
		quickPlay();
		AppRun.server().setRandomSeed(31); // 4 pairs, no okey
		deal();
		View pairs = game.getView().findViewById(R.id.handOutDouble);
		game.getView().findViewById(R.id.doubleSeriesImageview).performClick();
		assertFalse(pairs.isSelected());

		pairs.performClick();
		assertEquals(0, tilesOnThePairsTable());
		assertEquals(22, rack().size());
	}
}
