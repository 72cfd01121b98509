/*
 * Parses "fuid;name" into a request sender and decodes the name. Input without a ";" throws
 * ArrayIndexOutOfBoundsException.
 */
package com.lorneto.canak101okey.models;

import com.lorneto.canak101okey.utility.GameUtils;

public class FriendshipRequestItem extends SocketResponseInnerItem
{
    public String fuid;
    public String name;

    public FriendshipRequestItem(String data)
    {
        String[] vals = data.split(";");
        fuid = vals[0];
        name = GameUtils.decodeTurkishChars(vals[1]);
    }
}
