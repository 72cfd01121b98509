/*
 * Parses an invitation string of the form tableId;invitor;fuid, decoding Turkish characters in the
 * inviter's name.
 */
package com.lorneto.canak101okey.models;

import com.lorneto.canak101okey.utility.GameUtils;

public class InvitationItem extends SocketResponseInnerItem{
	public InvitationItem(String param){
		String[] temp;
		temp = param.split(";");
		
		this.tableId = Integer.parseInt(temp[0]);
		this.invitor = GameUtils.decodeTurkishChars(temp[1]);
		// A missing third field leaves fuid null, but a missing or non-numeric table id throws.
		try{
			this.fuid = temp[2];
		}catch(Exception e){
		}
	}
	
	public int tableId;
	
	public String invitor;

	public String fuid; 
}
