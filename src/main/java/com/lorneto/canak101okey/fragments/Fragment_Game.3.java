package com.lorneto.canak101okey.fragments;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.customviews.CustomFontTextView;
import com.lorneto.canak101okey.customviews.RotatedTextView;
import com.lorneto.canak101okey.game.Direction;
import com.lorneto.canak101okey.game.tile.Tile;
import com.lorneto.canak101okey.game.tile.TileUtils;
import com.lorneto.canak101okey.game.tile.TileView;
import com.lorneto.canak101okey.models.InitialDataItem;
import com.lorneto.canak101okey.models.PlayerItem;
import com.lorneto.canak101okey.models.UserValue;
import com.lorneto.canak101okey.socket.ServerMessages;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.GameUtils;
import com.lorneto.canak101okey.utility.ImageOptions;
import com.lorneto.canak101okey.utility.SessionPreferences;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class Fragment_Game extends Fragment_Base {
    private TileView centerTile;
    private Tile selectedTile;
    private View slotViewX;
    private ProgressBar progressBar;
    private ImageLoader imageLoader2;
    private ArrayList<TileView> groupTableTiles;
    private ArrayList<TileView> handTiles;
    private boolean flagCh;
    private int groupOpenLimit;
    private int ciftLimit;
    private boolean flagDb;
    private boolean isMyTurn;
    private boolean canOpenHand;
    private boolean canCancel;
    private boolean canOpenHand3;
    private boolean canOpenHandByCount;
    private boolean canDiscard;
    private Direction activeSide;
    private View northWaitingView;
    private View botSeatButton;
    private View leftSeatButton;
    private View eastContainer;
    private View botSitTopButton;
    private View botSitLeftButton;
    private View bottomUserClickArea;
    private View bottomPlayer;
    private View animatedOverlay;
    private View middleTileCountsHolder;
    private CustomFontTextView headerUserNameText;
    private FrameLayout centerFrame;
    private ImageView bottomBanner;
    private CustomFontTextView bottomInfoText;
    private RelativeLayout northPenaltyLayout;
    private RelativeLayout eastPenaltyLayout;
    private RelativeLayout leftUserPenaltyView;
    private RelativeLayout bottomUserPenaltyView;
    private CustomFontTextView bottomUserPenaltyText;
    private RotatedTextView leftUserPenaltyText;
    private RotatedTextView eastPenaltyText;
    private CustomFontTextView labelJ;
    private CustomFontTextView moneyText;
    private ImageView avatarImage;
    private LinearLayout topLayout;
    private ImageView chatButton;
    private ImageView handOutDouble;
    private ImageView confirmButton;
    private CustomFontTextView labelD;
    private CustomFontTextView labelE;
    private CustomFontTextView firstDigitText;
    private CustomFontTextView countText;
    int index;
    int pageIndex;
    int gameMode;

    private enum ActionType {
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

        ActionType(int code) {
            this.code = code;
        }

        /**
         * Unknown codes map to NONE (-1) instead of throwing.
         */
        public static ActionType fromCode(int code) {
            for (ActionType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return NONE;
        }
    }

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
            // The selected flag is read before it is toggled, so the overlay is hidden when a
            // selected view finishes animating back to unselected.
            if (view.isSelected()) {
                instance.animatedOverlay.setVisibility(View.GONE);
            }
            view.setSelected(!view.isSelected());
            instance.animating = false;
            instance.animatedView.clearAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    private void resetBoard() {
        try {
            ImageView avatarView = (ImageView) animatedOverlay.findViewById(R.id.headerUserImage);
            SessionPreferences preferences = new SessionPreferences(SplashActivity.getInstance());
            String userId = preferences.getString2("fuId");
            if (GameUtils.isFacebookLinked(SplashActivity.getInstance())) {
                // The format string has no placeholder, so userId is not inserted into the
                // address.
                ImageLoader.getInstance().displayImage(String.format("http://graph.facebook.com/", userId), avatarView, ImageOptions.roundedImageOptions);
            } else if (GameUtils.isGooglePlusUser(SplashActivity.getInstance())) {
                if (InitialTask.initialData != null && InitialTask.initialData.data != null && InitialTask.initialData.data.userInfo != null && InitialTask.initialData.data.userInfo.getGooglePlusImage() != null) {
                    ImageLoader.getInstance().displayImage(String.format(InitialTask.initialData.data.userInfo.getGooglePlusImage(), userId), avatarView, ImageOptions.roundedImageOptions);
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
                    String str = Integer.toString(GameState.getInstance().currentTable.tableId) + "/";
                    if (GameState.getInstance().currentTable.isTablePaired) {
                        str =  str + this.getActivity().getResources().getString(R.string.okey_header_info_paired) + "/";
                    }
                    if (GameState.getInstance().currentTable.isTableIncreased) {
                        str =  str + this.getActivity().getResources().getString(R.string.okey_header_info_increased) + "/";
                    }
                    if (GameState.getInstance().currentTable.isTableAudienced) {
                        str =  str + this.getActivity().getResources().getString(R.string.okey_header_info_audienced) + "/";
                    }

                    if (GameState.getInstance().currentTable.isTableSinglePlay) {
                        str =  str + this.getActivity().getResources().getString(R.string.okey_header_info_singleplay);
                    } else {
                        str =  str + this.getActivity().getResources().getString(R.string.okey_header_info_not_singleplay);
                    }
                    // Each optional segment ends with "/". The single-play segments do not, so
                    // this trims a trailing slash only if one is left over.
                    if (str.substring(str.length() - 1, str.length()).equals("/")){
                        str = str.substring(0,str.length() - 1);
                    }
                    headerTable.setText(str);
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
                            imageLoader2.displayImage((isBot ? "http://games.example/img/robot.png" : GameUtils.getFacebookPictureUrl(playerItem.userId, true)), northUserPhoto);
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
                            imageLoader2.displayImage((isBot ? "http://games.example/img/robot.png" : GameUtils.getFacebookPictureUrl(playerItem.userId, true)), eastUserPhoto);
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
                            imageLoader2.displayImage((isBot ? "http://games.example/img/robot.png" : GameUtils.getFacebookPictureUrl(playerItem.userId, true)), westUserPhoto);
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
                                imageLoader2.displayImage((isBot ? "http://games.example/img/robot.png" : GameUtils.getFacebookPictureUrl(playerItem.userId, true)), bottomUserPhoto);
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
                    labelJ.setText(label);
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
                    userPenaltyText = labelJ.getText().toString();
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
        // Tile flagging is enabled on our turn only when isSouth is false, while flagCh records
        // isSouth. flagCh is left unchanged when it is not our turn.
        setTileFlag(isMyTurn && !isSouth);
        if (isMyTurn) {
            flagCh = isSouth;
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
            if (GameState.getInstance().middleTiles != null) {
                // The visible list is rebuilt only when enough middle tiles are known, so a
                // shorter list leaves the previous one in place while the counter still shows
                // visibleTiles.
                if (GameState.getInstance().middleTiles.size() >= visibleTiles) {
                    if (GameState.getInstance().visibleMiddleTiles != null) {
                        GameState.getInstance().visibleMiddleTiles.clear();
                    } else {
                        GameState.getInstance().visibleMiddleTiles = new ArrayList<>();
                    }
                    for (int i = 0; i < visibleTiles; i = i + 1) {
                        GameState.getInstance().visibleMiddleTiles.add(GameState.getInstance().middleTiles.get(i));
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
        this.canOpenHand = fromLie;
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
        index = 0;
        pageIndex = 0;
        gameMode = 0;
        resetCounters();
        TileUtils.updateTileTypes(handTiles, false);
        // The same hand is scored twice: this total, taken with updateTileTypes(..., false),
        // drives the digit labels, and the later count, taken after updateTileTypes(..., true),
        // feeds findDoubles; so the second updateTileTypes call must stay between the two.
        final int handTotal = TileUtils.sumTileValues(handTiles);
        // Split the hand total into hundreds, tens and ones digits
        if (handTotal <= 9) {
            gameMode = handTotal;
            pageIndex = 0;
            index = 0;
        } else if (handTotal > 9 && handTotal <= 99) {
            gameMode = handTotal % 10;
            pageIndex = handTotal / 10;
            index = 0;
        } else {
            gameMode = handTotal % 10;
            pageIndex = (handTotal / 10) % 10;
            // Above 999 this digit is not limited to 0-9; 1234 shows 12, 3 and 4.
            index = handTotal / 100;
        }
        TileUtils.updateTileTypes(handTiles, true);
        final int doubleCount = TileUtils.findDoubles(handTiles).size();
        // When canCancel is set, the hand total must reach groupOpenLimit, unless canOpenHand3 is
        // set, in which case any positive total is enough; otherwise any positive total counts.
        // Not being on turn always forces this to false.
        final boolean canOpenState = isMyTurn && (canCancel && (handTotal >= groupOpenLimit || canOpenHand3 && handTotal > 0) || !canCancel && handTotal > 0);
        // This follows the same rule as the total above, but uses the double count against
        // ciftLimit and canOpenHandByCount.
        boolean canDiscardState = isMyTurn && (canCancel && (doubleCount >= ciftLimit || canOpenHandByCount && doubleCount > 0) || !canCancel && doubleCount > 0);
        // canOpenHand3 also unlocks the doubles state whenever at least one double is held, even
        // if canCancel and ciftLimit would refuse it.
        if (isMyTurn && canOpenHand3 && doubleCount > 0) {
            canDiscardState = true;
        }
        if (getActivity() != null) {
            // The run block can execute after these locals are computed, so the values are copied
            // into final locals first. index, pageIndex and gameMode are fields, so they are read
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
                     firstDigitText.setText(String.valueOf(index));
                     labelD.setText(String.valueOf(pageIndex));
                     labelE.setText(String.valueOf(gameMode));
                     chatButton.setSelected(finalFromLie);
                     handOutDouble.setSelected(finalCanDiscard);
                 }
             });
        }
    }
}
