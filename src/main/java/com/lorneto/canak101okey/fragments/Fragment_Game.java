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
import com.lorneto.canak101okey.utility.session.SessionHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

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
    private ImageView statusImage2;
    private ImageView drawButton;
    private TileView selectedTile2;
    private LinearLayout bottomLayout2;
    private LinearLayout bottomLayout;
    private LinearLayout sideLayout;
    private ImageView backgroundImage;
    private RelativeLayout countInfoLayout;
    private CustomFontTextView bottomInfoText;
    private CountDownView countDownView;
    private View sitDownView;
    private OthersProfilePopup profilePopup2;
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
    private ImageLoader imageLoader2 = ImageLoader.getInstance();
    private boolean ready = true;
    private boolean dialogDismissed = false;
    private boolean isSeated = false;
    private boolean roundActive = false;
    private boolean canDiscard = true;
    private boolean canDiscard2 = false;
    private Tile selectedTile = null;
    private boolean canOpenHand = false;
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
    private ArrayList<GroupTiles> openingGroups = null;
    private ArrayList<GroupTiles> doubleGroups = null;
    private boolean canCancel = true;
    private boolean canOpenHand3 = false;
    private boolean canOpenHandByCount = false;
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
    private boolean canOpenHand2 = true;
    private boolean deckEmpty = false;
    private int lastDrawSource = 0;
    private boolean ignoreRestart = false;
    private boolean exitRequested = false;
    private boolean resumed = false;
    private CustomDialog canakToolTip = null;
    private CustomDialog dialogViewN = null;
    private TileView eastDiscardTile;
    private TileView eastAltTile;
    private TileView leftTile;
    private TileView okeyTile;
    private TileView centerTile;
    private RelativeLayout goingTileHolder;
    private FrameLayout centerFrame;
    int index = 0;
    int pageIndex = 0;
    int gameMode = 0;
    public SessionHelper sessionHelper = null;
    private boolean released = false;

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
            Fragment_Game.instance.animatedOverlay.setVisibility(0);
            Fragment_Game.instance.animating = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Checked before the toggle below, so the overlay hides only when a selected view is
            // becoming unselected.
            if (this.view.isSelected()) {
                Fragment_Game.instance.animatedOverlay.setVisibility(8);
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
            final Tile tile2 = tile;
            final TileView tileView = to;
            // The drop is applied only on the player's own turn. Counters refresh 250 ms later in
            // every case, so they read the rack after the drop has settled.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (Fragment_Game.this.isMyTurn) {
                        Fragment_Game.this.handleTileDrop(fromView, tile2, tileView);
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
            if (com.lorneto.canak101okey.game.tile.TileUtils.isViewAtPoint(Fragment_Game.this.selectedTile2, loc)) return Fragment_Game.this.selectedTile2;
            if (com.lorneto.canak101okey.game.tile.TileUtils.isViewAtPoint(Fragment_Game.this.leftTile, loc)) return Fragment_Game.this.leftTile;
            if (com.lorneto.canak101okey.game.tile.TileUtils.isViewAtPoint(Fragment_Game.this.eastAltTile, loc)) return Fragment_Game.this.eastAltTile;
            if (com.lorneto.canak101okey.game.tile.TileUtils.isViewAtPoint(Fragment_Game.this.okeyTile, loc)) return Fragment_Game.this.okeyTile;
            if (com.lorneto.canak101okey.game.tile.TileUtils.isViewAtPoint(Fragment_Game.this.centerTile, loc)) return Fragment_Game.this.centerTile;
            for (int i = 0; i < Fragment_Game.this.handTiles.size(); i++) {
                if (com.lorneto.canak101okey.game.tile.TileUtils.isViewAtPoint((View) Fragment_Game.this.handTiles.get(i), loc)) {
                    return (TileView) Fragment_Game.this.handTiles.get(i);
                }
            }
            // The countdown view overlaps the rack, so retry the rack below it
            if (com.lorneto.canak101okey.game.tile.TileUtils.isViewAtPoint(Fragment_Game.this.countDownView, loc)) {
                // Moves the point down by the countdown's height so a drop on the countdown lands
                // on the rack tile it covers. This changes the caller's array in place, and the
                // later group and discard checks use the shifted point.
                loc[1] = loc[1] + Fragment_Game.this.getResources().getDimensionPixelSize(R.dimen.okey_countdown_view_size);
                for (int i2 = 0; i2 < Fragment_Game.this.handTiles.size(); i2++) {
                    if (com.lorneto.canak101okey.game.tile.TileUtils.isViewAtPoint((View) Fragment_Game.this.handTiles.get(i2), loc)) {
                        return (TileView) Fragment_Game.this.handTiles.get(i2);
                    }
                }
            }
            for (int k = 0; k < Fragment_Game.this.groupTableTiles.size(); k++) {
                if (com.lorneto.canak101okey.game.tile.TileUtils.isViewAtPoint((View) Fragment_Game.this.groupTableTiles.get(k), loc)) {
                    return (TileView) Fragment_Game.this.groupTableTiles.get(k);
                }
            }
            for (int m = 0; m < Fragment_Game.this.discardTiles.size(); m++) {
                if (com.lorneto.canak101okey.game.tile.TileUtils.isViewAtPoint((View) Fragment_Game.this.discardTiles.get(m), loc)) {
                    return (TileView) Fragment_Game.this.discardTiles.get(m);
                }
            }
            return null;
        }

        @Override
        public int indexOfTile(TileView v) {
            return 0;
        }

        @Override
        public int indexOfLocation(int[] location) {
            return 0;
        }

        @Override
        public ArrayList<TileView> getTilesAt(int i, int j, int absJ) {
            return null;
        }

        // Shows its warnings as a side effect on every call, so any caller also produces toasts. A
        // drop is allowed only when canDiscard2 is set, it is the player's turn, a tile has been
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
            return Fragment_Game.this.canDiscard2 && Fragment_Game.this.isMyTurn && (Fragment_Game.this.selectedTile != null || Fragment_Game.this.hasTakenTile) && !Fragment_Game.this.autoSitEnabled;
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
        public TileRow onTileClickedToRow(TileView from) {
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
            updateMoneyDisplay();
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
                    GameState.getInstance().roomStatus = (RoomStatuInfo)ServerMessages.parseResponse(gameMessage).getItem();

                    if (GameState.getInstance().roomStatus != null) {
                        ServerMessages.sendJoinRoom(String.valueOf(GameState.getInstance().roomStatus.roomId));
                    }
                    break;
                case JOIN_AN_AUDIENCE:
                    // The table status is stored before the UI hop, so the posted runnable reads
                    // the newest value even when several messages arrive close together.
                    GameState.getInstance().tableStatus = (TableStatuItem)ServerMessages.parseResponse(gameMessage).getItem();

                    if (isAdded() && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded() && getActivity() != null) {
                                    if (GameState.getInstance().tableStatus == null) {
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
                        if (GameState.getInstance().tableStatus != null) {
                            ServerMessages.sendJoinTable(String.valueOf(GameState.getInstance().tableStatus.tableId));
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

                    if (profilePopup2 != null && isAdded() && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded() && getActivity() != null) {
                                    profilePopup2.setProfile(profile);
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

                                    if (actionPopup != null && actionPopup.isOpen()) {
                                        actionPopup.close();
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
                                    if (actionPopup != null && actionPopup.isOpen()) {
                                        actionPopup.close();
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
                        SplashActivity.getInstance().preferences.putInt("TIME_BONUS_LEVEL", currentTimeBonusIndex + 1);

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
                                    if (actionPopup != null && actionPopup.isOpen()) {
                                        actionPopup.close();
                                    }

                                    if (!isSeated && !asAudience) {
                                        showNewTablePopup();
                                    } else {
                                        clearHandTiles(false);

                                        applyTableInfo(tableInfo);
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
                                    // actionPopup is cleared after showScores so the next close
                                    // check does not act on the score popup.
                                    if (dealItem != null && dealItem.scores != null) {
                                        if (GameState.getInstance().scoreHistory == null) {
                                            GameState.getInstance().scoreHistory = new ArrayList<>();
                                        }
                                        GameState.getInstance().scoreHistory.add(dealItem.scores);

                                        showScores();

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
                                        if (sitDownView.getVisibility() == View.VISIBLE || asAudience) {
                                            updateTableView();
                                        }

                                        if (asAudience) {
                                            if (sitDownView.getVisibility() != View.VISIBLE) {
                                                layoutSeatViews();
                                            }

                                            sitDownView.setVisibility(View.VISIBLE);

                                            if (actionPopup != null && actionPopup.isOpen()) {
                                                actionPopup.close();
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
                                if (openingGroups == null && handItem != null && lastDrawSource == 0) {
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

                        handleTableChat(chatItem2);
                    }
                    break;

                default:
                    break;
            }
            }

            return true;
        }
    };

}
