/*
 * Parses side;group#group into a direction and a list of GroupTiles, one per #-separated segment.
 * For example, "2;X#Y" yields two groups for side 2.
 */
package com.lorneto.canak101okey.models;

import com.lorneto.canak101okey.game.Direction;

import java.util.ArrayList;

public class NewPerItem extends SocketResponseInnerItem{
	public NewPerItem(String param){
		String[] temp;
		temp = param.split(";");
		
		side = Direction.fromValue(Integer.parseInt(temp[0]));
		this.groups = new ArrayList<GroupTiles>();
		
		String[] tempper = temp[1].split("#");
		for(int i = 0; i<tempper.length; i++){
			this.groups.add(new GroupTiles(tempper[i]));
		}
	}
	
	public Direction side;
	
	public ArrayList<GroupTiles> groups;
}
