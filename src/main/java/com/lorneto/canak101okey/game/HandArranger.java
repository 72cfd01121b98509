/*
 * Arranges an Okey hand into rack slots. arrangeTiles pairs identical tiles, meaning the same
 * number and color. improveArrangement builds runs of one color with consecutive numbers and
 * groups of one number in different colors, moves tiles between them, then lays out the sets. A
 * tile's lock flag marks it as placed in a set; collectUnlockedTiles gathers the rest afresh from
 * the five input lists whenever a step needs them. Both layouts separate sets with blanks (number
 * -1), put the loose tiles last with okeys first, and pad the gap with blanks. Call setSlotCount
 * first, as slotCount starts at 0.
 */
package com.lorneto.canak101okey.game;

import com.lorneto.canak101okey.models.TileValues;

import java.util.ArrayList;
import java.util.Collections;

public class HandArranger
{
	/**
	 * Total number of rack slots; appendGroups also uses slotCount / 2 as a boundary that no set
	 * may cross.
	 */
	private int slotCount = 0;

	/**
	 * Each arranging method appends to its own list here and returns that same list object.
	 */
	ArrayList<TileValues> arrangedTiles = new ArrayList<>();
	ArrayList<TileValues> improvedTiles = new ArrayList<>();

	public void setSlotCount(int slotCount)
	{
		this.slotCount = slotCount;
	}

	public ArrayList<TileValues> arrangeTiles(ArrayList<TileValues> tilesArray, ArrayList<TileValues> tilesDown,
	                                          ArrayList<TileValues> tilesUp, ArrayList<TileValues> tilesSameSide,
	                                          ArrayList<TileValues> tilesPickedFromPile)
	{
		// Pairs are looked for within each source list separately, in the order rack, same side,
		// down, up; tiles picked from the pile are only placed as loose tiles.
		ArrayList<TileSet> tileSet = new ArrayList<>();

		buildSets(tileSet, tilesArray);
		buildSets(tileSet, tilesSameSide);
		buildSets(tileSet, tilesDown);
		buildSets(tileSet, tilesUp);

		// Collected after buildSets has locked the paired tiles, so only tiles left unpaired come
		// back as loose.
		ArrayList<TileValues> tilesUnlocked = collectUnlockedTiles(tilesArray, tilesDown, tilesUp, tilesSameSide, tilesPickedFromPile);

		for (int i = 0; i < tileSet.size(); i++)
		{
			TileSet set = tileSet.get(i);
			for (int j = 0; j < set.getTiles().size(); j++)
			{
				arrangedTiles.add(set.getTiles().get(j));
			}

			// A blank TileValues(0, -1, 0) after every pair keeps it apart from the next one.
			arrangedTiles.add(new TileValues(0, -1, 0));
		}

		// move okeys to begin of array
		moveOkeysFirst(tilesUnlocked);
		// Only blanks are dropped to fit the loose tiles; placed pairs are never removed.
		makeRoom(arrangedTiles, tilesUnlocked.size());

		// remain equals slotCount - arrangedTiles.size(), the free slots. The first remain minus
		// the loose count are blanks, and the loose tiles fill the last ones. Example: slotCount
		// 30, 22 placed, 3 loose gives remain 8: 5 blanks, then 3 tiles. With more loose tiles
		// than free slots the blank count goes negative, and only the first remain loose tiles are
		// placed.
		int remain = ((slotCount + 1) - arrangedTiles.size()) - 1;
		int tilesUnlockedCount = remain - tilesUnlocked.size();
		int tc = 0;
		for (int i = 0; i < remain; i++)
		{
			if (tilesUnlockedCount <= i)
			{
				arrangedTiles.add(tilesUnlocked.get(tc));
				tc++;
			}
			else
				arrangedTiles.add(new TileValues(0, -1, 0));
		}

		for (int i = 0; i < arrangedTiles.size(); i++)
		{
			// Tiles for which isSahteOkey() is true get value 14 and color 4 on the tile object
			// itself, which is the same object held in the input list.
			if (arrangedTiles.get(i).isSahteOkey())
			{
				arrangedTiles.get(i).value = 14;
				arrangedTiles.get(i).color = 4;
			}
		}

		return arrangedTiles;
	}

