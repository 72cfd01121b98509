/*
 * Maps integer chat message type codes to constants. fromValue scans every constant and, for an
 * unknown code, logs it and returns null; fromValue(2) gives TABLE and fromValue(5) gives null.
 */
package com.lorneto.canak101okey.utility;

public enum MessageType2 {
	NO_CHAT_MESSAGE(-1234),
	ONE_TO_ONE(1),
	TABLE(2);

	public final int value;

	private MessageType2(int value) {
		this.value = value;
	}

	public static MessageType2 fromValue(int value) {
		for (MessageType2 item : MessageType2.values()) {
			if (item.value == value) {
				return item;
			}
		}
		Utils.logInfo("MessageTypeChat", "Ignored Message Type: " + value);
		return null;
	}
}
