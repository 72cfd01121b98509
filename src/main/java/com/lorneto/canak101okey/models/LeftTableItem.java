/*
 * Parses a fuid;tableId;side string describing a player leaving a table.
 */
package com.lorneto.canak101okey.models;

import com.lorneto.canak101okey.game.Direction;

public class LeftTableItem extends SocketResponseInnerItem{
	public LeftTableItem(String param){
		String[] temp;
		temp = param.split(";");
		
		this.fuid = temp[0];
		// Unlike fuid, the table id and side are optional. A bad or missing id keeps 0, and side
		// stays null unless a third field parses.
		try{
			this.tableId = Integer.parseInt(temp[1]);
		}catch(Exception e){
		}
		try{
			if(temp.length > 2)
				this.side = Direction.fromValue(Integer.parseInt(temp[2]));
		}catch(Exception e){
		}
	}
	
	public String fuid;
	
	public int tableId;
	
	public Direction side;
}
