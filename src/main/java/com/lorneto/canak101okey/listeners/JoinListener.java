/*
 * Single callback for a player joining a seat, with profile, coin and VIP details.
 */
package com.lorneto.canak101okey.listeners;

public interface JoinListener {

	void onPlayerJoined(String playerRole, String playerName, int seat, String photoUrl, String fuid, Long coin, int vipStatus);
}
