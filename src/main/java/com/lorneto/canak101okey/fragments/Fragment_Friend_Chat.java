package com.lorneto.canak101okey.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.listeners.ChatListener;
import com.lorneto.canak101okey.listeners.GameStateListener;
import com.lorneto.canak101okey.listeners.JoinListener;
import com.lorneto.canak101okey.listeners.TableListener;
import com.lorneto.canak101okey.models.ChatComing;
import com.lorneto.canak101okey.models.FacebookFriend;
import com.lorneto.canak101okey.sqllite.PrivateChatBlockList;
import com.lorneto.canak101okey.sqllite.PrivateChatHistory;
import com.lorneto.canak101okey.sqllite.PrivateChatList;
import com.lorneto.canak101okey.sqllite.Users;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.GameUtils;

import java.util.Arrays;
import java.util.List;

/**
 * The left drawer (tag "SOHBET_FRAGMENT"): tabs for the players in the hall, the friends and the
 * chats, and the open private chat in their place. It is the listener the tabs and the chat screen
 * report to (opening a chat, closing it, Facebook connect) and SplashActivity.chatListener, which
 * brings incoming private messages, friend list changes and chat list refreshes. Incoming messages
 * are stored here, and refreshUnreadBadge shows the number of unread ones on the chats tab and on
 * the screen underneath.
 */
public class Fragment_Friend_Chat extends Fragment implements ChatListener, GameStateListener, JoinListener, TableListener {

