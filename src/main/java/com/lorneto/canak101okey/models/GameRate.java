package com.lorneto.canak101okey.models;

/**
 * One answer offered after a game rating: the text shown on its button and the id sent back.
 */
public class GameRate {

	private String txt;
	private String id;

	/**
	 * Both values are fixed here; txt is only shown, and id is what is sent back.
	 */
	public GameRate(String txt, String id) {
		this.txt = txt;
		this.id = id;
	}

	public String getTxt() {
		return txt;
	}

	public String getId() {
		return id;
	}
}
