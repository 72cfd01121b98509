/*
 * Mutable holder for an incoming chat message, with a getter and a setter for each of its five
 * fields. Nothing is parsed or validated here, so unset strings stay null and unset ints stay 0.
 */
package com.lorneto.canak101okey.models;

public class ChatComing {
	
	private String senderName;
	private int c;
	private String fuid;
	private String msg;
	private int rc;
	
	
	
	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}
	
	public void setC(int c) {
		this.c = c;
	}
	
	public void setFuid(String fuid) {
		this.fuid = fuid;
	}
	
	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	public void setRc(int rc) {
		this.rc = rc;
	}
	
	public String getSenderName() {
		return senderName;
	}
	
	public int getC() {
		return c;
	}
	
	public String getFuid() {
		return fuid;
	}
	
	public String getMsg() {
		return msg;
	}
	
	public int getRc() {
		return rc;
	}

}
