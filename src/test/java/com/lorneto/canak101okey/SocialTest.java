package com.lorneto.canak101okey;

import static com.lorneto.canak101okey.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorneto.canak101okey.fragments.Fragment_Chat;
import com.lorneto.canak101okey.fragments.Fragment_ChatsList;
import com.lorneto.canak101okey.fragments.Fragment_Salondakiler;
import com.lorneto.canak101okey.models.Lobby;
import com.lorneto.canak101okey.sqllite.PrivateChatHistory;
import com.lorneto.canak101okey.sqllite.PrivateChatList;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.utility.GameState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** The left drawer's players in the hall, friends and requests, private chat. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

	@Before
	public void allowInvitations() {
		GameState.getInstance().invitationsEnabled = true;
		GameState.getInstance().ignoredInvitations = null;
	}

	@Test
	public void hallPlayersComeInPagesAndRefresh() throws IOException {
		for (int i = 0; i < 20; i++)
			new Other("3001" + (10 + i)).inLobby(1);
		SplashActivity activity = enterLobbyOne();
		View drawer = openDrawer(activity, "ROOM_FRAGMENT");
		waitFor("first page", () -> hallRows(drawer) == 15);

		ListView list = (ListView) drawer.findViewById(R.id.lv);
		list.setSelection(14);
		int everyone = activity.facebookFriends.size();
		waitFor("next page", () -> hallRows(drawer) == everyone);

		new Other("300131").inLobby(1);
		Fragment_Salondakiler hall = (Fragment_Salondakiler) child(activity);
		hall.onRefresh();
		waitFor("refreshed list", () -> activity.facebookFriends.size() == everyone + 1 && hallRows(drawer) == 15);
	}

	@Test
	public void friendRequestMakesAnOnlineFriendAndInvitationShowsItsDialog() throws IOException {
		SplashActivity activity = enterLobbyOne();
		String me = InitialTask.initialData.data.userInfo.fuid;
		Other ayse = new Other("300201").inLobby(1).withManager();

		ayse.manager("{\"c\":122,\"fName\":\"Ayşe\",\"fuid\":\"" + me + "\"}");
		waitFor("friend request", () -> dialogMessage() != null && dialogMessage().contains("Misafir300201"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		View drawer = openDrawer(activity, "ROOM_FRAGMENT");
		drawer.findViewById(R.id.friendChatTabFriends).performClick();
		waitFor("online friend", () -> rowText(drawer, R.id.name).equals("Misafir300201") && rowImage(drawer, R.id.uc_nokta) == R.drawable.active);
		assertEquals(View.VISIBLE, ((ListView) drawer.findViewById(R.id.lv)).getChildAt(0).findViewById(R.id.llFriendCikar).getVisibility());

		ayse.game(44, "7;" + me);
		waitFor("invitation", () -> dialogMessage() != null && dialogMessage().equals(activity.getString(R.string.alert_message_for_invitation, "Misafir300201")));
	}

	@Test
	public void privateChatIsReceivedStoredListedAndAnswered() throws IOException {
		SplashActivity activity = AppRun.loginAsGuest();
		String me = InitialTask.initialData.data.userInfo.fuid;
		Other ayse = new Other("300301").withManager();
		ayse.manager(chat(me, "Merhaba"));

		View drawer = openDrawer(activity, "MAIN_FRAGMENT");
		drawer.findViewById(R.id.friendChatTabChats).performClick();
		waitFor("chat row", () -> child(activity) instanceof Fragment_ChatsList && rowText(drawer, R.id.mtvUserML).equals("Merhaba"));
		assertEquals("Misafir300301", rowText(drawer, R.id.name));

		ListView list = (ListView) drawer.findViewById(R.id.lv);
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitFor("chat screen", () -> child(activity) instanceof Fragment_Chat && child(activity).isResumed());
		((TextView) drawer.findViewById(R.id.etMsg)).setText("Selam");
		drawer.findViewById(R.id.send).performClick();
		waitFor("answer delivered", () -> ayse.received().contains("\"msg\":\"Selam\""));
		ListView messages = (ListView) drawer.findViewById(R.id.lvMessages);
		waitFor("delivered tick", () -> messages.getChildCount() == 2 && sentIcon(messages) == R.drawable.tick);
	}

	@Test
	public void blockedUsersMessageIsNotShown() throws IOException {
		SplashActivity activity = AppRun.loginAsGuest();
		String me = InitialTask.initialData.data.userInfo.fuid;
		Other ayse = new Other("300401").withManager();
		ayse.manager(chat(me, "Merhaba"));
		View drawer = openDrawer(activity, "MAIN_FRAGMENT");
		drawer.findViewById(R.id.friendChatTabChats).performClick();
		waitFor("chat row", () -> child(activity) instanceof Fragment_ChatsList && rowText(drawer, R.id.name).equals("Misafir300401"));

		ListView list = (ListView) drawer.findViewById(R.id.lv);
		// The row's buttons carry their position as id once bound.
		actionsButton(list.getChildAt(0)).performClick();
		((ViewGroup) list.getChildAt(0).findViewById(R.id.llEngelle)).getChildAt(0).performClick();
		ayse.manager(chat(me, "Tekrar"));
		waitFor("second message handled", () -> ayse.received().split("\"c\":105").length == 3);
		new Other("300402").withManager().manager(chat(me, "Selam"));

		waitFor("other chat row", () -> list.getAdapter().getCount() == 2);
		assertEquals("Selam", rowText(drawer, R.id.mtvUserML));
		assertEquals(1, PrivateChatHistory.findByChat(PrivateChatList.findByFriendAndMe("300401", me).getId()).size());
		assertEquals("1", ((TextView) drawer.findViewById(R.id.friendChatUnread)).getText().toString());
	}

	@Test
	public void unreadCountsClearWhenTheChatIsRead() throws IOException {
		SplashActivity activity = AppRun.loginAsGuest();
		String me = InitialTask.initialData.data.userInfo.fuid;
		Other ayse = new Other("300451").withManager();
		ayse.manager(chat(me, "Merhaba"));
		ayse.manager(chat(me, "Orada misin?"));
		View menu = activity.findFragment("MAIN_FRAGMENT").getView();
		View drawer = openDrawer(activity, "MAIN_FRAGMENT");
		TextView tabBadge = (TextView) drawer.findViewById(R.id.friendChatUnread);
		waitFor("unread badges", () -> tabBadge.getText().toString().equals("2") && ((TextView) menu.findViewById(R.id.mtvNewMessage)).getText().toString().equals("2"));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.flNewMessage).getVisibility());

		drawer.findViewById(R.id.friendChatTabChats).performClick();
		waitFor("row badge", () -> child(activity) instanceof Fragment_ChatsList && rowText(drawer, R.id.mtvNewMessage).equals("2"));
		ListView list = (ListView) drawer.findViewById(R.id.lv);
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitFor("badges cleared", () -> tabBadge.getVisibility() == View.GONE && menu.findViewById(R.id.flNewMessage).getVisibility() == View.GONE);
		assertEquals(0, PrivateChatHistory.countUnreadByChat(PrivateChatList.findByFriendAndMe("300451", me).getId()));
	}

	@Test
	public void managerFriendRequestAndFriendsTableReachTheirDialogs() {
		SplashActivity activity = AppRun.loginAsGuest();
		String me = InitialTask.initialData.data.userInfo.fuid;
		waitFor("manager connection", () -> AppRun.server().isManagerConnected(me));

		assertTrue(AppRun.server().pushManagerCommand(me, "{\"rc\":0,\"c\":122,\"fuid\":\"300501\",\"fName\":\"Ayşe\"}"));
		waitFor("friend request", () -> activity.getString(R.string.alert_message_for_friendship, "Ayşe").equals(dialogMessage()));
		AlertDialog request = ShadowAlertDialog.getLatestAlertDialog();

		// A newer request takes the place of the one on screen.
		assertTrue(AppRun.server().pushManagerCommand(me, "{\"rc\":0,\"c\":107,\"fuid\":\"300501\",\"fName\":\"Ayşe\",\"lid\":1,\"rid\":1,\"tid\":5}"));
		waitFor("friend's table", () -> activity.getString(R.string.alert_message_for_invitation, "Ayşe").equals(dialogMessage()));
		assertFalse(request.isShowing());
	}

	@Test
	public void anotherSendersMessageDuringAChatShowsInTheBannerAndOpensItsChat() throws IOException {
		SplashActivity activity = AppRun.loginAsGuest();
		String me = InitialTask.initialData.data.userInfo.fuid;
		new Other("300701").withManager().manager(chat(me, "Merhaba"));
		View drawer = openDrawer(activity, "MAIN_FRAGMENT");
		drawer.findViewById(R.id.friendChatTabChats).performClick();
		waitFor("chat row", () -> child(activity) instanceof Fragment_ChatsList && rowText(drawer, R.id.name).equals("Misafir300701"));
		ListView list = (ListView) drawer.findViewById(R.id.lv);
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitFor("chat screen", () -> child(activity) instanceof Fragment_Chat && child(activity).isResumed());

		new Other("300702").withManager().manager(chat(me, "Selam"));
		android.widget.FrameLayout banner = (android.widget.FrameLayout) drawer.findViewById(R.id.flChatNotification);
		waitFor("banner", () -> banner.getChildCount() == 1);
		assertEquals(1, PrivateChatHistory.countUnreadByChat(PrivateChatList.findByFriendAndMe("300702", me).getId()));
		banner.getChildAt(0).performClick();
		waitFor("other chat", () -> child(activity) instanceof Fragment_Chat && "300702".equals(((Fragment_Chat) child(activity)).getFuid()));
		assertEquals(0, PrivateChatHistory.countUnreadByChat(PrivateChatList.findByFriendAndMe("300702", me).getId()));
	}

	@Test
	public void anIgnoredInviterDoesNotHoldBackLaterRequests() {
		SplashActivity activity = AppRun.loginAsGuest();
		String me = InitialTask.initialData.data.userInfo.fuid;
		waitFor("manager connection", () -> AppRun.server().isManagerConnected(me));
		String invitation = "{\"rc\":0,\"c\":107,\"fuid\":\"300601\",\"fName\":\"Ayşe\",\"lid\":1,\"rid\":1,\"tid\":5}";

		AppRun.server().pushManagerCommand(me, invitation);
		waitFor("invitation", () -> activity.getString(R.string.alert_message_for_invitation, "Ayşe").equals(dialogMessage()));
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		((android.widget.CheckBox) first.findViewById(R.id.checkbox)).setChecked(true);
		first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor("invitation closed", () -> dialogMessage() == null);

		AppRun.server().pushManagerCommand(me, invitation);
		AppRun.server().pushManagerCommand(me, "{\"rc\":0,\"c\":122,\"fuid\":\"300602\",\"fName\":\"Fatma\"}");
		waitFor("friend request", () -> activity.getString(R.string.alert_message_for_friendship, "Fatma").equals(dialogMessage()));
	}

	private static String chat(String to, String text) {
		return "{\"c\":106,\"msg\":\"" + text + "\",\"receiver\":\"" + to + "\",\"mid\":" + System.nanoTime() + "}";
	}

	private static SplashActivity enterLobbyOne() {
		SplashActivity activity = AppRun.loginAsGuest();
		activity.findFragment("MAIN_FRAGMENT").getView().findViewById(R.id.landingChooseLobby).performClick();
		waitFor("lobby screen", () -> activity.findFragment("LOBBY_FRAGMENT") != null && activity.findFragment("LOBBY_FRAGMENT").isResumed());
		ListView lobbies = (ListView) activity.findFragment("LOBBY_FRAGMENT").getView().findViewById(R.id.chooseLobbyList);
		waitFor("lobbies", () -> lobbies.getAdapter() != null && lobbies.getAdapter().getCount() > 0);
		int position = 0;
		while (((Lobby) lobbies.getAdapter().getItem(position)).id != 1)
			position++;
		lobbies.performItemClick(null, position, 0);
		waitFor("room screen", () -> activity.findFragment("ROOM_FRAGMENT") != null && activity.findFragment("ROOM_FRAGMENT").isResumed());
		return activity;
	}

	/** Taps the screen's drawer button; the drawer's fragment view. */
	private static View openDrawer(SplashActivity activity, String screenTag) {
		activity.findFragment(screenTag).getView().findViewById(R.id.ivFriendsChatOpen).performClick();
		waitFor("drawer", () -> activity.findFragment("SOHBET_FRAGMENT") != null && child(activity) != null && child(activity).isResumed());
		return activity.findFragment("SOHBET_FRAGMENT").getView();
	}

	private static Fragment child(SplashActivity activity) {
		return activity.findFragment("SOHBET_FRAGMENT").getChildFragmentManager().findFragmentById(R.id.friendChatContainer);
	}

	private static int hallRows(View drawer) {
		ListView list = (ListView) drawer.findViewById(R.id.lv);
		return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	private static String rowText(View drawer, int id) {
		ListView list = (ListView) drawer.findViewById(R.id.lv);
		if (list == null || list.getChildCount() == 0)
			return "";
		return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
	}

	private static int rowImage(View drawer, int id) {
		ListView list = (ListView) drawer.findViewById(R.id.lv);
		if (list == null || list.getChildCount() == 0)
			return 0;
		return shadowOf(((android.widget.ImageView) list.getChildAt(0).findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static int sentIcon(ListView messages) {
		for (int i = 0; i < messages.getChildCount(); i++) {
			View status = messages.getChildAt(i).findViewById(R.id.ivSended);
			if (status != null)
				return shadowOf(((android.widget.ImageView) status).getDrawable()).getCreatedFromResId();
		}
		return 0;
	}

	private static View actionsButton(View view) {
		if (view instanceof android.widget.Button)
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View button = actionsButton(((ViewGroup) view).getChildAt(i));
			if (button != null)
				return button;
		}
		return null;
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
	}

	/** Another player on its own sockets to the stand-in. */
	static final class Other {
		final String fuid;
		Socket game;
		Socket manager;
		final StringBuffer received = new StringBuffer();

		Other(String fuid) {
			this.fuid = fuid;
		}

		Other inLobby(int lobbyId) throws IOException {
			game = connect(AppRun.server().getGamePort());
			game(42, lobbyId + ";" + fuid + ";x");
			waitFor("other's game login", () -> AppRun.server().isGameConnected(fuid));
			return this;
		}

		Other withManager() throws IOException {
			manager = connect(AppRun.server().getManagerPort());
			manager("{\"c\":0,\"fuid\":\"" + fuid + "\"}");
			waitFor("other's manager", () -> AppRun.server().isManagerConnected(fuid));
			return this;
		}

		void game(int type, String value) throws IOException {
			write(game, "<messages><enc-sck-id>2</enc-sck-id><enc-sck-type>" + type + "</enc-sck-type><enc-sck-str>" + value + "</enc-sck-str></messages>");
		}

		void manager(String json) throws IOException {
			write(manager, json + "\u0000");
		}

		String received() {
			return received.toString();
		}

		private static void write(Socket socket, String text) throws IOException {
			socket.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
			socket.getOutputStream().flush();
		}

		private Socket connect(int port) throws IOException {
			Socket socket = new Socket(InetAddress.getLoopbackAddress(), port);
			Thread reader = new Thread(() -> {
				try {
					InputStream in = socket.getInputStream();
					byte[] b = new byte[4096];
					int n;
					while ((n = in.read(b)) >= 0)
						received.append(new String(b, 0, n, StandardCharsets.UTF_8));
				} catch (IOException e) {
					// the test is over
				}
			});
			reader.setDaemon(true);
			reader.start();
			return socket;
		}
	}
}
