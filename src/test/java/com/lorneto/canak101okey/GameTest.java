/*
 * Each test reaches the game screen through quick play, has AppRun.server() deal a hand for fuid,
 * then drives the screen with clicks and drags and checks the rack, the discard and pile holders
 * and the table columns against what the server reports. quickPlay() sets activity, fuid and game,
 * so every test calls it first; a seed given to setRandomSeed between quickPlay() and deal() fixes
 * the deal that the counts below rely on. Tiles are compared as color:value:bucket strings,
 * sorted, so slot order does not matter unless a test checks it.
 */
package com.lorneto.canak101okey;

import static com.lorneto.canak101okey.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorneto.canak101okey.game.tile.TileUtils;
import com.lorneto.canak101okey.game.tile.TileView;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.GameUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The game screen from the app's start (quick play from the main menu). */
@RunWith(RobolectricTestRunner.class)
public class GameTest extends GameScreenRun {

	/** Quick play, then the stand-in deals and the hand shows on the rack. */
	private void quickPlayToDeal() {
		// The order matters: deal() reads fuid and rack() reads game, and quickPlay() sets both.
		quickPlay();
		deal();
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
		// startAfresh set the auto-deal delay to -1, so nothing has been dealt yet and no turn
		// timer may show until startHand below.
		assertFalse(game.getView().findViewById(R.id.rackCountDown).isShown());

		AppRun.server().startHand(fuid);
		waitFor("the dealer's (own) turn timer", () -> game.getView().findViewById(R.id.rackCountDown).isShown());
	}

	@Test
	public void dealShowsTheHandTheIndicatorAndThePile() {
		quickPlayToDeal();
		assertEquals(serverHand(), sortedRack());
		// The server returns "indicator/pileCount": element 0 is the indicator as
		// color:value:bucket, and element 1 is the count that middleTileCount must show as text.
		String[] indicatorAndPile = AppRun.server().getIndicatorAndPile(fuid).split("/");
		assertEquals(indicatorAndPile[0], cvb(tileIn(R.id.showTileHolder).getTile().toTileValues()));
		assertEquals(indicatorAndPile[1], text(R.id.middleTileCount));
		assertTrue(tileIn(R.id.middleTilesHolder).isShown());
	}

	@Test
	public void rackTilesDragAloneOrAsARowAndSortIntoPairsOrRuns() {
		quickPlay();
		// The seed must be set after seating and before deal(), which calls startHand.
		AppRun.server().setRandomSeed(220); // 5 pairs among the dealer's 22 tiles
		deal();
		List<String> hand = sortedRack();
		ArrayList<TileView> slots = game.getHandTiles();
		TileView from = slots.stream().filter(v -> v.getTile() != null).findFirst().get();
		TileView to = TileUtils.findFirstEmptyView(slots);
		String moved = cvb(from.getTile().toTileValues());

		// reduce((a, b) -> b) keeps the last filled slot other than from, so the tapped tile is
		// never the one dragged next.
		TileView tapped = slots.stream().filter(v -> v.getTile() != null && v != from).reduce((a, b) -> b).get();
		String stays = cvb(tapped.getTile().toTileValues());
		// The press and lift fall on the same centre and every move has zero distance, so the tile
		// must stay in its slot.
		drag(tapped, tapped, false); // a tap: no drag follows
		drag(from, to, false);
		waitFor("the tile in its new slot", () -> to.getTile() != null && from.getTile() == null);
		assertEquals(moved, cvb(to.getTile().toTileValues()));
		assertEquals(stays, cvb(tapped.getTile().toTileValues()));
		assertEquals(hand, sortedRack());

		game.getView().findViewById(R.id.doubleSeriesImageview).performClick();
		assertEquals(hand, sortedRack());
		// A pair is a tile with bucket 0 whose twin with bucket 1 is also in the hand: with
		// "3:7:0" and "3:7:1" present, only "3:7:0" is added, so five pairs give a size of 5.
		List<String> pairs = new ArrayList<>();
		for (String tile : hand)
			if (tile.endsWith(":0") && hand.contains(tile.substring(0, tile.length() - 1) + "1"))
				pairs.add(tile);
		assertEquals(5, pairs.size());
		// After the pairs sort, each tile's twin must sit in the slot right before or right after
		// it.
		for (String tile : pairs)
			assertEquals(tile + " beside its twin", 1, Math.abs(indexOnRack(tile) - indexOnRack(tile.substring(0, tile.length() - 1) + "1")));

		// A long press lifts the row the tile stands in (here the first pair) and drops it as a whole.
		int free = 0;
		// The search moves on from any index where free % 15 == 14, so free and free + 1 never
		// straddle a multiple of 15: with slots 14 and 15 both empty, 14 is passed over. The loop
		// has no bound, so a free pair of slots must exist.
		while (slots.get(free).getTile() != null || slots.get(free + 1).getTile() != null || free % 15 == 14)
			free++;
		String first = cvb(slots.get(0).getTile().toTileValues()), second = cvb(slots.get(1).getTile().toTileValues());
		TileView target = slots.get(free), next = slots.get(free + 1);
		// asRow holds the press for 350 ms, so the whole row lifts, not only slot 0.
		drag(slots.get(0), target, true);
		waitFor("the pair in its new slots", () -> next.getTile() != null && slots.get(0).getTile() == null);
		assertEquals(first, cvb(target.getTile().toTileValues()));
		assertEquals(second, cvb(next.getTile().toTileValues()));
		assertEquals(hand, sortedRack());

		game.getView().findViewById(R.id.orderSeriesImageview).performClick();
		assertEquals(hand, sortedRack());
	}

