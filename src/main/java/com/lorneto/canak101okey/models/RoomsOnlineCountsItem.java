/*
 * Reads a room id and its online user count from entries 0 and 1 of a pre-split array.
 */
package com.lorneto.canak101okey.models;

public class RoomsOnlineCountsItem extends SocketResponseInnerItem {

	public int roomId;
	public int onlineUsers;

	public RoomsOnlineCountsItem(String[] args) {
		roomId = Integer.parseInt(args[0]);
		onlineUsers = Integer.parseInt(args[1]);
	}

}
