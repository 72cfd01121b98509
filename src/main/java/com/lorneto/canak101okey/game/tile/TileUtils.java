package com.lorneto.canak101okey.game.tile;

import android.view.View;

import com.lorneto.canak101okey.fragments.Fragment_Game;
import com.lorneto.canak101okey.game.TileIndex;
import com.lorneto.canak101okey.game.TileLocation;
import com.lorneto.canak101okey.game.TileRow;
import com.lorneto.canak101okey.models.GroupTiles;
import com.lorneto.canak101okey.models.TileValues;
import com.lorneto.canak101okey.utility.GameState;

import java.util.ArrayList;

/**
 * Static helpers over the tile views of the game screen: hit tests, rack slots, the groups and
 * pairs laid out on the rack, and the groups already opened on the table.
 * <p>
 * On the rack a group is a row of adjacent tiles: a run (one colour, consecutive numbers, 3 to 13
 * tiles, a 1 may follow 13) or a set (one number in 3 or 4 different colours); a pair is two
 * identical tiles side by side. The okey (the wildcard, {@link Tile#isOkeyMatch()}) stands for
 * whatever tile its place needs. An empty slot or the end of a rack row ends a group.
 */
public class TileUtils
{
	/**
	 * Side of a laid-down group a tile can be added to: LEFT_ADD before its first tile, RIGHT_ADD
	 * after its last one.
	 */
	public enum AddSide
	{
		LEFT_ADD,
		RIGHT_ADD
	}

	/** Longest run: 1 to 13, or 2 to 13 followed by a 1. */
	private static final int MAX_RUN_SIZE = 13;
	private static final int MAX_SET_SIZE = 4;
	private static final int MIN_GROUP_SIZE = 3;
	/** A 1 placed after a 13 counts as position 14 in a run. */
	private static final int HIGH_ONE = 14;

	/**
	 * What a row of tiles makes: the state given to its tiles, the number and colour each position
	 * stands for, and its points (the sum of those numbers).
	 */
	private static class Fit
	{
		GroupState state;
		int[] values;
		TileColor[] colors;
		int points;
	}

	/** A group or pair found on the rack: the rack indexes of its tiles and what it makes. */
	private static class Piece
	{
		ArrayList<Integer> indexes = new ArrayList<>();
		Fit fit;
	}

	// region Hit tests and slots

	/**
	 * Checks whether the screen point lies on the view. A missing or hidden view is never hit.
	 */
	public static boolean isViewAtPoint(View view, int[] screenXY)
	{
		if (view == null || screenXY == null || !view.isShown())
			return false;

		int[] location = new int[2];
		view.getLocationOnScreen(location);

		// Bounds are half-open, so a point on the right or bottom edge does not hit this view.
		return screenXY[0] >= location[0] && screenXY[0] < location[0] + view.getWidth()
				&& screenXY[1] >= location[1] && screenXY[1] < location[1] + view.getHeight();
	}

	/**
	 * Frees the rack slot of the given view so a dropped tile can take it: the tiles between it
	 * and the nearest empty slot of the same rack row move one slot towards that empty slot. With
	 * no empty slot in the row, the tile moves to the nearest empty slot of the rack.
	 */
	public static void shiftToNearestEmpty(TileView occupied, ArrayList<TileView> rack)
	{
		int index = rack.indexOf(occupied);
		if (index < 0 || occupied.getTile() == null)
			return;

		int[] row = rowBounds(rack, index);

		int left = -1;
		for (int i = index - 1; i >= row[0]; i--)
		{
			if (rack.get(i).getTile() == null)
			{
				left = i;
				break;
			}
		}

		int right = -1;
		for (int i = index + 1; i <= row[1]; i++)
		{
			if (rack.get(i).getTile() == null)
			{
				right = i;
				break;
			}
		}

		// A tie goes to the right-hand empty slot. Example: for a tile at 5 with empty slots at 3
		// and 7, the tiles on 5 and 6 move to 6 and 7.
		if (right != -1 && (left == -1 || right - index <= index - left))
		{
			// Copying runs from the empty slot back towards index, so each slot reads its
			// neighbour before that neighbour is overwritten.
			for (int i = right; i > index; i--)
				rack.get(i).setTile(rack.get(i - 1).getTile());
			occupied.setTile(null);
		}
		else if (left != -1)
		{
			// This is the mirror of the right-hand shift: copying starts at the empty slot and
			// moves towards index.
			for (int i = left; i < index; i++)
				rack.get(i).setTile(rack.get(i + 1).getTile());
			occupied.setTile(null);
		}
		else
		{
			int nearest = -1;
			for (int i = 0; i < rack.size(); i++)
			{
				// The strict < keeps the lower index when two empty slots are equally far away.
				if (rack.get(i).getTile() == null && (nearest == -1 || Math.abs(i - index) < Math.abs(nearest - index)))
					nearest = i;
			}

			if (nearest != -1)
			{
				// Only the occupied tile moves here, and it may land in another rack row.
				rack.get(nearest).setTile(occupied.getTile());
				occupied.setTile(null);
			}
		}
	}

	/**
	 * Builds the row of tiles a long press on a rack tile picks up: the touched tile and its
	 * neighbours up to the next empty slot on either side. The row holds copies of those views, so
	 * the rack keeps its own. Returns null when the tile stands alone.
	 */
	public static TileRow createTileMove(TileView touched, ArrayList<TileView> rack, Fragment_Game fragment)
	{
		int index = rack.indexOf(touched);
		if (index < 0 || touched.getTile() == null || fragment == null)
			return null;

		int[] bounds = segmentBounds(rack, index);
		// A lone tile makes no row to move.
		if (bounds[1] - bounds[0] + 1 < 2)
			return null;

		ArrayList<TileView> copies = new ArrayList<>();
		for (int i = bounds[0]; i <= bounds[1]; i++)
		{
			TileView copy = new TileView(touched.getContext());
			copy.setTile(rack.get(i).getTile());
			copies.add(copy);
		}

		// index - bounds[0] is the touched tile's position within the copied row.
		return new TileRow(index - bounds[0], touched, fragment, copies, touched.getListener());
	}

