/*
 * Parses a nine-field ";"-separated end-of-hand message. The fields are a table id, user id, side,
 * a pot flag, two UserDetailedValue parts, the pot value and two UserValue parts. isBot classifies
 * userId by its numeric range.
 */
package com.lorneto.canak101okey.models;

import com.lorneto.canak101okey.game.Direction;

public class HandOverItem extends SocketResponseInnerItem
{
    public int tableId;
    public String userId;
    public Direction side;
    public boolean hasPotBroken = false;
    public UserDetailedValue mls;
    public UserDetailedValue exps;
    public int potValue;
    public UserValue scores;
    public UserValue gainedML;

    public HandOverItem(String data)
    {
        String[] vals = data.split(";");
        tableId = Integer.parseInt(vals[0]);
        userId = vals[1];
        side = Direction.fromValue(Integer.parseInt(vals[2]));
        // Any positive number counts as a broken pot; zero or a negative number does not.
        hasPotBroken = Integer.parseInt(vals[3]) > 0;
        mls = new UserDetailedValue(vals[4]);
        exps = new UserDetailedValue(vals[5]);
        potValue = Integer.parseInt(vals[6]);
        scores = new UserValue(vals[7]);
        gainedML = new UserValue(vals[8]);
    }

    // numeric ids strictly between 100 and 1000 are bots; a non-numeric id also counts as a bot
    public boolean isBot()
    {
        // For example, "500" gives true, while "100", "1000" and "12345" give false. A null userId
        // throws inside the try, and the catch turns that into true.
        try
        {
            if (Long.parseLong(userId) > 100 && Long.parseLong(userId) < 1000)
                return true;
            return false;
        }
        catch (Exception ex)
        {

        }
        return true;
    }
}
