/*
 * Parses "side;a;b;c" into a Direction and a TileValues built from the three following ints in
 * order. All four fields must be integers, or Integer.parseInt throws NumberFormatException.
 */
package com.lorneto.canak101okey.models;

import com.lorneto.canak101okey.game.Direction;

public class GiveBackSouthItem extends SocketResponseInnerItem
{
    public Direction side;
    public TileValues tileValues;

    public GiveBackSouthItem(String data)
    {
        String[] datas = data.split(";");
        side = Direction.fromValue(Integer.parseInt(datas[0]));
        tileValues = new TileValues(Integer.parseInt(datas[1]), Integer.parseInt(datas[2]), Integer.parseInt(datas[3]));
    }
}
