/*
 * Parses three colon-separated numbers into the next tile's values.
 */
package com.lorneto.canak101okey.models;

public class NextDeckCardItem extends SocketResponseInnerItem{
	public NextDeckCardItem(String param){
		String[] temp = param.split(":");
		
		// With fewer than three parts, nextTileValues stays null. Parts after the third are
		// ignored.
		if (temp.length > 2)
			this.nextTileValues = new TileValues(Integer.parseInt(temp[0]), Integer.parseInt(temp[1]), Integer.parseInt(temp[2]));
	}
	
	public TileValues nextTileValues;
}