	/**
	 * Returns the first slot holding the tile, or -1 when it is absent, which makes the twin
	 * distance check fail.
	 */
	private int indexOnRack(String tile) {
		ArrayList<TileView> slots = game.getHandTiles();
		for (int i = 0; i < slots.size(); i++)
			if (slots.get(i).getTile() != null && cvb(slots.get(i).getTile().toTileValues()).equals(tile))
				return i;
		return -1;
	}

	/** The dealer (the quick player) drops a rack tile on the discard slot. */
	private String discardFirstRackTile() {
		// 21 is the dealer's 22 tiles less the one thrown.
		return discardFirstRackTile(21);
	}

	private String discardFirstRackTile(int handLeft) {
		String thrown = throwFirstRackTile();
		// Waits for the holder and for the server's record, since the drop settles on screen
		// before the server confirms it.
		waitFor("the discard on the slot and on record", () -> tileIn(R.id.goingTileHolder).getTile() != null && AppRun.server().getHand(fuid).size() == handLeft);
		return thrown;
	}

	@Test
	public void discardGoesToTheServerAndTheTurnPasses() {
		quickPlayToDeal();
		String thrown = discardFirstRackTile();

		assertFalse(AppRun.server().getHand(fuid).contains(thrown));
		assertEquals(thrown, cvb(tileIn(R.id.goingTileHolder).getTile().toTileValues()));
		assertEquals(21, sortedRack().size());
		// A tile in incomingTileHolder and a movable pile top together mean the turn has come
		// round to the user again.
		waitFor("the three bots played, the last discard is offered and the pile may be drawn",
				() -> tileIn(R.id.incomingTileHolder).getTile() != null && tileIn(R.id.middleTilesHolder).getTile().movable);
	}

	@Test
	public void drawFromThePileOrTakeTheDiscard() {
		quickPlayToDeal();
		discardFirstRackTile();
		waitFor("own turn again", () -> tileIn(R.id.middleTilesHolder).getTile().movable);
		// Read before drawing: a pile count of 48 would expect "47" once the top tile is taken.
		String pileAfter = String.valueOf(Integer.parseInt(AppRun.server().getIndicatorAndPile(fuid).split("/")[1]) - 1);

		drag(tileIn(R.id.middleTilesHolder), TileUtils.findFirstEmptyView(game.getHandTiles()), false);
		waitFor("the pile's top tile on the rack and on record", () -> sortedRack().size() == 22 && AppRun.server().getHand(fuid).size() == 22 && text(R.id.middleTileCount).equals(pileAfter));
		assertEquals(serverHand(), sortedRack());

		discardFirstRackTile();
		waitFor("own turn again", () -> tileIn(R.id.middleTilesHolder).getTile().movable);
		// Read before the drag, since the holder gives up its tile once it is taken.
		String offered = cvb(tileIn(R.id.incomingTileHolder).getTile().toTileValues());
		drag(tileIn(R.id.incomingTileHolder), TileUtils.findFirstEmptyView(game.getHandTiles()), false);
		waitFor("the taken discard on the rack and on record", () -> sortedRack().size() == 22 && AppRun.server().getHand(fuid).contains(offered));
		assertEquals(serverHand(), sortedRack());
	}

