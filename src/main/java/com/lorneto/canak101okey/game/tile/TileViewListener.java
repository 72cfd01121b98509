/*
 * Callbacks a TileView uses to query turn, lock and placement state, and to report removes,
 * discards, swaps and changes to slots and groups.
 */
package com.lorneto.canak101okey.game.tile;

import com.lorneto.canak101okey.game.TileIndex;
import com.lorneto.canak101okey.game.TileRow;

import java.util.ArrayList;

/**
 * Interface which handles events of a TileView.
 */
public interface TileViewListener {
    // Query
    boolean isLocked();

    boolean isMyTurn();

    boolean canPlaceTile(Tile tile);

    int indexOfTile(TileView view);

    int indexOfLocation(int[] loc);

    TileView findTileByLocation(int[] loc);

    // Queries and Actions
    ArrayList<TileView> getTilesAt(int start, int dir, int size);

    /**
     * Called on ACTION_DOWN of a movable tile. A non-null row receives the view's width and
     * height.
     */
    TileRow onTileClicked(TileView view);

    void removeTile(TileView view);

    void discardTile(Tile tile);

    // Actions
    void onStateChanged(TileIndex index);

    void onGroupChanged(int slot, ArrayList<TileRef> groups);

    void onTilesSwapped(TileView self, Tile dragged, TileView target);
}
