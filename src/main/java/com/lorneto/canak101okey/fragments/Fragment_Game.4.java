package com.lorneto.canak101okey.fragments;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.flurry.android.FlurryAgent;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.customviews.CountDownView;
import com.lorneto.canak101okey.customviews.CustomFontTextView;
import com.lorneto.canak101okey.game.Direction;
import com.lorneto.canak101okey.game.SeatOrder;
import com.lorneto.canak101okey.game.tile.TileView;
import com.lorneto.canak101okey.game.tile.Tile;
import com.lorneto.canak101okey.game.tile.TileRef;
import com.lorneto.canak101okey.game.tile.TileUtils;
import com.lorneto.canak101okey.models.ChatItem;
import com.lorneto.canak101okey.models.GroupTiles;
import com.lorneto.canak101okey.models.PlayerItem;
import com.lorneto.canak101okey.models.StartGameItem;
import com.lorneto.canak101okey.models.TableInfoItem;
import com.lorneto.canak101okey.models.UserActionItem;
import com.lorneto.canak101okey.popup.TableChatDialog;
import com.lorneto.canak101okey.popup.CreateTableDialog;
import com.lorneto.canak101okey.popup.HandDrawPopup;
import com.lorneto.canak101okey.popup.InviteToTablePopup;
import com.lorneto.canak101okey.popup.PopupListener;
import com.lorneto.canak101okey.popup.OthersProfilePopup;
import com.lorneto.canak101okey.popup.ScorePopup;
import com.lorneto.canak101okey.sqllite.PrivateChatHistory;
import com.lorneto.canak101okey.sqllite.PrivateChatList;
import com.lorneto.canak101okey.utility.AnimationState;
import com.lorneto.canak101okey.utility.AnimationUtils2;
import com.lorneto.canak101okey.utility.GameConstants;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.GameUtils;
import com.lorneto.canak101okey.utility.MessageQueue;
import com.lorneto.canak101okey.socket.ServerMessages;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class Fragment_Game extends Fragment_Base {
    private int northOffset;
    private int leftMarginLimit;
    private int eastOffset;

    private Tile lastDiscardedTile;
    private RelativeLayout actionPanel;
    private LinearLayout bottomLayout;

    private TextView statusText;
    private CustomFontTextView bottomInfoText;
    private CountDownView countDownView;

    private ArrayList<TileView> handTiles;
    private ArrayList<TileView> discardTiles;
    private ArrayList<TileView> groupTableTiles;
    private TileView eastDiscardTile;
    private TileView eastAltTile;
    private TileView leftTile;
    private TileView okeyTile;
    private TileView centerTile;
    private TileView selectedTile2;

    private ImageView indicator1;
    private ImageView eastDealerIcon;
    private ImageView indicator3;
    private ImageView bottomDealerIcon;

    private boolean canOpenHand3;
    private boolean canOpenHandByCount;
    private Direction activeSide;
    private int bottomCount;
    private int emptyPileCount;
    private boolean canCancel;
    private boolean canOpenHand;
    private boolean canLeave;
    private boolean canSwap;
    private boolean isMyTurn;
    private boolean autoSitEnabled;

    private CreateTableDialog gamePopup;
    private ScorePopup actionPopup;
    private HandDrawPopup gameMenuPopup;
    private InviteToTablePopup closablePopup;
    private OthersProfilePopup profilePopup2;

    private CountDownView countDownO;
    private CountDownView countDownN;
    private CountDownView countDownP;
    private CountDownView countDownM;

    private int currentSide;
    private int lastDrawSource;
    private int lastSelectedIndex;
    private boolean flagCh;

    private SeatOrder gameSession;
    private TableInfoItem tableInfo;
    private StartGameItem pendingStartGame;

    private View eastContainer;
    private View leftSeatButton;
    private View botSeatButton;
    private View inviteView;

    private View slotViewX;
    private ImageView avatarImage;
    private CustomFontTextView headerUserNameText;

    private ImageView chatButton;
    private ImageView confirmButton;
    private ImageView handOutDouble;

    private TableChatDialog confirmPopup;
    private ArrayList<ChatItem> chatMessages;
    private GameCallback chatAdapter;

    private ArrayList<String> comingFuids;
    private ArrayList<GroupTiles> groupListM;
    private ArrayList<GroupTiles> doubleGroups;
    private ArrayList<GroupTiles> groupListR;
    private ArrayList<GroupTiles> groupListS;
    private ArrayList<GroupTiles> groupListU;
    private ArrayList<GroupTiles> groupListV;
    private ArrayList<ChatItem> chatHistory;

    private boolean canDiscard;
    private ImageView autoPlaceAdditionals;
    private ImageLoader imageLoader2;
    private Tile lastPlacedTile;
    private Tile selectedTile;
    private int groupTurnSnapshot;
    private boolean asAudience;

    private UserActionItem pendingUserAction;
    private boolean flagAf;
    private boolean flagDb;
    private boolean flagDd;
    private boolean flagDe;
    private boolean canDiscard2;
    private final String cacheKey;

    int index;
    private boolean flagAc;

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
                    } else {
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
                    countDownN.start(duration);
                    slotViewX.setSelected(true);
                } else {
                    if (countDownView.getVisibility() != View.VISIBLE) {
                        countDownView.setVisibility(View.VISIBLE);
                    }
                    countDownView.start(duration);
                }
                break;
            case NORTH:
                countDownM.start(duration);
                leftSeatButton.setSelected(true);
                break;
            case EAST:
                countDownP.start(duration);
                eastContainer.setSelected(true);
                break;
            case WEST:
                countDownO.start(duration);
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
                    countDownN.shortenTo(GameConstants.minTimeout);
                } else {
                    countDownView.shortenTo(GameConstants.minTimeout);
                }
                break;
            case NORTH:
                countDownM.shortenTo(GameConstants.minTimeout);
                break;
            case EAST:
                countDownP.shortenTo(GameConstants.minTimeout);
                break;
            case WEST:
                countDownO.shortenTo(GameConstants.minTimeout);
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
                    countDownN.resume();
                } else {
                    countDownView.resume();
                }
                break;
            case NORTH:
                countDownM.resume();
                break;
            case EAST:
                countDownP.resume();
                break;
            case WEST:
                countDownO.resume();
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
                    countDownN.pause();
                } else {
                    countDownView.pause();
                }
                break;
            case NORTH:
                countDownM.pause();
                break;
            case EAST:
                countDownP.pause();
                break;
            case WEST:
                countDownO.pause();
                break;
            default:
                break;
        }
    }

    private void resetAllTimers() {
        countDownM.reset();
        countDownN.reset();
        countDownO.reset();
        countDownP.reset();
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
        if (selectedTile2 != null && selectedTile2.getTile() != null) {
            selectedTile2.getTile().movable = flag;
        }
    }

    private void enableInput() {
        canDiscard2 = true;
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
        canDiscard2 = false;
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
        return canDiscard2;
    }

    private void addPlayer(PlayerItem player) {
        if (player != null) {
            removePlayerById(player.userId);
        }
        if (GameState.getInstance().seatedPlayers == null) {
            GameState.getInstance().seatedPlayers = new ArrayList<>();
        }
        GameState.getInstance().seatedPlayers.add(player);
        if (GameState.getInstance().seatedPlayers.size() >= 4) {
            enableInput();
        } else {
            disableInput();
        }
        if (confirmPopup != null) {
            confirmPopup.notifyPlayersChanged();
        }
    }

    private void removePlayerAtSide(Direction side) {
        if (GameState.getInstance().seatedPlayers == null) {
            return;
        }
        for (int i = 0; i < GameState.getInstance().seatedPlayers.size(); i++) {
            if (GameState.getInstance().seatedPlayers.get(i).side == side) {
                GameState.getInstance().seatedPlayers.remove(i);
            }
        }
        if (GameState.getInstance().seatedPlayers.size() >= 4) {
            enableInput();
        } else {
            disableInput();
        }
    }

    private void removePlayerById(String userId) {
        if (GameState.getInstance().playerList != null) {
            for (int i = 0; i < GameState.getInstance().playerList.size(); i++) {
                if (GameState.getInstance().playerList.get(i).userId.equals(userId)) {
                    GameState.getInstance().playerList.remove(i);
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
        if (profilePopup2 != null && profilePopup2.isShowing()) {
            profilePopup2.hide();
        }
        profilePopup2 = new OthersProfilePopup(this, new PopupListener() {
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
        }, chatHistory);
        ServerMessages.sendGetProfileDetails(player.userId);
        profilePopup2.setProfile(null);
        profilePopup2.show();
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

    // Shows the sliding panel while animating and toggles the view's selected state when done.
    private class ToggleAnimationListener implements Animation.AnimationListener {
        private View toggledView;

        ToggleAnimationListener(View toggledView) {
            this.toggledView = toggledView;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (toggledView.isSelected()) {
                Fragment_Game.instance.slidingPanel.setVisibility(View.GONE);
            }
            toggledView.setSelected(!toggledView.isSelected());
            Fragment_Game.instance.isPanelAnimating = false;
            Fragment_Game.instance.slidingContent.clearAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            Fragment_Game.instance.slidingPanel.setVisibility(View.VISIBLE);
            Fragment_Game.instance.isPanelAnimating = true;
        }
    }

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

        private PendingAction(int code) {
            this.code = code;
        }

        public static PendingAction fromCode(int code) {
            for (PendingAction action : PendingAction.values()) {
                if (action.code == code) {
                    return action;
                }
            }
            return NONE;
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
        canOpenHand = false;
        flagCh = false;
        isMyTurn = false;
        canDiscard = true;
        flagAf = false;

        selectedTile = null;
        pendingUserAction = null;
        pendingStartGame = null;
        tableInfo = null;
        canOpenHandByCount = false;
        canOpenHand3 = false;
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
        indicator1.setVisibility(View.INVISIBLE);
        eastDealerIcon.setVisibility(View.INVISIBLE);
        indicator3.setVisibility(View.INVISIBLE);
        bottomDealerIcon.setVisibility(View.INVISIBLE);
    }

    private void clearTileViews() {
        clearHandTiles(true);
        if (selectedTile2 != null) {
            selectedTile2.setTile(null);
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
        if (flagDe) {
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
        GameState.getInstance().sittingInfo = null;
        GameState.getInstance().seatedPlayers = null;
        GameState.getInstance().playerList = null;
        GameState.getInstance().lastTurnData = null;
        GameState.getInstance().pendingSwap = null;
        GameState.getInstance().chatRoom = null;

        flagDd = false;
        flagDe = false;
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
        inviteView.setVisibility(View.GONE);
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
        // flagAc guards against handling a new tap while one is being processed
        if (!flagAc) {
            return;
        }
        flagAc = false;
        if (inviteView.getVisibility() == View.VISIBLE) {
            return;
        }
        AnimationState state = (AnimationState) view.getTag();
        if (state == null) {
            state = AnimationState.DEACTIVED;
        }
        view.setTag(state);

        if (state == AnimationState.ANIMATING) {
            flagAc = true;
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
        flagAc = true;
    }

}
