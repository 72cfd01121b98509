/*
 * Tests seat the user by quick play, have AppRun.server() deal a seeded hand, sort the rack by
 * runs and, in most tests, open the groups; they then drag rack tiles onto the group table, or
 * push another seat's lay-down and game messages, and read the table back as one string. The
 * server's record of the hand must end up equal to the sorted rack after every accepted move. The
 * last test builds group-table cells without a screen and calls TileUtils' add-position and
 * okey-swap checks directly, with GameState's indicator set only for that test.
 */
package com.lorneto.canak101okey;

import static com.lorneto.canak101okey.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lorneto.canak101okey.game.TileIndex;
import com.lorneto.canak101okey.game.TileLocation;
import com.lorneto.canak101okey.game.tile.GroupState;
import com.lorneto.canak101okey.game.tile.Tile;
import com.lorneto.canak101okey.game.tile.TileColor;
import com.lorneto.canak101okey.game.tile.TileRef;
import com.lorneto.canak101okey.game.tile.TileUtils;
import com.lorneto.canak101okey.game.tile.TileView;
import com.lorneto.canak101okey.models.TileValues;
import com.lorneto.canak101okey.utility.GameState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Adding rack tiles to laid-down groups (own and another seat's) and swapping a group's okey
 * for the tile it stands for, from the app's start (quick play from the main menu, a known deal);
 * then TileUtils' rules for where a tile fits. Tiles are color:value:bucket (0 red, 1 black,
 * 2 yellow, 3 blue).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTableTest extends GameScreenRun {

	/** Quick play from the menu and the seeded deal on the rack, sorted by runs. */
	private void dealSortedByRuns(long seed) {
		// The seed is set after seating and before startHand, so it fixes this deal; both the
		// server's hand and the rack must reach 22 before the runs sort is clicked.
		quickPlay();
		AppRun.server().setRandomSeed(seed);
		AppRun.server().startHand(fuid);
		waitFor("the hand on the rack", () -> AppRun.server().getHand(fuid).size() == 22 && rack().size() == 22);
		game.getView().findViewById(R.id.orderSeriesImageview).performClick();
	}

	/** Quick play, the seeded deal sorted by runs, and the groups opened. */
	private void openGroupsOfDeal(long seed) {
		dealSortedByRuns(seed);
		View groups = game.getView().findViewById(R.id.handOutGroup);
		// Opening needs the groups button lit, which happens only when the sorted groups reach the
		// limit.
		assertTrue(groups.isSelected());
		groups.performClick();
	}

	/** The tiles on the group table, row by row; an empty cell between groups reads "|". */
	private String groupTable() {
		// An empty cell writes "|" only after some tile and never twice in a row, so leading empty
		// cells and runs of empty cells collapse: tiles A and B, two empty cells, then C read "A B
		// |C ".
		StringBuilder out = new StringBuilder();
		ViewGroup table = (ViewGroup) game.getView().findViewById(R.id.groupTable);
		for (int i = 0; i < table.getChildCount(); i++) {
			TileView v = (TileView) table.getChildAt(i);
			if (v.getTile() != null)
				out.append(cvb(v.getTile().toTileValues())).append(' ');
			else if (out.length() > 0 && out.charAt(out.length() - 1) != '|')
				out.append('|');
		}
		return out.toString();
	}

	private TileView rackView(String tile) {
		for (TileView v : game.getHandTiles())
			if (v.getTile() != null && cvb(v.getTile().toTileValues()).equals(tile))
				return v;
		// Failing with the whole rack listed shows which tile the deal lacked.
		throw new AssertionError(tile + " not on the rack: " + rack());
	}

	private TileView tableView(String tile) {
		ViewGroup table = (ViewGroup) game.getView().findViewById(R.id.groupTable);
		for (int i = 0; i < table.getChildCount(); i++) {
			TileView v = (TileView) table.getChildAt(i);
			// Matching by prefix lets callers pass "3:10:" and find blue 10 whatever its bucket.
			if (v.getTile() != null && cvb(v.getTile().toTileValues()).startsWith(tile))
				return v;
		}
		throw new AssertionError(tile + " not on the group table: " + groupTable());
	}

	/** Once the opening is on the table, the rack tiles learn where they fit (600 ms later). */
	private void waitUntilItFits(String tile) {
		// The fit marks are set with a delay after the opening, so drags before this wait could be
		// refused only because no tile has been marked yet.
		waitFor(tile + " marked as fitting the table", () -> rackView(tile).getTile().hasGroup() || rackView(tile).getTile().hasOriginSlot());
	}

	@Test
	public void aRackTileJoinsALaidDownRunAndOneThatFitsNoGroupIsRefused() {
		openGroupsOfDeal(4);
		assertEquals("3:6:0 3:7:1 3:8:1 3:9:1 3:10:0 |1:12:0 3:12:1 2:12:0 |1:3:1 1:4:1 1:5:1 |0:11:0 0:12:0 0:13:1 |", groupTable());
		waitUntilItFits("3:11:0");

		// Yellow 11 cannot extend the blue run, so it goes back to the rack and stays in the
		// server's hand.
		drag(rackView("2:11:0"), tableView("3:10:"), false);
		waitFor("yellow 11 back on the rack", () -> rack().contains("2:11:0"));
		assertTrue(AppRun.server().getHand(fuid).contains("2:11:0"));

		// Blue 11 extends the blue 6–10 run on the right, which the next expected string shows.
		drag(rackView("3:11:0"), tableView("3:10:"), false);
		waitFor("blue 11 out of the hand on record", () -> !AppRun.server().getHand(fuid).contains("3:11:0"));
		assertEquals("3:6:0 3:7:1 3:8:1 3:9:1 3:10:0 3:11:0 |1:12:0 3:12:1 2:12:0 |1:3:1 1:4:1 1:5:1 |0:11:0 0:12:0 0:13:1 |", groupTable());
		assertEquals(serverHand(), sortedRack());

		// The auto-place button adds what still fits: red 1 after red 13.
		game.getView().findViewById(R.id.autoPlaceAdditionals).performClick();
		waitFor("red 1 out of the hand on record", () -> !AppRun.server().getHand(fuid).contains("0:1:0"));
		assertEquals("3:6:0 3:7:1 3:8:1 3:9:1 3:10:0 3:11:0 |1:12:0 3:12:1 2:12:0 |1:3:1 1:4:1 1:5:1 |0:11:0 0:12:0 0:13:1 0:1:0 |", groupTable());
		assertEquals(serverHand(), sortedRack());
	}

	@Test
	public void aRackTileTakesTheOkeysPlaceInALaidDownGroup() {
		openGroupsOfDeal(9); // indicator black 12: the black 13s are okeys
		assertTrue(groupTable().endsWith("|3:8:1 1:13:1 1:13:0 |"));
		waitUntilItFits("3:10:1");

		// Dropping blue 10 on the okey swaps them: blue 10 takes its place in the group and the
		// okey goes to the rack.
		drag(rackView("3:10:1"), tableView("1:13:0"), false);
		waitFor("the okey on the rack", () -> rack().contains("1:13:0"));
		assertTrue(groupTable().endsWith("|3:8:1 1:13:1 3:10:1 |"));
		assertFalse(rack().contains("3:10:1"));
		// The server records the swap after the screen shows it, so this waits instead of
		// asserting at once.
		waitFor("the swap on record", () -> serverHand().equals(sortedRack()));
	}

	/** A seat other than the player's. */
	private int otherSide() {
		// The side value of the first seated player who is not the user.
		return GameState.getInstance().players.stream().filter(p -> !fuid.equals(p.userId)).findFirst().get().side.value;
	}

	@Test
	public void aTileThatFitsAnotherSeatsGroupJoinsItOnlyAfterTheOwnOpening() {
		dealSortedByRuns(4);
		AppRun.server().layDown(fuid, otherSide(), "-1_-1_0_1_2_8_10_-1_0:2:8:0:0:-1:-1+0:2:9:0:0:-1:-1+0:2:10:0:0:-1:-1");
		waitFor("yellow 8-10 on the table", () -> groupTable().equals("2:8:0 2:9:0 2:10:0 |"));
		waitUntilItFits("2:11:0");

		// The user has not opened yet, so the drop is refused; idle() runs the main looper's
		// pending tasks, so the tile is back on the rack before the asserts.
		drag(rackView("2:11:0"), tableView("2:10:"), false);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(rack().contains("2:11:0"));
		assertEquals("2:8:0 2:9:0 2:10:0 |", groupTable());

		// Opening lays down the user's own groups, after which the same drop is accepted.
		game.getView().findViewById(R.id.handOutGroup).performClick();
		waitUntilItFits("2:11:0");
		drag(rackView("2:11:0"), tableView("2:10:"), false);
		waitFor("yellow 11 out of the hand on record", () -> !AppRun.server().getHand(fuid).contains("2:11:0"));
		// The other seat's group stays first, now four tiles long, and the user's own groups
		// follow it.
		assertTrue(groupTable().startsWith("2:8:0 2:9:0 2:10:0 2:11:0 |3:6:0 "));
		assertEquals(serverHand(), sortedRack());
	}

	@Test
	public void anotherSeatsAdditionAndOkeySwapShowOnItsGroup() {
		dealSortedByRuns(4); // indicator black 9: the black 10s are okeys
		int other = otherSide();
		// Yellow 8, an okey standing for yellow 9, yellow 10 (tiles bucket:color:value:x:y:realOkType:realOkNumber).
		AppRun.server().layDown(fuid, other, "-1_-1_0_1_2_8_10_-1_0:2:8:0:0:-1:-1+0:1:10:0:0:2:9+0:2:10:0:0:-1:-1");
		waitFor("the group on the table", () -> groupTable().equals("2:8:0 1:10:0 2:10:0 |"));

		// The string expected afterwards shows what this message must change: yellow 11 appended
		// to the other seat's group.
		AppRun.server().pushGameMessage(fuid, 68, other + ";-1#-1#8#11#1:2:11:0:0:-1:-1#0");
		waitFor("yellow 11 added", () -> groupTable().equals("2:8:0 1:10:0 2:10:0 2:11:1 |"));
		// The expected string shows the okey replaced by yellow 9 in the same cell.
		AppRun.server().pushGameMessage(fuid, 70, other + ";-1;-1;1;2;9;0;1;10;0");
		waitFor("yellow 9 in the okey's place", () -> groupTable().equals("2:8:0 2:9:1 2:10:0 2:11:1 |"));
	}

	@Test
	public void cancellingAnOpeningLightsTheOpenButtonAgain() {
		openGroupsOfDeal(4);
		View groups = game.getView().findViewById(R.id.handOutGroup);
		// Once opened, the groups button is no longer lit.
		assertFalse(groups.isSelected());

		game.getView().findViewById(R.id.handOutBack).performClick();
		// The cancel returns the tiles through main-looper tasks, so they run before the rack is
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(22, rack().size());
		assertTrue(groups.isSelected());
	}

	/** One group-table row holding the groups (sortIndex 0, 1, ... in order), an empty cell after each. */
	private static ArrayList<TileView> table(GroupState[] kinds, String[]... groups) {
		// Each tile of group g gets sortIndex g and moveState kinds[g], and an empty cell follows
		// each group, with cell indexes running on without gaps: groups of 3, 3 and 4 take cells
		// 0–2, 4–6 and 8–11, and cells 3, 7 and 12 are empty. kinds needs at least as many entries
		// as there are groups.
		ArrayList<TileView> table = new ArrayList<>();
		for (int g = 0; g < groups.length; g++) {
			for (String cvb : groups[g]) {
				Tile tile = new Tile(new TileValues(cvb));
				tile.sortIndex = g;
				tile.moveState = kinds[g];
				table.add(cell(table.size(), tile));
			}
			table.add(cell(table.size(), null));
		}
		return table;
	}

	private static TileView cell(int index, Tile tile) {
		TileView view = new TileView(RuntimeEnvironment.getApplication());
		// getAddPositions and canGetOkeyIndex are given these cells; each one records its place on
		// the group table through setCurrentIndex.
		view.setCurrentIndex(new TileIndex(TileLocation.GROUP_TABLE, index, 0));
		view.setTile(tile);
		return view;
	}

	private static String positions(String cvb, ArrayList<TileView> table) {
		StringBuilder out = new StringBuilder();
		// Each position is written as ref.tileIndex followed by L for LEFT_ADD, or R otherwise, in
		// the order getAddPositions returns them, e.g. "0L0R1R".
		for (TileRef ref : TileUtils.getAddPositions(new Tile(new TileValues(cvb)), table))
			out.append(ref.tileIndex).append(ref.stateType == TileUtils.AddSide.LEFT_ADD ? "L" : "R");
		return out.toString();
	}

	@Test
	public void aTileFitsARunsEndsOrASetsMissingColourAndTakesOnlyTheOkeyThatStandsForIt() {
		GameState.getInstance().indicator = new TileValues(1, 12, 0); // okey: black 13
		// GameState is a singleton that later tests also read, so the indicator is cleared in
		// finally even when an assertion fails.
		try {
			ArrayList<TileView> table = table(new GroupState[] {GroupState.IN_INCREASING_GROUP, GroupState.IN_RUN, GroupState.IN_FULL_RUN},
					new String[] {"3:6:0", "3:7:0", "3:8:0"}, new String[] {"1:12:0", "3:12:0", "2:12:0"}, new String[] {"0:9:0", "1:9:0", "2:9:0", "3:9:0"});
			assertEquals("0L", positions("3:5:1", table));
			assertEquals("0R", positions("3:9:1", table));
			assertEquals("1R", positions("0:12:1", table));
			assertEquals("the okey fits every group that can grow", "0L0R1R", positions("1:13:0", table));
			assertEquals("a run's middle", "", positions("3:7:1", table));
			assertEquals("a run's end in another colour, or a full set", "", positions("2:9:1", table));
			assertEquals("a set's colour again", "", positions("3:12:0", table));
			ArrayList<TileView> highOne = table(new GroupState[] {GroupState.IN_INCREASING_GROUP}, new String[] {"3:12:0", "3:13:0", "3:1:0"});
			// Both results are joined into one string: blue 11 fits on the left of the 12–13–1
			// run, while blue 2 after the 1 adds nothing, so the whole reads "0L".
			assertEquals("a 1 after 13 ends the run", "0L", positions("3:11:1", highOne) + positions("3:2:0", highOne));

			ArrayList<TileView> withOkey = table(new GroupState[] {GroupState.IN_INCREASING_GROUP}, new String[] {"0:4:0", "1:13:0", "0:6:0"});
			// These two fields make the black 13 in the middle stand for red 5, the gap between
			// red 4 and red 6.
			withOkey.get(1).getTile().realOkNumber = 5;
			withOkey.get(1).getTile().realOkColor = TileColor.RED;
			// Only the tile the okey stands for, red 5, gets the okey's cell index 1; red 7 or
			// blue 5 gets -1.
			assertEquals(1, TileUtils.canGetOkeyIndex(new Tile(new TileValues("0:5:1")), withOkey));
			assertEquals(-1, TileUtils.canGetOkeyIndex(new Tile(new TileValues("0:7:1")), withOkey));
			assertEquals(-1, TileUtils.canGetOkeyIndex(new Tile(new TileValues("3:5:1")), withOkey));
		} finally {
			GameState.getInstance().indicator = null;
		}
	}
}
