/*
 * Records which tables in one room fall into four groups, parsed from a pre-split array. Entry 0
 * is the room id, and entries 1 to 4 each hold "#"-separated table ids or the marker "n".
 */
package com.lorneto.canak101okey.models;

import java.util.ArrayList;

public class RoomStatuInfo extends SocketResponseInnerItem {

	public int roomId;
	public ArrayList<Integer> pairedTables;
	public ArrayList<Integer> singlePlayTables;
	public ArrayList<Integer> audiencedTables;
	public ArrayList<Integer> increasedTables;

	/**
	 * Leaves all four lists null, not empty.
	 */
	public RoomStatuInfo(int roomId) {
		this.roomId = roomId;
	}
	
	public RoomStatuInfo(String[] args) {
		roomId = Integer.parseInt(args[0]);
		String arg;
		String[] table;
		
		// "n" leaves the matching list null, so readers must check for null; "4#7" becomes [4, 7].
		// The other three groups follow the same rule.
		if (!args[1].equals("n")){
			arg = args[1];
			table = arg.split("#");
			pairedTables = new ArrayList<Integer>();
			for (int i = 0; i < table.length; i++) {
				pairedTables.add(Integer.parseInt(table[i]));
			}
		}
		if (!args[2].equals("n")){
			arg = args[2];
			table = arg.split("#");
			singlePlayTables = new ArrayList<Integer>();
			for (int i = 0; i < table.length; i++) {
				singlePlayTables.add(Integer.parseInt(table[i]));
			}
		}
		
		if (!args[3].equals("n")){
			arg = args[3];
			table = arg.split("#");
			audiencedTables = new ArrayList<Integer>();
			for (int i = 0; i < table.length; i++) {
				audiencedTables.add(Integer.parseInt(table[i]));
			}
		}
		
		if (!args[4].equals("n")){
			arg = args[4];
			table = arg.split("#");
			increasedTables = new ArrayList<Integer>();
			for (int i = 0; i < table.length; i++) {
				increasedTables.add(Integer.parseInt(table[i]));
			}
		}
		
	}

}
