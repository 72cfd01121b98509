/*
 * Friend entry that Gson can map from the annotated keys, or that can be built from a pre-split
 * string array. The array constructor decodes the name with GameUtils.decodeTurkishChars and
 * leaves lobbyId at -1 and isOnline at false.
 */
package com.lorneto.canak101okey.models;

import com.google.gson.annotations.SerializedName;
import com.lorneto.canak101okey.utility.GameUtils;

public class FriendItem extends SocketResponseInnerItem
{
    @SerializedName("fuid")
    public String fuId;

    @SerializedName("name")
    public String name;

    @SerializedName("isFB")
    public boolean isFromFB;

    @SerializedName("experience")
    public int experience;

    public int lobbyId = -1;

    public boolean isOnline = false;

    @SerializedName("money")
    public String mlCount;

    public FriendItem(String[] vals)
    {
        fuId = vals[0];
        // Each field after the id is read only if the array reaches its index. For example,
        // {"u1","Name"} sets just fuId and name and leaves the rest at their defaults.
        if (vals.length > 1)
            name = GameUtils.decodeTurkishChars(vals[1]);
        if (vals.length > 2)
            isFromFB = vals[2].equals("1");
        if (vals.length > 3)
            mlCount = vals[3];
        if (vals.length > 4)
            experience = Integer.parseInt(vals[4]);
    }
}
