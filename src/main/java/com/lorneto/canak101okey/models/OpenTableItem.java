/*
 * Parses a table-open reply. A string containing at least one semicolon is read as data. Otherwise
 * the whole string is kept as an error message and isDataOk stays false.
 */
package com.lorneto.canak101okey.models;

public class OpenTableItem extends SocketResponseInnerItem{
	
	public int roomId;
	public int tableId;
	public boolean isSingleTour;
	public boolean isAudienced;
	public boolean isIncreased;
	public boolean isPaired;
	public String errMsg;
	public boolean isDataOk = false;
	
	public OpenTableItem(String param){
		String[] temp = param.split(";");

		// For example, "4;17;1;0;0;1" gives room 4, table 17, single tour, not audienced, not
		// increased, and paired.
		if(param.contains(";")) {
			isDataOk = true;
			if (temp.length > 0) {
				// Empty room or table fields keep 0 instead of failing to parse. A non-numeric
				// value still throws.
				if (temp[0] != null && !temp[0].equals("")) {
					this.roomId = Integer.parseInt(temp[0]);
				}
			}
			if (temp.length > 1) {
				if (temp[1] != null && !temp[1].equals("")) {
					this.tableId = Integer.parseInt(temp[1]);
				}
			}
			try {
				// Each flag is true only for "1". Missing trailing fields leave it false.
				if (temp.length > 2) {
					this.isSingleTour = temp[2].equals("1");
				}
				if (temp.length > 3) {
					this.isAudienced = temp[3].equals("1");
				}
				if (temp.length > 4) {
					this.isIncreased = temp[4].equals("1");
				}
				if (temp.length > 5) {
					this.isPaired = temp[5].equals("1");
				}
			}catch (Exception e){
				e.printStackTrace();
			}

		} else {

			isDataOk = false;

			// Splitting a string with no semicolons returns the whole string, so errMsg holds the
			// full reply.
			if(temp.length > 0){

				this.errMsg = temp[0];
			}
			
		}
	}
}
