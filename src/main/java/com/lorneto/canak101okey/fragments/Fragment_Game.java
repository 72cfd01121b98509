package com.lorneto.canak101okey.fragments;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.flurry.android.FlurryAgent;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.socket.ServerMessages;
import com.lorneto.canak101okey.socket.SocketListener;
import com.lorneto.canak101okey.customviews.CountDownListener;
import com.lorneto.canak101okey.customviews.CountDownView;
import com.lorneto.canak101okey.customviews.CustomDialog;
import com.lorneto.canak101okey.customviews.CustomFontTextView;
import com.lorneto.canak101okey.game.TileRow;
import com.lorneto.canak101okey.game.Direction;
import com.lorneto.canak101okey.game.tile.Tile;
import com.lorneto.canak101okey.game.tile.TileView;
import com.lorneto.canak101okey.models.AddToPerItem;
import com.lorneto.canak101okey.models.ChatComing;
import com.lorneto.canak101okey.models.ChatItem;
import com.lorneto.canak101okey.models.GetCardFromDeckItem;
import com.lorneto.canak101okey.models.GiveBackSouthItem;
import com.lorneto.canak101okey.models.GroupTiles;
import com.lorneto.canak101okey.models.HandOverItem;
import com.lorneto.canak101okey.models.LeftTableItem;
import com.lorneto.canak101okey.models.NewPerItem;
import com.lorneto.canak101okey.models.NextDeckCardItem;
import com.lorneto.canak101okey.models.OpenImmediatelyItem;
import com.lorneto.canak101okey.models.OpponentItem;
import com.lorneto.canak101okey.models.PlayerItem;
import com.lorneto.canak101okey.models.PlayersHand;
import com.lorneto.canak101okey.models.ProfileItem;
import com.lorneto.canak101okey.models.RoomStatuInfo;
import com.lorneto.canak101okey.models.RoundCountItem;
import com.lorneto.canak101okey.models.SitATableItem;
import com.lorneto.canak101okey.models.SitTableItem;
import com.lorneto.canak101okey.models.SocketMessageItem;
import com.lorneto.canak101okey.models.StartGameItem;
import com.lorneto.canak101okey.models.SwapOkeyItem;
import com.lorneto.canak101okey.models.SystemMessageItem;
import com.lorneto.canak101okey.models.TableInfoItem;
import com.lorneto.canak101okey.models.TableStatuItem;
import com.lorneto.canak101okey.models.TileValues;
import com.lorneto.canak101okey.models.UserActionItem;
import com.lorneto.canak101okey.models.WithPartnerItem;
import com.lorneto.canak101okey.popup.InviteToTablePopup;
import com.lorneto.canak101okey.popup.PopupListener;
import com.lorneto.canak101okey.popup.OthersProfilePopup;
import com.lorneto.canak101okey.popup.ScorePopup;
import com.lorneto.canak101okey.popup.WarningPopup;
import com.lorneto.canak101okey.utility.ConnectionMonitor;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.InGamePromo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import com.lorneto.canak101okey.MynetApplication;
import com.lorneto.canak101okey.customviews.MynetTextView;
import com.lorneto.canak101okey.game.DragController;
import com.lorneto.canak101okey.game.RoundState;
import com.lorneto.canak101okey.game.SeatOrder;
import com.lorneto.canak101okey.models.InitialDataItem;
import com.lorneto.canak101okey.models.UserActionType;
import com.lorneto.canak101okey.popup.CreateTableDialog;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.utility.MessageQueue;
import com.lorneto.canak101okey.utility.GameUtils;
import com.lorneto.canak101okey.utility.ToolTipHelper;
import com.lorneto.canak101okey.utility.Utils;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import com.lorneto.canak101okey.customviews.CustomFontEditText;
import com.lorneto.canak101okey.customviews.MynetImageView;
import com.lorneto.canak101okey.customviews.RotatedTextView;
import com.lorneto.canak101okey.popup.PopupPurchase;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import com.lorneto.canak101okey.models.VipChatItem;
import com.lorneto.canak101okey.popup.TableChatDialog;
import com.lorneto.canak101okey.popup.ComplaintPopup;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.ViewTreeObserver;
import com.lorneto.canak101okey.utility.GameConstants;
import android.annotation.SuppressLint;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Toast;
import com.lorneto.canak101okey.game.TileIndex;
import com.lorneto.canak101okey.game.TileLocation;
import com.lorneto.canak101okey.utility.AnimationUtils2;
import com.lorneto.canak101okey.game.tile.TileColor;
import com.lorneto.canak101okey.game.tile.TileUtils;
import com.lorneto.canak101okey.game.tile.TileViewListener;
import com.lorneto.canak101okey.models.AudienceItem;
import com.lorneto.canak101okey.popup.ChatBubblePopup;
import java.util.concurrent.CopyOnWriteArrayList;
import com.lorneto.canak101okey.models.UserValue;
import com.lorneto.canak101okey.utility.SessionPreferences;
import com.activeandroid.ActiveAndroid;
import com.lorneto.canak101okey.game.tile.TileRef;
import com.lorneto.canak101okey.popup.HandDrawPopup;
import com.lorneto.canak101okey.sqllite.PrivateChatHistory;
import com.lorneto.canak101okey.sqllite.PrivateChatList;
import com.lorneto.canak101okey.utility.AnimationState;
import com.google.android.gms.games.Games;
import com.lorneto.canak101okey.popup.GameOverPairedPopup;
import com.lorneto.canak101okey.popup.GameOverPopup;
import com.lorneto.canak101okey.game.tile.GroupState;
import com.lorneto.canak101okey.game.HandArranger;
import java.util.Collections;
import java.util.Iterator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.widget.ArrayAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import android.graphics.drawable.StateListDrawable;
import android.widget.RadioButton;
import com.adjust.sdk.Adjust;
import com.lorneto.canak101okey.game.GameSession;
import com.lorneto.canak101okey.models.GameRate;
import com.lorneto.canak101okey.popup.ComplaintDialog2;
import com.lorneto.canak101okey.popup.MessagePopup;
import com.lorneto.canak101okey.popup.PopupCross;
import com.lorneto.canak101okey.socket.SocketManager;
import com.lorneto.canak101okey.listeners.TableListener;
import java.util.Calendar;

/**
 * Game-table screen: turns socket messages into rack, table and popup updates. Handlers run on the
 * socket thread and hop to the UI thread through runOnUiThread; each hop re-checks isAdded() and
 * getActivity() because the fragment can be detached between posting and running.
 */
public class Fragment_Game extends Fragment_Base {

    /**
     * Static handle read by SelectionAnimationListener and handed to the tile helpers. It points
     * at whichever fragment last set it, so it can be stale after the fragment is replaced.
     */
    private static Fragment_Game instance;
    private CustomFontTextView moneyText;
    private TextView scoreText;
    private TextView statusText;
    private TextView infoText;
    private ImageView pairedTableImage;
    private View drawButton;
    private TileView incomingTileView;
    private LinearLayout rateReasonLayout;
    private LinearLayout bottomLayout;
    private LinearLayout sideLayout;
    private ImageView backgroundImage;
    private RelativeLayout countInfoLayout;
    private CustomFontTextView bottomInfoText;
    private CountDownView countDownView;
    private OthersProfilePopup playerProfilePopup;
    private InviteToTablePopup closablePopup;
    private TableInfoItem tableInfo;
    private WarningPopup alertPopup;
    private ScorePopup actionPopup;
    private ArrayList<TileView> discardTiles;
    private ArrayList<TileView> groupTableTiles;
    private ArrayList<TileView> handTiles;
    private TileValues nextTileValues;
    public TextView timeBonusText;
    public RelativeLayout timeBonusLayout;
    private ViewGroup contentLayout;
    private Handler handler;
    private final String cacheKey = "OkeyActivity";
    private ImageLoader photoLoader = ImageLoader.getInstance();
    private boolean ready = true;
    private boolean dialogDismissed = false;
    private boolean isSeated = false;
    private boolean roundActive = false;
    private boolean canDiscard = true;
    private boolean inputEnabled = false;
    private Tile selectedTile = null;
    private boolean tileFromDeck = false;
    private boolean autoSitEnabled = false;
    private Tile lastDiscardedTile = null;
    private boolean firstRound = true;
    private boolean handOpenPending = false;
    private UserActionItem pendingUserAction = null;
    private boolean swapPending = false;
    private int leftMarginLimit = 0;
    private int eastOffset = 0;
    private int northOffset = 0;
    private boolean animating = false;
    private boolean asAudience = false;
    private boolean tableFull = false;
    private boolean isMyTurn = false;
    private boolean hasTakenTile = false;
    private int currentSide = -1;
    private int groupTurnSnapshot = -1;
    private int bottomCount = -1;
    private int lastSelectedIndex = -1;
    private ArrayList<GroupTiles> groupListM = null;
    private ArrayList<GroupTiles> doubleGroups = null;
    private boolean canCancel = true;
    private boolean groupsOpened = false;
    private boolean doublesOpened = false;
    private Resources resources = null;
    private int tileWidth = 0;
    private int tileHeight = 0;
    private int cellWidth = 0;
    private int cellHeight = 0;
    private int centerX = 0;
    private int screenHeight = 0;
    /**
     * Starts at 101, the same number the game is named after.
     */
    private int groupOpenLimit = 101;
    private int ciftLimit = 5;
    private int cellCount = 15;
    /**
     * Used together with rowCount and maxGroupCount to lay out the rack cells.
     */
    private final int columnsPerSide = 7;
    private final int rowCount = 2;
    private final int maxGroupCount = 7;
    private boolean canLeave = true;
    private boolean canSwap = true;
    private int emptyPileCount = 0;
    private boolean timerResetPending = true;
    private boolean deckEmpty = false;
    private int lastDrawSource = 0;
    private boolean ignoreRestart = false;
    private boolean exitRequested = false;
    private boolean resumed = false;
    private CustomDialog canakToolTip = null;
    private CustomDialog timeBonusToolTip = null;
    private TileView eastDiscardTile;
    private TileView eastAltTile;
    private TileView leftTile;
    private TileView okeyTile;
    private TileView centerTile;
    private RelativeLayout goingTileHolder;
    private FrameLayout centerFrame;
    int hundredsDigit = 0;
    int tensDigit = 0;
    int onesDigit = 0;
    public SeatOrder sessionHelper = null;
    private boolean released = false;
    private SeatOrder gameSession;
    private TextView tourCountText;
    private TextView statusText3;
    private DragController gameEngine;
    private CustomFontTextView potText;
    private CustomFontTextView tableBetText;
    private CustomFontTextView groupLimitText;
    private CustomFontTextView ciftLimitText;
    private RelativeLayout boardLayout;
    private FrameLayout hintFrame;
    private FrameLayout frameContainer;
    private MynetTextView hintText;
    private LinearLayout topLayout;
    private LinearLayout secondBottomLayout;
    private CreateTableDialog gamePopup;
    private ArrayList<ChatItem> chatItems;
    private ArrayList<ChatItem> chatMessages;
    private HashMap<String, String> playerNames;
    private ImageView bottomBanner;
    private ImageView avatarImage;
    private ImageView statusImage;
    private ImageView secondAvatarImage;
    private ImageView scoreButton;
    private ProgressBar progressBar;
    private MessageQueue timerHelper;
    private boolean pendingTableOpen;
    private boolean gameReady;
    private boolean newTableRequested;
    private boolean fromQuickPlay;
    private boolean openTableFromLobby;
    private boolean openTable;
    private View ciftIndicator, groupLimitHolder;
    private ImageLoader imageLoader;
    Resources activityResources;
    private boolean hideOwnSeat;
    private boolean actionStateFlag;
    private boolean roundStateFlag;
    private View slotViewX;
    private View bottomUserClickArea;
    private View leftSeatButton;
    private View botSeatButton;
    private View eastContainer;
    private ImageView chatIcon, chatSendButton, botIndicator, blockUserButton, menuIcon, addFriendButton, confirmButton, handOutDouble, chatButton;
    private View northWaitingView, headerInvite, okeyVipChat, botSitTopButton, botSitLeftButton;
    private MynetImageView drawerButton;
    private FrameLayout chatButtonHolder;
    private CustomFontEditText chatInput;
    private TableChatDialog confirmPopup;
    private StartGameItem startGameItem;
    private UserActionItem userActionItem;
    private ArrayList<ChatItem> chatHistory;
    private ArrayList<VipChatItem> vipChats;
    private VipChatAdapter chatListAdapter;
    private ChatAdapter chatAdapter;
      private boolean chatReady;
      private boolean tableStateFlag;
    // Rack tiles per row and rack rows; the column count is recomputed in measureTable()
    private static int rackColumns = 14;
    private static int rackRows = 2;
    // Table area whose measured size sets the table cell geometry
    private RelativeLayout groupTableHolder;
    private View bottomPlayer;
    private View botSitBottomHolder;
    private View botSitLeftHolder;
    private View botSitRightHolder;
    private View botSitTopHolder;
    private boolean isReady;
	private RelativeLayout handPanel;
	private RelativeLayout middleLayout;
	private RelativeLayout northLayout;
	private RelativeLayout seatLayoutF;
	private RelativeLayout eastLayout;
	private RelativeLayout centerLayout;
	private RelativeLayout bottomPanel;
	private RelativeLayout groupTable;
	private RelativeLayout doubleTable1;
	private RelativeLayout doubleTable2;
	private RelativeLayout doubleTable3;
	private View bottomButtons;
	private TileView eastHandTile;
	private TileView centerTileB;
	private TileView eastDummyTile;
	private TileView northDummyTile;
	private TileView southHandTile;
	private ArrayList<GroupTiles> groupListS;
	private ArrayList<GroupTiles> groupListR;
	private boolean flagR;
	private boolean flagDd;
	private boolean tookBotSeat;
	private boolean deferUserActions;
	int counter;
	private HashMap<String, String> avatars;
    private Tile lastPlacedTile;
    private boolean tableInfoVisible;
    private boolean leaveRequested;
    // Group tables
    private ArrayList<GroupTiles> groupListV, groupListU;
    // UI Components
    private View firstPopup;
    private ImageView tourCountImage;
    private ImageView closeImage;
    private ChatBubblePopup chatBubblePopup;
    private boolean flagDb;
    private Direction activeSide;
    private View animatedOverlay;
    private View middleTileCountsHolder;
    private CustomFontTextView headerUserNameText;
    private RelativeLayout northPenaltyLayout;
    private RelativeLayout eastPenaltyLayout;
    private RelativeLayout leftUserPenaltyView;
    private RelativeLayout bottomUserPenaltyView;
    private CustomFontTextView bottomUserPenaltyText;
    private RotatedTextView leftUserPenaltyText;
    private RotatedTextView eastPenaltyText;
    private CustomFontTextView northPenaltyText;
    private CustomFontTextView secondDigitText;
    private CustomFontTextView thirdDigitText;
    private CustomFontTextView firstDigitText;
    private CustomFontTextView countText;
    private RelativeLayout actionPanel;
    private ImageView northDealerIcon;
    private ImageView eastDealerIcon;
    private ImageView westDealerIcon;
    private ImageView bottomDealerIcon;
    private HandDrawPopup gameMenuPopup;
    private CountDownView westCountDown;
    private CountDownView southCountDown;
    private CountDownView eastCountDown;
    private CountDownView northCountDown;
    private StartGameItem pendingStartGame;
    private ArrayList<String> comingFuids;
    private ImageView autoPlaceAdditionals;
    private boolean flagDe;
    private boolean profileTabReady = true;
	private TileView westHandTile;
	private boolean viewsReady;
	private boolean skipTurnRefresh;
	private boolean drawnToHand;
	private boolean firstSeated;
    private View bottomPanelLeft;
    private View bottomPanelRight;
    private View centerPanel;
    int i;
  boolean rackChanged;
  private boolean syncingRack;
  private CustomFontTextView titleText;
  private RelativeLayout tableLayout;
  private ArrayList<VipChatItem> vipChatItems;
  private HashMap<String, String> userNames;
  private TableListener tableListener;
  private ImageView diziCift;
  private ImageView diziOrder;
  private ImageView infoImage;
  private boolean gameStarted;
  private boolean tilePicked;
  private boolean gameFinished;
  private boolean userActionHandled;
  private boolean groupsChanged;
  int slotIndex;
    private ImageView headerImage;
    private boolean refreshPending;
    private View animatedView;
    private ImageView tableImage;
    private MessagePopup messagePopup;
    private View discardUpButton;
    private boolean flagCZ;
    private RatingBar ratingBar;
    private RadioGroup optionGroup;
    private ProgressBar ratingProgressBar;
    public SessionPreferences preferences;
	public ImageView timeBonusIcon;
	private boolean flag;

    /**
     * Flips a view's selected state once its animation ends, and shows the shared overlay while it
     * runs. The animating flag stays true from start to end.
     */
    private class SelectionAnimationListener implements Animation.AnimationListener {
        private View view;

        SelectionAnimationListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            Fragment_Game.instance.animatedOverlay.setVisibility(View.VISIBLE);
            Fragment_Game.instance.animating = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Checked before the toggle below, so the overlay hides only when a selected view is
            // becoming unselected.
            if (this.view.isSelected()) {
                Fragment_Game.instance.animatedOverlay.setVisibility(View.GONE);
            }
            // The toggle comes after the visibility check; swapping the two lines would hide the
            // overlay in the opposite case.
            this.view.setSelected(!this.view.isSelected());
            Fragment_Game.instance.animating = false;
            Fragment_Game.instance.animatedView.clearAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Maps numeric codes to actions. Unknown codes fall back to NONE (-1) and never throw.
     * fromCode scans values() linearly, and the first match wins if two codes are equal.
     */
    private enum PendingAction {
        NONE(-1),
        SEND_USER_ACTION(0),
        COULDNT_OPEN_HAND(1),
        ADD_CARD_TO_PER(2),
        ADD_NEW_PER_AFTER_OPEN(3),
        SWAP_OKEY(4),
        OPEN_HAND_IMMEDIATELY(5),
        GIVE_BACK_SOUTH(6),
        TILE_NOT_BELONGS_TO_HAND(7);

        private int code;
        PendingAction(int code) { this.code = code; }
        public static PendingAction fromCode(int value) {
            for (PendingAction action : values()) if (action.code == value) return action;
            return NONE;
        }
    }

