/*
 * Parses "tableId;flag;flag;flag" into a table id and three booleans, where only the exact text
 * "1" counts as true, so "12;1;0;1" sets isSingleTour and isIncreased.
 */
package com.lorneto.canak101okey.models;

public class RoundCountItem extends SocketResponseInnerItem {

	public int tableId;
	public boolean isSingleTour = false;
	public boolean isAudienced = false;
	public boolean isIncreased = false;

	public RoundCountItem(String message) {
		String[] args = message.split(";");
		tableId = Integer.parseInt(args[0]);
		isSingleTour = args[1].equals("1");
		isAudienced = args[2].equals("1");
		isIncreased = args[3].equals("1");
	}

}
