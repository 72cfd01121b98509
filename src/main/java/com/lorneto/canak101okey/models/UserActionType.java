/*
 * Names the result codes of a player action; each constant carries its int code in value.
 */
package com.lorneto.canak101okey.models;

public enum  UserActionType {
    THROWN_TILE(0),
    INVALID_PER(-1),
    GROUP_AND_DOUBLE(-2),
    DOUBLE_LIMIT(-3),
    GROUP_LIMIT(-4),
    NOT_USED_TILE(-5),
    DOUBLE_OPEN(999),
    DOUBLE_ADDITION(1),
    SEQUENTIAL_ADDITION(13);


    public final int value;
    UserActionType(int value){
        this.value = value;
    }
}
