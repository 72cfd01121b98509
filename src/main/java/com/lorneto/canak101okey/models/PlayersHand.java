/*
 * Parses side%tile;tile;… into a side and a list of TileValues.
 */
package com.lorneto.canak101okey.models;

import com.lorneto.canak101okey.game.Direction;

import java.util.ArrayList;

public class PlayersHand extends SocketResponseInnerItem{
	public PlayersHand(String param){
		String[] temp;
		temp = param.split("%");
		
		if(temp != null){
			// An empty or NONE side leaves playerSide null, and a string without % leaves tiles
			// empty. For example, "1%A;B" gives side 1 with two tiles.
			if (!"".equals(temp[0]) && !"NONE".equals(temp[0])){
				this.playerSide = Direction.fromValue(Integer.parseInt(temp[0]));
			}
		}
		
		this.tiles = new ArrayList<TileValues>();
		
		if(temp.length > 1){
			String[] temp2 = temp[1].split(";");
			for(int i = 0; i<temp2.length; i++){
				this.tiles.add(new TileValues(temp2[i]));
			}
		}
	}
	
	public Direction playerSide;
	
	public ArrayList<TileValues> tiles;
}
