/*
 * Builds a lobby user from a positional array of at least seven strings. Index 3 is skipped, names
 * are decoded through GameUtils.decodeTurkishChars, and isVip is true only for "1".
 */
package com.lorneto.canak101okey.models;

import com.lorneto.canak101okey.utility.GameUtils;

public class UsersInLobbyItem extends SocketResponseInnerItem {
    public String fuid,
            name,
            surname;
    public int level,
            ml;
    public boolean isVip;

    public UsersInLobbyItem(String[] data) {

        fuid = data[0];
        name = GameUtils.decodeTurkishChars(data[1]);
        surname = GameUtils.decodeTurkishChars(data[2]);
        level = Integer.parseInt(data[4]);
        ml = Integer.parseInt(data[5]);
        isVip = data[6].equals("1");
    }
}
