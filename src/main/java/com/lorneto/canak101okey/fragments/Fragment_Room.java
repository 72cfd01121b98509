/*
 * Shows the room-selection screen for the current lobby and routes the server's replies while it
 * is open. onActivityCreated builds the shared `rooms` list from the initial data, binds it to the
 * inner RoomAdapter, then asks for the room list and, 300 ms later, the per-room user counts. The
 * socket listener installed in onResume sorts replies by message type: it updates `rooms` and
 * refreshes the adapter on the UI thread, or hands off to GameSession, RoundState and GameState to
 * move on to a table. A room click checks VIP status, fullness and money before sending
 * enter-room. The ENTER_ROOM reply then navigates only while `roomEntryPending` is set.
 */
package com.lorneto.canak101okey.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorneto.canak101okey.MynetApplication;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.customviews.CustomFontTextView;
import com.lorneto.canak101okey.customviews.MynetImageView;
import com.lorneto.canak101okey.customviews.MynetTextView;
import com.lorneto.canak101okey.game.GameSession;
import com.lorneto.canak101okey.game.RoundState;
import com.lorneto.canak101okey.models.DirectQuickPlay;
import com.lorneto.canak101okey.models.InitialDataItem;
import com.lorneto.canak101okey.models.OpenTableItem;
import com.lorneto.canak101okey.models.ProfileItem;
import com.lorneto.canak101okey.models.RoomData;
import com.lorneto.canak101okey.models.RoomStatuInfo;
import com.lorneto.canak101okey.models.RoomsOnlineCountsItem;
import com.lorneto.canak101okey.models.SocketMessageItem;
import com.lorneto.canak101okey.models.SocketResponseInnerItem;
import com.lorneto.canak101okey.models.SystemMessageItem;
import com.lorneto.canak101okey.models.TableStatuItem;
import com.lorneto.canak101okey.popup.PopupListener;
import com.lorneto.canak101okey.popup.RetryPopup;
import com.lorneto.canak101okey.popup.TableOpenPopup;
import com.lorneto.canak101okey.socket.ServerMessages;
import com.lorneto.canak101okey.socket.SocketListener;
import com.lorneto.canak101okey.socket.SocketManager;
import com.lorneto.canak101okey.utility.GameMessageType;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.GameUtils;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Header buttons share this class's onClick, which dispatches on the view id.
 */
public class Fragment_Room extends Fragment_Base implements View.OnClickListener {

	private ImageView backButton;
	private ImageView quickPlayButton;
	private TextView openTableButton;
	private ImageView refreshButton;
	private ListView roomList;
	private CustomFontTextView subHeaderText;

	private FrameLayout chatButton;
	private FrameLayout newMessageLayout;
	private MynetTextView newMessageText;
	private MynetImageView friendsChatIcon;

	private ArrayList<RoomData> rooms;
	private RoomAdapter roomAdapter;

	/**
	 * Set before quick play, a room click and GO_TO_FRIEND. The ENTER_ROOM handler does its
	 * navigation only while this is true and clears it, so a repeated ENTER_ROOM reply only
	 * refreshes the room state and rejoins.
	 */
	public boolean roomEntryPending = true;

	// a room's bet times this value is the money needed to enter it
	private int entranceMultiplier = 1;
	private static Fragment_Room instance;

	/**
	 * Milliseconds the refresh button stays selected. The selected state also serves as the
	 * cooldown that refreshRooms checks.
	 */
	private final int refreshDelay = 3000;


	public static Fragment_Room newInstance() {
		instance = new Fragment_Room();
		return instance;
	}


	/**
	 * Created in onActivityCreated; flashRefreshButton posts to it, so it must not run before that
	 * point.
	 */
	private Handler handler;

	/**
	 * Counts zero results from quick play in handleLobbyMessage: at 0 a retry is scheduled, at 1
	 * the retry popup is shown and the count returns to 0.
	 */
	private int retryCount = 0;
	private RetryPopup noLobbyPopup;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so layout params on the layout's root element are not
		// applied.
		View rootView = inflater.inflate(R.layout.fragment_room, null);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		backButton = (ImageView) view.findViewById(R.id.chooseRoomBack);
		subHeaderText = (CustomFontTextView) view.findViewById(R.id.chooseRoomSubHeaderText);
		openTableButton = (TextView) view.findViewById(R.id.openTable);
		quickPlayButton = (ImageView) view.findViewById(R.id.chooseRoomQuickPlay);
		refreshButton = (ImageView) view.findViewById(R.id.chooseRoomRefresh);
		roomList = (ListView) view.findViewById(R.id.chooseRoomList);

