/*
 * Parses lobby id, room id and sub-limit count from a dot-separated string. The dot is escaped
 * because split takes a regex, and "3.12.5" gives 3, 12 and 5.
 */
package com.lorneto.canak101okey.models;

public class PathFinderItem extends SocketResponseInnerItem{
	public PathFinderItem(String param){
		String[] temp;
		temp = param.split("\\.");
		
		this.lobbyId = Integer.parseInt(temp[0]);
		this.roomId = Integer.parseInt(temp[1]);
		this.subLimitCount = Integer.parseInt(temp[2]);
	}
	
	public int lobbyId;
	
	public int roomId;
	
	public int subLimitCount;
}
