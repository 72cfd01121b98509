package com.lorneto.canak101okey.models;

/**
 * One player in the lobby, as the SEND_USERS list gives it.
 */
public class UserData {

	/**
	 * Filled only by deserialisation, with no constructor or setter; isIsVip mirrors the field
	 * name isVip.
	 */
	private String fuid;
	private String name;
	private boolean isVip;
	private long money;

	public String getFuid() {
		return fuid;
	}

	public String getName() {
		return name;
	}

	public boolean isIsVip() {
		return isVip;
	}

	public long getMoney() {
		return money;
	}
}
