package com.lorneto.canak101okey.models;

/**
 * One message from the manager (gateway) server: its command and the whole JSON text it came
 * in, for the listener to parse into the model of that command.
 */
public class UpdateNotification {

	/**
	 * Both fields are final; the listener picks the model from command and parses data itself.
	 */
	private final ManageServerCommand command;

	private final String data;

	public UpdateNotification(ManageServerCommand command, String data) {
		this.command = command;
		this.data = data;
	}

	public ManageServerCommand getCommand() {
		return command;
	}

	/**
	 * The raw JSON object as received, e.g. {"rc":0,"c":106,"fuid":"100002","msg":".."}.
	 */
	public String getData() {
		return data;
	}
}
