/*
 * Holds a list of tile values and orders sets by size, larger sets first.
 */
package com.lorneto.canak101okey.game;

import android.support.annotation.NonNull;

import com.lorneto.canak101okey.models.TileValues;

import java.util.ArrayList;

public class TileSet implements Comparable {

    private ArrayList<TileValues> tiles = new ArrayList<TileValues>();

    @Override
    public int compareTo(@NonNull Object o) {
        return compareBySize((TileSet) o);
    }

    public ArrayList<TileValues> getTiles() {
        return tiles;
    }

    public void addTile(TileValues tile) {
        tiles.add(tile);
    }

    public void removeTile(TileValues tile) {
        tiles.remove(tile);
    }

    /**
     * Returns 1 when this set is smaller and -1 otherwise, so equal sizes also give -1; sets of 3
     * and 5 compare as 1, putting the 5 first.
     */
    public int compareBySize(@NonNull TileSet otherSet) {
        if (getTiles().size() < otherSet.getTiles().size()) {
            return 1;
        }

        return -1;
    }
}
