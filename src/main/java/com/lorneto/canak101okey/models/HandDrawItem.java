/*
 * Parses "tableId;mls;exps;userId", passing the second and third fields whole to UserDetailedValue
 * to parse.
 */
package com.lorneto.canak101okey.models;

public class HandDrawItem extends SocketResponseInnerItem
{
    public int tableId;
    public UserDetailedValue mls;
    public UserDetailedValue exps;
    public String userId;

    public HandDrawItem(String data)
    {
        String[] vals = data.split(";");
        tableId = Integer.parseInt(vals[0]);
        mls = new UserDetailedValue(vals[1]);
        exps = new UserDetailedValue(vals[2]);
        userId = vals[3];
    }
}
