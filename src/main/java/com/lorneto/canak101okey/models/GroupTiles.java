/*
 * Represents one group of tiles and converts it to and from an underscore-delimited string. The
 * string constructor reads eight numbers before the last "_", then "+"-separated tiles made of
 * ":"-separated values, and toString writes the same shape. The Tile-based constructors take the
 * group kind from the first tile and take min and max from all tiles' effective values. The copy
 * constructor duplicates the list but shares the Tile objects.
 */
package com.lorneto.canak101okey.models;

import com.lorneto.canak101okey.game.tile.GroupState;
import com.lorneto.canak101okey.game.tile.Tile;

import java.util.ArrayList;

public class GroupTiles
{
    public int field;

    public int row;

    public boolean isDouble = false;

    public boolean isSequential = false;

    public int sequentialType;

    public int minValue;

    public int maxValue;

    public int nonSeqNumber;

    public ArrayList<Tile> tiles;

    public boolean isHighlighted = false;

    public boolean isLighted = false;

    @Override
    public String toString()
    {
        // toString always writes -1 for field and row instead of the stored values, so parsing its
        // output back yields field and row -1.
        String str = "";

        if (isDouble)
            str += "-1_-1_1_";
        else
            str += "-1_-1_0_";

        if (isSequential)
            str += "1_";
        else
            str += "0_";

        str += sequentialType + "_";
        str += minValue + "_";
        str += maxValue + "_";
        str += nonSeqNumber + "_";

        for (int i = 0; i < tiles.size(); i++)
        {
            // A tile whose toTileValues returns null is skipped and adds no separator.
            TileValues values = tiles.get(i).toTileValues();
            if (values == null)
                continue;
            // Each written tile contributes seven ":"-joined values followed by "+".
            str += values.bucket + ":" + values.color + ":" + values.value + ":" + values.xPos +  ":" + values.yPos + ":" + values.realOkType + ":" + values.realOkNumber + "+";
        }

        // drop the trailing "+" separator
        if (tiles.size() > 0)
            str = str.substring(0, str.length() - 1);

        return str;
    }

    public GroupTiles(String data)
    {
        // Splitting at the last "_" separates the header from the tile list. For example,
        // "2_1_0_1_3_4_7_-1_T" gives field 2, row 1, isDouble false, isSequential true,
        // sequentialType 3, minValue 4, maxValue 7, nonSeqNumber -1, and tile text "T".
        String s1 = data.substring(0, data.lastIndexOf("_"));
        String s2 = data.substring(data.lastIndexOf("_") + 1, data.length());
        String[] nums = s1.split("_");

        field = Integer.parseInt(nums[0]);
        row = Integer.parseInt(nums[1]);
        isDouble = nums[2].equals("1");
        isSequential = nums[3].equals("1");
        sequentialType = Integer.parseInt(nums[4]);
        minValue = Integer.parseInt(nums[5]);
        maxValue = Integer.parseInt(nums[6]);
        nonSeqNumber = Integer.parseInt(nums[7]);
        // "+" is escaped because split takes a regex and "+" is a quantifier there.
        nums = s2.split("\\+");
        tiles = new ArrayList<Tile>();

        for (int i = 0; i < nums.length; i++)
        {
            tiles.add(new Tile(new TileValues(nums[i].split(":"))));
        }
    }

    /**
     * The group kind comes from the first tile's moveState alone. DOUBLE marks a double; an
     * increasing or decreasing group marks a sequence whose sequentialType is that tile's
     * effective color value. Otherwise nonSeqNumber is the tile's effective value. An empty list
     * makes get(0) throw.
     */
    public GroupTiles(ArrayList<Tile> tiles)
    {
        isDouble = tiles.get(0).moveState == GroupState.DOUBLE;
        isSequential = tiles.get(0).moveState == GroupState.IN_INCREASING_GROUP || tiles.get(0).moveState == GroupState.IN_DECREASING_GROUP;
        sequentialType = isSequential ? tiles.get(0).getEffectiveColor().value : -1;
        nonSeqNumber = isSequential ? -1 : tiles.get(0).getEffectiveValue();
        this.tiles = new ArrayList<Tile>();

        // min and max start at the first tile's value and widen over every tile, so values 5, 3
        // and 8 give min 3 and max 8. field and row stay 0.
        minValue = tiles.get(0).getEffectiveValue();
        maxValue = tiles.get(0).getEffectiveValue();

        for (int i = 0; i < tiles.size(); i++)
        {
            minValue = Math.min(tiles.get(i).getEffectiveValue(), minValue);
            maxValue = Math.max(tiles.get(i).getEffectiveValue(), maxValue);

            this.tiles.add(tiles.get(i));
        }
    }

    /**
     * The varargs form follows the same rules as the list constructor, and zero arguments throw
     * ArrayIndexOutOfBoundsException.
     */
    public GroupTiles(Tile... tiles)
    {
        isDouble = tiles[0].moveState == GroupState.DOUBLE;
        isSequential = tiles[0].moveState == GroupState.IN_INCREASING_GROUP || tiles[0].moveState == GroupState.IN_DECREASING_GROUP;
        sequentialType = isSequential ? tiles[0].getEffectiveColor().value : -1;
        nonSeqNumber = isSequential ? -1 : tiles[0].getEffectiveValue();
        this.tiles = new ArrayList<Tile>();

        minValue = tiles[0].getEffectiveValue();
        maxValue = tiles[0].getEffectiveValue();

        for (int i = 0; i < tiles.length; i++)
        {
            minValue = Math.min(tiles[i].getEffectiveValue(), minValue);
            maxValue = Math.max(tiles[i].getEffectiveValue(), maxValue);

            this.tiles.add(tiles[i]);
        }
    }

    public GroupTiles(GroupTiles groupTiles)
    {
        field = groupTiles.field;
        row = groupTiles.row;
        isDouble = groupTiles.isDouble;
        isSequential = groupTiles.isSequential;
        sequentialType = groupTiles.sequentialType;
        minValue = groupTiles.minValue;
        maxValue = groupTiles.maxValue;
        nonSeqNumber = groupTiles.nonSeqNumber;
        // The new list holds the same Tile references. Changing a tile through either group
        // affects both, but adding or removing tiles affects only one.
        tiles = new ArrayList<Tile>(groupTiles.tiles);
        isHighlighted = groupTiles.isHighlighted;
        isLighted = groupTiles.isLighted;
    }
}