	public ArrayList<TileValues> improveArrangement(ArrayList<TileValues> tilesArray, ArrayList<TileValues> tilesDown,
	                                                ArrayList<TileValues> tilesUp, ArrayList<TileValues> tilesSameSide,
	                                                ArrayList<TileValues> tilesPickedFromPile)
	{
		// The first pass finds runs inside each source list separately, locking the tiles it uses.
		ArrayList<TileSet> sequences = new ArrayList<>();
		buildRuns(sequences, tilesArray);
		buildRuns(sequences, tilesSameSide);
		buildRuns(sequences, tilesDown);
		buildRuns(sequences, tilesUp);

		// Groups are then formed from every tile not yet in a run, across all five lists.
		ArrayList<TileSet> sameTiles = new ArrayList<>();
		// collectUnlockedTiles is called anew before each step so that each step sees the locks
		// set by the step before it.
		addSets(sameTiles, collectUnlockedTiles(tilesArray, tilesDown, tilesUp, tilesSameSide, tilesPickedFromPile));
		// Runs longer than three may give end tiles to groups, two-tile runs may give a tile to a
		// two-tile group, and runs left with one tile are dropped and unlocked.
		extendGroups(sequences, sameTiles, collectUnlockedTiles(tilesArray, tilesDown, tilesUp, tilesSameSide, tilesPickedFromPile));

		// Tiles of two-tile runs may move into new groups with loose tiles; after that, long runs
		// shed end tiles again and runs are sought among what is still loose.
		formPairs(sequences, collectUnlockedTiles(tilesArray, tilesDown, tilesUp, tilesSameSide, tilesPickedFromPile), sameTiles);
		extendLargeGroups(sequences, collectUnlockedTiles(tilesArray, tilesDown, tilesUp, tilesSameSide, tilesPickedFromPile), sameTiles);
		buildRuns(sequences, collectUnlockedTiles(tilesArray, tilesDown, tilesUp, tilesSameSide, tilesPickedFromPile));

		// A last round of groups from loose tiles, then loose tiles join existing groups of their
		// number.
		addSets(sameTiles, collectUnlockedTiles(tilesArray, tilesDown, tilesUp, tilesSameSide, tilesPickedFromPile));
		attachTilesToGroups(sameTiles, collectUnlockedTiles(tilesArray, tilesDown, tilesUp, tilesSameSide, tilesPickedFromPile));

		// sort up/down
		sortAndStore(improvedTiles, sequences, sameTiles);

		// move okeys to begin of array
		ArrayList<TileValues> unlockedPool = collectUnlockedTiles(tilesArray, tilesDown, tilesUp, tilesSameSide, tilesPickedFromPile);
		// The pool is collected after all set building and after sortAndStore has unlocked
		// single-tile sets, so it holds every tile left in no set.
		moveOkeysFirst(unlockedPool);
		makeRoom(improvedTiles, unlockedPool.size());

		// Same slot arithmetic as in arrangeTiles: blanks fill the gap, then the loose tiles take
		// the last free slots.
		int remain = ((slotCount + 1) - improvedTiles.size()) - 1;
		int pileSize = remain - unlockedPool.size();
		int tc = 0;
		for (int i = 0; i < remain; i++)
		{
			if (pileSize <= i)
			{
				improvedTiles.add(unlockedPool.get(tc));
				tc++;
			}
			else
				improvedTiles.add(new TileValues(0, -1, 0));
		}

		for (int i = 0; i < improvedTiles.size(); i++)
		{
			// Same rewrite of isSahteOkey() tiles to value 14 and color 4 as in arrangeTiles.
			if (improvedTiles.get(i).isSahteOkey())
			{
				improvedTiles.get(i).value = 14;
				improvedTiles.get(i).color = 4;
			}
		}

		return improvedTiles;
	}