	/**
	 * Returns the view standing on the given slot, or null.
	 */
	public static TileView findViewByIndex(ArrayList<TileView> views, TileIndex index)
	{
		if (views == null || index == null)
			return null;

		for (TileView view : views)
		{
			if (view != null && view.getCurrentIndex() != null && index.equals(view.getCurrentIndex()))
				return view;
		}

		return null;
	}

	/**
	 * Returns the first view holding a tile of the same number, colour and deck, or null.
	 */
	public static TileView findViewByValues(ArrayList<TileView> views, TileValues values)
	{
		if (views == null || values == null)
			return null;

		for (TileView view : views)
		{
			// The deck is compared too, so a tile of equal number and colour from another deck
			// does not match.
			if (view != null && view.getTile() != null && sameValues(view.getTile().toTileValues(), values))
				return view;
		}

		return null;
	}

	/**
	 * Returns the first view without a tile, or null when all are taken.
	 */
	public static TileView findFirstEmptyView(ArrayList<TileView> views)
	{
		for (TileView view : views)
		{
			if (view.getTile() == null)
				return view;
		}

		return null;
	}

	/**
	 * Returns the last view without a tile, or null when all are taken.
	 */
	public static TileView findLastEmptyView(ArrayList<TileView> views)
	{
		int index = findLastEmptyIndex(views);

		return index == -1 ? null : views.get(index);
	}

	/**
	 * Returns the index of the last view without a tile, or -1 when all are taken.
	 */
	public static int findLastEmptyIndex(ArrayList<TileView> views)
	{
		for (int i = views.size() - 1; i >= 0; i--)
		{
			if (views.get(i).getTile() == null)
				return i;
		}

		return -1;
	}

	/**
	 * Counts the views holding a tile.
	 */
	public static int countTiles(ArrayList<TileView> views)
	{
		int count = 0;

		for (TileView view : views)
		{
			if (view.getTile() != null)
				count++;
		}

		return count;
	}

	/**
	 * Returns the index of the view holding tile number position of the laid-down group groupId
	 * (the tiles' sortIndex), or -1. A group stands on consecutive views.
	 */
	public static int indexOfTileAt(ArrayList<TileView> views, int groupId, int position)
	{
		for (int i = 0; i < views.size(); i++)
		{
			Tile tile = views.get(i).getTile();
			if (tile != null && tile.sortIndex == groupId)
			{
				// The first view carrying groupId holds the group's first tile. position counts
				// from there, and the view it reaches must still belong to the group.
				int index = i + position;
				if (position < 0 || index >= views.size())
					return -1;

				Tile found = views.get(index).getTile();
				return found != null && found.sortIndex == groupId ? index : -1;
			}
		}

		return -1;
	}

	/**
	 * Clears selection and highlight of the empty views and redraws them.
	 */
	public static void refreshEmptyViews(ArrayList<TileView> views)
	{
		for (TileView view : views)
		{
			if (view.getTile() == null)
			{
				view.deselect();
				view.unhighlight();
				view.postInvalidate();
			}
		}
	}

	// endregion

	// region Highlights

	/**
	 * Marks the table slot a dragged tile came from (its origin slot, where it can be swapped
	 * back): that view is selected, every other table view is cleared. A null slot only clears.
	 */
	public static void highlightGroup(TileIndex slot, ArrayList<TileView> doubles, ArrayList<TileView> groups)
	{
		clearMarks(doubles);
		clearMarks(groups);

		if (slot == null)
			return;

		TileView view = findViewByIndex(slot.zone == TileLocation.DOUBLE_TABLE ? doubles : groups, slot);
		if (view != null)
			view.select();
	}

	/**
	 * Marks the laid-down groups a dragged tile can be added to: the group groupIdx (the one under
	 * the finger) is selected, the other groups in refs are highlighted. groupIdx -1 or null refs
	 * only clear the marks.
	 */
	public static void updateHighlights(int groupIdx, ArrayList<TileRef> refs, ArrayList<TileView> doubles, ArrayList<TileView> groups)
	{
		clearMarks(doubles);
		clearMarks(groups);

		if (groupIdx == -1 || refs == null)
			return;

		for (TileRef ref : refs)
		{
			if (ref == null)
				continue;

			// Refs without a slot are looked up on the group table.
			ArrayList<TileView> views = ref.slot != null && ref.slot.zone == TileLocation.DOUBLE_TABLE ? doubles : groups;
			if (views == null)
				continue;

			for (TileView view : views)
			{
				// ref.tileIndex holds a group's sortIndex, so every tile of that group is marked.
				if (view.getTile() != null && view.getTile().sortIndex == ref.tileIndex)
				{
					if (ref.tileIndex == groupIdx)
						view.select();
					else
						view.highlight();
				}
			}
		}
	}

	// endregion

	// region Groups and pairs on the rack

