/*
 * Builds an entry from an array already split into occupancy, availability flag and id. Only "1"
 * marks it available.
 */
package com.lorneto.canak101okey.models;

public class LobbyOccupancyItem extends SocketResponseInnerItem{
	public LobbyOccupancyItem(String[] param){
		this.occupancy = Integer.parseInt(param[0]);
		this.isAvailable = param[1].equals("1");
		this.id = Integer.parseInt(param[2]);
	}
	
	public int occupancy;
	
	public boolean isAvailable;
	
	public int id;
}