	/**
	 * Takes blanks out of target, last first, until count more tiles fit in the slots, so no loose
	 * tile is left off the rack.
	 */
	private void makeRoom(ArrayList<TileValues> target, int count)
	{
		// Walking from the end removes trailing blanks first, and removing at i leaves the indices
		// still to visit unchanged. Example: slotCount 10, size 9 with blanks at 5 and 8, count 3:
		// removing 8 gives 8 + 3 = 11, still too many; removing 5 gives 10 and stops. With too few
		// blanks, target stays over size.
		for (int i = target.size() - 1; i >= 0 && target.size() + count > slotCount; i--)
		{
			if (target.get(i).getNumber() == -1)
				target.remove(i);
		}
	}

	/**
	 * Lays out sets of two or more tiles, each followed by a blank, so that no set crosses slot
	 * slotCount / 2. A single-tile set is not placed; its tile is unlocked, so it is gathered
	 * later as a loose tile.
	 */
	private void appendGroups(ArrayList<TileValues> target, ArrayList<TileSet> groups)
	{
		Boolean matched = false;

		for (int i = 0; i < groups.size(); i++)
		{
			TileSet set = groups.get(i);

			if (set.getTiles().size() > 1)
			{
				// c is the size before this set. Because c and the set size are fixed, every j
				// takes the same branch until padding brings target to the midpoint.
				int c = target.size();

				for (int j = 0; j < set.getTiles().size(); j++)
				{
					if (target.size() < slotCount / 2)
					{
						if (set.getTiles().size() + c < slotCount / 2)
							target.add(set.getTiles().get(j));
						else if (set.getTiles().size() + c == slotCount / 2)
						{
							for (int k = 0; k < set.getTiles().size(); k++)
							{
								target.add(set.getTiles().get(k));
							}

							// matched keeps the trailing blank off a set that ends exactly at slot
							// slotCount / 2.
							matched = true;
							break;
						}
						else
						{
							for (int k = 0; k < (slotCount / 2) - c; k++)
							{
								target.add(new TileValues(0, -1, 0));
							}

							// Example: slotCount 26 gives a midpoint of 13. With c = 11 and a set
							// of 3, 14 > 13, so 2 blanks are added. j-- retries the same tile, and
							// now at size 13 the whole set goes after the midpoint.
							j--;
						}
					}
					else
						target.add(set.getTiles().get(j));
				}

				if (!matched)
					target.add(new TileValues(0, -1, 0));

				matched = false;
			}
			else if (set.getTiles().size() == 1)
				set.getTiles().get(0).setLock(false);
		}
	}

	/**
	 * Here groups holds runs and allSets holds number groups.
	 */
	private void extendGroups(ArrayList<TileSet> groups, ArrayList<TileSet> allSets, ArrayList<TileValues> tilesUnlocked)
	{
		for (int i = 0; i < groups.size(); i++)
		{
			TileSet set = groups.get(i);

			if (set.getTiles().size() > 3)
				extendGroupEnds(set, allSets, tilesUnlocked);
			else if (set.getTiles().size() == 2)
				moveTileToPair(set, allSets);
		}

		// clean one elements
		for (int i = 0; i < groups.size(); i++)
		{
			TileSet set = groups.get(i);
			// i-- keeps the run that shifts into slot i from being skipped after a removal.
			if (set.getTiles().size() == 1)
			{
				set.getTiles().get(0).setLock(false);

				groups.remove(i);
				i--;
			}
		}
	}