	/**
	 * Sets the state of every rack tile from the rack layout: with doubles the tiles of each pair
	 * become DOUBLE, otherwise the tiles of each run or set get their group state; all other tiles
	 * become IDLE. An okey inside a group or pair takes the number and colour it stands for.
	 */
	public static void updateTileTypes(ArrayList<TileView> rack, boolean doubles)
	{
		for (TileView view : rack)
		{
			// Every tile is reset first, so a tile that has left a group loses its old state.
			if (view.getTile() != null)
				view.getTile().moveState = GroupState.IDLE;
		}

		for (Piece piece : doubles ? scanPairs(rack) : scanGroups(rack))
			applyPiece(rack, piece);
	}

	/**
	 * Sums the numbers of the rack tiles that are in a run or set (as set by updateTileTypes with
	 * doubles false); an okey counts as the tile it stands for.
	 */
	public static int sumTileValues(ArrayList<TileView> rack)
	{
		int sum = 0;

		for (TileView view : rack)
		{
			Tile tile = view.getTile();
			// Only tiles that updateTileTypes put in a run or set are counted, so that call must
			// come first.
			if (tile != null && isGroupState(tile.moveState))
				sum += tile.getEffectiveValue();
		}

		return sum;
	}

	/**
	 * Finds the runs and sets laid out on the rack and returns them, tiles in rack order. Their
	 * tiles get their group state and their okeys the value they stand for.
	 */
	public static ArrayList<GroupTiles> findGroups(ArrayList<TileView> rack)
	{
		return toGroups(rack, scanGroups(rack));
	}

	/**
	 * Finds the pairs laid out on the rack and returns them; their tiles become DOUBLE.
	 */
	public static ArrayList<GroupTiles> findDoubles(ArrayList<TileView> rack)
	{
		return toGroups(rack, scanPairs(rack));
	}

	/**
	 * Checks whether opening the pairs on the rack would leave at least one tile in hand.
	 */
	public static boolean hasUngroupedTiles(ArrayList<TileView> rack)
	{
		return countTiles(rack) > countPieceTiles(scanPairs(rack));
	}

	/**
	 * Checks whether opening the runs and sets on the rack would leave at least one tile in hand.
	 */
	public static boolean hasUnplacedTiles(ArrayList<TileView> rack)
	{
		return countTiles(rack) > countPieceTiles(scanGroups(rack));
	}

	/**
	 * Checks whether the rack still holds a tile (one must be left to discard).
	 */
	public static boolean hasPendingTiles(ArrayList<TileView> rack)
	{
		return countTiles(rack) > 0;
	}

	/**
	 * Works out what the okey at rack index okeyIndex stands for from its neighbours: its place in
	 * a run or set, else the tile it pairs with. Returns {number, colour value}, or null when it is
	 * in no group or pair.
	 */
	public static int[] computeMissingValue(ArrayList<TileView> rack, int okeyIndex)
	{
		if (okeyIndex < 0 || okeyIndex >= rack.size() || rack.get(okeyIndex).getTile() == null)
			return null;

		// Runs and sets are tried before pairs, so an okey that is in both takes its group value.
		int[] result = valueInPieces(scanGroups(rack), okeyIndex);
		if (result == null)
			result = valueInPieces(scanPairs(rack), okeyIndex);

		return result;
	}

	/**
	 * Checks whether one of the groups holds the tile (the same object, or the same number, colour
	 * and deck).
	 */
	public static boolean containsTile(ArrayList<GroupTiles> groups, Tile tile)
	{
		if (groups == null || tile == null)
			return false;

		for (GroupTiles group : groups)
		{
			if (group == null || group.tiles == null)
				continue;

			for (Tile groupTile : group.tiles)
			{
				if (groupTile == tile || (groupTile != null && sameValues(groupTile.toTileValues(), tile.toTileValues())))
					return true;
			}
		}

		return false;
	}

	/**
	 * Puts the tiles of the groups back on the rack as plain tiles. Each group goes to the first
	 * place of a rack row with room for all its tiles and an empty slot on both sides; without
	 * such a place its tiles fill the first empty slots.
	 */
	public static void restoreGroups(ArrayList<TileView> rack, ArrayList<GroupTiles> groups)
	{
		if (groups == null)
			return;

		for (GroupTiles group : groups)
		{
			if (group == null || group.tiles == null)
				continue;

			for (Tile tile : group.tiles)
			{
				// These are cleared before placing, so the tiles reach the rack with no group,
				// slot or table order.
				tile.moveState = GroupState.IDLE;
				tile.sortIndex = -1;
				tile.setGroupTiles(null);
				tile.setOriginSlot(null);
			}

			int start = findFreePlace(rack, group.tiles.size());
			for (int i = 0; i < group.tiles.size(); i++)
			{
				// With no free place, each tile goes separately to the first empty slot, so the
				// group may end up split.
				TileView view = start != -1 ? rack.get(start + i) : findFirstEmptyView(rack);
				if (view != null)
					view.setTile(group.tiles.get(i));
			}
		}
	}

	// endregion

	// region Groups on the table

