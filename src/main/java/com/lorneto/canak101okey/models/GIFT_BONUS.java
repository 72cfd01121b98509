package com.lorneto.canak101okey.models;

/**
 * Gson model of the give_mobile_bonus_gifts.php answer (the Facebook like gift in PopupCross):
 * only the message shown to the user is read.
 */
public class GIFT_BONUS {

	/**
	 * Null when the answer has no message; the answer's other fields are not kept.
	 */
	private String message;

	public String getMessage() {
		return message;
	}
}
