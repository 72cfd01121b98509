package com.lorneto.canak101okey.game.tile;

import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.game.TileIndex;
import com.lorneto.canak101okey.game.TileLocation;
import com.lorneto.canak101okey.models.TileValues;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.Utils;

import java.util.ArrayList;

/**
 * Tile entity class
 */
public class Tile {
    /**
     * Enumerator class of what a tile can represent
     */
    public enum TileKind {
        NONE, MY, EMPTY, JOKER, OKEY
    }
    ;

    /**
     * The value 14 marks a joker when tiles are converted to and from TileValues, paired with
     * colour code 4.
     */
    private final int jokerValue = 14;
    private final int jokerColorCode = 4;

    private boolean fixed = false;

    public int sortIndex = -1;

    private int value = -1;
    public int realOkNumber = -1;

    private TileColor color = TileColor.NO_COLOR;
    public TileColor realOkColor = TileColor.NO_COLOR;

    public int bucket = 0;

    private TileIndex originSlot; // Where this thrown
    private TileIndex currentSlot; // Where this is located currently

    public boolean movable = false;
    public GroupState moveState = GroupState.IDLE;
    public TileKind kind = TileKind.NONE;
    public boolean selected = false;

    private ArrayList<TileRef> groupTiles; // This stores where this tile belongs to (if belongs)

    public Tile() {
    }

    public Tile(TileKind kind) {
        this.kind = kind;
    }

    /**
     * Entity constructor from TileValues object
     *
     * @param values TileValues object of tile
     */
    public Tile(TileValues values) {
        // A joker keeps only its bucket; its value and colour stay at -1 and NO_COLOR.
        if (values.value == jokerValue) {
            this.kind = TileKind.JOKER;
            this.bucket = values.bucket;
        } else {
            this.value = values.value;
            this.color = TileColor.fromValue(values.color);
            this.bucket = values.bucket;

            this.realOkNumber = values.realOkNumber;
            this.realOkColor = TileColor.fromValue(values.realOkType);
        }
    }

    public void setFixed(boolean isFixed) {
        fixed = isFixed;
    }

    /**
     * A joker (the fake okey) stands in for the okey tile.
     */
    public boolean isWildcard() {
        return kind == TileKind.JOKER;
    }

    /**
     * Gets the index that this tile is thrown before. (if thrown)
     */
    public TileIndex getOriginSlot() {
        return originSlot;
    }

    /**
     * Sets the index that this tile is thrown.
     *
     * @param originSlot Value to be set
     */
    public void setOriginSlot(TileIndex originSlot) {
        this.originSlot = originSlot;
    }

    /**
     * Gets the list of all tiles that this belongs to.
     *
     * @return ArrayList of grouped tiles
     */
    public ArrayList<TileRef> getGroupTiles() {
        return groupTiles;
    }

    /**
     * Sets the list of grouped tiles.
     *
     * @param list List of TileRef elements to be set
     */
    public void setGroupTiles(ArrayList<TileRef> list) {
        this.groupTiles = list;
    }

    /**
     * Parses the tile into a TileValues object for direct object transfer.
     *
     * @return TileValues object representing this tile
     */
    public TileValues toTileValues() {
        TileValues values = null;
        try {
            // A joker is always written as colour 4 and value 14, so its real-Okey fields are not
            // sent.
            if (value == jokerValue || kind == Tile.TileKind.JOKER) {
                values = new TileValues(jokerColorCode, jokerValue, bucket);
            } else {
                values = new TileValues(color.value, value, bucket, realOkNumber, realOkColor.value);
            }
        } catch (Exception ex) {
            Utils.logError("Tile", "Error on getting TileValues: " + ex.getMessage());
        }

        return values;
    }

    /**
     * Checks if this tile is an OKEY tile
     *
     * @return TRUE when an OKEY tile, otherwise FALSE
     */
    public boolean isOkeyMatch() {
        if (GameState.getInstance().indicator != null) {
            return this.color.value == GameState.getInstance().indicator.color
                    && (this.value == GameState.getInstance().indicator.value + 1
                    || (this.value == 1 && GameState.getInstance().indicator.value == 13));
        } else
            return false;
    }

    /**
     * Gets current slot that this tile is located on
     **/
    public TileIndex getCurrentSlot() {
        return currentSlot;
    }

    /**
     * Sets current slot which this tile is located on
     *
     * @param newSlot Slot to be set
     */
    public void setCurrentSlot(TileIndex newSlot) {
        currentSlot = newSlot;

        if (currentSlot.zone == TileLocation.RACK || currentSlot.zone == TileLocation.INCOMING || currentSlot.zone == TileLocation.MIDDLE)
            movable = true;
        else
            movable = false;
    }