	// form new pairs
	private void formPairs(ArrayList<TileSet> sequences, ArrayList<TileValues> tilesUnlocked,
	                       ArrayList<TileSet> groups)
	{
		// Copies of the two-tile runs' tiles are used, so locks set by findGroups fall on the
		// copies; the groups built below hold these copies, not the run's own tile objects.
		ArrayList<TileValues> pairArray = new ArrayList<>();
		for (int i = 0; i < sequences.size(); i++)
		{
			TileSet set = sequences.get(i);
			if (set.getTiles().size() == 2)
				for (int j = 0; j < set.getTiles().size(); j++)
				{
					TileValues t = set.getTiles().get(j);
					pairArray.add(new TileValues(t.getColor(), t.getNumber(), t.getDeck()));
				}
		}

		// Loose tiles are added by reference, so findGroups locks the real tiles it groups.
		for (int i = 0; i < tilesUnlocked.size(); i++)
		{
			pairArray.add(tilesUnlocked.get(i));
		}

		// Groups are sought among run copies and loose tiles together, so a run tile can join a
		// group only when another tile of its number in another color is free.
		ArrayList<TileSet> groupTiles = findGroups(pairArray);

		for (int i = 0; i < sequences.size(); i++)
		{
			TileSet set = sequences.get(i);

			if (set.getTiles().size() == 2)
			{
				int tileRemoved = 0;

				// The bound shrinks as tiles are removed, and j-- revisits the index that moved
				// down. Matching is by color, number and deck, so only a run tile whose own copy
				// went into a group leaves the run.
				for (int j = 0; j < 2 - tileRemoved; j++)
				{
					if (j > -1)
					{
						TileValues current = set.getTiles().get(j);
						for (int k = 0; k < groupTiles.size(); k++)
						{
							TileSet allTiles = groupTiles.get(k);

							for (int h = 0; h < allTiles.getTiles().size(); h++)
							{
								TileValues test = allTiles.getTiles().get(h);

								if (test.getColor() == current.getColor() && test.getNumber() == current.getNumber() && test.getDeck() == current.getDeck())
								{
									set.removeTile(current);
									j--;
									tileRemoved++;
									break;
								}
							}
						}
					}
				}
			}
		}

		for (int i = 0; i < groupTiles.size(); i++)
		{
			groups.add(groupTiles.get(i));
		}

		// clean one elements
		for (int i = 0; i < sequences.size(); i++)
		{
			TileSet set = sequences.get(i);
			// A run that lost one of its two tiles is dropped here and its other tile unlocked, so
			// it becomes loose again.
			if (set.getTiles().size() == 1)
			{
				set.getTiles().get(0).setLock(false);

				sequences.remove(i);
				i--;
			}
		}
	}

	/**
	 * Runs are found only between tiles that are next to each other, or one apart, in the given
	 * list order. When the next tile does not continue the run, the one after it may, so one tile
	 * in between is skipped. Example: red 5, blue 9, red 6 puts red 5 and red 6 in one run and
	 * leaves blue 9.
	 */
	private void buildRuns(ArrayList<TileSet> runs, ArrayList<TileValues> array)
	{
		TileSet set = null;
		Boolean lock = false;

		// t records the run count at entry, so the method can tell whether this pass added any
		// run.
		int t = runs.size();

		if (array.size() > 1)
		{
			for (int i = 0; i < array.size() - 1; i++)
			{
				TileValues current = array.get(i);
				TileValues next = array.get(i + 1);

				if (current.getNumber() + 1 == next.getNumber() && current.getColor() == next.getColor())
				{
					if (!lock)
					{
						set = new TileSet();

						current.setLock(true);
						set.addTile(current);

						lock = true;
					}

					// A next tile that is already locked is not added, so a run can end up holding
					// only its first tile.
					if (!next.isLock())
					{
						next.setLock(true);

						set.addTile(next);
					}
				}
				else if (i + 2 <= array.size() - 1 && current.getNumber() + 1 == array.get(i + 2).getNumber() && current.getColor() == array.get(i + 2).getColor())
				{
					TileValues nextNext = array.get(i + 2);

					if (current.getNumber() + 1 == nextNext.getNumber() && !nextNext.isLock())
					{
						if (!lock)
						{
							set = new TileSet();

							current.setLock(true);
							set.addTile(current);

							lock = true;
						}

						nextNext.setLock(true);
						set.addTile(nextNext);
					}
				}
				else
				{
					if (set != null && set.getTiles().size() > 0)
						runs.add(set);

					set = null;
					lock = false;
				}
			}

			if (set != null && set.getTiles().size() > 0)
				runs.add(set);
		}

		// Repeats on the tiles of this list still unlocked, as long as a pass adds a run, so tiles
		// passed over can still form runs among themselves.
		if (t < runs.size())
			buildRuns(runs, unlockedTiles(array));
	}

