/*
 * Lobby entry deserialized from uppercase JSON keys such as ID, HOST, PORT and UC.
 */
package com.lorneto.canak101okey.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Lobby implements Serializable{

	@SerializedName("ID")
	public int id;

	@SerializedName("NAME")
	public String name;

	@SerializedName("NAMETR")
	public String nameTr;

	@SerializedName("HOST")
	public String host;

	@SerializedName("PORT")
	public int port;

	@SerializedName("UC")
	public int usercount;

	public boolean isVip = false;

}
