/*
 * Parses side;userId for a penalty. A missing field or non-numeric side throws.
 */
package com.lorneto.canak101okey.models;

import com.lorneto.canak101okey.game.Direction;

public class PenaltyItem extends SocketResponseInnerItem{
	public PenaltyItem(String param){
		String[] temp;
		temp = param.split(";");
		
		this.side = Direction.fromValue(Integer.parseInt(temp[0]));
		this.userId = temp[1];
	}
	
	public Direction side;
	
	public String userId;
}