		// chat
		chatButton = (FrameLayout) view.findViewById(R.id.flSohbetBtn);
		newMessageLayout = (FrameLayout) view.findViewById(R.id.flNewMessage);
		newMessageText = (MynetTextView) view.findViewById(R.id.mtvNewMessage);
		friendsChatIcon = (MynetImageView) view.findViewById(R.id.ivFriendsChatOpen);
	}


	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set first because the socket listener drops every message unless the current screen is
		// ROOM.
		SplashActivity.currentScreen = SplashActivity.ScreenType.ROOM;

		// When the session is lost the activity is redirected, and no listener, adapter or server
		// request is set up here.
		if (MynetApplication.redirectIfSessionLost(getActivity()))
			return;

		FlurryAgent.onPageView();
		bindHeaderListeners(getView());
		updateHeader();
		refreshLobbyInfo();
		bindClickListeners();
		handler = new Handler();
		// Marks a refresh as already running, so the refresh button ignores taps for the first
		// 3000 ms while the initial requests below are answered.
		flashRefreshButton();

		// loadRooms reads InitialTask.initialData directly, so the initial data must already be
		// loaded when this screen opens.
		rooms = loadRooms();
		roomAdapter = new RoomAdapter(getActivity(), R.layout.item_choose_room_list, rooms);
		roomList.setAdapter(roomAdapter);
		roomList.setOnItemClickListener(roomClickListener);

		setupDrawerAndChatButton();

		// If the friend chat fragment exists, its unread badge is refreshed so the count shown
		// here is current.
		Fragment_Friend_Chat fragmentFriendChat = (Fragment_Friend_Chat) SplashActivity.getInstance().findFragment("SOHBET_FRAGMENT");
		if (fragmentFriendChat != null)
			fragmentFriendChat.refreshUnreadBadge();

		// Same request pair as reloadLobby: the room list first, then the user counts 300 ms
		// later. The reply to the counts fills each room's tables count.
		ServerMessages.sendRoomsList();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ServerMessages.sendRoomsUsersCount();
			}
		}, 300);
	}

	/**
	 * Copies each room from the initial data in its given order. VIP is true only when vip equals
	 * 1, and the tables count keeps its default until a GET_ROOMS_USERS_COUNT reply arrives.
	 */
	private ArrayList<RoomData> loadRooms() {

		ArrayList<RoomData> r = new ArrayList<>();
		for(InitialDataItem.InitialData.Room room:InitialTask.initialData.data.rooms){
			RoomData rd = new RoomData();
			rd.setName(room.name);
			rd.setBet(room.getIntBet());
			rd.setVip(room.vip == 1);
			rd.setId(room.id);
			r.add(rd);
		}
		return r;
	}


	@Override
	public void onResume() {
		super.onResume();
		FlurryAgent.logEvent("Oda Secme Sayfasi Acildi");
		SplashActivity.getInstance().hideLoading();
		// Makes this fragment the listener on the shared SocketManager, so replies come here until
		// another screen sets its own listener. Lobby info is reread because VIP status changes
		// the entrance multiplier.
		SocketManager.getInstance().setListener(socketListener);
		refreshLobbyInfo();
	}


	/**
	 * Selects the button now and deselects it after refreshDelay, opening the window in which
	 * refreshRooms ignores taps.
	 */
	private void flashRefreshButton() {
		refreshButton.setSelected(true);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshButton.setSelected(false);
			}
		}, refreshDelay);
	}

	private void bindClickListeners() {
		backButton.setOnClickListener(this);
		openTableButton.setOnClickListener(this);
		quickPlayButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.chooseRoomBack:
				goBack();
				break;
			case R.id.openTable:
				showOpenTableDialog();
				break;
			case R.id.chooseRoomRefresh:
				refreshRooms();
				break;
			case R.id.chooseRoomQuickPlay:
				quickPlay();
				break;
			default:
				break;
		}
	}

	/**
	 * Navigation happens before the leave message is sent to the server.
	 */
	public void goBack() {
		SplashActivity.getInstance().goToLobbies();
		ServerMessages.sendLeaveLobby();
	}


	public void showOpenTableDialog() {
		TableOpenPopup tableOpenPopup = new TableOpenPopup(getActivity(), dialogCallback, false);
		tableOpenPopup.show();
	}

	/**
	 * Works only when the button is not selected, i.e. at least 3000 ms after the last refresh or
	 * after the screen opened.
	 */
	public void refreshRooms() {
		if (!refreshButton.isSelected()) {
			SplashActivity.getInstance().showLoading("L\u00fctfen bekleyiniz...");
			reloadLobby();
			flashRefreshButton();
		}
	}

	/**
	 * Sets the pending flag so that the ENTER_ROOM reply produced by this quick play continues
	 * through GameSession.onQuickPlayReady.
	 */
	public void quickPlay() {
		FlurryAgent.logEvent("Oda Secme Sayfasi Hemen Oyna Butonuna Basildi");
		roomEntryPending = true;
		SplashActivity.getInstance().showLoading("L\u00fctfen bekleyiniz...");
		GameSession.startLoading();
	}

	/**
	 * Receives the open-table popup's result. A plain message is kept in pendingMessage while a
	 * game connection opens, and the SEND_NICKNAME handler sends it. An encrypted message is sent
	 * at once and not kept.
	 */
	private final PopupListener dialogCallback = new PopupListener() {

		@Override
		public void onResultMessage(boolean result, String message, boolean isEncrptedMessage) {
			super.onResult(result);
			if (result) {
				pendingMessage = message;

				if(!isEncrptedMessage){
					SplashActivity.getInstance().showLoading("L\u00c3\u00bctfen Bekleyiniz..");
					SocketManager.getInstance().connectGame();
				}
				else {
					ServerMessages.sendOpenTableNew(pendingMessage);
					pendingMessage = null;
				}
			}
		}

		@Override
		public void onDismissed(DialogInterface dialog) {
			super.onDismissed(dialog);
		}
	};

	/**
	 * Open-table payload waiting for the game connection. It is set to null after sending so it
	 * goes out only once.
	 */
	private String pendingMessage = null;

	/**
	 * Chooses the VIP or normal multiplier from lobby settings and keeps the old value when the
	 * initial data is null. With a multiplier of 5, a room bet of 1000 needs 5000 to enter.
	 */
	private void refreshLobbyInfo() {
		if (GameState.getInstance().currentLobby != null && subHeaderText != null) {
			subHeaderText.setText(String.format(getString(R.string.choose_room_lobby_info_text_name), GameState.getInstance().currentLobby.name));
		}
		if (InitialTask.initialData != null) {
			if (GameUtils.isVip()) {
				entranceMultiplier = InitialTask.initialData.data.lobbySettings.entranceMultiplierForVip;
			} else {
				entranceMultiplier = InitialTask.initialData.data.lobbySettings.entranceMultiplierForNormal;
			}
		}
	}


	/**
	 * A result of 0 from quick play is retried once after 4 seconds. A second 0 shows the retry
	 * popup, and any other value goes to GameSession.handleIntMessage.
	 */
	public void handleLobbyMessage(SocketMessageItem messageItem) {
		int result = ServerMessages.parseResponse(messageItem).getIntValue();
		if (retryCount == 0 && result == 0) {
			retryCount++;
			// Timer runs its task on its own background thread, so this retry calls
			// GameSession.startLoading off the UI thread.
			Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					GameSession.startLoading();
				}
			};
			timer.schedule(task, 4000);
		} else if (retryCount == 1 && result == 0) {
			if(getActivity() != null)
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
                        if (isAdded() && getActivity() != null) {
                            // Skips creating a second popup while one is still showing.
                            if (noLobbyPopup == null || (noLobbyPopup != null && !noLobbyPopup.isShowing())) {
                                noLobbyPopup = new RetryPopup(getActivity(), new PopupListener() {
                                    @Override
                                    public void onResult(boolean result) {
                                        super.onResult(result);
                                        // Accepting the popup starts quick play again; declining
                                        // returns to the lobbies.
                                        if (result) quickPlay();
                                        else goBack();
                                    }
                                }, getString(R.string.popup_retry_no_available_lobby));
                                noLobbyPopup.show();
                                // Reset so that a later quick-play failure again gets one silent
                                // retry before the popup.
                                retryCount = 0;
                            }
                        }
					}
				});
		} else {
			GameSession.handleIntMessage(messageItem);
		}
	}

	/**
	 * Linear search by room id; only the first match is updated, and counts for unknown ids are
	 * dropped. The onlineUsers value is stored as the tables count, which the adapter and click
	 * checks compare with 115.
	 */
	public void updateRoomOnlineCount(RoomsOnlineCountsItem count) {
		for (int i = 0; i < rooms.size(); i++) {
			RoomData room = rooms.get(i);
			if (room.getId() == count.roomId) {
				rooms.get(i).setTablesCount(count.onlineUsers);
				break;
			}
		}
	}

	/**
	 * Also refreshes the sub-header text; the caller shows the loading spinner that the count
	 * reply hides.
	 */
	public void reloadLobby() {
		ServerMessages.sendRoomsList();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ServerMessages.sendRoomsUsersCount();
			}
		}, 300);
		if (subHeaderText != null && GameState.getInstance().currentLobby != null) {
			subHeaderText.setText(String.format(getString(R.string.choose_room_lobby_info_text_name), GameState.getInstance().currentLobby.name));
		}
	}

	private SocketListener socketListener = new SocketListener() {

		@Override
		public void onUserDataChanged() {
			super.onUserDataChanged();
			updateHeaderMoney();
		}

		@Override
		public boolean handleMessage(SocketMessageItem messageItem) {
			super.handleMessage(messageItem);

			// Messages that arrive while another screen is current are consumed without action,
			// since this listener still returns true.
			if (SplashActivity.currentScreen == null || SplashActivity.currentScreen != SplashActivity.ScreenType.ROOM) {
				return true;
			}

			switch (messageItem.getGameType()) {
				case QUICK_PLAY:
					handleLobbyMessage(messageItem);
					break;

				case DIRECT_QUICKPLAY:
					DirectQuickPlay directQuickPlay = (DirectQuickPlay) ServerMessages.parseResponse(messageItem).getItem();
					// A valid side plus an audience payload stores table and side. It then feeds a
					// JOIN_AN_AUDIENCE message built from that payload back into this listener, so
					// entering goes through the case below. Otherwise the busy state and the side
					// are reset.
					if (directQuickPlay.getSide() != -1 && directQuickPlay.getJoinAnAudience() != null) {
						GameSession.setTableAndSide(directQuickPlay);
						SocketMessageItem socketMessageItem = new SocketMessageItem(2, GameMessageType.JOIN_AN_AUDIENCE.code, directQuickPlay.getJoinAnAudience());
						socketListener.handleMessage(socketMessageItem);
					} else {
						GameSession.clearBusy();
						GameSession.resetTableAndSide();
					}
					break;

				case PF_FIND_QUICKPLAY:
					GameSession.onTableJoined(messageItem);
					break;

				// A pending open-table payload from dialogCallback is sent here. With an active
				// round token, the client rejoins the friend's game, and the round state is
				// dropped when both turn and round are -1. The current lobby is rejoined last.
				case SEND_NICKNAME:
					SplashActivity.getInstance().hideLoading();
					if (pendingMessage != null) {
						ServerMessages.sendOpenTableNew(pendingMessage);
					}
					pendingMessage = null;

					if (RoundState.getToken() != null && RoundState.isActive()) {
						ServerMessages.sendGoToFriend(RoundState.getToken());
						// The empty branch keeps the round active when either turn or round is
						// known.
						if (RoundState.getTurn() != -1 || RoundState.getRound() != -1) {
						} else
							RoundState.setActive(false);
					}

					if (GameState.getInstance().currentLobby != null)
						ServerMessages.sendJoinLobby(String.valueOf(GameState.getInstance().currentLobby.id));
					break;

				case JOIN_AN_AUDIENCE:
					// While a quick play is busy, GameSession enters the table from this reply.
					if (GameSession.isBusy()) {
						GameSession.enterTable(getActivity(), messageItem);
					}

					// An active round with a known turn parses the table and opens it directly.
					if (RoundState.isActive() && RoundState.getTurn() != -1) {
						GameState.getInstance().currentTable = (TableStatuItem) ServerMessages.parseResponse(messageItem).getItem();
						Bundle bundle = new Bundle();
						bundle.putBoolean("isOpenTableFromLobby", true);
						SplashActivity.getInstance().goToTable(bundle);
					}

					// Joins whatever table GameState holds, which may be the one set just above or
					// one set earlier.
					if (GameState.getInstance().currentTable != null)
						ServerMessages.sendJoinTable(String.valueOf(GameState.getInstance().currentTable.tableId));
					break;

				case GET_ROOMS_USERS_COUNT:
					// Counts update the shared `rooms` in place, then the adapter is refreshed on
					// the UI thread. This also hides the spinner shown by refreshRooms.
					ArrayList<SocketResponseInnerItem> data = ServerMessages.parseResponse(messageItem).getArray();
					for (int i = 0; i < data.size(); i++) {
						updateRoomOnlineCount((RoomsOnlineCountsItem) data.get(i));
					}

					if (getActivity() != null)
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
                                if (isAdded() && getActivity() != null) {
                                    if (roomAdapter != null) {
                                        roomAdapter.setRooms(rooms);
                                        roomAdapter.notifyDataSetChanged();
                                    }
                                    SplashActivity.getInstance().hideLoading();
                                }
							}
						});
					break;

				case ENTER_ROOM:
					// Only while an entry is pending: a busy quick play continues in GameSession,
					// an active round joins as audience for its turn and ends the round when the
					// turn is -1, and otherwise the table list opens.
					GameState.getInstance().currentRoom = (RoomStatuInfo) ServerMessages.parseResponse(messageItem).getItem();
					if (roomEntryPending) {
						roomEntryPending = false;
						if (GameSession.isBusy()) {
							GameSession.onQuickPlayReady();
						} else if (RoundState.isActive()) {
							ServerMessages.sendJoinAudience(RoundState.getTurn());
							if (RoundState.getTurn() == -1) {
								RoundState.setActive(false);
							}
						} else {
							Bundle bundle = new Bundle();
							bundle.putBoolean("QuickPlay", GameSession.isBusy());
							SplashActivity.getInstance().goToTables(bundle);
						}
					}

					if (GameState.getInstance().currentRoom != null)
						ServerMessages.sendJoinRoom(String.valueOf(GameState.getInstance().currentRoom.roomId));
					break;

				case SEND_ROOMS:

					// A raw list whose elements the comparator casts to RoomData. A wrong element
					// type throws inside the try and is only printed. Sorting is by ascending id,
					// using comparisons instead of subtraction, so large ids cannot overflow.
					final ArrayList fetched = ServerMessages.parseResponse(messageItem).getArray();
					if (isAdded() && getActivity() != null) {
						if (fetched != null && fetched.size() > 0) {
							Fragment_Room.this.getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										Collections.sort(fetched, new Comparator<RoomData>() {
											@Override
											public int compare(RoomData o1, RoomData o2) {
												return o1.getId() < o2.getId() ? -1 : o1.getId() > o2.getId() ? 1 : 0;
											}
										});

										// setRooms swaps the fragment's `rooms` field to the
										// fetched list, so later count updates and clicks use it.
										// With no adapter yet, one is created and attached.
										if (roomAdapter != null) {
											roomAdapter.setRooms(fetched);
										}
										else {
											roomAdapter = new RoomAdapter(getActivity(), R.layout.item_choose_room_list, fetched);
											roomAdapter.setRooms(fetched);
											roomList.setAdapter(roomAdapter);
										}

										roomAdapter.notifyDataSetChanged();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
					}
					break;

				// TABLES

				case OPEN_TABLE_NEW:
					SplashActivity.getInstance().hideLoading();
					final OpenTableItem openTableItem = ((OpenTableItem) ServerMessages.parseResponse(messageItem).getItem());
					try {
						if (openTableItem != null && openTableItem.isDataOk) {
							// The table's value is five times the room bet, truncated to int; a
							// room bet of 200 gives 1000.
							int bet = (int) GameUtils.getRoomBet(openTableItem.roomId) * 5;

							GameState.getInstance().currentRoom = new RoomStatuInfo(openTableItem.roomId);
							GameState.getInstance().currentTable = new TableStatuItem(openTableItem.tableId, openTableItem.isPaired, openTableItem.isSingleTour, openTableItem.isAudienced, openTableItem.isIncreased, bet);
							Bundle bundle = new Bundle();
							bundle.putBoolean("isOpenTable", true);
							bundle.putBoolean("isOpenTableFromLobby", true);
							SplashActivity.getInstance().goToTable(bundle);
						} else {

							// Error codes "-1", "-2" and "-5" show the general warning. "-3" shows
							// the limit popup with false and "-6" with true. Any other code shows
							// nothing.
							int errMessageIndex = 0;

							String errMsg = openTableItem.errMsg;
							switch (errMsg) {
								case "-1":
									errMessageIndex = 0;
									break;
								case "-2":
									errMessageIndex = 1;
									break;
								case "-3":
									errMessageIndex = 2;
									break;
								case "-5":
									errMessageIndex = 3;
									break;
								case "-6":
									errMessageIndex = 4;
									break;
								default:
									errMessageIndex = -1;
									break;
							}

							switch (errMessageIndex) {
								case 0:
									GameUtils.showOpenTableWarning(getActivity(), getString(R.string.toast_warning_global), Fragment_Room.instance);
									break;
								case 1:
									GameUtils.showOpenTableWarning(getActivity(), getString(R.string.toast_warning_global), Fragment_Room.instance);
									break;
								case 2:
									GameUtils.showOpenTableLimit(false, getActivity(), Fragment_Room.instance);
									break;
								case 3:
									GameUtils.showOpenTableWarning(getActivity(), getString(R.string.toast_warning_global), Fragment_Room.instance);
									break;
								case 4:
									GameUtils.showOpenTableLimit(true, getActivity(), Fragment_Room.instance);
									break;
								default:
									break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				// Fills the base profile popup if one is open.
				case GET_PROFILE_DETAILS:
					ProfileItem profile = (ProfileItem) ServerMessages.parseResponse(messageItem).getItem();
					showProfile(profile);
					break;

				case SEND_SYSTEM_MESSAGE:
					final SystemMessageItem item = (SystemMessageItem) ServerMessages.parseResponse(messageItem).getItem();
					if(getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (isAdded() && getActivity() != null) {
									if(item != null) {
										GameUtils.showSystemMessage(getActivity(), item.message);
									}
								}
							}
						});
					}
					break;


				// Both failure types log the user out first, then show the server's message text.
				case LOGIN_FAILURE:
				case INVALID_LOGIN:
					final String message = ServerMessages.parseResponse(messageItem).getStringValue();
					if(getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (isAdded() && getActivity() != null) {
										SplashActivity.getInstance().logout();
										SplashActivity.getInstance().showMessagePopup(message, getActivity());
								}
							}
						});
					}
					break;

				case GO_TO_FRIEND:
					// Marks an entry as pending so that the ENTER_ROOM reply that follows performs
					// the navigation.
					roomEntryPending = true;
					SplashActivity.handleRoomJoin(messageItem);
					break;

			}
			return true;
		}
	};

	/**
	 * Unlocks the side drawer and shows the chat button. After 800 ms, if still attached, the
	 * button slides by the negative 40sdp dimension over 300 ms.
	 */
	private void setupDrawerAndChatButton() {

		if (SplashActivity.getInstance() != null && SplashActivity.getInstance().drawerLayout != null)
			SplashActivity.getInstance().drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

		chatButton.setVisibility(View.VISIBLE);

		friendsChatIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SplashActivity.getInstance().drawerLayout.openDrawer(Gravity.LEFT);
			}
		});

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isAdded()) {
					ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(chatButton, "translationX", new float[]{GameUtils.dpToPx(0), getResources().getDimensionPixelSize(R.dimen._minus40sdp)});
					objectAnimator.setDuration(300);
					objectAnimator.start();
				}
			}
		}, 800);
	}

	/**
	 * A count of 0 or below hides the badge; any positive count is shown as its number.
	 */
	public void showNewMessageCount(final int count) {
		SplashActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (count > 0) {
					newMessageText.setText(String.valueOf(count));
					newMessageLayout.setVisibility(View.VISIBLE);
				} else {
					newMessageLayout.setVisibility(View.GONE);
				}

			}
		});
	}

	/**
	 * Does nothing when the base class has no profile popup; otherwise the popup is updated on the
	 * UI thread while the fragment is attached.
	 */
	@Override
	public void showProfile(final ProfileItem profile) {
		if (this.profilePopup != null && getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isAdded() && getActivity() != null) {
						Fragment_Room.this.profilePopup.setProfile(profile);
					}
				}
			});
		}
	}

	/**
	 * Checked in order: a VIP room for a non-VIP user, then 115 or more tables, both giving the
	 * VIP alert, then money. With a bet of 500 and a multiplier of 10, a user holding 4000 gets
	 * the room-limit alert. Only when all checks pass is enter-room sent.
	 */
	private AdapterView.OnItemClickListener roomClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
			roomEntryPending = true;
			GameUtils.playClickSound();
			int errMessageIndex = -1;
			if (rooms.get(which).getVip() && !GameUtils.isVip()) {
				errMessageIndex = 1;
			} else if (rooms.get(which).getTablesCount() >= 115) {
				errMessageIndex = 1;
			} else if (rooms.get(which).getIntBet() * entranceMultiplier > GameUtils.getUserMoney()) {
				errMessageIndex = 0;
			}

			switch (errMessageIndex) {
				case 0:
					GameUtils.showAlert(getActivity(), getString(R.string.alert_title_for_room_limit), getString(R.string.alert_message_for_room_limit), getString(R.string.alert_ml), 0);
					break;
				case 1:
					GameUtils.showAlert(getActivity(), getString(R.string.alert_title_for_vip_room), getString(R.string.alert_message_for_vip_room), getString(R.string.alert_vip), 1);
					break;
				default:
					SplashActivity.getInstance().showLoading("L\u00fctfen bekleyiniz...");
					ServerMessages.sendEnterRoom(String.valueOf(rooms.get(which).getId()));
					break;
			}

		}
	};

	/**
	 * Reads the fragment's `rooms` field rather than the list given to the superclass. Replacing
	 * that field through setRooms changes what the list shows.
	 */
	private class RoomAdapter extends ArrayAdapter<RoomData> {

		private LayoutInflater inflater;

		RoomAdapter(Context context, int itemLayoutResourceId, List<RoomData> rooms) {
			super(context, itemLayoutResourceId, rooms);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return Fragment_Room.this.rooms != null ? Fragment_Room.this.rooms.size() : 0;
		}

		@Override
		public View getView(int position, View v, @NonNull ViewGroup parent) {
			RoomViewHolder holder = null;

			// New rows cache their child views in a holder stored as the tag; recycled rows reuse
			// it and skip the lookups.
			if (v == null) {
				v = inflater.inflate(R.layout.item_choose_room_list, parent, false);
				holder = new RoomViewHolder();
				holder.nameText = (CustomFontTextView) v.findViewById(R.id.chooseRoomListItemName);
				holder.betText = (CustomFontTextView) v.findViewById(R.id.chooseRoomListItemBet);
				holder.minValueText = (CustomFontTextView) v.findViewById(R.id.chooseRoomListItemMinValue);
				holder.onlineText = (CustomFontTextView) v.findViewById(R.id.chooseRoomListItemOnline);
				holder.vipIcon = (ImageView) v.findViewById(R.id.chooseRoomVipIcon);
				v.setTag(holder);
			} else {
				holder = (RoomViewHolder) v.getTag();
			}

			holder.nameText.setText(rooms.get(position).getName());
			holder.betText.setText(GameUtils.formatMoney(rooms.get(position).getBet()));
			// Minimum money shown uses the same bet times entranceMultiplier rule as the click
			// check.
			holder.minValueText.setText(GameUtils.formatMoney(rooms.get(position).getIntBet() * entranceMultiplier));
			try {
				// At 115 or more the row shows the fixed text in red; below that it shows the
				// count in black. Exceptions here are swallowed, so the row keeps its last text.
				if (rooms.get(position).getTablesCount() >= 115) {
					holder.onlineText.setText("Dolu");
					holder.onlineText.setTextColor(ContextCompat.getColor(SplashActivity.getInstance(), R.color.mynet_red));
				} else {
					holder.onlineText.setText(String.valueOf(rooms.get(position).getTablesCount()));
					holder.onlineText.setTextColor(Color.BLACK);
				}
			} catch (Exception e) {
			}

			// The VIP icon shows for VIP rooms and also for full rooms.
			if (!rooms.get(position).getVip() && rooms.get(position).getTablesCount() < 115) {
				holder.vipIcon.setVisibility(View.INVISIBLE);
			} else {
				holder.vipIcon.setVisibility(View.VISIBLE);
			}

			return v;
		}

		/**
		 * Replaces the field only when it is already non-null; a null field stays null and the
		 * list stays empty.
		 */
		public void setRooms(ArrayList<RoomData> newRooms) {
			if (Fragment_Room.this.rooms != null)
				Fragment_Room.this.rooms = newRooms;
			notifyDataSetChanged();
		}

	}

	/**
	 * Holds a row's views so getView can skip findViewById on recycled rows.
	 */
	static class RoomViewHolder {
		CustomFontTextView nameText;
		CustomFontTextView betText;
		CustomFontTextView minValueText;
		CustomFontTextView onlineText;
		ImageView vipIcon;
	}

}
