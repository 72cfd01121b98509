package com.lorneto.canak101okey.fragments;

import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.customviews.CustomFontEditText;
import com.lorneto.canak101okey.customviews.CustomFontTextView;
import com.lorneto.canak101okey.customviews.MynetImageView;
import com.lorneto.canak101okey.game.Direction;
import com.lorneto.canak101okey.game.tile.TileView;
import com.lorneto.canak101okey.models.ChatItem;
import com.lorneto.canak101okey.models.PlayerItem;
import com.lorneto.canak101okey.models.ProfileItem;
import com.lorneto.canak101okey.models.StartGameItem;
import com.lorneto.canak101okey.models.TableInfoItem;
import com.lorneto.canak101okey.models.UserActionItem;
import com.lorneto.canak101okey.models.VipChatItem;
import com.lorneto.canak101okey.popup.TableChatDialog;
import com.lorneto.canak101okey.popup.CreateTableDialog;
import com.lorneto.canak101okey.popup.ComplaintPopup;
import com.lorneto.canak101okey.popup.PopupListener;
import com.lorneto.canak101okey.socket.ServerMessages;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.GameUtils;
import com.lorneto.canak101okey.utility.MessageQueue;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class Fragment_Game extends Fragment_Base {
    private MessageQueue timerHelper;

    private TextView statusText, scoreText, statusText2;

    private ImageLoader imageLoader2;

    private boolean hideOwnSeat;
    private boolean actionStateFlag;
    private boolean roundStateFlag;
    private static Fragment_Game instance;
    private View seatProfileView, bottomUserClickArea, leftSeatButton, botSeatButton, drawButton, eastContainer;
    private ImageView chatIcon, scoreButton,
            chatSendButton, botIndicator, blockUserButton, menuIcon, addFriendButton, confirmButton, handOutDouble, chatButton;

    private View northWaitingView, headerInvite, okeyVipChat, botSitTopButton, botSitLeftButton;

    private MynetImageView avatarImage2;

    private FrameLayout chatButtonHolder;

    private CustomFontEditText chatInput;

    private LinearLayout topLayout;

    private Handler handler;

    private CreateTableDialog gamePopup;
    private TableChatDialog confirmPopup;

    private StartGameItem startGameItem;

    private TableInfoItem tableInfo;

    private UserActionItem userActionItem;

    private ArrayList<TileView> discardTiles;

    private ArrayList<ChatItem> chatItems, chatHistory, chatMessages;
    private ArrayList<VipChatItem> chatItems2;

    private VipChatAdapter chatListAdapter;

    private ChatAdapter chatAdapter;

    int index;
    int gameMode;

    private enum UserActionType {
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

        UserActionType(int code) {
            this.code = code;
        }

        /**
         * Unknown codes map to NONE rather than null, so callers can switch on the result without
         * a null check. The lookup is a linear scan over the nine constants.
         */
        public static UserActionType fromCode(int code) {
            for (UserActionType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return NONE;
        }
    }

    /**
     * Flips the selected state of the target view once its animation ends. While the animation
     * runs, the overlay is shown and the animating flag is held true. Every callback goes through
     * the static instance, so it must be set before any animation starts.
     */
    private class ToggleAnimationListener implements Animation.AnimationListener {
        private View target;

        ToggleAnimationListener(View target) {
            this.target = target;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The overlay is hidden only when the target was selected before this toggle, so it
            // stays up after an animation that leaves the target selected.
            if (target.isSelected()) {
                Fragment_Game.instance.animatedOverlay.setVisibility(View.GONE);
            }
            target.setSelected(!target.isSelected());
            Fragment_Game.instance.animating = false;
            Fragment_Game.instance.animatedView.clearAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            Fragment_Game.instance.animatedOverlay.setVisibility(View.VISIBLE);
            Fragment_Game.instance.animating = true;
        }
    }

    private void setClickListeners(View view2) {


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
        View tableLeftSit = view2.findViewById(R.id.sitTableTop);
        View tableTopSit = view2.findViewById(R.id.sitTableLeft);
        View tableRightSit = view2.findViewById(R.id.sitTableRight);
        View tableBottomSit = view2.findViewById(R.id.sitTableBottom);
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
        seatProfileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProfileTabClick(v);
            }
        });

        View waitingLeftSit = view2.findViewById(R.id.botSitTop);
        View waitingTopSit = view2.findViewById(R.id.botSitLeft);
        View waitingRightSit = view2.findViewById(R.id.botSitRight);
        View waitingBottomSit = view2.findViewById(R.id.botSitBottom);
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

        ImageView topPhotoView = (ImageView) view2.findViewById(R.id.tableTopUserPhoto);
        topPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPhotoClicked(v);
            }
        });

        ImageView leftPhotoView = (ImageView) view2.findViewById(R.id.tableLeftUserPhoto);
        leftPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPhotoClicked(v);
            }
        });

        ImageView rightPhotoView = (ImageView) view2.findViewById(R.id.tableRightUserPhoto);
        rightPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPhotoClicked(v);
            }
        });

        ImageView bottomPhotoView = (ImageView) view2.findViewById(R.id.tableBottomUserPhoto);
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
        ((RelativeLayout) view2.findViewById(R.id.headerSettings)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettings();
            }
        });
        ((RelativeLayout) view2.findViewById(R.id.headerQuit)).setOnClickListener(new View.OnClickListener() {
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
        avatarImage2.setOnClickListener(new View.OnClickListener() {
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

      private boolean chatReady, dialogDismissed, tableStateFlag;

    private void initChat() {
        chatHistory = new ArrayList<ChatItem>();
        initVipChat();
    }

    private void showTableInvite() {
        try {
            // Any failure here, such as no current table, is printed and skipped, so no invite
            // dialog opens.
            confirmPopup = new TableChatDialog(instance.getActivity(), String.valueOf(GameState.getInstance().currentTable.tableId),
                    chatItems, getTablePlayers());
            confirmPopup.open();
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

        chatItems2 = new ArrayList<VipChatItem>();
        chatListAdapter = new VipChatAdapter(getActivity(), R.layout.item_vip_chat_list_user, chatItems2);
        messageListView.setAdapter(chatListAdapter);
        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (chatMessages != null) {
                    // Selection is exclusive: all rows are cleared before the tapped row is
                    // marked, so the selected getters below find at most one.
                    for (int i = 0; i < chatItems2.size(); i++) {
                        chatItems2.get(i).isSelected = false;
                    }
                    chatItems2.get(position).isSelected = true;
                    chatListAdapter.notifyDataSetChanged();

                    // The selected conversation's message list becomes chatMessages, which the
                    // profile button passes on.
                    chatMessages = chatItems2.get(position).messages;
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
        if (chatItems2 != null) {
            for (VipChatItem item : chatItems2) {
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
        if (chatItems2 != null) {
            for (VipChatItem item : chatItems2) {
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
}
