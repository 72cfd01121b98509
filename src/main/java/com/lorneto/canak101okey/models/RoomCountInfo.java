/*
 * Parses a semicolon-separated list of table entries into TableCountInfo objects, each entry
 * holding a comma-separated id, user count and optional bot count. A bad entry does not stop the
 * loop; it is still added, and it sets the shared isWrongDataReceived flag on the outer object.
 */
package com.lorneto.canak101okey.models;

import java.util.ArrayList;

public class RoomCountInfo extends SocketResponseInnerItem {
	public boolean isWrongDataReceived = false;
	private ArrayList<TableCountInfo> tables = new ArrayList<TableCountInfo>();

	public RoomCountInfo(String message) {
		
		String[] tableStrings = message.split(";");
		for (int i = 0; i < tableStrings.length; i++) {
			tables.add(new TableCountInfo(tableStrings[i]));
		}
	}
	
	public ArrayList<TableCountInfo> getTables() {
		return tables;
	}

	public void setTables(ArrayList<TableCountInfo> tables) {
		this.tables = tables;
	}

	public class TableCountInfo{
		public int tableId;
		public int userCount;
		public int botCount;
		
		public TableCountInfo(String message) {
			String[] args = message.split(",");
			
			try {
				tableId = Integer.parseInt(args[0]);
				userCount = Integer.parseInt(args[1]);
				// For "3,2" botCount stays 0; "3,2,1" gives botCount 1.
				if (args.length > 2){
					botCount = Integer.parseInt(args[2]);
				}
			} catch (Exception e) {
				e.printStackTrace();
				isWrongDataReceived = true;
			}
		}
		
	}
}
