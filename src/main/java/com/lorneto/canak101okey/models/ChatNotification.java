package com.lorneto.canak101okey.models;

/**
 * A private message from someone other than the open chat's partner, waiting in the chat screen's
 * ChatNotifier banner queue.
 */
public class ChatNotification {

	private String fuid;
	private String senderName;
	private String message;

	/**
	 * Nothing changes after construction, so a queued notification keeps the sender and text it
	 * was created with.
	 */
	public ChatNotification(String fuid, String senderName, String message) {
		this.fuid = fuid;
		this.senderName = senderName;
		this.message = message;
	}

	public String getFuid() {
		return fuid;
	}

	public String getSenderName() {
		return senderName;
	}

	public String getMessage() {
		return message;
	}
}
