/*
 * Builds a player profile either from a name and id alone or by parsing one pipe-separated record
 * into public fields. The parsing constructor reads fixed positions 0 to 18, passing the text
 * fields through GameUtils.decodeTurkishChars and converting the counters with Integer.parseInt.
 */
package com.lorneto.canak101okey.models;

import com.lorneto.canak101okey.utility.GameUtils;

public class ProfileItem extends SocketResponseInnerItem {
	public String fuid;
	public String firstName;
	public String lastName;
	public String pic;
	public int age;
	public int gamesWon;
	public int gamesLost;
	public int gamesTotal;
	public int gamesPot;
	public int potMax;
	public String money;
	public int experience;
	public String city;
	public String joinDateStr;
	public String pStatus;
	public boolean isVip;
	public String userGift;
	public int teamId;
	public boolean canGoProfile;

	/**
	 * Only the name and id are set; every other field keeps its default of null, 0 or false.
	 */
	public ProfileItem(String firstName, String fuid) {
		this.firstName = firstName;
		this.fuid = fuid;
	}

	/**
	 * A record with fewer than 19 fields throws ArrayIndexOutOfBoundsException, and a non-numeric
	 * counter throws NumberFormatException.
	 */
	public ProfileItem(String message) {

		String[] args = message.split("\\|");
		fuid = args[0];
		firstName = GameUtils.decodeTurkishChars(args[1]);
		lastName = GameUtils.decodeTurkishChars(args[2]);
		pic = args[3];

		// The literal text "null" leaves age at 0 instead of failing the parse.
		if (!args[4].equals("null")) {
			age = Integer.parseInt(args[4]);
		}
		gamesWon = Integer.parseInt(args[5]);
		gamesLost = Integer.parseInt(args[6]);
		gamesTotal = Integer.parseInt(args[7]);
		gamesPot = Integer.parseInt(args[8]);
		potMax = Integer.parseInt(args[9]);
		money = args[10];
		experience = Integer.parseInt(args[11]);
		city = GameUtils.decodeTurkishChars(args[12]);
		joinDateStr = GameUtils.decodeTurkishChars(args[13]);
		pStatus = args[14];
		isVip = args[15].equals("1");
		userGift = args[16];
		teamId = Integer.parseInt(args[17]);
		canGoProfile = args[18].equals("1");

	}

}
