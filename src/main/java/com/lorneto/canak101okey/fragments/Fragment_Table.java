/*
 * Shows the tables of the current room and reacts to socket messages while the table screen is
 * current. onResume registers socketListener with SocketManager and asks for table info;
 * SET_TABLES_INFO replies are reordered by sortTables and pushed into the RoomGridAdapter on the
 * UI thread. The header buttons go back, refresh with a throttle, start quick play through
 * GameSession, or open the open-table popup, whose callback either connects or sends an open-table
 * request. Join, quick-play and open-table replies write the current room and table into the
 * GameState singleton before SplashActivity.showGame opens the game screen. The static flags
 * isQuickPlay and pendingFriendTable, together with resumeHandled, let handleVisibility run
 * deferred work once the fragment becomes visible.
 */
package com.lorneto.canak101okey.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.adapters.RoomGridAdapter;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.customviews.CustomFontTextView;
import com.lorneto.canak101okey.customviews.MynetImageView;
import com.lorneto.canak101okey.customviews.MynetTextView;
import com.lorneto.canak101okey.game.GameSession;
import com.lorneto.canak101okey.game.RoundState;
import com.lorneto.canak101okey.models.DirectQuickPlay;
import com.lorneto.canak101okey.models.OpenTableItem;
import com.lorneto.canak101okey.models.RoomStatuInfo;
import com.lorneto.canak101okey.models.SocketMessageItem;
import com.lorneto.canak101okey.models.SystemMessageItem;
import com.lorneto.canak101okey.models.TableStatuItem;
import com.lorneto.canak101okey.models.TablesInfoItem;
import com.lorneto.canak101okey.popup.PopupListener;
import com.lorneto.canak101okey.popup.RetryPopup;
import com.lorneto.canak101okey.popup.TableOpenPopup;
import com.lorneto.canak101okey.socket.ServerMessages;
import com.lorneto.canak101okey.socket.SocketListener;
import com.lorneto.canak101okey.socket.SocketManager;
import com.lorneto.canak101okey.utility.GameMessageType;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.GameUtils;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

public class Fragment_Table extends Fragment_Base implements View.OnClickListener {

    /**
     * Static, so it outlives a single instance. It is set from the "QuickPlay" argument in
     * onActivityCreated and cleared in onPause and onDetach. handleVisibility reads it to restart
     * GameSession loading.
     */
    public static boolean isQuickPlay = false;
    /**
     * Set when a friends-mode JOIN_AN_AUDIENCE arrives before handleVisibility has run for this
     * resume. handleVisibility then opens the game screen after a delay. It is cleared on pause
     * and on detach.
     */
    public static boolean pendingFriendTable = false;
    /**
     * The last fragment built by newInstance. It is passed to the GameUtils toast and dialog
     * helpers in the OPEN_TABLE_NEW error branch.
     */
    private static Fragment_Table instance;
    // Retry popup shown when no room is available
    private RetryPopup retryPopup;
    private ImageView backButton;
    private ImageView refreshButton;
    private ImageView quickPlayButton;
    private ImageView openTableButton;
    private CustomFontTextView locationText;
    private CustomFontTextView betText;
    private CustomFontTextView minText;
    /**
     * Created in onActivityCreated before the first flashRefreshButton call, which posts its reset
     * on this handler.
     */
    private Handler handler;
    private TableOpenPopup openTablePopup;
    // ===== Room Grid =====
    private GridView roomGrid;
    private RoomGridAdapter roomAdapter;
    /**
     * Set in onResume when no current room is known. The next ENTER_ROOM redraws the header once
     * and then clears it.
     */
    private boolean roomReloadPending = false;
    /**
     * True after an automatic quick play has started, so that onResume and handleVisibility skip
     * the table-info request. Reset in onPause.
     */
    private boolean skipRefresh = false;
    /**
     * Read from the "Friends" argument. When true, JOIN_AN_AUDIENCE takes the deferred-join
     * branch.
     */
    private boolean friendsMode = false;
    /**
     * The time, in milliseconds, that the refresh button stays selected. refreshTables ignores
     * taps during this time.
     */
    private final int refreshDelayMs = 3000;

