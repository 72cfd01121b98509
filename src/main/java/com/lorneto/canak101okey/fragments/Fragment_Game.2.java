package com.lorneto.canak101okey.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.flurry.android.FlurryAgent;
import com.lorneto.canak101okey.MynetApplication;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.customviews.CountDownView;
import com.lorneto.canak101okey.customviews.CustomDialog;
import com.lorneto.canak101okey.customviews.CustomFontTextView;
import com.lorneto.canak101okey.customviews.MynetTextView;
import com.lorneto.canak101okey.game.DragController;
import com.lorneto.canak101okey.game.Direction;
import com.lorneto.canak101okey.game.RoundState;
import com.lorneto.canak101okey.game.SeatOrder;
import com.lorneto.canak101okey.game.tile.Tile;
import com.lorneto.canak101okey.game.tile.TileView;
import com.lorneto.canak101okey.models.ChatItem;
import com.lorneto.canak101okey.models.InitialDataItem;
import com.lorneto.canak101okey.models.PlayerItem;
import com.lorneto.canak101okey.models.RoundCountItem;
import com.lorneto.canak101okey.models.SitATableItem;
import com.lorneto.canak101okey.models.TableStatuItem;
import com.lorneto.canak101okey.models.TileValues;
import com.lorneto.canak101okey.models.UserActionType;
import com.lorneto.canak101okey.models.WithPartnerItem;
import com.lorneto.canak101okey.popup.CreateTableDialog;
import com.lorneto.canak101okey.popup.PopupListener;
import com.lorneto.canak101okey.popup.ScorePopup;
import com.lorneto.canak101okey.popup.WarningPopup;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.MessageQueue;
import com.lorneto.canak101okey.utility.GameUtils;
import com.lorneto.canak101okey.utility.ToolTipHelper;
import com.lorneto.canak101okey.utility.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Fragment_Game extends Fragment_Base {

    private SeatOrder gameSession;
    private TextView statusText, statusText2, statusText3;
    private DragController gameEngine;
    private CustomFontTextView potText, tableBetText, moneyText, groupLimitText, ciftLimitText;
    private RelativeLayout boardLayout;
    public RelativeLayout timeBonusLayout;
    private CustomDialog canakToolTip, timeBonusToolTip;
    private FrameLayout centerFrame, hintFrame, frameContainer;
    private ViewGroup contentLayout;
    private MynetTextView hintText;
    public TextView timeBonusText;
    private LinearLayout bottomLayout, topLayout, secondBottomLayout;
    private CreateTableDialog gamePopup;
    private ScorePopup actionPopup;
    private WarningPopup alertPopup;
    private Handler handler;
    private ArrayList<ChatItem> chatItems;
    private ArrayList<ChatItem> chatMessages;
    private HashMap<String, String> playerNames;
    private ArrayList<TileView> handTiles, groupTableTiles, discardTiles;
    private ImageView backgroundImage, bottomBanner, avatarImage, statusImage, secondAvatarImage, roundsIndicator;
    private ProgressBar progressBar;
    private MessageQueue timerHelper;
    int index;
    int gameMode;
    private boolean pendingTableOpen, dialogDismissed, gameReady, newTableRequested, fromQuickPlay, openTableFromLobby, openTable;
    private boolean asAudience, canCancel, canOpenHand3, canOpenHandByCount;
    private View ciftIndicator, groupLimitHolder;
    private CountDownView countDownView;
    private int groupOpenLimit, ciftLimit;
    private ImageLoader imageLoader;
    private Tile selectedTile;
    private Resources resources;
    Resources activityResources;
    private static Fragment_Game instance;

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

        playerNames = buildPlayerNames();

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
                                    gamePopup.dismiss();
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
                GameState.getInstance().rounds = GameState.getInstance().currentTable.tableWatcher.rounds;

                GameState.getInstance().okeyBelow = GameState.getInstance().currentTable.tableWatcher.okeyBelow;

                // A new list is built so that later changes to the local center pile do not alter
                // the watcher's list.
                if (GameState.getInstance().currentTable.tableWatcher.tilesOnCenter != null)
                    GameState.getInstance().tilesOnCenter = new ArrayList<>(GameState.getInstance().currentTable.tableWatcher.tilesOnCenter);
                else
                    GameState.getInstance().tilesOnCenter = null;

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
                                if (getActivity() != null && GameState.getInstance().tilesOnCenter != null)
                                    updatePendingTiles(GameState.getInstance().tilesOnCenter.size());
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
                // A hand already laid out cannot be cancelled. A double opening enables opening by
                // count, and any other opening enables the three-group opening.
                if (handInfo.handOut) {
                    canCancel = false;
                    if (handInfo.handOutDouble)
                        canOpenHandByCount = true;
                    else
                        canOpenHand3 = true;
                } else {
                    canCancel = true;
                    canOpenHandByCount = false;
                    canOpenHand3 = false;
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
            roundsIndicator.setVisibility(View.GONE);
        else if (roundsIndicator.getVisibility() != View.VISIBLE)
            roundsIndicator.setVisibility(View.VISIBLE);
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
            return gameSession.toActualSeat(seat);
        return seat;
    }

    /**
     * Converts a server seat to its position on screen. It is the reverse of translateSeat under
     * the same conditions.
     */
    private Direction toDisplaySeat(Direction seat) {
        if (!asAudience && gameSession != null)
            return gameSession.toRelativeSeat(seat);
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
                centerTile.setDrawn(true);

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
                gamePopup.dismiss();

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
        // The score popup is created once and reused. On later calls it only gets the current
        // activity.
        if (actionPopup == null) {
            actionPopup = new ScorePopup(getActivity());
        } else {
            actionPopup.setActivity(getActivity());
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

    private void refreshMoney() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        if (getActivity() != null) {
                            final InitialDataItem.InitialData.UserInfo info = InitialTask.initialData.data.userInfo;
                            moneyText.setText(GameUtils.formatMoneyText(info.money));
                            if (GameUtils.isVipActive()) {
                                avatarImage.setVisibility(View.VISIBLE);
                            } else {
                                avatarImage.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Toggles the selected state of a view when its animation ends,
     * showing the overlay while the animation runs.
     */
    private class SelectionAnimationListener implements Animation.AnimationListener {
        private View view;

        SelectionAnimationListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            instance.animatedOverlay.setVisibility(View.VISIBLE);
            instance.animating = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The overlay is hidden only when the view was selected before the toggle, so the
            // overlay stays up after a selecting animation.
            if (view.isSelected()) {
                instance.animatedOverlay.setVisibility(View.GONE);
            }

            view.setSelected(!view.isSelected());
            instance.animating = false;
            // The animation is cleared on the shared animatedView, not on the view this listener
            // holds.
            instance.animatedView.clearAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Codes run from 0 to 7, with NONE as -1.
     */
    private enum PendingAction {
        NONE(-1), SEND_USER_ACTION(0), COULDNT_OPEN_HAND(1), ADD_CARD_TO_PER(2),
        ADD_NEW_PER_AFTER_OPEN(3), SWAP_OKEY(4), OPEN_HAND_IMMEDIATELY(5), GIVE_BACK_SOUTH(6), TILE_NOT_BELONGS_TO_HAND(7);

        private int code;

        PendingAction(int targetCode) {
            code = targetCode;
        }

        // Falls back to NONE for unknown codes
        public static PendingAction fromCode(int code) {
            // Linear search over all values. Unknown codes give NONE.
            for (PendingAction value : values()) {
                if (value.code == code) {
                    return value;
                }
            }

            return NONE;
        }
    }

}
