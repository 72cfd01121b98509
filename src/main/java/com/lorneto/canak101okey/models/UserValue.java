/*
 * Holds one int per seat, parsed from four '#'-separated numbers; the no-argument form keeps all
 * four at 0.
 */
package com.lorneto.canak101okey.models;

public class UserValue {

    public int u1 = 0;
    public int u2 = 0;
    public int u3 = 0;
    public int u4 = 0;

    public UserValue(){}

    public UserValue(String str) {
        String[] data = str.split("#");
        u1 = Integer.parseInt(data[0]);
        u2 = Integer.parseInt(data[1]);
        u3 = Integer.parseInt(data[2]);
        u4 = Integer.parseInt(data[3]);
    }
}