	/**
	 * Lists where the tile can be added to the runs and sets laid down on the group table: one
	 * reference per group end it fits, pointing at that end's slot. An okey fits every group that
	 * can still grow.
	 */
	public static ArrayList<TileRef> getAddPositions(Tile tile, ArrayList<TileView> groupTable)
	{
		ArrayList<TileRef> positions = new ArrayList<>();
		if (tile == null || groupTable == null)
			return positions;

		int i = 0;
		while (i < groupTable.size())
		{
			Tile first = groupTable.get(i).getTile();
			if (first == null)
			{
				i++;
				continue;
			}

			int start = i;
			ArrayList<Tile> tiles = new ArrayList<>();
			// A table group is the run of adjacent views sharing one sortIndex; an empty view ends
			// it.
			while (i < groupTable.size() && groupTable.get(i).getTile() != null && groupTable.get(i).getTile().sortIndex == first.sortIndex)
			{
				tiles.add(groupTable.get(i).getTile());
				i++;
			}

			Fit fit = fitTableGroup(tiles);
			// Pairs and tiles that make no group offer no place. i has already moved past them, so
			// the loop does not stall.
			if (fit == null)
				continue;

			TileView head = groupTable.get(start);
			TileView tail = groupTable.get(i - 1);

			if (fit.state == GroupState.IN_RUN || fit.state == GroupState.IN_FULL_RUN)
			{
				// A set only grows at its right end, and only up to four tiles.
				if (fitsSet(fit, tile))
					positions.add(newRef(tail, first.sortIndex, AddSide.RIGHT_ADD));
			}
			else
			{
				// A decreasing run grows the other way: its left end needs one more than its first
				// tile and its right end one less.
				int step = fit.state == GroupState.IN_DECREASING_GROUP ? -1 : 1;
				int size = fit.values.length;

				// A run of 13 tiles cannot grow.
				if (size < MAX_RUN_SIZE)
				{
					// runValueAt turns a 1 next to 13 into 14, so 12, 13, 1 offers 11 on the left
					// and 15, which is rejected, on the right.
					if (fitsRunEnd(fit, tile, runValueAt(fit.values, 0) - step))
						positions.add(newRef(head, first.sortIndex, AddSide.LEFT_ADD));
					if (fitsRunEnd(fit, tile, runValueAt(fit.values, size - 1) + step))
						positions.add(newRef(tail, first.sortIndex, AddSide.RIGHT_ADD));
				}
			}
		}

		return positions;
	}

	/**
	 * Returns the index of a view holding an okey that stands for the given tile (so the tile can
	 * take its place and the okey can be taken), or -1.
	 */
	public static int canGetOkeyIndex(Tile tile, ArrayList<TileView> views)
	{
		// An okey never takes another okey's place.
		if (tile == null || views == null || tile.isOkeyMatch())
			return -1;

		int value = tile.getEffectiveValue();
		TileColor color = tile.getEffectiveColor();

		for (int i = 0; i < views.size(); i++)
		{
			Tile okey = views.get(i).getTile();
			// This matches the number and colour the okey was given, not its face.
			if (okey != null && okey.isOkeyMatch() && okey.realOkNumber == value && okey.realOkColor == color)
				return i;
		}

		return -1;
	}

	/**
	 * Empties the views of the last groupCount groups laid down on the table (groups are told
	 * apart by their tiles' sortIndex).
	 */
	public static void clearLastTiles(ArrayList<TileView> groupTable, int groupCount)
	{
		clearLastGroups(groupTable, groupCount, Integer.MAX_VALUE);
	}

	/**
	 * Empties the views of the last groupCount pairs laid down on the pair tables, each tile
	 * together with its neighbour.
	 */
	public static void clearLastTilesWithNeighbors(ArrayList<TileView> doubles, int groupCount)
	{
		clearLastGroups(doubles, groupCount, 2);
	}

	/**
	 * Returns the index in the table groups of the group with a tile on the given table slot, or -1.
	 */
	public static int findGroupIndexOfTile(TileIndex slot)
	{
		ArrayList<GroupTiles> groups = GameState.getInstance().groupTiles;
		if (slot == null || groups == null)
			return -1;

		for (int i = 0; i < groups.size(); i++)
		{
			if (groups.get(i) == null || groups.get(i).tiles == null)
				continue;

			for (Tile tile : groups.get(i).tiles)
			{
				if (tile != null && tile.getCurrentSlot() != null && slot.equals(tile.getCurrentSlot()))
					return i;
			}
		}

		return -1;
	}

	/**
	 * Replaces a tile of the table group at groupIdx by another, which takes over its state; the
	 * replaced tile leaves the group.
	 */
	public static void replaceTileInGroup(int groupIdx, Tile old, Tile replacement)
	{
		ArrayList<GroupTiles> groups = GameState.getInstance().groupTiles;
		if (groups == null || groupIdx < 0 || groupIdx >= groups.size() || groups.get(groupIdx) == null)
			return;

		ArrayList<Tile> tiles = groups.get(groupIdx).tiles;
		int index = -1;
		for (int i = 0; i < tiles.size(); i++)
		{
			// Tiles are compared by identity, so another object with equal values is not replaced.
			if (tiles.get(i) == old)
			{
				index = i;
				break;
			}
		}

		if (index == -1)
			return;

		// The replacement takes the old tile's state before the old tile is reset to IDLE with
		// sortIndex -1.
		replacement.moveState = old.moveState;
		tiles.set(index, replacement);

		old.moveState = GroupState.IDLE;
		old.sortIndex = -1;
	}

	/**
	 * Returns {lowest, highest} number of the table group holding the tile, as the server expects
	 * them for an added tile; in a run reaching 13 a 1 counts as the highest. Null when the tile is
	 * in no table group.
	 */
	public static int[] getGroupRange(Tile tile)
	{
		GroupTiles group = findTableGroup(tile);
		if (group == null)
			return null;

		boolean hasThirteen = false;
		for (Tile groupTile : group.tiles)
		{
			if (groupTile.getEffectiveValue() == 13)
				hasThirteen = true;
		}

		// A 1 counts as 14 only in a run that holds a 13, so a set of 1s gives {1, 1}.
		boolean oneIsHigh = group.isSequential && hasThirteen;
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;

		for (Tile groupTile : group.tiles)
		{
			int value = groupTile.getEffectiveValue();
			if (value == 1 && oneIsHigh)
				value = HIGH_ONE;

			min = Math.min(min, value);
			max = Math.max(max, value);
		}

		// toNumber maps 14 back to 1, so the run 12, 13, 1 gives {12, 1}.
		return new int[] { toNumber(min), toNumber(max) };
	}

