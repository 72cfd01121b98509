/*
 * Plain mutable record of a tile's slot, index and side.
 */
package com.lorneto.canak101okey.game.tile;

import com.lorneto.canak101okey.game.TileIndex;

public class TileRef {
    public TileIndex slot;
    public int tileIndex;
    public TileUtils.AddSide stateType;
}
