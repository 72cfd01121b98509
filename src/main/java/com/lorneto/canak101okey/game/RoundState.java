/*
 * Keeps the current round, turn, token and active flag in static fields, so every caller in the
 * process shares one round state.
 */
package com.lorneto.canak101okey.game;

/**
 * Game state is stored as static state values
 */
public class RoundState {
    private static int round;
    private static int turn;

    private static String token = null;

    private static boolean active = false;

    public static int getRound() {
        return round;
    }

    public static void setRound(int round) {
        RoundState.round = round;
    }

    public static int getTurn() {
        return turn;
    }

    public static void setTurn(int turn) {
        RoundState.turn = turn;
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        RoundState.token = token;
    }

    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean active) {
        RoundState.active = active;
    }

    /**
     * Resets only turn, to -1, and the active flag; round and token keep their values.
     */
    public static void reset() {
        turn = -1;
        active = false;
    }
}
