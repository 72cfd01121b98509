package com.lorneto.canak101okey.fragments;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.socket.ServerMessages;
import com.lorneto.canak101okey.customviews.CustomFontTextView;
import com.lorneto.canak101okey.game.Direction;
import com.lorneto.canak101okey.game.tile.GroupState;
import com.lorneto.canak101okey.game.tile.Tile;
import com.lorneto.canak101okey.game.tile.TileUtils;
import com.lorneto.canak101okey.game.tile.TileView;
import com.lorneto.canak101okey.models.ChatItem;
import com.lorneto.canak101okey.models.GroupTiles;
import com.lorneto.canak101okey.models.TableStatuItem;
import com.lorneto.canak101okey.models.VipChatItem;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.utility.AnimationState;
import com.lorneto.canak101okey.utility.GameUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class Fragment_Game extends Fragment_Base {

    private CustomFontTextView moneyText;
    private RelativeLayout boardLayout;

    int index;

    private TextView statusText2;
    private ImageView statusImage2;
    private ImageView headerImage;
    private boolean animating, canSwap, canLeave;
    private ArrayList<TileView> handTiles;
    private TileView selectedTile2;
    private int lastSelectedIndex;
    private Tile selectedTile;
    private FrameLayout centerFrame;
    private ImageLoader imageLoader2;
    private RelativeLayout handPanel;
    private int bottomCount;
    private boolean hasDrawnTile, canOpenHand3, canCancel, canOpenHandByCount;
    private View botSeatButton;
    private View leftSeatButton;
    private int leftMarginLimit, northOffset;
    private ImageView iconX;
    private int groupTurnSnapshot, groupOpenLimit, ciftLimit;
    private boolean canOpenHand;
    private ImageView confirmButton;
    private int currentSide;
    private Direction activeSide;
    private boolean refreshPending, autoSitEnabled;
    private Tile lastDiscardedTile;
    private ArrayList<TileView> groupTableTiles;


    private enum PendingAction {
        NONE(-1), SEND_USER_ACTION(0), COULDNT_OPEN_HAND(1), ADD_CARD_TO_PER(2), ADD_NEW_PER_AFTER_OPEN(3), SWAP_OKEY(4), OPEN_HAND_IMMEDIATELY(5), GIVE_BACK_SOUTH(6), TILE_NOT_BELONGS_TO_HAND(7);
        private int code;

        PendingAction(int code) {
            this.code = code;
        }

        public static PendingAction fromCode(int code) {
            for (PendingAction t : values()) {
                if (t.code == code) {
                    return t;
                }
            }
            return NONE;
        }
    }


    private ArrayList<GroupTiles> pendingGroups, openedDoubles, doubleGroups, openedGroups;
    private ArrayList<GroupTiles> addedGroups, addedDoubles;

    public void openDouble(View view) {
        if (view.isSelected()) {
            if (selectedTile == null && !hasDrawnTile) {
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
                if (canOpenHandByCount || !canLeave) {
                } else if (canOpenHand3 || i >= ciftLimit) {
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
                        for (int i1 = 0; i1 < ciftList.size(); i1++) {
                            placeDoubleGroup(ciftList.get(i1), true);
                        }
                        // Using the discarded tile in a pair fulfils the obligation, so the flag
                        // is cleared.
                        if (lastDiscardedTile != null && TileUtils.containsTile(ciftList, lastDiscardedTile)) {
                            autoSitEnabled = false;
                        }
                        // Tiles marked DOUBLE have moved to the table, so their hand slots are
                        // emptied; other tiles stay.
                        int c = handTiles.size();
                        for (int i1 = 0; i1 < c; i1++) {
                            Tile t = handTiles.get(i1).getTile();
                            if (t != null && t.moveState == GroupState.DOUBLE) handTiles.get(i1).setTile(null);
                        }
                        // A second opening after the first one was confirmed goes to the server at
                        // once as added pairs; a first opening is only staged until the confirm
                        // button is pressed.
                        if ((canOpenHandByCount || canOpenHand3) && !canLeave) {
                            sendGroupsIfReady();
                            sendGroupsToServer(ciftList);
                            addedDoubles = ciftList;
                        } else {
                            // Staging the first opening: the lists are kept so cancelOpen can
                            // return the tiles, and canOpenHandByCount now blocks opening groups
                            // in the same hand.
                            canLeave = false;
                            doubleGroups = ciftList;
                            openedDoubles = ciftList;
                            canOpenHandByCount = true;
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
            if (canOpenHandByCount) {
                showToast(getString(com.lorneto.canak101okey.R.string.toast_warning_cannot_open_group_double));
            } else if (selectedTile == null && !hasDrawnTile) {
                showToast(getString(com.lorneto.canak101okey.R.string.toast_warning_cannot_open_before_get_tile));
            } else {
                resetPendingSelection();
                TileUtils.updateTileTypes(handTiles, false);
                int sum = TileUtils.sumTileValues(handTiles);
                // Allowed when groups were already opened, when canSwap is false, or when the hand
                // value reaches groupOpenLimit and no doubles are open.
                if (canOpenHand3 || !canSwap || (!canOpenHandByCount && sum >= groupOpenLimit)) {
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
                            if ((canOpenHandByCount || canOpenHand3) && !canSwap) {
                                sendGroupsIfReady();
                                sendGroupsToServer(groups);
                                addedGroups = groups;
                            } else {
                                canSwap = false;
                                pendingGroups = groups;
                                openedGroups = groups;
                                canOpenHand3 = true;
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
            if (pendingGroups != null) {
                applyTileGroups(pendingGroups, true);
                updateHandOutFlag(pendingGroups, lastDiscardedTile);
                pendingGroups = null;
                // The open flag is reset only when canCancel allows it; otherwise the player still
                // counts as opened.
                if (canCancel) canOpenHand3 = false;
            }
            if (doubleGroups != null) {
                applyTileGroups(doubleGroups, false);
                updateHandOutFlag(doubleGroups, lastDiscardedTile);
                doubleGroups = null;
                if (canCancel) canOpenHandByCount = false;
            }
            // The confirm button stays active while a taken tile is still held.
            if (selectedTile == null) confirmButton.setSelected(false);
            refreshOkeyState();
        }
    }

    /**
     * Returns a tile taken from the discard pile to the south seat, animates it back, and tells
     * the server. It runs only when no groups or doubles are staged and no refresh is pending.
     */
    private void giveBackSouth() {
        if (selectedTile != null && !refreshPending && pendingGroups == null && doubleGroups == null) {
            TileView view = TileUtils.findViewByValues(handTiles, selectedTile.toTileValues());
            if (view != null) animateTileMove(false, view, selectedTile2, true, true);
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
    public boolean onBackPressed2() {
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
                                toggleHeader(iconX);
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
                                        toggleHeader(iconX);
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
            // As in ChatAdapter, the row count follows chatItems2 rather than the adapter's own
            // list.
            return chatItems2 != null ? chatItems2.size() : 0;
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
            if (!GameUtils.isUserBlocked(getActivity(), chatItems2.get(position).senderId)) {
                imageLoader2.displayImage(GameUtils.getFacebookPictureUrl(chatItems2.get(position).senderId, true), userImage);
                userImage.setBackgroundResource(0);
            } else {
                userImage.setImageResource(com.lorneto.canak101okey.R.drawable.user_block);
                userImage.setBackgroundResource(com.lorneto.canak101okey.R.drawable.guest_icon);
            }
            CustomFontTextView userName = (CustomFontTextView) view.findViewById(R.id.vipChatUserName);
            userName.setText(chatItems2.get(position).senderName);
            ImageView vipChatUserSelectedBackground = (ImageView) view.findViewById(R.id.vipChatUserSelectedBackground);
            ImageView vipChatUserBackground = (ImageView) view.findViewById(R.id.vipChatUserBackground);
            if (chatItems2.get(position).isSelected) {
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
                if (chatItems2.size() > position && position >= 0) {
                    chatItems2.remove(position);
                }

                notifyDataSetChanged();
            }
        };
    }

    private View firstPopup, okeyVipChat;
    private Handler handler;
    private View animatedOverlay;
    private View animatedView;
    private FrameLayout frameContainer;
    private static Fragment_Game instance;
    private ArrayList<ChatItem> chatMessages;
    private ArrayList<VipChatItem> chatItems2;
    private ChatAdapter chatAdapter;

    /**
     * Keeps an overlay visible and sets animating while a panel animates, then flips the view's
     * selected state at the end. The overlay is hidden only when a selected view closes.
     */
    private class SelectionAnimationListener implements Animation.AnimationListener {

        private View view;

        SelectionAnimationListener(View v) {
            this.view = v;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            instance.animatedOverlay.setVisibility(View.VISIBLE);
            instance.animating = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (view.isSelected()) instance.animatedOverlay.setVisibility(View.GONE);
            view.setSelected(!view.isSelected());
            instance.animating = false;
            instance.animatedView.clearAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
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

}