	private static final int TAB_HALL = 0;
	private static final int TAB_FRIENDS = 1;
	private static final int TAB_CHATS = 2;
	private static final String STATE_TAB = "tab";
	private static final String CHAT_TAG = "PRIVATE_CHAT";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private TextView[] tabs;
	private TextView unreadBadge;
	private int currentTab = TAB_HALL;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			currentTab = savedInstanceState.getInt(STATE_TAB, TAB_HALL);
		}
		SplashActivity.chatListener = this;
		Fragment_Salondakiler.chatManager = this;
		Fragment_Friends.friendsListener = this;
		Fragment_ChatsList.chatOpener = this;
		Fragment_Chat.controller = this;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_friend_chat, container, false);
		tabs = new TextView[]{
				(TextView) view.findViewById(R.id.friendChatTabHall),
				(TextView) view.findViewById(R.id.friendChatTabFriends),
				(TextView) view.findViewById(R.id.friendChatTabChats)};
		unreadBadge = (TextView) view.findViewById(R.id.friendChatUnread);

		for (int i = 0; i < tabs.length; i++) {
			final int tab = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(tab);
				}
			});
		}
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// After a restore the child fragment manager brings back the tab or chat that was shown.
		if (getChildFragmentManager().findFragmentById(R.id.friendChatContainer) == null) {
			showTab(currentTab);
		} else {
			markTab(currentTab);
		}
		refreshUnreadBadge();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_TAB, currentTab);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		if (SplashActivity.chatListener == this)
			SplashActivity.chatListener = null;
		if (Fragment_Salondakiler.chatManager == this)
			Fragment_Salondakiler.chatManager = null;
		if (Fragment_Friends.friendsListener == this)
			Fragment_Friends.friendsListener = null;
		if (Fragment_ChatsList.chatOpener == this)
			Fragment_ChatsList.chatOpener = null;
		if (Fragment_Chat.controller == this)
			Fragment_Chat.controller = null;
		super.onDestroy();
	}

	private void showTab(int tab) {
		if (!isAdded())
			return;
		currentTab = tab;
		Fragment fragment;
		if (tab == TAB_FRIENDS)
			fragment = Fragment_Friends.newInstance();
		else if (tab == TAB_CHATS)
			fragment = Fragment_ChatsList.newInstance();
		else
			fragment = Fragment_Salondakiler.newInstance();
		getChildFragmentManager().beginTransaction()
				.replace(R.id.friendChatContainer, fragment).commitAllowingStateLoss();
		markTab(tab);
	}

	private void markTab(int tab) {
		if (tabs == null)
			return;
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setBackgroundColor(Color.parseColor(i == tab ? "#1E2A24" : "#2E4A3A"));
			tabs[i].setTextColor(Color.parseColor(i == tab ? "#F2B01E" : "#FFFFFF"));
		}
	}

	/**
	 * The tab or chat in the container when its view is up, else null.
	 */
	private Fragment shownChild() {
		if (!isAdded())
			return null;
		Fragment child = getChildFragmentManager().findFragmentById(R.id.friendChatContainer);
		return child != null && child.isAdded() && child.getView() != null ? child : null;
	}

	private Fragment_Chat openChatFragment() {
		Fragment child = shownChild();
		return child instanceof Fragment_Chat && child.isResumed() ? (Fragment_Chat) child : null;
	}

	/**
	 * Opens the private chat with this player, e.g. from a profile at the game table: the same
	 * records and checks as a tap in the chats tab, shown as online.
	 */
	public void openChat(String fuid, String name) {
		if (fuid == null || !isAdded() || !GameUtils.isLoggedIn())
			return;
		if (name == null)
			name = "";
		String myFuid = InitialTask.initialData.data.userInfo.fuid;
		String myName = InitialTask.initialData.data.userInfo.name;
		try {
			if (PrivateChatBlockList.findByFriendAndMe(fuid, myFuid) != null) {
				Toast.makeText(getActivity(), "Engelli biriyle konuşma başlatamazsınız.", Toast.LENGTH_SHORT).show();
				return;
			}
			PrivateChatList chat = findOrCreateChat(fuid, name, myFuid);
			if (chat.getId() == null)
				return;
			PrivateChatHistory.markReadByChat(chat.getId());

			FacebookFriend friend = GameUtils.findFriend(fuid, SplashActivity.getInstance().facebookFriends);
			if (friend == null)
				friend = GameUtils.findFriend(fuid, GameState.getInstance().facebookFriends);
			int isVip = friend != null ? friend.getIsVip() : 0;

			onPlayerJoined(shortName(name), fuid, isVip, myFuid, myName, chat.getId(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private PrivateChatList findOrCreateChat(String fuid, String name, String myFuid) {
		PrivateChatList chat = PrivateChatList.findByFriendAndMe(fuid, myFuid);
		if (chat == null) {
			if (Users.findByFuid(fuid) == null)
				new Users(name, fuid).save();
			chat = new PrivateChatList(myFuid, fuid);
			chat.save();
		}
		return chat;
	}

	/**
	 * "Ali Veli Kaya" becomes "Ali V."; a one-word name stays as it is.
	 */
	private static String shortName(String name) {
		String[] words = name.split(" ");
		if (words.length > 1 && words[1].length() > 0)
			return words[0] + " " + words[1].substring(0, 1).toUpperCase() + ".";
		return name;
	}

	/**
	 * Sums the unread messages of all chats, leaving out blocked users, and shows the number on the
	 * chats tab and on the menu, lobby, room or table screen that is up. The game screen has no badge.
	 */
	public void refreshUnreadBadge() {
		final int count = countUnread();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (unreadBadge == null)
					return;
				if (count > 0) {
					unreadBadge.setText(String.valueOf(count));
					unreadBadge.setVisibility(View.VISIBLE);
				} else {
					unreadBadge.setVisibility(View.GONE);
				}
			}
		});

		SplashActivity activity = SplashActivity.getInstance();
		if (activity == null)
			return;
		Fragment menu = activity.findFragment("MAIN_FRAGMENT");
		if (menu instanceof Fragment_MainMenu && menu.getView() != null)
			((Fragment_MainMenu) menu).showUnreadCount(count);
		Fragment lobby = activity.findFragment("LOBBY_FRAGMENT");
		if (lobby instanceof Fragment_Lobby && lobby.getView() != null)
			((Fragment_Lobby) lobby).updateNewMessageCount(count);
		Fragment room = activity.findFragment("ROOM_FRAGMENT");
		if (room instanceof Fragment_Room && room.getView() != null)
			((Fragment_Room) room).showNewMessageCount(count);
		Fragment table = activity.findFragment("TABLE_FRAGMENT");
		if (table instanceof Fragment_Table && table.getView() != null)
			((Fragment_Table) table).setNewMessageCount(count);
	}

	private int countUnread() {
		if (!GameUtils.isLoggedIn())
			return 0;
		String myFuid = InitialTask.initialData.data.userInfo.fuid;
		int count = 0;
		try {
			List<PrivateChatList> chats = PrivateChatList.findByMe(myFuid);
			for (PrivateChatList chat : chats) {
				if (PrivateChatBlockList.findByFriendAndMe(chat.friendId, myFuid) == null)
					count += PrivateChatHistory.countUnreadByChat(chat.getId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Stores a private message. A blocked sender's message is dropped. When the sender's chat is
	 * open, the chat screen stores it and it counts as read; otherwise it is stored as unread, and
	 * an open chat with someone else shows it in its banner.
	 */
	private void receiveChat(ChatComing chatComing) {
		if (chatComing == null || chatComing.getFuid() == null || !GameUtils.isLoggedIn())
			return;
		String myFuid = InitialTask.initialData.data.userInfo.fuid;
		String fuid = chatComing.getFuid();
		try {
			if (PrivateChatBlockList.findByFriendAndMe(fuid, myFuid) != null)
				return;
			PrivateChatList chat = findOrCreateChat(fuid, chatComing.getSenderName(), myFuid);
			if (chat.getId() == null)
				return;

			Fragment_Chat openChat = openChatFragment();
			if (openChat != null && fuid.equals(openChat.getFuid())) {
				openChat.saveIncomingMessage(chatComing);
				openChat.clearHistory();
			} else {
				new PrivateChatHistory(chat.getId(), fuid, myFuid, chatComing.getMsg()).save();
				if (openChat != null)
					openChat.queueNotification(chatComing);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		refreshChats();
	}

	// region ChatListener

	@Override
	public void onChatComing(final ChatComing chatComing) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				receiveChat(chatComing);
			}
		});
	}

	/**
	 * Also ChatListener.onStart: the menu and the lobby call it on resume, after emptying the hall
	 * list, so the hall tab is loaded again.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Fragment child = shownChild();
		if (child instanceof Fragment_Salondakiler)
			((Fragment_Salondakiler) child).loadFriends();
		refreshUnreadBadge();
	}

	/**
	 * The hall users, the friends or their online states changed; may come from a socket thread.
	 */
	@Override
	public void onFriendsUpdated() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Fragment child = shownChild();
				if (child instanceof Fragment_Salondakiler)
					((Fragment_Salondakiler) child).loadFriends();
				else if (child instanceof Fragment_Friends)
					((Fragment_Friends) child).loadFriends();
				else if (child instanceof Fragment_ChatsList)
					((Fragment_ChatsList) child).loadChatList();
				else if (child instanceof Fragment_Chat)
					((Fragment_Chat) child).refreshOnlineStatus();
			}
		});
	}

	@Override
	public void refreshChats() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Fragment child = shownChild();
				if (child instanceof Fragment_ChatsList)
					((Fragment_ChatsList) child).loadChatList();
				refreshUnreadBadge();
			}
		});
	}

	@Override
	public void onMessage(String username) {
	}

	@Override
	public void onRoomJoined(String roomName, String gameType, int perRound, String roomID, String roomType, Long minMoney, int gameMode) {
	}

	@Override
	public void setConnected(boolean connected) {
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onNotice(String message) {
	}

	@Override
	public void onReady() {
	}

	@Override
	public void onClose() {
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onReset() {
	}

	// endregion

	// region listeners of the tabs and the chat screen

	/**
	 * Opens a chat (from the hall, friends or chats tab, a chat banner, or openChat). The
	 * parameter names of the three interfaces differ; the callers pass these values.
	 */
	@Override
	public void onPlayerJoined(String friendName, String fuid, int isVip, String myFuid, String myName, Long chatId, int isOnline) {
		if (chatId == null || !isAdded())
			return;
		Fragment_Chat chat = Fragment_Chat.newInstance(friendName, fuid, isVip, myFuid, myName, chatId, isOnline);
		getChildFragmentManager().beginTransaction()
				.replace(R.id.friendChatContainer, chat, CHAT_TAG).commitAllowingStateLoss();
		refreshUnreadBadge();
	}

	/**
	 * The chat screen was closed: back to the tab it was opened from.
	 */
	@Override
	public void onFinish() {
		showTab(currentTab);
		refreshUnreadBadge();
	}

	/**
	 * The friends tab's Facebook connect button: the Facebook login, which SplashActivity's login
	 * callback carries on.
	 */
	@Override
	public void onGameEnd() {
		if (getActivity() == null)
			return;
		if (SplashActivity.getInstance() != null && SplashActivity.getInstance().drawerLayout != null)
			SplashActivity.getInstance().drawerLayout.closeDrawers();
		LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile", "user_friends"));
	}

	// endregion
}