	/**
	 * Gives an okey added to the end of a table group the number and colour it stands for there:
	 * the next number of a run (the one before its first tile when the run cannot grow further),
	 * or the number of a set in a colour the set lacks.
	 */
	public static void updateTileFromGroup(Tile okey, GroupTiles group)
	{
		if (okey == null || group == null || group.tiles == null || group.isDouble)
			return;

		// Groups marked sequential are fitted only as runs, and all others only as sets.
		Fit fit = group.isSequential ? bestFit(group.tiles, false, true) : bestFit(group.tiles, true, false);
		if (fit == null)
			return;

		if (group.isSequential)
		{
			int step = fit.state == GroupState.IN_DECREASING_GROUP ? -1 : 1;
			int next = runValueAt(fit.values, fit.values.length - 1) + step;
			// Past 14, or at 13 tiles, the okey goes before the first tile instead. Example: 11,
			// 12, 13 going up gives 14, so the okey stands for a 1, while 12, 13, 1 gives 15, so
			// the okey becomes 11.
			if (!isRunValue(next) || fit.values.length >= MAX_RUN_SIZE)
				next = runValueAt(fit.values, 0) - step;

			okey.realOkNumber = toNumber(next);
			okey.realOkColor = fit.colors[0];
		}
		else
		{
			okey.realOkNumber = fit.values[0];
			// In a set, the okey takes the first colour the set lacks.
			okey.realOkColor = TileColor.fromValue(TileColor.firstUnusedColorValue(usedColors(fit.colors)));
		}
	}

	// endregion

	// region Scanning

	/**
	 * Finds the runs and sets of every stretch of adjacent tiles, choosing in each stretch the
	 * split into groups that gives the most points. Changes no tile.
	 */
	private static ArrayList<Piece> scanGroups(ArrayList<TileView> rack)
	{
		ArrayList<Piece> pieces = new ArrayList<>();

		for (int[] segment : segments(rack))
		{
			int length = segment[1] - segment[0] + 1;
			int[] best = new int[length + 1];
			Fit[] bestFit = new Fit[length + 1];
			int[] bestStart = new int[length + 1];

			// best[end] is the highest score of the first end tiles of the stretch. bestStart[end]
			// is where the group ending at tile end-1 begins, or -1 when that tile is left out of
			// every group.
			for (int end = 1; end <= length; end++)
			{
				best[end] = best[end - 1];
				bestStart[end] = -1;

				// Only candidates of 3 to 13 tiles ending at tile end-1 are tried, so a long
				// stretch is cut into several groups instead of being rejected.
				for (int start = end - MIN_GROUP_SIZE; start >= 0 && end - start <= MAX_RUN_SIZE; start--)
				{
					Fit fit = bestFit(tilesOf(rack, segment[0] + start, segment[0] + end - 1), true, true);
					// Candidates are tried shortest first and only a strictly higher score wins,
					// so on equal totals the shorter last group, or leaving the tile out, is kept.
					if (fit != null && best[start] + fit.points > best[end])
					{
						best[end] = best[start] + fit.points;
						bestFit[end] = fit;
						bestStart[end] = start;
					}
				}
			}

			ArrayList<Piece> segmentPieces = new ArrayList<>();
			int end = length;
			// Walks the choices back from the end of the stretch. Adding each piece at the front
			// keeps the pieces in rack order.
			while (end > 0)
			{
				if (bestStart[end] == -1)
				{
					end--;
					continue;
				}

				Piece piece = new Piece();
				piece.fit = bestFit[end];
				for (int i = bestStart[end]; i < end; i++)
					piece.indexes.add(segment[0] + i);
				segmentPieces.add(0, piece);

				end = bestStart[end];
			}

			pieces.addAll(segmentPieces);
		}

		return pieces;
	}

	/**
	 * Finds the pairs of every stretch of adjacent tiles, taking them from the left. Changes no
	 * tile.
	 */
	private static ArrayList<Piece> scanPairs(ArrayList<TileView> rack)
	{
		ArrayList<Piece> pieces = new ArrayList<>();

		for (int[] segment : segments(rack))
		{
			int i = segment[0];
			while (i < segment[1])
			{
				// Pairs are taken greedily from the left: 5, 5, 5 pairs the first two and leaves
				// the third. i steps past both tiles of a pair.
				Fit fit = fitPair(rack.get(i).getTile(), rack.get(i + 1).getTile());
				if (fit != null)
				{
					Piece piece = new Piece();
					piece.fit = fit;
					piece.indexes.add(i);
					piece.indexes.add(i + 1);
					pieces.add(piece);
					i += 2;
				}
				else
					i++;
			}
		}

		return pieces;
	}

	/**
	 * Returns {first, last} rack index of every stretch of adjacent occupied slots in one rack row.
	 */
	private static ArrayList<int[]> segments(ArrayList<TileView> rack)
	{
		ArrayList<int[]> segments = new ArrayList<>();

		int start = -1;
		for (int i = 0; i < rack.size(); i++)
		{
			boolean occupied = rack.get(i).getTile() != null;

			// A stretch ends at an empty slot or where the next view is not the next slot of the
			// same row, so a group never spans two rows.
			if (start != -1 && (!occupied || !isNextSlot(rack.get(i - 1), rack.get(i))))
			{
				segments.add(new int[] { start, i - 1 });
				start = -1;
			}

			if (occupied && start == -1)
				start = i;
		}

		// This closes a stretch that runs to the last view.
		if (start != -1)
			segments.add(new int[] { start, rack.size() - 1 });

		return segments;
	}