    private com.lorneto.canak101okey.game.tile.TileViewListener tileListener = new com.lorneto.canak101okey.game.tile.TileViewListener() {

        @Override
        public boolean isLocked() {
            // The lock state is the same flag as the turn flag.
            return Fragment_Game.this.isMyTurn;
        }

        @Override
        public void onTilesSwapped(TileView from, Tile tile, TileView to) {
            final TileView fromView = from;
            final Tile dropped = tile;
            final TileView tileView = to;
            // The drop is applied only on the player's own turn. Counters refresh 250 ms later in
            // every case, so they read the rack after the drop has settled.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (Fragment_Game.this.isMyTurn) {
                        Fragment_Game.this.handleTileDrop(fromView, dropped, tileView);
                    }
                    Fragment_Game.this.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Fragment_Game.this.updateCounters();
                        }
                    }, 250);
                }
            };
            if (GameState.isSdkAtLeast9()) {
            }
            // Posting with 0 ms delay still defers the work until after the current touch or drag
            // callback returns.
            Fragment_Game.this.handler.postDelayed(r, 0);
        }

        // Hit-test order sets priority where views overlap: single piles and slots first, then
        // rack tiles, then the rack area under the countdown, then table groups, then discards.
        // Returns null when nothing is hit.
        @Override
        public TileView findTileByLocation(int[] loc) {
            if (com.lorneto.canak101okey.game.tile.TileUtils.isViewAtPoint(Fragment_Game.this.eastDiscardTile, loc)) return Fragment_Game.this.eastDiscardTile;
            if (com.lorneto.canak101okey.game.tile.TileUtils.isViewAtPoint(Fragment_Game.this.incomingTileView, loc)) return Fragment_Game.this.incomingTileView;
            if (com.lorneto.canak101okey.game.tile.TileUtils.isViewAtPoint(Fragment_Game.this.leftTile, loc)) return Fragment_Game.this.leftTile;
            if (com.lorneto.canak101okey.game.tile.TileUtils.isViewAtPoint(Fragment_Game.this.eastAltTile, loc)) return Fragment_Game.this.eastAltTile;
            if (com.lorneto.canak101okey.game.tile.TileUtils.isViewAtPoint(Fragment_Game.this.okeyTile, loc)) return Fragment_Game.this.okeyTile;
            if (com.lorneto.canak101okey.game.tile.TileUtils.isViewAtPoint(Fragment_Game.this.centerTile, loc)) return Fragment_Game.this.centerTile;
            for (int i = 0; i < Fragment_Game.this.handTiles.size(); i++) {
                if (com.lorneto.canak101okey.game.tile.TileUtils.isViewAtPoint(Fragment_Game.this.handTiles.get(i), loc)) {
                    return Fragment_Game.this.handTiles.get(i);
                }
            }
            // The countdown view overlaps the rack, so retry the rack below it
            if (com.lorneto.canak101okey.game.tile.TileUtils.isViewAtPoint(Fragment_Game.this.countDownView, loc)) {
                // Moves the point down by the countdown's height so a drop on the countdown lands
                // on the rack tile it covers. This changes the caller's array in place, and the
                // later group and discard checks use the shifted point.
                loc[1] = loc[1] + Fragment_Game.this.getResources().getDimensionPixelSize(R.dimen.okey_countdown_view_size);
                for (int slot = 0; slot < Fragment_Game.this.handTiles.size(); slot++) {
                    if (com.lorneto.canak101okey.game.tile.TileUtils.isViewAtPoint(Fragment_Game.this.handTiles.get(slot), loc)) {
                        return Fragment_Game.this.handTiles.get(slot);
                    }
                }
            }
            for (int k = 0; k < Fragment_Game.this.groupTableTiles.size(); k++) {
                if (com.lorneto.canak101okey.game.tile.TileUtils.isViewAtPoint(Fragment_Game.this.groupTableTiles.get(k), loc)) {
                    return Fragment_Game.this.groupTableTiles.get(k);
                }
            }
            for (int m = 0; m < Fragment_Game.this.discardTiles.size(); m++) {
                if (com.lorneto.canak101okey.game.tile.TileUtils.isViewAtPoint(Fragment_Game.this.discardTiles.get(m), loc)) {
                    return Fragment_Game.this.discardTiles.get(m);
                }
            }
            return null;
        }

        // The rack slot of a view, or -1.
        @Override
        public int indexOfTile(TileView v) {
            return Fragment_Game.this.handTiles.indexOf(v);
        }

        // The rack slot under a screen point, or -1.
        @Override
        public int indexOfLocation(int[] location) {
            for (int i = 0; i < Fragment_Game.this.handTiles.size(); i++) {
                if (com.lorneto.canak101okey.game.tile.TileUtils.isViewAtPoint(Fragment_Game.this.handTiles.get(i), location)) {
                    return i;
                }
            }
            return -1;
        }

        // The size rack slots a row of tiles lands on when its tile number touchIndex is dropped
        // on slot i; none when the row would not fit on the rack.
        @Override
        public ArrayList<TileView> getTilesAt(int i, int size, int touchIndex) {
            int start = i - touchIndex;
            if (i < 0 || start < 0 || start + size > Fragment_Game.this.handTiles.size()) {
                return new ArrayList<>();
            }
            return new ArrayList<>(Fragment_Game.this.handTiles.subList(start, start + size));
        }

        // Shows its warnings as a side effect on every call, so any caller also produces toasts. A
        // drop is allowed only when inputEnabled is set, it is the player's turn, a tile has been
        // taken or selected, and autoSitEnabled is off.
        @Override
        public boolean isMyTurn() {
            if (Fragment_Game.this.isMyTurn) {
                if (Fragment_Game.this.selectedTile == null && !Fragment_Game.this.hasTakenTile) {
                    Fragment_Game.this.showToast(Fragment_Game.this.getString(R.string.toast_warning_need_to_get_tile));
                }
            } else {
                Fragment_Game.this.showToast(Fragment_Game.this.getString(R.string.toast_warning_not_your_turn));
            }
            // This toast can appear alongside one of the turn warnings above.
            if (Fragment_Game.this.autoSitEnabled) {
                Fragment_Game.this.showToast(Fragment_Game.this.getString(R.string.toast_warning_not_used_to_handout));
            }
            return Fragment_Game.this.inputEnabled && Fragment_Game.this.isMyTurn && (Fragment_Game.this.selectedTile != null || Fragment_Game.this.hasTakenTile) && !Fragment_Game.this.autoSitEnabled;
        }

        @Override
        public boolean canPlaceTile(Tile tile) {
            return false;
        }

        @Override
        public void removeTile(TileView v) {
            com.lorneto.canak101okey.game.tile.TileUtils.shiftToNearestEmpty(v, Fragment_Game.this.handTiles);
        }

        @Override
        public TileRow onTileClicked(TileView from) {
            return com.lorneto.canak101okey.game.tile.TileUtils.createTileMove(from, Fragment_Game.this.handTiles, Fragment_Game.instance);
        }

        @Override
        public void discardTile(Tile t) {
        }

        @Override
        public void onStateChanged(com.lorneto.canak101okey.game.TileIndex index) {
            com.lorneto.canak101okey.game.tile.TileUtils.highlightGroup(index, Fragment_Game.this.discardTiles, Fragment_Game.this.groupTableTiles);
        }

        @Override
        public void onGroupChanged(int idx, ArrayList<com.lorneto.canak101okey.game.tile.TileRef> g) {
            com.lorneto.canak101okey.game.tile.TileUtils.updateHighlights(idx, g, Fragment_Game.this.discardTiles, Fragment_Game.this.groupTableTiles);
        }
    };

    /**
     * Hides the rack countdown when it finishes; other countdown ids are ignored.
     */
    private CountDownListener countDownListener = new CountDownListener() {
        @Override
        public void onCountDownFinished(CountDownView view) {
            switch (view.getId()) {
                case R.id.rackCountDown:
                    countDownView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Result of the end-of-round menu: yes asks the server to start again, no leaves the table.
     * Nothing happens once the fragment is detached.
     */
    private PopupListener gameMenuData = new PopupListener() {
        @Override
        public void onResult(boolean result) {
            super.onResult(result);

            if (Fragment_Game.this.isAdded()) {
                if (result) {
                    ServerMessages.sendStartGame("dummy");
                } else {
                    Fragment_Game.this.leaveGame(false);
                }
            }
        }
    };

    /**
     * Handles the socket messages of the game screen.
     */
    private SocketListener serverClient = new SocketListener() {
        @Override
        public void onUserDataChanged() {
            super.onUserDataChanged();
            refreshMoney();
        }

        @Override
        public boolean handleMessage(SocketMessageItem gameMessage) {
            super.handleMessage(gameMessage);

            // With the current screen null, the message is dropped. Otherwise, because of the
            // nested negation, the handler goes on only when the screen is GAME and the fragment
            // is attached; every other case is dropped. Returning true either way marks the
            // message as handled.
            if (SplashActivity.currentScreen == null || !(SplashActivity.currentScreen == SplashActivity.ScreenType.GAME || !isAdded())) {
                return true;
            }

            // Chat messages have no game type; they skip this switch and are handled below.
            if (gameMessage.getGameType() != null && getActivity() != null) {
            switch (gameMessage.getGameType()) {
                case ENTER_ROOM:
                    // Joining the room is requested only when the parsed status is not null.
                    GameState.getInstance().currentRoom = (RoomStatuInfo)ServerMessages.parseResponse(gameMessage).getItem();

                    if (GameState.getInstance().currentRoom != null) {
                        ServerMessages.sendJoinRoom(String.valueOf(GameState.getInstance().currentRoom.roomId));
                    }
                    break;
                case JOIN_AN_AUDIENCE:
                    // The table status is stored before the UI hop, so the posted runnable reads
                    // the newest value even when several messages arrive close together.
                    GameState.getInstance().currentTable = (TableStatuItem)ServerMessages.parseResponse(gameMessage).getItem();

                    if (isAdded() && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded() && getActivity() != null) {
                                    if (GameState.getInstance().currentTable == null) {
                                        // A null table status means the join failed: the table
                                        // view is cleared first, then the game is left.
                                        leaveTableView();

                                        leaveGame(false);
                                    } else {
                                        loadTableState();
                                        initTableInfo();
                                    }
                                }
                            }
                        });

                        // Sent on the socket thread without waiting for the UI load posted above,
                        // so the join can go out before loadTableState runs.
                        if (GameState.getInstance().currentTable != null) {
                            ServerMessages.sendJoinTable(String.valueOf(GameState.getInstance().currentTable.tableId));
                        }

                        refreshAudience();
                    }
                    break;
                case JOIN_AN_OPPONENT:
                    final OpponentItem opponent = (OpponentItem)ServerMessages.parseResponse(gameMessage).getItem();

                    if (isAdded() && getActivity() != null) {
                        if (opponent != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded() && getActivity() != null) {
                                        PlayerItem playerIt = new PlayerItem(opponent);

                                        // Only bot opponents are added from this message.
                                        if (playerIt.isItBot()) {
                                            updatePlayerView(playerIt, false);

                                            addPlayer(playerIt);
                                        }
                                    }
                                }
                            });
                        }

                        refreshAudience();
                    }

                    break;

                case GET_PROFILE_DETAILS:
                    final ProfileItem profile = (ProfileItem)ServerMessages.parseResponse(gameMessage).getItem();

                    if (playerProfilePopup != null && isAdded() && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded() && getActivity() != null) {
                                    playerProfilePopup.setProfile(profile);
                                }
                            }
                        });
                    }
                    break;

                case KICK_USER_FROM_TABLE:
                    if (isAdded() && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded() && getActivity() != null) {
                                    // While connected, a toast and an immediate leave are shown.
                                    // Otherwise a modal dialog is shown that cannot be cancelled,
                                    // and the player leaves only after pressing OK.
                                    if (ConnectionMonitor.getInstance().isConnected()) {
                                        showToast(getString(R.string.toast_warning_kick_user));

                                        leaveGame(false);

                                    } else {
                                        // This second hop is already on the UI thread, so it only
                                        // pushes the dialog to the next loop pass.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (isAdded() && getActivity() != null) {
                                                    final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                                                    dialog.setTitle(getActivity().getString(R.string.alert_title_for_exit_game));
                                                    dialog.setMessage(getActivity().getString(R.string.toast_warning_kick_user));
                                                    dialog.setCancelable(false);
                                                    dialog.setCanceledOnTouchOutside(false);
                                                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            dialog.dismiss();

                                                            leaveGame(false);
                                                        }
                                                    });

                                                    dialog.show();
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }

                    break;

                // START_NEXT_ROUND and START_GAME do nearly the same steps. Here the time bonus
                // starts before resetGameState; in START_GAME it starts after.
                case START_NEXT_ROUND:
                    final StartGameItem startGame = (StartGameItem)ServerMessages.parseResponse(gameMessage).getItem();

                    if (isAdded() && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded() && getActivity() != null) {
                                    if (isSeated) {
                                        SplashActivity.startTimeBonus();
                                    }
                                    countInfoLayout.setVisibility(View.GONE);
                                    drawButton.setVisibility(View.GONE);
                                    resetGameState();

                                    if (actionPopup != null && actionPopup.isShowing()) {
                                        actionPopup.hide();
                                    }

                                    FlurryAgent.logEvent("Oyun Basladi");
                                    showToast("Oyun Başladı  !");
                                    com.lorneto.canak101okey.utility.GameUtils.showNotification(R.raw.deskbell);

                                    // A viewer who is neither seated nor watching gets the
                                    // new-table popup and no hand.
                                    if (!isSeated && !asAudience) {
                                        showNewTablePopup();
                                    } else {
                                        clearHandTiles(false);

                                        onStartGame(startGame);
                                    }

                                    // The rating check runs 20 s after the start. The delayed
                                    // runnable re-checks attachment because the fragment may be
                                    // gone by then.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isAdded() && getActivity() != null) {
                                                checkRatingDue();
                                            }
                                        }
                                    }, 20000L);
                                }
                            }
                        });
                    }

                    break;

                case START_GAME:
                    final StartGameItem startGame2 = (StartGameItem)ServerMessages.parseResponse(gameMessage).getItem();

                    if (isAdded() && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded() && getActivity() != null) {
                                    resetGameState();
                                    if (isSeated) {
                                        SplashActivity.startTimeBonus();
                                    }
                                    countInfoLayout.setVisibility(View.GONE);
                                    drawButton.setVisibility(View.GONE);
                                    if (actionPopup != null && actionPopup.isShowing()) {
                                        actionPopup.hide();
                                    }

                                    FlurryAgent.logEvent("Oyun Basladi");
                                    showToast("Oyun Başladı !");
                                    com.lorneto.canak101okey.utility.GameUtils.showNotification(R.raw.deskbell);

                                    if (!isSeated && !asAudience) {
                                        showNewTablePopup();
                                    } else {
                                        clearHandTiles(false);

                                        onStartGame(startGame2);
                                    }

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isAdded() && getActivity() != null) {
                                                checkRatingDue();
                                            }
                                        }
                                    }, 20000L);
                                }
                            }
                        });

                        // Sent on the socket thread right away, without waiting for the UI work
                        // above.
                        ServerMessages.sendStartGameCommand();


                        try {
                            SplashActivity.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The in-game promo appears 3.5 s after start inside
                                    // centerFrame. Any exception from the hop is only printed.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            new InGamePromo(SplashActivity.getInstance(), centerFrame);
                                        }
                                    }, 3500);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;

                case GET_USERS_IN_LOBBY:
                    final ArrayList mUsers = ServerMessages.parseResponse(gameMessage).getArray();

                    // The popup is filled only while it exists. The progress spinner is hidden in
                    // every case.
                    if (closablePopup != null && mUsers != null) {
                        if (!isAdded() || getActivity() == null) {
                            break;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded() && getActivity() != null) {
                                    closablePopup.clearPlayers();
                                    closablePopup.setPlayers(mUsers);
                                    closablePopup.show();
                                }
                            }
                        });
                    }

                    SplashActivity.getInstance().hideProgress();
                    break;

                case TIME_BONUS:
                    final String timeBonusMoney = ServerMessages.parseResponse(gameMessage).getStringValue();

                    // "0" means the bonus has ended: the label and timer are cleared. Any other
                    // value is an amount that is credited, and the stored level goes up by one. A
                    // null value throws here.
                    if (timeBonusMoney.equals("0")) {
                        instance.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded() && !getActivity().isFinishing()) {
                                    timeBonusText.setText("");
                                    timeBonusLayout.setVisibility(View.GONE);

                                    SplashActivity.cancelBonusTimer();
                                }
                            }
                        });

                    } else {
                        int currentTimeBonusIndex = SplashActivity.getInstance().preferences.getInt("TIME_BONUS_LEVEL");
                        // The level is bumped on the socket thread before the UI credits the
                        // amount. So the level still rises when the fragment is detached and no
                        // money is shown.
                        SplashActivity.getInstance().preferences.saveInt("TIME_BONUS_LEVEL", currentTimeBonusIndex + 1);

                        instance.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only isFinishing is checked here, not a null activity as in the
                                // other handlers.
                                if (isAdded() && !getActivity().isFinishing()) {
                                    showToast("Süreli Bonus Hediyeniz " + timeBonusMoney);

                                    com.lorneto.canak101okey.utility.GameUtils.addMoneyFromString(timeBonusMoney);

                                    timeBonusLayout.setVisibility(View.VISIBLE);

                                    if (isSeated) {
                                        SplashActivity.startTimeBonus();
                                    }
                                }
                            }
                        });
                    }

                    break;

                case ROUND_COUNT:
                    final RoundCountItem countItem = (RoundCountItem)ServerMessages.parseResponse(gameMessage).getItem();
                    updateRoundCount(countItem);
                    break;

                case WITH_PARTNER:
                    final WithPartnerItem partnerItem = (WithPartnerItem)ServerMessages.parseResponse(gameMessage).getItem();
                    updatePartnerStatus(partnerItem);
                    break;

                case SEND_TABLE_INFO:
                    final TableInfoItem tableInfo = (TableInfoItem)ServerMessages.parseResponse(gameMessage).getItem();

                    if (isAdded() && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded() && getActivity() != null) {
                                    if (actionPopup != null && actionPopup.isShowing()) {
                                        actionPopup.hide();
                                    }

                                    if (!isSeated && !asAudience) {
                                        showNewTablePopup();
                                    } else {
                                        clearHandTiles(false);

                                        onTableInfo(tableInfo);
                                    }
                                }
                            }
                        });
                    }

                    break;

                case DEAL_NEW_ROUND:
                    final StartGameItem dealItem = (StartGameItem)ServerMessages.parseResponse(gameMessage).getItem();

                    if (isAdded() && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded() && getActivity() != null) {
                                    resetGameState();

                                    // Scores are kept in a shared history, created lazily.
                                    // actionPopup is cleared after showTablePopup so the next close
                                    // check does not act on the score popup.
                                    if (dealItem != null && dealItem.scores != null) {
                                        if (GameState.getInstance().scoreValues == null) {
                                            GameState.getInstance().scoreValues = new ArrayList<>();
                                        }
                                        GameState.getInstance().scoreValues.add(dealItem.scores);

                                        showTablePopup();

                                        actionPopup = null;
                                    }

                                    // Called even when dealItem is null.
                                    onStartGame(dealItem);

                                    if (isSeated) {
                                        SplashActivity.startTimeBonus();
                                    }
                                }
                            }
                        });
                    }

                    break;

                case USER_SIT_A_TABLE:
                    final SitATableItem sitItem = (SitATableItem)ServerMessages.parseResponse(gameMessage).getItem();
                    onSitATable(sitItem);
                    refreshAudience();
                    break;

                case SIT_TABLE:
                    final SitTableItem sitTable = (SitTableItem)ServerMessages.parseResponse(gameMessage).getItem();
                    showTableNotValidPopup(sitTable);
                    break;

                case SEND_SYSTEM_MESSAGE:
                    final SystemMessageItem msgItem = (SystemMessageItem)ServerMessages.parseResponse(gameMessage).getItem();
                    if (isAdded() && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded() && getActivity() != null) {
                                    if (msgItem != null) {
                                        com.lorneto.canak101okey.utility.GameUtils.showToast(getActivity(), msgItem.message);
                                    }
                                }
                            }
                        });
                    }
                    break;

                case LEFT_AN_AUDIENCE:
                    final String leftAudienceFuid = ServerMessages.parseResponse(gameMessage).getStringValue();
                    removePlayerById(leftAudienceFuid);
                    refreshAudience();
                    break;
                // Two players from the same IP cannot sit at one table. Yes switches to watching,
                // no leaves. Offline, only the spinner is hidden.
                case SAME_IP_SAME_TABLE:
                    if (isAdded() && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded() && getActivity() != null) {
                                    SplashActivity.getInstance().hideProgress();
                                    if (ConnectionMonitor.getInstance().isConnected()) {
                                        final WarningPopup warningPopup = new WarningPopup(getActivity(), new PopupListener() {
                                            @Override
                                            public void onResult(boolean result) {
                                                super.onResult(result);

                                                if (isAdded()) {
                                                    if (result) {
                                                        switchToAudience();
                                                    } else {
                                                        leaveGame(false);
                                                    }
                                                }
                                            }
                                        }, getString(R.string.popup_warning_same_ip), getString(R.string.popup_warning_watch));

                                        warningPopup.show();
                                    }

                                }
                            }
                        });
                    }
                    break;
                case LEFT_A_GAMER:
                    try {
                        final LeftTableItem leftItem = (LeftTableItem)ServerMessages.parseResponse(gameMessage).getItem();
                        PlayerItem leftPlayerItem = null;

                        // Finds the leaving player by seat before removal so the name can still be
                        // shown. Bots and unnamed players get no toast.
                        if (GameState.getInstance().players != null) {
                            for (int i = 0; i < GameState.getInstance().players.size(); i++) {
                                if (GameState.getInstance().players.get(i) != null && GameState.getInstance().players.get(i).side == leftItem.side) {
                                    leftPlayerItem = GameState.getInstance().players.get(i);

                                    break;
                                }
                            }
                        }

                        if (leftPlayerItem != null && !leftPlayerItem.isItBot && leftPlayerItem.name != null && !leftPlayerItem.name.equals("")) {
                            showToast(leftPlayerItem.name + " oyuncusu masadan ayrıldı !");
                        }

                        // Removal happens on the socket thread, before the UI hop that shows the
                        // seat as waiting.
                        removePlayerAtSide(leftItem.side);

                        if (isAdded() && getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded() && getActivity() != null) {
                                        showWaiting(toDisplaySeat(leftItem.side), true);

                                        // An audience member gets the seat layout and sit-down
                                        // view so they can take the free seat. The layout runs
                                        // only when the view was not yet visible.
                                        if (drawButton.getVisibility() == View.VISIBLE || asAudience) {
                                            updateTableView();
                                        }

                                        if (asAudience) {
                                            if (drawButton.getVisibility() != View.VISIBLE) {
                                                layoutSeatViews();
                                            }

                                            drawButton.setVisibility(View.VISIBLE);

                                            if (actionPopup != null && actionPopup.isShowing()) {
                                                actionPopup.hide();
                                            }
                                        }
                                    }
                                }
                            });

                            refreshAudience();

                            removePrivateChat(leftItem.fuid);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    break;

                case SEND_HAND_DRAW:
                    if (isAdded() && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded() && getActivity() != null) {
                                    showMenuPopup();
                                }
                            }
                        });

                        // Both the draw and hand-over paths cancel the bonus timer on the socket
                        // thread, and only while attached.
                        SplashActivity.cancelBonusTimer();
                    }
                    break;

                case SEND_HAND_OVER:
                    Log.v("HandOverItem", gameMessage.getValue());

                    final HandOverItem endHandItem = (HandOverItem)ServerMessages.parseResponse(gameMessage).getItem();

                    if (isAdded() && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded() && getActivity() != null) {
                                    onHandOver(endHandItem);
                                }
                            }
                        });

                        SplashActivity.cancelBonusTimer();
                    }
                    break;

                case GET_CARD_FROM_DECK:
                    final GetCardFromDeckItem deckItem = (GetCardFromDeckItem)ServerMessages.parseResponse(gameMessage).getItem();
                    if (isAdded() && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded() && getActivity() != null) {
                                    onGetCardFromDeck(deckItem);
                                    // canDiscard is set again after each draw or action is applied
                                    // on the UI thread.
                                    canDiscard = true;
                                }
                            }
                        });
                    }

                    break;
                case SEND_USER_ACTION:
                    final UserActionItem actionItem = (UserActionItem)ServerMessages.parseResponse(gameMessage).getItem();
                    if (isAdded() && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded() && getActivity() != null) {
                                    handleUserAction(actionItem);
                                    canDiscard = true;
                                }
                            }
                        });
                    }

                    break;

                case NEXT_DECK_CARD:
                    // Resets the draw source so the next YOUR_HAND sync is allowed. nextItem is
                    // read without a null check.
                    lastDrawSource = 0;

                    final NextDeckCardItem nextItem = (NextDeckCardItem)ServerMessages.parseResponse(gameMessage).getItem();

                    nextTileValues = nextItem.nextTileValues;

                    break;

                case YOUR_HAND:
                    final PlayersHand handItem = (PlayersHand)ServerMessages.parseResponse(gameMessage).getItem();

                    try {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The server hand replaces the rack only when no opening groups
                                // are being built and the last draw came from the deck, so local
                                // arrangements in progress are not overwritten.
                                if (groupListM == null && handItem != null && lastDrawSource == 0) {
                                    syncRackTiles(handItem.tiles);
                                }
                            }
                        }, 0);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;

                case ADD_CARD_TO_PER:
                    final AddToPerItem addToPerItem = (AddToPerItem)ServerMessages.parseResponse(gameMessage).getItem();

                    if (isAdded() && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The player's own additions are skipped because they were already
                                // applied locally. The same rule holds for new groups, immediate
                                // opens and okey swaps.
                                if (isAdded() && getActivity() != null && !isLocalSeat(addToPerItem.side)) {
                                    applyAddToGroups(addToPerItem);
                                }
                            }
                        });
                    }

                    break;

                case COULDNT_OPEN_HAND:
                    if (GameState.getInstance().players != null) {
                        // Ends the local turn only when the player list is loaded.
                        isMyTurn = false;
                    }
                    break;

                case ADD_NEW_PER_AFTER_OPEN:
                    final NewPerItem newPerItem = (NewPerItem)ServerMessages.parseResponse(gameMessage).getItem();

                    if (isAdded() && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (newPerItem != null && isAdded() && getActivity() != null && !isLocalSeat(newPerItem.side)) {
                                    placeGroupsOnTable(newPerItem.groups, true);
                                }
                            }
                        });
                    }

                    break;

                case OPEN_HAND_IMMEDIATELY:
                    final OpenImmediatelyItem openImmediately = (OpenImmediatelyItem)ServerMessages.parseResponse(gameMessage).getItem();

                    if (isAdded() && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded() && getActivity() != null && !isLocalSeat(openImmediately.side)) {
                                    placeGroupsOnTable(openImmediately.openTiles, true);
                                }
                            }
                        });
                    }

                    break;

                case GIVE_BACK_SOUTH:
                    final GiveBackSouthItem giveBackTile = (GiveBackSouthItem)ServerMessages.parseResponse(gameMessage).getItem();
                    onGiveBackSouth(giveBackTile);
                    break;

                case COUNT_DOWN:
                    Log.v("COUNT_DOWN", gameMessage.getValue());
                    final String countDownValue = gameMessage.getValue();

                    if (isAdded() && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded() && getActivity() != null) {
                                    updateCountDown(countDownValue);
                                }
                            }
                        });
                    }

                    break;
                case RESTART_GAME:
                    final int restartSide = ServerMessages.parseResponse(gameMessage).getIntValue();

                    final Direction side = Direction.fromValue(restartSide);

                    // ignoreRestart mutes restart messages. Unknown side values map to null and
                    // are ignored.
                    if (!ignoreRestart && side != null && isAdded() && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded() && getActivity() != null) {
                                    // The second argument keeps the turn state when the player
                                    // already has a tile.
                                    setCurrentSide(toDisplaySeat(side), isMyTurn && hasTakenTile, true);
                                }
                            }
                        });
                    }
                    break;

                case SWAP_REAL_OKEY:
                    final SwapOkeyItem swapOkeyItem = (SwapOkeyItem)ServerMessages.parseResponse(gameMessage).getItem();

                    if (isAdded() && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded() && getActivity() != null && !isLocalSeat(swapOkeyItem.side)) {
                                    applySwapOkey(swapOkeyItem);
                                }
                            }
                        });
                    }

                    break;

                case USER_ACTION_ERROR:
                    try {
                        // The payload is "code;detail". When detail is missing an empty string is
                        // passed. A code that is not a number is printed and dropped.
                        String[] errParts = ServerMessages.parseResponse(gameMessage).getStringValue().split(";");

                        int errCode = Integer.parseInt(errParts[0]);

                        if (errParts.length > 1) {
                            showActionError(errCode, errParts[1]);
                        } else {
                            showActionError(errCode, "");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    break;

                default:
                    break;
            }
            }

            if (gameMessage.getChatType() != null) {
            switch (gameMessage.getChatType()) {
                case ONE_TO_ONE:
                    // chatItem is used without a null check; a parse failure throws out of
                    // handleMessage.
                    ChatItem chatItem = (ChatItem)ServerMessages.parseResponse(gameMessage).getItem();

                    ChatComing chatComing = new ChatComing();
                    chatComing.setFuid(chatItem.senderId);
                    chatComing.setSenderName(chatItem.senderName);
                    chatComing.setMsg(chatItem.message);

                    handleComingChat(chatComing);
                    break;

                case TABLE:
                    if (isAdded() && getActivity() != null) {
                        ChatItem chatItem2 = (ChatItem)ServerMessages.parseResponse(gameMessage).getItem();

                        receiveChatMessage(chatItem2);
                    }
                    break;

                default:
                    break;
            }
            }

            return true;
        }
    };


    public void setDragController(DragController gameEngine) {
        this.gameEngine = gameEngine;
    }

    public static Fragment_Game newInstance(Bundle args) {
        Fragment_Game fragment = new Fragment_Game();
        fragment.setArguments(args);
        // The static instance is what SelectionAnimationListener reaches through, so it always
        // refers to the fragment created last.
        instance = fragment;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SplashActivity.currentScreen = SplashActivity.ScreenType.GAME;

        // Returns before any field is set up when the session is lost, so every later step assumes
        // a live session.
        if (MynetApplication.redirectIfSessionLost(getActivity()))
            return;

        resources = getResources();

        final Bundle args = getArguments();

        activityResources = getActivity().getResources();

        if (args != null) {
            asAudience = args.getBoolean("AsAudience", false);
            openTable = args.getBoolean("isOpenTable");
            openTableFromLobby = args.getBoolean("isOpenTableFromLobby");
            fromQuickPlay = args.getBoolean("fromQuickPlay");
        }

        // An open table skips loading the round state and counts its dialog as already dismissed.
        if(openTable) {

            showOpenUi();

            dialogDismissed = true;
        }
        else {

            if (RoundState.isActive()) {
                loadTableState();

                initTableInfo();
            }

            refreshViews();
        }

        contentLayout = (ViewGroup) getActivity().findViewById(R.id.okeyContainer);

        timerHelper = new MessageQueue();

        FlurryAgent.onPageView();

        handler = new Handler();
        handTiles = new ArrayList<>();
        groupTableTiles = new ArrayList<>();
        discardTiles = new ArrayList<>();

        GameUtils.reconnectIfNeeded();

        measureTable();
        initChat();

        // Spectator profiles are positioned 500 ms later, after the table has been measured and
        // laid out.
        if(asAudience) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    positionProfiles();
                }
            }, 500);
        }

        final Fragment_Friend_Chat chatFragment = (Fragment_Friend_Chat) SplashActivity.getInstance().findFragment("SOHBET_FRAGMENT");
        if (chatFragment != null)
            chatFragment.refreshUnreadBadge();

        chatItems = new ArrayList<>();

        playerNames = loadEmoticons();

        updateTimeBonus();

        handleWindowFocus(true);

        showToolTips();
    }

    private void showToolTips() {
        try {
            ToolTipHelper toolTipHelper = new ToolTipHelper();
            List<InitialDataItem.InitialData.MynetToolTip> toolTips = InitialTask.initialData.data.toolTips;
            if (toolTips != null && toolTips.size() > 0) {
                // Tooltips are picked by the index of their kind. A short list throws, and the
                // exception is swallowed, so no tooltip appears.
                canakToolTip = toolTipHelper.attachToolTip(toolTips.get(ToolTipHelper.ToolTipKind.CANAK.getValue()).text, bottomLayout, 5000, 0, 0, SplashActivity.ScreenType.GAME);
                timeBonusToolTip = toolTipHelper.attachToolTip(toolTips.get(ToolTipHelper.ToolTipKind.TIME_BONUS.getValue()).text, timeBonusLayout, 5000, 1, 24, SplashActivity.ScreenType.GAME);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateTimeBonus() {
        // Any failure while reading preferences or updating views is logged and swallowed, so the
        // game screen still opens.
        try {
            int level = SplashActivity.getInstance().preferences.getInt("TIME_BONUS_LEVEL");
            // The bonus timer is shown only for levels below 6. At level 6 or higher the text is
            // cleared and the layout is removed from the layout pass.
            if (level < 6) {
                timeBonusLayout.setVisibility(View.VISIBLE);
                long timeBonusLastCounter = SplashActivity.getInstance().preferences.getLong("TIME_BONUS_LASTCOUNTER");
                int timeBonusSecond = SplashActivity.getBonusSeconds(level);
                // A stored counter of 0 means no countdown is saved yet, so the full bonus length
                // for the current level is shown instead.
                if (timeBonusLastCounter == 0)
                    timeBonusLastCounter = TimeUnit.SECONDS.toMillis(timeBonusSecond);
                // Splits the stored millisecond counter into whole minutes and leftover seconds.
                // For example, 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, which is shown
                // as "02:05".
                long min = TimeUnit.MILLISECONDS.toMinutes(timeBonusLastCounter),
                        sec = TimeUnit.MILLISECONDS.toSeconds(timeBonusLastCounter) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeBonusLastCounter));
                String textMin = min < 10 ? "0" + String.valueOf(min) : String.valueOf(min);
                String textSec = sec < 10 ? "0" + String.valueOf(sec) : String.valueOf(sec);
                timeBonusText.setText(String.format("%s:%s", textMin, textSec));
            } else {
                timeBonusText.setText("");
                timeBonusLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<TileView> getHandTiles() {
        return handTiles;
    }

    public void showHintCount(int count) {

        final int _count = count;

        // Posted to the UI thread because callers may run on other threads. A count of zero or
        // less hides the hint.
        SplashActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(_count>0) {
                    hintText.setText(String.valueOf(_count));
                    hintFrame.setVisibility(View.VISIBLE);
                }
                else
                    hintFrame.setVisibility(View.GONE);

            }
        });

    }

    private void updatePartnerStatus(WithPartnerItem itemData) {
        if (GameState.getInstance().currentTable != null && itemData != null) {
            // Updates for other tables are ignored.
            if (itemData.tableId == GameState.getInstance().currentTable.tableId)
                GameState.getInstance().currentTable.isTablePaired = itemData.isPaired;
        }
    }

    private void updateRoundCount(RoundCountItem itemData) {
        if (GameState.getInstance().currentTable != null && itemData != null) {
            if (itemData.tableId == GameState.getInstance().currentTable.tableId) {
                GameState.getInstance().currentTable.isTableAudienced = itemData.isAudienced;
                GameState.getInstance().currentTable.isTableIncreased = itemData.isIncreased;
                GameState.getInstance().currentTable.isTableSinglePlay = itemData.isSingleTour;
                // The popup is dismissed only for updates about the current table, and only while
                // the fragment is still attached.
                if (gamePopup != null && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                if (getActivity() != null)
                                    gamePopup.hide();
                            }
                        }
                    });
                }
            }
        }
    }

    private void sendSitATable() {
        // Without a current table the user is told of an error and leaves the game instead of
        // sitting.
        if (GameState.getInstance().currentTable != null)
            onSitATable(new SitATableItem(GameState.getInstance().currentTable.tableId, InitialTask.initialData.data.userInfo.fuid, GameState.getInstance().currentTable.isTableAudienced));
        else {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            if (getActivity() != null)
                                showToast("Bir hata oluştu. Lütfen daha sonra tekrar deneyiniz.");
                        }
                    }
                });
            }
            leaveGame(false);
        }
    }

    public boolean hasBotPlayer(){
        boolean result=false;
        // Returns true if any player is a bot. An empty or missing list gives false.
        if(GameState.getInstance().players!=null && GameState.getInstance().players.size()>0) {
            for (int i = 0; i < GameState.getInstance().players.size(); i++) {
                if (GameState.getInstance().players.get(i).isItBot())
                    result=true;
            }
        }
        return result;

    }

    private void updateLimits(int limit, int ciftLimitx, boolean isAlert) {

        if (GameState.getInstance().currentTable != null) {
            if (GameState.getInstance().currentTable.isTableIncreased) {
                // The limit views are shown only when both are currently not visible, so an
                // already visible pair is left untouched.
                if (groupLimitHolder.getVisibility() != View.VISIBLE && ciftIndicator.getVisibility() != View.VISIBLE) {
                    groupLimitHolder.setVisibility(View.VISIBLE);
                    ciftIndicator.setVisibility(View.VISIBLE);
                }
                if (isAlert) {
                    // In alert mode the series limit moves only when the incoming value is above
                    // the current one and is not the DOUBLE_OPEN action value. It is then stored
                    // one higher, so an incoming 101 against a current 100 becomes 102.
                    if (limit > groupOpenLimit && limit != UserActionType.DOUBLE_OPEN.value) {
                        groupOpenLimit = limit + 1;
                        showToast("Yeni seri limit " + groupOpenLimit + " oldu !");
                    }
                    // The pair limit is raised on an equal value as well as a higher one, also to
                    // one above the incoming value. For example, an incoming 5 against a current 5
                    // becomes 6.
                    if (ciftLimitx >= ciftLimit) {
                        ciftLimit = ciftLimitx + 1;
                        showToast("Yeni çift limit " + ciftLimit + " oldu !");
                    }
                } else {
                    groupOpenLimit = limit;
                    ciftLimit = ciftLimitx;
                }
            } else {
                ciftIndicator.setVisibility(View.INVISIBLE);
                groupLimitHolder.setVisibility(View.INVISIBLE);
            }
        } else {
            ciftIndicator.setVisibility(View.INVISIBLE);
            groupLimitHolder.setVisibility(View.INVISIBLE);
        }

        // The texts are always rewritten, even when the views are hidden, so they hold the last
        // known limits.
        groupLimitText.setText(String.valueOf(groupOpenLimit));
        ciftLimitText.setText(String.valueOf(ciftLimit));
    }

    private void loadTableState() {

        if (GameState.getInstance().currentTable != null) {

            if (GameState.getInstance().currentTable.tableStatu != null && GameState.getInstance().currentTable.tableWatcher != null) {

                GameState.getInstance().players = GameState.getInstance().currentTable.tableStatu.player;
                GameState.getInstance().audience = GameState.getInstance().currentTable.tableStatu.audience;
                GameState.getInstance().scoreValues = GameState.getInstance().currentTable.tableWatcher.rounds;

                GameState.getInstance().indicator = GameState.getInstance().currentTable.tableWatcher.okeyBelow;

                // A new list is built so that later changes to the local center pile do not alter
                // the watcher's list.
                if (GameState.getInstance().currentTable.tableWatcher.tilesOnCenter != null)
                    GameState.getInstance().drawPile = new ArrayList<>(GameState.getInstance().currentTable.tableWatcher.tilesOnCenter);
                else
                    GameState.getInstance().drawPile = null;

                // Input is enabled only once at least four players are known.
                if(GameState.getInstance().players != null && GameState.getInstance().players.size() >= 4) {
                    enableInput();
                }

                // View updates are posted to the UI thread. Each post checks isAdded() and the
                // activity again, because the fragment may be detached by the time it runs.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                if (getActivity() != null && GameState.getInstance().drawPile != null)
                                    updatePendingTiles(GameState.getInstance().drawPile.size());
                            }
                        }
                    });
                }

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                if (getActivity() != null)
                                    updatePenalties();
                            }
                        }
                    });
                }

                updateHandOutStatus();
            }
        }
    }

    private void updateHandOutStatus() {

        if (gameSession != null) {

            TableStatuItem.UserPlayingData handInfo = null;

            if (GameState.getInstance().currentTable != null && GameState.getInstance().currentTable.tableWatcher != null) {
                // The seat picks the hand data by fixed order: SOUTH is user1, NORTH is user2,
                // EAST is user3 and WEST is user4.
                switch (gameSession.getSeat()) {
                    case SOUTH:
                        handInfo = GameState.getInstance().currentTable.tableWatcher.user1;
                        break;
                    case NORTH:
                        handInfo = GameState.getInstance().currentTable.tableWatcher.user2;
                        break;
                    case EAST:
                        handInfo = GameState.getInstance().currentTable.tableWatcher.user3;
                        break;
                    case WEST:
                        handInfo = GameState.getInstance().currentTable.tableWatcher.user4;
                        break;
                }
            }

            // When no hand data exists for the seat, the open and cancel flags keep their previous
            // values.
            if (handInfo != null) {
                // A hand already laid out cannot be cancelled. A double opening sets doublesOpened,
                // and any other opening sets groupsOpened.
                if (handInfo.handOut) {
                    canCancel = false;
                    if (handInfo.handOutDouble)
                        doublesOpened = true;
                    else
                        groupsOpened = true;
                } else {
                    canCancel = true;
                    doublesOpened = false;
                    groupsOpened = false;
                }
            }
        }

        if (GameState.getInstance().currentTable != null && GameState.getInstance().currentTable.tableWatcher != null) {

            // All four players are reset after the local flags are read, regardless of which seat
            // is local.
            resetOpenFlags(GameState.getInstance().currentTable.tableWatcher.user1);
            resetOpenFlags(GameState.getInstance().currentTable.tableWatcher.user2);
            resetOpenFlags(GameState.getInstance().currentTable.tableWatcher.user3);
            resetOpenFlags(GameState.getInstance().currentTable.tableWatcher.user4);
        }
    }

    private void initTableInfo() {
        resetBoard();

        if (GameState.getInstance().currentTable != null) {
            updateLimits(GameState.getInstance().currentTable.increaseLimit, GameState.getInstance().currentTable.doubleLimit, false);
            potText.setText(GameUtils.formatMoneyText((long) GameState.getInstance().currentTable.potValue));
            long token = 0;
            if (GameState.getInstance().players != null && GameState.getInstance().currentRoom != null) {
                // The table bet is four times the room bet, one stake per seat. For example, a
                // room bet of 500 shows as 2000. It stays 0 when players or the room are unknown.
                token = GameUtils.getRoomBet(GameState.getInstance().currentRoom.roomId) * 4L;
            }
            tableBetText.setText(GameUtils.formatMoneyText(token));

            updateSinglePlayVisibility();

            updatePenalties();
        }
    }

    private void updateSinglePlayVisibility() {
        // Single-play tables hide the rounds indicator. Otherwise it is made visible only when it
        // is not already.
        if (GameState.getInstance().currentTable != null && GameState.getInstance().currentTable.isTableSinglePlay)
            scoreButton.setVisibility(View.GONE);
        else if (scoreButton.getVisibility() != View.VISIBLE)
            scoreButton.setVisibility(View.VISIBLE);
    }

    private boolean isLocalSeat(Direction seat) {
        // Spectators never have a local seat. A player's own seat is the one that maps to SOUTH on
        // screen.
        return !asAudience && toDisplaySeat(seat) == Direction.SOUTH;
    }

    /**
     * Converts a seat on screen to the server seat. Spectators, or a missing seat order, use seats
     * unchanged.
     */
    private Direction translateSeat(Direction seat) {
        if (!asAudience && gameSession != null)
            return gameSession.toLogicalSeat(seat);
        return seat;
    }

    /**
     * Converts a server seat to its position on screen. It is the reverse of translateSeat under
     * the same conditions.
     */
    private Direction toDisplaySeat(Direction seat) {
        if (!asAudience && gameSession != null)
            return gameSession.toDisplaySeat(seat);
        return seat;
    }

    /**
     * Takes a seat as shown on screen. Returns null when the player list is missing or nobody sits
     * at the matching server seat.
     */
    private PlayerItem getPlayerAtSeat(Direction seat) {
        final ArrayList<PlayerItem> players = GameState.getInstance().players;

        final Direction seatPosition = translateSeat(seat);

        if (players != null) {
            for (int i = 0; i < players.size(); i++) {
                if (players.get(i).side == seatPosition) {
                    return players.get(i);
                }
            }
        }

        return null;
    }

    /**
     * Takes the last tile of the draw pile, so the pile shrinks from its end. Returns null and
     * only logs when the pile is null or empty.
     */
    private Tile drawCenterTile() {
        Tile centerTile = null;

        if (GameState.getInstance().drawPile != null) {
            if (GameState.getInstance().drawPile.size() > 0) {
                final TileValues lastTile = GameState.getInstance().drawPile.remove(GameState.getInstance().drawPile.size() - 1);

                centerTile = new Tile(lastTile);
                centerTile.setFixed(true);

                // The pending-tile count is refreshed after the removal, so it shows the tiles
                // still left.
                updatePendingTiles(GameState.getInstance().drawPile.size());

            } else {
                Utils.logError("OkeyActivity", "Size is somehow 0");
            }
        } else {
            Utils.logError("OkeyActivity", "Variables.getInstance().tilesOnCenter is somehow null");
        }

        return centerTile;
    }

    private void showNewTablePopup() {
        // By Java precedence this reads as: no popup yet, or the popup is not showing and the
        // activity is not finishing. When alertPopup is null the finishing check is skipped.
        if (alertPopup == null || !alertPopup.isShowing() && !getActivity().isFinishing()) {

            // Any open table popup is closed first so the two dialogs do not stack.
            if (gamePopup != null && gamePopup.isShowing())
                gamePopup.hide();

            alertPopup = new WarningPopup(getActivity(), new PopupListener() {
                @Override
                public void onResult(boolean isDoubleRequest) {
                    super.onResult(isDoubleRequest);
                    if (isAdded()) {
                        SplashActivity.getInstance().hideProgress();
                        // A positive answer marks that a new table was requested and leaves the
                        // game. Otherwise the user stays on as a spectator and the profiles are
                        // laid out again.
                        if (isDoubleRequest) {
                            newTableRequested = true;
                            leaveGame(true);
                        } else {
                            switchToAudience();
                            positionProfiles();
                        }
                    }
                }
            }, getString(R.string.popup_warning_game_begun), getString(R.string.popup_warning_new_table));
            alertPopup.show();
        }
    }

    private void showTablePopup() {
        // The score popup is created once and reused. On later calls its scores are set up again
        // for the current activity.
        if (actionPopup == null) {
            actionPopup = new ScorePopup(getActivity());
        } else {
            actionPopup.setupScores(getActivity());
        }

        actionPopup.show();
    }

    private void switchToAudience() {
        // The flag is set before the refresh so refreshViews and the seat helpers already treat
        // the user as a spectator.
        asAudience = true;
        countDownView.setVisibility(View.GONE);
        refreshViews();
        setTileFlag(false);
    }

	/**
	 * Looks up every view from the inflated layout v. Most lookups are cast without a null check,
	 * so each id must exist in the layout with the matching view type, or a ClassCastException or
	 * NullPointerException follows.
	 */
	private void initViews(View v) {
		animatedOverlay = v.findViewById(R.id.okeyHeader);
		animatedView = v.findViewById(R.id.okeyHeaderHolder);
		headerInvite = v.findViewById(R.id.headerInivte);
		
		centerFrame = (FrameLayout) v.findViewById(R.id.okeyContainer);
		
		// --- ACTION BAR ----
		moneyText = (CustomFontTextView) animatedOverlay.findViewById(R.id.headerUserML);
		avatarImage = (ImageView) animatedOverlay.findViewById(R.id.headerUserVip);
		headerUserNameText = (CustomFontTextView) animatedOverlay.findViewById(R.id.headerUserName);
		bottomInfoText = (CustomFontTextView) animatedOverlay.findViewById(R.id.headerUserLevel);
		
		groupTableHolder = (RelativeLayout) v.findViewById(R.id.groupTableHolder);
		groupTable = (RelativeLayout) v.findViewById(R.id.groupTable);
		doubleTable1 = (RelativeLayout) v.findViewById(R.id.doubleTable1);
		doubleTable2 = (RelativeLayout) v.findViewById(R.id.doubleTable2);
		doubleTable3 = (RelativeLayout) v.findViewById(R.id.doubleTable3);
		
		boardLayout = (RelativeLayout) v.findViewById(R.id.rack);
		bottomPanel = (RelativeLayout) v.findViewById(R.id.rackHolder);
		handPanel = (RelativeLayout) v.findViewById(R.id.incomingTileHolder);
		goingTileHolder = (RelativeLayout) v.findViewById(R.id.goingTileHolder);
		northLayout = (RelativeLayout) v.findViewById(R.id.upTileHolder1);
		eastLayout = (RelativeLayout) v.findViewById(R.id.upTileHolder2);
		
		seatLayoutF = (RelativeLayout) v.findViewById(R.id.showTileHolder);
		middleLayout = (RelativeLayout) v.findViewById(R.id.middleTilesHolder);
		centerLayout = (RelativeLayout) v.findViewById(R.id.dummyTileViewsHolder);
		
		
		// ---- TILE COUNTS  ----
		firstDigitText = (CustomFontTextView) v.findViewById(R.id.tileCountFirstDigit);
		secondDigitText = (CustomFontTextView) v.findViewById(R.id.tileCountSecondDigit);
		thirdDigitText = (CustomFontTextView) v.findViewById(R.id.tileCountThirdDigit);
		middleTileCountsHolder = v.findViewById(R.id.middleTileCountsHolder);
		countText = (CustomFontTextView) v.findViewById(R.id.middleTileCount);
		
		// ---- GROUP LIMIT INFO
		groupLimitText = (CustomFontTextView) v.findViewById(R.id.groupLimitText);
		ciftLimitText = (CustomFontTextView) v.findViewById(R.id.doubleLimitText);
		groupLimitHolder = v.findViewById(R.id.groupLimitHolder);
		ciftIndicator = v.findViewById(R.id.doubleLimitHolder);
		
		// ---- CHIP COUNTS  ----
		potText = (CustomFontTextView) v.findViewById(R.id.canakMLText);
		tableBetText = (CustomFontTextView) v.findViewById(R.id.tableMLText);
		
		// --- IN GAME BUTTONS ----
		chatButton = (ImageView) v.findViewById(R.id.handOutGroup);
		handOutDouble = (ImageView) v.findViewById(R.id.handOutDouble);
		confirmButton = (ImageView) v.findViewById(R.id.handOutBack);
		// ---- CHAT ----
		firstPopup = v.findViewById(R.id.okeyChat);
		okeyVipChat = v.findViewById(R.id.okeyVipChat);
		chatInput = (CustomFontEditText) v.findViewById(R.id.vipChatText);
		// ---- PENALTIES ----
		leftUserPenaltyView = (RelativeLayout) v.findViewById(R.id.leftUserPenaltyView);
		leftUserPenaltyText = (RotatedTextView) v.findViewById(R.id.leftUserPenaltyText);
		northPenaltyLayout = (RelativeLayout) v.findViewById(R.id.topUserPenaltyView);
		northPenaltyText = (CustomFontTextView) v.findViewById(R.id.topUserPenaltyText);
		eastPenaltyLayout = (RelativeLayout) v.findViewById(R.id.rightUserPenaltyView);
		eastPenaltyText = (RotatedTextView) v.findViewById(R.id.rightUserPenaltyText);
		bottomUserPenaltyView = (RelativeLayout) v.findViewById(R.id.bottomUserPenaltyView);
		bottomUserPenaltyText = (CustomFontTextView) v.findViewById(R.id.bottomUserPenaltyText);
		
		// ---- DEALER INDICATORS ----
		northDealerIcon = (ImageView) v.findViewById(R.id.topDealerIcon);
		westDealerIcon = (ImageView) v.findViewById(R.id.leftDealerIcon);
		// The right-side dealer icon is stored in eastDealerIcon. The field name differs from the
		// view id.
		eastDealerIcon = (ImageView) v.findViewById(R.id.rightDealerIcon);
		bottomDealerIcon = (ImageView) v.findViewById(R.id.bottomDealerIcon);
		scoreButton = (ImageView) v.findViewById(R.id.scoreIcon);
		chatSendButton = (ImageView) v.findViewById(R.id.vipChatClose);
		botIndicator = (ImageView) v.findViewById(R.id.tableEntryWatch);
		
		
		botSitTopHolder = v.findViewById(R.id.botSitTopHolder);
		
		botSitLeftHolder = v.findViewById(R.id.botSitLeftHolder);
		botSitRightHolder = v.findViewById(R.id.botSitRightHolder);
		botSitBottomHolder = v.findViewById(R.id.botSitBottomHolder);
		
		// ---- PLAYER PROFILES ----
		actionPanel = (RelativeLayout) v.findViewById(R.id.okeyProfilesBackground);
		// A tap on the profile background calls onPlayerViewTap for the three opponent profiles
		// and then hides the panel. slotViewX is not included.
		actionPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These three fields are assigned further down in this method. That is fine
				// because the listener runs only on a later tap, after initViews has returned.
				onPlayerViewTap(leftSeatButton);
				onPlayerViewTap(botSeatButton);
				onPlayerViewTap(eastContainer);
				actionPanel.setVisibility(View.GONE);
			}
		});
		drawButton = v.findViewById(R.id.okeyTableEntry);
		
		
		bottomPlayer = v.findViewById(R.id.bottomPlayer);
		centerPanel = v.findViewById(R.id.tableInfoHolder);
		bottomLayout = (LinearLayout) v.findViewById(R.id.tableInfoLin);
		
		bottomPanelLeft = v.findViewById(R.id.handOutButtons);
		bottomPanelRight = v.findViewById(R.id.serialDoubleButtons);
		bottomButtons = v.findViewById(R.id.tileCountHolder);
		
		// The profile views must be found before the countdown lookups below, which search inside
		// each profile.
		eastContainer = v.findViewById(R.id.tableProfileRight);
		botSeatButton = v.findViewById(R.id.tableProfileLeft);
		leftSeatButton = v.findViewById(R.id.tableProfileTop);
		
		slotViewX = v.findViewById(R.id.tableProfileBottom);
		botSitLeftButton = v.findViewById(R.id.waitingRight);
		botSitTopButton = v.findViewById(R.id.waitingLeft);
		northWaitingView = v.findViewById(R.id.waitingUp);
		bottomUserClickArea = v.findViewById(R.id.waitingBottom);
		
		// Each seat timer is looked up inside its own profile view and given the shared
		// countDownListener.
		northCountDown = (CountDownView) leftSeatButton.findViewById(R.id.tableTopUserCountDown);
		northCountDown.setChronometerListener(countDownListener);
		southCountDown = (CountDownView) slotViewX.findViewById(R.id.tableBottomUserCountDown);
		southCountDown.setChronometerListener(countDownListener);
		westCountDown = (CountDownView) botSeatButton.findViewById(R.id.tableLeftUserCountDown);
		westCountDown.setChronometerListener(countDownListener);
		eastCountDown = (CountDownView) eastContainer.findViewById(R.id.tableRightUserCountDown);
		eastCountDown.setChronometerListener(countDownListener);
		countDownView = (CountDownView) v.findViewById(R.id.rackCountDown);
		// The boardLayout timer has default drawing turned off, unlike the four seat timers.
		countDownView.setShouldDrawDefault(false);
		countDownView.setChronometerListener(countDownListener);
		countInfoLayout = (RelativeLayout) v.findViewById(R.id.rlCountInfo);
		scoreText = (TextView) v.findViewById(R.id.tvCountTimer);
		tourCountImage = (ImageView) v.findViewById(R.id.ivCountGameCount);
		tourCountText = (TextView) v.findViewById(R.id.tvCountGameCount);
		pairedTableImage = (ImageView) v.findViewById(R.id.ivCountGamePair);
		closeImage = (ImageView) v.findViewById(R.id.ivCountGameYanci);
		backgroundImage = (ImageView) v.findViewById(R.id.ivCountGameType);
		bottomBanner = (ImageView) v.findViewById(R.id.mivMasaDegistir);
		frameContainer = (FrameLayout) v.findViewById(R.id.flGameRating);
		topLayout = (LinearLayout) v.findViewById(R.id.llRate);
		statusText = (TextView) v.findViewById(R.id.tvWhyGameRate);
		rateReasonLayout = (LinearLayout) v.findViewById(R.id.llRateWhy);
		ratingBar = (RatingBar) v.findViewById(R.id.ratingBar);
		optionGroup = (RadioGroup) v.findViewById(R.id.rgWhyGameRateGive);
		ratingProgressBar = (ProgressBar) v.findViewById(R.id.pbLoaderGameRating);
		hintText = (MynetTextView) v.findViewById(R.id.mtvNewMessage);
		drawerButton = (MynetImageView) v.findViewById(R.id.ivFriendsChatOpen);
		chatButtonHolder = (FrameLayout)v.findViewById(R.id.flSohbetBtn);
		hintFrame = (FrameLayout)v.findViewById(R.id.flNewMessage);
		timeBonusText = (TextView)v.findViewById(R.id.mtvTimeBonus);
		timeBonusIcon = (ImageView)v.findViewById(R.id.ivTimerBonus);
		
		timeBonusLayout = (RelativeLayout)v.findViewById(R.id.rlTimeBonus);
		
		// ---- DOUBLE SERIES ----
		diziCift = (ImageView)v.findViewById(R.id.doubleSeriesImageview);
		// Both sort buttons are made unclickable before the boardLayout is rearranged, so a second tap
		// cannot start a parallel rearrange. The code shown here never makes them clickable again.
		diziCift.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// diziOrder is assigned after this listener is registered. It is set by the time
				// any tap can reach this code.
				diziCift.setClickable(false);
				diziOrder.setClickable(false);
				// Argument 2 is sent by the pairs button (diziCift). The sequence button sends 1.
				rearrangeRack(2);
			}
		});

		diziOrder = (ImageView)v.findViewById(R.id.orderSeriesImageview);
		diziOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				diziCift.setClickable(false);
				diziOrder.setClickable(false);
				// Argument 1 is sent by the sequence button (diziOrder).
				rearrangeRack(1);
			}
		});
		
		autoPlaceAdditionals = (ImageView)v.findViewById(R.id.autoPlaceAdditionals);
		
		autoPlaceAdditionals.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addTilesToGroups();
			}
		});
		
		// The button is kept as a local only, since its click handler is all it needs.
		ImageView inGameBuyButton = (ImageView)v.findViewById(R.id.purchaseInGameIcon);
		inGameBuyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the purchase popup on the money tab with no extra arguments, through the
				// splash activity singleton.
				SplashActivity.getInstance().showPurchase((Bundle) null, PopupPurchase.MONEY_TAB);
				// Records an analytics event for each tap on the in-table purchase button.
				FlurryAgent.logEvent("SATIN AL - Oyun masasinda satin alma butonuna basildi");
			}
		});
		
		addFriendButton = (ImageView)v.findViewById(R.id.vipComplaintIcon);
		blockUserButton = (ImageView)v.findViewById(R.id.vipBlockUserIcon);
		menuIcon = (ImageView)v.findViewById(R.id.okeyHeaderButton);
		chatIcon = (ImageView)v.findViewById(R.id.chatIcon);
		// Called last, so the remaining listeners are attached only after every field above has
		// been assigned.
		setClickListeners(v);
	}

    private void setClickListeners(View root) {


        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleHeader(v);
            }
        });
        chatIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTableInvite();
            }
        });
        scoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onScoreClicked();
            }
        });
        northWaitingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInviteClicked();
            }
        });
        botSitTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInviteClicked();
            }
        });
        botSitLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInviteClicked();
            }
        });
        bottomUserClickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInviteClicked();
            }
        });
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGroup(v);
            }
        });
        handOutDouble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDouble(v);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOpen(v);
            }
        });
        botIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInviteView();
            }
        });

        // The four seat views all route to onSitClicked, which tells them apart by the view it is
        // passed, not by the local variable names.
        View tableLeftSit = root.findViewById(R.id.sitTableTop);
        View tableTopSit = root.findViewById(R.id.sitTableLeft);
        View tableRightSit = root.findViewById(R.id.sitTableRight);
        View tableBottomSit = root.findViewById(R.id.sitTableBottom);
        tableLeftSit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSitClicked(v);
            }
        });
        tableTopSit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSitClicked(v);
            }
        });
        tableRightSit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSitClicked(v);
            }
        });
        tableBottomSit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSitClicked(v);
            }
        });
        leftSeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProfileTabClick(v);
            }
        });
        botSeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProfileTabClick(v);
            }
        });
        eastContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProfileTabClick(v);
            }
        });
        slotViewX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProfileTabClick(v);
            }
        });

        View waitingLeftSit = root.findViewById(R.id.botSitTop);
        View waitingTopSit = root.findViewById(R.id.botSitLeft);
        View waitingRightSit = root.findViewById(R.id.botSitRight);
        View waitingBottomSit = root.findViewById(R.id.botSitBottom);
        waitingLeftSit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSitClicked(v);
            }
        });
        waitingTopSit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSitClicked(v);
            }
        });
        waitingRightSit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSitClicked(v);
            }
        });
        waitingBottomSit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSitClicked(v);
            }
        });

        ImageView topPhotoView = (ImageView) root.findViewById(R.id.tableTopUserPhoto);
        topPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPhotoClicked(v);
            }
        });

        ImageView leftPhotoView = (ImageView) root.findViewById(R.id.tableLeftUserPhoto);
        leftPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPhotoClicked(v);
            }
        });

        ImageView rightPhotoView = (ImageView) root.findViewById(R.id.tableRightUserPhoto);
        rightPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPhotoClicked(v);
            }
        });

        ImageView bottomPhotoView = (ImageView) root.findViewById(R.id.tableBottomUserPhoto);
        bottomPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPhotoClicked(v);
            }
        });

        headerInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header is toggled first so the menu closes before the complaint popup opens
                // over it.
                toggleHeader(menuIcon);
                new ComplaintPopup(getContext(), new PopupListener() {
                    @Override
                    public void onResult(boolean isOk) {
                        super.onResult(isOk);
                    }

                    @Override
                    public void onDismissed(DialogInterface dialog) {
                        super.onDismissed(dialog);
                    }
                }, timerHelper.getMessages()).show();

            }
        });
        ((RelativeLayout) root.findViewById(R.id.headerSettings)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettings();
            }
        });
        ((RelativeLayout) root.findViewById(R.id.headerQuit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }

    /**
     * The drawer opens only when the splash activity has a drawer layout; with none, a tap on the
     * avatar does nothing.
     */
    private void showDrawerButton() {
        chatButtonHolder.setVisibility(View.VISIBLE);
        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SplashActivity.getInstance().drawerLayout != null) {
                    SplashActivity.getInstance().drawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        });
    }

    /**
     * If the table or player list is missing and the dialog has not been dismissed yet, this shows
     * the table dialog. Otherwise it either offers a new table, when four humans are seated, or
     * redraws the seats.
     */
    private void checkGameStart() {
        if (!isAdded()) return;
        if ((GameState.getInstance().currentTable == null || GameState.getInstance().players == null) && !dialogDismissed){
            updateTableView();
            gamePopup = new CreateTableDialog(getActivity(), new PopupListener() {
                @Override
                public void onDismissed(DialogInterface dialog) {
                    super.onDismissed(dialog);
                    // The listener leaves early only when an activity exists but the fragment is
                    // detached. It still runs when the activity is null.
                    if (getActivity() != null && !isAdded()) return;
                    if (SplashActivity.currentScreen == SplashActivity.ScreenType.GAME) {
                        initTableInfo();
                    }
                    // The flag is set before calling checkGameStart again, so the second call
                    // takes the else branch. With the table still missing, that branch ends in
                    // updateTableView, which returns at once; the dialog is not shown a second
                    // time.
                    dialogDismissed = true;
                    checkGameStart();
                    updateSinglePlayVisibility();
                }
            });

            if (getActivity() != null) {
                // The show is posted to the UI thread and may run later, so attachment and
                // finishing state are checked again inside the runnable.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded() || getActivity() == null || getActivity().isFinishing()) return;
                        gamePopup.show();
                    }
                });
            }
        } else {
            boolean hasBot = hasBotPlayer();
            // A full table of four humans offers a new table. Any bot, or fewer than four players,
            // only refreshes the seats.
            if (GameState.getInstance().players != null && GameState.getInstance().players.size() == 4 && !hasBot) {
                showNewTablePopup();
            } else {
                updateTableView();
            }
        }
    }

    private void initChat() {
        chatHistory = new ArrayList<ChatItem>();
        initVipChat();
    }

    private void showTableInvite() {
        try {
            // Any failure here, such as no current table, is printed and skipped, so no invite
            // dialog opens.
            confirmPopup = new TableChatDialog(instance.getActivity(), String.valueOf(GameState.getInstance().currentTable.tableId),
                    chatItems, getAllPlayers());
            confirmPopup.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initVipChat() {
        ListView messageListView = (ListView) okeyVipChat.findViewById(R.id.vipChatUsersList);
        ListView chatListView = (ListView) okeyVipChat.findViewById(R.id.vipChatMessagesList);
        chatMessages = new ArrayList<ChatItem>();
        chatAdapter = new ChatAdapter(getActivity(), R.layout.item_vip_chat_list_message, chatMessages);
        chatListView.setAdapter(chatAdapter);

        chatInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both a hardware Enter key and the keyboard's send action trigger a send.
                // Returning false lets the editor still handle the event.
                if (((event != null)
                        && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_SEND)) {
                    //send chat message
                    if (chatReady) {
                        // A message is sent only when a conversation is selected. With none
                        // selected, the typed text stays in the input.
                        if (GameState.getInstance().currentTable != null) {
                            VipChatItem vipChatItem = getSelectedVipChat();
                            if (vipChatItem != null) {
                                String message = chatInput.getText().toString();
                                // The input is cleared before the send, and afterTextChanged then
                                // switches the button back to its close icon.
                                chatInput.setText("");

                                ServerMessages.sendOneToOneChat(vipChatItem.senderId, message);

                                // The local copy is marked fromMe so it is shown as an outgoing
                                // message without waiting for the server.
                                ChatItem chatItem = new ChatItem(vipChatItem.senderId, vipChatItem.senderName, message);
                                chatItem.fromMe = true;
                                handleChatItem(chatItem);

                                // short pause before the next message can be sent
                                chatReady = false;
                                // After 200 ms sending is allowed again; Enter presses in that
                                // window are dropped.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        chatReady = true;
                                    }
                                }, 200);
                            }
                        }
                    }
                }
                return false;
            }
        });
        chatInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button shows the close image while the input is empty and the send
                // image once it holds text.
                if (TextUtils.isEmpty(s.toString())) {
                    chatSendButton.setImageResource(R.drawable.chat_text_button_close);
                } else {
                    chatSendButton.setImageResource(R.drawable.chat_text_button_gonder);
                }
            }
        });

        vipChats = new ArrayList<VipChatItem>();
        chatListAdapter = new VipChatAdapter(getActivity(), R.layout.item_vip_chat_list_user, vipChats);
        messageListView.setAdapter(chatListAdapter);
        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (chatMessages != null) {
                    // Selection is exclusive: all rows are cleared before the tapped row is
                    // marked, so the selected getters below find at most one.
                    for (int i = 0; i < vipChats.size(); i++) {
                        vipChats.get(i).isSelected = false;
                    }
                    vipChats.get(position).isSelected = true;
                    chatListAdapter.notifyDataSetChanged();

                    // The selected conversation's message list becomes chatMessages, which the
                    // profile button passes on.
                    chatMessages = vipChats.get(position).messages;
                    chatAdapter.notifyDataSetChanged();
                    chatListAdapter.selectedPosition = position;
                }
            }
        });
        addFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProfilePopup(getSelectedProfile(), chatMessages);
            }
        });

        blockUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameUtils.toggleBlockUser(instance, getSelectedSenderId());
                chatListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns the first selected conversation's profile. When it has no profile, one is built from
     * its sender name and id. Returns null when nothing is selected.
     */
    private ProfileItem getSelectedProfile() {
        if (vipChats != null) {
            for (VipChatItem item : vipChats) {
                if (item.isSelected) {
                    ProfileItem profile = item.getProfileItem();
                    if (profile == null) {
                        profile = new ProfileItem(item.senderName, item.senderId);
                    }
                    return profile;
                }
            }
        }
        return null;
    }

    /**
     * Returns an empty string, never null, when no conversation is selected.
     */
    private String getSelectedSenderId() {
        if (vipChats != null) {
            for (VipChatItem item : vipChats) {
                if (item.isSelected) {
                    return item.senderId;
                }
            }
        }
        return "";
    }

    /**
     * Refreshes each of the four seats from the player list; any seat with no player on its side
     * is cleared. Does nothing without a current table.
     */
    private void updateTableView() {
        if (GameState.getInstance().currentTable == null) return;

        ArrayList<PlayerItem> players = GameState.getInstance().players;
        boolean hasBot;
        hasBot = false;
        for (int j = 0; j < Direction.values().length; j++) {
            boolean empty = true;
            if (players != null) {
                for (int i = 0; i < players.size(); i++) {
                    // Only players visited before the matching break are checked for a bot, which
                    // covers every player that sits on some direction.
                    if (players.get(i).isItBot()) {
                        hasBot = true;
                    }
                    if (Direction.values()[j] == players.get(i).side) {
                        // the own seat is left as it is while hideOwnSeat is set
                        if (GameUtils.isLoggedIn()) {
                            if (players.get(i).userId != null
                                    && (!(players.get(i).userId.equals(InitialTask.initialData.data.userInfo.fuid) && hideOwnSeat))) {
                                updateSeat(Direction.values()[j], players.get(i));
                            }
                        }
                        empty = false;
                        break;
                    }
                }
            }
            if (empty) {
                updateSeat(Direction.values()[j], (PlayerItem) null);
            }
        }
        // The bot indicator is only ever shown here, never hidden, so it stays visible after the
        // bots leave.
        if (hasBot) {
            botIndicator.setVisibility(View.VISIBLE);
        }
        // Input is enabled once four or more players are present; below four it is left in
        // whatever state it was already in.
        if (players != null && players.size() >= 4) {
            enableInput();
        }

        ImageView artirmaliIcon = (ImageView) drawButton.findViewById(R.id.tableOptionIncreased);
        if (GameState.getInstance().currentTable.isTableIncreased) {
            artirmaliIcon.setImageResource(R.drawable.bosmasa_mid_artirmali_selected);
        } else {
            artirmaliIcon.setImageResource(R.drawable.bosmasa_mid_artirmali);
        }

        ImageView yanciIcon = (ImageView) drawButton.findViewById(R.id.tableOptionAudience);
        if (GameState.getInstance().currentTable.isTableAudienced) {
            yanciIcon.setImageResource(R.drawable.bosmasa_mid_yanci_selected);
        } else {
            yanciIcon.setImageResource(R.drawable.bosmasa_mid_yanci);
        }

        ImageView turIcon = (ImageView) drawButton.findViewById(R.id.tableOptionTour);
        CustomFontTextView turText = (CustomFontTextView) drawButton.findViewById(R.id.tableOptionTourText);
        // A single-play table shows a tour count of 1; any other table shows 4.
        if (GameState.getInstance().currentTable.isTableSinglePlay) {
            turText.setText(String.format(getString(R.string.okey_table_option_tour), 1));
            turIcon.setImageResource(R.drawable.masasec_tur_bir_selected);
        } else {
            turText.setText(String.format(getString(R.string.okey_table_option_tour), 4));
            turIcon.setImageResource(R.drawable.masasec_tur_dort_selected);
        }

        ImageView esliIcon = (ImageView) drawButton.findViewById(R.id.tableOptionPaired);
        if (GameState.getInstance().currentTable.isTablePaired) {
            esliIcon.setImageResource(R.drawable.bosmasa_mid_esli_selected);
        } else {
            esliIcon.setImageResource(R.drawable.bosmasa_mid_esli);
        }
    }

    /**
     * A null playerItem means the seat is empty: the player view is hidden and the sit button for
     * that side is shown. A non-null item fills in the name, money and photo.
     */
    private void updateSeat(Direction directionX, PlayerItem playerItem) {
        boolean isBot = false;

        if (playerItem != null) {
            isBot = playerItem.isItBot();
        }

        switch (directionX) {
            case NORTH: {
                View sitTableTop = drawButton.findViewById(R.id.sitTableTop);
                if (playerItem == null) {
                    leftSeatButton.setVisibility(View.INVISIBLE);
                    sitTableTop.setVisibility(View.VISIBLE);
                    botSitTopHolder.setVisibility(View.GONE);
                } else {
                    leftSeatButton.setVisibility(View.VISIBLE);
                    sitTableTop.setVisibility(View.INVISIBLE);

                    ((CustomFontTextView) leftSeatButton.findViewById(R.id.tableTopUserName)).setText(isBot ? getString(R.string.bot) : Utils.formatPlayerName(playerItem.name));
                    ((CustomFontTextView) leftSeatButton.findViewById(R.id.tableTopUserMl)).setText(isBot ? "" : GameUtils.formatMoney(playerItem.money));

                    ImageView userPic = (ImageView) leftSeatButton.findViewById(R.id.tableTopUserPhoto);
                    // Blocked users never have their photo loaded. A fixed block image is shown
                    // instead, for bots as well as people.
                    if (!GameUtils.isUserBlocked(getActivity(), playerItem.userId)) {
                        photoLoader.displayImage(isBot ? "http://games.example/img/robot.png"
                                : GameUtils.getProfilePhotoUrl(playerItem.userId, false), userPic,
                                GameConstants.roundedImageOptions);
                    } else {
                        userPic.setImageResource(R.drawable.user_block);
                        userPic.setBackgroundResource(R.drawable.guest_icon);
                    }

                    // The bot indicator appears only for bot players and is hidden again when a
                    // human takes the seat.
                    if (isBot) {
                        botSitTopHolder.setVisibility(View.VISIBLE);
                    } else {
                        botSitTopHolder.setVisibility(View.GONE);
                    }
                }
                break;
            }
            case EAST: {
                View sitTableRight = drawButton.findViewById(R.id.sitTableRight);
                if (playerItem == null) {
                    eastContainer.setVisibility(View.INVISIBLE);
                    sitTableRight.setVisibility(View.VISIBLE);
                    botSitRightHolder.setVisibility(View.GONE);
                } else {
                    eastContainer.setVisibility(View.VISIBLE);
                    sitTableRight.setVisibility(View.INVISIBLE);

                    ((CustomFontTextView) eastContainer.findViewById(R.id.tableRightUserName)).setText(isBot ? getString(R.string.bot) : Utils.formatPlayerName(playerItem.name));
                    ((CustomFontTextView) eastContainer.findViewById(R.id.tableRightUserMl)).setText(isBot ? "" : GameUtils.formatMoney(playerItem.money));

                    ImageView userPic = (ImageView) eastContainer.findViewById(R.id.tableRightUserPhoto);
                    if (!GameUtils.isUserBlocked(getActivity(), playerItem.userId)) {
                        photoLoader.displayImage(isBot ? "http://games.example/img/robot.png"
                                : GameUtils.getProfilePhotoUrl(playerItem.userId, false), userPic,
                                GameConstants.roundedImageOptions);
                    } else {
                        userPic.setBackgroundResource(R.drawable.guest_icon);
                        userPic.setImageResource(R.drawable.user_block);
                    }

                    if (isBot) {
                        botSitRightHolder.setVisibility(View.VISIBLE);
                    } else {
                        botSitRightHolder.setVisibility(View.GONE);
                    }
                }
                break;
            }
            case SOUTH: {
                View sitTableBottom = drawButton.findViewById(R.id.sitTableBottom);
                if (playerItem == null) {
                    slotViewX.setVisibility(View.INVISIBLE);
                    sitTableBottom.setVisibility(View.VISIBLE);
                    botSitBottomHolder.setVisibility(View.GONE);
                } else {
                    slotViewX.setVisibility(View.VISIBLE);
                    sitTableBottom.setVisibility(View.INVISIBLE);

                    ((CustomFontTextView) slotViewX.findViewById(R.id.tableBottomUserName)).setText(isBot ? getString(R.string.bot) : Utils.formatPlayerName(playerItem.name));
                    ((CustomFontTextView) slotViewX.findViewById(R.id.tableBottomUserMl)).setText(isBot ? "" : GameUtils.formatMoney(playerItem.money));

                    ImageView userPic = (ImageView) slotViewX.findViewById(R.id.tableBottomUserPhoto);
                    if (!GameUtils.isUserBlocked(getActivity(), playerItem.userId)) {
                        photoLoader.displayImage(isBot ? "http://games.example/img/robot.png"
                                : GameUtils.getProfilePhotoUrl(playerItem.userId, false), userPic,
                                GameConstants.roundedImageOptions);
                    } else {
                        userPic.setImageResource(R.drawable.user_block);
                        userPic.setBackgroundResource(R.drawable.guest_icon);
                    }

                    if (isBot) {
                        botSitBottomHolder.setVisibility(View.VISIBLE);
                    } else {
                        botSitBottomHolder.setVisibility(View.GONE);
                    }
                }
                break;
            }
            case WEST: {
                View sitTableLeft = drawButton.findViewById(R.id.sitTableLeft);
                if (playerItem == null) {
                    botSeatButton.setVisibility(View.INVISIBLE);
                    sitTableLeft.setVisibility(View.VISIBLE);
                    botSitLeftHolder.setVisibility(View.GONE);
                } else {
                    botSeatButton.setVisibility(View.VISIBLE);
                    sitTableLeft.setVisibility(View.INVISIBLE);

                    ((CustomFontTextView) botSeatButton.findViewById(R.id.tableLeftUserName)).setText(isBot ? getString(R.string.bot) : Utils.formatPlayerName(playerItem.name));
                    ((CustomFontTextView) botSeatButton.findViewById(R.id.tableLeftUserMl)).setText(isBot ? "" : GameUtils.formatMoney(playerItem.money));

                    ImageView userPic = (ImageView) botSeatButton.findViewById(R.id.tableLeftUserPhoto);
                    if (!GameUtils.isUserBlocked(getActivity(), playerItem.userId)) {
                        photoLoader.displayImage(isBot ? "http://games.example/img/robot.png"
                                : GameUtils.getProfilePhotoUrl(playerItem.userId, false), userPic,
                                GameConstants.roundedImageOptions);
                    } else {
                        userPic.setImageResource(R.drawable.user_block);
                        userPic.setBackgroundResource(R.drawable.guest_icon);
                    }

                    if (isBot) {
                        botSitLeftHolder.setVisibility(View.VISIBLE);
                    } else {
                        botSitLeftHolder.setVisibility(View.GONE);
                    }
                }
                break;
            }
        }
    }

    /**
     * Shows the waiting slot for a seat in place of its player view. The dots are animated only
     * when isSuggest is true.
     */
    private void showWaiting(Direction directionX, boolean isSuggest) {
        switch (directionX) {
            case NORTH: {
                northWaitingView.setVisibility(View.VISIBLE);
                leftSeatButton.setVisibility(View.INVISIBLE);
                northWaitingView.setClickable(true);
                ImageView waitingPoints = ((ImageView) northWaitingView.findViewById(R.id.waitingUpPoints));
                if (isSuggest) {
                    Utils.startAnimation(waitingPoints);
                }
                break;
            }
            case EAST: {
                botSitLeftButton.setVisibility(View.VISIBLE);
                eastContainer.setVisibility(View.INVISIBLE);
                botSitLeftButton.setClickable(true);
                ImageView waitingPoints = ((ImageView) botSitLeftButton.findViewById(R.id.waitingRightPoints));
                if (isSuggest) {
                    Utils.startAnimation(waitingPoints);
                }
                break;
            }
            case SOUTH: {
                // The south waiting slot is shown only while the bottom player view is visible.
                // Otherwise the call changes nothing.
                if (bottomPlayer.getVisibility() == View.VISIBLE) {
                    bottomUserClickArea.setVisibility(View.VISIBLE);
                    bottomUserClickArea.setClickable(true);
                    slotViewX.setVisibility(View.INVISIBLE);
                    ImageView waitingPoints = ((ImageView) bottomUserClickArea.findViewById(R.id.waitingBottomPoints));
                    if (isSuggest) {
                        Utils.startAnimation(waitingPoints);
                    }
                }
                break;
            }
            case WEST: {
                botSitTopButton.setVisibility(View.VISIBLE);
                botSeatButton.setVisibility(View.INVISIBLE);
                botSitTopButton.setClickable(true);
                ImageView waitingPoints = ((ImageView) botSitTopButton.findViewById(R.id.waitingLeftPoints));
                if (isSuggest) {
                    Utils.startAnimation(waitingPoints);
                }
                break;
            }
        }
    }

    /**
     * This relies on getMeasuredWidth/Height, so it must run after the seat views have been
     * measured. Before that, the sizes are 0.
     */
    private void layoutSeatViews() {
        // North seat: horizontally centered
        RelativeLayout.LayoutParams seatParams = new RelativeLayout.LayoutParams(leftSeatButton.getMeasuredWidth(), leftSeatButton.getMeasuredHeight());
        seatParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        leftSeatButton.setLayoutParams(seatParams);

        // West seat (botSeatButton): vertically centered, left side
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(botSeatButton.getMeasuredWidth(), botSeatButton.getMeasuredHeight());
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
        botSeatButton.setLayoutParams(leftParams);

        // East seat (eastContainer): vertically centered, right side
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(botSeatButton.getMeasuredWidth(), botSeatButton.getMeasuredHeight());
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        eastContainer.setLayoutParams(rightParams);

        // Bottom player area (slotViewX): horizontally centered, bottom
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(slotViewX.getMeasuredWidth(), slotViewX.getMeasuredHeight());
        bottomParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        slotViewX.setLayoutParams(bottomParams);
    }

    // Scale tileWidth/tileHeight (horizontal=true) or cellWidth/cellHeight (horizontal=false)
    // so the drawable keeps its natural aspect ratio inside that allotted space
    private void adjustTileSize(boolean horizontal, int drawableWidth, int drawableHeight) {
        if (horizontal) {
            int widthRatio = Math.abs(tileWidth - drawableWidth) / drawableWidth;
            int heightRatio = Math.abs(tileHeight - drawableHeight) / drawableHeight;
            if (widthRatio > heightRatio) tileHeight = tileWidth * drawableHeight / drawableWidth;
            else tileWidth = tileHeight * drawableWidth / drawableHeight;
        } else {
            int widthRatio = Math.abs(cellWidth - drawableWidth) / drawableWidth;
            int heightRatio = Math.abs(cellHeight - drawableHeight) / drawableHeight;
            if (widthRatio > heightRatio) cellHeight = cellWidth * drawableHeight / drawableWidth;
            else cellWidth = cellHeight * drawableWidth / drawableHeight;
        }
    }

    // Measure screen, compute rack tile dimensions, then table cell dimensions once laid out
    private void measureTable() {
        // --- Measure screen dimensions ---
        Display screenDisplay = getActivity().getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        // Display.getSize is used from API 17 on; older versions go through Utils.getScreenSize.
        // Both paths store the width in centerX.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            screenDisplay.getSize(screenSize);
            centerX = screenSize.x;
            screenHeight = screenSize.y;
        } else {
            int[] measuredDims = Utils.getScreenSize(getActivity());
            centerX = measuredDims[0];
            screenHeight = measuredDims[1];
        }

        // --- Rack and table paddings ---
        int sidePad = resources.getDimensionPixelSize(R.dimen.okey_rack_padding_side);
        int topPad = resources.getDimensionPixelSize(R.dimen.okey_rack_padding_top);
        int bottomPad = resources.getDimensionPixelSize(R.dimen.okey_rack_padding_bottom);
        int rackHeight = resources.getDimensionPixelSize(R.dimen.okey_rack_height);
        int betweenPad = resources.getDimensionPixelSize(R.dimen.okey_rack_padding_between);
        int innerPadding = resources.getDimensionPixelSize(R.dimen.okey_table_inner_padding);

        // Natural size of an empty tile, also used in the post-layout runnable
        int tileW = resources.getDrawable(R.drawable.tile_empty).getIntrinsicWidth();
        int tileH = resources.getDrawable(R.drawable.tile_empty).getIntrinsicHeight();

        // --- Rack tile size ---
        tileWidth = (centerX - 2 * sidePad) / rackColumns;
        tileHeight = (rackHeight - bottomPad - topPad - betweenPad) / rackRows;
        adjustTileSize(true, tileW, tileH);
        // After adjustTileSize the tile may be narrower than its first slot, so more columns can
        // fit. With a 74 px slot reduced to 70, 1040/70 gives 14 columns.
        rackColumns = (centerX - 2 * sidePad) / tileWidth;

        // --- Table cell geometry from the measured layout (post-layout) ---
        final Runnable groupHolderRunnable = new Runnable() {
            @Override
            public void run() {
                // cellCount must be non-zero when this runs or the division throws. The cell width
                // is the inner table width split over the current cellCount.
                cellWidth = (groupTableHolder.getMeasuredWidth() - 2 * innerPadding) / cellCount;
                // The table height is always split into 7 rows of cells.
                cellHeight = (groupTableHolder.getMeasuredHeight() - 2 * innerPadding) / 7;
                adjustTileSize(false, tileW, tileH);
                // This recomputes how many adjusted cells fit across. The guard keeps a table
                // narrower than one cell from dividing by zero.
                if (cellWidth != 0) cellCount = (groupTableHolder.getMeasuredWidth() - 2 * innerPadding) / cellWidth;
            }
        };

        // A pre-draw listener runs only after groupTableHolder has been measured, so
        // getMeasuredWidth/Height are real values here rather than 0.
        groupTableHolder.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewTreeObserver obs = groupTableHolder.getViewTreeObserver();
                // The listener is removed before the cell geometry is computed so it runs once.
                // Otherwise every frame would recompute cellCount from its previous value.
                obs.removeOnPreDrawListener(this);
                groupHolderRunnable.run();
                // Returning false cancels this draw pass, so the first frame drawn already uses
                // the new cell geometry.
                return false;
            }
        });
    }

    // Position the north, east and west seat views next to their waiting slots
    private void positionProfiles() {
        // Hide the bot indicators
        botSitTopHolder.setVisibility(View.GONE);
        botSitLeftHolder.setVisibility(View.GONE);
        botSitRightHolder.setVisibility(View.GONE);
        botSitBottomHolder.setVisibility(View.GONE);

        final int verticalOffset = resources.getDimensionPixelSize(R.dimen.okey_profile_offset);
        final int halfWidth = resources.getDimensionPixelSize(R.dimen.okey_profile_long_size);

        // North view: above the top edge, aligned to the north slot
        int[] northXY = new int[2];
        northWaitingView.getLocationOnScreen(northXY);
        RelativeLayout.LayoutParams northBtnLP = new RelativeLayout.LayoutParams(leftSeatButton.getLayoutParams());
        // A negative top margin pushes the north view past the top edge by halfWidth -
        // verticalOffset. For example, halfWidth 60 and offset 20 give a margin of -40, which is
        // stored as northOffset = 40.
        northBtnLP.setMargins(northXY[0], verticalOffset - halfWidth, 0, 0);
        leftSeatButton.setLayoutParams(northBtnLP);
        northOffset = halfWidth - verticalOffset;

        // East view: at the right edge, aligned to the east slot
        int[] eastXY = new int[2];
        botSitLeftButton.getLocationOnScreen(eastXY);
        RelativeLayout.LayoutParams eastBtnLP = new RelativeLayout.LayoutParams(eastContainer.getLayoutParams());
        // The left margin is measured from the screen width stored in centerX, so only
        // verticalOffset pixels of the east view stay on screen.
        eastBtnLP.setMargins(centerX - verticalOffset, eastXY[1], 0, 0);
        eastContainer.setLayoutParams(eastBtnLP);
        eastOffset = halfWidth - verticalOffset;

        // West view: past the left edge, aligned to the west slot
        int[] westXY = new int[2];
        botSitTopButton.getLocationOnScreen(westXY);
        RelativeLayout.LayoutParams westBtnLP = new RelativeLayout.LayoutParams(botSeatButton.getLayoutParams());
        // This mirrors the north case on the left edge. leftMarginLimit records how far the view
        // sits off screen.
        westBtnLP.setMargins(verticalOffset - halfWidth, westXY[1], 0, 0);
        botSeatButton.setLayoutParams(westBtnLP);
        leftMarginLimit = halfWidth - verticalOffset;

        // The bottom player slot stays visible only for audience members. A seated player has it
        // hidden.
        if (!asAudience) {
            slotViewX.setVisibility(View.GONE);
        }
    }

	private void setupTableViews() { // Raflara (masaya) atilan taslari diziyor.
		try {
			int spacing = resources.getDimensionPixelSize(R.dimen.padding_small);
			int tilePaddedWidth = tileWidth + spacing;
			int tilePaddedHeight = tileHeight + spacing;
			
			// The thrown tiles and the indicator are read only when this device opened the table
			// (openTable) or a table watcher exists; otherwise every slot starts empty and the dummy
			// overlay tiles are never created.
			if ((!openTable && GameState.getInstance().currentTable != null && GameState.getInstance().currentTable.tableWatcher != null) || openTable) {
				ArrayList<TileValues> values = GameUtils.getThrownTiles(translateSeat(Direction.SOUTH));
				if (values != null) {
					// The top of each discard pile is the last entry of the list, so values.size()
					// - 1 picks the most recently thrown tile. A non-null but empty list would
					// throw here and end in the catch block, which leaves the game.
					eastDiscardTile = createTileView(goingTileHolder, new TileIndex(TileLocation.GOING), new Tile(values.get(values.size() - 1)));
				} else {
					eastDiscardTile = createTileView(goingTileHolder, new TileIndex(TileLocation.GOING), null);
				}
				eastHandTile = createTileView(centerLayout, new TileIndex(TileLocation.GOING), null);

				values = GameUtils.getThrownTiles(translateSeat(Direction.WEST));
				if (values != null) {
					incomingTileView = createTileView(handPanel, new TileIndex(TileLocation.INCOMING), new Tile(values.get(values.size() - 1)));
				} else {
					incomingTileView = createTileView(handPanel, new TileIndex(TileLocation.INCOMING), null);
				}
				southHandTile = createTileView(centerLayout, new TileIndex(TileLocation.INCOMING), null);

				values = GameUtils.getThrownTiles(translateSeat(Direction.NORTH));
				if (values != null) {
					leftTile = createTileView(northLayout, new TileIndex(TileLocation.DOWN), new Tile(values.get(values.size() - 1)));
				} else {
					leftTile = createTileView(northLayout, new TileIndex(TileLocation.DOWN), null);
				}
				northDummyTile = createTileView(centerLayout, new TileIndex(TileLocation.DOWN), null);


				values = GameUtils.getThrownTiles(translateSeat(Direction.EAST));
				if (values != null) {
					eastAltTile = createTileView(eastLayout, new TileIndex(TileLocation.DOWN), new Tile(values.get(values.size() - 1)));
				} else {
					eastAltTile = createTileView(eastLayout, new TileIndex(TileLocation.DOWN), null);
				}
				eastDummyTile = createTileView(centerLayout, new TileIndex(TileLocation.DOWN), null);


				// A null direction asks for the shared pile. Its size feeds updatePendingTiles,
				// but the call after the addView block resets that count to 0 regardless.
				values = GameUtils.getThrownTiles((Direction) null);
				if (values != null) {
					// A new list is built so later changes to GameState.thrownTiles do not go
					// through the list returned here.
					GameState.getInstance().thrownTiles = new ArrayList<TileValues>(values);
					updatePendingTiles(values.size());
				}

				centerTile = createTileView(middleLayout, new TileIndex(TileLocation.MIDDLE), new Tile(Tile.TileKind.EMPTY));
				// The DUMMY_ tiles and other null-tiled views placed in centerLayout are overlays
				// for animation. They are added only after layout, once the screen position of the
				// slot they cover is known.
				centerTileB = createTileView(centerLayout, new TileIndex(TileLocation.DUMMY_MIDDLE), null);


				TileValues okeyBelow;
				if (GameState.getInstance().currentTable != null && GameState.getInstance().currentTable.tableWatcher != null) {
					okeyBelow = GameState.getInstance().currentTable.tableWatcher.okeyBelow;
				} else {
					okeyBelow = null;
				}

				if (okeyBelow != null) {
					okeyTile = createTileView(seatLayoutF, new TileIndex(TileLocation.SHOWING), new Tile(okeyBelow));
				} else {
					okeyTile = createTileView(seatLayoutF, new TileIndex(TileLocation.SHOWING), null);
				}

			} else {
				eastDiscardTile = createTileView(goingTileHolder, new TileIndex(TileLocation.GOING), null);
				incomingTileView = createTileView(handPanel, new TileIndex(TileLocation.INCOMING), null);
				leftTile = createTileView(northLayout, new TileIndex(TileLocation.DOWN), null);
				eastAltTile = createTileView(eastLayout, new TileIndex(TileLocation.DOWN), null);
				okeyTile = createTileView(seatLayoutF, new TileIndex(TileLocation.SHOWING), null);
				centerTile = createTileView(middleLayout, new TileIndex(TileLocation.MIDDLE), null);
			}

			goingTileHolder.addView(eastDiscardTile, createSizeParams(tileWidth, tileHeight));
			handPanel.addView(incomingTileView, createSizeParams(tileWidth, tileHeight));
			northLayout.addView(leftTile, createSizeParams(tileWidth, tileHeight));
			eastLayout.addView(eastAltTile, createSizeParams(tileWidth, tileHeight));
			seatLayoutF.addView(okeyTile, createSizeParams(tileWidth, tileHeight));
			middleLayout.addView(centerTile, createSizeParams(tilePaddedWidth, tilePaddedHeight));

			updatePendingTiles(0);

			// Screen coordinates are zero until the first layout pass, so each overlay is added in
			// a one-shot global layout listener. The listener removes itself first so that later
			// layouts do not add the same view again, which would throw because it already has a
			// parent.
			goingTileHolder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// removeOnGlobalLayoutListener exists only from API 16; older devices need the
					// deprecated removeGlobalOnLayoutListener.
					if (Build.VERSION.SDK_INT < 16) {
						goingTileHolder.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						goingTileHolder.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					// The fragment may be torn down before layout runs, so the fields are checked
					// again here.
					if (centerLayout!=null && eastHandTile != null) {
						centerLayout.addView(eastHandTile, createCenteredParams(
								goingTileHolder, tileWidth, tileHeight, true));
					}
				}
			});

			handPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (Build.VERSION.SDK_INT < 16) {
						handPanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						handPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					if (centerLayout!=null && southHandTile != null) {
						centerLayout.addView(southHandTile, createCenteredParams(
								handPanel, tileWidth, tileHeight, true));
					}
				}
			});
			northLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				@SuppressLint("NewApi")
				public void onGlobalLayout() {
					if (Build.VERSION.SDK_INT < 16) {
						northLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						northLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					if (centerLayout!=null && northDummyTile != null) {
						centerLayout.addView(northDummyTile, createCenteredParams(
								northLayout, tileWidth, tileHeight, true));
					}

				}
			});

			eastLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (Build.VERSION.SDK_INT < 16) {
						eastLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						eastLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					if (centerLayout!=null && eastDummyTile != null) {
						centerLayout.addView(eastDummyTile, createCenteredParams(
								eastLayout, tileWidth, tileHeight, true));
					}

				}
			});

			middleLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (Build.VERSION.SDK_INT < 16) {
						middleLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {

						middleLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					if (centerLayout!=null && centerTileB != null) {
						// The middle slot was sized with padding, so its overlay uses the padded
						// size and no inner padding offset, unlike the other four overlays.
						centerLayout.addView(centerTileB, createCenteredParams(
								middleLayout, tilePaddedWidth, tilePaddedHeight, false));
					}
				}
			});

			// raftaki tas yuvalarini olusturuyor
			int paddingDiff = resources.getDimensionPixelSize(R.dimen.okey_rack_padding_between);
			// The rack has rackRows x rackColumns slots, 2 x 14 = 28, added row by row. handTiles
			// index = row * 14 + column.
			for (int i = 0; i<rackRows; i++){
				for (int j = 0; j<rackColumns; j++){
					TileView tile = createTileView(boardLayout, new TileIndex(TileLocation.RACK, j, i), null);

					// The second row is pushed down by an extra gap. For example, with a
					// tileHeight of 60 and a gap of 8, row 1 starts at y = 68.
					int y = (i * tileHeight) + (i == 1 ? paddingDiff : 0);
					boardLayout.addView(tile, createMarginParams(tileWidth, tileHeight, j * tileWidth, y));
					handTiles.add(tile);
				}
			}

			// gruplarin bulundugu bolme olusturuyor
			for (int i = 0; i<7; i++){
				for (int j = 0; j<cellCount;j++){ 
					TileView tile = createTileView(groupTable, new TileIndex(TileLocation.GROUP_TABLE, j, i), null);
					groupTable.addView(tile, createMarginParams(cellWidth, cellHeight, cellWidth * j, cellHeight * i));
					groupTableTiles.add(tile);
				}
			}

			// ciftlerin bulundugu bolmeleri olusturuyor
			for (int i = 0; i<7; i++){
				for (int j = 0; j<2;j++){
					TileView tile = createTileView(doubleTable1, new TileIndex(TileLocation.DOUBLE_TABLE, 1, j, i), null);
					doubleTable1.addView(tile, createMarginParams(cellWidth, cellHeight, cellWidth * j, cellHeight * i));
					discardTiles.add(tile);
				}
			}
			for (int i = 0; i<7; i++){ 
				for (int j = 0; j<2;j++){ 
					TileView tile = createTileView(doubleTable2, new TileIndex(TileLocation.DOUBLE_TABLE, 2, j, i), null);
					doubleTable2.addView(tile, createMarginParams(cellWidth, cellHeight, cellWidth * j, cellHeight * i));
					discardTiles.add(tile);
				}
			}
			for (int i = 0; i<7; i++){
				for (int j = 0; j<2;j++){ 
					TileView tile = createTileView(doubleTable3, new TileIndex(TileLocation.DOUBLE_TABLE, 3, j, i), null);
					doubleTable3.addView(tile, createMarginParams(cellWidth, cellHeight, cellWidth * j, cellHeight * i));
					discardTiles.add(tile);
				}
			}

			setTileFlag(false);

			loadTableGroups();

		} catch(Exception ex) {
			ex.printStackTrace();
			if(getActivity() != null) {
				// The toast is posted to the UI thread and checks isAdded again because the
				// fragment may detach before the runnable runs.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(isAdded() && getActivity() != null) {
							Toast.makeText(getActivity(), "Bir hata olu\u015ftu. L\u00fctfen daha sonra tekrar deneyiniz.",
									Toast.LENGTH_LONG).show();
						}
					}
				});
			}
			leaveGame(false);
		}
	}

	/**
	 * currentSide -1 marks that no group side is chosen. Cells are cleared before the stored
	 * groups are placed, and pair groups are skipped because they live in the pair tables.
	 */
	private void resetGroupTiles() {
		currentSide = -1;
		for (int i = 0; i<groupTableTiles.size(); i++) {
			groupTableTiles.get(i).setTile(null);
			groupTableTiles.get(i).deselect();
			groupTableTiles.get(i).unhighlight();
		}


		if(GameState.getInstance().groupTiles != null) {
			for(int i = 0; i < GameState.getInstance().groupTiles.size(); i++) {
				if (!GameState.getInstance().groupTiles.get(i).isDouble) {
					// A copy of each stored group is passed so that placing it cannot change
					// GameState.groups.
					placeSequenceGroup(new GroupTiles(GameState.getInstance().groupTiles.get(i)), false);
				}
			}
			refreshOkeyState();
		}

		TileUtils.refreshEmptyViews(groupTableTiles);
	}

	private boolean isRackEmpty() {
		for (int i = 0; i<handTiles.size(); i++) {
			if (handTiles.get(i).getTile() != null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * This returns false only when nothing is staged to open. It returns true when canCancel is
	 * false, or when there is no table to send to.
	 */
	private boolean sendGroupsIfReady() {
		// acik ele eklenecek gruplar
		if(canCancel) {
			int userNo = translateSeat(Direction.SOUTH).value;
			StringBuilder s = new StringBuilder();

			// groupListM wins over doubleGroups. Only one kind is sent per call, and the sent list
			// is moved to groupListR or groupListS and its staging field is cleared, so a repeat
			// call will not send it again.
			int groupsType = -1; // 1: groups, 2: pairs
			// The open value is computed before the staging fields are cleared.
			int openedValue = calculateOpenValue();
			if (groupListM != null) { // cesitli el
				s = new StringBuilder(s + groupsToString(groupListM));
				groupListR = groupListM;
				groupListM = null;
				groupsType = 1;
			} else { 
				if (doubleGroups != null) { // ciftler
					groupsType = 2;
					s = new StringBuilder(s + groupsToString(doubleGroups));
					groupListS = doubleGroups;
					doubleGroups = null;
				}
			}

			if (groupsType==-1) {
				return false;
			}

			if (GameState.getInstance().currentTable != null) {
				ServerMessages.sendOpenHandImmediately(GameState.getInstance().currentTable.tableId, userNo, s.toString(), openedValue);
				confirmButton.setSelected(false);
			}
		}
		return true;
	}

	/**
	 * The buttons slide in only after the panel animation ends, so they never appear ahead of the
	 * panel.
	 */
	private void showBottomPanel() {
		AnimationUtils2.animate(bottomPanel, AnimationUtils2.AnimationType.BOTTOM_IN, 300, new DecelerateInterpolator(),
				new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) { }

					@Override
					public void onAnimationRepeat(Animation animation) { }

					@Override
					public void onAnimationEnd(Animation animation) {
						AnimationUtils2.animate(bottomButtons, AnimationUtils2.AnimationType.BOTTOM_IN, 300,
								new OvershootInterpolator());
					}
				});
	}

	private void animateTileToSlot(final int[] position, final TileView from, final TileView to, final Tile tile) {
		if(getActivity() == null) {
			return;
		}

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isAdded() && getActivity() != null) {
					if(from != null && to != null) {
						int[] fromLocation = new int[2];
						from.getLocationOnScreen(fromLocation);

						to.setTile(tile);
						to.setVisibility(View.VISIBLE);

						AnimationUtils2.translate(to, position[0], fromLocation[0], position[1], fromLocation[1],
								250, new DecelerateInterpolator(), new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) { }

									@Override
									public void onAnimationRepeat(Animation animation) { }

									@Override
									public void onAnimationEnd(Animation animation) {
										to.clearAnimation();
										to.setVisibility(View.GONE);
										from.setTile(tile);
									}
								});
					}
				}
			}
		});
	}

	/**
	 * With setToNull the tile slides from the target back into place; otherwise it slides out to
	 * the target. In both cases the view is emptied when the animation ends.
	 */
	private void animateTileDrop(final Tile tile, final TileView tileView, final int toX, final int toY,
								 final TileView animateTo, final boolean setToNull) {
		if(tileView == null || tile == null) {
			return;
		}

		int[] fromLocation = new int[2];
		tileView.getLocationOnScreen(fromLocation);
		tileView.setTile(tile);

		int deltaX = toX - fromLocation[0];
		int deltaY = toY - fromLocation[1];

		int fromXDelta, toXDelta, fromYDelta, toYDelta;
		if (setToNull) {
			// animate back from the target position
			fromXDelta = deltaX;
			toXDelta = 0;
			fromYDelta = deltaY;
			toYDelta = 0;
		} else {
			fromXDelta = 0;
			toXDelta = deltaX;
			fromYDelta = 0;
			toYDelta = deltaY;
		}

		AnimationUtils2.translate(tileView, fromXDelta, toXDelta, fromYDelta, toYDelta, 250,
				new DecelerateInterpolator(), new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) { }

					@Override
					public void onAnimationRepeat(Animation animation) { }

					@Override
					public void onAnimationEnd(Animation animation) {
						// The target keeps its old tile as the previous tile before the new one is
						// set.
						if (animateTo != null) {
							animateTo.setPreviousTile(animateTo.getTile());
							animateTo.setTile(tile);
						}

						tileView.setTile(null);
						// A user action that arrived during the drop was held in pendingUserAction
						// and is run now. It is cleared after it is handled, so it runs only once.
						deferUserActions = false;
						if (pendingUserAction != null) {
							handleUserAction(pendingUserAction);
							pendingUserAction = null;
						}
					}
				});
	}

	/**
	 * Without animation the tile moves at once. With animation the source view itself is moved and
	 * the model changes when the animation ends. to must be non-null whenever animate or setTarget
	 * is true.
	 */
	private void animateTileMove(final boolean animate, final TileView from, final TileView to, final boolean setTarget,
							final boolean setSourceNull) {
		if(from == null) {
			return;
		}

		// The tile is read before any change, so setting the source to null cannot lose it.
		final Tile tile = from.getTile();
		if(!animate) {
			if(setSourceNull) {
				from.setTile(null);
			}

			if(setTarget) {
				to.setTile(tile);
			}

			return;
		}

		int[] rackLocation = new int[2];
		from.getLocationOnScreen(rackLocation);

		int[] groupLocation = new int[2];
		to.getLocationOnScreen(groupLocation);

		AnimationUtils2.translate(from, 0, groupLocation[0] - rackLocation[0], 0,
				groupLocation[1] - rackLocation[1], 250, new DecelerateInterpolator(), new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) { }

					@Override
					public void onAnimationRepeat(Animation animation) { }

					@Override
					public void onAnimationEnd(Animation animation) {
						if(setSourceNull) {
							from.setTile(null);
						}

						if(setTarget) {
							to.setTile(tile);
						}
					}
				});
	}

	private RelativeLayout.LayoutParams createSizeParams(int width, int height) {
		return new RelativeLayout.LayoutParams(width, height);
	}

	private RelativeLayout.LayoutParams createMarginParams(int width, int height, int left, int top) {
		RelativeLayout.LayoutParams params = createSizeParams(width, height);

		params.leftMargin = left;
		params.topMargin = top;

		return params;
	}

	/**
	 * Screen coordinates are used as margins, which places the view correctly only if centerLayout
	 * starts at the screen origin. The inner padding is added to both offsets when withoutPadding
	 * is true.
	 */
	private RelativeLayout.LayoutParams createCenteredParams(RelativeLayout targetView, int width, int height, boolean withoutPadding) {
		int padding = 0;
		int[] location = new int[2];

		targetView.getLocationOnScreen(location);

		if(withoutPadding) {
			padding = resources.getDimensionPixelSize(R.dimen.okey_table_inner_padding);
		}

		RelativeLayout.LayoutParams params = createSizeParams(width, height);
		params.leftMargin = location[0] + padding;
		params.topMargin = location[1] + padding;

		return params;
	}

    private TileView createTileView(View view, TileIndex index, Tile tile)
    {
        TileView result;

        result = new TileView(this, contentLayout, tileListener);
        result.setCurrentIndex(index);

        if (tile != null)
        {
            tile.setCurrentSlot(index);
            result.setTile(tile);
        }

        return result;
    }

    private void addTilesToGroups()
    {
        if (!isMyTurn)
        {
            showToast(getString(R.string.toast_warning_not_your_turn));
        }
        else if (sendGroupsIfReady())
        {
            try
            {
                if (handTiles != null)
                {
                    // tileCount tracks tiles still in hand so the loop can refuse to move a group
                    // tile when one or fewer would remain.
                    int tileCount = TileUtils.countTiles(handTiles);

                    for (TileView tileView : handTiles)
                    {
                        Tile tile = tileView.getTile();
                        // Tiles with an origin slot go straight back to the table; the group
                        // branch below is reached only without one.
                        if (tile != null && tile.hasOriginSlot())
                        {
                            moveTileToTable(tile, tileView);
                            tileView.setTile(null);
                            tileCount--;

                        }

                        else if (tile != null && !tile.isOkeyMatch() && (tile.getGroupTiles() != null && tile.getGroupTiles().size() > 0))
                        {
                            // Checked before each group move, so the stop can come mid-loop after
                            // earlier tiles were already moved.
                            if (tileCount <= 1)
                            {
                                showToast(getString(R.string.game_no_tile_left));
                                return;
                            }

                            TileIndex targetIndex = null;

                            // The first entry of the tile's group gives the table slot the tile is
                            // dropped onto; if it is null the target index stays null.
                            if (tile.getGroupTiles() != null && tile.getGroupTiles().get(0) != null)
                            {
                                targetIndex = tile.getGroupTiles().get(0).slot;
                            }

                            TileView targetView = TileUtils.findViewByIndex(groupTableTiles, targetIndex);

                            handleTileDrop(targetView, tile, tileView);
                            tileView.setTile(null);
                            tileCount--;
                        }

                        boardLayout.postInvalidate();
                    }
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            showToast(getString(R.string.toast_warning_cannot_add_before_open));
        }
    }

    private void updateRealOkValues()
    {
        if (handTiles != null)
        {
            for (int i = 0; i < handTiles.size(); i++)
            {
                if (handTiles.get(i) != null)
                {
                    Tile tile = handTiles.get(i).getTile();
                    if ((tile != null) && tile.isOkeyMatch())
                    {
                        // computeMissingValue returns {number, colorValue} for the okey at index
                        // i, or null when no value applies; null keeps the previous real values.
                        int[] okInfo = TileUtils.computeMissingValue(handTiles, i);
                        if (okInfo != null)
                        {
                            tile.realOkNumber = okInfo[0];
                            tile.realOkColor = TileColor.fromValue(okInfo[1]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns one list of seated players followed by audience members, each audience member given
     * side NONE.
     */
    private List<PlayerItem> getAllPlayers()
    {
        // Missing lists in the shared GameState are created empty here, so later readers never see
        // null.
        if (GameState.getInstance().players == null)
        {
            GameState.getInstance().players = new ArrayList<>();
        }

        if (GameState.getInstance().audience == null)
        {
            GameState.getInstance().audience = new ArrayList<>();
        }

        // Copies are iterated and extended, so the shared GameState lists are never changed by
        // addAll.
        List<PlayerItem> players = new CopyOnWriteArrayList<>(GameState.getInstance().players);
        List<AudienceItem> audience = new CopyOnWriteArrayList<>(GameState.getInstance().audience);
        List<PlayerItem> temp = new ArrayList<>();


        for (AudienceItem audienceItem : audience)
        {
            PlayerItem player = new PlayerItem(audienceItem.name, audienceItem.userId);
            player.side = Direction.NONE;
            temp.add(player);
        }

        players.addAll(temp);

        return players;
    }

    private void refreshAudience()
    {

        if (instance != null && instance.getActivity() != null && confirmPopup != null && confirmPopup.isShowing())
        {
            instance.getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Rechecked on the UI thread because the fragment or popup may have gone away
                    // after the post.
                    if (isAdded() && confirmPopup != null && confirmPopup.isShowing())
                    {
                        confirmPopup.setPlayers(getAllPlayers());
                    }
                }
            });
        }
    }

    private void receiveChatMessage(ChatItem item)
    {
        final ChatItem chatItem = item;
        chatItem.setMessage(replaceEmoticons(chatItem.message));
        final PlayerItem[] player = {null};
        final Direction[] direction = {null};
        final int[] x = new int[1];
        final int[] y = new int[1];

        try
        {
            for (PlayerItem seated : GameState.getInstance().players)
            {
                // The last matching seated player wins because the loop keeps scanning after a
                // hit.
                player[0] = seated != null && seated.userId != null && seated.userId.equals(chatItem.getSenderId()) ? seated : player[0];
            }

            // Audience members are looked up only when no seated player matched; they get
            // Direction.NONE.
            if (player[0] == null)
            {
                for (AudienceItem watcher : GameState.getInstance().audience)
                {
                    if (watcher != null && watcher.userId != null && watcher.userId.equals(chatItem.getSenderId()))
                    {
                        player[0] = new PlayerItem(watcher.name, watcher.userId);
                        player[0].side = Direction.NONE;
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

        }

        if (player[0] != null)
        {
            chatItem.setSenderName(player[0].name);
        }
        else if (chatItem.getSenderId().equals("OPERATOR"))
        {
            chatItem.setSenderName(chatItem.getSenderId());
        }


        // A sender counts as a guest only when resolved with a side value of -1; unknown senders
        // are never guests.
        chatItem.setGuestMessage(player[0] != null && player[0].side.value == -1);

        // Messages from the local user are marked and returned early, so they are not added to
        // chatItems and show no bubble.
        if (InitialTask.initialData.data.userInfo.fuid.equals(chatItem.getSenderId()))
        {
            chatItem.setPlayerMessage(true);
            return;
        }

        if (player[0] != null)
        {
            chatItem.setVip(player[0].isVip);
        }

        chatItem.setPlayerMessage(false);
        chatItems.add(chatItem);

        if (instance != null && instance.getActivity() != null && confirmPopup != null && confirmPopup.isShowing())
        {
            instance.getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (isAdded() && confirmPopup != null && confirmPopup.isShowing())
                    {
                        confirmPopup.setChatItems(chatItems);
                    }
                }
            });
        }

        // A bubble is placed only for a resolved sender, since its position comes from that
        // sender's seat.
        if (player[0] != null)
        {
            direction[0] = toDisplaySeat(player[0].side);

            int[] pos = new int[2];
            computePenaltyPosition(direction[0], pos);

            x[0] = pos[0];
            y[0] = pos[1];
            if (getActivity() != null)
            {
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (isAdded() && getActivity() != null && !getActivity().isFinishing())
                        {

                            chatBubblePopup = new ChatBubblePopup(contentLayout, toDisplaySeat(player[0].side), chatItem.getMessage(), x[0], y[0], new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    if (!getActivity().isFinishing())
                                    {
                                        chatBubblePopup.dismiss();

                                    }
                                    firstPopup.setVisibility(View.VISIBLE);

                                }
                            }, getActivity());
                        }
                    }
                });
            }
        }
    }

    private String replaceEmoticons(String source)
    {
        String message = source;

        try
        {
            // Each value found in the text is replaced by an img tag whose src is the matching
            // key; entries are applied in HashMap order.
            for (HashMap.Entry<String, String> entry : playerNames.entrySet())
            {
                message = message.replace(entry.getValue(), String.format("<img src='%s' />", entry.getKey()));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return message;
    }

    /**
     * The resource array is read as alternating key/value pairs: even index is the key, the
     * following odd index the value.
     */
    private HashMap<String, String> loadEmoticons()
    {
        String[] emoticonsArray = getResources().getStringArray(R.array.emoticons);

        HashMap<String, String> names = new HashMap<>();

        // An odd-length array makes the last i + 1 read go out of bounds.
        for (int i = 0; i < emoticonsArray.length; i += 2)
        {
            names.put(emoticonsArray[i], emoticonsArray[i + 1]);
        }

        return names;
    }

    /**
     * dest is filled with the anchor view's screen location as a side effect; the returned array
     * holds the bubble point.
     */
    private int[] computePenaltyPosition(Direction position, int[] dest)
    {
        int notifAlertOffset = resources.getDimensionPixelSize(R.dimen.okey_penalty_padding);
        int[] result = new int[2];

        // Any other direction, NONE included, leaves the result at (0, 0) and dest untouched.
        switch (position)
        {
            case SOUTH:
            {
                slotViewX.getLocationOnScreen(dest);
                // South: horizontally centred on the slot view, lifted by the padding. With x 100,
                // width 80, padding 20 and y 500 the point is (140, 480).
                result[0] = dest[0] + slotViewX.getMeasuredWidth() / 2;
                result[1] = dest[1] - notifAlertOffset;
                break;
            }
            case NORTH:
            {
                leftSeatButton.getLocationOnScreen(dest);
                result[0] = dest[0];
                // North uses the padding as an absolute y, ignoring the anchor's vertical
                // position.
                result[1] = notifAlertOffset;
                break;
            }
            case EAST:
            {
                eastContainer.getLocationOnScreen(dest);
                // East and west sit at twice the padding from the anchor or screen edge,
                // vertically centred on the anchor.
                result[0] = dest[0] - notifAlertOffset * 2;
                result[1] = dest[1] + eastContainer.getMeasuredHeight() / 2;
                break;
            }
            case WEST:
            {
                botSeatButton.getLocationOnScreen(dest);
                result[0] = notifAlertOffset * 2;
                result[1] = dest[1] + botSeatButton.getMeasuredHeight() / 2;
                break;
            }
        }
        return result;
    }

    private void showActionError(int code, String reason)
    {
        PendingAction error;

        // -1 means no error; unknown codes map to NONE through fromCode and do nothing.
        if (code == -1)
        {
            return;
        }

        error = PendingAction.fromCode(code);

        switch (error)
        {
            case TILE_NOT_BELONGS_TO_HAND:
            {
                if (getActivity() != null)
                {
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (isAdded() && getActivity() != null)
                            {
                                // Toasts are posted to the UI thread, but the state reset after
                                // them runs on the calling thread.
                                showToast("Elinizde olmayan taş attınız, tekrar taş atınız.");

                            }
                        }
                    });
                }

                resetSouthTile();
                break;
            }
            case SEND_USER_ACTION:
            {
                showOpenHandError();
                break;
            }

            case ADD_NEW_PER_AFTER_OPEN:
            {
                if (getActivity() != null)
                {
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (isAdded() && getActivity() != null)
                            {
                                showToast("Hatalı per açtınız, hamleniz geri alınıyor.");

                            }
                        }
                    });
                }

                // The error reason is parsed as a group string and applied back to whichever group
                // tables exist.
                addStringGroup(reason);

                break;
            }

            case OPEN_HAND_IMMEDIATELY:
            {
                showOpenHandError();
                break;
            }

            case ADD_CARD_TO_PER:
            {
                if (getActivity() != null)
                {
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (isAdded() && getActivity() != null)
                            {
                                showToast("Hatalı taş işlediniz, hamleniz geri alınıyor");

                            }
                        }
                    });
                }

                placeLastTileBack();

                break;
            }
            case SWAP_OKEY:
            {
                onSwapOkeyError();
                break;
            }
            default:
                break;
        }
    }

    private void showOpenHandError()
    {
        if (getActivity() != null)
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (isAdded() && getActivity() != null)
                    {
                        Log.d("actoinerror", "Hatalı el açtınız, hamleniz geri alınıyor.");
                        showToast("Hatalı el açtınız, hamleniz geri alınıyor.");
                        undoLastAction();
                    }
                }
            });
        }
    }

    private void updateTableInfo(String winPrice)
    {
        // A null winPrice still shows the panel; only the literal "-1" hides it.
        if ((winPrice == null || !winPrice.equals("-1"))
                && tableInfoVisible
                && GameState.getInstance().currentTable != null)
        {
            countInfoLayout.setVisibility(View.VISIBLE);
            bottomBanner.setVisibility(View.VISIBLE);

            scoreText.setText(String.format(getResources().getString(R.string.game_start_txt), winPrice));

            if (GameState.getInstance().currentTable.isTableIncreased)
            {
                backgroundImage.setImageResource(R.drawable.bosmasa_mid_artirmali_selected);
            }
            else
            {
                backgroundImage.setImageResource(R.drawable.bosmasa_mid_artirmali);
            }

            if (GameState.getInstance().currentTable.isTableAudienced)
            {
                closeImage.setImageResource(R.drawable.bosmasa_mid_yanci_selected);
            }
            else
            {
                closeImage.setImageResource(R.drawable.bosmasa_mid_yanci);
            }

            if (GameState.getInstance().currentTable.isTableSinglePlay)
            {
                // Single play shows 1 tour, otherwise 4.
                tourCountText.setText(String.format(getString(R.string.okey_table_option_tour), 1));
                tourCountImage.setImageResource(R.drawable.masasec_tur_bir_selected);
            }
            else
            {
                tourCountText.setText(String.format(getString(R.string.okey_table_option_tour), 4));
                tourCountImage.setImageResource(R.drawable.masasec_tur_dort_selected);
            }

            if (GameState.getInstance().currentTable.isTablePaired)
            {
                pairedTableImage.setImageResource(R.drawable.bosmasa_mid_esli_selected);
            }
            else
            {
                pairedTableImage.setImageResource(R.drawable.bosmasa_mid_esli);
            }

            bottomBanner.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    // Marks the back press as a leave request before handing it to the normal back
                    // handling.
                    leaveRequested = true;
                    onBackPressed();
                }
            });

        }
        else
        {
            countInfoLayout.setVisibility(View.GONE);
            bottomBanner.setVisibility(View.GONE);

        }

    }

    private void resetSouthTile()
    {
        setCurrentSide(Direction.SOUTH, isMyTurn && hasTakenTile, timerResetPending);
        // Puts back the discard slot's previous tile, undoing the tile just shown there.
        eastDiscardTile.setTile(eastDiscardTile.getPreviousTile());

    }

    private void placeLastTileBack()
    {
        try
        {
            if (getActivity() != null)
            {
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (isAdded() && getActivity() != null && lastPlacedTile != null)
                        {
                            // The returned tile goes into the first empty hand slot; with no empty
                            // slot this call's result is used directly.
                            TileUtils.findFirstEmptyView(handTiles).setTile(lastPlacedTile);
                            // sortIndex is used as the index into GameState groups to take the
                            // tile out of its group.
                            GameState.getInstance().groupTiles.get(lastPlacedTile.sortIndex).tiles.remove(lastPlacedTile);

                            // The same number, colour and deck means the returned tile is the one
                            // last discarded.
                            if (lastDiscardedTile != null && (lastPlacedTile.toTileValues().getNumber() == lastDiscardedTile.toTileValues().getNumber()) && lastDiscardedTile.toTileValues().getColor() == lastPlacedTile.toTileValues().getColor() && lastDiscardedTile.toTileValues().getDeck() == lastPlacedTile.toTileValues().getDeck())
                            {
                                autoSitEnabled = true;
                            }

                            // Cleared so a second error callback cannot return the same tile
                            // twice.
                            lastPlacedTile = null;

                            resetGroupTiles();
                            refreshOkeyState();
                        }
                    }
                });

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void addStringGroup(final String response)
    {
        try
        {

            if (getActivity() != null)
            {
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (isAdded() && getActivity() != null)
                        {
                            // The server reason becomes a single group, applied to both double and
                            // group tables where each exists.
                            ArrayList<GroupTiles> groupTile = new ArrayList<>();
                            groupTile.add(new GroupTiles(response));


                            if (groupListV != null)
                            {
                                applyTileGroups(groupTile, false);
                                doubleTable1.invalidate();
                                doubleTable2.invalidate();
                                doubleTable3.invalidate();

                            }

                            if (groupListU != null)
                            {
                                applyTileGroups(groupTile, true);
                                groupTable.invalidate();

                            }

                        }
                    }
                });

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

        }
    }

    private void onSwapOkeyError()
    {

    }

    private void restoreTileMove()
    {
        if (tileFromDeck)
        {
            animateTileMove(true, eastDiscardTile, TileUtils.findFirstEmptyView(handTiles), true, false);
            // Both branches run the same animation back to the first empty hand slot; only the
            // state reset afterwards differs.
            tileFromDeck = true;
            setTileFlag(false);
        }
        else
        {
            animateTileMove(true, eastDiscardTile, TileUtils.findFirstEmptyView(handTiles), true, false);
            setSelectedTile(null, false, null);
        }
    }

    private void undoLastAction()
    {
        try
        {

            if (isAdded() && getActivity() != null)
            {
                setCurrentSide(Direction.SOUTH, isMyTurn && hasTakenTile, timerResetPending);

                // Only one saved snapshot is restored: the group table takes priority over the
                // double tables.
                if (groupsOpened && groupListR != null)
                {
                    applyTileGroups(groupListR, true);
                    groupsOpened = false;
                    groupTable.invalidate();
                    // Each snapshot is cleared after use, so a repeated undo cannot apply it
                    // again.
                    groupListR = null;
                }
                else
                {
                    if (doublesOpened && groupListS != null)
                    {
                        applyTileGroups(groupListS, false);
                        doublesOpened = false;
                        doubleTable1.invalidate();
                        doubleTable2.invalidate();
                        doubleTable3.invalidate();
                        groupListS = null;
                    }
                }

                // Order matters: the seat is reset, tables restored, the tile returned to hand,
                // then the discard slot reverted, before cancel and discard are re-enabled.
                giveBackSouth();
                restoreTileMove();
                eastDiscardTile.setTile(eastDiscardTile.getPreviousTile());
                canCancel = true;
                canDiscard = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void resetBoard() {
        try {
            ImageView avatarView = (ImageView) animatedOverlay.findViewById(R.id.headerUserImage);
            SessionPreferences preferences = new SessionPreferences(SplashActivity.getInstance());
            String userId = preferences.getString("fuId");
            if (GameUtils.isFacebookLinked(SplashActivity.getInstance())) {
                // The format string has no placeholder, so userId is not inserted into the
                // address.
                ImageLoader.getInstance().displayImage(String.format("http://graph.facebook.com/", userId), avatarView, GameConstants.roundedImageOptions);
            } else if (GameUtils.isGooglePlusUser(SplashActivity.getInstance())) {
                if (InitialTask.initialData != null && InitialTask.initialData.data != null && InitialTask.initialData.data.userInfo != null && InitialTask.initialData.data.userInfo.getGooglePlusImage() != null) {
                    ImageLoader.getInstance().displayImage(String.format(InitialTask.initialData.data.userInfo.getGooglePlusImage(), userId), avatarView, GameConstants.roundedImageOptions);
                }
            }
            if (InitialTask.initialData != null) {
                InitialDataItem.InitialData.UserInfo userInfo = InitialTask.initialData.data.userInfo;
                this.headerUserNameText.setText(userInfo.name);
                this.moneyText.setText(GameUtils.formatMoneyText(userInfo.money));
                int[] levelProgress = GameUtils.getLevelProgress(userInfo.exp);
                if (levelProgress != null && levelProgress.length > 0) {
                    this.bottomInfoText.setText(String.valueOf(levelProgress[0]));
                }
            }
            if (GameUtils.isVipActive()) {
                this.avatarImage.setVisibility(View.VISIBLE);
            } else {
                this.avatarImage.setVisibility(View.GONE);
            }
            CustomFontTextView headerTableLobby = (CustomFontTextView) animatedOverlay.findViewById(R.id.headerTableLobby);
            if (GameState.getInstance().currentLobby != null) {
                headerTableLobby.setText(GameState.getInstance().currentLobby.name);
            }
            CustomFontTextView headerTableRoom = (CustomFontTextView) animatedOverlay.findViewById(R.id.headerTableRoom);
            if (GameState.getInstance().currentRoom != null) {
                headerTableRoom.setText(GameUtils.getRoomName(GameState.getInstance().currentRoom.roomId));
            }
            // Without a current table the header cannot be built and the game is left. A failure
            // while building it also leaves the game.
            if (GameState.getInstance().currentTable != null) {
                try {
                    CustomFontTextView headerTable = (CustomFontTextView) animatedOverlay.findViewById(R.id.headerTable);
                    String headerInfo = Integer.toString(GameState.getInstance().currentTable.tableId) + "/";
                    if (GameState.getInstance().currentTable.isTablePaired) {
                        headerInfo =  headerInfo + this.getActivity().getResources().getString(R.string.okey_header_info_paired) + "/";
                    }
                    if (GameState.getInstance().currentTable.isTableIncreased) {
                        headerInfo =  headerInfo + this.getActivity().getResources().getString(R.string.okey_header_info_increased) + "/";
                    }
                    if (GameState.getInstance().currentTable.isTableAudienced) {
                        headerInfo =  headerInfo + this.getActivity().getResources().getString(R.string.okey_header_info_audienced) + "/";
                    }

                    if (GameState.getInstance().currentTable.isTableSinglePlay) {
                        headerInfo =  headerInfo + this.getActivity().getResources().getString(R.string.okey_header_info_singleplay);
                    } else {
                        headerInfo =  headerInfo + this.getActivity().getResources().getString(R.string.okey_header_info_not_singleplay);
                    }
                    // Each optional segment ends with "/". The single-play segments do not, so
                    // this trims a trailing slash only if one is left over.
                    if (headerInfo.substring(headerInfo.length() - 1, headerInfo.length()).equals("/")){
                        headerInfo = headerInfo.substring(0,headerInfo.length() - 1);
                    }
                    headerTable.setText(headerInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("Lütfen tekrar deneyiniz..");
                    this.leaveGame(false);
                }
            } else {
                showToast("Lütfen tekrar deneyiniz..");
                this.leaveGame(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshPlayers(boolean skipDisplayMap) {
        if (GameState.getInstance().currentTable != null) {
            ArrayList<PlayerItem> players = GameState.getInstance().players;
            // values() returns a fresh array each call, so nulling its entries does not affect the
            // enum.
            Direction[] seats = Direction.values();
            if (players != null) {
                for (int i = 0; i < players.size(); i = i + 1) {
                    for (int j = 0; j < seats.length; j = j + 1) {
                        // With skipDisplayMap set, player sides are used as-is; otherwise they are
                        // rotated into on-screen seats. Each seat matched by a player is nulled
                        // out, so only empty seats remain for the waiting loop below.
                        Direction targetSide = skipDisplayMap ? players.get(i).side : toDisplaySeat(players.get(i).side);
                        if (targetSide == seats[j]) {
                            seats[j] = null;
                        }
                    }
                    updatePlayerView(players.get(i), skipDisplayMap);
                }
            }
            for (Direction seat : seats) {
                if (seat != null) {
                    showWaiting(seat, true);
                }
            }
        }
    }

    public void updatePlayerView(PlayerItem playerItem, boolean hasMap) {
        if (playerItem != null) {
            Direction displayTable = hasMap ? playerItem.side : toDisplaySeat(playerItem.side);
            boolean isBot = playerItem.isItBot();
            switch (displayTable) {
                case NORTH:
                    leftSeatButton.setVisibility(View.VISIBLE);
                    northWaitingView.setVisibility(View.INVISIBLE);
                    northWaitingView.setClickable(false);
                    ((CustomFontTextView) leftSeatButton.findViewById(R.id.tableTopUserName)).setText(isBot ? getString(R.string.bot) : com.lorneto.canak101okey.utility.Utils.formatPlayerName(playerItem.name));
                    ((CustomFontTextView) leftSeatButton.findViewById(R.id.tableTopUserMl)).setText(isBot ? "" : GameUtils.formatMoneyText(playerItem.money));
                    ImageView northUserPhoto = (ImageView) leftSeatButton.findViewById(R.id.tableTopUserPhoto);
                    if (!GameUtils.isUserBlocked(this.getActivity(), playerItem.userId)) {
                        // Ids starting with "999" and null ids get the guest icon instead of a
                        // remote picture. The blocked check above takes priority over both.
                        if (playerItem.userId != null && !playerItem.userId.startsWith("999")) {
                            photoLoader.displayImage((isBot ? "http://games.example/img/robot.png" : GameUtils.getFacebookPictureUrl(playerItem.userId, true)), northUserPhoto);
                        } else {
                            northUserPhoto.setImageResource(R.drawable.guest_icon);
                        }
                    } else {
                        northUserPhoto.setImageResource(R.drawable.user_block);
                    }
                    break;
                case EAST:
                    eastContainer.setVisibility(View.VISIBLE);
                    botSitLeftButton.setVisibility(View.INVISIBLE);
                    botSitLeftButton.setClickable(false);
                    ((CustomFontTextView) eastContainer.findViewById(R.id.tableRightUserName)).setText(isBot ? getString(R.string.bot) : com.lorneto.canak101okey.utility.Utils.formatPlayerName(playerItem.name));
                    ((CustomFontTextView) eastContainer.findViewById(R.id.tableRightUserMl)).setText(isBot ? "" : GameUtils.formatMoneyText(playerItem.money));
                    ImageView eastUserPhoto = (ImageView) eastContainer.findViewById(R.id.tableRightUserPhoto);
                    if (!GameUtils.isUserBlocked(this.getActivity(), playerItem.userId)) {
                        if (playerItem.userId != null && !playerItem.userId.startsWith("999")) {
                            photoLoader.displayImage((isBot ? "http://games.example/img/robot.png" : GameUtils.getFacebookPictureUrl(playerItem.userId, true)), eastUserPhoto);
                        } else {
                            eastUserPhoto.setImageResource(R.drawable.guest_icon);
                        }
                    } else {
                        eastUserPhoto.setImageResource(R.drawable.user_block);
                    }
                    break;
                case WEST:
                    botSeatButton.setVisibility(View.VISIBLE);
                    botSitTopButton.setVisibility(View.INVISIBLE);
                    botSitTopButton.setClickable(false);
                    ((CustomFontTextView) botSeatButton.findViewById(R.id.tableLeftUserName)).setText(isBot ? getString(R.string.bot) : com.lorneto.canak101okey.utility.Utils.formatPlayerName(playerItem.name));
                    ((CustomFontTextView) botSeatButton.findViewById(R.id.tableLeftUserMl)).setText(isBot ? "" : GameUtils.formatMoneyText(playerItem.money));
                    ImageView westUserPhoto = (ImageView) botSeatButton.findViewById(R.id.tableLeftUserPhoto);
                    if (!GameUtils.isUserBlocked(this.getActivity(), playerItem.userId)) {
                        if (playerItem.userId != null && !playerItem.userId.startsWith("999")) {
                            photoLoader.displayImage((isBot ? "http://games.example/img/robot.png" : GameUtils.getFacebookPictureUrl(playerItem.userId, true)), westUserPhoto);
                        } else {
                            westUserPhoto.setImageResource(R.drawable.guest_icon);
                        }
                    } else {
                        westUserPhoto.setImageResource(R.drawable.user_block);
                    }
                    break;
                case SOUTH:
                    // The bottom seat is filled only while bottomPlayer is shown; otherwise a
                    // SOUTH player is ignored here.
                    if (bottomPlayer.getVisibility() == View.VISIBLE) {
                        slotViewX.setVisibility(View.VISIBLE);
                        bottomUserClickArea.setVisibility(View.INVISIBLE);
                        bottomUserClickArea.setClickable(false);
                        ((CustomFontTextView) slotViewX.findViewById(R.id.tableBottomUserName)).setText(isBot ? getString(R.string.bot) : com.lorneto.canak101okey.utility.Utils.formatPlayerName(playerItem.name));
                        ((CustomFontTextView) slotViewX.findViewById(R.id.tableBottomUserMl)).setText(isBot ? "" : GameUtils.formatMoneyText(playerItem.money));
                        ImageView bottomUserPhoto = (ImageView) slotViewX.findViewById(R.id.tableBottomUserPhoto);
                        if (!GameUtils.isUserBlocked(this.getActivity(), playerItem.userId)) {
                            if (playerItem.userId != null && !playerItem.userId.startsWith("999")) {
                                photoLoader.displayImage((isBot ? "http://games.example/img/robot.png" : GameUtils.getFacebookPictureUrl(playerItem.userId, true)), bottomUserPhoto);
                            } else {
                                bottomUserPhoto.setImageResource(R.drawable.guest_icon);
                            }
                        } else {
                            bottomUserPhoto.setImageResource(R.drawable.user_block);
                        }
                    }
                    break;
            }
        }
    }

    private void updatePenalties() {
        if (GameState.getInstance().penalties == null) {
            if (GameState.getInstance().currentTable != null && GameState.getInstance().currentTable.tableWatcher != null) {
                GameState.getInstance().penalties = new UserValue();
                GameState.getInstance().penalties.u1 = GameState.getInstance().currentTable.tableWatcher.user1.penalty;
                GameState.getInstance().penalties.u2 = GameState.getInstance().currentTable.tableWatcher.user2.penalty;
                GameState.getInstance().penalties.u3 = GameState.getInstance().currentTable.tableWatcher.user3.penalty;
                GameState.getInstance().penalties.u4 = GameState.getInstance().currentTable.tableWatcher.user4.penalty;
            }
        }
        // currentTable is dereferenced without a null check here. It is reachable when penalties
        // already existed from an earlier table.
        if (GameState.getInstance().penalties != null && GameState.getInstance().currentTable.tableWatcher != null) {
            // The u1 to u4 slots are fixed to SOUTH, NORTH, EAST and WEST in the server's seat
            // order, and the last argument carries the slot index so setPenaltyText can write it
            // back.
            setPenaltyText(toDisplaySeat(Direction.SOUTH), GameState.getInstance().penalties.u1, 0);
            setPenaltyText(toDisplaySeat(Direction.NORTH), GameState.getInstance().penalties.u2, 1);
            setPenaltyText(toDisplaySeat(Direction.EAST), GameState.getInstance().penalties.u3, 2);
            setPenaltyText(toDisplaySeat(Direction.WEST), GameState.getInstance().penalties.u4, 3);
        }
    }

    private void  setPenaltyText(Direction table, int penalty, int position) {
        String label = String.format(getString(R.string.okey_table_penalty_text), penalty);
        switch (table) {
            case NORTH:
                // Zero hides the badge instead of showing a zero count, so applyPenalty treats a
                // hidden badge as zero.
                if (penalty == 0) {
                    northPenaltyLayout.setVisibility(View.GONE);
                } else {
                    northPenaltyText.setText(label);
                    northPenaltyLayout.setVisibility(View.VISIBLE);
                }
                break;
            case EAST:
                if (penalty == 0) {
                    eastPenaltyLayout.setVisibility(View.GONE);
                } else {
                    eastPenaltyText.setText(label);
                    eastPenaltyLayout.setVisibility(View.VISIBLE);
                }
                break;
            case WEST:
                if (penalty == 0) {
                    leftUserPenaltyView.setVisibility(View.GONE);
                } else {
                    leftUserPenaltyText.setText(label);
                    leftUserPenaltyView.setVisibility(View.VISIBLE);
                }
                break;
            case SOUTH:
                if (penalty == 0) {
                    bottomUserPenaltyView.setVisibility(View.GONE);
                } else {
                    bottomUserPenaltyText.setText(label);
                    bottomUserPenaltyView.setVisibility(View.VISIBLE);
                }
                break;
        }
        // Every displayed value is mirrored back into the shared penalties, so the next redraw and
        // applyPenalty agree. A position outside 0-3 updates only the view.
        if (GameState.getInstance().penalties == null) {
            GameState.getInstance().penalties = new UserValue();
        }
        switch (position) {
            case 0:
                GameState.getInstance().penalties.u1 = penalty;
                break;
            case 1:
                GameState.getInstance().penalties.u2 = penalty;
                break;
            case 2:
                GameState.getInstance().penalties.u3 = penalty;
                break;
            case 3:
                GameState.getInstance().penalties.u4 = penalty;
                break;
        }
    }

    private void applyPenalty(Direction side) {
        String userPenaltyText = "";
        Direction targetSide = toDisplaySeat(side);
        switch (targetSide) {
            case NORTH:
                if (northPenaltyLayout.getVisibility() == View.VISIBLE) {
                    userPenaltyText = northPenaltyText.getText().toString();
                }
                break;
            case EAST:
                if (eastPenaltyLayout.getVisibility() == View.VISIBLE) {
                    userPenaltyText = eastPenaltyText.getText().toString();
                }
                break;
            case WEST:
                if (leftUserPenaltyView.getVisibility() == View.VISIBLE) {
                    userPenaltyText = leftUserPenaltyText.getText().toString();
                }
                break;
            case SOUTH:
                if (bottomUserPenaltyView.getVisibility() == View.VISIBLE) {
                    userPenaltyText = bottomUserPenaltyText.getText().toString();
                }
                break;
        }
        PlayerItem penaltyUser = null;
        // size() is called before the null check inside the loop, so a null players list throws
        // here rather than being skipped.
        for (int i = 0; i < GameState.getInstance().players.size(); i = i + 1) {
            if (GameState.getInstance().players != null && GameState.getInstance().players.get(i) != null && GameState.getInstance().players.get(i).side == side) {
                penaltyUser = GameState.getInstance().players.get(i);
                break;
            }
        }
        if (!TextUtils.isEmpty(userPenaltyText)) {
            int penaltyValue = Integer.parseInt(userPenaltyText.substring(0, userPenaltyText.indexOf(" "))) + 1;
            // The displayed label is the only store read back here: the number before the first
            // space is parsed and raised by one. This relies on okey_table_penalty_text starting
            // with the number followed by a space, and if the label has no space, indexOf returns
            // -1 and substring throws.
            setPenaltyText(targetSide, penaltyValue, side.value);
            if (penaltyUser != null && penaltyUser.name != null && !penaltyUser.name.equals("")) {
                showToast(penaltyUser.name + " oyuncusu ceza yedi !");
            }
        } else {
            // A hidden or empty penalty label means the side had none, so the count starts at 1.
            setPenaltyText(targetSide, 1, side.value);
            if (penaltyUser != null) {
                showToast(penaltyUser.name + " oyuncusu ceza yedi !");
            }
        }
    }

    private void setCurrentSide(Direction activeSide, boolean isSouth, boolean isAnimate) {
        this.activeSide = activeSide;
        if (activeSide != null) {
            if (activeSide == Direction.SOUTH) {
                setTurnState(true, isSouth);
            } else {
                setTurnState(false, isSouth);
            }
            highlightSide(activeSide, isAnimate);
        }
    }

    private void setTurnState(boolean isMyTurn, boolean isSouth) {
        this.isMyTurn = isMyTurn;
        updateCounters();
        // Tile flagging is enabled on our turn only when isSouth is false, while hasTakenTile records
        // isSouth. hasTakenTile is left unchanged when it is not our turn.
        setTileFlag(isMyTurn && !isSouth);
        if (isMyTurn) {
            hasTakenTile = isSouth;
        }
    }

    private void updatePendingTiles(int visibleTiles) {
        // Zero hides both the centre tile and the counter rather than showing 0.
        if (visibleTiles == 0) {
            if (centerTile != null) {
                centerTile.setVisibility(View.INVISIBLE);
            }
            middleTileCountsHolder.setVisibility(View.GONE);
        } else {
            if (GameState.getInstance().drawPile != null) {
                // The visible list is rebuilt only when enough middle tiles are known, so a
                // shorter list leaves the previous one in place while the counter still shows
                // visibleTiles.
                if (GameState.getInstance().drawPile.size() >= visibleTiles) {
                    if (GameState.getInstance().visibleMiddleTiles != null) {
                        GameState.getInstance().visibleMiddleTiles.clear();
                    } else {
                        GameState.getInstance().visibleMiddleTiles = new ArrayList<>();
                    }
                    for (int i = 0; i < visibleTiles; i = i + 1) {
                        GameState.getInstance().visibleMiddleTiles.add(GameState.getInstance().drawPile.get(i));
                    }
                }
            }
            if (centerTile != null && centerTile.getVisibility() != View.VISIBLE) {
                centerTile.setVisibility(View.VISIBLE);
            }
            if (middleTileCountsHolder.getVisibility() != View.VISIBLE) {
                middleTileCountsHolder.setVisibility(View.VISIBLE);
            }
            countText.setText(String.valueOf(visibleTiles));
        }
    }

    private void setSelectedTile(Tile tile, boolean fromLie, TileView pending) {
        this.selectedTile = tile;
        this.tileFromDeck = fromLie;
        flagDb = true;
        // A selected tile disables flagging; clearing the selection restores it only on our turn.
        setTileFlag(tile == null && isMyTurn);
        confirmButton.setSelected(tile != null && !fromLie);
        if (tile != null) {
            canDiscard = false;
            // Only a non-null tile sends the draw request and refreshes okey state. Clearing the
            // selection updates local flags only.
            ServerMessages.sendGetCardFromDeck(fromLie);
            refreshOkeyState();
        }
    }

    private void updateCounters() {
        hundredsDigit = 0;
        tensDigit = 0;
        onesDigit = 0;
        resetCounters();
        TileUtils.updateTileTypes(handTiles, false);
        // The same hand is scored twice: this total, taken with updateTileTypes(..., false),
        // drives the digit labels, and the later count, taken after updateTileTypes(..., true),
        // feeds findDoubles; so the second updateTileTypes call must stay between the two.
        final int handTotal = TileUtils.sumTileValues(handTiles);
        // Split the hand total into hundreds, tens and ones digits
        if (handTotal <= 9) {
            onesDigit = handTotal;
            tensDigit = 0;
            hundredsDigit = 0;
        } else if (handTotal > 9 && handTotal <= 99) {
            onesDigit = handTotal % 10;
            tensDigit = handTotal / 10;
            hundredsDigit = 0;
        } else {
            onesDigit = handTotal % 10;
            tensDigit = (handTotal / 10) % 10;
            // Above 999 this digit is not limited to 0-9; 1234 shows 12, 3 and 4.
            hundredsDigit = handTotal / 100;
        }
        TileUtils.updateTileTypes(handTiles, true);
        final int doubleCount = TileUtils.findDoubles(handTiles).size();
        // When canCancel is set, the hand total must reach groupOpenLimit, unless groupsOpened is
        // set, in which case any positive total is enough; otherwise any positive total counts.
        // Not being on turn always forces this to false.
        final boolean canOpenState = isMyTurn && (canCancel && (handTotal >= groupOpenLimit || groupsOpened && handTotal > 0) || !canCancel && handTotal > 0);
        // This follows the same rule as the total above, but uses the double count against
        // ciftLimit and doublesOpened.
        boolean canDiscardState = isMyTurn && (canCancel && (doubleCount >= ciftLimit || doublesOpened && doubleCount > 0) || !canCancel && doubleCount > 0);
        // groupsOpened also unlocks the doubles state whenever at least one double is held, even
        // if canCancel and ciftLimit would refuse it.
        if (isMyTurn && groupsOpened && doubleCount > 0) {
            canDiscardState = true;
        }
        if (getActivity() != null) {
            // The run block can execute after these locals are computed, so the values are copied
            // into final locals first. hundredsDigit, tensDigit and onesDigit are fields, so they are read
            // when the block runs, not at this point.
            final boolean finalFromLie = canOpenState;
            final boolean finalCanDiscard = canDiscardState;
            getActivity().runOnUiThread(new Runnable() {
                 @Override
                 public void run() {
                     // The fragment may have been detached by the time the posted block runs;
                     // touching its views after that would work on a dead layout.
                     if (!isAdded() || getActivity() == null) {
                         return;
                     }
                     firstDigitText.setText(String.valueOf(hundredsDigit));
                     secondDigitText.setText(String.valueOf(tensDigit));
                     thirdDigitText.setText(String.valueOf(onesDigit));
                     chatButton.setSelected(finalFromLie);
                     handOutDouble.setSelected(finalCanDiscard);
                 }
             });
        }
    }

    // Recomputes, for every hand tile, where it could be added on the table and refreshes the auto-place button.
    private void checkUnsortedGroups() {
        boolean canSend = false;
        boolean hasOkey = false;

        if (handTiles != null) {
            for (int i = 0; i < handTiles.size(); i++) {
                Tile tile = handTiles.get(i).getTile();
                if (tile == null) {
                    continue;
                }
                boolean hadGroup = tile.hasGroup();
                boolean hadOriginSlot = tile.hasOriginSlot();

                if (hadGroup) {
                    hasOkey = true;
                }

                if (currentSide > 0 && groupTableTiles != null) {
                    ArrayList<TileRef> addPositions = TileUtils.getAddPositions(tile, groupTableTiles);
                    if (addPositions.size() > 0) {
                        tile.setGroupTiles(addPositions);
                    } else {
                        tile.setGroupTiles(null);
                    }

                    int additionalIndex = TileUtils.canGetOkeyIndex(tile, groupTableTiles);
                    Log.d("cangetokey", "START ADDITIONAL FINDER");
                    if (additionalIndex != -1) {
                        tile.setOriginSlot(groupTableTiles.get(additionalIndex).getCurrentIndex());
                        Log.d("cangetokey", "can get okey tas : " + tile.getEffectiveValue() + "color: " + tile.getEffectiveColor());
                    } else {
                        tile.setOriginSlot(null);
                    }
                }

                if (bottomCount > 0 && discardTiles != null) {
                    int okeyIndex = TileUtils.canGetOkeyIndex(tile, discardTiles);
                    if (okeyIndex != -1) {
                        tile.setOriginSlot(discardTiles.get(okeyIndex).getCurrentIndex());
                    } else if (currentSide <= 0 || groupTableTiles == null) {
                        tile.setOriginSlot(null);
                    }
                }

                if (handTiles != null && (hadGroup != tile.hasGroup() || hadOriginSlot != tile.hasOriginSlot())
                        && getActivity() != null) {
                    final int tileIndex = i;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Fragment_Game.this.isAdded() && Fragment_Game.this.getActivity() != null) {
                                handTiles.get(tileIndex).postInvalidate();
                            }
                        }
                    });
                }
            }
        }

        if (hasOkey && sendGroupsIfReady()) {
            canSend = true;
        }

        if (getActivity() != null) {
            final boolean finalCanSend = canSend;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Fragment_Game.this.isAdded() && Fragment_Game.this.getActivity() != null) {
                        autoPlaceAdditionals.setSelected(finalCanSend);
                    }
                }
            });
        }
    }

    private void highlightSide(Direction side, boolean defaultTimer) {
        resetAllTimers();
        clearSideSelection();
        int duration;
        if (defaultTimer) {
            duration = GameConstants.defaultTimeout;
        } else {
            duration = GameConstants.shortTimeout;
        }
        switch (side) {
            case SOUTH:
                if (asAudience) {
                    southCountDown.start(duration);
                    slotViewX.setSelected(true);
                } else {
                    if (countDownView.getVisibility() != View.VISIBLE) {
                        countDownView.setVisibility(View.VISIBLE);
                    }
                    countDownView.start(duration);
                }
                break;
            case NORTH:
                northCountDown.start(duration);
                leftSeatButton.setSelected(true);
                break;
            case EAST:
                eastCountDown.start(duration);
                eastContainer.setSelected(true);
                break;
            case WEST:
                westCountDown.start(duration);
                botSeatButton.setSelected(true);
                break;
            default:
                break;
        }
    }

    private void resetTimer(Direction side) {
        switch (side) {
            case SOUTH:
                if (asAudience) {
                    southCountDown.shortenTo(GameConstants.minTimeout);
                } else {
                    countDownView.shortenTo(GameConstants.minTimeout);
                }
                break;
            case NORTH:
                northCountDown.shortenTo(GameConstants.minTimeout);
                break;
            case EAST:
                eastCountDown.shortenTo(GameConstants.minTimeout);
                break;
            case WEST:
                westCountDown.shortenTo(GameConstants.minTimeout);
                break;
            default:
                break;
        }
    }

    private void startTimer(Direction side) {
        if (side == null) {
            return;
        }
        switch (side) {
            case SOUTH:
                if (asAudience) {
                    southCountDown.resume();
                } else {
                    countDownView.resume();
                }
                break;
            case NORTH:
                northCountDown.resume();
                break;
            case EAST:
                eastCountDown.resume();
                break;
            case WEST:
                westCountDown.resume();
                break;
            default:
                break;
        }
    }

    private void stopTimer(Direction side) {
        if (side == null) {
            return;
        }
        switch (side) {
            case SOUTH:
                if (asAudience) {
                    southCountDown.pause();
                } else {
                    countDownView.pause();
                }
                break;
            case NORTH:
                northCountDown.pause();
                break;
            case EAST:
                eastCountDown.pause();
                break;
            case WEST:
                westCountDown.pause();
                break;
            default:
                break;
        }
    }

    private void resetAllTimers() {
        northCountDown.reset();
        southCountDown.reset();
        westCountDown.reset();
        eastCountDown.reset();
        countDownView.reset();
    }

    private void clearSideSelection() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Fragment_Game.this.isAdded() && Fragment_Game.this.getActivity() != null) {
                    eastContainer.setSelected(false);
                    leftSeatButton.setSelected(false);
                    slotViewX.setSelected(false);
                    botSeatButton.setSelected(false);
                }
            }
        });
    }

    private void initSidePositions() {
        setPenaltyText(Direction.SOUTH, 0, 0);
        setPenaltyText(Direction.NORTH, 0, 1);
        setPenaltyText(Direction.EAST, 0, 2);
        setPenaltyText(Direction.WEST, 0, 3);
    }

    private void setTileFlag(boolean flag) {
        if (centerTile != null && centerTile.getTile() != null) {
            centerTile.getTile().movable = flag;
        }
        if (incomingTileView != null && incomingTileView.getTile() != null) {
            incomingTileView.getTile().movable = flag;
        }
    }

    private void enableInput() {
        inputEnabled = true;
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Fragment_Game.this.isAdded() && Fragment_Game.this.getActivity() != null) {
                    stopTimer(activeSide);
                }
            }
        });
    }

    private void disableInput() {
        inputEnabled = false;
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Fragment_Game.this.isAdded() && Fragment_Game.this.getActivity() != null) {
                    startTimer(activeSide);
                }
            }
        });
    }

    public boolean isInputEnabled() {
        return inputEnabled;
    }

    private void addPlayer(PlayerItem player) {
        if (player != null) {
            removePlayerById(player.userId);
        }
        if (GameState.getInstance().players == null) {
            GameState.getInstance().players = new ArrayList<>();
        }
        GameState.getInstance().players.add(player);
        if (GameState.getInstance().players.size() >= 4) {
            enableInput();
        } else {
            disableInput();
        }
        if (confirmPopup != null) {
            confirmPopup.notifyPlayersChanged();
        }
    }

    private void removePlayerAtSide(Direction side) {
        if (GameState.getInstance().players == null) {
            return;
        }
        for (int i = 0; i < GameState.getInstance().players.size(); i++) {
            if (GameState.getInstance().players.get(i).side == side) {
                GameState.getInstance().players.remove(i);
            }
        }
        if (GameState.getInstance().players.size() >= 4) {
            enableInput();
        } else {
            disableInput();
        }
    }

    private void removePlayerById(String userId) {
        if (GameState.getInstance().audience != null) {
            for (int i = 0; i < GameState.getInstance().audience.size(); i++) {
                if (GameState.getInstance().audience.get(i).userId.equals(userId)) {
                    GameState.getInstance().audience.remove(i);
                }
            }
        }
        if (confirmPopup != null) {
            confirmPopup.notifyPlayersChanged();
        }
    }

    public void showPlayerProfile(final PlayerItem player) {
        if (player == null) {
            return;
        }
        if (playerProfilePopup != null && playerProfilePopup.isShowing()) {
            playerProfilePopup.hide();
        }
        playerProfilePopup = new OthersProfilePopup(this, new PopupListener() {
            @Override
            public void onResult(boolean shouldShowChat) {
                super.onResult(shouldShowChat);
                if (!isAdded() || !shouldShowChat) {
                    return;
                }
                if (!GameUtils.isUserBlocked(getActivity(), player.userId)) {
                    SplashActivity.getInstance().openPrivateChat(player.userId, player.name);
                }
            }
        }, chatItems);
        ServerMessages.sendGetProfileDetails(player.userId);
        playerProfilePopup.setProfile(null);
        playerProfilePopup.show();
    }

    private void onPlayerViewTap(View view) {
        AnimationState state = (AnimationState) view.getTag();
        if (state != null && state == AnimationState.ACTIVED) {
            onProfileTabClick(view);
        }
    }

    private void updateActionPanel() {
        AnimationState state;
        if (leftSeatButton != null) {
            state = (AnimationState) leftSeatButton.getTag();
            if (state != null && state == AnimationState.ACTIVED) {
                setActionPanelVisible(true);
                return;
            }
        }
        if (botSeatButton != null) {
            state = (AnimationState) botSeatButton.getTag();
            if (state != null && state == AnimationState.ACTIVED) {
                setActionPanelVisible(true);
                return;
            }
        }
        if (eastContainer != null) {
            state = (AnimationState) eastContainer.getTag();
            if (state != null && state == AnimationState.ACTIVED) {
                setActionPanelVisible(true);
                return;
            }
        }
        setActionPanelVisible(false);
    }

    private void setActionPanelVisible(boolean visible) {
        if (visible) {
            actionPanel.setVisibility(View.VISIBLE);
        } else {
            actionPanel.setVisibility(View.GONE);
        }
    }

    private void resetGameState() {
        if (GameState.getInstance().thrownTiles != null) {
            GameState.getInstance().thrownTiles.clear();
        }
        bottomCount = -1;
        lastSelectedIndex = -1;
        currentSide = -1;
        groupTurnSnapshot = -1;

        canCancel = true;
        tileFromDeck = false;
        hasTakenTile = false;
        isMyTurn = false;
        canDiscard = true;
        deferUserActions = false;

        selectedTile = null;
        pendingUserAction = null;
        pendingStartGame = null;
        tableInfo = null;
        doublesOpened = false;
        groupsOpened = false;
        canLeave = true;
        canSwap = true;
        emptyPileCount = 0;
        autoSitEnabled = false;
        lastDiscardedTile = null;
        flagDb = false;

        groupListR = null;
        groupListS = null;
        groupListU = null;
        groupListV = null;
        lastPlacedTile = null;
        lastDrawSource = 0;
        clearSideSelection();
        resetAllTimers();
        initSidePositions();

        confirmButton.setSelected(false);
        handOutDouble.setSelected(false);
        chatButton.setSelected(false);

        if (doubleGroups != null) {
            doubleGroups.clear();
            doubleGroups = null;
        }
        if (groupListM != null) {
            groupListM.clear();
            groupListM = null;
        }

        clearTileViews();
        updatePendingTiles(0);
        updateLimits(101, 5, false);
        hideTileIndicators();
    }

    private void hideTileIndicators() {
        northDealerIcon.setVisibility(View.INVISIBLE);
        eastDealerIcon.setVisibility(View.INVISIBLE);
        westDealerIcon.setVisibility(View.INVISIBLE);
        bottomDealerIcon.setVisibility(View.INVISIBLE);
    }

    private void clearTileViews() {
        clearHandTiles(true);
        if (incomingTileView != null) {
            incomingTileView.setTile(null);
        }
        if (eastDiscardTile != null) {
            eastDiscardTile.setTile(null);
        }
        if (leftTile != null) {
            leftTile.setTile(null);
        }
        if (eastAltTile != null) {
            eastAltTile.setTile(null);
        }
        if (okeyTile != null) {
            okeyTile.setTile(null);
        }
    }

    private void clearHandTiles(boolean clearAll) {
        int i;
        for (i = 0; i < handTiles.size(); i++) {
            handTiles.get(i).setTile(null);
        }
        TileUtils.refreshEmptyViews(groupTableTiles);
        if (clearAll) {
            for (i = 0; i < discardTiles.size(); i++) {
                discardTiles.get(i).setTile(null);
            }
            for (i = 0; i < groupTableTiles.size(); i++) {
                groupTableTiles.get(i).setTile(null);
            }
        }
    }

    public void leaveGame(boolean shouldLeaveRoom) {
        ServerMessages.sendLeaveTable();
        removeAllPrivateChats();
        Fragment_Table.isQuickPlay = false;
        Fragment_Table.pendingFriendTable = false;
        if (GameState.getInstance().currentTable != null) {
            ServerMessages.sendLeftTableVolunteer(String.valueOf(GameState.getInstance().currentTable.tableId));
        }
        if (openTableFromLobby) {
            shouldLeaveRoom = true;
        }
        if (shouldLeaveRoom) {
            ServerMessages.sendLeaveRoom();
            Log.d("gamez", "shouldLeaveRoom");
            ServerMessages.sendLeaveRoomCommand();
        }
        ServerMessages.sendUserReceivedMoney();

        GameState.getInstance().currentTable = null;
        GameState.getInstance().thrownTiles = null;
        GameState.getInstance().indicator = null;
        GameState.getInstance().players = null;
        GameState.getInstance().audience = null;
        GameState.getInstance().drawPile = null;
        GameState.getInstance().penalties = null;
        GameState.getInstance().scoreValues = null;

        openTable = false;
        openTableFromLobby = false;
        SplashActivity.getInstance().goBack();
        MessageQueue.clear();
    }

    private void removePrivateChat(String friendId) {
        try {
            if (comingFuids != null && comingFuids.contains(friendId)) {
                comingFuids.remove(friendId);
                try {
                    ActiveAndroid.beginTransaction();
                    PrivateChatList chat = PrivateChatList.findByFriendAndMe(friendId, InitialTask.initialData.data.userInfo.fuid);
                    if (chat != null) {
                        PrivateChatHistory.deleteByChat(chat.getId());
                        chat.delete();
                    }
                    ActiveAndroid.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    ActiveAndroid.endTransaction();
                }
            }
            if (SplashActivity.getInstance() != null && SplashActivity.chatListener != null) {
                SplashActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SplashActivity.chatListener.refreshChats();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeAllPrivateChats() {
        if (comingFuids != null) {
            for (String friendId : comingFuids) {
                try {
                    ActiveAndroid.beginTransaction();
                    PrivateChatList chat = PrivateChatList.findByFriendAndMe(friendId, InitialTask.initialData.data.userInfo.fuid);
                    if (chat != null) {
                        PrivateChatHistory.deleteByChat(chat.getId());
                        chat.delete();
                    }
                    ActiveAndroid.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    ActiveAndroid.endTransaction();
                }
            }
            if (SplashActivity.getInstance() != null && SplashActivity.chatListener != null) {
                SplashActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SplashActivity.chatListener.refreshChats();
                    }
                });
            }
        }
    }

    public void hideInviteView() {
        drawButton.setVisibility(View.GONE);
        switchToAudience();
        positionProfiles();
    }

    public void onInviteClicked() {
        FlurryAgent.logEvent("Oyun Sayfasi Davet Et Butonu Basildi");
        if (!isAdded() || getActivity() == null) {
            return;
        }
        if (closablePopup == null) {
            closablePopup = new InviteToTablePopup(getActivity());
        }
        SplashActivity.getInstance().showProgress("Lütfen Bekleyiniz..");
        ServerMessages.sendGetUsersInLobby();
    }

    public void onProfileTabClick(View view) {
        // profileTabReady guards against handling a new tap while one is being processed
        if (!profileTabReady) {
            return;
        }
        profileTabReady = false;
        if (drawButton.getVisibility() == View.VISIBLE) {
            return;
        }
        AnimationState state = (AnimationState) view.getTag();
        if (state == null) {
            state = AnimationState.DEACTIVED;
        }
        view.setTag(state);

        if (state == AnimationState.ANIMATING) {
            profileTabReady = true;
            return;
        }

        boolean showing = state != AnimationState.ACTIVED;
        switch (view.getId()) {
            case R.id.tableProfileTop:
                onPlayerViewTap(botSeatButton);
                onPlayerViewTap(eastContainer);
                AnimationUtils2.animate(leftSeatButton, AnimationUtils2.AnimationType.Y, 0, showing ? northOffset : -northOffset, 300, new OvershootInterpolator(), new TableProfileAnimationListener(view, showing));
                break;
            case R.id.tableProfileLeft:
                onPlayerViewTap(eastContainer);
                onPlayerViewTap(leftSeatButton);
                AnimationUtils2.animate(botSeatButton, AnimationUtils2.AnimationType.X, 0, showing ? leftMarginLimit : -leftMarginLimit, 300, new OvershootInterpolator(), new TableProfileAnimationListener(view, showing));
                break;
            case R.id.tableProfileRight:
                onPlayerViewTap(botSeatButton);
                onPlayerViewTap(leftSeatButton);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) eastContainer.getLayoutParams();
                if (state == AnimationState.ACTIVED) {
                    params.leftMargin += eastOffset;
                } else if (state == AnimationState.DEACTIVED) {
                    params.leftMargin -= eastOffset;
                }
                eastContainer.setLayoutParams(params);
                AnimationUtils2.animate(eastContainer, AnimationUtils2.AnimationType.X, showing ? eastOffset : -eastOffset, 0, 300, new OvershootInterpolator(), new TableProfileAnimationListener(view, showing));
                break;
            default:
                break;
        }
        profileTabReady = true;
    }

	private void initGameSession(Direction side, boolean reconnect)
	{
		gameSession = new SeatOrder(side);
		ServerMessages.sendSitTable(String.valueOf(side.value));
		ServerMessages.sendGetGameStatus();
		if (!reconnect)
			ServerMessages.sendStartGame(String.valueOf(side.value));
		SplashActivity.getInstance().showProgress("Lütfen Bekleyiniz...");
	}

	private void resumeGame()
	{
		SplashActivity.getInstance().hideProgress();
		drawButton.setVisibility(View.GONE);
		isSeated = true;
		if (GameState.getInstance().currentTable != null && GameState.getInstance().currentTable.gameStatu == com.lorneto.canak101okey.game.GameState.PLAYING)
			SplashActivity.startTimeBonus();
		if (asAudience)
		{
			asAudience = false;
			refreshViews();
		}
		else
		{
			refreshPlayers(false);
		}
		positionProfiles();
		showBottomPanel();
		initTableInfo();
	}

	private void onHandOver(HandOverItem handOverItem)
	{
		// A drag still in progress is released first, so the game state is not reset under an
		// active drag.
		if (DragController.busy)
		{
			gameEngine.release();
		}
		resetGameState();
		actionPopup = null;
		if (GameState.getInstance().currentTable != null)
		{
			// Round scores pile up only at tables that are not single-play, or when watching. At
			// the end of this method, tables that are not single-play clear the list again, so it
			// never carries over between hands there.
			if (!GameState.getInstance().currentTable.isTableSinglePlay || asAudience)
			{
				if (GameState.getInstance().scoreValues == null)
					GameState.getInstance().scoreValues = new ArrayList<>();
				GameState.getInstance().scoreValues.add(handOverItem.scores);
			}
			if (asAudience)
			{
				showTablePopup();
			}
			else
			{
				if (GameState.getInstance().currentTable.isTablePaired && gameSession != null)
				{
					new GameOverPairedPopup(getActivity(), gameMenuData, handOverItem, gameSession.getSeat()).show();
				}
				else
				{
					new GameOverPopup(getActivity(), gameMenuData, handOverItem).show();
				}
				// Achievements are reported only for a seated player, never for an audience
				// member.
				unlockHandOverAchievements(handOverItem);
			}
		}
		// Experience and money are read for this player's seat. The null checks cover every field
		// used, so a partial hand-over message only skips the update.
		if (InitialTask.initialData != null && gameSession != null && handOverItem != null && handOverItem.exps != null && handOverItem.mls != null)
		{
			GameUtils.setExperience(handOverItem.exps.GetDetailsUpToSide(gameSession.getSeat()).value);
			GameUtils.setMoney((long)handOverItem.mls.GetDetailsUpToSide(gameSession.getSeat()).value);
			refreshMoney();
		}
		if (GameState.getInstance().currentTable != null && !GameState.getInstance().currentTable.isTableSinglePlay)
		{
			GameState.getInstance().scoreValues = null;
		}
	}

	private void unlockHandOverAchievements(HandOverItem handOverItem)
	{
		// Any failure from the games client, for example when it is not connected, is caught so
		// that ending a hand never crashes.
		try
		{
			Games.Achievements.unlock(SplashActivity.getInstance().googleApiClient, getString(R.string.games_ach_okeye_baslangic));
			Games.Achievements.increment(SplashActivity.getInstance().googleApiClient, getString(R.string.games_ach_okeyin_ustasi), 1);
			Games.Achievements.increment(SplashActivity.getInstance().googleApiClient, getString(R.string.games_ach_okey_bizdensorulur), 1);
			if (handOverItem != null && handOverItem.hasPotBroken)
			{
				Games.Achievements.unlock(SplashActivity.getInstance().googleApiClient, getString(R.string.games_ach_canak_da_kirarim));
				Games.Achievements.increment(SplashActivity.getInstance().googleApiClient, getString(R.string.games_ach_canak_ustasi), 1);
				Games.Achievements.increment(SplashActivity.getInstance().googleApiClient, getString(R.string.games_ach_son_canak_bukucu), 1);
			}
			// currentTable is read here without a null check. A null table throws, is caught
			// below, and skips the remaining unlocks.
			if (GameState.getInstance().currentTable.isTablePaired && gameSession != null)
			{
				Games.Achievements.unlock(SplashActivity.getInstance().googleApiClient, getString(R.string.games_ach_ortaksin));
				Games.Achievements.increment(SplashActivity.getInstance().googleApiClient, getString(R.string.games_ach_aranan_ortak), 1);
				Games.Achievements.increment(SplashActivity.getInstance().googleApiClient, getString(R.string.games_ach_ortagin_krali), 1);
			}
			if (handOverItem != null && GameUtils.isCurrentUserAtSide(handOverItem.side.value))
			{
				// gainedML for this player's side is divided by 10000 to get the step count. For
				// example, 25000 gives 2, and anything under 10000 gives 0, which increments by
				// zero and skips the unlock.
				long mlValue = GameUtils.getUserValue(handOverItem.gainedML, handOverItem.side) / 10000L;
				if (mlValue != 0)
				{
					Games.Achievements.unlock(SplashActivity.getInstance().googleApiClient, getString(R.string.games_ach_mlci));
				}
				Games.Achievements.increment(SplashActivity.getInstance().googleApiClient, getString(R.string.games_ach_ml_milyoneri), (int)mlValue);
				Games.Achievements.increment(SplashActivity.getInstance().googleApiClient, getString(R.string.games_ach_multi_milyoner), (int)mlValue);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void onStartGame(StartGameItem startGameItem)
	{
		// Start-game data can arrive before the views are ready. It is parked in pendingStartGame
		// and the method returns, so nothing touches okeyTile, potText or the hand views while
		// they may still be null.
		if (!viewsReady)
		{
			pendingStartGame = startGameItem;
			return;
		}
		if (startGameItem != null)
		{
			try
			{
				GameUtils.decodeTurkishChars(GameUtils.decodeTurkishChars(String.valueOf(GameState.getInstance().currentRoom.roomId)));
				refreshMoney();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			GameState.getInstance().indicator = startGameItem.okeyBelow;
			okeyTile.setTile(new Tile(startGameItem.okeyBelow));
			// A pot value of -1 leaves the current pot text unchanged, while any other value
			// overwrites it.
			if (startGameItem.potValue != -1)
				potText.setText(GameUtils.formatMoneyText((long)startGameItem.potValue));
			showDealerIcon(startGameItem.dealerSide);
			setCurrentSide(toDisplaySeat(startGameItem.turnAtSide), true, true);
			// Copies the center tiles into a new list, so later changes to GameState.centerTiles
			// do not alter the list held by startGameItem.
			GameState.getInstance().drawPile = new ArrayList<>(startGameItem.tilesOnCenter);
			updatePendingTiles(GameState.getInstance().drawPile.size());
			if (!asAudience)
			{
				for (int i = 0; i < startGameItem.playersHand.size(); i++)
				{
					if (toDisplaySeat(startGameItem.playersHand.get(i).playerSide) == Direction.SOUTH)
					{
						applySortedTiles(startGameItem.playersHand.get(i).tiles, 1);
						// Returns as soon as the hand shown at the bottom seat is applied, so only
						// one hand is ever laid out even if the list had more matches.
						return;
					}
				}
			}
		}
	}

	private void showDealerIcon(Direction side)
	{
		Direction converted = toDisplaySeat(side);
		switch (converted)
		{
			case SOUTH:
				bottomDealerIcon.setVisibility(View.VISIBLE);
				break;
			case NORTH:
				northDealerIcon.setVisibility(View.VISIBLE);
				break;
			case EAST:
				eastDealerIcon.setVisibility(View.VISIBLE);
				break;
			case WEST:
				westDealerIcon.setVisibility(View.VISIBLE);
				break;
		}
	}

	private void onTableInfo(TableInfoItem tableInfoItem)
	{
		// Same deferral as onStartGame. Table info that arrives before the views are ready is kept
		// in tableInfo and applied nothing now.
		if (!viewsReady)
		{
			tableInfo = tableInfoItem;
			return;
		}
		if (tableInfoItem != null)
		{
			GameState.getInstance().indicator = tableInfoItem.okeyBelow;
			okeyTile.setTile(new Tile(tableInfoItem.okeyBelow));
			potText.setText(GameUtils.formatMoneyText((long)tableInfoItem.potValue));
			showDealerIcon(tableInfoItem.dealerSide);
			// The same isFirstTurn flag is passed for both boolean arguments of setCurrentSide.
			setCurrentSide(toDisplaySeat(tableInfoItem.turn), tableInfoItem.isFirstTurn, tableInfoItem.isFirstTurn);
			if (!asAudience)
				applySortedTiles(tableInfoItem.playersHand, 1);
			if (tableInfoItem.lastSouthCard != null)
			{
				incomingTileView.setTile(new Tile(tableInfoItem.lastSouthCard));
			}
			// Penalty slots are fixed: u1 to u4 go with server seats SOUTH, NORTH, EAST and WEST
			// and indexes 0 to 3. Each server seat is mapped to its display seat first.
			setPenaltyText(toDisplaySeat(Direction.SOUTH), tableInfoItem.penalties.u1, 0);
			setPenaltyText(toDisplaySeat(Direction.NORTH), tableInfoItem.penalties.u2, 1);
			setPenaltyText(toDisplaySeat(Direction.EAST), tableInfoItem.penalties.u3, 2);
			setPenaltyText(toDisplaySeat(Direction.WEST), tableInfoItem.penalties.u4, 3);
			GameState.getInstance().scoreValues = tableInfoItem.rounds;
			// The remaining-tile count is refreshed only when deckTiles exists. Otherwise the
			// pending count from an earlier update stays.
			if (GameState.getInstance().drawPile != null)
			{
				updatePendingTiles(GameState.getInstance().drawPile.size());
			}
		}
	}

	private void showTableNotValidPopup(final SitTableItem sitTableItem)
	{
		SplashActivity.getInstance().hideProgress();
		if (getActivity() != null)
		{
			// Can be called off the UI thread, so the popup is built on the UI thread. The
			// fragment is checked again inside because it may have been detached meanwhile.
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (Fragment_Game.this.isAdded() && getActivity() != null)
					{
						WarningPopup popup = new WarningPopup(getActivity(), new PopupListener()
						{
							@Override
							public void onResult(boolean isOk)
							{
								super.onResult(isOk);
								// The popup may outlive the fragment, so the result is ignored
								// once the fragment is no longer added.
								if (Fragment_Game.this.isAdded())
								{
									if (isOk)
									{
										// The flag is set before leaveGame(true), so the new-table
										// request is already recorded when the leave runs.
										Fragment_Game.this.newTableRequested = true;
										Fragment_Game.this.leaveGame(true);
									}
									else
									{
										Fragment_Game.this.leaveGame(false);
									}
								}
							}
						}, getString(R.string.popup_warning_table_not_valid), getString(R.string.popup_warning_new_table));
						popup.show();
					}
				}
			});
		}
	}

	// Masaya oturdu
	private void onSitATable(SitATableItem sitATableItem)
	{
		if (GameState.getInstance().currentTable == null || sitATableItem == null)
			return;
		final PlayerItem player = new PlayerItem(sitATableItem);
		// Bots get no audience info and no toast.
		if (!player.isItBot())
		{
			if (GameState.getInstance().audience != null)
			{
				for (int i = 0; i < GameState.getInstance().audience.size(); i++)
				{
					// Audience details are copied onto the player by matching fuid. If the user
					// appears more than once, the last match wins.
					if (GameState.getInstance().audience.get(i) != null && GameState.getInstance().audience.get(i).userId != null && GameState.getInstance().audience.get(i).userId.equals(sitATableItem.fuid))
					{
						player.setAudienceInfo(GameState.getInstance().audience.get(i));
					}
				}
			}
			// If the one seating is this user, the toast confirms their own seat. Otherwise it
			// names the player, but only when a name is set.
			if (player != null && InitialTask.initialData != null && InitialTask.initialData.data != null && InitialTask.initialData.data.userInfo != null && player.userId != null && player.userId.equals(InitialTask.initialData.data.userInfo.fuid))
			{
				showToast("Masaya oturdun !");
			}
			else if ((player != null && player.name != null && !player.name.equals("")))
			{
				showToast(player.name + " masaya oturdu !");
			}
		}
		if (getActivity() != null)
		{
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (!isAdded() || getActivity() == null)
						return;
					// Player views are updated before addPlayer. The rest runs only while this
					// user is not seated yet.
					updatePlayerView(player, !isSeated);
					addPlayer(player);
					if (!isSeated)
					{
						// Unlike the check above, this assumes initialData and its userInfo are
						// present.
						String userId = InitialTask.initialData.data.userInfo.fuid;
						boolean containsUser = false;
						if (GameState.getInstance().players != null)
						{
							for (int i = 0; i < GameState.getInstance().players.size(); i++)
							{
								if (GameState.getInstance().players.get(i) != null && GameState.getInstance().players.get(i).userId != null && GameState.getInstance().players.get(i).userId.equals(userId))
								{
									containsUser = true;
									break;
								}
							}
						}
						// If this user is already in the list, the game resumes whether or not the
						// table is full. When the table is full without this user and has no bot,
						// the draw button is hidden and the new-table popup is offered.
						if (GameState.getInstance().players == null || GameState.getInstance().players.size() != 4)
						{
							if (containsUser)
							{
								resumeGame();
							}
							else
							{
								refreshPlayers(true);
								updateTableView();
							}
						}
						else
						{
							if (containsUser)
							{
								resumeGame();
							}
							else
							{
								refreshPlayers(true);
								updateTableView();
								if (!hasBotPlayer())
								{
									drawButton.setVisibility(View.GONE);
									showNewTablePopup();
								}
							}
						}
						updateHandOutStatus();
					}
					if (!skipTurnRefresh)
					{
						// The turn is passed as the first turn only when it is both this user's
						// turn and the first turn is still pending.
						boolean isMyTurnAndCh = false;
						if (isMyTurn && hasTakenTile)
							isMyTurnAndCh = true;
						setCurrentSide(activeSide, isMyTurnAndCh, true);
					}
				}
			});
		}
	}

	private void onGiveBackSouth(GiveBackSouthItem giveBackSouthItem)
	{
		Tile tile = new Tile(giveBackSouthItem.tileValues);
		Direction direction = toDisplaySeat(giveBackSouthItem.side);

		int[] location = new int[2];
		switch (direction)
		{
			case SOUTH:
				if (asAudience)
				{
					slotViewX.getLocationOnScreen(location);
					animateTileToSlot(location, incomingTileView, southHandTile, tile);
				}
				else
				{
					// For this player's own seat, the hand view is moved only while a tile is
					// selected and it was not drawn from the deck. The matching hand view is found by
					// its tile values.
					if (selectedTile != null && !tileFromDeck)
					{
						TileView view = TileUtils.findViewByValues(handTiles, selectedTile.toTileValues());
						if (view != null)
						{
							animateTileMove(false, view, incomingTileView, true, true);
							autoSitEnabled = false;
							lastDiscardedTile = null;
						}
					}
				}
				break;
			case NORTH:
				leftSeatButton.getLocationOnScreen(location);
				animateTileToSlot(location, northDummyTile, eastDummyTile, tile);
				break;
			case EAST:
				eastContainer.getLocationOnScreen(location);
				animateTileToSlot(location, eastDiscardTile, eastHandTile, tile);
				break;
			case WEST:
				botSeatButton.getLocationOnScreen(location);
				animateTileToSlot(location, leftTile, westHandTile, tile);
				break;
		}
	}

	private void onGetCardFromDeck(GetCardFromDeckItem getCardFromDeckItem)
	{
		// These flags are reset before the table check, so a message for another table still
		// clears them.
		drawnToHand = false;
		lastDrawSource = 1;
		// Messages for a different tableId are ignored.
		if (GameState.getInstance().currentTable == null || getCardFromDeckItem == null || getCardFromDeckItem.tableId != GameState.getInstance().currentTable.tableId)
			return;
		Tile tile = new Tile(getCardFromDeckItem.tileValues);
		Tile empty = new Tile(Tile.TileKind.EMPTY);
		Direction direction = toDisplaySeat(getCardFromDeckItem.side);
		int[] location = new int[2];
		switch (direction)
		{
			case SOUTH:
				boolean hasTarget = false;
				TileView view = null;
				int x = 0;
				int y = 0;

				if (asAudience)
				{
					slotViewX.getLocationOnScreen(location);
					hasTarget = true;
					// When watching, the tile flies to the center of the slot view at the bottom
					// edge of the screen, since the audience has no hand views to drop into.
					x = location[0] + slotViewX.getMeasuredWidth() / 2;
					y = screenHeight;
				}
				else if (canDiscard)
				{
					// The tile drawn into this player's hand lands in the first empty hand slot. A
					// drag is released first so it cannot take that slot. If no slot is empty,
					// nothing is animated.
					if (gameEngine != null && DragController.busy)
						gameEngine.release();

					view = TileUtils.findFirstEmptyView(handTiles);
					if (view != null)
					{
						drawnToHand = true;
						view.getLocationOnScreen(location);
						hasTarget = true;
						x = location[0];
						y = location[1];
					}
				}
				if (hasTarget)
				{
					if (getCardFromDeckItem.isFromDeck)
					{
						if (view != null)
							animateTileDrop(tile, centerTileB, x, y, view, false);
						else
							animateTileDrop(empty, centerTileB, x, y, null, false);
					}
					else
					{
						// When a tile is taken from a discard, that discard view falls back to the
						// tile under it before the taken tile animates away.
						if (incomingTileView != null)
							incomingTileView.setTile(incomingTileView.getPreviousTile());
						animateTileDrop(tile, southHandTile, x, y, view, false);
					}
				}
				break;
			case NORTH:
				leftSeatButton.getLocationOnScreen(location);
				if (getCardFromDeckItem.isFromDeck)
				{
					animateTileDrop(empty, centerTileB, location[0] + leftSeatButton.getMeasuredWidth() / 2, 0, null, false);
				}
				else
				{
					if (northDummyTile != null)
						northDummyTile.setTile(northDummyTile.getPreviousTile());
					animateTileDrop(tile, eastDummyTile, location[0] + leftSeatButton.getMeasuredWidth() / 2, 0, null, false);
				}
				break;
			case EAST:
				eastContainer.getLocationOnScreen(location);
				if (getCardFromDeckItem.isFromDeck)
				{
					animateTileDrop(empty, centerTileB, centerX, location[1] + eastContainer.getMeasuredHeight() / 2, null, false);
				}
				else
				{
					if (eastDiscardTile != null)
						eastDiscardTile.setTile(eastDiscardTile.getPreviousTile());
					animateTileDrop(tile, eastHandTile, centerX, location[1] + eastContainer.getMeasuredHeight() / 2, null, false);
				}
				break;
			case WEST:
				botSeatButton.getLocationOnScreen(location);
				if (getCardFromDeckItem.isFromDeck)
				{
					animateTileDrop(empty, centerTileB, 0, location[1] + botSeatButton.getMeasuredHeight() / 2, null, false);
				}
				else
				{
					if (leftTile != null)
						leftTile.setTile(leftTile.getPreviousTile());
					animateTileDrop(tile, westHandTile, 0, location[1] + botSeatButton.getMeasuredHeight() / 2, null, false);
				}
				break;
		}
		updatePendingTiles(getCardFromDeckItem.remainedCount);
		// timerResetPending is one-shot. It restarts the timer for the drawing side on the first draw
		// after being set.
		if (timerResetPending)
		{
			resetTimer(toDisplaySeat(getCardFromDeckItem.side));
			timerResetPending = false;
		}
	}

	private void onUserAction(UserActionItem userActionItem)
	{
		// Actions without an additional user id are ignored. A penalty goes only to a player other
		// than this one, unless watching.
		if (TextUtils.isEmpty(userActionItem.additionalUserId))
			return;
		if ((toDisplaySeat(userActionItem.side) != Direction.SOUTH || asAudience) && GameState.getInstance().players != null)
		{
			for (int i = 0; i < GameState.getInstance().players.size(); i++)
			{
				if (GameState.getInstance().players.get(i) != null && GameState.getInstance().players.get(i).userId != null && GameState.getInstance().players.get(i).userId.equals(userActionItem.additionalUserId))
					applyPenalty(GameState.getInstance().players.get(i).side);
			}
		}
	}

    private void handleUserAction(UserActionItem useraction) {

        timerResetPending = true;


        // While viewsReady is false, deferUserActions is forced on and the action is parked in pendingUserAction
        // instead of being shown; once deferUserActions is set, every later action is parked too and only
        // the latest one is kept.
        if(!viewsReady) {
            deferUserActions = true;
        }

        if(deferUserActions) {
            pendingUserAction = useraction;
        }else{


        if(useraction != null){

            onUserAction(useraction);

            if(!isLocalSeat(useraction.side)){

                // The event is logged once: the counter moves from 1 to 2 and never matches again.
                if (emptyPileCount == 1){
                    FlurryAgent.logEvent("Oyun bitmeme hatasi");
                    emptyPileCount++;
                }

                placeGroupsOnTable(useraction.openTiles, true);

                // The first group decides the kind of opening: a double group disables canLeave, a
                // run disables canSwap.
                if(useraction.openTiles != null && 0 < useraction.openTiles.size()){

                    PlayerItem pi = null;

                    if(GameState.getInstance().players != null){

                        for(int i = 0; i < GameState.getInstance().players.size(); i++){

                            if(GameState.getInstance().players.get(i) != null && GameState.getInstance().players.get(i).side == useraction.side){

                                pi = GameState.getInstance().players.get(i);

                                break;

                            }

                        }

                    }

                    if(useraction.openTiles.get(0) != null && useraction.openTiles.get(0).isDouble){

                        canLeave = false;

                        if(pi != null) {

                            showToast(pi.name + " ortaya çift açtı !");

                        }

                    }else{

                        canSwap = false;

                        if(pi != null) {

                            showToast(pi.name + " ortaya seri açtı !");

                        }

                    }

                }

                if(useraction.openTiles != null && useraction.openTiles.size() > 0){

                    if(useraction.openTiles.get(0) != null && useraction.openTiles.get(0).isDouble){

                        // For doubles the limit is passed the number of pairs opened; for runs -1
                        // is passed instead.
                        updateLimits(useraction.perTotalValue,useraction.openTiles.size(),true);

                    }else{

                        updateLimits(useraction.perTotalValue,-1,true);

                    }

                }


            }


            // Filled with the on-screen position of the seat view and used as the start point of
            // the drop animation.
            int[] currentRect = new int[2];
            Tile tile = new Tile(useraction.tileValues);

            switch (toDisplaySeat(useraction.side)) {


                case NORTH:
                    leftSeatButton.getLocationOnScreen(currentRect);
                    animateTileDrop(tile, northDummyTile, currentRect[0] + (leftSeatButton.getMeasuredWidth() / 2), 0, leftTile, true);
                    GameUtils.showNotification(R.raw.tas_atma);
                    break;

                case EAST:
                    eastContainer.getLocationOnScreen(currentRect);
                    animateTileDrop(tile, eastDummyTile, centerX, currentRect[1] + (eastContainer.getMeasuredHeight() / 2), eastAltTile, true);
                    GameUtils.showNotification(R.raw.tas_atma);
                    break;

                case WEST:
                    botSeatButton.getLocationOnScreen(currentRect);
                    animateTileDrop(tile, southHandTile, 0, currentRect[1] + (botSeatButton.getMeasuredHeight() / 2), incomingTileView, true);
                    GameUtils.showNotification(R.raw.sira_sende);
                    break;

                case SOUTH:

                    if(asAudience) {

                        slotViewX.getLocationOnScreen(currentRect);
                        animateTileDrop(tile, eastHandTile, currentRect[0] + (slotViewX.getMeasuredWidth() / 2), screenHeight, eastDiscardTile, true);

                    }else if(canDiscard){


                        // An in-progress drag is released before the hand tile is moved away, so
                        // the dragged view does not stay detached.
                        if (DragController.busy) {
                            gameEngine.release();
                        }

                        confirmButton.setSelected(false);
                        animateTileMove(TileUtils.findViewByValues(handTiles, useraction.tileValues), currentRect, tile);

                    }

                    // After the local player's turn the pending open groups, selection and last
                    // discard are cleared so they do not carry into the next turn.
                    groupListS = null;

                    groupListR = null;

                    groupListU = null;

                    groupListV = null;

                    tileFromDeck = false;

                    lastDiscardedTile = null;

                    setSelectedTile(null,false,null);

                    break;


            }

            setCurrentSide(toDisplaySeat(useraction.nextTurn),false,useraction.isGameFirstTurn);

        }

        }

    }

    public void animateTileMove(final TileView tileView, final int[] iArr, final Tile tile) {
        handler.postDelayed(new Runnable() {
            boolean located  = false;
            int x;
            int y;
            Tile movingTile = tile;

            public void run() {
                // Runs after a 600 ms delay so a pending open is cancelled and a previously chosen
                // discard is sent back to the hand before the tile view is read and emptied.
                if (groupListM != null || doubleGroups != null) {
                    Fragment_Game.this.cancelOpen((View) null);
                }
                if (Fragment_Game.this.selectedTile != null && Fragment_Game.this.tileFromDeck && Fragment_Game.this.lastDiscardedTile != null) {
                    TileView view = TileUtils.findViewByValues(Fragment_Game.this.handTiles, Fragment_Game.this.lastDiscardedTile.toTileValues());
                    Fragment_Game.this.animateTileMove(true, view, Fragment_Game.this.incomingTileView, true, true);
                }
                if (tileView != null) {
                    tileView.getLocationOnScreen(iArr);
                    located = true;
                    x = iArr[0];
                    y = iArr[1];
                }
                // Without a view for the thrown tile nothing is animated.
                if (located) {
                    Fragment_Game.this.animateTileDrop(movingTile, tileView, x, y, Fragment_Game.this.eastDiscardTile, true);
                    if (tileView != null) {
                        tileView.setTile((Tile) null);
                    }
                }
            }
        }, 600);
    }

    private void applySwapOkey(SwapOkeyItem wildcardItem) {



        // perId is used both as an index into tableGroups and as the sortIndex stored on the
        // placed tiles.
        if (GameState.getInstance().groupTiles != null && wildcardItem.perId < GameState.getInstance().groupTiles.size()) {

            GroupTiles groupTiles = GameState.getInstance().groupTiles.get(wildcardItem.perId);

            int i = 0;
            while (i < groupTiles.tiles.size()) {

                boolean replaced = false;

                // Only the first wildcard position whose view is found gets replaced; the method
                // returns right after, so one swap changes at most one tile.
                if (groupTiles.tiles.get(i).isOkeyMatch()) {

                    Tile tile = new Tile(wildcardItem.tileValues);

                    int index = TileUtils.indexOfTileAt(groupTableTiles, wildcardItem.perId, i);

                    // The tile view is looked for first among run slots and then among the double
                    // slots.
                    if (index == -1) {

                        index = TileUtils.indexOfTileAt(discardTiles, wildcardItem.perId, i);
                        if (index != -1) {
                            tile.sortIndex = wildcardItem.perId;
                            discardTiles.get(index).setTile(tile);
                            replaced = true;
                        }

                    } else {

                        tile.sortIndex = wildcardItem.perId;
                        groupTableTiles.get(index).setTile(tile);
                        replaced = true;
                    }

                    if (replaced) {

                        groupTiles.tiles.remove(i);
                        groupTiles.tiles.add(i, tile);
                        refreshOkeyState();
                        return;
                    }
                }
                i++;
            }
        }
    }

    private void applyAddToGroups(AddToPerItem addToPerItem) {

        boolean added = false;

        for (int i = 0; i < addToPerItem.tiles.size(); i++) {

            AddToPerItem.AddNewItem addNewItem = addToPerItem.tiles.get(i);

            if (GameState.getInstance().groupTiles != null) {

                for (int groupIndex = 0; groupIndex < GameState.getInstance().groupTiles.size(); groupIndex++) {

                    // Each group is matched by the sortIndex of its first tile, so an empty group
                    // would throw here.
                    int groupId = GameState.getInstance().groupTiles.get(groupIndex).tiles.get(0).sortIndex;

                    if (addNewItem.perId == groupId) {

                        Tile tile = new Tile(addNewItem.tileValues);
                        tile.sortIndex = groupId;

                        // A wildcard is placed by the number it stands for, not its printed value.
                        int realOkNumber = addNewItem.tileValues.isOkey() ? addNewItem.tileValues.realOkNumber : addNewItem.tileValues.value;
                        // For a run (min differs from max) the tile goes to the front when it
                        // extends the low end and to the back when it extends the high end; a tile
                        // matching neither end is not added. Equal bounds mean a same-number set,
                        // where order does not matter.
                        if (addNewItem.minValue != addNewItem.maxValue) {
                            if (addNewItem.minValue == realOkNumber) {
                                GameState.getInstance().groupTiles.get(groupIndex).tiles.add(0, tile);
                                added = true;
                            } else if (addNewItem.maxValue == realOkNumber) {
                                GameState.getInstance().groupTiles.get(groupIndex).tiles.add(tile);
                                added = true;
                            }
                        } else {
                            GameState.getInstance().groupTiles.get(groupIndex).tiles.add(tile);
                            added = true;
                        }
                    }
                }
            }
        }

        // The table views are rebuilt only when at least one tile was really added.
        if (added) {
            resetGroupTiles();
        }
    }

    private void handleComingChat(ChatComing chatComing) {
        if (chatComing != null && !GameState.getInstance().ignoredFuids.contains(chatComing.getFuid()) && !GameUtils.isUserBlocked(getActivity(), chatComing.getFuid())) {
            // Sender ids are appended on every message, so the list may hold duplicates.
            if (comingFuids == null) {
                comingFuids = new ArrayList<>();
            }
            comingFuids.add(chatComing.getFuid());

            SplashActivity.getInstance().onChatReceived(chatComing);
        }
    }

    private void handleChatItem(ChatItem chatItem) {

        int findVipChatIndex = findVipChatIndex(chatItem.senderId);
        // Every conversation is deselected first, so only a sender who already has a conversation
        // becomes selected; a new sender's conversation is added unselected and chatMessages then
        // keeps its previous list.
        for (int i = 0; i < vipChats.size(); i++) {
            vipChats.get(i).isSelected = false;
        }
        if (findVipChatIndex != -1) {
            vipChats.get(findVipChatIndex).addMessage(chatItem);
            vipChats.get(findVipChatIndex).isSelected = true;
        } else {
            vipChats.add(new VipChatItem(chatItem));
        }

        for (int j = 0; j < vipChats.size(); j++) {
            if (vipChats.get(j).isSelected) {
                chatMessages = vipChats.get(j).messages;
                break;
            }
        }

        if (getActivity() != null) {
            // The adapters are notified on the UI thread and only while the fragment is still
            // attached.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (Fragment_Game.this.isAdded() && Fragment_Game.this.getActivity() != null) {
                        chatListAdapter.notifyDataSetChanged();
                        chatAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private VipChatItem getSelectedVipChat() {
        if (vipChats == null) {
            return null;
        }
        for (int i = 0; i < vipChats.size(); i++) {
            if (vipChats.get(i).isSelected) {
                return vipChats.get(i);
            }
        }
        return null;
    }

    private int findVipChatIndex(String senderId) {
        if (vipChats == null) {
            vipChats = new ArrayList<>();
        }
        for (int i = 0; i < vipChats.size(); i++) {
            if (vipChats.get(i).senderId.equals(senderId)) {
                return i;
            }
        }
        return -1;
    }

    private void loadTableGroups() {
        if (GameState.getInstance().currentTable != null && GameState.getInstance().currentTable.tableWatcher != null) {
            // tableGroups is started over before the watcher's groups are placed, so sortIndex
            // values count from 0.
            GameState.getInstance().groupTiles = new ArrayList<>();

            placeGroupsOnTable(GameState.getInstance().currentTable.tableWatcher.groupsOnTable, true);
        }

    }

    private void placeGroupsOnTable(ArrayList<GroupTiles> groups, boolean register) {
        if (groups != null) {
            for (int i = 0; i < groups.size(); i++) {
                // A null group is handled as a run, which makes the GroupTiles copy below receive
                // null.
                if (groups.get(i) == null || !groups.get(i).isDouble) {

                    placeSequenceGroup(new GroupTiles(groups.get(i)), register);
                    canSwap = false;



                } else {

                    placeDoubleGroup(new GroupTiles(groups.get(i)), register);
                    canLeave = false;



                }
            }

            // The okey state is recomputed after a 600 ms delay, after the tile views have been
            // filled.
            handler.postDelayed(new Runnable() {
                public void run() {
                    Fragment_Game.this.refreshOkeyState();
                }
            }, 600);
        }
    }

    private void placeDoubleGroup(GroupTiles groupTiles, boolean register) {
        try {
            for (int i = 0; i < groupTiles.tiles.size(); i++) {
                groupTiles.tiles.get(i).moveState = GroupState.DOUBLE;
                if (GameState.getInstance().groupTiles == null) {
                    GameState.getInstance().groupTiles = new ArrayList<>();
                }
                if (register) {
                    // When register is true every tile of the group gets the group's future index in
                    // tableGroups, read before the add below; applyAddToGroups and applySwapOkey
                    // later look groups up through this sortIndex.
                    groupTiles.tiles.get(i).sortIndex = GameState.getInstance().groupTiles.size();
                }
                // bottomCount is pre-incremented, so slot 0 of discardTiles is never filled here;
                // an index past the list end throws and is swallowed by the catch, leaving the
                // group unregistered.
                discardTiles.get(++bottomCount).setTile(groupTiles.tiles.get(i));
                boolean cleared = false;
                // Table tiles must not keep hand-only state; clearing the group link and origin
                // slot needs a redraw only when something was actually cleared.
                if (discardTiles.get(bottomCount).getTile().hasGroup()) {
                    discardTiles.get(bottomCount).getTile().setGroupTiles((ArrayList) null);
                    cleared = true;
                }
                if (discardTiles.get(bottomCount).getTile().hasOriginSlot()) {
                    discardTiles.get(bottomCount).getTile().setOriginSlot((TileIndex) null);
                    cleared = true;
                }

                if (cleared) {
                    discardTiles.get(bottomCount).postInvalidate();
                }
            }

            if (register) {
                GameState.getInstance().groupTiles.add(groupTiles);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private void placeSequenceGroup(GroupTiles groupTiles, boolean register) {

        if (groupTiles.isSequential) {
            groupTiles = GameUtils.sortTiles(groupTiles);
        }

        GroupState groupState;
        // nonSeqNumber of -1 marks a group of increasing numbers; any other value is a same-number
        // set, full when it has four tiles.
        if (groupTiles.nonSeqNumber != -1) {
            if (groupTiles.tiles.size() == 4) {
                groupState = GroupState.IN_FULL_RUN;
            } else {
                groupState = GroupState.IN_RUN;
            }
        } else {
            groupState = GroupState.IN_INCREASING_GROUP;
        }

        if (GameState.getInstance().groupTiles == null) {
            GameState.getInstance().groupTiles = new ArrayList<>();
        }


        // currentSide holds the index of the last filled group slot, not a seat; each tile is
        // written at ++currentSide, so the value must point one before the next free cell.
        this.currentSide = computeGroupSlot(this.currentSide, groupTiles);

        for (int i = 0; i < groupTiles.tiles.size(); i++) {
            groupTiles.tiles.get(i).moveState = groupState;
            if (register) {
                groupTiles.tiles.get(i).sortIndex = GameState.getInstance().groupTiles.size();
            }
            // Tiles beyond the end of groupTableTiles are dropped from the view but still stay in
            // the group added to tableGroups.
            if (this.currentSide + 1 < this.groupTableTiles.size()) {


                this.groupTableTiles.get(++this.currentSide).setTile(groupTiles.tiles.get(i));
                boolean cleared = false;
                if (this.groupTableTiles.get(this.currentSide).getTile().hasGroup()) {

                    this.groupTableTiles.get(this.currentSide).getTile().setGroupTiles((ArrayList) null);


                    cleared = true;
                }
                if (this.groupTableTiles.get(this.currentSide).getTile().hasOriginSlot()) {
                    this.groupTableTiles.get(this.currentSide).getTile().setOriginSlot((TileIndex) null);


                    cleared = true;
                }


                if (cleared) {
                    this.groupTableTiles.get(this.currentSide).postInvalidate();
                }


            }
        }

        // Leaves one empty cell after every group so neighbouring groups stay apart on the grid.
        this.currentSide++;



        if (register) {
            GameState.getInstance().groupTiles.add(groupTiles);
        }


    }

    // Jumps to the start of the next row when the group does not fit in the current one.
    private int computeGroupSlot(int slot, GroupTiles tiles) {
        // A group that would reach or pass the row end skips to the row's last slot, so the
        // caller's pre-increment lands on the next row's first cell. Example with cellCount 10 and
        // slot 6: (6+1)%10 is 7, 3 cells remain, so a 3-tile group returns 6+3 = 9 and the first
        // tile goes into slot 10.
        if (tiles.tiles.size() >= this.cellCount - ((slot + 1) % this.cellCount)) {
            return slot + (this.cellCount - ((slot + 1) % this.cellCount));
        }
        return slot;
    }

    private String buildTileKey(Tile tile) {
        int[] rangeValues = TileUtils.getGroupRange(tile);
        // The first two fields are always -1; the range fields fall back to -1 when the tile has
        // no group range.
        return -1 + "#" + -1 + "#" + (rangeValues != null ? rangeValues[0] : -1) + "#" + (rangeValues != null ? rangeValues[1] : -1) + "#" + tile.toTileValues().inverseToString() + "#" + tile.sortIndex;
    }

    private String buildPendingKey() {
        String key = "";
        // The key is empty unless an opening can still be cancelled.
        if (this.canCancel) {
            if (this.groupListM != null) {
                key = key + groupsToString(this.groupListM);
            }
            if (this.doubleGroups != null) {
                key = key + groupsToString(this.doubleGroups);
            }
        }
        return key;
    }

    private String groupsToString(ArrayList<GroupTiles> groups) {
        String text = "";
        for (int i = 0; i < groups.size(); i++) {
            text = text + groups.get(i).toString();
            // Groups are joined with "#" and no separator follows the last one.
            if (i != groups.size() - 1) {
                text = text + "#";
            }
        }
        return text;
    }

    private int calculateOpenValue() {
        // Starts from THROWN_TILE's value and adds each tile's effective value for a first run
        // opening. Only the first call after canCancel is set does this; later calls return the
        // addition type instead.
        int i = UserActionType.THROWN_TILE.value;
        if (this.groupListM != null) {
            if (this.canCancel) {
                for (int groupIndex = 0; groupIndex < this.groupListM.size(); groupIndex++) {
                    for (int tileIndex = 0; tileIndex < this.groupListM.get(groupIndex).tiles.size(); tileIndex++) {
                        i += this.groupListM.get(groupIndex).tiles.get(tileIndex).getEffectiveValue();
                    }
                }
                this.canCancel = false;
                updateLimits(i, -1, true);
            } else {
                i = UserActionType.SEQUENTIAL_ADDITION.value;
            }
        }
        // If doubles are also present, their result replaces the run result computed above.
        if (this.doubleGroups != null) {
            if (this.canCancel) {
                i = UserActionType.DOUBLE_OPEN.value;
                this.canCancel = false;
                updateLimits(i, this.doubleGroups.size(), true);
            } else {
                i = UserActionType.DOUBLE_ADDITION.value;
            }
        }
        return i;
    }

    private void showOpenUi() {
        initTableInfo();
        this.bottomPlayer.setVisibility(View.GONE);
        this.slotViewX.setVisibility(View.GONE);
        this.centerPanel.setVisibility(View.VISIBLE);
        this.bottomPanelLeft.setVisibility(View.VISIBLE);
        this.bottomPanelRight.setVisibility(View.VISIBLE);
        this.autoPlaceAdditionals.setVisibility(View.VISIBLE);
    }

    private void refreshViews() {
        boolean skipDisplayMap = true;
        initTableInfo();
        loadTableState();
        if (this.asAudience) {
            this.bottomPlayer.setVisibility(View.VISIBLE);
            this.slotViewX.setVisibility(View.VISIBLE);
            this.centerPanel.setVisibility(View.VISIBLE);
            this.bottomPanelLeft.setVisibility(View.INVISIBLE);
            this.bottomPanelRight.setVisibility(View.INVISIBLE);
            this.autoPlaceAdditionals.setVisibility(View.INVISIBLE);
            this.bottomButtons.setVisibility(View.INVISIBLE);
            this.bottomPanel.setVisibility(View.INVISIBLE);
            this.drawButton.setVisibility(View.GONE);
        } else {
            this.bottomPlayer.setVisibility(View.GONE);
            this.slotViewX.setVisibility(View.GONE);
            this.centerPanel.setVisibility(View.VISIBLE);
            this.bottomPanelLeft.setVisibility(View.VISIBLE);
            this.bottomPanelRight.setVisibility(View.VISIBLE);
            this.autoPlaceAdditionals.setVisibility(View.VISIBLE);

            if (!this.isSeated) {
                this.drawButton.setVisibility(View.VISIBLE);
                checkGameStart();
            }
        }
        // refreshPlayers gets true only when isSeated is false.
        if (this.isSeated) {
            skipDisplayMap = false;
        }
        refreshPlayers(skipDisplayMap);
    }

  // Marks rack tiles that are present in the incoming list, clears the others and places missing ones
  private void syncRackTiles(ArrayList<TileValues> incoming) {
    try {
      if (DragController.busy) {
        return;
      }

      syncingRack = true;
      if (incoming == null || handTiles == null || handTiles.size() <= 0) {
        return;
      }

      rackChanged = false;
      ArrayList<TileValues> missing = new ArrayList<>();
      Iterator<TileValues> incomingIterator = incoming.iterator();
      List<TileView> sortedHand = new CopyOnWriteArrayList<>(Fragment_Game.this.handTiles);

      while (incomingIterator.hasNext()) {
        TileValues incomingTile = incomingIterator.next();
        // The name reads backwards: true means no rack tile matched yet, so the incoming tile is
        // missing from the rack.
        boolean found = true;
        int handSize = sortedHand.size();
        for (int i = 0; i < handSize; i++) {
          TileView handTile = sortedHand.get(i);
          if (handTile != null && handTile.getTile() != null && incomingTile != null
              && handTile.getTile().toTileValues().getColor() == incomingTile.getColor()
              && handTile.getTile().toTileValues().getNumber() == incomingTile.getNumber()
              && handTile.getTile().toTileValues().getDeck() == incomingTile.getDeck()) {
            // The check mark is what keeps this tile in the cleanup pass below; unmarked tiles get
            // emptied there.
            sortedHand.get(i).setIsChecked(true);
            found = false;
            break;
          }
        }

        TileView dragTileView = null;
        TileValues dragTileValues = null;

        if (gameEngine != null) {
          dragTileView = gameEngine.dragView;
          if (dragTileView != null) {
            dragTileValues = gameEngine.dragView.getTile().toTileValues();
          }
        }

        // A missing tile equal to the one being dragged is not placed again, because it is still
        // in the player's hand outside the rack.
        if (found && (dragTileView == null
            || (dragTileValues != null && incomingTile != null && dragTileValues.getNumber() != incomingTile.getNumber())
            || (dragTileValues != null && incomingTile != null && dragTileValues.getColor() != incomingTile.getColor())
            || (dragTileValues != null && incomingTile != null && dragTileValues.getDeck() != incomingTile.getDeck()))) {
          missing.add(incomingTile);
          rackChanged = true;
        }
      }

      ArrayList<TileView> checkedHandTiles = new ArrayList<>();
      for (TileView tileView : sortedHand) {
        if (tileView == null) {
          continue;
        }
        if (tileView.getTile() != null && !tileView.isChecked()) {
          rackChanged = true;
          tileView.setTile(null);
        }
        // Flags are cleared so the next sync starts from an unmarked rack.
        tileView.setIsChecked(false);
        checkedHandTiles.add(tileView);
      }

      for (TileValues missingTile : missing) {
        // Missing tiles fill empty views from the end of the rack, one per tile.
        TileView emptyTileView = TileUtils.findLastEmptyView(checkedHandTiles);
        emptyTileView.setTile(new Tile(missingTile));
      }

      // The rack list is rebuilt only when a tile was removed or added; otherwise it is left as it
      // is.
      if (rackChanged) {
        Fragment_Game.this.handTiles.clear();
        Fragment_Game.this.handTiles.addAll(checkedHandTiles);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // Always cleared, even after an early return or an exception, so rearrangeRack is not
      // blocked for good.
      syncingRack = false;
    }
  }

  private void showMenuPopup() {
    try {
      // An unfinished drag is released before the popup opens, so no tile stays attached to the
      // finger.
      if (DragController.busy) {
        gameEngine.release();
      }

      resetGameState();
      // Only one menu popup at a time; a tap while it is showing does nothing.
      if (gameMenuPopup == null || !gameMenuPopup.isShowing()) {
        gameMenuPopup = new HandDrawPopup(getActivity(), gameMenuData);
        gameMenuPopup.show();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Runs its body only on the first focus gain; viewsReady stops later focus changes from laying
   * out the table again.
   */
  public void handleWindowFocus(boolean hasFocus) {
    synchronized (this) {
      Log.v("onWindowFocusChanged", "onWindowFocusChanged");

      if (!hasFocus || viewsReady) {
        return;
      }

      showDrawerButton();

      // A delay of 0 still posts, so table setup runs after this method returns and after the
      // pending items below are replayed.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            setupTableViews();
        }
      }, 0);

      if (asAudience) {
          positionProfiles();
      }

      viewsReady = true;

      // Messages received before the views were ready are replayed here once, then cleared.
      if (pendingStartGame != null) {
          onStartGame(pendingStartGame);
          pendingStartGame = null;
      }
      if (tableInfo != null) {
          onTableInfo(tableInfo);
          tableInfo = null;
      }
      if (pendingUserAction != null) {
        // The pending user action is kept but marked unhandled so it can be processed again.
        userActionHandled = false;
        handleUserAction(pendingUserAction);
      }
    }
  }

  /**
   * Handles a tile dropped from the view source; the source's zone picks the rule set. A drop the
   * rules reject puts the tile back on target.
   */
  private void handleTileDrop(final TileView source, final Tile dropped, final TileView target) {
    boolean finishHand = true;
    if (source == null) {
      return;
    }

    switch (source.getCurrentIndex().zone) {
      case RACK:
        if (isMyTurn && target != null) {
          Tile piece = null;

          if (target.getCurrentIndex().zone == TileLocation.MIDDLE) {
            piece = drawCenterTile();
            if (nextTileValues != null) {
              piece = new Tile(nextTileValues);
              piece.setFixed(true);
            }
            if (piece != null) {
              source.setTile(piece);
              setSelectedTile(piece, true, source);
            }
          } else if (target.getCurrentIndex().zone == TileLocation.INCOMING) {
            setSelectedTile(dropped, false, null);
            lastDiscardedTile = dropped;
            autoSitEnabled = true;
          }

          // The delay lets the tile finish settling before the okey state is recomputed.
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              refreshOkeyState();
            }
          }, 250);
        }
        break;

      case GOING: {
        GameUtils.showNotification(R.raw.tas_atma);
        int tableId = GameState.getInstance().currentTable.tableId;
        Direction seat = translateSeat(Direction.SOUTH);
        // Unsent group changes go out before the discard, so the server sees the groups first.
        if ((groupListM != null || doubleGroups != null) && groupsChanged) {
          sendGroupsIfReady();
        }
        tilePicked = false;
        if (dropped != null) {
          // The hand is declared finished only when finishing is allowed and the discarded tile is
          // an okey match or a wildcard.
          if (isFinishDisabled() || !dropped.isOkeyMatch() && !dropped.isWildcard()) {
            finishHand = false;
          }
          // An empty rack at discard time is counted in emptyPileCount.
          if (TileUtils.countTiles(handTiles) == 0) {
            emptyPileCount++;
          }
          ServerMessages.sendUserAction(tableId, seat, dropped.toTileValues(), buildPendingKey(), finishHand, calculateOpenValue());
          if (finishHand) {
            declareFinish(seat);
          }
          dropped.setGroupTiles(null);
          dropped.setOriginSlot(null);
          dropped.selected = false;
          source.postInvalidate();
          setTurnState(false, false);
          if (countDownView != null) {
            countDownView.stop();
          }
          setCurrentSide(Direction.EAST, false, false);
          // After the discard the local group lists are dropped; the turn has passed to the east
          // seat.
          doubleGroups = null;
          groupListM = null;
        }
        break;
      }

      case GROUP_TABLE:
        // Outside the player's turn the tile goes back and a warning is shown, on the UI thread
        // since drops may arrive from another thread.
        if (!isMyTurn) {
          if (getActivity() == null) {
            return;
          }
          getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (!isAdded() || getActivity() == null) {
                return;
              }
              target.setTile(dropped);
              showToast(getString(R.string.toast_warning_not_your_turn));
            }
          });
          return;
        }

        GameUtils.showNotification(R.raw.tas_atma);
        // At least one pending rack tile must remain before placing on the table.
        if (!TileUtils.hasPendingTiles(handTiles)) {
          target.setTile(dropped);
          showToast(getString(R.string.toast_warning_at_least_one_tile));
          return;
        }

        // Placement is refused until the player's groups have been sent or opened.
        boolean allowPlacement = sendGroupsIfReady();
        if (!allowPlacement) {
          if (getActivity() == null) {
            return;
          }
          getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (!isAdded() || getActivity() == null) {
                return;
              }
              target.setTile(dropped);
              showToast(getString(R.string.toast_warning_cannot_add_before_open));
            }
          });
          return;
        }

        // Putting the last discarded tile on the table turns auto-sit off.
        if (lastDiscardedTile != null && dropped != null && dropped.getEffectiveValue() == lastDiscardedTile.getEffectiveValue() && dropped.getEffectiveColor().equals(lastDiscardedTile.getEffectiveColor())) {
          autoSitEnabled = false;
        }

        if (dropped != null && dropped.isOkeyMatch()) {
          int groupIndex = -1;

          if (dropped.getGroupTiles() != null && dropped.getGroupTiles().size() > 0) {
            // The group index comes from the source's tile when it belongs to one of the
            // referenced groups; otherwise the first reference is used.
            if (source.getTile() == null && dropped.getGroupTiles().get(0) != null) {
              groupIndex = dropped.getGroupTiles().get(0).tileIndex;
            } else {
              boolean okeyOnTable = false;
              for (int i = 0; i < dropped.getGroupTiles().size(); i++) {
                if (dropped.getGroupTiles().get(i).tileIndex == source.getTile().sortIndex) {
                  okeyOnTable = true;
                }
              }
              groupIndex = okeyOnTable ? source.getTile().sortIndex : dropped.getGroupTiles().get(0).tileIndex;
            }
          }

          if (groupIndex == -1) {
            target.setTile(dropped);
          } else {
            boolean added = false;
            // Index is range-checked against the shared group list before adding; no matching
            // group means the tile goes back.
            if (GameState.getInstance().groupTiles != null && groupIndex < GameState.getInstance().groupTiles.size() && groupIndex >= 0) {
              for (int i = 0; i < GameState.getInstance().groupTiles.size(); i++) {
                if (groupIndex == i && GameState.getInstance().groupTiles.get(i) != null && GameState.getInstance().groupTiles.get(i).tiles != null) {
                  TileUtils.updateTileFromGroup(dropped, GameState.getInstance().groupTiles.get(i));
                  GameState.getInstance().groupTiles.get(i).tiles.add(dropped);
                  added = true;
                }
              }
            }

            if (added) {
              // Group highlights are reset before the action is sent, and the tile keeps its group
              // index as sortIndex.
              resetGroupTiles();
              dropped.sortIndex = groupIndex;
              sendTileAction(dropped);
              lastPlacedTile = dropped;
            } else {
              target.setTile(dropped);
            }
          }
        } else if (dropped != null && dropped.hasOriginSlot()) {
          moveTileToTable(dropped, target);
        } else {
          ArrayList<TileRef> referencedTiles = dropped != null ? dropped.getGroupTiles() : null;
          if (referencedTiles != null && referencedTiles.size() > 0) {
            int targetIndex = referencedTiles.get(0).tileIndex;
            TileUtils.AddSide side = referencedTiles.get(0).stateType;
            Tile sourceTile = source.getTile();
            if (sourceTile != null) {
              for (int i = 0; i < referencedTiles.size(); i++) {
                // When several references exist, the one matching the source tile wins; later
                // matches override earlier ones.
                if (sourceTile.sortIndex == referencedTiles.get(i).tileIndex) {
                  targetIndex = referencedTiles.get(i).tileIndex;
                  side = referencedTiles.get(i).stateType;
                }
              }
            }

            boolean placed = false;
            if (GameState.getInstance().groupTiles != null && targetIndex < GameState.getInstance().groupTiles.size() && targetIndex >= 0) {
              for (int i = 0; i < GameState.getInstance().groupTiles.size(); i++) {
                if (targetIndex == GameState.getInstance().groupTiles.get(i).tiles.get(0).sortIndex) {
                  // LEFT_ADD puts the tile at the head of the group, RIGHT_ADD at the tail; any
                  // other side leaves it unplaced.
                  if (side == TileUtils.AddSide.LEFT_ADD) {
                    dropped.sortIndex = targetIndex;
                    GameState.getInstance().groupTiles.get(i).tiles.add(0, dropped);
                    placed = true;
                  } else if (side == TileUtils.AddSide.RIGHT_ADD) {
                    dropped.sortIndex = targetIndex;
                    GameState.getInstance().groupTiles.get(i).tiles.add(dropped);
                    placed = true;
                  }
                }
              }
            }

            if (placed) {
              resetGroupTiles();
              sendTileAction(dropped);
              lastPlacedTile = dropped;
            } else {
              target.setTile(dropped);
            }
          } else if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                if (!isAdded() || getActivity() == null) {
                  return;
                }
                target.setTile(dropped);
              }
            });
          }
        }
        confirmButton.setSelected(false);
        break;

      case DOUBLE_TABLE:
        if (!sendGroupsIfReady()) {
          if (getActivity() == null) {
            return;
          }
          getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (!isAdded() || getActivity() == null) {
                return;
              }
              target.setTile(dropped);
              showToast(getString(R.string.toast_warning_cannot_add_before_open));
            }
          });
          return;
        }

        if (dropped != null && dropped.hasOriginSlot()) {
          GameUtils.showNotification(R.raw.tas_atma);
          TileIndex index = dropped.getOriginSlot();
          int groupIndex = TileUtils.findGroupIndexOfTile(index);
          dropped.setOriginSlot(null);
          dropped.setGroupTiles(null);
          dropped.sortIndex = groupIndex;

          // Double-table cell index: slot 2, column 3, row 1 gives 1*14 + 6 + 1 = 21.
          int pos = (index.slot - 1) * 2 * 7 + index.column * 2 + index.row;
          Tile existingTile = discardTiles.get(pos).getTile();
          if (existingTile == null || handTiles == null || discardTiles == null) {
            return;
          }

          // The displaced okey goes into the last empty rack cell; a full rack means no swap and
          // no message.
          int emptySlot = TileUtils.findLastEmptyIndex(handTiles);
          if (emptySlot != -1) {
            handTiles.get(emptySlot).setTile(existingTile);
            discardTiles.get(pos).setTile(dropped);
            try {
              ServerMessages.sendSwapRealOkey(GameState.getInstance().currentTable.tableId, translateSeat(Direction.SOUTH), existingTile.toTileValues(), dropped.toTileValues(), groupIndex);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
        break;

      default:
        break;
    }
  }

  /**
   * Puts a tile back into the table cell it came from, moves the tile already there to the rack
   * and reports the swap.
   */
  private void moveTileToTable(Tile dropped, TileView target) {
    TileIndex origin = dropped.getOriginSlot();
    int groupIndex = TileUtils.findGroupIndexOfTile(origin);
    dropped.setOriginSlot(null);
    dropped.setGroupTiles(null);
    dropped.sortIndex = groupIndex;

    Tile displacedTile = null;
    if (origin.zone == TileLocation.GROUP_TABLE) {
      // Group-table cell index: column 3, row 1 with cellCount 2 gives 7.
      int pos = origin.column * cellCount + origin.row;
      displacedTile = groupTableTiles.get(pos).getTile();
      groupTableTiles.get(pos).setTile(dropped);
      groupTableTiles.get(pos).deselect();
    } else if (origin.zone == TileLocation.DOUBLE_TABLE) {
      // Example: slot 2, column 3, row 1 gives 14 + 6 + 1 = 21.
      int pos = (origin.slot - 1) * 2 * 7 + origin.column * 2 + origin.row;
      displacedTile = discardTiles.get(pos).getTile();
      discardTiles.get(pos).setTile(dropped);
      discardTiles.get(pos).deselect();
    } else {
      target.setTile(dropped);
    }

    if (displacedTile != null) {
      TileUtils.replaceTileInGroup(groupIndex, displacedTile, dropped);
      int freeSlot = TileUtils.findLastEmptyIndex(handTiles);
      if (freeSlot != -1) {
        handTiles.get(freeSlot).setTile(displacedTile);
        if (groupIndex != -1) {
          // The swap is sent only when the origin cell belongs to a known group.
          ServerMessages.sendSwapRealOkey(GameState.getInstance().currentTable.tableId, translateSeat(Direction.SOUTH), displacedTile.toTileValues(), dropped.toTileValues(), groupIndex);
        }
        refreshOkeyState();
      }
    }
  }

  /**
   * Clears the rack and lays its tiles out again in the given sort mode; skipped while
   * syncRackTiles is running.
   */
  private void rearrangeRack(int mode) {
    try {
      if (syncingRack) {
        return;
      }

      if (DragController.busy) {
        gameEngine.release();
      }

      ArrayList<TileValues> currentTiles = new ArrayList<>();
      for (TileView tileView : handTiles) {
        if (tileView.getTile() != null) {
          currentTiles.add(tileView.getTile().toTileValues());
        }
        tileView.setTile(null);
      }

      applySortedTiles(currentTiles, mode);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // The sort buttons are enabled again even if rearranging failed.
      diziCift.setClickable(true);
      diziOrder.setClickable(true);
    }
  }

  /**
   * The i-th sorted tile goes into the i-th rack cell; tiles numbered -1 or 0 are skipped and
   * leave their cell empty.
   */
  private void applySortedTiles(ArrayList<TileValues> tiles, int mode) {
    if (tiles != null) {
      tiles = sortTiles(tiles, mode);
    }

    if (tiles != null) {
      int count = tiles.size();
      for (int i = 0; i < count; i++) {
        if (tiles.get(i) != null && handTiles != null && i < handTiles.size() && handTiles.get(i) != null && tiles.get(i).getNumber() != -1 && tiles.get(i).getNumber() != 0) {
          this.handTiles.get(i).setTile(new Tile(tiles.get(i)));
        }
      }
    }

    updateCounters();
    refreshOkeyState();
  }

  // Groups tiles by color, then returns them plainly sorted (mode 0) or arranged (modes 1 and 2)
  private static ArrayList<TileValues> sortTiles(ArrayList<TileValues> tiles, int mode) {
    ArrayList<TileValues> reds = new ArrayList<>();
    ArrayList<TileValues> greens = new ArrayList<>();
    ArrayList<TileValues> blues = new ArrayList<>();
    ArrayList<TileValues> yellows = new ArrayList<>();
    ArrayList<TileValues> blacks = new ArrayList<>();
    int tileCount = tiles.size();

    for (int i = 0; i < tileCount; i++) {
      TileValues tile = tiles.get(i);
      if (tile.isOkey()) {
        tile.setOkey(true);
      } else {
        tile.setOkey(false);
      }
      switch (tile.getColor()) {
        case 0:
          reds.add(tile);
          break;
        case 1:
          yellows.add(tile);
          break;
        case 2:
          blues.add(tile);
          break;
        case 3:
          blacks.add(tile);
          break;
        case 4:
          greens.add(tile);
          break;
      }
    }

    Collections.sort(reds);
    Collections.sort(greens);
    Collections.sort(blues);
    Collections.sort(yellows);
    Collections.sort(blacks);

    // Plain order is red, blue, black, yellow, green, which differs from the order the lists are
    // passed to the arranger.
    ArrayList<TileValues> sortedTiles = new ArrayList<>();
    for (int i = 0; i < reds.size(); i++) {
      sortedTiles.add(reds.get(i));
    }
    for (int i = 0; i < blues.size(); i++) {
      sortedTiles.add(blues.get(i));
    }
    for (int i = 0; i < blacks.size(); i++) {
      sortedTiles.add(blacks.get(i));
    }
    for (int i = 0; i < yellows.size(); i++) {
      sortedTiles.add(yellows.get(i));
    }
    for (int i = 0; i < greens.size(); i++) {
      sortedTiles.add(greens.get(i));
    }

    HandArranger gameArranger = new HandArranger();
    // The arranger works on all rack cells: 14 columns by 2 rows gives 28.
    gameArranger.setSlotCount(rackColumns * rackRows);
    if (mode == 0) {
      return sortedTiles;
    }
    if (mode == 1) {
      return gameArranger.improveArrangement(reds, yellows, blues, blacks, greens);
    }
    // Any mode other than 0, 1 or 2 falls back to the plain sorted order.
    return mode == 2 ? gameArranger.arrangeTiles(reds, yellows, blues, blacks, greens) : sortedTiles;
  }

    public void openDouble(View view) {
        if (view.isSelected()) {
            if (selectedTile == null && !hasTakenTile) {
                showToast(getString(com.lorneto.canak101okey.R.string.toast_warning_cannot_open_before_get_tile));
            } else {
                resetPendingSelection();
                TileUtils.updateTileTypes(handTiles, false);
                // Tile types are recomputed without grouping first so the double count reflects
                // the raw hand, then recomputed with grouping before the real pairs are taken.
                int i = TileUtils.findDoubles(handTiles).size();
                // The first branch is empty on purpose: opening doubles is allowed straight
                // through when doubles were already opened this hand or canLeave is false;
                // otherwise a toast is shown if a group open blocks it or the double count reaches
                // ciftLimit, and the method stops only when neither holds.
                if (doublesOpened || !canLeave) {
                } else if (groupsOpened || i >= ciftLimit) {
                    showToast(getString(com.lorneto.canak101okey.R.string.toast_warning_cannot_open_because_of_nobody_open_double));
                } else {
                    return;
                }
                if (!TileUtils.hasUngroupedTiles(handTiles)) {
                    showToast(getString(com.lorneto.canak101okey.R.string.toast_warning_at_least_one_tile));
                } else {
                    TileUtils.updateTileTypes(handTiles, true);
                    // Remembers the bottom count at the moment of opening so later selection logic
                    // starts from this position.
                    lastSelectedIndex = bottomCount;
                    ArrayList<GroupTiles> ciftList = TileUtils.findDoubles(handTiles);
                    // While autoSitEnabled is set, a tile taken from the discard pile must be used
                    // in the opened pairs; opening without it is refused.
                    if (lastDiscardedTile != null && !TileUtils.containsTile(ciftList, lastDiscardedTile) && autoSitEnabled) {
                        showToast(getString(com.lorneto.canak101okey.R.string.toast_warning_not_used_to_handout));
                    } else {
                        GameUtils.showNotification(com.lorneto.canak101okey.R.raw.tas_atma);
                        for (int pairIndex = 0; pairIndex < ciftList.size(); pairIndex++) {
                            placeDoubleGroup(ciftList.get(pairIndex), true);
                        }
                        // Using the discarded tile in a pair fulfils the obligation, so the flag
                        // is cleared.
                        if (lastDiscardedTile != null && TileUtils.containsTile(ciftList, lastDiscardedTile)) {
                            autoSitEnabled = false;
                        }
                        // Tiles marked DOUBLE have moved to the table, so their hand slots are
                        // emptied; other tiles stay.
                        int c = handTiles.size();
                        for (int slot = 0; slot < c; slot++) {
                            Tile t = handTiles.get(slot).getTile();
                            if (t != null && t.moveState == GroupState.DOUBLE) handTiles.get(slot).setTile(null);
                        }
                        // A second opening after the first one was confirmed goes to the server at
                        // once as added pairs; a first opening is only staged until the confirm
                        // button is pressed.
                        if ((doublesOpened || groupsOpened) && !canLeave) {
                            sendGroupsIfReady();
                            sendGroupsToServer(ciftList);
                            groupListV = ciftList;
                        } else {
                            // Staging the first opening: the lists are kept so cancelOpen can
                            // return the tiles, and doublesOpened now blocks opening groups
                            // in the same hand.
                            canLeave = false;
                            doubleGroups = ciftList;
                            groupListS = ciftList;
                            doublesOpened = true;
                            confirmButton.setSelected(true);
                        }
                        view.setSelected(false);
                        boardLayout.invalidate();
                        updateCounters();
                    }
                }
            }
        }
    }

    /**
     * Opens sets and runs from the hand. It is refused once doubles were opened, and before a tile
     * is drawn or taken from the discard pile.
     */
    public void openGroup(View openGroupButton) {
        if (openGroupButton.isSelected()) {
            if (doublesOpened) {
                showToast(getString(com.lorneto.canak101okey.R.string.toast_warning_cannot_open_group_double));
            } else if (selectedTile == null && !hasTakenTile) {
                showToast(getString(com.lorneto.canak101okey.R.string.toast_warning_cannot_open_before_get_tile));
            } else {
                resetPendingSelection();
                TileUtils.updateTileTypes(handTiles, false);
                int sum = TileUtils.sumTileValues(handTiles);
                // Allowed when groups were already opened, when canSwap is false, or when the hand
                // value reaches groupOpenLimit and no doubles are open.
                if (groupsOpened || !canSwap || (!doublesOpened && sum >= groupOpenLimit)) {
                    if (!TileUtils.hasUnplacedTiles(handTiles)) {
                        showToast(getString(com.lorneto.canak101okey.R.string.toast_warning_at_least_one_tile));
                    } else {
                        // Records whose turn it was when the groups were laid, for later
                        // comparison with currentSide.
                        groupTurnSnapshot = currentSide;
                        ArrayList<GroupTiles> groups = TileUtils.findGroups(handTiles);
                        if (lastDiscardedTile != null && !TileUtils.containsTile(groups, lastDiscardedTile) && autoSitEnabled) {
                            showToast(getString(com.lorneto.canak101okey.R.string.toast_warning_not_used_to_handout));
                        } else {
                            GameUtils.showNotification(com.lorneto.canak101okey.R.raw.tas_atma);
                            placeGroupsOnTable(groups, true);
                            if (lastDiscardedTile != null && TileUtils.containsTile(groups, lastDiscardedTile)) {
                                autoSitEnabled = false;
                            }
                            // Only tiles placed in a group leave the hand; IDLE tiles and tiles
                            // already counted as DOUBLE keep their slots.
                            for (int i = 0, c = handTiles.size(); i < c; i++) {
                                Tile tile = handTiles.get(i).getTile();
                                if (tile != null && tile.moveState != GroupState.DOUBLE && tile.moveState != GroupState.IDLE)
                                    handTiles.get(i).setTile(null);
                            }
                            boardLayout.postInvalidate();
                            // Same rule as for doubles: later additions are sent immediately, a
                            // first opening is staged for confirmation.
                            if ((doublesOpened || groupsOpened) && !canSwap) {
                                sendGroupsIfReady();
                                sendGroupsToServer(groups);
                                groupListU = groups;
                            } else {
                                canSwap = false;
                                groupListM = groups;
                                groupListR = groups;
                                groupsOpened = true;
                                confirmButton.setSelected(true);
                            }
                            openGroupButton.setSelected(false);
                            updateCounters();
                        }
                    }
                } else {
                    showToast(getString(com.lorneto.canak101okey.R.string.toast_warning_cannot_open_because_of_nobody_open_group));
                }
            }
        }
    }

    /**
     * A null view means a call from code, which always cancels; a button press cancels only while
     * the button is selected.
     */
    public void cancelOpen(View view) {
        if (view == null || view.isSelected()) {
            // Returns the taken discard first; giveBackSouth does nothing once anything is staged,
            // so the order matters.
            giveBackSouth();
            if (groupListM != null) {
                applyTileGroups(groupListM, true);
                updateHandOutFlag(groupListM, lastDiscardedTile);
                groupListM = null;
                // The open flag is reset only when canCancel allows it; otherwise the player still
                // counts as opened.
                if (canCancel) groupsOpened = false;
            }
            if (doubleGroups != null) {
                applyTileGroups(doubleGroups, false);
                updateHandOutFlag(doubleGroups, lastDiscardedTile);
                doubleGroups = null;
                if (canCancel) doublesOpened = false;
            }
            // The confirm button stays active while a taken tile is still held.
            if (selectedTile == null) confirmButton.setSelected(false);
            refreshOkeyState();
            updateCounters();
        }
    }

    /**
     * Returns a tile taken from the discard pile to the south seat, animates it back, and tells
     * the server. It runs only when no groups or doubles are staged and no refresh is pending.
     */
    private void giveBackSouth() {
        if (selectedTile != null && !refreshPending && groupListM == null && doubleGroups == null) {
            TileView view = TileUtils.findViewByValues(handTiles, selectedTile.toTileValues());
            if (view != null) animateTileMove(false, view, incomingTileView, true, true);
            ServerMessages.sendGiveBackSouth(translateSeat(Direction.SOUTH), selectedTile.toTileValues());
            setSelectedTile(null, false, null);
            autoSitEnabled = false;
            lastDiscardedTile = null;
        }
    }

    /**
     * The duty to use the discarded tile stays on only if the returned groups contained it.
     */
    private void updateHandOutFlag(ArrayList<GroupTiles> groups, Tile tile) {
        autoSitEnabled = lastDiscardedTile != null && TileUtils.containsTile(groups, tile);
    }

    /**
     * A hand already opened on the server clears canLeave for doubles or canSwap for groups, the
     * same flags a local opening clears.
     */
    public void resetOpenFlags(TableStatuItem.UserPlayingData data) {
        if (data.handOut) {
            if (data.handOutDouble) canLeave = false;
            else canSwap = false;
        }
    }

    /**
     * The message is posted to the UI thread and dropped if the fragment is detached by then.
     */
    public void showToast(final String message) {
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded() && getActivity() != null)
                        SplashActivity.getInstance().addMessage(message);
                }
            });
    }

    /**
     * Returns true only when no popup was open to close, so the caller may leave the screen.
     */
    public boolean closePopupOrAllowLeave() {
        boolean isCloseApp = false;
        if (firstPopup != null && firstPopup.getVisibility() == View.VISIBLE) {
            firstPopup.setVisibility(View.GONE);
        } else if (okeyVipChat != null && okeyVipChat.getVisibility() == View.VISIBLE) {
            okeyVipChat.setVisibility(View.GONE);
        } else {
            isCloseApp = true;
        }
        return isCloseApp;
    }

    public void showScoreChange(final int oldMoney, final int newMoney) {
        // The difference is held as a long; a zero change only refreshes the header without
        // animating.
        final long scroe = newMoney - oldMoney;
        if (scroe == 0) {
            try {
                updateHeaderMoney();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The check runs again inside the runnable because the fragment may be
                    // detached before it runs.
                    if (isAdded() && isVisible() && instance != null && !getActivity().isFinishing() && moneyText != null) {
                        int[] coordinates = new int[]{0, 0};
                        int[] coordinatesTarget = new int[]{0, 0};
                        final TextView textView = new TextView(SplashActivity.getInstance());
                        textView.setTextColor(Color.parseColor("#FFDE00"));
                        textView.setShadowLayer(1, 3, 3, Color.parseColor("#000000"));
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimensionPixelSize(com.lorneto.canak101okey.R.dimen.text_size_10));
                        textView.setText(GameUtils.formatMoneyText(scroe));

                        // the text starts at the bottom centre of the screen
                        int width = 0;
                        try {
                            // getSize needs API level 13; older devices use the deprecated
                            // getWidth and getHeight.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                                Point size = new Point();
                                getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                                width = size.x;
                                int height = size.y;
                                coordinates[0] = width / 2;
                                coordinates[1] = height;
                            } else {
                                Display display = getActivity().getWindowManager().getDefaultDisplay();
                                width = display.getWidth();
                                int height = display.getHeight();
                                coordinates[0] = width / 2;
                                coordinates[1] = height;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            coordinates[0] = width / 2;
                            coordinates[1] = 0;
                        }
                        moneyText.getLocationOnScreen(coordinatesTarget);
                        centerFrame.addView(textView);
                        ViewHelper.setTranslationX(textView, coordinates[0]);
                        ViewHelper.setTranslationY(textView, coordinates[1]);

                        // The X animator is 10 ms longer than the Y one, so its end listener runs
                        // after both moves are done.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(textView, "translationX", coordinatesTarget[0]);
                        animator.setDuration(1510L);
                        animator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // The header icon is toggled at the start and toggled back 1.5 s
                                // after the count-up, so the calls must stay paired.
                                toggleHeader(menuIcon);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                centerFrame.removeView(textView);
                                // The amount counts up from oldMoney to newMoney in 1 s only after
                                // the text reaches the money field.
                                animateMoneyCount(oldMoney, newMoney);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        toggleHeader(menuIcon);
                                    }
                                }, 1500);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        animator.start();

                        animator = ObjectAnimator.ofFloat(textView, "translationY", coordinatesTarget[1]);
                        animator.setDuration(1500L);
                        animator.start();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void animateMoneyCount(final int old_money, final int new_money) {
        if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    try {
                        ValueAnimator valueAnimator = ValueAnimator.ofInt(old_money, new_money);
                        valueAnimator.setDuration(1000L);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                // Each frame checks again whether the view still exists, since the
                                // animation can outlive the fragment.
                                if (isAdded() && isVisible() && instance != null && !getActivity().isFinishing() && moneyText != null) {
                                    int val = (Integer) animation.getAnimatedValue();
                                    moneyText.setText(GameUtils.formatMoneyText((long) val));
                                }
                            }
                        });
                        valueAnimator.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void refreshMoney() {
        try {
            if (SplashActivity.getInstance() != null)
                SplashActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // The update is posted once more so it runs after pending UI work; the
                            // money value comes from the user data loaded at startup.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded() && moneyText != null) {
                                        moneyText.setText(GameUtils.formatMoneyText(InitialTask.initialData.data.userInfo.getMoney()));
                                    }
                                }
                            });

                        } catch (Exception e) {
                            moneyText.setText("");

                        }

                    }
                });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPhotoClicked(View view) {
        // Profile taps do nothing while the table entry (the sit-down view) is showing.
        if (drawButton.getVisibility() == View.VISIBLE) return;

        PlayerItem playerItem = null;
        switch (view.getId()) {
            case R.id.tableBottomUserPhoto:
                // The bottom seat is only looked up when its player view is visible, so an empty
                // bottom seat shows no profile.
                if (bottomPlayer.getVisibility() == View.VISIBLE)
                    playerItem = getPlayerAtSeat(Direction.SOUTH);
                break;
            case R.id.tableLeftUserPhoto:
                playerItem = getPlayerAtSeat(Direction.WEST);
                break;
            case R.id.tableRightUserPhoto:
                playerItem = getPlayerAtSeat(Direction.EAST);
                break;
            case R.id.tableTopUserPhoto:
                playerItem = getPlayerAtSeat(Direction.NORTH);
                break;
        }

        // Bot players have no profile, so tapping a bot photo does nothing.
        if (playerItem != null && !playerItem.isItBot())
            showPlayerProfile(playerItem);
    }

    public void showProfilePopup(ProfileItem profileItem, final ArrayList<ChatItem> chatItems) {
        // The complaint dialog needs the initial data loaded; without it only an error toast is
        // shown.
        if (InitialTask.initialData != null && InitialTask.initialData.data != null) {
            new ComplaintDialog2(profileItem, getActivity(), new PopupListener() {
                    @Override
                    public void onShown() {
                        super.onShown();
                    }
                    @Override
                    public void onDismissed(DialogInterface dialog) {
                        super.onDismissed(dialog);
                    }
                }, chatItems).show();
        } else
            showToast("Bir hata oluştu. Lütfen daha sonra tekrar deneyiniz.");
    }

    public void onScoreClicked() {
        FlurryAgent.logEvent("Oyun Sayfasi Score Butonuna Basildi");
        if (!GameState.getInstance().currentTable.isTableSinglePlay) {
            showTablePopup();
        } else {
            showToast(getString(R.string.toast_single_game));
        }
    }

    /**
     * The botSit buttons set tookBotSeat before sitting, the sitTable buttons leave it as it was; an
     * unmatched id passes a null seat to initGameSession.
     */
    public void onSitClicked(View view) {
        Direction seat = null;

        switch (view.getId()) {
            case R.id.botSitTop:
                seat = Direction.NORTH;
                tookBotSeat = true;
                break;
            case R.id.botSitLeft:
                seat = Direction.WEST;
                tookBotSeat = true;
                break;
            case R.id.botSitRight:
                seat = Direction.EAST;
                tookBotSeat = true;
                break;
            case R.id.botSitBottom:
                seat = Direction.SOUTH;
                tookBotSeat = true;
                break;
            case R.id.sitTableTop:
                seat = Direction.NORTH;
                break;
            case R.id.sitTableLeft:
                seat = Direction.WEST;
                break;
            case R.id.sitTableRight:
                seat = Direction.EAST;
                break;
            case R.id.sitTableBottom:
                seat = Direction.SOUTH;
                break;
        }
        initGameSession(seat, tookBotSeat);
    }

    /**
     * A spectator always leaves straight away; only a seated player with no bot at the table,
     * tookBotSeat, inputEnabled and isSeated in the right state, and the count info hidden, is asked to
     * confirm first.
     */
    public void onBackPressed() {
        FlurryAgent.logEvent("Oyun Sayfasi Masadan Kalk- Geri Butonuna Basildi");
        if (asAudience) {
            leaveGame(false);
        } else {
            if (inputEnabled) {
                if (!hasBotPlayer() && !tookBotSeat) {
                    if (isSeated && countInfoLayout.getVisibility() != View.VISIBLE) {
                        new WarningPopup(getActivity(), new PopupListener() {
                            @Override
                            public void onResult(boolean status) {
                                super.onResult(status);
                                // The popup result can arrive after the fragment is detached, so
                                // leaving is skipped then.
                                if (isAdded()) {
                                    if (status) leaveGame(false);
                                }
                            }
                        }, getString(R.string.popup_warning_left_table), getString(R.string.popup_warning_sure)).show();
                    } else {
                        leaveGame(false);
                    }
                } else {
                    leaveGame(false);
                }
            } else {
                leaveGame(false);
            }
        }
    }

    /**
     * Undoes the last t.size() tile groups: removes their tiles from the table or discard area,
     * returns them to the hand, drops the same number of entries from the end of tableGroups, and
     * restores the saved counter.
     */
    private void applyTileGroups(ArrayList<GroupTiles> t, boolean write) {
        if (write) {
            TileUtils.clearLastTiles(groupTableTiles, t.size());
        } else {
            TileUtils.clearLastTilesWithNeighbors(discardTiles, t.size());
        }
        TileUtils.restoreGroups(handTiles, t);
        // Each pass removes the last entry, so tableGroups must hold at least t.size() groups or
        // remove(-1) throws.
        for (int i = 0; i < t.size(); i++) {
            GameState.getInstance().groupTiles.remove(GameState.getInstance().groupTiles.size() - 1);
        }
        if (write) {
            currentSide = groupTurnSnapshot;
        } else {
            bottomCount = lastSelectedIndex;
        }
    }

    /**
     * Sends each group in its own message, one per group, rather than all groups in one request.
     */
    private void sendGroupsToServer(ArrayList<GroupTiles> controlPer) {
        int tableId = GameState.getInstance().currentTable.tableId;
        // The local player is always drawn at SOUTH, so the seat is translated to the server's
        // seat before sending.
        Direction seat = translateSeat(Direction.SOUTH);
        for (int i = 0; i < controlPer.size(); i++) {
            ArrayList<GroupTiles> per = new ArrayList<>();
            per.add(controlPer.get(i));
            ServerMessages.sendAddNewPerAfterOpen(tableId, seat, groupsToString(per));
            per.clear();
        }
    }

    private void sendTileAction(Tile tile) {
        // The okey state is refreshed before the tile key is built and sent.
        refreshOkeyState();
        ServerMessages.sendAddCardToPer(GameState.getInstance().currentTable.tableId, translateSeat(Direction.SOUTH), buildTileKey(tile));
    }

    public void toggleHeader(View view) {
        // Taps are dropped while a slide is running; see SelectionAnimationListener.
        if (animating) {
            return;
        }

        int height = resources.getDimensionPixelSize(R.dimen.table_header_height);

        // A selected toggle slides the header up by its full height (0 to -height over 300 ms);
        // otherwise it slides back down to 0.
        if (view.isSelected()) {
            AnimationUtils2.animate(animatedView, AnimationUtils2.AnimationType.Y, 0, -height, 300, new DecelerateInterpolator(), new SelectionAnimationListener(view));
        } else {
            AnimationUtils2.animate(animatedView, AnimationUtils2.AnimationType.Y, -height, 0, 300, new DecelerateInterpolator(), new SelectionAnimationListener(view));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("tablegrid", "OYNA ON RESUME");
        Adjust.onResume();
        FlurryAgent.logEvent("Oyun Sayfasi Acildi");
        // The socket listener is re-attached on every resume, so server messages reach this
        // fragment again after it returns to the front.
        SocketManager.getInstance().setListener(serverClient);
        // Both delayed tasks run 100 ms later and check isAdded first, because the fragment may be
        // gone by then.
        if (openTable) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded() && getActivity() != null) {
                        gameSession = new SeatOrder(Direction.SOUTH); // sendSitATable seats the opener at SOUTH
                        sendSitATable();
                        ServerMessages.sendStartGame("dummy");
                    }
                }
            }, 100);
        }

        centerFrame.requestFocus();

        // The flag is cleared before posting so the sit is restored only once, not on every
        // resume.
        if (fromQuickPlay) {
            fromQuickPlay = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded() && getActivity() != null) {
                        try {
                            initTableInfo();
                            SitATableItem sitATable = new SitATableItem(GameSession.tableId, Direction.fromValue(GameSession.side), InitialTask.initialData.data.userInfo.fuid, false);
                            // The seat order is built from the saved side before resetTableAndSide
                            // clears it, so this order of steps must be kept.
                            gameSession = new SeatOrder(Direction.fromValue(GameSession.side));
                            GameSession.resetTableAndSide();

                            onSitATable(sitATable);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isAdded() && getActivity() != null)
                                            Toast.makeText(getActivity(), "Bir hata oluştu. Lütfen daha sonra tekrar deneyiniz.", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                            leaveGame(false);
                        }
                    }
                }
            }, 100);
        }
        // Round state is reset and made inactive on every resume, whatever branch ran above.
        RoundState.reset();
        RoundState.setActive(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        SplashActivity.getInstance().hideProgress();
        dismissPopups();
    }

    /**
     * The rating bar is shown if no rating was ever saved (-1) or if the last one is more than one
     * calendar month old; for example, a rating saved on the 15th shows again after the 15th of
     * the next month.
     */
    private void checkRatingDue() {
        long rateTime = SplashActivity.getInstance().preferences.getLong("GAME_RATING");
        if (rateTime != -1) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(rateTime);
            c.add(Calendar.MONTH, 1);

            Calendar now = Calendar.getInstance();
            if (now.getTimeInMillis() > c.getTimeInMillis())
                setupRatingBar();
        } else {
            setupRatingBar();
        }
    }

    private void setupRatingBar() {
        setRatingVisible(true);
        final ArrayList<GameRate> highRates = new ArrayList<GameRate>();
        final ArrayList<GameRate> lowRates = new ArrayList<GameRate>();
        highRates.add(new GameRate("Sohbet", "sohbet"));
        highRates.add(new GameRate("Eğlenceli", "sohbet"));
        highRates.add(new GameRate("Uzun Süre", "uzun_zaman"));
        highRates.add(new GameRate("Arkadaşlarım", "arkadas"));
        lowRates.add(new GameRate("Şirket", "sirket"));
        lowRates.add(new GameRate("Hile", "hile"));
        lowRates.add(new GameRate("Kazanamadım", "kazanamama"));
        lowRates.add(new GameRate("Küfür", "kufur"));
        lowRates.add(new GameRate("Diğer", "diger"));
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(final RatingBar ratingBar, final float rating, boolean fromUser) {
                ratingBar.setIsIndicator(true);
                // The bar is locked at once so a second change can't send again; the one-second
                // delay lets the chosen stars show before the bar changes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Ratings of 3 or less get the low-rating reasons, 7 or more the high
                        // ones, and those in between are sent with no follow-up question.
                        if (rating <= 3) {
                            submitRating(rating, lowRates);
                        } else if (rating >= 7) {
                            submitRating(rating, highRates);
                        } else {
                            submitRating(rating, null);
                        }
                    }
                }, 1000);
            }
        });
    }

    private void submitRating(final float rating, final ArrayList<GameRate> rateOptions) {
        ratingProgressBar.setVisibility(View.VISIBLE);
        topLayout.setVisibility(View.GONE);
        rateReasonLayout.setVisibility(View.GONE);

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("fuid", InitialTask.initialData.data.userInfo.fuid);
        hashMap.put("rate", String.valueOf(rating));

        GameUtils.sendPostRequestWithCallback("http://app-ratings.example/rating.php", hashMap, new GameUtils.ResponseCallback() {
            @Override
            public void onSuccess(final String response) {
                // The callback can arrive after the fragment is detached, so it is checked both
                // here and again on the UI thread.
                if (!isAdded() || getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded() || getActivity() == null) return;
                        // The rating time is saved only when the server replies exactly
                        // "&status=done" after trimming; any other reply hides the bar and the
                        // user is asked again next time.
                        if (response.trim().equals("&status=done")) {
                            Calendar c = Calendar.getInstance();
                            SplashActivity.getInstance().preferences.saveLong("GAME_RATING", c.getTimeInMillis());
                            // A null options list means no follow-up question, so the bar closes
                            // right after a successful send.
                            if (rateOptions == null) {
                                setRatingVisible(false);
                            } else {
                                if (rating <= 3) {
                                    statusText.setText(getResources().getString(R.string.giving_why_rate_no));
                                } else if (rating >= 7) {
                                    statusText.setText(getResources().getString(R.string.giving_why_rate));
                                }
                                ratingProgressBar.setVisibility(View.GONE);
                                topLayout.setVisibility(View.GONE);
                                rateReasonLayout.setVisibility(View.VISIBLE);
                                View.OnClickListener onClickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The reason sent is the tag of the tapped radio button,
                                        // which holds the GameRate id.
                                        HashMap<String, String> hashMap = new HashMap<String, String>();
                                        hashMap.put("fuid", InitialTask.initialData.data.userInfo.fuid);
                                        hashMap.put("fBack", String.valueOf(v.getTag()));
                                        GameUtils.sendPostRequestWithCallback("http://app-ratings.example/rating.php", hashMap, null);
                                        setRatingVisible(false);
                                    }
                                };
                                for (GameRate r : rateOptions) {
                                    RadioButton radio = new RadioButton(SplashActivity.getInstance());
                                    radio.setGravity(Gravity.CENTER);
                                    // An empty StateListDrawable hides the default radio circle;
                                    // the custom drawable on the left is shown instead.
                                    radio.setButtonDrawable(new StateListDrawable());
                                    radio.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.canakradiobtn), null, null, null);
                                    radio.setCompoundDrawablePadding(getContext().getResources().getDimensionPixelSize(R.dimen._5sdp));
                                    radio.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen._10sdp));
                                    radio.setText(r.getTxt());
                                    radio.setTag(r.getId());
                                    radio.setTextColor(Color.parseColor("#FFFFFF"));
                                    radio.setOnClickListener(onClickListener);

                                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                                    params.gravity = Gravity.CENTER;
                                    optionGroup.addView(radio, params);
                                }
                            }
                        } else {
                            setRatingVisible(false);
                        }
                    }
                });
            }

            @Override
            public void onError(String error) {
                if (!isAdded() || getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded() || getActivity() == null) return;
                        setRatingVisible(false);
                    }
                });
            }
        });
    }

    private void setRatingVisible(boolean show) {
        if (show) {
            // On SDK 11 and below the bar is moved by its top margin and not animated; above 11 it
            // slides over 800 ms between -60sdp and 0.
            if (MynetApplication.sdkVersion > 11) {
                ObjectAnimator camposition = ObjectAnimator.ofFloat(frameContainer, "translationY", getResources().getDimension(R.dimen._minus60sdp), 0);
                camposition.setDuration(800);
                camposition.start();
            } else {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameContainer.getLayoutParams();
                params.topMargin = 0;
                frameContainer.setLayoutParams(params);
            }
            frameContainer.setVisibility(View.VISIBLE);
        } else {
            if (MynetApplication.sdkVersion > 11) {
                ObjectAnimator camposition = ObjectAnimator.ofFloat(frameContainer, "translationY", 0, getResources().getDimension(R.dimen._minus60sdp));
                camposition.setDuration(800);
                camposition.start();

                // Hiding waits for the slide-up to end, so the frame stays visible while it moves.
                camposition.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        frameContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            } else {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameContainer.getLayoutParams();
                params.topMargin = (int) getResources().getDimension(R.dimen._minus60sdp);
                frameContainer.setLayoutParams(params);

                frameContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // When newTableRequested is set, leaving the game starts another quick play: through the table
        // fragment if there is one, otherwise after 300 ms through the room fragment or a fresh
        // quick play.
        if (newTableRequested) {
            Fragment_Table table = (Fragment_Table) SplashActivity.getInstance().findFragment("TABLE_FRAGMENT");
            if (table != null) {
                table.setAutoQuickPlay(true);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Fragment_Room room = (Fragment_Room) SplashActivity.getInstance().findFragment("ROOM_FRAGMENT");
                        if (room != null) {
                            room.roomEntryPending = true;
                            GameSession.startLoading();
                        } else {
                            SplashActivity.getInstance().startQuickPlay();
                        }
                    }
                }, 300);
            }
        }

        SplashActivity.getInstance().hideLoading();
        ImageLoader.getInstance().clearMemoryCache();

        // The static instance is cleared here, so SelectionAnimationListener must not fire after
        // detach or it will hit a null instance.
        instance = null;

        dismissPopups();

        SplashActivity.cancelBonusTimer();

        boolean rog = SplashActivity.getInstance().preferences.getBoolean("returnOfGame");
        int whenOpen = SplashActivity.getInstance().preferences.getInt("WhenOpenCampain");

        Log.v("whenOpenCampain", String.valueOf(whenOpen));

        // The return-of-game popup shows on every third detach (counts 0, 3, 6, ...) when the
        // preference is on; the count goes up on every detach either way.
        if (rog && whenOpen % 3 == 0) {
            new PopupCross(SplashActivity.getInstance(), PopupCross.PopupCrossMode.ReturnOfGame).show();
        }

        whenOpen++;
        SplashActivity.getInstance().preferences.saveInt("WhenOpenCampain", whenOpen);
    }

    /**
     * Popups are dismissed on the UI thread; this does nothing if the fragment has no activity.
     */
    private void dismissPopups() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (playerProfilePopup != null && playerProfilePopup.isShowing()) {
                        playerProfilePopup.hide();
                    }
                    if (gamePopup != null && gamePopup.isShowing())
                        gamePopup.hide();
                    if (actionPopup != null && actionPopup.isShowing())
                        actionPopup.hide();
                    if (alertPopup != null && alertPopup.isShowing())
                        alertPopup.dismiss();
                    if (messagePopup != null && messagePopup.isShowing()) {
                        messagePopup.hide();
                    }
                    if (closablePopup != null && closablePopup.isShowing())
                        closablePopup.hide();
                    if (confirmPopup != null && confirmPopup.isShowing())
                        confirmPopup.dismiss();
                    disposeLoaders();
                }
            });
        }
    }

    private void disposeLoaders() {
        try {
            // Both dialogs are dismissed and cleared only when both are set; if just one is set,
            // it is left alone.
            if (canakToolTip != null && timeBonusToolTip != null) {
                canakToolTip.dismiss();
                timeBonusToolTip.dismiss();
                canakToolTip = null;
                timeBonusToolTip = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class ChatAdapter extends ArrayAdapter<ChatItem> {
        private LayoutInflater inflater;

        ChatAdapter(Context context, int LTOTextViewResourceId, ArrayList<ChatItem> LTOs) {
            super(context, LTOTextViewResourceId, LTOs);
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The count comes from the chatMessages field, not the list given to the adapter, so
            // that field is what controls the rows.
            return chatMessages != null ? chatMessages.size() : 0;
        }

        @Override
        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = inflater.inflate(com.lorneto.canak101okey.R.layout.item_vip_chat_list_message, parent, false);
            } else {
                view = convertView;
            }
            View rightMessage = view.findViewById(R.id.vipRightMessage);
            View leftMessage = view.findViewById(R.id.vipLeftMessage);
            // Messages from this user use the left bubble and others the right, and the unused
            // bubble is hidden because views are reused.
            if (chatMessages.get(position).fromMe) {
                CustomFontTextView leftText = (CustomFontTextView) view.findViewById(R.id.leftMessageText);
                leftText.setText(chatMessages.get(position).message);
                rightMessage.setVisibility(View.GONE);
                leftMessage.setVisibility(View.VISIBLE);
            } else {
                CustomFontTextView rightText = (CustomFontTextView) view.findViewById(R.id.rightMessageText);
                rightText.setText(chatMessages.get(position).message);
                rightMessage.setVisibility(View.VISIBLE);
                leftMessage.setVisibility(View.GONE);
            }
            return view;
        }
    }

    private class VipChatAdapter extends ArrayAdapter<VipChatItem> {
        int selectedPosition = -1;
        private LayoutInflater inflater;


        VipChatAdapter(Context context, int LTOTextViewResourceId, ArrayList<VipChatItem> LTOs) {
            super(context, LTOTextViewResourceId, LTOs);
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // As in ChatAdapter, the row count follows vipChats rather than the adapter's own
            // list.
            return vipChats != null ? vipChats.size() : 0;
        }

        @Override
        @NonNull
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = inflater.inflate(com.lorneto.canak101okey.R.layout.item_vip_chat_list_user, parent, false);
            } else {
                view = convertView;
            }
            ImageView userImage = (ImageView) view.findViewById(R.id.vipChatUserImage);
            // A blocked sender's photo is not loaded; a block icon is shown in its place.
            if (!GameUtils.isUserBlocked(getActivity(), vipChats.get(position).senderId)) {
                photoLoader.displayImage(GameUtils.getFacebookPictureUrl(vipChats.get(position).senderId, true), userImage);
                userImage.setBackgroundResource(0);
            } else {
                userImage.setImageResource(com.lorneto.canak101okey.R.drawable.user_block);
                userImage.setBackgroundResource(com.lorneto.canak101okey.R.drawable.guest_icon);
            }
            CustomFontTextView userName = (CustomFontTextView) view.findViewById(R.id.vipChatUserName);
            userName.setText(vipChats.get(position).senderName);
            ImageView vipChatUserSelectedBackground = (ImageView) view.findViewById(R.id.vipChatUserSelectedBackground);
            ImageView vipChatUserBackground = (ImageView) view.findViewById(R.id.vipChatUserBackground);
            if (vipChats.get(position).isSelected) {
                vipChatUserSelectedBackground.setVisibility(View.VISIBLE);
                vipChatUserBackground.setVisibility(View.GONE);
            } else {
                vipChatUserSelectedBackground.setVisibility(View.GONE);
                vipChatUserBackground.setVisibility(View.VISIBLE);
            }
            ImageView vipChatDeleteUser = (ImageView) view.findViewById(R.id.vipChatDeleteUser);
            // The row position is stored as a tag on the delete icon so one shared listener knows
            // which item to remove.
            vipChatDeleteUser.setTag(position);
            vipChatDeleteUser.setOnClickListener(deleteClickListener);
            return view;
        }

        private View.OnClickListener deleteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = Integer.parseInt(v.getTag().toString());
                // The position is checked because the tag may be stale after earlier deletions.
                if (vipChats.size() > position && position >= 0) {
                    vipChats.remove(position);
                }

                notifyDataSetChanged();
            }
        };
    }

    /**
     * Records the profile panel's state in its tag and moves the matching seat button: margin 0
     * when active, or a negative offset to push it off screen.
     */
    private class TableProfileAnimationListener implements Animation.AnimationListener {

        private View view;
        private boolean activated = true;

        TableProfileAnimationListener(View v, boolean activated) {
            this.view = v;
            this.activated = activated;

        }

        @Override
        public void onAnimationStart(Animation animation) {
            view.setTag(AnimationState.ANIMATING);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            AnimationState newState;
            // A tag cleared during the animation is treated as active whatever was asked.
            if ((AnimationState) view.getTag() != null) {
                if (activated) newState = AnimationState.ACTIVED;
                else newState = AnimationState.DEACTIVED;
            } else {
                newState = AnimationState.ACTIVED;
            }
            view.setTag(newState);
            view.clearAnimation();
            RelativeLayout.LayoutParams params;
            int margin;
            switch (view.getId()) {
                case R.id.tableProfileTop:
                    params = (RelativeLayout.LayoutParams) leftSeatButton.getLayoutParams();
                    if (newState == AnimationState.ACTIVED) margin = 0;
                    else margin = -northOffset;
                    params.topMargin = margin;
                    leftSeatButton.setLayoutParams(params);
                    break;

                case R.id.tableProfileLeft:
                    params = (RelativeLayout.LayoutParams) botSeatButton.getLayoutParams();
                    if (newState == AnimationState.ACTIVED) margin = 0;
                    else margin = -leftMarginLimit;
                    params.leftMargin = margin;
                    botSeatButton.setLayoutParams(params);
                    break;
            }
            updateActionPanel();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * A failed audience join (JOIN_AN_AUDIENCE with no table): popups are closed and the tiles
     * cleared before the game is left.
     */
    private void leaveTableView() {
        dismissPopups();
        clearTileViews();
    }

    /**
     * Zeroes the hand-total digits; updateCounters sets them again from the rack.
     */
    private void resetCounters() {
        hundredsDigit = 0;
        tensDigit = 0;
        onesDigit = 0;
    }

    /**
     * Clears the selection and group marks of the rack tiles before an opening recomputes them.
     */
    private void resetPendingSelection() {
        for (int i = 0; i < handTiles.size(); i++) {
            handTiles.get(i).deselect();
            Tile tile = handTiles.get(i).getTile();
            if (tile != null) {
                tile.moveState = GroupState.IDLE;
            }
        }
    }

    /**
     * Recomputes the okeys' real values on the rack and where each rack tile can be added.
     */
    private void refreshOkeyState() {
        updateRealOkValues();
        checkUnsortedGroups();
    }

    /**
     * A discard finishes the hand only when no other tile is left on the rack.
     */
    private boolean isFinishDisabled() {
        return !isRackEmpty();
    }

    /**
     * After a finishing discard the rack stays locked until the server's hand-over arrives.
     */
    private void declareFinish(Direction seat) {
        inputEnabled = false;
        stopTimer(toDisplaySeat(seat));
    }

    /**
     * COUNT_DOWN: the value before the game starts is shown in the count-info panel; "-1" hides it.
     */
    private void updateCountDown(String value) {
        tableInfoVisible = !"-1".equals(value);
        updateTableInfo(value);
    }

}
