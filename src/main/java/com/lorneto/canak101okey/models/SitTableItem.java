/*
 * Holds a table id, a seat direction and a third value, parsed from "id;side;value" and written
 * back in that form by toString.
 */
package com.lorneto.canak101okey.models;

import com.lorneto.canak101okey.game.Direction;

public class SitTableItem extends SocketResponseInnerItem {

	public int tableId;
	public Direction side;
	public int invalidValue;

	public SitTableItem() {
	    super();
    }

	public SitTableItem(String data) {
	    super();
        String[] args = data.split(";");
		tableId = Integer.parseInt(args[0]);
		side = Direction.fromValue(Integer.parseInt(args[1]));
		invalidValue = Integer.parseInt(args[2]);
	}

	@Override
    public String toString() {
        // Writes -1 in the third slot whatever invalidValue holds, so table 4 at side value 1
        // becomes "4;1;-1".
        return String.valueOf(tableId) + ";" + String.valueOf(side.value) + ";" + "-1";
    }
}