	/**
	 * Returns {first, last} rack index of the stretch of adjacent occupied slots holding index.
	 */
	private static int[] segmentBounds(ArrayList<TileView> rack, int index)
	{
		for (int[] segment : segments(rack))
		{
			if (index >= segment[0] && index <= segment[1])
				return segment;
		}

		return new int[] { index, index };
	}

	/**
	 * Returns {first, last} rack index of the rack row holding index.
	 */
	private static int[] rowBounds(ArrayList<TileView> rack, int index)
	{
		int first = index;
		while (first > 0 && isNextSlot(rack.get(first - 1), rack.get(first)))
			first--;

		int last = index;
		while (last < rack.size() - 1 && isNextSlot(rack.get(last), rack.get(last + 1)))
			last++;

		return new int[] { first, last };
	}

	/**
	 * Checks whether view b stands on the slot right after view a in the same rack row. Views
	 * without a slot are taken to follow each other.
	 */
	private static boolean isNextSlot(TileView a, TileView b)
	{
		TileIndex first = a.getCurrentIndex();
		TileIndex second = b.getCurrentIndex();

		if (first == null || second == null)
			return true;

		return first.zone == second.zone && first.column == second.column && second.row == first.row + 1;
	}

	/**
	 * Returns the first rack index of size adjacent empty slots in one rack row with an empty slot
	 * (or the row's end) on both sides, or -1.
	 */
	private static int findFreePlace(ArrayList<TileView> rack, int size)
	{
		int i = 0;
		while (i < rack.size())
		{
			int[] row = rowBounds(rack, i);

			int runStart = -1;
			// j goes one past the row's end, so a stretch of empty slots that reaches the end of
			// the row is still closed and checked.
			for (int j = row[0]; j <= row[1] + 1; j++)
			{
				boolean empty = j <= row[1] && rack.get(j).getTile() == null;

				if (empty && runStart == -1)
					runStart = j;
				else if (!empty && runStart != -1)
				{
					int runEnd = j - 1;
					// One empty slot is skipped before the group, unless the empty slots start the
					// row, so a gap stays between the group and the tiles on its left.
					int start = runStart == row[0] ? runStart : runStart + 1;
					int end = start + size - 1;

					// The group must end before the last empty slot, leaving a gap on its right,
					// or end exactly at the row's end. Example: in a row 0 to 9 with tiles on 0 to
					// 2, size 3 gives start 4 and end 6, so 4 is returned.
					if (end < runEnd || (end == runEnd && runEnd == row[1]))
						return start;

					runStart = -1;
				}
			}

			// Continue with the first index of the next row.
			i = row[1] + 1;
		}

		return -1;
	}

	private static ArrayList<Tile> tilesOf(ArrayList<TileView> rack, int first, int last)
	{
		ArrayList<Tile> tiles = new ArrayList<>();

		for (int i = first; i <= last; i++)
			tiles.add(rack.get(i).getTile());

		return tiles;
	}

	private static int countPieceTiles(ArrayList<Piece> pieces)
	{
		int count = 0;

		for (Piece piece : pieces)
			count += piece.indexes.size();

		return count;
	}

	private static int[] valueInPieces(ArrayList<Piece> pieces, int index)
	{
		for (Piece piece : pieces)
		{
			int position = piece.indexes.indexOf(index);
			if (position != -1)
			{
				TileColor color = piece.fit.colors[position];
				// A piece's indexes are in the same order as its fit's values and colours.
				return new int[] { piece.fit.values[position], color != null ? color.value : TileColor.NO_COLOR.value };
			}
		}

		return null;
	}

	/**
	 * Gives the tiles of the piece its state, and its okeys the number and colour they stand for.
	 */
	private static void applyPiece(ArrayList<TileView> rack, Piece piece)
	{
		for (int i = 0; i < piece.indexes.size(); i++)
		{
			Tile tile = rack.get(piece.indexes.get(i)).getTile();
			// The indexes and the fit arrays share one order, so position i gives this tile's
			// number and colour.
			tile.moveState = piece.fit.state;

			if (tile.isOkeyMatch())
			{
				tile.realOkNumber = piece.fit.values[i];
				tile.realOkColor = piece.fit.colors[i];
			}
		}
	}

	private static ArrayList<GroupTiles> toGroups(ArrayList<TileView> rack, ArrayList<Piece> pieces)
	{
		ArrayList<GroupTiles> groups = new ArrayList<>();

		for (Piece piece : pieces)
		{
			applyPiece(rack, piece);

			ArrayList<Tile> tiles = new ArrayList<>();
			for (int index : piece.indexes)
				tiles.add(rack.get(index).getTile());

			groups.add(new GroupTiles(tiles));
		}

		return groups;
	}

	// endregion

	// region Fitting

	/**
	 * Returns the best-scoring way the tiles make a group: a set (when sets is true) or a run
	 * upwards or downwards (when runs is true); null when they make none.
	 */
	private static Fit bestFit(ArrayList<Tile> tiles, boolean sets, boolean runs)
	{
		Fit best = null;

		if (sets)
			best = better(best, fitSet(tiles));

		if (runs)
		{
			best = better(best, fitRun(tiles, 1));
			best = better(best, fitRun(tiles, -1));
		}

		return best;
	}

	private static Fit better(Fit best, Fit candidate)
	{
		if (candidate == null)
			return best;

		// On equal points the earlier candidate stays, so a set beats a run and an upward run
		// beats a downward one. Example: okey, 5, okey scores 15 both as a set and as 4, 5, 6, so
		// it stays a set.
		return best == null || candidate.points > best.points ? candidate : best;
	}

