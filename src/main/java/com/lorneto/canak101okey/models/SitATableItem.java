/*
 * Describes a seat taken at a table, either built locally or parsed from a semicolon-separated
 * message. Local construction starts the game state at NOTSTARTED and derives potValue from the
 * current room's bet.
 */
package com.lorneto.canak101okey.models;

import com.lorneto.canak101okey.game.Direction;
import com.lorneto.canak101okey.game.GameState;
import com.lorneto.canak101okey.utility.GameUtils;

public class SitATableItem extends SocketResponseInnerItem {
	public int tableId;
	public Direction side;
	public String fuid;
	public GameState gameStatu;
	public String potValue;
	public boolean isAudience;
	public String usersML;
	
	public SitATableItem(int tableId, Direction side, String fuid, boolean isAudience) {
		this.tableId = tableId;
		this.side = side;
		this.fuid = fuid;
		this.gameStatu = GameState.NOTSTARTED;
		try {
            // The int cast applies to the bet before multiplying, so a room bet of 100 gives
            // "500"; if the lookup throws, potValue stays null.
            this.potValue = String.valueOf((int) GameUtils.getRoomBet(com.lorneto.canak101okey.utility.GameState.getInstance().currentRoom.roomId) * 5);
        } catch (Exception ignored) {}
		this.isAudience = isAudience;
	}
	
	public SitATableItem(int tableId, String fuid, boolean isAudience) {
		this.tableId = tableId;
		this.side = Direction.SOUTH;
		this.fuid = fuid;
		this.gameStatu = GameState.NOTSTARTED;
		try {
            this.potValue = String.valueOf((int) GameUtils.getRoomBet(com.lorneto.canak101okey.utility.GameState.getInstance().currentRoom.roomId) * 5);
        } catch (Exception ignored) {}
		this.isAudience = isAudience;
	}
	
	/**
	 * Only entries 0 and 1 are required; entries 3 to 7 are read only when present, so "5;2"
	 * leaves fuid, gameStatu, potValue and usersML null and isAudience false.
	 */
	public SitATableItem(String data) {
		String[] args = data.split(";");
		tableId = Integer.parseInt(args[0]);
		side = Direction.fromValue(Integer.parseInt(args[1]));
		if (args.length > 3) {
			fuid = args[3];
		}
		if (args.length > 4) {
			isAudience = args[4].equals("1");
		}
		if (args.length > 5) {
			gameStatu = GameState.fromName(args[5]);
		}
		if (args.length > 6) {
			potValue = args[6];
		}
		if (args.length > 7) {
			usersML = args[7];
		}
	}
	
}
