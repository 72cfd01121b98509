package com.lorneto.canak101okey.fragments;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.flurry.android.FlurryAgent;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.game.DragController;
import com.lorneto.canak101okey.game.TileIndex;
import com.lorneto.canak101okey.game.tile.GroupState;
import com.lorneto.canak101okey.game.tile.Tile;
import com.lorneto.canak101okey.game.tile.TileUtils;
import com.lorneto.canak101okey.game.tile.TileView;
import com.lorneto.canak101okey.models.AddToPerItem;
import com.lorneto.canak101okey.models.ChatComing;
import com.lorneto.canak101okey.models.ChatItem;
import com.lorneto.canak101okey.models.GroupTiles;
import com.lorneto.canak101okey.models.PlayerItem;
import com.lorneto.canak101okey.models.SwapOkeyItem;
import com.lorneto.canak101okey.models.UserActionItem;
import com.lorneto.canak101okey.models.UserActionType;
import com.lorneto.canak101okey.models.VipChatItem;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.GameUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class Fragment_Game extends Fragment_Base{
    private ImageView avatarImage;

    private Handler handler;

    private TileView eastDiscardTile;

    private TileView eastDummyTile;
    private TileView northDummyTile;
    private TileView eastAltTile;
    private TileView leftTile;
    private TileView eastHandTile;
    private TileView southHandTile;
    private TileView selectedTile2;

    private ArrayList<GroupTiles> groupListR;
    private ArrayList<GroupTiles> groupListS;

    private ArrayList<TileView> handTiles;
    private ArrayList<TileView> groupTableTiles;
    private ArrayList<TileView> discardTiles;

    private View slotViewX;
    private View bottomPanelLeft;
    private View bottomPanelRight;
    private ImageView confirmButton;
    private View drawButton;
    private View bottomPlayer;

    private View centerPanel;
    private View bottomButtons;
    private View botSeatButton;
    private View eastContainer;
    private View leftSeatButton;

    private ImageView autoPlaceAdditionals;

    private HashMap<String,String> playerNames;

    private ArrayList<ChatItem> chatMessages;


    private VipChatAdapter chatListAdapter;
    private ChatAdapter chatAdapter;
    private RelativeLayout bottomPanel;
    private ArrayList<VipChatItem> chatItems2;

    private ArrayList<GroupTiles> groupListU;
    private ArrayList<GroupTiles> groupListV;

    private ArrayList<String> comingFuids;

    private boolean flagU;

    private boolean flagV;

    private Tile selectedTile;

    private Tile lastDiscardedTile;

    private boolean flagAd;

    private UserActionItem pendingUserAction;
    private boolean flagAf;
    private boolean canDiscard2;

    private boolean canOpenHand;

    private int currentSide;
    private int bottomCount;
    private boolean canDiscard;
    private ArrayList<GroupTiles> groupListM;
    private ArrayList<GroupTiles> doubleGroups;

    private int centerX;

    private int screenHeight;
    private boolean canCancel;
    private int cellCount;
    private boolean canLeave;
    private boolean canSwap;

    private boolean autoSitEnabled;
    private int emptyPileCount;
    private boolean canOpenHand2;
    private DragController gameEngine;

    private boolean asAudience;

    int i;


    private void handleUserAction(UserActionItem useraction) {

        canOpenHand2 = true;


        // While flagAd is false, flagAf is forced on and the action is parked in pendingUserAction
        // instead of being shown; once flagAf is set, every later action is parked too and only
        // the latest one is kept.
        if(!flagAd) {
            flagAf = true;
        }

        if(flagAf) {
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
                    animateTileDrop(tile, southHandTile, 0, currentRect[1] + (botSeatButton.getMeasuredHeight() / 2), selectedTile2, true);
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

                    canOpenHand = false;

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
                if (Fragment_Game.this.selectedTile != null && Fragment_Game.this.canOpenHand && Fragment_Game.this.lastDiscardedTile != null) {
                    TileView view = TileUtils.findViewByValues(Fragment_Game.this.handTiles, Fragment_Game.this.lastDiscardedTile.toTileValues());
                    Fragment_Game.this.animateTileBack(true, view, Fragment_Game.this.selectedTile2, true, true);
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

    // Works on the shared fragment instance rather than the enclosing one.
    private class SelectionAnimationListener implements Animation.AnimationListener {
        private View view;

        SelectionAnimationListener(View view2) {
            this.view = view2;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (this.view.isSelected()) {
                // The overlay is hidden only when the view was selected before the toggle that
                // follows, that is on the closing animation.
                Fragment_Game.instance.animatedOverlay.setVisibility(View.GONE);
            }
            this.view.setSelected(!this.view.isSelected());
            Fragment_Game.instance.animating = false;
            Fragment_Game.instance.animatedView.clearAnimation();
        }

        @Override
        public void onAnimationStart(Animation animation) {
            Fragment_Game.instance.animatedOverlay.setVisibility(View.VISIBLE);
            Fragment_Game.instance.animating = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    private void applySwapOkey(SwapOkeyItem wildcardItem) {



        // perId is used both as an index into tableGroups and as the sortIndex stored on the
        // placed tiles.
        if (GameState.getInstance().tableGroups != null && wildcardItem.perId < GameState.getInstance().tableGroups.size()) {

            GroupTiles groupTiles = GameState.getInstance().tableGroups.get(wildcardItem.perId);

            int i = 0;
            while (i < groupTiles.tiles.size()) {

                boolean z = false;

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
                            z = true;
                        }

                    } else {

                        tile.sortIndex = wildcardItem.perId;
                        groupTableTiles.get(index).setTile(tile);
                        z = true;
                    }

                    if (z) {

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

        boolean z = false;

        for (int i = 0; i < addToPerItem.tiles.size(); i++) {

            AddToPerItem.AddNewItem addNewItem = addToPerItem.tiles.get(i);

            if (GameState.getInstance().tableGroups != null) {

                for (int i2 = 0; i2 < GameState.getInstance().tableGroups.size(); i2++) {

                    // Each group is matched by the sortIndex of its first tile, so an empty group
                    // would throw here.
                    int i3 = GameState.getInstance().tableGroups.get(i2).tiles.get(0).sortIndex;

                    if (addNewItem.perId == i3) {

                        Tile tile = new Tile(addNewItem.tileValues);
                        tile.sortIndex = i3;

                        // A wildcard is placed by the number it stands for, not its printed value.
                        int realOkNumber = addNewItem.tileValues.isOkey() ? addNewItem.tileValues.realOkNumber : addNewItem.tileValues.value;
                        // For a run (min differs from max) the tile goes to the front when it
                        // extends the low end and to the back when it extends the high end; a tile
                        // matching neither end is not added. Equal bounds mean a same-number set,
                        // where order does not matter.
                        if (addNewItem.minValue != addNewItem.maxValue) {
                            if (addNewItem.minValue == realOkNumber) {
                                GameState.getInstance().tableGroups.get(i2).tiles.add(0, tile);
                                z = true;
                            } else if (addNewItem.maxValue == realOkNumber) {
                                GameState.getInstance().tableGroups.get(i2).tiles.add(tile);
                                z = true;
                            }
                        } else {
                            GameState.getInstance().tableGroups.get(i2).tiles.add(tile);
                            z = true;
                        }
                    }
                }
            }
        }

        // The table views are rebuilt only when at least one tile was really added.
        if (z) {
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
        for (int i = 0; i < chatItems2.size(); i++) {
            chatItems2.get(i).isSelected = false;
        }
        if (findVipChatIndex != -1) {
            chatItems2.get(findVipChatIndex).addMessage(chatItem);
            chatItems2.get(findVipChatIndex).isSelected = true;
        } else {
            chatItems2.add(new VipChatItem(chatItem));
        }

        for (int j = 0; j < chatItems2.size(); j++) {
            if (chatItems2.get(j).isSelected) {
                chatMessages = chatItems2.get(j).messages;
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
        if (chatItems2 == null) {
            return null;
        }
        for (int i = 0; i < chatItems2.size(); i++) {
            if (chatItems2.get(i).isSelected) {
                return chatItems2.get(i);
            }
        }
        return null;
    }

    private int findVipChatIndex(String str) {
        if (chatItems2 == null) {
            chatItems2 = new ArrayList<>();
        }
        for (int i = 0; i < chatItems2.size(); i++) {
            if (chatItems2.get(i).senderId.equals(str)) {
                return i;
            }
        }
        return -1;
    }

    private void loadTableGroups() {
        if (GameState.getInstance().tableInfo != null && GameState.getInstance().tableInfo.tableWatcher != null) {
            // tableGroups is started over before the watcher's groups are placed, so sortIndex
            // values count from 0.
            GameState.getInstance().tableGroups = new ArrayList<>();

            placeGroupsOnTable(GameState.getInstance().tableInfo.tableWatcher.groupsOnTable, true);
        }

    }

    private void placeGroupsOnTable(ArrayList<GroupTiles> arrayList, boolean z) {
        if (arrayList != null) {
            for (int i = 0; i < arrayList.size(); i++) {
                // A null group is handled as a run, which makes the GroupTiles copy below receive
                // null.
                if (arrayList.get(i) == null || !arrayList.get(i).isDouble) {

                    placeSequenceGroup(new GroupTiles(arrayList.get(i)), z);
                    canSwap = false;



                } else {

                    placeDoubleGroup(new GroupTiles(arrayList.get(i)), z);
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

    private void placeDoubleGroup(GroupTiles groupTiles, boolean z) {
        try {
            for (int i = 0; i < groupTiles.tiles.size(); i++) {
                groupTiles.tiles.get(i).moveState = GroupState.DOUBLE;
                if (GameState.getInstance().tableGroups == null) {
                    GameState.getInstance().tableGroups = new ArrayList<>();
                }
                if (z) {
                    // When z is true every tile of the group gets the group's future index in
                    // tableGroups, read before the add below; applyAddToGroups and applySwapOkey
                    // later look groups up through this sortIndex.
                    groupTiles.tiles.get(i).sortIndex = GameState.getInstance().tableGroups.size();
                }
                // bottomCount is pre-incremented, so slot 0 of discardTiles is never filled here;
                // an index past the list end throws and is swallowed by the catch, leaving the
                // group unregistered.
                discardTiles.get(++bottomCount).setTile(groupTiles.tiles.get(i));
                boolean z2 = false;
                // Table tiles must not keep hand-only state; clearing the group link and origin
                // slot needs a redraw only when something was actually cleared.
                if (discardTiles.get(bottomCount).getTile().hasGroup()) {
                    discardTiles.get(bottomCount).getTile().setGroupTiles((ArrayList) null);
                    z2 = true;
                }
                if (discardTiles.get(bottomCount).getTile().hasOriginSlot()) {
                    discardTiles.get(bottomCount).getTile().setOriginSlot((TileIndex) null);
                    z2 = true;
                }

                if (z2) {
                    discardTiles.get(bottomCount).postInvalidate();
                }
            }

            if (z) {
                GameState.getInstance().tableGroups.add(groupTiles);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private void placeSequenceGroup(GroupTiles groupTiles, boolean z) {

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

        if (GameState.getInstance().tableGroups == null) {
            GameState.getInstance().tableGroups = new ArrayList<>();
        }


        // currentSide holds the index of the last filled group slot, not a seat; each tile is
        // written at ++currentSide, so the value must point one before the next free cell.
        this.currentSide = computeGroupSlot(this.currentSide, groupTiles);

        for (int i = 0; i < groupTiles.tiles.size(); i++) {
            groupTiles.tiles.get(i).moveState = groupState;
            if (z) {
                groupTiles.tiles.get(i).sortIndex = GameState.getInstance().tableGroups.size();
            }
            // Tiles beyond the end of groupTableTiles are dropped from the view but still stay in
            // the group added to tableGroups.
            if (this.currentSide + 1 < this.groupTableTiles.size()) {


                this.groupTableTiles.get(++this.currentSide).setTile(groupTiles.tiles.get(i));
                boolean z2 = false;
                if (this.groupTableTiles.get(this.currentSide).getTile().hasGroup()) {

                    this.groupTableTiles.get(this.currentSide).getTile().setGroupTiles((ArrayList) null);


                    z2 = true;
                }
                if (this.groupTableTiles.get(this.currentSide).getTile().hasOriginSlot()) {
                    this.groupTableTiles.get(this.currentSide).getTile().setOriginSlot((TileIndex) null);


                    z2 = true;
                }


                if (z2) {
                    this.groupTableTiles.get(this.currentSide).postInvalidate();
                }


            }
        }

        // Leaves one empty cell after every group so neighbouring groups stay apart on the grid.
        this.currentSide++;



        if (z) {
            GameState.getInstance().tableGroups.add(groupTiles);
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
        String str = "";
        // The key is empty unless an opening can still be cancelled.
        if (this.canCancel) {
            if (this.groupListM != null) {
                str = str + groupsToString(this.groupListM);
            }
            if (this.doubleGroups != null) {
                str = str + groupsToString(this.doubleGroups);
            }
        }
        return str;
    }

    private String groupsToString(ArrayList<GroupTiles> arrayList) {
        String str = "";
        for (int i = 0; i < arrayList.size(); i++) {
            str = str + arrayList.get(i).toString();
            // Groups are joined with "#" and no separator follows the last one.
            if (i != arrayList.size() - 1) {
                str = str + "#";
            }
        }
        return str;
    }

    private int calculateOpenValue() {
        // Starts from THROWN_TILE's value and adds each tile's effective value for a first run
        // opening. Only the first call after canCancel is set does this; later calls return the
        // addition type instead.
        int i = UserActionType.THROWN_TILE.value;
        if (this.groupListM != null) {
            if (this.canCancel) {
                for (int i3 = 0; i3 < this.groupListM.size(); i3++) {
                    for (int i4 = 0; i4 < this.groupListM.get(i3).tiles.size(); i4++) {
                        i += this.groupListM.get(i3).tiles.get(i4).getEffectiveValue();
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
        boolean z = true;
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

            if (!this.flagU) {
                this.drawButton.setVisibility(View.VISIBLE);
                checkGameStart();
            }
        }
        // refreshPlayers gets true only when flagU is false.
        if (this.flagU) {
            z = false;
        }
        refreshPlayers(z);
    }
}
