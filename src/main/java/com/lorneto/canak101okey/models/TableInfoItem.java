/*
 * Parses a backtick-separated table snapshot into the seat, the player's hand, the turn, next-turn
 * and dealer sides, round values, okeyBelow, the last south tile, the pot and penalties, each from
 * a fixed position.
 */
package com.lorneto.canak101okey.models;

import android.text.TextUtils;

import com.lorneto.canak101okey.game.Direction;

import java.util.ArrayList;

public class TableInfoItem extends SocketResponseInnerItem {
    public int tableId;
    public Direction side;
    public ArrayList<TileValues> playersHand;
    public Direction turn;
    public ArrayList<UserValue> rounds;
    public TileValues okeyBelow;
    public int potValue;
    public Direction nextTurn;
    public boolean isFirstTurn;
    public UserValue penalties;
    public Direction dealerSide;
    public boolean canThrownCard = false;
    public TileValues lastSouthCard;

    public TableInfoItem(String data) {

        String[] stringInfo = data.split("`");

        // Boolean.parseBoolean gives true only for "true" in any letter case; "1" or anything else
        // gives false.
        canThrownCard = Boolean.parseBoolean(stringInfo[0]);
        tableId = Integer.parseInt(stringInfo[1]);
        side = Direction.fromValue(Integer.parseInt(stringInfo[2]));

        // The hand is always a list, empty when entry 6 is blank or "n", unlike rounds and
        // lastSouthCard, which stay null on "n".
        playersHand = new ArrayList<TileValues>();
        // "n" marks an empty field
        if (!TextUtils.isEmpty(stringInfo[6]) && !stringInfo[6].equals("n")) {
            String[] stringInfo2 = stringInfo[6].split(";");
            for (int i = 0; i < stringInfo2.length; i++) {
                playersHand.add(new TileValues(stringInfo2[i]));
            }
        }

        turn = Direction.fromValue(Integer.parseInt(stringInfo[7]));

        if (!stringInfo[8].equals("n")) {
            // Each "%"-separated part becomes one UserValue, kept in message order.
            String[] usersPenOrPot = stringInfo[8].split("%");
            rounds = new ArrayList<UserValue>();
            for (int i = 0; i < usersPenOrPot.length; i++) {
                rounds.add(new UserValue(usersPenOrPot[i]));
            }

        }

        okeyBelow = new TileValues(stringInfo[10]);

        if (!stringInfo[11].equals("n")) {

            lastSouthCard = new TileValues(stringInfo[11]);
        }
        potValue = Integer.parseInt(stringInfo[12]);
        nextTurn = Direction.fromValue(Integer.parseInt(stringInfo[13]));
        // Only the exact text "1" marks the first turn.
        isFirstTurn = stringInfo[14].equals("1");
        penalties = new UserValue(stringInfo[15]);
        dealerSide = Direction.fromValue(Integer.parseInt(stringInfo[16]));

    }
}
