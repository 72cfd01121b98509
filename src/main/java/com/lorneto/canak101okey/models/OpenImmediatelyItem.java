/*
 * Parses side;groups;newOpening;perTotalValue, where groups is a #-separated list of GroupTiles.
 */
package com.lorneto.canak101okey.models;

import com.lorneto.canak101okey.game.Direction;

import java.util.ArrayList;

public class OpenImmediatelyItem extends SocketResponseInnerItem{
	public OpenImmediatelyItem(String param){
		String[] temp = param.split(";");

		this.side = Direction.fromValue(Integer.parseInt(temp[0]));

		// A groups field of "no" or "0" leaves openTiles null rather than empty, so readers must
		// check it for null.
		if (temp[1].equals("no") || temp[1].equals("0")){
		}else{
			this.openTiles = new ArrayList<GroupTiles>();
			String[] tempper = temp[1].split("#");
			for(int i = 0; i<tempper.length; i++){
				this.openTiles.add(new GroupTiles(tempper[i]));
			}
		}
		// Both trailing numbers are required; a shorter string throws here.
		this.newOpening = Integer.parseInt(temp[2]);
		this.perTotalValue = Integer.parseInt(temp[3]);
	}

	public Direction side;

	public ArrayList<GroupTiles> openTiles;

	public int newOpening;

	public int perTotalValue;
}
