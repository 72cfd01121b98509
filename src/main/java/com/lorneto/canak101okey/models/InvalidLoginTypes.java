/*
 * Integer codes for why a login or session is refused or ended, from a null or full lobby to bans,
 * AFK kicks and IP or fuid problems. The values jump from 9 to 14, so 10 to 13 match no constant
 * here.
 */
package com.lorneto.canak101okey.models;

public class InvalidLoginTypes
{
	public static final int LOBBY_IS_NULL = 1;

    public static final int LOBBY_IS_FULL = 2;

    public static final int ALREADY_IN_ROOM = 3;

    public static final int NO_MEMBER_INFO = 4;

    public static final int USER_NOT_IN_FACEBOOK = 5;

    public static final int ALREADY_ONLINE = 6;

    public static final int BANNED = 7;

    public static final int ADMIN_TRY_TO_LOGIN_CLIENT = 8;

    public static final int AFK_KICK = 9;

    public static final int IP_PROBLEM = 14;

    public static final int FUID_PROBLEM = 15;

    public static final int CLOSE_GAME = 16;
}
