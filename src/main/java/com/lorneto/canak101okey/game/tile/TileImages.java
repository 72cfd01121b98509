/*
 * Holds four static lists of drawable resource IDs, one per tile color, each with thirteen entries
 * in face-value order. A tile of value v is found at index v - 1, which is how Tile.getDrawableRes
 * reads them after picking the list by the tile's color.
 */
package com.lorneto.canak101okey.game.tile;

import com.lorneto.canak101okey.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * TileImages class holds the drawable resource IDs of the numbered tile images, per color.
 */
public class TileImages {
    /**
     * Used for RED tiles. Index 0 holds the image for value 1 and index 12 the image for value 13.
     * A value outside 1..13 makes get throw IndexOutOfBoundsException.
     */
    public static final ArrayList<Integer> redIcons = new ArrayList<Integer>(Arrays.asList(
            R.drawable.tile_k1, R.drawable.tile_k2, R.drawable.tile_k3, R.drawable.tile_k4, R.drawable.tile_k5, R.drawable.tile_k6, R.drawable.tile_k7,
            R.drawable.tile_k8, R.drawable.tile_k9, R.drawable.tile_k10, R.drawable.tile_k11, R.drawable.tile_k12, R.drawable.tile_k13
    ));

    /**
     * Used for BLACK tiles, indexed by value - 1 in the same way as redIcons.
     */
    public static final ArrayList<Integer> blackIcons = new ArrayList<Integer>(Arrays.asList(
            R.drawable.tile_b1, R.drawable.tile_b2, R.drawable.tile_b3, R.drawable.tile_b4, R.drawable.tile_b5, R.drawable.tile_b6, R.drawable.tile_b7,
            R.drawable.tile_b8, R.drawable.tile_b9, R.drawable.tile_b10, R.drawable.tile_b11, R.drawable.tile_b12, R.drawable.tile_b13
    ));

    /**
     * Used for YELLOW tiles, indexed by value - 1 in the same way as redIcons.
     */
    public static final ArrayList<Integer> yellowIcons = new ArrayList<Integer>(Arrays.asList(
            R.drawable.tile_s1, R.drawable.tile_s2, R.drawable.tile_s3, R.drawable.tile_s4, R.drawable.tile_s5, R.drawable.tile_s6, R.drawable.tile_s7,
            R.drawable.tile_s8, R.drawable.tile_s9, R.drawable.tile_s10, R.drawable.tile_s11, R.drawable.tile_s12, R.drawable.tile_s13
    ));

    /**
     * Used for BLUE tiles, indexed by value - 1 in the same way as redIcons.
     */
    public static final ArrayList<Integer> blueIcons = new ArrayList<Integer>(Arrays.asList(
            R.drawable.tile_m1, R.drawable.tile_m2, R.drawable.tile_m3, R.drawable.tile_m4, R.drawable.tile_m5, R.drawable.tile_m6, R.drawable.tile_m7,
            R.drawable.tile_m8, R.drawable.tile_m9, R.drawable.tile_m10, R.drawable.tile_m11, R.drawable.tile_m12, R.drawable.tile_m13
    ));
};
