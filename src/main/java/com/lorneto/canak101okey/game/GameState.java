/*
 * Lists the game's run states, each with a fixed numeric code; fromName maps a constant's name
 * back to it and returns null for an unknown or null name.
 */
package com.lorneto.canak101okey.game;

public enum GameState {

    PLAYING(0),
    STOPPED(1),
    NOTSTARTED(2),
    WAITING_FOR_USER(3);

    public final int code;

    GameState(int code) {
        this.code = code;
    }

    public static GameState fromName(String name) {
        GameState[] values = GameState.values();

        for(int index = 0; index < values.length; index ++) {
            if (values[index].toString().equals(name)) {
                return values[index];
            }
        }

        return null;
    }
}
