/*
 * Pairs each tile color with an integer code, NO_COLOR as -1 and the four real colors as 0 to 3.
 * It also turns a code back into a color and finds the first color code not taken by a given set
 * of colors.
 */
package com.lorneto.canak101okey.game.tile;

/**
 * Enumerator class of a numbered card's color
 */
public enum TileColor {
    NO_COLOR(-1), RED(0), BLACK(1), YELLOW(2), BLUE(3);

    public final int value;

    TileColor(int value) {
        this.value = value;
    }

    public static TileColor fromValue(int value) {
        TileColor[] colors = TileColor.values();

        for (int i = 0; i < colors.length; i++) {
            if (colors[i].value == value)
                return colors[i];
        }

        // Codes outside -1..3 give null, not NO_COLOR, so callers must check for null.
        return null;
    }

    public static int firstUnusedColorValue(TileColor... given) {
        // values() returns a fresh array on each call, so nulling its entries below marks colors
        // as used without touching the enum itself.
        TileColor[] allPossibleColors = NO_COLOR.values();

        for(int i = 0; i < given.length; i++) {
            for(int j = 0; j < allPossibleColors.length; j++)
                if(allPossibleColors[j] != null)
                    if(given[i].value == allPossibleColors[j].value)
                        allPossibleColors[j] = null;
        }

        // NO_COLOR is skipped even when it was not given, so the result is 0..3, or -1 once all
        // four colors are given. For example, given RED and YELLOW, entries 0 and 2 are nulled,
        // NO_COLOR is passed over and BLACK's 1 is returned.
        for(int i = 0; i < allPossibleColors.length; i++) {
            if(allPossibleColors[i] != null)
                if(allPossibleColors[i].value != NO_COLOR.value)
                    return allPossibleColors[i].value;
        }

        return NO_COLOR.value;
    }

    /**
     * Runs the same scan as firstUnusedColorValue and returns the same result for the same input.
     */
    public static int firstUnusedColorValueFallback(TileColor... given) {
        TileColor[] allPossibleColors = NO_COLOR.values();

        for(int i = 0; i < given.length; i++) {
            for(int j = 0; j < allPossibleColors.length; j++)
                if(allPossibleColors[j] != null)
                    if(given[i].value == allPossibleColors[j].value)
                        allPossibleColors[j] = null;
        }

        for(int i = 0; i < allPossibleColors.length; i++) {
            if(allPossibleColors[i] != null)
                if(allPossibleColors[i].value != NO_COLOR.value)
                    return allPossibleColors[i].value;
        }

        return NO_COLOR.value;
    }
}
