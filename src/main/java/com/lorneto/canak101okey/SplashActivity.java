/*
 * Runs login, screen navigation, the friends and chat drawer, manager notifications, billing and
 * the time bonus from one activity instance, which other classes reach through the static
 * getInstance. A guest, Facebook or Google Play login starts an InitialTask, whose callbacks
 * report success, a ban, an error with a retry, or a required update. Screens are fragments that
 * showScreen swaps into contentFrame under tags; findFragment, onBackPressed and the back-stack
 * pops rely on those same tags. onMessageReceived parses each manager command's JSON with Gson and
 * updates InitialTask.initialData, GameState, the online friend ids or the chat listener. Most UI
 * work is posted with runOnUiThread, so socket and task threads can call these methods directly.
 */
package com.lorneto.canak101okey;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.gson.Gson;
import com.lorneto.canak101okey.fragments.Fragment_Bests;
import com.lorneto.canak101okey.fragments.Fragment_Friend_Chat;
import com.lorneto.canak101okey.fragments.Fragment_Game;
import com.lorneto.canak101okey.fragments.Fragment_Lobby;
import com.lorneto.canak101okey.fragments.Fragment_MainMenu;
import com.lorneto.canak101okey.fragments.Fragment_Room;
import com.lorneto.canak101okey.fragments.Fragment_Table;
import com.lorneto.canak101okey.game.GameSession;
import com.lorneto.canak101okey.customviews.MessageBar;
import com.lorneto.canak101okey.listeners.ChatListener;
import com.lorneto.canak101okey.models.Authorize;
import com.lorneto.canak101okey.models.CHAT_STATUS;
import com.lorneto.canak101okey.models.ChatComing;
import com.lorneto.canak101okey.models.FacebookFriend;
import com.lorneto.canak101okey.models.FriendItem;
import com.lorneto.canak101okey.models.GIFT_BONUS;
import com.lorneto.canak101okey.models.InitialDataItem;
import com.lorneto.canak101okey.models.MessageType;
import com.lorneto.canak101okey.models.ManagerListener;
import com.lorneto.canak101okey.models.SOCIAL_ACTIVATE_FRIEND;
import com.lorneto.canak101okey.models.SOCIAL_GET_ACTIVE_FRIENDS;
import com.lorneto.canak101okey.models.SocketMessageItem;
import com.lorneto.canak101okey.models.SocketResponseInnerItem;
import com.lorneto.canak101okey.models.UpdateNotification;
import com.lorneto.canak101okey.models.VerifyResponse;
import com.lorneto.canak101okey.popup.MessagePopup;
import com.lorneto.canak101okey.popup.PopupListener;
import com.lorneto.canak101okey.popup.PopupPurchase;
import com.lorneto.canak101okey.popup.RetryPopup;
import com.lorneto.canak101okey.socket.ServerMessages;
import com.lorneto.canak101okey.socket.SocketManager;
import com.lorneto.canak101okey.sqllite.PrivateChatHistory;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.tasks.VerifyTask;
import com.lorneto.canak101okey.utility.ConnectionMonitor;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.GameMessageType;
import com.lorneto.canak101okey.utility.GameUtils;
import com.lorneto.canak101okey.utility.InterstitialAdManager;
import com.lorneto.canak101okey.utility.RequestDialogManager;
import com.lorneto.canak101okey.utility.SessionPreferences;
import com.lorneto.canak101okey.utility.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The launcher and the only activity: shows the login choice, starts InitialTask, and hosts every
 * screen fragment in its content frame and the friends and chat drawer on the left.
 */
public class SplashActivity extends FragmentActivity implements InitialTask.InitialCallback, ManagerListener {

	private static final String logTag = "SplashActivity";

	/**
	 * Marks which screen is in front; onBackPressed checks currentScreen for GAME to decide
	 * whether the game fragment handles back.
	 */
	public enum ScreenType {
		MENU, LOBBY, ROOM, TABLE, GAME, TOPLIST
	}

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to that activity, so a
	 * newer instance is not wiped by an older one's destruction. The volatile field lets the bonus
	 * timer thread see the value the UI thread wrote.
	 */
	private static volatile SplashActivity instance;