	/**
	 * A group already on the table keeps the kind its tiles were laid down as; tiles without one
	 * are fitted like rack tiles.
	 */
	private static Fit fitTableGroup(ArrayList<Tile> tiles)
	{
		// The first tile's state decides the kind of the whole group.
		GroupState state = tiles.get(0).moveState;

		if (state == GroupState.IN_RUN || state == GroupState.IN_FULL_RUN)
			return bestFit(tiles, true, false);

		if (state == GroupState.IN_INCREASING_GROUP || state == GroupState.IN_DECREASING_GROUP)
			return bestFit(tiles, false, true);

		// Pairs on the table never take added tiles.
		if (state == GroupState.DOUBLE)
			return null;

		return bestFit(tiles, true, true);
	}

	/**
	 * Three or four tiles of one number in different colours; okeys take the missing colours.
	 */
	private static Fit fitSet(ArrayList<Tile> tiles)
	{
		int size = tiles.size();
		if (size < MIN_GROUP_SIZE || size > MAX_SET_SIZE)
			return null;

		int number = -1;
		ArrayList<TileColor> used = new ArrayList<>();

		for (Tile tile : tiles)
		{
			if (tile.isOkeyMatch())
				continue;

			int value = tile.getEffectiveValue();
			TileColor color = tile.getEffectiveColor();

			if (!isTileValue(value) || !isTileColor(color) || used.contains(color) || (number != -1 && number != value))
				return null;

			number = value;
			used.add(color);
		}

		// With only okeys there is no number to build a set from.
		if (number == -1)
			return null;

		Fit fit = new Fit();
		fit.state = size == MAX_SET_SIZE ? GroupState.IN_FULL_RUN : GroupState.IN_RUN;
		fit.values = new int[size];
		fit.colors = new TileColor[size];

		for (int i = 0; i < size; i++)
		{
			Tile tile = tiles.get(i);
			fit.values[i] = number;

			if (tile.isOkeyMatch())
			{
				// Each okey takes the first colour not yet used and adds it to used, so two okeys
				// in one set get two different colours.
				TileColor color = TileColor.fromValue(TileColor.firstUnusedColorValue(used.toArray(new TileColor[used.size()])));
				fit.colors[i] = color;
				used.add(color);
			}
			else
				fit.colors[i] = tile.getEffectiveColor();
		}

		// Example: 7, 7, okey scores 21.
		fit.points = number * size;

		return fit;
	}

	/**
	 * Consecutive numbers of one colour going up (step 1) or down (step -1); a 1 may follow 13.
	 * Okeys take the numbers of their places.
	 */
	private static Fit fitRun(ArrayList<Tile> tiles, int step)
	{
		int size = tiles.size();
		if (size < MIN_GROUP_SIZE || size > MAX_RUN_SIZE)
			return null;

		int anchor = -1;
		for (int i = 0; i < size; i++)
		{
			if (!tiles.get(i).isOkeyMatch())
			{
				anchor = i;
				break;
			}
		}

		// A row of okeys alone makes no run.
		if (anchor == -1)
			return null;

		int anchorValue = tiles.get(anchor).getEffectiveValue();
		TileColor color = tiles.get(anchor).getEffectiveColor();

		if (!isTileValue(anchorValue) || !isTileColor(color))
			return null;

		Fit fit = fitRunFrom(tiles, step, anchor, anchorValue, color);
		// A 1 that fails as the low end is tried again as the 1 after 13. Example: okey, okey, 1
		// going up would need -1, 0, 1, but with 14 it becomes 12, 13, 1.
		if (fit == null && anchorValue == 1)
			fit = fitRunFrom(tiles, step, anchor, HIGH_ONE, color);

		return fit;
	}

	private static Fit fitRunFrom(ArrayList<Tile> tiles, int step, int anchor, int anchorValue, TileColor color)
	{
		int size = tiles.size();

		Fit fit = new Fit();
		fit.state = step > 0 ? GroupState.IN_INCREASING_GROUP : GroupState.IN_DECREASING_GROUP;
		fit.values = new int[size];
		fit.colors = new TileColor[size];

		for (int i = 0; i < size; i++)
		{
			// Positions run from 1 to 14, and 14 is stored and scored as 1, so 12, 13, 1 scores 26
			// points. Wrapping past it, as in 13, 1, 2, needs 15 and fails.
			int expected = anchorValue + step * (i - anchor);
			if (!isRunValue(expected))
				return null;

			Tile tile = tiles.get(i);
			if (!tile.isOkeyMatch())
			{
				if (tile.getEffectiveColor() != color || tile.getEffectiveValue() != toNumber(expected))
					return null;
			}

			fit.values[i] = toNumber(expected);
			fit.colors[i] = color;
			fit.points += toNumber(expected);
		}

		return fit;
	}

	/**
	 * Two identical tiles, or an okey with any tile (it stands for that tile); two okeys stand for
	 * themselves.
	 */
	private static Fit fitPair(Tile first, Tile second)
	{
		if (first == null || second == null)
			return null;

		int value;
		TileColor color;

		if (first.isOkeyMatch() && second.isOkeyMatch())
		{
			// Two okeys pair as the face they show, not as wildcards.
			TileValues face = first.toTileValues();
			value = face.value;
			color = TileColor.fromValue(face.color);
		}
		else if (first.isOkeyMatch() || second.isOkeyMatch())
		{
			Tile plain = first.isOkeyMatch() ? second : first;
			value = plain.getEffectiveValue();
			color = plain.getEffectiveColor();
		}
		else
		{
			value = first.getEffectiveValue();
			color = first.getEffectiveColor();

			if (second.getEffectiveValue() != value || second.getEffectiveColor() != color)
				return null;
		}

		if (!isTileValue(value) || !isTileColor(color))
			return null;

		Fit fit = new Fit();
		fit.state = GroupState.DOUBLE;
		fit.values = new int[] { value, value };
		fit.colors = new TileColor[] { color, color };
		fit.points = value * 2;

		return fit;
	}

