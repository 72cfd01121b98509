/*
 * Mutable holder of rc, c, mid, status and msg, with a getter and a setter for each. It does no
 * parsing or checking, so unset fields keep Java defaults: 0 for numbers and null for msg.
 */
package com.lorneto.canak101okey.models;

public class CHAT_STATUS {

	private int rc;
	private int c;
	private long mid;
	private int status;
	private String msg;
	
	public void setRc(int rc) {
		this.rc = rc;
	}
	
	public void setC(int c) {
		this.c = c;
	}
	
	public void setMid(long mid) {
		this.mid = mid;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	
	public int getRc() {
		return rc;
	}
	
	public int getC() {
		return c;
	}
	
	public long getMid() {
		return mid;
	}
	
	public int getStatus() {
		return status;
	}
	
	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
