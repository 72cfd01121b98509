/*
 * Callbacks for the end of a game and for a player joining with profile details.
 */
package com.lorneto.canak101okey.listeners;

public interface GameStateListener {

	void onGameEnd();

	void onPlayerJoined(String role, String name, int leave, String avatar, String fuid, Long coin, int vipStatus);
}
