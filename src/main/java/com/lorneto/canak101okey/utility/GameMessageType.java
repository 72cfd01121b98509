/*
 * Maps the numeric codes of game protocol messages to named constants and back. fromCode walks the
 * constants in declaration order and returns the first one whose code matches; a code with no
 * constant is logged and yields null.
 */
package com.lorneto.canak101okey.utility;

public enum GameMessageType {
	NO_GAME_MESSAGE(-1234),
	SEND_NICKNAME(1),
	LEFT_TABLE_VOLUNTEER(6),
	SIT_TABLE(8),
	OPEN_TABLE(1033),
	OPEN_TABLE_NEW(2033),
	JOIN_AN_OPPONENT(9),
	JOIN_AN_AUDIENCE(10),
	LEFT_AN_AUDIENCE(11),
	LEFT_A_GAMER(13),
	USER_SIT_A_TABLE(17),
	START_GAME(19),
	SEND_USER_ACTION(20),
	YOUR_HAND(2001),
	USER_ACTION_ERROR(2002),
	NEXT_DECK_CARD(2003),
	SEND_TABLE_INFO(26),
	RESTART_GAME(27),
	GET_CARD_FROM_DECK(31),
	SEND_HAND_OVER(32),
	SEND_HAND_DRAW(77),
	SOCKET_DISCONNECT(67),
	SEND_INIT_PARAMS(42),
	KICK_USER_FROM_TABLE(43),
	SEND_INVITE_REQUEST(44),
	INVALID_LOGIN(46),
	LOGIN_FAILURE(309),
	GET_FRIENDS(48),
	ADD_TO_FRIENDLIST_REQUEST(54),
	ADD_TO_FRIENDLIST_ANSWER(55),
	START_NEXT_ROUND(61),
	ADD_CARD_TO_PER(68),
	ADD_NEW_PER_AFTER_OPEN(69),
	SWAP_REAL_OKEY(70),
	OPEN_HAND_IMMEDIATELY(71),
	GIVE_BACK_SOUTH(72),
	COULDNT_OPEN_HAND(73),
	NOTIFY_OPENING(74),
	GET_GAME_STATUS(78),
	GET_USERS_IN_LOBBY(81),
	SET_CAN_GO_PROFILE(89),
	DEAL_NEW_ROUND(92),
	
	VIP_STATUS_UPDATED(201),
	GET_NETWORK_LIST(302),
	GET_PROFILE_DETAILS(307),
	GET_ONLINE_FRIENDS(404),
	ENTER_ROOM(500),
	SET_TABLES_INFO(1034),
	LEAVE_ROOM(501),
	GET_ROOMS_USERS_COUNT(502),
	SEND_ROOMS(805),
	SET_TABLES_COUNTS(503),
	GET_USERS_IN_ROOM(504),
	GET_IDLE_USERS_IN_ROOM(506),
	USER_RECEIVED_MONEY(555),
	WITH_PARTNER(558),
	ROUND_COUNT(559), // Bu mesaj tur sayısı gönderir
	UPDATE_USER_OPTIONS(601),
	FEW_CARDS_REMAINING(668),
	QUICK_PLAY(777),
	SEND_USERS(806),
	PF_FIND_QUICKPLAY(1011),
	SAME_IP_SAME_TABLE(1013),
	SEND_SYSTEM_MESSAGE(1050),
	SYSTEM_NOTIFICATION(1051),
	
	DIRECT_QUICKPLAY(2034),
	COUNT_DOWN(2035),
	
	TIME_BONUS(803),
	GO_TO_FRIEND(1037);
	
	/**
	 * Wire value of the message. fromCode compares it with ==, so if two constants shared a value,
	 * the one declared first would win.
	 */
	public final int code;

	GameMessageType(int code) {
		this.code = code;
	}

	/**
	 * Example: fromCode(19) returns START_GAME and fromCode(2033) returns OPEN_TABLE_NEW. The scan
	 * is linear over all constants.
	 */
	public static GameMessageType fromCode(int code) {
		for (int i = 0; i < values().length; i++) {
			if (values()[i].code == code) {
				return values()[i];
			}
		}
		// An unknown code gives the caller null rather than an exception. Callers must check for
		// null before switching on the result, because a switch on a null enum throws
		// NullPointerException.
		Utils.logInfo("MessageTypeGame", "Ignored Message Type: "+code);
		return null;
	}
}
