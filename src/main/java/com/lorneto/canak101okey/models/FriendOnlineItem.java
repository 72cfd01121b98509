/*
 * Carries a friend's fuid and lobby id from a two-entry array whose second entry must parse as an
 * int.
 */
package com.lorneto.canak101okey.models;

public class FriendOnlineItem extends SocketResponseInnerItem
{
    public String fuid;
    public int lobbyId;

    public FriendOnlineItem(String[] vals)
    {
        fuid = vals[0];
        lobbyId = Integer.parseInt(vals[1]);
    }
}