    /**
     * Reset to false on every onResume and set by the first visible handleVisibility call. The
     * friends-mode join checks it to decide between opening the game now and deferring.
     */
    private boolean resumeHandled = false;
    /**
     * Copied from the lobby settings of the initial data when that data is loaded.
     */
    private int tableCountInRoom = 0;
    /**
     * Holds 0 or 1. handleRoomMessage retries once after 4 s on the first "no room" reply and
     * shows the retry popup on the second.
     */
    private int retryCount = 0; // retry counter

    /**
     * Must be called before onActivityCreated, which reads the flag, clears it and starts quick
     * play at once.
     */
    public void setAutoQuickPlay(boolean auto) {
        this.autoQuickPlay = auto;
    }

    private boolean autoQuickPlay = false;
    /**
     * The name entered in the open-table popup when it has to wait for a connection. SEND_NICKNAME
     * sends it as an open-table request and then clears it.
     */
    private String pendingMessage = null;

    /**
     * onResume resets this to false, so a value set earlier is lost at the next resume. On a
     * normal join it is passed to the game screen as "AsAudience".
     */
    public void setAsAudience(boolean asAudience) {
        this.asAudience = asAudience;
    }

    private boolean asAudience = false;

    /**
     * On a confirmed popup, stores the entered name. When openTable is false, it shows progress
     * and connects the game socket and leaves the name for SEND_NICKNAME to send. Otherwise it
     * sends the open-table request at once and clears the name.
     */
    private PopupListener popupCallback = new PopupListener() {
        @Override
        public void onResultMessage(boolean isClickSuccessFull, String name, boolean openTable) {
            super.onResult(isClickSuccessFull);
            if (isClickSuccessFull) {
                pendingMessage = name;
                if (!openTable) {
                    SplashActivity.getInstance().showProgress("Lütfen Bekleyiniz..");
                    SocketManager.getInstance().connectGame();
                } else {
                    ServerMessages.sendOpenTableNew(pendingMessage);
                    pendingMessage = null;
                }
            }
        }

        @Override
        public void onDismissed(DialogInterface result) {
            super.onDismissed(result);
        }
    };
    private TablesInfoItem infoItem;
    private FrameLayout chatButton;
    private FrameLayout newMessageLayout;
    private MynetTextView newMessageText;
    private MynetImageView friendsChatButton;
    /**
     * Acts on a message only while SplashActivity reports TABLE as the current screen, and returns
     * true in every case. UI work is posted through runOnUiThread and guarded by isAdded, so a
     * detached fragment is never touched.
     */
    private SocketListener socketListener = new SocketListener() {
        @Override
        public boolean handleMessage(final SocketMessageItem message) {
            super.handleMessage(message);
            String m;
            if (SplashActivity.currentScreen != null && SplashActivity.currentScreen == SplashActivity.ScreenType.TABLE) {
                switch (message.getGameType()) {
                    case ENTER_ROOM:
                        // Stores the room from the reply before either branch, because both the
                        // audience rejoin and the header read GameState.
                        GameState.getInstance().currentRoom = (RoomStatuInfo) ServerMessages.parseResponse(message).getItem();
                        // When a round is active with a known round number, rejoins it as audience
                        // at the stored turn. A stored turn of -1 also ends the round state.
                        if (RoundState.isActive() && RoundState.getRound() != -1) {
                            ServerMessages.sendJoinAudience(RoundState.getTurn());
                            if (RoundState.getTurn() == -1) {
                                RoundState.setActive(false);
                            }
                        } else {
                            // Only the first ENTER_ROOM after a resume without a room redraws the
                            // header. Every call notifies the grid.
                            if (roomReloadPending) {
                                updateRoomHeader();
                                roomReloadPending = false;
                            }
                            refreshRoomList();
                        }
                        if (GameState.getInstance().currentRoom != null) {
                            // Both branches then send the join-room request with the stored room
                            // id.
                            ServerMessages.sendJoinRoom(String.valueOf(GameState.getInstance().currentRoom.roomId));
                        }
                        break;
                    case JOIN_AN_AUDIENCE:
                        // If already busy, let GameSession handle it
                        if (GameSession.isBusy()) {
                            GameSession.enterTable(getActivity(), message);
                            break;
                        }
                        // Round is active: open the game screen
                        if (RoundState.isActive() && RoundState.getTurn() != -1) {
                            GameState.getInstance().currentTable = (TableStatuItem) ServerMessages.parseResponse(message).getItem();
                            Bundle args = new Bundle();
                            args.putBoolean("isOpenTableFromLobby", false);
                            SplashActivity.getInstance().showGame(args);
                            break;
                        }
                        // Friends mode: defer table join if fragment not ready
                        if (friendsMode) {
                            GameState.getInstance().currentTable = (TableStatuItem) ServerMessages.parseResponse(message).getItem();
                            // A true resumeHandled means the fragment is already visible, so the
                            // game opens now unless a game fragment already exists. Otherwise the
                            // flag defers the opening to handleVisibility.
                            if (resumeHandled) {
                                Fragment_Game gameFragment = (Fragment_Game) SplashActivity.getInstance().findFragment("GAME_FRAGMENT");
                                if (gameFragment == null) {
                                    SplashActivity.getInstance().showGame(null);
                                }
                                pendingFriendTable = false;
                            } else {
                                pendingFriendTable = true;
                            }
                            if (GameState.getInstance().currentTable != null) {
                                // The join-table request is sent whether the screen opened or was
                                // deferred.
                                ServerMessages.sendJoinTable(String.valueOf(GameState.getInstance().currentTable.tableId));
                            }
                            break;
                        }
                        // Normal table join
                        GameState.getInstance().currentTable = (TableStatuItem) ServerMessages.parseResponse(message).getItem();
                        // Opens the game only when no game fragment exists, so a repeated join
                        // message does not stack game screens.
                        Fragment_Game gameFragment = (Fragment_Game) SplashActivity.getInstance().findFragment("GAME_FRAGMENT");
                        if (gameFragment == null) {
                            Bundle args = new Bundle();
                            args.putBoolean("AsAudience", asAudience);
                            SplashActivity.getInstance().showGame(args);
                        }
                        break;
                    case GO_TO_FRIEND:
                        SplashActivity.getInstance().handleRoomJoin(message);
                        break;
                    // Sends any open-table name that popupCallback left waiting. Then, if a round
                    // is active with a token, asks to go to that friend. Finally it rejoins the
                    // current lobby.
                    case SEND_NICKNAME:
                        SplashActivity.getInstance().hideProgress();
                        if (pendingMessage != null) {
                            ServerMessages.sendOpenTableNew(pendingMessage);
                        }
                        pendingMessage = null;
                        if (RoundState.getToken() != null && RoundState.isActive()) {
                            ServerMessages.sendGoToFriend(RoundState.getToken());
                            // Only when both the turn and the round are -1 is the round state
                            // cleared after the go-to-friend request.
                            if (RoundState.getTurn() == -1 && RoundState.getRound() == -1) {
                                RoundState.setActive(false);
                            }
                        }
                        if (GameState.getInstance().currentLobby != null) {
                            ServerMessages.sendJoinLobby(String.valueOf(GameState.getInstance().currentLobby.id));
                        }
                        break;
                    case KICK_USER_FROM_TABLE:
                        // Only the "table_abuser" value hides progress and shows the abuse toast.
                        // Any other kick value changes nothing here.
                        m = message.getValue();
                        if (m.equals("table_abuser")) {
                            SplashActivity.getInstance().hideProgress();
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isAdded() && getActivity() != null) {
                                            Toast.makeText(getActivity(), getText(R.string.toast_abuse), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                            }
                        }
                        break;
                    case SET_TABLES_INFO:
                        // Parses and sorts the table data on the listener's thread, then updates
                        // the grid on the UI thread.
                        Fragment_Table.this.infoItem = (TablesInfoItem) ServerMessages.parseResponse(message).getItem();
                        sortTables(Fragment_Table.this.infoItem);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded() && getActivity() != null) {
                                        // The first reply attaches the adapter that
                                        // onActivityCreated created. Later replies update its data
                                        // and redraw only the visible cells.
                                        if (roomGrid != null && roomGrid.getAdapter() == null) {
                                            roomGrid.setAdapter(roomAdapter);
                                            roomAdapter.setTableInfo(Fragment_Table.this.infoItem);
                                        } else {
                                            roomAdapter.setTableInfo(Fragment_Table.this.infoItem);
                                            roomAdapter.refreshVisibleItems(roomGrid, Fragment_Table.this.infoItem);
                                        }
                                        SplashActivity.getInstance().hideProgress();
                                    }
                                }
                            });
                        }
                        break;
                    case DIRECT_QUICKPLAY:
                        DirectQuickPlay directQuickPlay = (DirectQuickPlay) ServerMessages.parseResponse(message).getItem();
                        // A side of -1, or no join payload, means there is nothing to join, so the
                        // busy state is cleared.
                        if (directQuickPlay.getSide() == -1 || directQuickPlay.getJoinAnAudience() == null) {
                            GameSession.clearBusy();
                        } else {
                            // Stores the table and side, then feeds a built JOIN_AN_AUDIENCE
                            // message back into this same listener, so the join branch above
                            // handles it.
                            GameSession.setTableAndSide(directQuickPlay);
                            SocketMessageItem reconnectMsg = new SocketMessageItem(2, GameMessageType.JOIN_AN_AUDIENCE.code, directQuickPlay.getJoinAnAudience());
                            socketListener.handleMessage(reconnectMsg);
                        }
                        break;
                    case SEND_SYSTEM_MESSAGE:
                        final SystemMessageItem systemMessageItem = (SystemMessageItem) ServerMessages.parseResponse(message).getItem();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded() && getActivity() != null) {
                                        if (systemMessageItem != null) {
                                            GameUtils.showToast(getActivity(), systemMessageItem.message);
                                        }
                                    }
                                }
                            });
                        }
                        break;
                    case OPEN_TABLE_NEW:
                        // On a valid reply, builds the current room and table from the reply's ids
                        // and flags, then opens the game with "isOpenTable".
                        OpenTableItem item = (OpenTableItem) ServerMessages.parseResponse(message).getItem();
                        try {
                            if (item != null && item.isDataOk) {
                                long bet = GameUtils.getRoomBet(item.roomId);
                                // The cast applies to bet before the multiplication. For example,
                                // a room bet of 100 gives an initial timer of 500.
                                int initialTimer = (int) bet * 5;
                                GameState.getInstance().currentRoom = new RoomStatuInfo(item.roomId);
                                GameState.getInstance().currentTable = new TableStatuItem(item.tableId, item.isPaired, item.isSingleTour, item.isAudienced, item.isIncreased, initialTimer);
                                Bundle b = new Bundle();
                                b.putBoolean("isOpenTable", true);
                                SplashActivity.getInstance().showGame(b);
                            } else {
                                // Codes -1, -2 and -5 show the general warning toast. Code -3
                                // shows the room-limit dialog with false and -6 with true. Any
                                // other code shows nothing.
                                switch (item.errMsg) {
                                    case "-1":
                                        GameUtils.showToastIfAdded(getActivity(), getString(R.string.toast_warning_global), instance);
                                        break;
                                    case "-2":
                                        GameUtils.showToastIfAdded(getActivity(), getString(R.string.toast_warning_global), instance);
                                        break;
                                    case "-3":
                                        GameUtils.showRoomLimitDialog(false, getActivity(), instance);
                                        break;
                                    case "-5":
                                        GameUtils.showToastIfAdded(getActivity(), getString(R.string.toast_warning_global), instance);
                                        break;
                                    case "-6":
                                        GameUtils.showRoomLimitDialog(true, getActivity(), instance);
                                        break;
                                }
                            }
                        } catch (Exception e) {
                            // Any exception from the parse or the UI calls in this case is printed
                            // and the message is then treated as handled.
                            e.printStackTrace();
                        }
                        break;
                    case PF_FIND_QUICKPLAY:
                        GameSession.onTableJoined(message);
                        break;
                    case QUICK_PLAY:
                        // handleRoomMessage applies the one-retry rule to "no room" replies and
                        // hands any other value to GameSession.
                        handleRoomMessage(message);
                        break;
                    case LOGIN_FAILURE:
                    case INVALID_LOGIN:
                        // Takes the error text from the reply, clears the back stack, then shows
                        // that text in a message popup.
                        final String errorMessage = ServerMessages.parseResponse(message).getStringValue();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded() && getActivity() != null) {
                                        SplashActivity.getInstance().clearBackStack();
                                        SplashActivity.getInstance().showMessagePopup(errorMessage, getActivity());
                                    }
                                }
                            });
                        }
                        break;
                }
            }
            return true;
        }
    };

    /**
     * Records the new fragment in the static instance that the error helpers use.
     */
    public static Fragment_Table newInstance(Bundle data) {
        Fragment_Table fragment = new Fragment_Table();
        fragment.setArguments(data);
        instance = fragment;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root layout parameters are not resolved against a
        // container.
        return inflater.inflate(R.layout.fragment_table, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Room grid (main table listing)
        roomGrid = (GridView) view.findViewById(R.id.roomGrid);
        // Only looks up the views here; bindClickListeners attaches the header listeners later, in
        // onActivityCreated.
        backButton = (ImageView) view.findViewById(R.id.roomHeaderBack);
        refreshButton = (ImageView) view.findViewById(R.id.roomHeaderRefresh);
        quickPlayButton = (ImageView) view.findViewById(R.id.roomHeaderQuickPlay);
        openTableButton = (ImageView) view.findViewById(R.id.roomHeaderOpenTable);
        locationText = (CustomFontTextView) view.findViewById(R.id.roomHeaderCurrentLocationText);
        betText = (CustomFontTextView) view.findViewById(R.id.roomHeaderBetText);
        minText = (CustomFontTextView) view.findViewById(R.id.roomHeaderMinText);
        chatButton = (FrameLayout) view.findViewById(R.id.flSohbetBtn);
        newMessageLayout = (FrameLayout) view.findViewById(R.id.flNewMessage);
        newMessageText = (MynetTextView) view.findViewById(R.id.mtvNewMessage);
        friendsChatButton = (MynetImageView) view.findViewById(R.id.ivFriendsChatOpen);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Marks the table screen as current, which makes socketListener start acting on messages.
        SplashActivity.currentScreen = SplashActivity.ScreenType.TABLE;
        FlurryAgent.onPageView();
        Bundle bundle = getArguments();
        // With arguments present, both flags reset to false and are set only from keys that exist.
        // Without arguments, the static isQuickPlay and friendsMode keep their earlier values.
        if (bundle != null) {
            isQuickPlay = false;
            friendsMode = false;
            if (bundle.containsKey("QuickPlay")) {
                isQuickPlay = bundle.getBoolean("QuickPlay");
            }
            if (bundle.containsKey("Friends")) {
                friendsMode = bundle.getBoolean("Friends");
            }
        }
        if (InitialTask.initialData != null && InitialTask.initialData.data != null) {
            tableCountInRoom = InitialTask.initialData.data.lobbySettings.tableCountInRoom;
        }
        handler = new Handler();
        // The first flash blocks the refresh button for 3 s, the same window in which onResume
        // sends its own table-info request.
        flashRefreshButton();
        updateRoomHeader();
        bindClickListeners();
        // The adapter is created here but is attached to the grid only on the first
        // SET_TABLES_INFO.
        roomAdapter = new RoomGridAdapter(this);
        // Start quick play automatically when requested
        if (autoQuickPlay) {
            // Cleared first, so the automatic quick play runs at most once per set.
            autoQuickPlay = false;
            skipRefresh = true;
            SplashActivity.getInstance().showProgress("Lütfen bekleyiniz...");
            GameSession.startLoading();
            GameSession.onQuickPlayReady();
        }
        // Shows the chat button, then updates the unread badge if a chat fragment exists.
        showChatButton();
        Fragment_Friend_Chat chatFragment = (Fragment_Friend_Chat) SplashActivity.getInstance().findFragment("SOHBET_FRAGMENT");
        if (chatFragment != null) {
            chatFragment.refreshUnreadBadge();
        }
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        quickPlayButton.setOnClickListener(this);
        openTableButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.roomHeaderBack:
                goBack();
                break;
            case R.id.roomHeaderRefresh:
                refreshTables();
                break;
            case R.id.roomHeaderQuickPlay:
                quickPlay();
                break;
            case R.id.roomHeaderOpenTable:
                // The open-table button opens the table popup through loadProfileImage.
                loadProfileImage();
                break;
        }
    }

    /**
     * The button's selected state doubles as the refresh throttle that refreshTables reads. It
     * clears after refreshDelayMs.
     */
    private void flashRefreshButton() {
        refreshButton.setSelected(true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshButton.setSelected(false);
            }
        }, refreshDelayMs);
    }

    /**
     * Needs both a current lobby and a current room, and reads the entry multipliers from
     * InitialTask.initialData, so that data must already be loaded. The minimum is the bet times
     * the VIP or normal multiplier. For example, a bet of 100 with a multiplier of 10 shows a
     * minimum of 1000, formatted with thousands separators.
     */
    private void updateRoomHeader() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded() || getActivity() == null)
                        return;
                    if (GameState.getInstance().currentLobby == null || GameState.getInstance().currentRoom == null)
                        return;
                    long bet = GameUtils.getRoomBet(GameState.getInstance().currentRoom.roomId);
                    long min;
                    if (GameUtils.isVipActive()) {
                        min = bet * InitialTask.initialData.data.lobbySettings.entranceMultiplierForVip;
                    } else {
                        min = bet * InitialTask.initialData.data.lobbySettings.entranceMultiplierForNormal;
                    }
                    String location = GameState.getInstance().currentLobby.name + " / " + GameUtils.getRoomName(GameState.getInstance().currentRoom.roomId);
                    locationText.setText(location);
                    betText.setText(String.format(getString(R.string.room_header_bet_text), String.valueOf(bet)));
                    minText.setText(String.format(getString(R.string.room_header_min_text), GameUtils.formatThousands(min)));
                }
            });
        }
    }

    /**
     * Builds a new TableOpenPopup on each tap; the result goes to popupCallback.
     */
    public void loadProfileImage() {
        openTablePopup = new TableOpenPopup(getActivity(), popupCallback, true);
        openTablePopup.show();
    }

    public void goBack() {
        SplashActivity.getInstance().goBack();
    }

    public void refreshTables() {
        // A tap while the button is still selected from a recent flash sends nothing.
        if (!refreshButton.isSelected()) {
            ServerMessages.sendTablesInfo();
            flashRefreshButton();
        }
    }

    public void quickPlay() {
        FlurryAgent.logEvent("Odalar Sayfasi Hemen Oyna Butonuna Basildi");
        // Shows progress before GameSession starts. refreshRoomList or the retry path hides it
        // later.
        SplashActivity.getInstance().showProgress("Lütfen bekleyiniz...");
        GameSession.startLoading();
        GameSession.onQuickPlayReady();
    }

    /**
     * Redraws the grid from the adapter's current data and hides any progress dialog.
     */
    private void refreshRoomList() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded() && getActivity() != null) {
                        roomAdapter.notifyDataSetChanged();
                        SplashActivity.getInstance().hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resets the per-visit flags so the next resume starts clean, and frees the image loader's
        // memory cache.
        SplashActivity.getInstance().hideProgress();
        isQuickPlay = false;
        pendingFriendTable = false;
        skipRefresh = false;
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        FlurryAgent.onPageView();
        FlurryAgent.logEvent("Odalar Sayfasi Acildi");
        resumeHandled = false;
        // Registers socketListener with SocketManager on every resume.
        SocketManager.getInstance().setListener(socketListener);
        asAudience = false;
        // A missing room at resume means the next ENTER_ROOM must redraw the header.
        roomReloadPending = GameState.getInstance().currentRoom == null;
        updateRoomHeader();
        SplashActivity.getInstance().hideProgress();
        // Skipped after an automatic quick play so that no table listing is requested while the
        // game loads.
        if (!skipRefresh) {
            ServerMessages.sendTablesInfo();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Sends both leave-room messages, then drops the current room, so a later ENTER_ROOM
        // starts from no room.
        ServerMessages.sendLeaveRoom();
        ServerMessages.sendLeaveRoomCommand();
        GameState.getInstance().currentRoom = null;
        isQuickPlay = false;
        pendingFriendTable = false;
    }

    /**
     * Sorts by player count, highest first. It then takes the leading run of four-player tables
     * and the trailing run of empty tables and moves both to the end, full tables before empty
     * ones. For example, counts [2,4,0,3,4] sort to [4,4,3,2,0]; the full run is [4,4] and the
     * empty run is [0], giving [3,2,4,4,0]. Partly filled tables therefore come first.
     */
    private void sortTables(TablesInfoItem infoItem) {
        if (infoItem == null || infoItem.tableData == null)
            return;
        ArrayList<TablesInfoItem.Table> playingTables = new ArrayList<>();
        ArrayList<TablesInfoItem.Table> emptyTables = new ArrayList<>();
        ArrayList<TablesInfoItem.Table> tables = infoItem.tableData;
        Collections.sort(tables, new PlayerCountComparator());
        for (TablesInfoItem.Table table : tables) {
            if (table.players != null && table.players.size() == 4) {
                playingTables.add(table);
            } else {
                // Stops at the first table that is not full, since sorting puts every full table
                // at the front.
                break;
            }
        }
        for (int i = tables.size() - 1; i >= 0; i--) {
            if (tables.get(i).players != null && tables.get(i).players.size() == 0) {
                emptyTables.add(tables.get(i));
            } else {
                // Scans from the end and stops at the first table that is not empty, collecting
                // only the trailing run of zero-player tables.
                break;
            }
        }
        tables.removeAll(emptyTables);
        tables.removeAll(playingTables);
        tables.addAll(playingTables);
        tables.addAll(emptyTables);
        // Leaves infoItem.tableId set to the id of the last table in the new order. In the example
        // above, that is the empty table.
        for (TablesInfoItem.Table table : tables) {
            infoItem.tableId = table.tableId;
        }
    }

    /**
     * An int value of 0 is the reply that brings up the "no available room" retry popup. On the
     * first 0, it waits 4 s on a Timer thread, calls GameSession.onQuickPlayReady again and hides
     * progress. On the second 0, it shows the retry popup and resets the count. Any other value,
     * or a 0 that comes in another state, goes to GameSession.handleIntMessage.
     */
    public void handleRoomMessage(SocketMessageItem message) {
        int joinMessage = ServerMessages.parseResponse(message).getIntValue();
        if (retryCount == 0 && joinMessage == 0) {
            retryCount++;
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    GameSession.onQuickPlayReady();
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded() && getActivity() != null) {
                                    SplashActivity.getInstance().hideProgress();
                                }
                            }
                        });
                    }
                }
            }, 4000);
        } else if (retryCount == 1 && joinMessage == 0) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() && getActivity() != null) {
                            // A new popup is built only when none exists or the old one is closed.
                            // While a popup is showing, nothing happens and retryCount stays 1.
                            // Yes retries quick play; no returns to the lobby.
                            if (retryPopup == null) {
                                retryPopup = new RetryPopup(getActivity(), new PopupListener() {
                                    @Override
                                    public void onResult(boolean isResultGiven) {
                                        super.onResult(isResultGiven);
                                        if (isResultGiven) {
                                            quickPlay();
                                        } else {
                                            SplashActivity.getInstance().backToLobby();
                                        }
                                    }
                                }, getString(R.string.popup_retry_no_available_room));
                                retryPopup.show();
                                retryCount = 0;
                            } else if (!retryPopup.isShowing()) {
                                retryPopup = new RetryPopup(getActivity(), new PopupListener() {
                                    @Override
                                    public void onResult(boolean isResultGiven) {
                                        super.onResult(isResultGiven);
                                        if (isResultGiven) {
                                            quickPlay();
                                        } else {
                                            SplashActivity.getInstance().backToLobby();
                                        }
                                    }
                                }, getString(R.string.popup_retry_no_available_room));
                                retryPopup.show();
                                retryCount = 0;
                            }
                        }
                    }
                });
            }
        } else {
            GameSession.handleIntMessage(message);
        }
    }
    /**
     * Only the first visible call after each resume acts, because resumeHandled then blocks later
     * calls. It asks for table info unless skipRefresh is set.
     */
    public void handleVisibility(boolean isVisible) {
        if (isVisible && !resumeHandled) {
            resumeHandled = true;
            if (!skipRefresh) {
                ServerMessages.sendTablesInfo();
            }
            // For quick play, hides progress and restarts GameSession loading after 500 ms.
            if (isQuickPlay) {
                SplashActivity.getInstance().hideProgress();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GameSession.startLoading();
                    }
                }, 500);
            }
            // Friends tab: deferred table join
            if (friendsMode && pendingFriendTable) {
                SplashActivity.getInstance().hideProgress();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Fragment_Game gameFragment = (Fragment_Game) SplashActivity.getInstance().findFragment("GAME_FRAGMENT");
                        if (gameFragment == null) {
                            friendsMode = false;
                            pendingFriendTable = false;
                            SplashActivity.getInstance().showGame(null);
                        }
                    }
                }, 500);
            }
        }
    }

    /**
     * Unlocks the drawer (mode 0 is DrawerLayout's unlocked mode) and shows the chat button. After
     * 800 ms it slides the button by the negative dimension, but only if the fragment is still
     * added.
     */
    private void showChatButton(){
        if(SplashActivity.getInstance()!=null && SplashActivity.getInstance().drawerLayout!=null){
             SplashActivity.getInstance().drawerLayout.setDrawerLockMode(0);
        }
        chatButton.setVisibility(View.VISIBLE);
        friendsChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SplashActivity.getInstance().drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(Fragment_Table.this.isAdded()) {
                    int margin = getResources().getDimensionPixelSize(R.dimen._minus40sdp);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(chatButton, "translationX", GameUtils.dpToPx(0), margin);
                    animator.setDuration(300);
                    animator.start();
                }
            }
        }, 800);

    }
    /**
     * Posted to the activity's UI thread, so any thread may call it. A positive count shows the
     * badge with that number; zero or less hides it.
     */
    public void setNewMessageCount(final int a){
        SplashActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(a>0){
                    newMessageText.setText(String.valueOf(a));
                    newMessageLayout.setVisibility(View.VISIBLE);
                }else{
                    newMessageLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Orders tables by player count, highest first. When either table has a null player list, the
     * comparison returns 0, so that pair keeps its order under the stable Collections.sort.
     */
    private class PlayerCountComparator implements Comparator {
        @Override
        public int compare(Object first, Object second) {
            return comparePlayers((TablesInfoItem.Table) first, (TablesInfoItem.Table) second);
        }

        public int comparePlayers(TablesInfoItem.Table o1, TablesInfoItem.Table o2) {
            if (o1.players != null && o2.players != null && o1.players.size() > o2.players.size()) {
                return -1;
            } else if (o1.players != null && o2.players != null && o1.players.size() < o2.players.size()) {
                return 1;
            } else {
                return 0;
            }
        }
    }

}