	public static ScreenType currentScreen;
	public static ChatListener chatListener;
	/**
	 * Set by fetchFriendsUnion; until then an online-status change only tells the chat listener,
	 * without building the merged list.
	 */
	public static boolean friendsLoaded;
	/**
	 * Fuids the manager reported active: a SOCIAL_GET_ACTIVE_FRIENDS answer replaces the whole
	 * list, and SOCIAL_ACTIVATE_FRIEND appends one id.
	 */
	public static ArrayList<String> onlineFriendIds = new ArrayList<>();

	/**
	 * Static, so startTimeBonus and cancelBonusTimer share one countdown whatever activity
	 * instance is current.
	 */
	private static Timer bonusTimer;

	public SessionPreferences preferences;
	/**
	 * Copy-on-write, so the loop in NetworkChangeReceiver runs over a snapshot and the list may
	 * change meanwhile without a ConcurrentModificationException.
	 */
	public List<NetworkChangeReceiver.NetworkChangeListener> networkListeners = new CopyOnWriteArrayList<>();
	public Timer refreshTimer;
	/**
	 * Each run sends ServerMessages.sendCcu; the CCU answer in onMessageReceived stores the count
	 * and refreshes the main menu.
	 */
	public TimerTask refreshTask;
	public DrawerLayout drawerLayout;
	public GoogleApiClient googleApiClient;
	public long loginStartTime;
	public List<FacebookFriend> facebookFriends = new CopyOnWriteArrayList<>();
	/**
	 * Game-server friends from the latest GET_FRIENDS answer, replaced on each answer and merged
	 * into GameState's Facebook list by fetchFriendsUnion.
	 */
	private List<FacebookFriend> buddies = new ArrayList<>();
	public int pendingCount;
	public IabHelper billingHelper;
	public Inventory inventory;
	/**
	 * Created in setupBilling and handed to every launchPurchase flow; it sends the purchase to
	 * the server for verification and consumes it once verified.
	 */
	public IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener;
	public GIFT_BONUS giftBonus;
	public Dialog loadingOverlay;

	private CallbackManager callbackManager;
	private ProgressDialog progressDialog;
	private View loginPanel;
	private MessageBar messageBar;
	private NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
	/**
	 * Remembered so the retry offered by onError repeats the kind of login the user last chose.
	 */
	private boolean lastLoginGuest = true;
	private boolean lastLoginGooglePlay;

	/**
	 * Returns null before onCreate and after onDestroy; NetworkChangeReceiver and the bonus timer
	 * check for that.
	 */
	public static SplashActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before anything else so the callbacks registered below can already find this
		// activity through getInstance.
		instance = this;
		preferences = new SessionPreferences(this);
		loginStartTime = System.currentTimeMillis();

		setContentView(R.layout.activity_splash);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		// Locked closed so the user cannot swipe the friends drawer open; openPrivateChat still
		// opens it from code.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		loginPanel = findViewById(R.id.loginPanel);

