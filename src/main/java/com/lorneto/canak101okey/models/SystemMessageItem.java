/*
 * Wraps a single text message, stored unchanged, as a socket response item.
 */
package com.lorneto.canak101okey.models;

public class SystemMessageItem extends SocketResponseInnerItem {
	public String message;
	
	public SystemMessageItem(String message) {
		this.message = message;
	}
}
