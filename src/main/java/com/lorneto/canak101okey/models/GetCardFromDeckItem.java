/*
 * Parses a ";"-separated tile-draw message into a table id, side, tile, source flag and remaining
 * count.
 */
package com.lorneto.canak101okey.models;

import com.lorneto.canak101okey.game.Direction;

public class GetCardFromDeckItem extends SocketResponseInnerItem
{
    public int tableId;
    public Direction side;
    public boolean isFromDeck;
    public int remainedCount;
    public TileValues tileValues;

    public GetCardFromDeckItem(String data)
    {
        String[] vals = data.split(";");
        tableId = Integer.parseInt(vals[0]);
        side = Direction.fromValue(Integer.parseInt(vals[1]));
        // Indexes are not in order: 3, 4 and then 2 go to TileValues. For example,
        // "1;0;5;7;9;1;20" builds TileValues(7, 9, 5), with isFromDeck true and remainedCount 20.
        tileValues = new TileValues(Integer.parseInt(vals[3]), Integer.parseInt(vals[4]), Integer.parseInt(vals[2]));
        isFromDeck = vals[5].equals("1");
        remainedCount = Integer.parseInt(vals[6]);
    }
}
