/*
 * Parses a semicolon-separated swap message, taking the side from entry 0, a tile built from
 * entries 4, 5 and 3 in that order, and perId from entry 9.
 */
package com.lorneto.canak101okey.models;

import com.lorneto.canak101okey.game.Direction;

public class SwapOkeyItem extends SocketResponseInnerItem {
	public Direction side;
	public TileValues tileValues;
	public int perId;
	
	public SwapOkeyItem(String data) {
		String[] str = data.split(";");
		side = Direction.fromValue(Integer.parseInt(str[0]));
		tileValues = new TileValues(Integer.parseInt(str[4]), Integer.parseInt(str[5]), Integer.parseInt(str[3]));
		perId = Integer.parseInt(str[9]);
	}

}
