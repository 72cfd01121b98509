/*
 * Parses side;fuid for an opponent. Both fields are required, so a shorter string throws.
 */
package com.lorneto.canak101okey.models;

import com.lorneto.canak101okey.game.Direction;

public class OpponentItem extends SocketResponseInnerItem{
	public OpponentItem(String param){
		String[] temp;
		temp = param.split(";");
		
		this.side = Direction.fromValue(Integer.parseInt(temp[0]));
		this.fuid = temp[1];
	}
	
	public Direction side;
	
	public String fuid;
}
