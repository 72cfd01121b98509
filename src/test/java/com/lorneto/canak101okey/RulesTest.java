/*
 * Unit checks of tile rules that run with no server: HandArranger's two sorting modes, and
 * TileUtils' counting of groups, pairs and points on a rack. Hands are written as
 * color:value:bucket strings and turned into TileValues; byColor splits them into the five
 * per-colour lists that HandArranger takes. placed() turns the output back into a sorted list of
 * the same strings, so it can be compared with the input whatever the order. GameState's indicator
 * is cleared before each test so that a value left by an earlier test in the run cannot change the
 * results.
 */
package com.lorneto.canak101okey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorneto.canak101okey.game.HandArranger;
import com.lorneto.canak101okey.game.TileIndex;
import com.lorneto.canak101okey.game.TileLocation;
import com.lorneto.canak101okey.game.tile.Tile;
import com.lorneto.canak101okey.game.tile.TileUtils;
import com.lorneto.canak101okey.game.tile.TileView;
import com.lorneto.canak101okey.models.GroupTiles;
import com.lorneto.canak101okey.models.TileValues;
import com.lorneto.canak101okey.utility.GameState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rules the hand rests on: HandArranger's sorting, and TileUtils' groups and pairs on the rack
 * (what the opening limits count). Tiles are color:value:bucket (0 red, 1 black, 2 yellow, 3 blue).
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Before
	public void noOkey() {
		GameState.getInstance().indicator = null;
	}

	/**
	 * Each string is parsed by TileValues' own constructor.
	 */
	private static ArrayList<TileValues> tiles(String... cvb) {
		ArrayList<TileValues> out = new ArrayList<>();
		for (String t : cvb)
			out.add(new TileValues(t));
		return out;
	}

	/** The game screen's order: each colour's list sorted by number, red, black, yellow, blue, fake okeys. */
	private static ArrayList<ArrayList<TileValues>> byColor(String... cvb) {
		ArrayList<ArrayList<TileValues>> lists = new ArrayList<>();
		// Lists 0 to 3 are the colours and list 4 is the fifth group the arranger takes; a colour
		// outside 0 to 4 throws IndexOutOfBoundsException.
		for (int c = 0; c < 5; c++)
			lists.add(new ArrayList<TileValues>());
		for (TileValues t : tiles(cvb))
			lists.get(t.color).add(t);
		for (ArrayList<TileValues> l : lists)
			Collections.sort(l);
		return lists;
	}

	private static ArrayList<TileValues> arrange(boolean pairs, String... hand) {
		ArrayList<ArrayList<TileValues>> c = byColor(hand);
		HandArranger arranger = new HandArranger();
		// The arrangement must fit 30 slots, which the crowded hand below tests.
		arranger.setSlotCount(30);
		// pairs=true uses arrangeTiles, and false uses improveArrangement.
		return pairs ? arranger.arrangeTiles(c.get(0), c.get(1), c.get(2), c.get(3), c.get(4))
				: arranger.improveArrangement(c.get(0), c.get(1), c.get(2), c.get(3), c.get(4));
	}

	private static String cvb(TileValues t) {
		return t.color + ":" + t.value + ":" + t.bucket;
	}

	private static List<String> placed(List<TileValues> arranged) {
		List<String> out = new ArrayList<>();
		for (TileValues t : arranged)
			if (t.value > 0)
				out.add(cvb(t));
		Collections.sort(out);
		return out;
	}

	private static List<String> sorted(String... cvb) {
		List<String> out = new ArrayList<>();
		Collections.addAll(out, cvb);
		Collections.sort(out);
		return out;
	}

	private static int indexOf(List<TileValues> arranged, String tile) {
		for (int i = 0; i < arranged.size(); i++)
			if (cvb(arranged.get(i)).equals(tile))
				return i;
		// A tile that is not found gives -1, which makes the distance checks fail.
		return -1;
	}

	@Test
	public void sortingByPairsPutsIdenticalTilesSideBySideButNotSameNumbersOfOtherColours() {
		ArrayList<TileValues> arranged = arrange(true, "0:5:0", "3:9:1", "0:5:1", "1:5:0", "3:9:0", "2:1:0");
		// Adjacent means the two positions differ by exactly 1, in either order.
		assertEquals(1, Math.abs(indexOf(arranged, "0:5:0") - indexOf(arranged, "0:5:1")));
		assertEquals(1, Math.abs(indexOf(arranged, "3:9:0") - indexOf(arranged, "3:9:1")));
		// The black 5 must be at least two slots from each red 5.
		assertTrue("a loose black 5 is no twin of the red 5s", Math.abs(indexOf(arranged, "1:5:0") - indexOf(arranged, "0:5:0")) > 1
				&& Math.abs(indexOf(arranged, "1:5:0") - indexOf(arranged, "0:5:1")) > 1);
		// Each of the six tiles is placed once, with none lost and none doubled.
		assertEquals(sorted("0:5:0", "3:9:1", "0:5:1", "1:5:0", "3:9:0", "2:1:0"), placed(arranged));
	}

	@Test
	public void sortingByRunsLeavesNoTileOffTheRack() {
		// Ten two- and three-tile groups with their gaps fill the 30 slots: the loose tiles take gaps.
		String[] crowded = {"1:4:1", "3:10:0", "2:4:0", "2:2:1", "1:7:1", "2:10:1", "3:2:1", "3:9:0", "1:12:0", "1:8:0", "3:1:1",
				"0:5:0", "3:6:0", "3:13:0", "2:11:0", "2:10:0", "0:13:0", "1:9:1", "1:5:0", "0:1:0", "0:9:1", "0:4:1"};
		// Twenty-two tiles go in, and the sorted output must equal the sorted input exactly.
		ArrayList<TileValues> arranged = arrange(false, crowded);
		assertEquals(sorted(crowded), placed(arranged));
		assertTrue(arranged.size() <= 30);

		// Yellow 3 and 4 start a run while the other yellow 3 joins a set of 3s: both 3s stay.
		String[] twins = {"0:3:0", "2:1:0", "1:7:1", "1:5:1", "3:7:0", "2:12:1", "2:4:0", "2:3:1", "2:3:0", "2:6:1", "1:2:1",
				"0:2:1", "2:1:1", "0:7:0", "0:10:1", "2:4:1", "0:13:0", "0:2:0", "3:12:1", "3:9:1", "2:8:0", "1:9:0"};
		assertEquals(sorted(twins), placed(arrange(false, twins)));

		// The 10s make two sets, and the one black 10 left over may join only one of them.
		String[] tens = {"1:9:1", "1:7:0", "3:5:0", "1:8:1", "2:7:1", "0:2:1", "2:10:1", "3:8:1", "2:1:1", "0:13:1", "3:11:1",
				"0:10:1", "1:10:0", "1:3:1", "0:5:0", "1:6:0", "2:4:1", "0:10:0", "2:10:0", "1:11:0", "2:1:0"};
		assertEquals(sorted(tens), placed(arrange(false, tens)));
	}

	/** A rack row of slots holding these tiles; null leaves a slot empty. */
	private static ArrayList<TileView> rack(String... cvb) {
		ArrayList<TileView> rack = new ArrayList<>();
		for (int i = 0; i < cvb.length; i++) {
			TileView view = new TileView(RuntimeEnvironment.getApplication());
			// Each view is indexed by its slot i, so TileUtils sees the order and the gaps.
			view.setCurrentIndex(new TileIndex(TileLocation.RACK, i, 0));
			// A null entry leaves a view with no tile, which works as a gap that splits groups.
			if (cvb[i] != null)
				view.setTile(new Tile(new TileValues(cvb[i])));
			rack.add(view);
		}
		return rack;
	}

	@Test
	public void runsAndSetsCountTheirPointsButShortOrRepeatedOnesDoNot() {
		ArrayList<TileView> rack = rack("0:5:0", "0:6:0", "0:7:0", null, "1:9:0", "2:9:0", "3:9:0", null,
				"0:1:0", "0:2:0", null, "2:4:0", "2:4:1", "3:4:0", null, "1:11:0", "1:13:0", "1:12:0");
		ArrayList<GroupTiles> groups = TileUtils.findGroups(rack);
		assertEquals("red 5-6-7 and the 9s; not red 1-2, yellow-yellow-blue 4 or black 11-13-12", 2, groups.size());
		// Points are summed after updateTileTypes has marked the rack: 45 = 5+6+7 for the red run
		// plus 9+9+9 for the set, and the ungrouped 1, 2, 4s, 11, 13 and 12 add nothing.
		TileUtils.updateTileTypes(rack, false);
		assertEquals(18 + 27, TileUtils.sumTileValues(rack));
	}

	@Test
	public void pairsAreIdenticalTilesSideBySide() {
		ArrayList<TileView> rack = rack("0:3:0", "0:3:1", null, "1:8:0", null, "1:8:1", "2:6:0", "3:6:0");
		// The black 8s are not counted as a pair, because an empty slot lies between them.
		assertEquals("red 3s only: the black 8s stand apart, yellow and blue 6 differ", 1, TileUtils.findDoubles(rack).size());
		// The black 8s and the yellow and blue 6s are left ungrouped.
		assertTrue(TileUtils.hasUngroupedTiles(rack));
		// A rack holding only the red 3 pair has no ungrouped tile.
		assertTrue(!TileUtils.hasUngroupedTiles(rack("0:3:0", "0:3:1")));
	}
}