	private static boolean fitsSet(Fit fit, Tile tile)
	{
		if (fit.values.length >= MAX_SET_SIZE)
			return false;

		if (tile.isOkeyMatch())
			return true;

		TileColor color = tile.getEffectiveColor();
		if (tile.getEffectiveValue() != fit.values[0] || !isTileColor(color))
			return false;

		for (TileColor used : fit.colors)
		{
			if (used == color)
				return false;
		}

		return true;
	}

	/**
	 * Checks whether the tile can stand at run position value (14 being a 1 after 13).
	 */
	private static boolean fitsRunEnd(Fit fit, Tile tile, int value)
	{
		if (!isRunValue(value))
			return false;

		// A run holds a single 1: low (before 2) or high (after 13).
		for (int used : fit.values)
		{
			if (used == toNumber(value))
				return false;
		}

		if (tile.isOkeyMatch())
			return true;

		return tile.getEffectiveColor() == fit.colors[0] && tile.getEffectiveValue() == toNumber(value);
	}

	// endregion

	// region Small helpers

	private static TileRef newRef(TileView view, int groupIndex, AddSide side)
	{
		TileRef ref = new TileRef();
		ref.slot = view.getCurrentIndex();
		ref.tileIndex = groupIndex;
		ref.stateType = side;

		return ref;
	}

	private static GroupTiles findTableGroup(Tile tile)
	{
		ArrayList<GroupTiles> groups = GameState.getInstance().groupTiles;
		if (tile == null || groups == null)
			return null;

		for (GroupTiles group : groups)
		{
			if (group == null || group.tiles == null)
				continue;

			for (Tile groupTile : group.tiles)
			{
				// The tile is matched by identity first, and otherwise by the sortIndex of each
				// group's first tile.
				if (groupTile == tile)
					return group;
			}
		}

		for (GroupTiles group : groups)
		{
			if (group != null && group.tiles != null && group.tiles.size() > 0 && group.tiles.get(0).sortIndex == tile.sortIndex)
				return group;
		}

		return null;
	}

	private static void clearMarks(ArrayList<TileView> views)
	{
		if (views == null)
			return;

		for (TileView view : views)
		{
			view.deselect();
			view.unhighlight();
		}
	}

	/**
	 * Empties, from the end, the views of the last groupCount groups; a group ends where the
	 * sortIndex changes, at an empty view or after maxSize tiles.
	 */
	private static void clearLastGroups(ArrayList<TileView> views, int groupCount, int maxSize)
	{
		int groupsLeft = groupCount;
		int current = 0;
		int size = 0;
		boolean inGroup = false;

		for (int i = views.size() - 1; i >= 0; i--)
		{
			TileView view = views.get(i);
			Tile tile = view.getTile();

			if (tile == null)
			{
				inGroup = false;
				continue;
			}

			// A new group starts after an empty view, at a change of sortIndex, or after maxSize
			// tiles. With maxSize 2, two adjacent pairs sharing a sortIndex are cleared as two
			// groups.
			if (!inGroup || tile.sortIndex != current || size >= maxSize)
			{
				// Stops at the first tile past the groups to clear, so a groupCount of 0 clears
				// nothing.
				if (groupsLeft == 0)
					break;

				groupsLeft--;
				current = tile.sortIndex;
				size = 0;
				inGroup = true;
			}

			view.setTile(null);
			view.deselect();
			view.unhighlight();
			size++;
		}
	}

	private static TileColor[] usedColors(TileColor[] colors)
	{
		ArrayList<TileColor> used = new ArrayList<>();

		for (TileColor color : colors)
		{
			if (isTileColor(color) && !used.contains(color))
				used.add(color);
		}

		return used.toArray(new TileColor[used.size()]);
	}

	private static boolean sameValues(TileValues first, TileValues second)
	{
		return first != null && second != null && first.getNumber() == second.getNumber()
				&& first.getColor() == second.getColor() && first.getDeck() == second.getDeck();
	}

	private static boolean isGroupState(GroupState state)
	{
		return state == GroupState.IN_INCREASING_GROUP || state == GroupState.IN_DECREASING_GROUP
				|| state == GroupState.IN_RUN || state == GroupState.IN_FULL_RUN;
	}

	private static boolean isTileValue(int value)
	{
		return value >= 1 && value <= 13;
	}

	private static boolean isRunValue(int value)
	{
		return value >= 1 && value <= HIGH_ONE;
	}

	private static boolean isTileColor(TileColor color)
	{
		return color != null && color != TileColor.NO_COLOR;
	}

	private static int toNumber(int runValue)
	{
		return runValue == HIGH_ONE ? 1 : runValue;
	}

	/**
	 * Run position of the end tile at index i of a run's numbers: a 1 next to a 13 is HIGH_ONE.
	 */
	private static int runValueAt(int[] values, int i)
	{
		// This needs at least two numbers; table and rack groups hold three or more. For i equal
		// to 0 the neighbour is the second number.
		int neighbour = values[i == 0 ? 1 : i - 1];
		return values[i] == 1 && neighbour == 13 ? HIGH_ONE : values[i];
	}

	// endregion
}
