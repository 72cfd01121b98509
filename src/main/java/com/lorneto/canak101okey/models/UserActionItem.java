/*
 * Parses a move broadcast from a ';'-separated string: who acted, whose turn is next, the tile
 * involved, any opened groups, another user id and totals.
 */
package com.lorneto.canak101okey.models;

import com.lorneto.canak101okey.game.Direction;

import java.util.ArrayList;

public class UserActionItem extends SocketResponseInnerItem {
    public Direction
            side,//kimin attığı
            nextTurn;//siranın kimde olduğu
    public TileValues tileValues;
    public ArrayList<GroupTiles> openTiles;
    public String additionalUserId;
    public int perTotalValue;
    public boolean isGameFirstTurn = true;
    private int newOpening;

    /**
     * Indexes 0 to 8 are read without length checks. Indexes 2, 3 and 4 are color, number and
     * deck, in the order the TileValues constructor expects. "no" or "0" at index 5 leaves
     * openTiles null, and "no" at index 6 leaves additionalUserId null.
     */
    public UserActionItem(String str) {
        String[] data = str.split(";");
        side = Direction.fromValue(Integer.parseInt(data[0]));
        nextTurn = Direction.fromValue(Integer.parseInt(data[1]));
        tileValues = new TileValues(Integer.parseInt(data[2]), Integer.parseInt(data[3]), Integer.parseInt(data[4]));
        if (!data[5].equals("no") && !data[5].equals("0")) {
            openTiles = new ArrayList<>();
            String[] sets = data[5].split("#");
            for (String set : sets)
                openTiles.add(new GroupTiles(set));
            ArrayList<TileValues> objTiles = new ArrayList<>();
            ArrayList<GroupTiles> groups = openTiles;
        }

        if (!data[6].equals("no"))
            additionalUserId = data[6];

        newOpening = Integer.parseInt(data[7]);
        perTotalValue = Integer.parseInt(data[8]);

        // Boolean.valueOf gives true only for "true" in any letter case and never throws; the
        // catch covers a missing index 9, which keeps the default true.
        try {
            isGameFirstTurn = Boolean.valueOf(data[9]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
