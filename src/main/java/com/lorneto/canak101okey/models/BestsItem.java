/*
 * Ranking-style entry holding a user id, name, ml and rank. Gson fills userId and name from the
 * keys fuid and ad. The four-argument constructor decodes the name with
 * GameUtils.decodeTurkishChars.
 */
package com.lorneto.canak101okey.models;

import com.google.gson.annotations.SerializedName;
import com.lorneto.canak101okey.utility.GameUtils;

public class BestsItem
{
    @SerializedName("fuid")
    public String userId;

    @SerializedName("ad")
    public String name;

    public String ml;

    public String rank;

    public BestsItem()
    {

    }

    public BestsItem(String userId, String name, String ml, String rank)
    {
        this.userId = userId;
        this.name = GameUtils.decodeTurkishChars(name);
        this.ml = ml;
        this.rank = rank;
    }
}