    /**
     * Returns the effective value of this tile.
     * For Jokers, current OKEY value is returned
     *
     * @return Effective value
     */
    public int getEffectiveValue() {
        return isOkeyMatch() ? realOkNumber : (kind == TileKind.JOKER && GameState.getInstance().indicator != null ? (GameState.getInstance().indicator.value == 13 ? 1 : GameState.getInstance().indicator.value + 1) : value);
    }

    /**
     * Returns the effective color of this tile.
     * For Jokers, current OKEY color is returned
     *
     * @return Effective color
     */
    public TileColor getEffectiveColor() {
        return isOkeyMatch() ? realOkColor : (kind == TileKind.JOKER && GameState.getInstance().indicator != null ? TileColor.fromValue(GameState.getInstance().indicator.color) : color);
    }

    /**
     * Checks this tile stands on a logical "Discarded Tile" view
     */
    public boolean hasOriginSlot() {
        return originSlot != null;
    }

    /**
     * Checks whether this tile stands as a part of a set in the game-table
     */
    public boolean hasGroup() {
        return groupTiles != null && groupTiles.size() > 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        try {
            Tile tile = (Tile) obj;

            // Equality compares value, colour, bucket, kind and whether a group and an origin
            // exist; the slots themselves are not compared.
            if (tile.value == this.value && tile.color == this.color && tile.bucket == this.bucket && tile.hasOriginSlot() == this.hasOriginSlot() && tile.hasGroup() == this.hasGroup() && tile.kind == this.kind) {
                // Equality as a side effect copies the other tile's movable flag onto this one.
                if (tile.movable != this.movable)
                    this.movable = tile.movable;

                return true;
            } else
                return false;
        } catch (ClassCastException ex) {
            Utils.logError("Tile", "Error on equals: " + ex.getMessage());
            // A non-Tile argument falls back to identity comparison after the error is logged.
            return super.equals(obj);
        }
    }

    /**
     * Gets integer resource ID relative to this tile's value
     *
     * @return Value representing Icon ID (assuming it's in Bitmap)
     */
    public int getDrawableRes() {
        int res = R.drawable.tile_my;

        // MY and JOKER use the tile_my image, while EMPTY and OKEY use the empty image. Only NONE
        // falls through to the numbered face.
        switch (this.kind) {
            case MY:
            case JOKER:
                break;
            case EMPTY:
            case OKEY:
                res = R.drawable.tile_empty;
                break;
            default:
                res = 0;
                break;
        }

        if (res == 0) {
            // Values 1 to 13 index the 0-based per-colour list; other colours leave res at 0.
            if (value != -1 && this.color != null) {
                switch (this.color) {
                    case RED:
                        res = TileImages.redIcons.get(value - 1);
                        break;
                    case BLACK:
                        res = TileImages.blackIcons.get(value - 1);
                        break;
                    case YELLOW:
                        res = TileImages.yellowIcons.get(value - 1);
                        break;
                    case BLUE:
                        res = TileImages.blueIcons.get(value - 1);
                        break;
                    default:
                        break;
                }
            }
        }

        // For an audienced user the Okey is always drawn blank, overriding the choice made above.
        if (isOkeyMatch() && GameState.getInstance().user != null)
            if (GameState.getInstance().user.isTableAudienced)
                res = R.drawable.tile_empty;  // If this is the Okey, show an empty tile instead

        return res;
    }

    /**
     * Gets integer resource ID relative to this tile's ringed area (if has)
     *
     * @return Value representing Icon ID (assuming it's in Bitmap)
     */
    public int getRingRes() {
        int res = 0;

        if (this.color != null) {
            switch (this.color) {
                case RED:
                    res = R.drawable.tile_ring_red;
                    break;
                case BLACK:
                    res = R.drawable.tile_ring_black;
                    break;
                case YELLOW:
                    res = R.drawable.tile_ring_yellow;
                    break;
                case BLUE:
                    res = R.drawable.tile_ring_blue;
                    break;
                default:
                    res = R.drawable.tile_ring_green;
                    break;
            }
        }

        return res;
    }

    /**
     * Gets integer resource ID relative to this tile's lined area (if has)
     *
     * @return Value representing Icon ID (assuming it's in Bitmap)
     */
    public int getLineRes() {
        int res = 0;

        if (this.color != null) {
            switch (this.color) {
                case RED:
                    res = R.drawable.tile_line_red;
                    break;
                case BLACK:
                    res = R.drawable.tile_line_black;
                    break;
                case YELLOW:
                    res = R.drawable.tile_line_yellow;
                    break;
                case BLUE:
                    res = R.drawable.tile_line_blue;
                    break;
                default:
                    res = R.drawable.tile_line_green;
                    break;
            }
        }

        return res;
    }
}
