/*
 * Converts between raw socket payloads and app objects in both directions. parseResponse reads an
 * incoming SocketMessageItem: id 1 becomes a chat item, and id 2 is dispatched on its game type,
 * where the payload is split on delimiters or parsed as JSON into models, arrays, ints or strings
 * on a SocketResponseItem. Many game-play branches also push the raw payload into MessageQueue
 * under the type's code. The send methods go the other way. Game-channel senders build delimited
 * strings wrapped in a SocketMessageItem. Manager-channel senders build JSON objects keyed by a
 * "c" command id. Several move senders queue their own outgoing payload, so sent and received
 * moves meet in the same queue. Shared state is read from InitialTask.initialData, GameState,
 * GameUtils and SplashActivity.getInstance().
 */
package com.lorneto.canak101okey.socket;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.game.Direction;
import com.lorneto.canak101okey.models.AddToPerItem;
import com.lorneto.canak101okey.models.ChatItem;
import com.lorneto.canak101okey.models.DirectQuickPlay;
import com.lorneto.canak101okey.models.FacebookFriend;
import com.lorneto.canak101okey.models.FewCardsItem;
import com.lorneto.canak101okey.models.FriendItem;
import com.lorneto.canak101okey.models.FriendOnlineItem;
import com.lorneto.canak101okey.models.FriendshipRequestItem;
import com.lorneto.canak101okey.models.GetCardFromDeckItem;
import com.lorneto.canak101okey.models.GiveBackSouthItem;
import com.lorneto.canak101okey.models.HandOverItem;
import com.lorneto.canak101okey.models.InvitationItem;
import com.lorneto.canak101okey.models.LeftTableItem;
import com.lorneto.canak101okey.models.LobbyOccupancyItem;
import com.lorneto.canak101okey.models.ManageServerCommand;
import com.lorneto.canak101okey.models.NewPerItem;
import com.lorneto.canak101okey.models.NextDeckCardItem;
import com.lorneto.canak101okey.models.OpenImmediatelyItem;
import com.lorneto.canak101okey.models.OpenTableItem;
import com.lorneto.canak101okey.models.OpponentItem;
import com.lorneto.canak101okey.models.PathFinderItem;
import com.lorneto.canak101okey.models.PenaltyItem;
import com.lorneto.canak101okey.models.PlayersHand;
import com.lorneto.canak101okey.models.ProfileItem;
import com.lorneto.canak101okey.models.RoomData;
import com.lorneto.canak101okey.models.RoomStatuInfo;
import com.lorneto.canak101okey.models.RoomsOnlineCountsItem;
import com.lorneto.canak101okey.models.RoundCountItem;
import com.lorneto.canak101okey.models.SitATableItem;
import com.lorneto.canak101okey.models.SitTableItem;
import com.lorneto.canak101okey.models.SocketMessageItem;
import com.lorneto.canak101okey.models.SocketResponseInnerItem;
import com.lorneto.canak101okey.models.SocketResponseItem;
import com.lorneto.canak101okey.models.StartGameItem;
import com.lorneto.canak101okey.models.SwapOkeyItem;
import com.lorneto.canak101okey.models.SystemMessageItem;
import com.lorneto.canak101okey.models.TableInfoItem;
import com.lorneto.canak101okey.models.TableStatuItem;
import com.lorneto.canak101okey.models.TablesInfoItem;
import com.lorneto.canak101okey.models.TileValues;
import com.lorneto.canak101okey.models.UserActionItem;
import com.lorneto.canak101okey.models.UserData;
import com.lorneto.canak101okey.models.UserItem;
import com.lorneto.canak101okey.models.UsersInLobbyItem;
import com.lorneto.canak101okey.models.WithPartnerItem;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.utility.MessageType2;
import com.lorneto.canak101okey.utility.GameMessageType;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.GameUtils;
import com.lorneto.canak101okey.utility.MessageQueue;
import com.lorneto.canak101okey.utility.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields. Every result depends only on the arguments and on the global singletons that
 * individual methods read.
 */
public class ServerMessages {

