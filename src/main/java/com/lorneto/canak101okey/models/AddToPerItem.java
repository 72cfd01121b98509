/*
 * Parses a server message that adds tiles to groups on one side. The text before the first ";"
 * gives the side, and the text after it is a "+"-separated list of "#"-delimited records. The
 * inner AddNewItem class turns each record into one entry of tiles.
 */
package com.lorneto.canak101okey.models;

import com.lorneto.canak101okey.game.Direction;

import java.util.ArrayList;

public class AddToPerItem extends SocketResponseInnerItem
{
    public Direction side;
    public ArrayList<AddNewItem> tiles;

    public AddToPerItem(String data)
    {
        String[] datas = data.split(";");
        side = Direction.fromValue(Integer.parseInt(datas[0]));
        // Input without a ";" has no datas[1], so this line throws ArrayIndexOutOfBoundsException.
        datas = datas[1].split("\\+");
        tiles = new ArrayList<AddNewItem>();
        for (int i = 0; i < datas.length; i++)
        {
            String[] d2 = datas[i].split("#");
            tiles.add(new AddNewItem(d2));
        }
    }

    public class AddNewItem
    {
        public int perId;
        public int minValue;
        public int maxValue;
        public TileValues tileValues;

        public AddNewItem(String[] datas)
        {
            // Only indexes 2 to 5 of the record are read, so a record needs at least six
            // "#"-fields. Its fifth field must split into seven ":"-parts for TileValues.
            minValue = Integer.parseInt(datas[2]);
            maxValue = Integer.parseInt(datas[3]);
            String[] vals = datas[4].split(":");
            tileValues = new TileValues(vals[0], vals[1], vals[2], vals[3], vals[4], vals[5], vals[6]);
            perId = Integer.parseInt(datas[5]);
        }
    }
}
