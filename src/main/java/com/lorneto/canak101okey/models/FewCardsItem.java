/*
 * Parses a message about a player's tile count. It reads either "fuid;count" or
 * "fuid;count;side%tile;tile...", where each tile is "a:b:c" and its three ints go to TileValues
 * in that order. toString renders the parsed tiles under a fixed header.
 */
package com.lorneto.canak101okey.models;

import com.lorneto.canak101okey.game.Direction;

import java.util.ArrayList;

public class FewCardsItem extends SocketResponseInnerItem
{
    public String fuid;
    public ArrayList<TileValues> tiles;
    public int count;
    public Direction side;

    public FewCardsItem(String data)
    {
        String[] s = data.split("%");
        // Without a "%" part, side and tiles stay null.
        if(s.length == 1)
        {
            String[] tmp = s[0].split(";");
            fuid = tmp[0];
            count = Integer.parseInt(tmp[1]);
        }
        else
        {
            String[] tmp = s[0].split(";");
            fuid = tmp[0];
            count = Integer.parseInt(tmp[1]);
            side = Direction.fromValue(Integer.parseInt(tmp[2]));
            s = s[1].split(";");
            tiles = new ArrayList<TileValues>();
            for (int i = 0; i < s.length; i++)
            {
                String[] vals = s[i].split(":");
                // Each tile needs at least three ":"-separated integers, or parsing throws.
                tiles.add(new TileValues(Integer.parseInt(vals[0]), Integer.parseInt(vals[1]), Integer.parseInt(vals[2])));
            }
        }
    }

    @Override
    public String toString() {
        String toReturn = "FEW CARDS ITEM";

        // When tiles is null the loop throws NullPointerException, which the empty catch swallows.
        // For "u1;3", toString therefore returns just "FEW CARDS ITEM".
        try {
            for (TileValues value : tiles){
                toReturn+="\nvalue: "+value.getNumber()+"color: "+value.getColor();
            }
        }catch (Exception e) {
        }


        return toReturn;
    }




}