	/**
	 * Returns a new SocketResponseItem that at most one branch fills, through setItem, setArray,
	 * setIntValue or setStringValue. An id other than 1 or 2, or an unmatched game type, leaves
	 * the item empty. NumberFormatException from Integer.parseInt and Gson errors outside a try
	 * block propagate to the caller. Only LOGIN_FAILURE, SEND_ROOMS and SEND_USERS catch their own
	 * parse failures.
	 */
	public static SocketResponseItem parseResponse(SocketMessageItem item) {
		SocketResponseItem response = new SocketResponseItem();
		String value = item.getValue();
		// These scratch variables are shared by the branches that split the payload into records.
		String[] strArray;
		ArrayList<SocketResponseInnerItem> array;
		// A payload of "-1" or an empty string counts as no data. The caller gets an empty
		// response, and nothing is queued.
		if (value.equals("-1") || TextUtils.isEmpty(value)) {
			return response;
		}
		// Id 1 is the chat channel: the whole payload goes to one ChatItem and is not queued.
		if (item.getId() == 1) {
			response.setItem(new ChatItem(value));
		} else if (item.getId() == 2) {
			// Branches that call MessageQueue.addMessage pass the unparsed payload, not the model
			// they built, so queue consumers must parse the text themselves.
			switch (item.getGameType()) {
			case SEND_NICKNAME:
				// The payload is split on ';' into fields, so "a;b;c" yields three strings for
				// UserItem.
				strArray = value.split(";");
				response.setItem(new UserItem(strArray));
				break;

			case JOIN_AN_OPPONENT:
				response.setItem(new OpponentItem(value));
				MessageQueue.addMessage(GameMessageType.JOIN_AN_OPPONENT.code, value);
				break;

			case SEND_TABLE_INFO:
				response.setItem(new TableInfoItem(value));
				MessageQueue.addMessage(GameMessageType.SEND_TABLE_INFO.code, value);
				break;
			case USER_ACTION_ERROR:
				response.setStringValue(value);
				MessageQueue.addMessage(GameMessageType.USER_ACTION_ERROR.code, value);
				break;
			case YOUR_HAND:
				response.setItem(new PlayersHand(value));
				MessageQueue.addMessage(GameMessageType.YOUR_HAND.code, value);
				break;
			case START_GAME:
				// START_GAME, DEAL_NEW_ROUND and START_NEXT_ROUND share StartGameItem and are told
				// apart only by the type passed to it.
				response.setItem(new StartGameItem(value, GameMessageType.START_GAME));
				MessageQueue.addMessage(GameMessageType.START_GAME.code, value);
				break;
			case DEAL_NEW_ROUND:
				response.setItem(new StartGameItem(value, GameMessageType.DEAL_NEW_ROUND));
				MessageQueue.addMessage(GameMessageType.DEAL_NEW_ROUND.code, value);
				break;
			case START_NEXT_ROUND:
				response.setItem(new StartGameItem(value, GameMessageType.START_NEXT_ROUND));
				MessageQueue.addMessage(GameMessageType.START_NEXT_ROUND.code, value);
				break;
			case SEND_INVITE_REQUEST:
				response.setItem(new InvitationItem(value));
				break;
			case OPEN_TABLE_NEW:
				response.setItem(new OpenTableItem(value));
				break;

			case JOIN_AN_AUDIENCE:
				// The pipe is escaped because split takes a regex. A bare "|" matches the empty
				// string and would split between every character.
				response.setItem(new TableStatuItem(value.split("\\|")));
				MessageQueue.addMessage(GameMessageType.JOIN_AN_AUDIENCE.code, value);
				break;
			case GET_GAME_STATUS:
				// The payload must be a plain integer; anything else throws NumberFormatException
				// out of this method.
				response.setIntValue(Integer.parseInt(value));
				break;
			case LEFT_A_GAMER:
				response.setItem(new LeftTableItem(value));
				MessageQueue.addMessage(GameMessageType.LEFT_A_GAMER.code, value);
				break;
			case LEFT_AN_AUDIENCE:
				strArray = value.split(";");
				// Only the first ';' field is kept. "7;x" gives "7", and a payload without ';' is
				// returned whole.
				response.setStringValue(strArray[0]);
				break;
			case ENTER_ROOM:
				// Without a ';' the item is set to null explicitly, so callers must null-check
				// getItem for ENTER_ROOM.
				if (value.contains(";")) {
					response.setItem(new RoomStatuInfo(value.split(";")));
				} else
					response.setItem(null);
				break;
			case GET_PROFILE_DETAILS:
				response.setItem(new ProfileItem(value));

				break;
			case USER_SIT_A_TABLE:
				response.setItem(new SitATableItem(value));
				MessageQueue.addMessage(GameMessageType.USER_SIT_A_TABLE.code, value);
				break;
			case SIT_TABLE:
				response.setItem(new SitTableItem(value));
				MessageQueue.addMessage(GameMessageType.SIT_TABLE.code, value);
				break;
			case WITH_PARTNER:
				response.setItem(new WithPartnerItem(value));
				break;
			case GET_USERS_IN_LOBBY:
				// Records are separated by ';' and fields by '|'. "a|1;b|2" yields two
				// UsersInLobbyItem entries with two fields each.
				strArray = value.split(";");
				array = new ArrayList<SocketResponseInnerItem>();
				for (int i = 0; i < strArray.length; i++) {
					array.add(new UsersInLobbyItem(strArray[i].split("\\|")));
				}
				response.setArray(array);
				break;
			case GET_ONLINE_FRIENDS:
				strArray = value.split(";");
				array = new ArrayList<SocketResponseInnerItem>();
				// The literal "dummy" yields an empty list instead of being parsed as a one-field
				// friend record.
				if (!value.equals("dummy")) {
					for (int i = 0; i < strArray.length; i++) {
						array.add(new FriendOnlineItem(strArray[i].split(",")));
					}
				}
				response.setArray(array);
				break;
			case ROUND_COUNT:
				response.setItem(new RoundCountItem(value));
				break;
			case SEND_SYSTEM_MESSAGE:
				response.setItem(new SystemMessageItem(value));
				break;
			case GET_FRIENDS:
				// Records are separated by ';' and fields by ','. Unlike the online-friends
				// branch, there is no "dummy" check here.
				strArray = value.split(";");

				array = new ArrayList<SocketResponseInnerItem>();

				for (int i = 0; i < strArray.length; i++) {
					array.add(new FriendItem(strArray[i].split(",")));
				}
				response.setArray(array);

				break;
			case GET_NETWORK_LIST:
				// Records are separated by '#' and fields by ';'. "1;a#2;b" yields two
				// LobbyOccupancyItem entries.
				strArray = value.split("#");
				array = new ArrayList<SocketResponseInnerItem>();
				for (int i = 0; i < strArray.length; i++) {
					array.add(new LobbyOccupancyItem(strArray[i].split(";")));
				}

				response.setArray(array);
				break;
			case SET_TABLES_INFO:
				response.setItem(new TablesInfoItem(value));
				break;
			case ADD_TO_FRIENDLIST_REQUEST:
				response.setItem(new FriendshipRequestItem(value));
				break;
			case RESTART_GAME:
				// A single space maps to -1, and "-1" is queued instead of the space. Because
				// parseInt runs before the queue call, the queue only receives text that parsed as
				// an integer or the literal "-1".
				if (!TextUtils.isEmpty(value) && !value.equals(" ")) {
					response.setIntValue(Integer.parseInt(value));
					MessageQueue.addMessage(GameMessageType.RESTART_GAME.code, value);
				} else {
					response.setIntValue(-1);
					MessageQueue.addMessage(GameMessageType.RESTART_GAME.code, "-1");
				}
				break;
			case NEXT_DECK_CARD:
				response.setItem(new NextDeckCardItem(value));
				MessageQueue.addMessage(GameMessageType.NEXT_DECK_CARD.code, value);
				break;
			case GET_CARD_FROM_DECK:
				response.setItem(new GetCardFromDeckItem(value));
				MessageQueue.addMessage(GameMessageType.GET_CARD_FROM_DECK.code, value);
				break;
			case GIVE_BACK_SOUTH:
				response.setItem(new GiveBackSouthItem(value));
				MessageQueue.addMessage(GameMessageType.GIVE_BACK_SOUTH.code, value);
				break;
			case SEND_USER_ACTION:
				// Logs the raw action payload at verbose level before it is parsed and queued.
				Log.v("TEST", "DATA OF USER_ACTION_IS " + value);
				response.setItem(new UserActionItem(value));
				MessageQueue.addMessage(GameMessageType.SEND_USER_ACTION.code, value);
				break;
			case SEND_HAND_OVER:
				response.setItem(new HandOverItem(value));
				MessageQueue.addMessage(GameMessageType.SEND_HAND_OVER.code, value);
				break;
			case SEND_HAND_DRAW:
				// The response carries a constant 0 whatever the payload. The payload itself only
				// reaches the queue.
				response.setIntValue(0);
				MessageQueue.addMessage(GameMessageType.SEND_HAND_DRAW.code, value);
				break;
			case ADD_NEW_PER_AFTER_OPEN:
				response.setItem(new NewPerItem(value));
				MessageQueue.addMessage(GameMessageType.ADD_NEW_PER_AFTER_OPEN.code, value);
				break;

			case OPEN_HAND_IMMEDIATELY:
				response.setItem(new OpenImmediatelyItem(value));
				MessageQueue.addMessage(GameMessageType.OPEN_HAND_IMMEDIATELY.code, value);
				break;

			case COULDNT_OPEN_HAND:
				response.setItem(new PenaltyItem(value));
				MessageQueue.addMessage(GameMessageType.COULDNT_OPEN_HAND.code, value);
				break;

			case INVALID_LOGIN:
				// A numeric code is turned into localized text by getInvalidLoginMessage. A
				// non-numeric payload throws, and an unmapped code gives "".
				response.setStringValue(getInvalidLoginMessage(Integer
						.parseInt(value)));
				break;

			case DIRECT_QUICKPLAY:
				// Gson maps the JSON payload onto DirectQuickPlay. JsonSyntaxException is not
				// caught here.
				response.setItem(new Gson().fromJson(value,
						DirectQuickPlay.class));
				break;
			case GET_ROOMS_USERS_COUNT:
				array = new ArrayList<SocketResponseInnerItem>();
				// Records are separated by ',' and fields by '.'. The dot is escaped because in a
				// regex it matches any character. "1.20,2.35" yields two RoomsOnlineCountsItem
				// entries.
				strArray = value.split(",");
				for (int i = 0; i < strArray.length; i++) {
					array.add(new RoomsOnlineCountsItem(strArray[i].split("\\.")));
				}
				response.setArray(array);
				break;

			case SWAP_REAL_OKEY:
				response.setItem(new SwapOkeyItem(value));
				MessageQueue.addMessage(GameMessageType.SWAP_REAL_OKEY.code, value);
				break;
			case ADD_CARD_TO_PER:
				response.setItem(new AddToPerItem(value));
				MessageQueue.addMessage(GameMessageType.ADD_CARD_TO_PER.code, value);
				break;
			case FEW_CARDS_REMAINING:
				response.setItem(new FewCardsItem(value));
				break;
			case GO_TO_FRIEND:
				response.setStringValue(value);
				break;
			case QUICK_PLAY:
				response.setIntValue(Integer.parseInt(value));
				break;
			case VIP_STATUS_UPDATED:
				response.setIntValue(Integer.parseInt(value));
				break;
			case USER_RECEIVED_MONEY:
				response.setStringValue(value);
				break;
			case LOGIN_FAILURE:
				// Expects a JSON object with a "text" key. On malformed JSON or a missing key, the
				// exception is printed and the string value stays unset.
				try {
					JSONObject resultData = new JSONObject(value);
					response.setStringValue(resultData.getString("text"));
				} catch (JSONException e) {

					e.printStackTrace();
				}
				break;
			case COUNT_DOWN:
				response.setStringValue(value);
				break;
			case TIME_BONUS:
				response.setStringValue(value);
				break;
			case PF_FIND_QUICKPLAY:
				response.setItem(new PathFinderItem(value));
				break;
			case SEND_ROOMS:
				// The anonymous TypeToken keeps the generic element type, so Gson builds RoomData
				// objects rather than generic maps. On a syntax error temp stays null, and
				// setArray receives null.
				Gson gson = new Gson();

				ArrayList temp = null;

				try {
					temp = gson.fromJson(value,
							new TypeToken<ArrayList<RoomData>>() {
							}.getType());
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}

				response.setArray(temp);
				break;

			case SEND_USERS:
				// The shared friend list and pendingCount are reset before anything is added. A
				// null or empty user array therefore leaves an empty list, and the listener is not
				// notified. Each user is stored as online, with the VIP boolean turned into 1 or
				// 0. Any exception inside the block is printed and swallowed, so a failure
				// mid-loop leaves only the users added so far.
				try {
					UserData[] users = new Gson().fromJson(value,
							UserData[].class);
					SplashActivity.getInstance().facebookFriends.clear();
					SplashActivity.getInstance().pendingCount = 0;
					if (users != null && users.length > 0) {
						for (UserData user : users) {

							FacebookFriend facebookFriend = new FacebookFriend();
							facebookFriend.setfName(user.getName());
							facebookFriend.setIsVip(user.isIsVip() ? 1 : 0);
							facebookFriend.setMoney(user.getMoney());
							facebookFriend.setFuid(user.getFuid());
							facebookFriend.setIsOnline(1);
							SplashActivity.getInstance().facebookFriends
									.add(facebookFriend);

						}

						// chatListener is a static field that may be unset, so the update callback
						// is skipped when it is null.
						if (SplashActivity.chatListener != null)
							SplashActivity.chatListener.onFriendsUpdated();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			default:
				break;
			}
		}

		return response;
	}

	/**
	 * Codes 1 to 9 and 14 to 16 map to string resources; any other code, including 10 to 13,
	 * returns "". It needs SplashActivity.getInstance() to supply Resources.
	 */
	private static String getInvalidLoginMessage(int result) {
		String message = "";
		switch (result) {
		case 1:
			message = SplashActivity.getInstance().getResources()
					.getString(R.string.invalid_login_lobby_null);
			break;
		case 2:
			message = SplashActivity.getInstance().getResources()
					.getString(R.string.invalid_login_lobby_full);
			break;
		case 3:
			message = SplashActivity.getInstance().getResources()
					.getString(R.string.invalid_login_in_room);
			break;
		case 4:
			message = SplashActivity.getInstance().getResources()
					.getString(R.string.invalid_login_no_member);
			break;
		case 5:
			message = SplashActivity.getInstance().getResources()
					.getString(R.string.invalid_login_user_not_in_facebook);
			break;
		case 6:
			message = SplashActivity.getInstance().getResources()
					.getString(R.string.invalid_login_already_online);
			break;
		case 7:
			message = SplashActivity.getInstance().getResources()
					.getString(R.string.invalid_login_banned);
			break;
		case 8:
			message = SplashActivity.getInstance().getResources()
					.getString(R.string.invalid_login_admin);
			break;
		case 9:
			message = SplashActivity.getInstance().getResources()
					.getString(R.string.invalid_login_kick);
			break;

		case 14:
			message = SplashActivity.getInstance().getResources()
					.getString(R.string.msg14);
			break;
		case 15:
			message = SplashActivity.getInstance().getResources()
					.getString(R.string.msg15);
			break;
		case 16:
			message = SplashActivity.getInstance().getResources()
					.getString(R.string.msg16);
			break;
		default:
			break;
		}
		return message;
	}

	/**
	 * Builds the ';' handshake from the lobby id, fuid, sc and GameState's selectedIndex, with the
	 * fixed middle fields sent as they stand. For lobby 3 and index 0 the string starts "3;" and
	 * ends ";0". It sends on the given connection rather than through SocketManager. A null
	 * connection sends nothing, but InitialTask.initialData down to userInfo is read first and
	 * must already be set.
	 */
	public static void sendInitParams(SocketConnection connection) {
		final String fuid = InitialTask.initialData.data.userInfo.fuid;
		final String sc = InitialTask.initialData.data.userInfo.sc;
		final int lobbyId = GameUtils.getLobby(false).id;
		final GameMessageType command = GameMessageType.SEND_INIT_PARAMS;
		final String message = lobbyId + ";" + fuid
				+ ";games.example;1;" + sc + ";5;231;0;"
				+ GameState.getInstance().selectedIndex;
		if (connection != null)
			connection.sendMessage(new SocketMessageItem(2,
					command, message));
	}

	/**
	 * Game-channel senders wrap their payload in a SocketMessageItem with id 2 and a
	 * GameMessageType, and pass it to SocketManager.sendGameMessage.
	 */
	public static void sendDirectQuickPlay(String value) {
		SocketManager.getInstance().sendGameMessage(
				new SocketMessageItem(2,
						GameMessageType.DIRECT_QUICKPLAY, value));
	}

	public static void sendJoinAudience(int tableId) {
		SocketManager.getInstance().sendGameMessage(
				new SocketMessageItem(2,
						GameMessageType.JOIN_AN_AUDIENCE, String
								.valueOf(tableId)));
	}

	/**
	 * Requests that carry no arguments still send the literal "dummy" as their payload.
	 */
	public static void sendRoomsUsersCount() {
		SocketManager.getInstance().sendGameMessage(
				new SocketMessageItem(2,
						GameMessageType.GET_ROOMS_USERS_COUNT, "dummy"));
	}

	public static void sendEnterRoom(String value) {
		SocketManager.getInstance().sendGameMessage(
				new SocketMessageItem(2,
						GameMessageType.ENTER_ROOM, value));
	}

	public static void sendOpenTableNew(String value) {
		SocketManager.getInstance().sendGameMessage(
				new SocketMessageItem(2,
						GameMessageType.OPEN_TABLE_NEW, value));
	}

	public static void sendTablesInfo() {
		SocketManager.getInstance().sendGameMessage(
				new SocketMessageItem(2,
						GameMessageType.SET_TABLES_INFO, "dummy"));
	}

	public static void sendLeaveRoom() {
		SocketManager.getInstance().sendGameMessage(
				new SocketMessageItem(2,
						GameMessageType.LEAVE_ROOM, "dummy"));
	}

	public static void sendGetProfileDetails(String userFuid) {
		SocketManager.getInstance().sendGameMessage(
				new SocketMessageItem(2,
						GameMessageType.GET_PROFILE_DETAILS, userFuid));
	}

	public static void sendLeftTableVolunteer(String value) {
		SocketManager.getInstance().sendGameMessage(
				new SocketMessageItem(2,
						GameMessageType.LEFT_TABLE_VOLUNTEER, value));
	}

	public static void sendSitTable(String value) {
		SocketManager.getInstance().sendGameMessage(
				new SocketMessageItem(2,
						GameMessageType.SIT_TABLE, value));
	}

	public static void sendGetUsersInLobby() {
		SocketManager.getInstance().sendGameMessage(
				new SocketMessageItem(2,
						GameMessageType.GET_USERS_IN_LOBBY, "dummy"));
	}

	/**
	 * The payload is "userId;userFuid", so id 42 and fuid "abc" give "42;abc".
	 */
	public static void sendInviteRequest(int userId, String userFuid) {
		String message = userId + ";" + userFuid;

		SocketManager.getInstance().sendGameMessage(
				new SocketMessageItem(2,
						GameMessageType.SEND_INVITE_REQUEST, message));
	}

	public static void sendGetGameStatus() {
		SocketManager.getInstance().sendGameMessage(
				new SocketMessageItem(2,
						GameMessageType.GET_GAME_STATUS, "dummy"));
	}

	public static void sendStartGame(String value) {
		SocketManager.getInstance().sendGameMessage(
				new SocketMessageItem(2,
						GameMessageType.START_GAME, value));
	}

	public static void sendRoundCount(String value) {
		SocketManager.getInstance().sendGameMessage(
				new SocketMessageItem(2,
						GameMessageType.ROUND_COUNT, value));
	}

	/**
	 * The flag travels as "1" or "0", not as true or false.
	 */
	public static void sendWithPartner(boolean withPartner) {
		SocketManager.getInstance().sendGameMessage(
				new SocketMessageItem(2,
						GameMessageType.WITH_PARTNER, withPartner ? "1" : "0"));
	}

	/**
	 * Builds eight ';' fields: table id, direction value, tile color, tile value, tile bucket,
	 * validDate, the additional flag and the per total. Table 5, direction 2, tile 1/7/0, an empty
	 * date, true and 0 give "5;2;1;7;0;no;1;0". The same string is sent and then queued under
	 * SEND_USER_ACTION.
	 */
	public static void sendUserAction(int tableId, Direction direction,
			TileValues values, String validDate, boolean additional,
			int round_start_per_total) {

		String additionalValue = additional ? "1" : "0";

		// An empty date becomes "no", so that slot is never blank between its separators.
		validDate = validDate.equals("") ? "no" : validDate;

		String message = tableId + ";" + direction.value + ";"
				+ values.color + ";" + values.value + ";" + values.bucket + ";"
				+ validDate + ";" + additionalValue + ";"
				+ round_start_per_total;
		SocketManager.getInstance().sendGameMessage(
				new SocketMessageItem(2,
						GameMessageType.SEND_USER_ACTION, message));
		MessageQueue.addMessage(GameMessageType.SEND_USER_ACTION.code,
				message);
		StringBuffer logBuffer = new StringBuffer();
		logBuffer.append("isAditional: " + additional).append("\n");
		logBuffer.append("validDate: " + validDate).append("\n");
		logBuffer.append("message?").append("\n");
		logBuffer.append("tableId: " + tableId + "\n"
				+ "realSide.value" + direction.value + "\n"
				+ "tileValues color: " + values.color + "\n"
				+ "tileValues.value" + values.value + "\n"
				+ "tileValues.bucket" + values.bucket + "\n"
				+ "validData" + validDate + "\n"
				+ "additional: " + additionalValue + "\n"
				+ "per total " + round_start_per_total + "\n");
	}

	public static void sendAddToFriendListAnswer(String value) {
		SocketManager.getInstance().sendGameMessage(
				new SocketMessageItem(2,
						GameMessageType.ADD_TO_FRIENDLIST_ANSWER, value));
	}

	/**
	 * "1" marks the first draw and "0" any other. The value is sent and then queued.
	 */
	public static void sendGetCardFromDeck(boolean isFirst) {
		final String value = isFirst ? "1" : "0";
		SocketManager.getInstance().sendGameMessage(
				new SocketMessageItem(2,
						GameMessageType.GET_CARD_FROM_DECK, value));
		MessageQueue.addMessage(GameMessageType.GET_CARD_FROM_DECK.code,
				value);
	}

	/**
	 * The fields are seat, color, value and bucket, the same tile order as sendUserAction.
	 */
	public static void sendGiveBackSouth(Direction sitIndex, TileValues values) {
		final String value = sitIndex.value + ";" + values.color + ";"
				+ values.value + ";" + values.bucket;
		SocketManager.getInstance().sendGameMessage(
				new SocketMessageItem(2,
						GameMessageType.GIVE_BACK_SOUTH, value));
		MessageQueue.addMessage(GameMessageType.GIVE_BACK_SOUTH.code,
				value);
	}

	/**
	 * Table chat goes on channel id 1 as "tableId;name;message". Only the message passes through
	 * encodeTurkishChars; the name is sent as is.
	 */
	public static void sendTableChat(int tableId, String name, String message) {
		String value = tableId + ";" + name + ";"
				+ GameUtils.encodeTurkishChars(message);
		SocketManager.getInstance().sendGameMessage(
				new SocketMessageItem(1, MessageType2.TABLE, value));
	}

	/**
	 * The payload is "receiver|message", with the message encoded first.
	 */
	public static void sendOneToOneChat(String receiver, String message) {
		message = GameUtils.encodeTurkishChars(message);
		SocketManager.getInstance().sendGameMessage(
				new SocketMessageItem(1, MessageType2.ONE_TO_ONE,
						receiver + "|" + message));
	}

	/**
	 * Eleven ';' fields: table, seat, two literal -1 slots, the new tile, the old tile and the per
	 * total. Each tile is written bucket, color, value, which differs from the color, value,
	 * bucket order in sendUserAction. The string is sent and then queued.
	 */
	public static void sendSwapRealOkey(int tableId, Direction sitNumber,
			TileValues oldRealOkey, TileValues newRealOkey,
			int round_start_per_total) {
		final String value = tableId + ";" + sitNumber.value + ";-1;-1;"
				+ newRealOkey.bucket + ";" + newRealOkey.color + ";"
				+ newRealOkey.value + ";" + oldRealOkey.bucket + ";"
				+ oldRealOkey.color + ";" + oldRealOkey.value + ";"
				+ round_start_per_total;
		SocketManager.getInstance().sendGameMessage(
				new SocketMessageItem(2,
						GameMessageType.SWAP_REAL_OKEY, value));
		MessageQueue.addMessage(GameMessageType.SWAP_REAL_OKEY.code,
				value);
	}

	/**
	 * params is appended after "tableId;seat;" unchanged, so the caller must supply it already
	 * ';'-formatted.
	 */
	public static void sendAddCardToPer(int tableId, Direction sitNumber,
			String params) {
		final String value = tableId + ";" + sitNumber.value + ";"
				+ params;
		SocketManager.getInstance().sendGameMessage(
				new SocketMessageItem(2,
						GameMessageType.ADD_CARD_TO_PER, value));
		MessageQueue.addMessage(GameMessageType.ADD_CARD_TO_PER.code,
				value);
	}

	public static void sendAddNewPerAfterOpen(int tableId,
			Direction direction, String value) {
		// Same "tableId;direction;value" layout as sendAddCardToPer, sent and queued under
		// ADD_NEW_PER_AFTER_OPEN.
		final String message = tableId + ";" + direction.value + ";"
				+ value;
		SocketManager.getInstance().sendGameMessage(
				new SocketMessageItem(2,
						GameMessageType.ADD_NEW_PER_AFTER_OPEN, message));
		MessageQueue.addMessage(
				GameMessageType.ADD_NEW_PER_AFTER_OPEN.code, message);
	}

	/**
	 * Here the direction arrives as a raw int rather than a Direction. The per total is appended
	 * as the fourth field.
	 */
	public static void sendOpenHandImmediately(int tableId, int direction,
			String value, int round_start_per_total) {
		final String message = tableId + ";" + direction + ";" + value + ";"
				+ round_start_per_total;
		SocketManager.getInstance().sendGameMessage(
				new SocketMessageItem(2,
						GameMessageType.OPEN_HAND_IMMEDIATELY, message));
		MessageQueue.addMessage(
				GameMessageType.OPEN_HAND_IMMEDIATELY.code, message);
	}

	/**
	 * Both the socket and the queue receive the placeholder "dummy" as the payload.
	 */
	public static void sendNotifyOpening() {
		SocketManager.getInstance().sendGameMessage(
				new SocketMessageItem(2,
						GameMessageType.NOTIFY_OPENING, "dummy"));
		MessageQueue.addMessage(GameMessageType.NOTIFY_OPENING.code,
				"dummy");
	}

	public static void sendVipStatusUpdated() {
		SocketManager.getInstance().sendGameMessage(
				new SocketMessageItem(2,
						GameMessageType.VIP_STATUS_UPDATED, "dummy"));
	}

	public static void sendUsers() {
		SocketManager.getInstance().sendGameMessage(
				new SocketMessageItem(2,
						GameMessageType.SEND_USERS, "dummy"));
	}

	public static void sendUserReceivedMoney() {
		SocketManager.getInstance().sendGameMessage(
				new SocketMessageItem(2,
						GameMessageType.USER_RECEIVED_MONEY, "dummy"));
	}

	/**
	 * Returns without sending if any link from initialData to the fuid is null. Otherwise it sends
	 * "time;hash", where the hash is the hex digest over fuid, decimal time and secret,
	 * concatenated in that order.
	 */
	public static void sendTimeBonus(int time) {

		if (InitialTask.initialData == null
				|| InitialTask.initialData.data == null
				|| InitialTask.initialData.data.userInfo == null
				|| InitialTask.initialData.data.userInfo.fuid == null) {
			return;
		}

		final String username = InitialTask.initialData.data.userInfo.fuid;
		final String secret = "YOUR_TIME_BONUS_SALT";
		// control hash over the user id, the time and a shared salt
		final String controlString = Utils
				.md5Hex(username + String.valueOf(time) + secret);
		// For time 30 the payload is "30;" followed by the 32-character hex digest.
		String params = String.valueOf(time) + ";" + controlString;
		SocketManager.getInstance().sendGameMessage(
				new SocketMessageItem(2,
						GameMessageType.TIME_BONUS, params));
	}

	public static void sendGoToFriend(String userFuid) {
		// Formatting with "%s" passes the fuid through unchanged, except that null becomes the
		// text "null".
		final String message = String.format("%s", userFuid);
		SocketManager.getInstance().sendGameMessage(
				new SocketMessageItem(2,
						GameMessageType.GO_TO_FRIEND, message));
	}

	/**
	 * Falls back to "dummy" when user info is not loaded. If userInfo exists but its fuid is null,
	 * null is passed on.
	 */
	public static void sendSocketDisconnect() {
		String fuid = "dummy";
		if (InitialTask.initialData != null
				&& InitialTask.initialData.data != null
				&& InitialTask.initialData.data.userInfo != null)
			fuid = InitialTask.initialData.data.userInfo.fuid;
		SocketManager.getInstance().sendGameMessage(
				new SocketMessageItem(2,
						GameMessageType.SOCKET_DISCONNECT, fuid));
	}

	/**
	 * Manager-channel senders hand-build JSON around a numeric "c" command id and call
	 * sendManagerMessage. They never touch MessageQueue. This one sends just {"c":id}.
	 */
	public static void sendCcu() {
		final String message = "{\"c\":"
				+ ManageServerCommand.CCU.getId() + "}";
		SocketManager.getInstance().sendManagerMessage(message);
	}

	/**
	 * money and isVip are written as quoted JSON strings, not as numbers or booleans.
	 */
	public static void sendQuickPlay(long money, String vip) {
		final String message = "{\"c\":"
				+ ManageServerCommand.QUICK_PLAY.getId()
				+ ",\"money\":\"" + String.valueOf(money) + "\",\"isVip\":\""
				+ vip + "\"}";
		SocketManager.getInstance().sendManagerMessage(message);
	}

	/**
	 * JSONObject.quote escapes the name and adds its own surrounding quotes, which is why no
	 * literal quote marks wrap fName.
	 */
	public static void sendAddFriend(String friendFuid, String result,
			String friendFName) {
		final String message = "{\"c\":"
				+ ManageServerCommand.ADD_FRIEND.getId()
				+ ",\"fName\":" + JSONObject.quote(friendFName) + ",\"result\":\""
				+ result + "\",\"fuid\":\"" + friendFuid + "\"}";
		SocketManager.getInstance().sendManagerMessage(message);
	}

	/**
	 * Same construction as sendAddFriend, without the result field.
	 */
	public static void sendFriendRequest(String friendFuid, String friendFName) {
		final String message = "{\"c\":"
				+ ManageServerCommand.FRIEND_REQUEST.getId()
				+ ",\"fName\":" + JSONObject.quote(friendFName) + ",\"fuid\":\""
				+ friendFuid + "\"}";
		SocketManager.getInstance().sendManagerMessage(message);
	}

	/**
	 * The fuid is placed between literal quote marks, so the server receives it as a JSON string.
	 */
	public static void sendGoToYourFriend(String friendFuid) {
		final String message = "{\"c\":"
				+ ManageServerCommand.GO_TO_YOUR_FRIEND.getId()
				+ ",\"fuid\":\"" + friendFuid + "\"}";
		SocketManager.getInstance().sendManagerMessage(message);
	}

	public static void sendRemoveFriend(String friendFuid) {
		final String message = "{\"c\":"
				+ ManageServerCommand.REMOVE_FRIEND.getId()
				+ ",\"fuid\":\"" + friendFuid + "\"}";
		SocketManager.getInstance().sendManagerMessage(message);
	}

	/**
	 * Passes the caller's text to the manager channel unchanged; the caller is responsible for its
	 * format.
	 */
	public static void sendRaw(String message) {
		SocketManager.getInstance().sendManagerMessage(message);
	}

	/**
	 * JSONObject builds and escapes every value, unlike the hand-built senders above. The JSON is
	 * logged at error level before sending. A JSONException is printed, and nothing is sent.
	 */
	public static void sendSupportChat(String senderName, String msg,
			String receiver, Long mid) {

		try {
			JSONObject jo = new JSONObject();
			jo.put("c", ManageServerCommand.SUPPORT_CHAT.getId());
			jo.put("msg", msg);
			jo.put("senderName", senderName);
			jo.put("receiver", receiver);
			jo.put("mid", mid);
			String str = jo.toString();
			Log.e("VIP MESSAGE", str);
			SocketManager.getInstance().sendManagerMessage(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends the ticket id and rate with "rc" fixed at 0. On a JSONException nothing is sent.
	 */
	public static void sendSupportTicketRate(String ticketId,
			int rate) {

		try {
			JSONObject jo = new JSONObject();
			jo.put("c", ManageServerCommand.SUPPORT_TICKET_RATE.getId());
			jo.put("rc", 0);
			jo.put("ticketId", ticketId);
			jo.put("rate", rate);
			String str = jo.toString();
			SocketManager.getInstance().sendManagerMessage(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same payload shape as sendSupportChat under the CHAT command id, logged under a different
	 * tag.
	 */
	public static void sendChat(String senderName, String msg,
			String receiver, Long mid) {

		try {
			JSONObject jo = new JSONObject();
			jo.put("c", ManageServerCommand.CHAT.getId());
			jo.put("msg", msg);
			jo.put("senderName", senderName);
			jo.put("receiver", receiver);
			jo.put("mid", mid);
			String str = jo.toString();
			Log.e("manager", "vip: " + str);
			SocketManager.getInstance().sendManagerMessage(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Goes over the game channel with SEND_ROOMS, the type that parseResponse decodes as a JSON
	 * list of RoomData.
	 */
	public static void sendRoomsList() {
		SocketManager.getInstance().sendGameMessage(
				new SocketMessageItem(2,
						GameMessageType.SEND_ROOMS, "dummy"));
	}

	/**
	 * The lobby id is sent as a quoted JSON string.
	 */
	public static void sendJoinLobby(String lobbyId) {
		final String message = "{\"c\":"
				+ ManageServerCommand.JOIN_LOBBY.getId() + ",\"lobbyId\":\""
				+ lobbyId + "\"}";
		SocketManager.getInstance().sendManagerMessage(message);
	}

	/**
	 * The room id is sent as a quoted JSON string.
	 */
	public static void sendJoinRoom(String roomId) {
		final String message = "{\"c\":" + ManageServerCommand.JOIN_ROOM.getId()
				+ ",\"roomId\":\"" + roomId + "\"}";
		SocketManager.getInstance().sendManagerMessage(message);
	}

	/**
	 * The table id is sent as a quoted JSON string.
	 */
	public static void sendJoinTable(String tableId) {
		final String message = "{\"c\":"
				+ ManageServerCommand.JOIN_TABLE.getId() + ",\"tableId\":\""
				+ tableId + "\"}";
		SocketManager.getInstance().sendManagerMessage(message);
	}

	/**
	 * Commands with no arguments carry only the "c" field.
	 */
	public static void sendLeaveTable() {
		final String message = "{\"c\":" + ManageServerCommand.LEAVE_TABLE.getId() + "}";
		SocketManager.getInstance().sendManagerMessage(message);
	}

	public static void sendLeaveRoomCommand() {
		final String message = "{\"c\":" + ManageServerCommand.LEAVE_ROOM.getId() + "}";
		SocketManager.getInstance().sendManagerMessage(message);
	}

	/**
	 * This START_GAME goes through the manager channel as JSON. sendStartGame sends the
	 * game-channel command of the same name.
	 */
	public static void sendStartGameCommand() {
		final String message = "{\"c\":" + ManageServerCommand.START_GAME.getId() + "}";
		SocketManager.getInstance().sendManagerMessage(message);
	}

	public static void sendLeaveLobby() {
		final String message = "{\"c\":" + ManageServerCommand.LEAVE_LOBBY.getId() + "}";
		SocketManager.getInstance().sendManagerMessage(message);
	}

	/**
	 * Sends {"c":id} for the top list command.
	 */
	public static void sendTopList() {
		final String message = "{\"c\":" + ManageServerCommand.TOP_LIST.getId() + "}";
		SocketManager.getInstance().sendManagerMessage(message);
	}

}