	/** Tiles on the pairs table (the game screen's three pair columns). */
	private int tilesOnThePairsTable() {
		return tilesIn(R.id.doubleTable1, R.id.doubleTable2, R.id.doubleTable3);
	}

	/**
	 * Only TileView children that hold a tile are counted; empty cells and other children are
	 * skipped.
	 */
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
		List<String> hand = sortedRack();
		View pairs = game.getView().findViewById(R.id.handOutDouble);
		View back = game.getView().findViewById(R.id.handOutBack);
		// The groups button is not lit because the hand's groups are worth 72, below the 101
		// needed to open.
		assertFalse("groups worth 72 stay below 101", game.getView().findViewById(R.id.handOutGroup).isSelected());
		game.getView().findViewById(R.id.doubleSeriesImageview).performClick();
		assertTrue("5 pairs reach the limit", pairs.isSelected());

		pairs.performClick();
		// Ten tiles move to the three pair columns and the other 12 of the 22 stay on the rack.
		assertEquals(10, tilesOnThePairsTable());
		assertEquals(12, sortedRack().size());
		assertTrue(back.isSelected());

		back.performClick();
		assertEquals(0, tilesOnThePairsTable());
		assertEquals(hand, sortedRack());

		game.getView().findViewById(R.id.doubleSeriesImageview).performClick();
		pairs.performClick();
		assertEquals(12, sortedRack().size());
		// Opening left 12 tiles, so one discard leaves 11 on record.
		discardFirstRackTile(11);
		assertEquals(10, tilesOnThePairsTable());
	}

	@Test
	public void groupsWorth101OpenOnTheTableCancelBackAndGoOutWithTheDiscard() {
		quickPlay();
		AppRun.server().setRandomSeed(4); // the dealt rack holds 4 runs and sets worth 124, no okey
		deal();
		List<String> hand = sortedRack();
		View groups = game.getView().findViewById(R.id.handOutGroup);
		View back = game.getView().findViewById(R.id.handOutBack);
		assertTrue("124 reach the limit", groups.isSelected());

		groups.performClick();
		int laid = tilesIn(R.id.groupTable);
		// The number of tiles laid depends on how the groups fall, so only a lower bound is
		// checked; the rest stay on the rack.
		assertTrue(laid >= 12);
		assertEquals(22 - laid, sortedRack().size());
		assertTrue(back.isSelected());

		back.performClick();
		assertEquals(0, tilesIn(R.id.groupTable));
		assertEquals(hand, sortedRack());

		// Sorting by runs again before opening must lay out the same number of tiles as the first
		// opening did.
		game.getView().findViewById(R.id.orderSeriesImageview).performClick();
		groups.performClick();
		assertEquals(laid, tilesIn(R.id.groupTable));
		// 22 dealt, less the tiles laid, less the one discarded.
		discardFirstRackTile(22 - laid - 1);
	}

	@Test
	public void fourPairsStayBelowTheOpeningLimit() {
		quickPlay();
		AppRun.server().setRandomSeed(31); // 4 pairs, no okey
		deal();
		View pairs = game.getView().findViewById(R.id.handOutDouble);
		game.getView().findViewById(R.id.doubleSeriesImageview).performClick();
		// Four pairs do not reach the limit, so the button stays unlit and the click below lays
		// nothing down.
		assertFalse(pairs.isSelected());

		pairs.performClick();
		assertEquals(0, tilesOnThePairsTable());
		assertEquals(22, sortedRack().size());
	}
}
