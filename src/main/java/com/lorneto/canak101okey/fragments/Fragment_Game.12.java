package com.lorneto.canak101okey.fragments;

import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.game.Direction;
import com.lorneto.canak101okey.game.TileIndex;
import com.lorneto.canak101okey.game.tile.Tile;
import com.lorneto.canak101okey.game.tile.TileColor;
import com.lorneto.canak101okey.game.tile.TileUtils;
import com.lorneto.canak101okey.game.tile.TileView;
import com.lorneto.canak101okey.game.tile.TileViewListener;
import com.lorneto.canak101okey.models.AudienceItem;
import com.lorneto.canak101okey.models.ChatItem;
import com.lorneto.canak101okey.models.GroupTiles;
import com.lorneto.canak101okey.models.PlayerItem;
import com.lorneto.canak101okey.popup.ChatBubblePopup;
import com.lorneto.canak101okey.popup.TableChatDialog;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.utility.GameState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Fragment_Game extends Fragment_Base
{
    private static Fragment_Game instance;

    private Tile lastDiscardedTile;
    private Tile lastPlacedTile;
    private boolean canCancel, canDiscard, canOpenHand;
    private boolean canOpenHand2;
    private boolean canOpenHand3;
    private boolean canOpenHandByCount;
    private boolean flagR, tableInfoVisible;
    private boolean autoSitEnabled;
    private boolean isMyTurn;
    private boolean leaveRequested, turnActive;
    int counter;

    private ArrayList<TileView> discardTiles, handTiles, groupTableTiles;

    private TileViewListener tileListener;

    // Group tables
    private ArrayList<GroupTiles> doubleTableGroups, savedDoubleTableGroups, savedGroupTableGroups, groupTableGroups;

    private ArrayList<ChatItem> chatItems;
    private GameCallback chatAdapter;
    private HashMap<String, String> playerNames;

    // UI Components
    private View botSeatButton, eastContainer, leftSeatButton, slotViewX, firstPopup;

    private TableChatDialog confirmPopup;
    private ViewGroup contentLayout;
    private RelativeLayout groupTableHolder, boardLayout, groupTable, bottomPanel, handPanel, doubleTable1, doubleTable2, doubleTable3;
    private LinearLayout bottomLayout, bottomLayout2, topLayout;
    private ImageView bottomBanner, avatarImage, avatarImage3;
    private ImageView backgroundImage;
    private TextView scoreText, statusText2;
    private ImageView statusImage2, closeImage;
    private RelativeLayout countInfoLayout;
    private Resources resources;
    private TileView eastDiscardTile;
    private ChatBubblePopup alertPopup2;

    private enum PendingAction
    {
        NONE(-1), SEND_USER_ACTION(0), COULDNT_OPEN_HAND(1), ADD_CARD_TO_PER(2), ADD_NEW_PER_AFTER_OPEN(3), SWAP_OKEY(4), OPEN_HAND_IMMEDIATELY(5), GIVE_BACK_SOUTH(6),
        TILE_NOT_BELONGS_TO_HAND(7);

        private int code;

        PendingAction(int code)
        {
            this.code = code;
        }

        public static PendingAction fromCode(int error)
        {
            for (PendingAction pendingAction : PendingAction.values())
            {
                if (pendingAction.code == error)
                {
                    return pendingAction;
                }
            }
            return NONE;
        }
    }

    private class SelectionAnimationListener implements Animation.AnimationListener
    {
        private View view;

        SelectionAnimationListener(View view)
        {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            if (view.isSelected())
            {
                // The overlay is hidden only when an already-selected view ends its animation,
                // i.e. on deselect; a select animation leaves it visible.
                instance.animatedOverlay.setVisibility(View.GONE);
            }

            // The selected state flips only after the animation finishes, so the check above sees
            // the state from before this animation.
            view.setSelected(!view.isSelected());
            // Clearing this flag lets the next selection animation start; onAnimationStart set it.
            instance.animating = false;
            instance.animatedView.clearAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }

        @Override
        public void onAnimationStart(Animation animation)
        {
            instance.animatedOverlay.setVisibility(View.VISIBLE);
            instance.animating = true;
        }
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

    private void updateConfirmPlayers()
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
            for (PlayerItem item1 : GameState.getInstance().players)
            {
                // The last matching seated player wins because the loop keeps scanning after a
                // hit.
                player[0] = item1 != null && item1.userId != null && item1.userId.equals(chatItem.getSenderId()) ? item1 : player[0];
            }

            // Audience members are looked up only when no seated player matched; they get
            // Direction.NONE.
            if (player[0] == null)
            {
                for (AudienceItem item1 : GameState.getInstance().audience)
                {
                    if (item1 != null && item1.userId != null && item1.userId.equals(chatItem.getSenderId()))
                    {
                        player[0] = new PlayerItem(item1.name, item1.userId);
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

                            alertPopup2 = new ChatBubblePopup(contentLayout, toDisplaySeat(player[0].side), chatItem.getMessage(), x[0], y[0], new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    if (!getActivity().isFinishing())
                                    {
                                        alertPopup2.dismiss();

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

    private void handleActionError(int code, String reason)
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
                && GameState.getInstance().tableInfo != null)
        {
            countInfoLayout.setVisibility(View.VISIBLE);
            bottomBanner.setVisibility(View.VISIBLE);

            scoreText.setText(String.format(getResources().getString(R.string.game_start_txt), winPrice));

            if (GameState.getInstance().tableInfo.isTableIncreased)
            {
                backgroundImage.setImageResource(R.drawable.bosmasa_mid_artirmali_selected);
            }
            else
            {
                backgroundImage.setImageResource(R.drawable.bosmasa_mid_artirmali);
            }

            if (GameState.getInstance().tableInfo.isTableAudienced)
            {
                closeImage.setImageResource(R.drawable.bosmasa_mid_yanci_selected);
            }
            else
            {
                closeImage.setImageResource(R.drawable.bosmasa_mid_yanci);
            }

            if (GameState.getInstance().tableInfo.isTableSinglePlay)
            {
                // Single play shows 1 tour, otherwise 4.
                statusText2.setText(String.format(getString(R.string.okey_table_option_tour), 1));
                avatarImage3.setImageResource(R.drawable.masasec_tur_bir_selected);
            }
            else
            {
                statusText2.setText(String.format(getString(R.string.okey_table_option_tour), 4));
                avatarImage3.setImageResource(R.drawable.masasec_tur_dort_selected);
            }

            if (GameState.getInstance().tableInfo.isTablePaired)
            {
                statusImage2.setImageResource(R.drawable.bosmasa_mid_esli_selected);
            }
            else
            {
                statusImage2.setImageResource(R.drawable.bosmasa_mid_esli);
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
        setCurrentSide(Direction.SOUTH, isMyTurn && turnActive, canOpenHand2);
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
                            GameState.getInstance().groups.get(lastPlacedTile.sortIndex).tiles.remove(lastPlacedTile);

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


                            if (doubleTableGroups != null)
                            {
                                applyTileGroups(groupTile, false);
                                doubleTable1.invalidate();
                                doubleTable2.invalidate();
                                doubleTable3.invalidate();

                            }

                            if (groupTableGroups != null)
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
        if (canOpenHand)
        {
            animateTileMove(true, eastDiscardTile, TileUtils.findFirstEmptyView(handTiles), true, false);
            // Both branches run the same animation back to the first empty hand slot; only the
            // state reset afterwards differs.
            canOpenHand = true;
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
                setCurrentSide(Direction.SOUTH, isMyTurn && turnActive, canOpenHand2);

                // Only one saved snapshot is restored: the group table takes priority over the
                // double tables.
                if (canOpenHand3 && savedGroupTableGroups != null)
                {
                    applyTileGroups(savedGroupTableGroups, true);
                    canOpenHand3 = false;
                    groupTable.invalidate();
                    // Each snapshot is cleared after use, so a repeated undo cannot apply it
                    // again.
                    savedGroupTableGroups = null;
                }
                else
                {
                    if (canOpenHandByCount && savedDoubleTableGroups != null)
                    {
                        applyTileGroups(savedDoubleTableGroups, false);
                        canOpenHandByCount = false;
                        doubleTable1.invalidate();
                        doubleTable2.invalidate();
                        doubleTable3.invalidate();
                        savedDoubleTableGroups = null;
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

}
