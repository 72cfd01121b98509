/*
 * Callbacks for chat messages, room joins with their table settings, connection changes, notices,
 * friend updates and game-flow signals such as start, ready, reset and refresh.
 */
package com.lorneto.canak101okey.listeners;

import com.lorneto.canak101okey.models.ChatComing;

public interface ChatListener {

	void onMessage(final String username);

	void onRoomJoined(final String roomName, final String gameType, final int perRound, String roomID, String roomType, Long minMoney, int gameMode);

	void onChatComing(final ChatComing chatComing);

	void setConnected(final boolean connected);

	void onDisconnected();

	void onNotice(String message);

	void onStart();

	void onReady();

	void onClose();

	void onRefresh();

	void onReset();

	void onFriendsUpdated();

	void refreshChats();
}
