package com.lorneto.canak101okey.models;

import android.view.Gravity;

/**
 * One message for customviews.MessageBar: the text and the edge it slides in from. Messages made
 * here always show at the top of the screen.
 */
public class MessageType {

	private final String message;
	/**
	 * Final and set here, so no constructor or setter can pick Gravity.BOTTOM for these messages.
	 */
	private final int gravity = Gravity.TOP;

	public MessageType(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Gravity.TOP; MessageBar also accepts Gravity.BOTTOM and ignores any other value.
	 */
	public int getGravity() {
		return gravity;
	}
}