	/**
	 * Pairs each unlocked tile with the first later unlocked tile of the same number and color;
	 * deck is not compared. Locks keep each tile in one pair at most, so three identical tiles
	 * give one pair and one loose tile.
	 */
	private void buildSets(ArrayList<TileSet> allGroups, ArrayList<TileValues> array)
	{
		if (array.size() > 1)
		{
			for (int i = 0; i < array.size() - 1; i++)
			{
				TileValues current = array.get(i);
				if (!current.isLock())
				{
					for (int j = i + 1; j < array.size(); j++)
					{
						TileValues next = array.get(j);
						if (current.getNumber() == next.getNumber() && current.getColor() == next.getColor() && !next.isLock())
						{
							TileSet set = new TileSet();

							current.setLock(true);
							set.addTile(current);

							next.setLock(true);
							set.addTile(next);

							allGroups.add(set);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Only runs of more than three tiles can give up end tiles here.
	 */
	private void extendLargeGroups(ArrayList<TileSet> groups, ArrayList<TileValues> tilesUnlocked,
	                               ArrayList<TileSet> allGroups)
	{
		for (int i = 0; i < groups.size(); i++)
		{
			TileSet set = groups.get(i);

			if (set.getTiles().size() > 3)
				extendGroup(set, tilesUnlocked, allGroups);
		}
	}

	/**
	 * Head and tail are read before any removal, so the tail step uses the original last tile. An
	 * end tile leaves only while the run has more than three tiles, so the run never drops below
	 * three. Recursion continues while a tile moved and the run is still longer than three.
	 * Example: red 4 to 8 with loose blue 4 and black 8 gives groups red 4 + blue 4 and red 8 +
	 * black 8, leaving red 5, 6, 7.
	 */
	private void extendGroup(TileSet group, ArrayList<TileValues> tilesUnlocked, ArrayList<TileSet> allGroups)
	{
		TileValues head = group.getTiles().get(0);
		TileValues tail = group.getTiles().get(group.getTiles().size() - 1);

		Boolean match = false;

		if (group.getTiles().size() == 3)
			return;

		for (int i = 0; i < tilesUnlocked.size(); i++)
		{
			TileValues test = tilesUnlocked.get(i);
			if (test.getNumber() == head.getNumber() && test.getColor() != head.getColor())
			{
				group.removeTile(head);

				TileSet newGroup = new TileSet();

				newGroup.addTile(test);
				newGroup.addTile(head);

				allGroups.add(newGroup);

				test.setLock(true);
				// The list is a fresh one from collectUnlockedTiles; removing the tile keeps later
				// steps of the same call from pairing it again.
				tilesUnlocked.remove(i);

				match = true;
				break;
			}
		}

		if (group.getTiles().size() > 3)
		{
			for (int i = 0; i < tilesUnlocked.size(); i++)
			{
				TileValues test = tilesUnlocked.get(i);
				if (test.getNumber() == tail.getNumber() && test.getColor() != tail.getColor())
				{
					group.removeTile(tail);

					TileSet newGroup = new TileSet();

					newGroup.addTile(test);
					newGroup.addTile(tail);

					allGroups.add(newGroup);

					test.setLock(true);
					tilesUnlocked.remove(i);

					match = true;
					break;
				}
			}
		}

		if (match && group.getTiles().size() != 3)
			extendGroup(group, tilesUnlocked, allGroups);
	}

	/**
	 * First tries to hand the head, then the tail, to a group that already holds two tiles of that
	 * number. Then it tries to pair the new head and tail with a loose tile of the same number in
	 * another color. Each removal leaves the run with at least three tiles, and only a new pairing
	 * starts another pass.
	 */
	private void extendGroupEnds(TileSet group, ArrayList<TileSet> allGroups, ArrayList<TileValues> tilesUnlocked)
	{
		Boolean matchEnds = false;

		TileValues head = group.getTiles().get(0);
		TileValues tail = group.getTiles().get(group.getTiles().size() - 1);

		if (group.getTiles().size() == 3)
			return;

		// try to append head->tail to exising group
		if (appendToGroup(head, allGroups))
		{
			group.removeTile(head);
			matchEnds = true;
		}

		if (group.getTiles().size() > 3)
		{
			if (appendToGroup(tail, allGroups))
				group.removeTile(tail);

			matchEnds = true;
		}

		// try to create seperate group
		Boolean matchHead = false;
		Boolean matchTail = false;

		// Re-read because the head or tail may just have moved to a group.
		TileValues head1 = group.getTiles().get(0);
		TileValues tail1 = group.getTiles().get(group.getTiles().size() - 1);

		if (group.getTiles().size() > 3)
		{
			if (pairWithTile(head1, allGroups, tilesUnlocked))
			{
				group.removeTile(head1);
				matchHead = true;
			}
		}

		if (group.getTiles().size() > 3)
		{
			if (pairWithTile(tail1, allGroups, tilesUnlocked))
			{
				group.removeTile(tail1);
				matchTail = true;
			}
		}

		if ((matchHead || matchTail) && group.getTiles().size() != 3)
			extendGroupEnds(group, allGroups, tilesUnlocked);
	}

	/**
	 * The lock test matters because the list can hold tiles locked by earlier steps of the same
	 * pass; the matched loose tile is locked but stays in the list.
	 */
	private Boolean pairWithTile(TileValues tile, ArrayList<TileSet> allGroups, ArrayList<TileValues> tilesUnlocked)
	{
		Boolean matched = false;
		for (int i = 0; i < tilesUnlocked.size(); i++)
		{
			TileValues test = tilesUnlocked.get(i);
			if (tile.getNumber() == test.getNumber() && tile.getColor() != test.getColor() && !test.isLock())
			{
				matched = true;

				test.setLock(true);

				TileSet newGroup = new TileSet();

				newGroup.addTile(test);
				newGroup.addTile(tile);

				allGroups.add(newGroup);

				break;
			}
		}
		return matched;
	}

	/**
	 * Adds the tile to the first group that already holds at least two tiles of its number, unless
	 * the group already holds that exact tile. tileCount is reset for each group.
	 */
	private Boolean appendToGroup(TileValues tile, ArrayList<TileSet> allGroups)
	{
		Boolean matched = false;
		int tileCount = 0;

		for (int i = 0; i < allGroups.size(); i++)
		{
			TileSet group = allGroups.get(i);
			tileCount = 0;

			for (int h = 0; h < group.getTiles().size(); h++)
			{
				TileValues test = group.getTiles().get(h);
				if (tile.getNumber() == test.getNumber())
				{
					if (!groupContains(group, tile))
						tileCount++;
				}
			}

			// Example: a group holding blue 9 and black 9 counts 2 for a red 9 and takes it; had
			// it held a red 9 already, the count would stay 0.
			if (tileCount > 1)
			{
				group.addTile(tile);
				matched = true;
				tileCount = 0;
				break;
			}
		}

		return matched;
	}

	/**
	 * For each tile of a two-tile run, looks for a two-tile set whose two tiles share its number
	 * in other colors. The first tile that finds one moves there, making a three-tile group, and
	 * the tile left in the run is unlocked. At most one tile moves per call.
	 */
	private void moveTileToPair(TileSet set, ArrayList<TileSet> allSets)
	{
		for (int i = 0; i < set.getTiles().size(); i++)
		{
			TileValues test = set.getTiles().get(i);

			int matched = 0;
			int pairCount = 0;

			for (int j = 0; j < allSets.size(); j++)
			{
				TileSet allTiles = allSets.get(j);
				matched = 0;

				if (allTiles.getTiles().size() == 2)
				{
					for (int k = 0; k < allTiles.getTiles().size(); k++)
					{
						TileValues pairTile = allTiles.getTiles().get(k);
						if (test.getNumber() == pairTile.getNumber() && test.getColor() != pairTile.getColor())
						{
							matched++;
							// pairCount is the index of the matching set, not a count.
							pairCount = j;
						}
					}
				}

				if (matched == 2)
					break;
			}

			if (matched == 2)
			{
				allSets.get(pairCount).addTile(test);

				set.removeTile(test);

				for (int j = 0; j < set.getTiles().size(); j++)
				{
					TileValues relTile = set.getTiles().get(j);
					relTile.setLock(false);
				}

				return;
			}
		}
	}

	/**
	 * Builds a new list of the tiles themselves, not copies, in the order rack, same side, down,
	 * up, picked from pile.
	 */
	private ArrayList<TileValues> collectUnlockedTiles(ArrayList<TileValues> tilesArray, ArrayList<TileValues> tilesDown,
	                                                   ArrayList<TileValues> tilesUp,
	                                                   ArrayList<TileValues> tilesSameSide,
	                                                   ArrayList<TileValues> tilesPickedFromPile)
	{
		ArrayList<TileValues> tilesUnlocked = new ArrayList<>();

		int tc = tilesArray.size();
		for (int i = 0; i < tc; i++)
		{
			if (!tilesArray.get(i).isLock())
				tilesUnlocked.add(tilesArray.get(i));
		}

		int sc = tilesSameSide.size();
		for (int i = 0; i < sc; i++)
		{
			if (!tilesSameSide.get(i).isLock())
				tilesUnlocked.add(tilesSameSide.get(i));
		}

		int dc = tilesDown.size();
		for (int i = 0; i < dc; i++)
		{
			if (!tilesDown.get(i).isLock())
				tilesUnlocked.add(tilesDown.get(i));
		}

		int uc = tilesUp.size();
		for (int i = 0; i < uc; i++)
		{
			if (!tilesUp.get(i).isLock())
				tilesUnlocked.add(tilesUp.get(i));
		}

		int pc = tilesPickedFromPile.size();
		for (int i = 0; i < pc; i++)
		{
			if (!tilesPickedFromPile.get(i).isLock())
				tilesUnlocked.add(tilesPickedFromPile.get(i));
		}

		return tilesUnlocked;
	}

	private ArrayList<TileValues> unlockedTiles(ArrayList<TileValues> tilesArray)
	{
		ArrayList<TileValues> tilesUnlocked = new ArrayList<>();

		int tc = tilesArray.size();
		for (int i = 0; i < tc; i++)
		{
			if (!tilesArray.get(i).isLock())
				tilesUnlocked.add(tilesArray.get(i));
		}

		return tilesUnlocked;
	}

	/**
	 * A loose tile joins a group when its number equals the group's first tile and the group has
	 * no tile of its color. The tile is then locked, so it joins one group at most. Each group
	 * must be non-empty.
	 */
	private void attachTilesToGroups(ArrayList<TileSet> allGroups, ArrayList<TileValues> tilesUnlocked)
	{
		for (int j = 0; j < allGroups.size(); j++)
		{
			TileSet set = allGroups.get(j);
			for (int h = 0; h < tilesUnlocked.size(); h++)
			{
				TileValues test = tilesUnlocked.get(h);
				if (!test.isLock() && !groupContains(set, test) && set.getTiles().get(0).getNumber() == test.getNumber())
				{
					set.addTile(test);
					test.setLock(true);
				}
			}
		}
	}

	/**
	 * Matches on number and color only, not deck. A null group contains nothing, which findGroups
	 * relies on before its first set exists.
	 */
	private Boolean groupContains(TileSet group, TileValues tile)
	{
		Boolean contain = false;

		if (group != null)
		{
			for (int i = 0; i < group.getTiles().size(); i++)
			{
				if (group.getTiles().get(i).getNumber() == tile.getNumber() && group.getTiles().get(i).getColor() == tile.getColor())
					return true;
			}
		}
		else
			return contain;

		return contain;
	}

	/**
	 * Reorders the caller's list in place: okeys first, then the rest, each part keeping its
	 * former order.
	 */
	private void moveOkeysFirst(ArrayList<TileValues> array)
	{
		ArrayList<TileValues> okeyArray = new ArrayList<>();
		for (int i = 0; i < array.size(); i++)
		{
			TileValues t = array.get(i);
			if (t.isOkey())
				okeyArray.add(t);
		}

		ArrayList<TileValues> nonOkeyArray = new ArrayList<>();
		for (int i = 0; i < array.size(); i++)
		{
			TileValues t = array.get(i);
			if (!t.isOkey())
				nonOkeyArray.add(t);
		}

		array.clear();

		for (int i = 0; i < okeyArray.size(); i++)
		{
			array.add(okeyArray.get(i));
		}

		for (int i = 0; i < nonOkeyArray.size(); i++)
		{
			array.add(nonOkeyArray.get(i));
		}
	}

	/**
	 * For each unlocked tile, gathers later unlocked tiles of the same number in another color;
	 * groupContains stops a second tile of a color already taken, and every tile joined is locked.
	 * Example: red 3, blue 3, red 3, black 3 gives red 3, blue 3, black 3 and leaves the second
	 * red 3.
	 */
	private ArrayList<TileSet> findGroups(ArrayList<TileValues> array)
	{
		ArrayList<TileSet> groups = new ArrayList<>();

		if (array.size() > 1)
		{
			for (int i = 0; i < array.size() - 1; i++)
			{
				TileSet set = null;
				TileValues current = array.get(i);

				if (!current.isLock())
				{
					Boolean unlock = false;

					for (int j = i + 1; j < array.size(); j++)
					{
						TileValues next = array.get(j);

						if (current.getNumber() == next.getNumber() && current.getColor() != next.getColor())
						{
							if (!groupContains(set, next))
							{
								if (!next.isLock())
								{
									if (!unlock)
									{
										set = new TileSet();

										current.setLock(true);
										set.addTile(current);

										unlock = true;

										next.setLock(true);
										set.addTile(next);
									}
									else
									{
										next.setLock(true);
										set.addTile(next);
									}
								}
							}
						}
					}
				}

				// set becomes non-null only through a match, which adds two tiles at once, so each
				// returned set has at least two.
				if (set != null && set.getTiles().size() > 0)
					groups.add(set);
			}
		}

		return groups;
	}

	private void addSets(ArrayList<TileSet> groupTiles, ArrayList<TileValues> array)
	{
		ArrayList<TileSet> result = findGroups(array);

		for (int i = 0; i < result.size(); i++)
		{
			groupTiles.add(result.get(i));
		}
	}

	/**
	 * Runs and groups go into one list sorted by TileSet's natural ordering, then appendGroups
	 * lays them out into target.
	 */
	private void sortAndStore(ArrayList<TileValues> target, ArrayList<TileSet> runSeq, ArrayList<TileSet> groupSeq)
	{
		ArrayList<TileSet> movedTiles = new ArrayList<>();

		// add runs
		for (int i = 0; i < runSeq.size(); i++)
		{
			movedTiles.add(runSeq.get(i));
		}

		// add group
		for (int i = 0; i < groupSeq.size(); i++)
		{
			movedTiles.add(groupSeq.get(i));
		}

		// sort
		Collections.sort(movedTiles);

		appendGroups(target, movedTiles);
	}
}
