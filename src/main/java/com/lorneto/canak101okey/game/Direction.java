/*
 * Maps four seat directions plus a directionless NONE to integer codes; fromValue scans the
 * constants linearly and returns null for an unknown code.
 */
package com.lorneto.canak101okey.game;

public enum Direction{
    SOUTH(0),
    NORTH(1),
    EAST(2),
    WEST(3),
    NONE(-1); // Directionless

    public final int value;

    Direction(int value){
        this.value = value;
    }

    public static Direction fromValue(int value){
        Direction[] directions = values();
        for(Direction d : directions){
            if(d.value == value)
                return d;
        }
        return null;
    }
}