		// A notification tap carries the push id; PushHandler replays it once the menu is up.
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getString(preferences.pidKey) != null) {
			preferences.saveString(preferences.pidKey, extras.getString(preferences.pidKey));
			preferences.saveBoolean(preferences.pushStateKey, true);
		}

		// Paired with unregisterReceiver in onDestroy, so network changes reach
		// NetworkChangeReceiver only while this activity exists.
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		InterstitialAdManager.getInstance().init(this);
		InterstitialAdManager.getInstance().createAd();

		refreshTask = new TimerTask() {
			@Override
			public void run() {
				ServerMessages.sendCcu();
			}
		};

		// Facebook's login answer returns through onActivityResult, which hands it to this
		// callbackManager.
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				AccessToken token = result.getAccessToken();
				// The Facebook user id and a value signed from it and the device id are stored
				// before startLogin(false) starts the non-guest InitialTask.
				preferences.saveString(preferences.fuIdKey, token.getUserId());
				preferences.saveString(preferences.hashKey, Utils.signParams(token.getUserId(), Utils.getDeviceId(SplashActivity.this)));
				GameState.getInstance().facebookConnected = true;
				GameState.getInstance().facebookLinked = true;
				startLogin(false);
			}

			@Override
			public void onCancel() {
				// Cancelling only hides the spinner; the login panel stays up for another choice.
				hideProgress();
			}

			@Override
			public void onError(FacebookException error) {
				hideProgress();
				showMessagePopup(getString(R.string.login_failed), SplashActivity.this);
			}
		});

		findViewById(R.id.loginGuest).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLogin(true);
			}
		});
		findViewById(R.id.loginFacebook).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgress(getString(R.string.logging_in));
				LoginManager.getInstance().logInWithReadPermissions(SplashActivity.this, Arrays.asList("public_profile", "user_friends"));
			}
		});
		findViewById(R.id.loginGooglePlay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginWithGooglePlay();
			}
		});
	}

	/**
	 * Builds and connects a new GoogleApiClient on each call. Only onConnected moves on to
	 * loginAsGooglePlayer; a failure hides the progress and shows the login error, and a
	 * suspension is ignored.
	 */
	private void loginWithGooglePlay() {
		lastLoginGooglePlay = true;
		showProgress(getString(R.string.logging_in));
		googleApiClient = new GoogleApiClient.Builder(this).addApi(Games.API)
				.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
					@Override
					public void onConnected(Bundle bundle) {
						preferences.saveBoolean(preferences.settingGooglePlayLoginKey, true);
						loginAsGooglePlayer();
					}

					@Override
					public void onConnectionSuspended(int cause) {
					}
				})
				.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
					@Override
					public void onConnectionFailed(ConnectionResult result) {
						hideProgress();
						showMessagePopup(getString(R.string.login_failed), SplashActivity.this);
					}
				}).build();
		googleApiClient.connect();
	}

	private void loginAsGooglePlayer() {
		// Must run after onConnected, because getCurrentPlayer needs a connected client; the
		// player is passed with guest set to false.
		new InitialTask(this, this, Games.Players.getCurrentPlayer(googleApiClient), false).execute();
	}

	/**
	 * Guest and Facebook logins both pass through here with no player; the flags set here let
	 * onError retry the same way.
	 */
	private void startLogin(boolean guest) {
		lastLoginGuest = guest;
		lastLoginGooglePlay = false;
		showProgress(getString(R.string.logging_in));
		new InitialTask(this, this, null, guest).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Billing sees the result first; when IabHelper claims it as its purchase request,
		// Facebook's callback manager is not consulted.
		if (billingHelper != null && billingHelper.handleActivityResult(requestCode, resultCode, data))
			return;
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The saved flag records only that request 1 got an answer; grantResults are not examined
		// here.
		if (requestCode == 1)
			preferences.saveBoolean("Permission", true);
	}

	@Override
	public void onBackPressed() {
		if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START);
			return;
		}
		Fragment_Game game = (Fragment_Game) findFragment("GAME_FRAGMENT");
		if (game != null && currentScreen == ScreenType.GAME) {
			game.onBackPressed();
		} else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// ConnectionMonitor holds true from onResume to onPause and false otherwise.
		ConnectionMonitor.getInstance().setConnected(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ConnectionMonitor.getInstance().setConnected(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Must match the registration in onCreate; unregisterReceiver throws if the receiver is
		// not registered.
		unregisterReceiver(networkReceiver);
		if (refreshTimer != null)
			refreshTimer.cancel();
		if (billingHelper != null)
			billingHelper.dispose();
		if (instance == this)
			instance = null;
	}

	// region ========================= login answers (InitialTask.InitialCallback) ==================

	@Override
	public void onInitialized() {
		// InitialTask itself hides the progress and shows the main menu after this.
		// A new push registration id reaches PushRegistrar through GCMIntentService.onRegistered.
		String registrationId = GCMRegistrar.getRegistrationId(this);
		// GCMRegistrar returns an empty id when the device has no registration, so one is
		// requested; otherwise the stored id goes into initialData as the refID.
		if (registrationId.equals(""))
			GCMRegistrar.register(this, GCMIntentService.SENDER_ID);
		else
			InitialTask.initialData.setRefID(registrationId);
	}

	@Override
	public void onBanned(int reason) {
		hideProgress();
		// Shows the message the server put into initialData instead of a local text for the
		// reason.
		showMessagePopup(InitialTask.initialData.getMessage(), this);
	}

	@Override
	public void onError(String errorUrl) {
		hideProgress();
		// The popup is built on the UI thread, so this callback may arrive from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new RetryPopup(SplashActivity.this, new PopupListener() {
					@Override
					public void onResult(boolean result) {
						if (!result)
							return;
						// A guest or Facebook login simply restarts; a Google Play login reuses a
						// still-connected client and only repeats InitialTask, and otherwise
						// reconnects from scratch.
						if (!lastLoginGooglePlay) {
							startLogin(lastLoginGuest);
						} else if (googleApiClient != null && googleApiClient.isConnected()) {
							showProgress(getString(R.string.logging_in));
							loginAsGooglePlayer();
						} else {
							loginWithGooglePlay();
						}
					}
				}, getString(R.string.connection_error)).show();
			}
		});
	}

	@Override
	public void onUpdateRequired() {
		hideProgress();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// However the popup is dismissed, the store listing opens.
				new MessagePopup(SplashActivity.this, new PopupListener() {
					@Override
					public void onDismissed(android.content.DialogInterface dialog) {
						Utils.openStoreListing(SplashActivity.this);
					}
				}, getString(R.string.update_required)).show();
			}
		});
	}                                                     // endregion

	// region ========================= progress and messages =======================================

	/**
	 * Safe from any thread: socket and HTTP callbacks call it directly.
	 */
	public void showProgress(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Showing a dialog on a finishing activity can throw, so the request is dropped.
				if (isFinishing())
					return;
				// One dialog is created on first use and reused; each call replaces its message
				// text.
				if (progressDialog == null)
					progressDialog = Utils.createProgressDialog(SplashActivity.this, false);
				progressDialog.setMessage(message);
				progressDialog.show();
			}
		});
	}

	/**
	 * Hides the progress dialog and the loading overlay, so the screen that entering a room or a
	 * quick play opens is not left under the room screen's spinner.
	 */
	public void hideProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			}
		});
		hideLoading();
	}

	public void showLoading(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadingOverlay == null)
					loadingOverlay = Utils.createLoadingDialog(SplashActivity.this, false);
				loadingOverlay.show();
			}
		});
	}

	public void hideLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// hide() rather than dismiss() keeps this one dialog, and showLoading shows it
				// again on the next call.
				if (loadingOverlay != null)
					loadingOverlay.hide();
			}
		});
	}

	public void addMessage(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The bar is created on first use; each call shows a one-item list holding just
				// this message.
				if (messageBar == null)
					messageBar = new MessageBar(SplashActivity.this);
				List<MessageType> messages = new ArrayList<>();
				messages.add(new MessageType(message));
				messageBar.show(messages);
			}
		});
	}

	public void showMessagePopup(final String message, final android.app.Activity activity) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The popup is attached to the activity passed in, which need not be this one.
				new MessagePopup(activity, null, message).show();
			}
		});
	}                                                     // endregion

	// region ========================= screens =====================================================

	public Fragment findFragment(String tag) {
		return getSupportFragmentManager().findFragmentByTag(tag);
	}

	/**
	 * Every screen change runs here on the UI thread. The login panel is hidden, the fragment
	 * replaces whatever is in contentFrame under its tag, and the tag doubles as the back-stack
	 * entry name that goToLobbies pops to. commitAllowingStateLoss lets a change made after
	 * onSaveInstanceState go through instead of throwing, though that change is lost if the state
	 * is later restored.
	 */
	private void showScreen(final Fragment fragment, final String tag, final boolean addToBackStack) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loginPanel.setVisibility(View.GONE);
				android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
						.replace(R.id.contentFrame, fragment, tag);
				if (addToBackStack)
					transaction.addToBackStack(tag);
				transaction.commitAllowingStateLoss();
			}
		});
	}

	public void showMainMenu() {
		// The clear and the replace are queued on the UI thread in that order, and the menu is not
		// added to the stack, so back from the menu reaches the activity.
		clearBackStack();
		showScreen(Fragment_MainMenu.createInstance(), "MAIN_FRAGMENT", false);
	}

	public void showLobby() {
		showScreen(Fragment_Lobby.newInstance(), "LOBBY_FRAGMENT", true);
	}

	public void showRoom() {
		showScreen(Fragment_Room.newInstance(), "ROOM_FRAGMENT", true);
	}

	public void goToTables(Bundle args) {
		showScreen(Fragment_Table.newInstance(args), "TABLE_FRAGMENT", true);
	}

	public void goToTable(Bundle args) {
		// A table opens as the game screen, exactly as showGame does.
		showGame(args);
	}

	public void showGame(Bundle args) {
		showScreen(Fragment_Game.newInstance(args), "GAME_FRAGMENT", true);
	}

	public void showTopList() {
		// The fragment comes from Fragment_Bests.loadProfileImage(); TOP_LIST answers find it
		// again by the BESTS_FRAGMENT tag to refresh it.
		showScreen(Fragment_Bests.loadProfileImage(), "BESTS_FRAGMENT", true);
	}

	public void goBack() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getSupportFragmentManager().popBackStack();
			}
		});
	}

	public void goToLobbies() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Flag 0 pops every entry above the lobby entry but keeps the lobby itself; if no
				// entry has that name, nothing is popped.
				getSupportFragmentManager().popBackStack("LOBBY_FRAGMENT", 0);
			}
		});
	}

	public void backToLobby() {
		goToLobbies();
	}

	public void clearBackStack() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the stack.
				getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		});
	}

	public void logout() {
		// Order matters: both sockets close first, then the login data is set to null, then the
		// redirect runs; anything that reads InitialTask.initialData afterwards gets null.
		SocketManager.getInstance().disconnectGame();
		SocketManager.getInstance().disconnectManager();
		InitialTask.initialData = null;
		MynetApplication.redirectIfSessionLost(this);
	}

	public void startQuickPlay() {
		showProgress("Lütfen bekleyiniz...");
		GameSession.markBusy();
		GameUtils.reconnectIfNeeded();
	}

	/**
	 * GO_TO_FRIEND answers with the friend's table id; joining it as audience opens the table.
	 */
	public static void handleRoomJoin(SocketMessageItem message) {
		// Only an all-digit id joins: "1234" joins table 1234, while null, "" or "-5" do nothing.
		// An all-digit id too long for an int makes parseInt throw.
		String tableId = ServerMessages.parseResponse(message).getStringValue();
		if (tableId != null && tableId.matches("\\d+"))
			ServerMessages.sendJoinAudience(Integer.parseInt(tableId));
	}                                                     // endregion

	// region ========================= drawer and chat =============================================

	public void showFriendChat() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only one chat fragment is created; later calls keep the existing one and its
				// chatListener.
				if (findFragment("SOHBET_FRAGMENT") != null)
					return;
				Fragment_Friend_Chat friendChat = new Fragment_Friend_Chat();
				// Stored statically so onChatReceived and the friend updates reach this fragment.
				chatListener = friendChat;
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.leftDrawer, friendChat, "SOHBET_FRAGMENT").commitAllowingStateLoss();
			}
		});
	}

	public void openPrivateChat(final String fuid, final String name) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Fragment_Friend_Chat friendChat = (Fragment_Friend_Chat) findFragment("SOHBET_FRAGMENT");
				// If the chat fragment was never added, the request is ignored and the drawer
				// stays closed.
				if (friendChat != null) {
					drawerLayout.openDrawer(GravityCompat.START);
					friendChat.openChat(fuid, name);
				}
			}
		});
	}

	public void onChatReceived(ChatComing chatComing) {
		if (chatListener != null)
			chatListener.onChatComing(chatComing);
	}

	/**
	 * The friends list: the Facebook friends with the game friends (GET_FRIENDS) added, each
	 * marked online when the manager reported it active.
	 */
	public void fetchFriendsUnion() {
		if (GameState.getInstance().facebookFriends == null)
			GameState.getInstance().facebookFriends = new ArrayList<>();
		List<FacebookFriend> friends = GameState.getInstance().facebookFriends;
		// Game friends whose fuid is not already in the list are appended, so a friend in both
		// lists appears once. GameState's list is changed in place.
		for (FacebookFriend buddy : buddies) {
			if (GameUtils.findFriend(buddy.getFuid(), friends) == null)
				friends.add(buddy);
		}
		// Online flags are recomputed for every friend from the current onlineFriendIds.
		for (FacebookFriend friend : friends)
			friend.setIsOnline(GameUtils.containsAnyString(friend.getFuid(), onlineFriendIds));
		friendsLoaded = true;
		if (chatListener != null)
			chatListener.onFriendsUpdated();
	}

	/**
	 * GET_FRIENDS from the game server: the players this user befriended in the game.
	 */
	public void onFriendsReceived(ArrayList<SocketResponseInnerItem> items) {
		List<FacebookFriend> friends = new ArrayList<>();
		for (SocketResponseInnerItem item : items) {
			// Each item must be a FriendItem; the cast throws for any other type.
			FriendItem friendItem = (FriendItem) item;
			FacebookFriend friend = new FacebookFriend();
			friend.setFuid(friendItem.fuId);
			friend.setfName(friendItem.name);
			// The buddy flag is true for friends made in the game and false for those who came
			// from Facebook.
			friend.setIsBuddy(!friendItem.isFromFB);
			// Money is set only when mlCount is all digits: "2500" sets 2500, while null or "1.5k"
			// leave it unset.
			if (friendItem.mlCount != null && friendItem.mlCount.matches("\\d+"))
				friend.setMoney(Long.parseLong(friendItem.mlCount));
			friends.add(friend);
		}
		// Replaced before the merge is posted, so fetchFriendsUnion sees this answer's list.
		buddies = friends;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fetchFriendsUnion();
			}
		});
	}

	private void friendsOnlineChanged() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Before the first merge there is nothing to re-mark, so the listener is only told
				// to redraw.
				if (friendsLoaded)
					fetchFriendsUnion();
				else if (chatListener != null)
					chatListener.onFriendsUpdated();
			}
		});
	}

	/**
	 * Asks the manager which friends are online; the answer fills onlineFriendIds.
	 */
	public void requestUpdate() {
		// Hand-built JSON whose only field, c, is the command id, e.g. {"c":5} if the id were 5.
		ServerMessages.sendRaw("{\"c\":" + com.lorneto.canak101okey.models.ManageServerCommand.SOCIAL_GET_ACTIVE_FRIENDS.getId() + "}");
	}

	/**
	 * The manager could not be reached: the app goes on without it.
	 */
	public void markAuthorized() {
		hideProgress();
	}

	public void submitGameFeedback(String id, String ticket, Integer rating) {
		ServerMessages.sendSupportTicketRate(ticket, rating);
	}

	@Override
	public void onMessageReceived(UpdateNotification item) {
		// Each case parses item.getData() as that command's JSON. State fields are written on the
		// calling thread, while fragment updates are posted to the UI thread.
		Gson gson = new Gson();
		switch (item.getCommand()) {
			case AUTHORIZE:
				// Replaces the authorize part of initialData, so a login must already have filled
				// initialData.
				InitialTask.initialData.data.authorize = gson.fromJson(item.getData(), Authorize.class);
				markAuthorized();
				break;
			case CCU:
				try {
					// For {"ccu":120} the user count becomes 120; a malformed body is logged and
					// the old count kept, but the menu is still refreshed.
					InitialTask.initialData.data.userCount = new org.json.JSONObject(item.getData()).getInt("ccu");
				} catch (org.json.JSONException e) {
					e.printStackTrace();
				}
				final Fragment_MainMenu menu = (Fragment_MainMenu) findFragment("MAIN_FRAGMENT");
				if (menu != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							menu.refreshPlayerCount();
						}
					});
				}
				break;
			case TOP_LIST:
				com.google.gson.JsonObject top = gson.fromJson(item.getData(), com.google.gson.JsonObject.class);
				// One TypeToken serves all four lists, each a JSON array of TopListItem rows; an
				// absent key leaves that list null.
				java.lang.reflect.Type rows = new com.google.gson.reflect.TypeToken<ArrayList<com.lorneto.canak101okey.models.TopListItem>>() {
				}.getType();
				GameState.getInstance().allMoneyList = gson.fromJson(top.get("money"), rows);
				GameState.getInstance().allWinnerList = gson.fromJson(top.get("winner"), rows);
				GameState.getInstance().friendsMoneyList = gson.fromJson(top.get("friendsMoney"), rows);
				GameState.getInstance().friendsWinnerList = gson.fromJson(top.get("friendsWinner"), rows);
				final Fragment_Bests bests = (Fragment_Bests) findFragment("BESTS_FRAGMENT");
				if (bests != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The fragment may be detached between the lookup and the posted run,
							// so it is refreshed only while still added.
							if (bests.isAdded())
								bests.refreshList();
						}
					});
				}
				break;
			case SOCIAL_GET_ACTIVE_FRIENDS:
				// The full answer replaces the old ids, whereas SOCIAL_ACTIVATE_FRIEND below adds
				// a single id.
				onlineFriendIds.clear();
				for (SOCIAL_GET_ACTIVE_FRIENDS.ActivesEntity active : gson.fromJson(item.getData(), SOCIAL_GET_ACTIVE_FRIENDS.class).getActives())
					onlineFriendIds.add(active.getFuid());
				friendsOnlineChanged();
				break;
			case SOCIAL_ACTIVATE_FRIEND:
				onlineFriendIds.add(gson.fromJson(item.getData(), SOCIAL_ACTIVATE_FRIEND.class).getFuid());
				friendsOnlineChanged();
				break;
			case CHAT:
				onChatReceived(gson.fromJson(item.getData(), ChatComing.class));
				break;
			case CHAT_STATUS:
				CHAT_STATUS status = gson.fromJson(item.getData(), CHAT_STATUS.class);
				// Stores the new status for the message with this mid in the private chat history.
				PrivateChatHistory.updateStatus(status.getMid(), status.getStatus());
				break;
			case FRIEND_REQUEST:
				try {
					org.json.JSONObject request = new org.json.JSONObject(item.getData());
					// Queued as a SocketMessageItem whose body is "fuid;fName"; a missing fName
					// gives an empty part, e.g. fuid 42 yields "42;".
					RequestDialogManager.enqueue(new SocketMessageItem(2, GameMessageType.ADD_TO_FRIENDLIST_REQUEST, request.getString("fuid") + ";" + request.optString("fName")));
				} catch (org.json.JSONException e) {
					e.printStackTrace();
				}
				break;
			case GO_TO_YOUR_FRIEND:
				// Where the friend is: an invitation to the friend's table, when there is one.
				try {
					org.json.JSONObject friend = new org.json.JSONObject(item.getData());
					// A tid of 0 or an absent tid means the friend is at no table, so nothing is
					// queued; otherwise the body is "tid;fName;fuid", e.g. tid 7 and fuid 42 with
					// no name give "7;;42".
					if (friend.optInt("tid") > 0)
						RequestDialogManager.enqueue(new SocketMessageItem(2, GameMessageType.SEND_INVITE_REQUEST, friend.getInt("tid") + ";" + friend.optString("fName") + ";" + friend.getString("fuid")));
				} catch (org.json.JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}                                                     // endregion

	// region ========================= money, purchase and time bonus ==============================

	public void setMoneyFromString(String money) {
		GameUtils.addMoneyFromString(money);
	}

	public void showPurchase(final Bundle args, final int tab) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A null args gets a fresh Bundle; a Bundle that is passed in is changed in place
				// with currentPage, the tab the popup opens on.
				Bundle bundle = args == null ? new Bundle() : args;
				bundle.putInt("currentPage", tab);
				PopupPurchase purchase = new PopupPurchase();
				purchase.setArguments(bundle);
				purchase.show(getSupportFragmentManager(), "PURCHASE_FRAGMENT");
			}
		});
	}

	public void setupBilling() {
		// Runs once per activity: while the helper exists, later calls return at once, and the
		// helper is disposed only in onDestroy.
		if (billingHelper != null)
			return;
		billingHelper = new IabHelper(this, getString(R.string.billing_key));
		// The store is asked for the details (display price) of the packages the web API's purchase lists name.
		final List<String> skus = new ArrayList<>();
		// Needs a login-filled initialData with both purchase lists; these skus are queried after
		// setup so the inventory holds their details.
		for (InitialDataItem.InitialData.PurchaseInfo info : InitialTask.initialData.data.buyInfo.puan)
			skus.add(info.sku);
		for (InitialDataItem.InitialData.PurchaseInfo info : InitialTask.initialData.data.buyInfo.vip)
			skus.add(info.sku);
		purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				// A failed or cancelled flow stops here and nothing is sent to the server.
				if (result.isFailure() || purchase == null)
					return;
				HashMap<String, String> params = new HashMap<>();
				params.put("fuid", InitialTask.initialData.data.userInfo.fuid);
				params.put("sku", purchase.getSku());
				params.put("orderId", purchase.getOrderId());
				params.put("token", purchase.getToken());
				params.put("receipt", purchase.getOriginalJson());
				params.put("signature", purchase.getSignature());
				// The purchase is posted to the verify URL with the user's fuid and the store's
				// sku, order id, token, receipt and signature.
				new VerifyTask(getString(R.string.verify_url), params) {
					@Override
					protected void onPostExecute(VerifyResponse response) {
						super.onPostExecute(response);
						// A verified purchase is used up, so the package can be bought again.
						if (response != null && response.isValid() && billingHelper != null)
							billingHelper.consumeAsync(purchase, null);
					}
				}.execute();
			}
		};
		billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess() && billingHelper != null) {
					// The inventory is queried only after a successful setup; a failed setup
					// leaves inventory null.
					billingHelper.queryInventoryAsync(true, skus, new IabHelper.QueryInventoryFinishedListener() {
						@Override
						public void onQueryInventoryFinished(IabResult result, Inventory inv) {
							// A failed query leaves the previous inventory in place.
							if (result.isSuccess())
								inventory = inv;
						}
					});
				}
			}
		});
	}

	public boolean launchPurchase(String sku) {
		// Returns false without starting anything while setup is unfinished or another IabHelper
		// operation is running, since IabHelper runs one async operation at a time.
		if (billingHelper == null || !billingHelper.isSetupDone() || billingHelper.isAsyncInProgress())
			return false;
		// The request code passed here is the one billingHelper.handleActivityResult recognizes in
		// onActivityResult.
		billingHelper.launchPurchaseFlow(this, sku, 10001, purchaseFinishedListener);
		return true;
	}

	/**
	 * Bonus length in seconds for each time-bonus level 0..5.
	 */
	public static int getBonusSeconds(int level) {
		int[] seconds = {120, 300, 600, 900, 1200, 1800};
		// Levels outside 0..5 are clamped: -3 gives 120 seconds and 9 gives 1800.
		return seconds[Math.max(0, Math.min(level, seconds.length - 1))];
	}

	/**
	 * Counts the time bonus down from the stored counter; at zero the server is asked for the
	 * bonus. The remaining time is stored every second, so the count goes on after a restart.
	 */
	public static void startTimeBonus() {
		// Any running countdown is cancelled first, so starting again never leaves two timers
		// counting.
		cancelBonusTimer();
		bonusTimer = new Timer();
		bonusTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				SplashActivity activity = getInstance();
				if (activity == null) {
					// With no activity there are no preferences to read, so the task stops itself.
					cancel();
					return;
				}
				int level = activity.preferences.getInt("TIME_BONUS_LEVEL");
				long left = activity.preferences.getLong("TIME_BONUS_LASTCOUNTER");
				// A stored 0 means no countdown is in progress, so a full period starts: level 1
				// gives 300000 ms, and this tick stores 299000.
				if (left == 0)
					left = getBonusSeconds(level) * 1000L;
				left -= 1000;
				// At zero the counter is reset so the next start begins a full period, the server
				// is asked for the bonus in seconds, and the task stops.
				if (left <= 0) {
					activity.preferences.saveLong("TIME_BONUS_LASTCOUNTER", 0);
					ServerMessages.sendTimeBonus(getBonusSeconds(level));
					cancel();
				} else {
					activity.preferences.saveLong("TIME_BONUS_LASTCOUNTER", left);
				}
			}
		}, 1000, 1000);
	}

	public static void cancelBonusTimer() {
		if (bonusTimer != null) {
			// Timer.cancel discards the scheduled task, and the field is cleared so the next start
			// creates a new Timer.
			bonusTimer.cancel();
			bonusTimer = null;
		}
	}                                                     // endregion
}
