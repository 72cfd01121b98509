/*
 * Holds one audience member built from a pre-split field array that skips index 0. Names are
 * decoded with GameUtils.decodeTurkishChars, and side keeps its -1 default because the constructor
 * never sets it.
 */
package com.lorneto.canak101okey.models;

import com.lorneto.canak101okey.utility.GameUtils;

public class AudienceItem
{
    public String userId;
    public String name;
    public String surname;
    public String money;
    public int teamId;
    public int experience;
    public boolean isVip;
    public String userGift;
    public int side = -1;

    public AudienceItem(String[] data)
    {
        userId = data[1];
        name = GameUtils.decodeTurkishChars(data[2]);
        surname = GameUtils.decodeTurkishChars(data[3]);
        money = data[4];
        experience = Integer.parseInt(data[5]);
        isVip = data[6].equals("1");
        userGift = data[7];
        teamId = Integer.parseInt(data[8]);
    }
}
