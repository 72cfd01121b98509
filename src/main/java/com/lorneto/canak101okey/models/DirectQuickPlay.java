package com.lorneto.canak101okey.models;

/**
 * The DIRECT_QUICKPLAY answer: the table and seat found for the user, and the JOIN_AN_AUDIENCE
 * value to enter it with; a side of -1 means none was found.
 */
public class DirectQuickPlay extends SocketResponseInnerItem {

	private int tableId;
	/**
	 * Starts at -1, so an answer without a side reads as no seat found; tableId then stays 0.
	 */
	private int side = -1;
	private String joinAnAudience;

	public int getTableId() {
		return tableId;
	}

	public int getSide() {
		return side;
	}

	public String getJoinAnAudience() {
		return joinAnAudience;
	}
}
