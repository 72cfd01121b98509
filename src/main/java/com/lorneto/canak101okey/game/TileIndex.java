/*
 * Identifies a tile position by zone plus row, column and slot, with -1 for any coordinate a
 * constructor leaves unset.
 */
package com.lorneto.canak101okey.game;

public class TileIndex {
    public TileLocation zone = TileLocation.NONE;
    public int row = -1;
    public int column = -1;
    public int slot = -1;

    public TileIndex(TileLocation zone) {
        this.zone = zone;
    }

    public TileIndex(TileLocation zone, int row, int column) {
        this.zone = zone;
        this.row = row;
        this.column = column;
    }

    public TileIndex(TileLocation zone, int slot, int row, int column) {
        this.zone = zone;
        this.slot = slot;
        this.row = row;
        this.column = column;
    }

    /**
     * Equal only when zone, row, column and slot all match, so an index built without a slot never
     * equals one with slot 0.
     */
    @Override
    public boolean equals(Object object) {
        TileIndex other = (TileIndex) object;

        if (zone != other.zone) {
            return false;
        }

        if (row != other.row) {
            return false;
        }

        if (column != other.column) {
            return false;
        }

        if (slot != other.slot) {
            return false;
        }

        return true;
    }
}
