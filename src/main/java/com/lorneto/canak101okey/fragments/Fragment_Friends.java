/*
 * Shows the signed-in player's Facebook friends, lets them start private chats, and lets premium
 * users reach a customer-service chat. On activity creation, the fragment reads the player's name,
 * id and VIP value from the initial login data and then calls loadFriends, which builds either a
 * connect prompt or a searchable friend list. Chat starts go through the static friendsListener:
 * the fragment first finds or creates the local chat row and user row, marks the chat as read,
 * then passes the chat id on. Blocked friends come from the local block table and are flagged on
 * the shared friend objects before the adapter sees them.
 */
package com.lorneto.canak101okey.fragments;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.adapters.FriendsAdapter;
import com.lorneto.canak101okey.customviews.MynetImageView;
import com.lorneto.canak101okey.customviews.MynetTextView;
import com.lorneto.canak101okey.listeners.GameStateListener;
import com.lorneto.canak101okey.models.Authorize;
import com.lorneto.canak101okey.models.FacebookFriend;
import com.lorneto.canak101okey.popup.PopupPurchase;
import com.lorneto.canak101okey.sqllite.PrivateChatBlockList;
import com.lorneto.canak101okey.sqllite.PrivateChatHistory;
import com.lorneto.canak101okey.sqllite.PrivateChatList;
import com.lorneto.canak101okey.sqllite.Users;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.GameUtils;
import com.lorneto.canak101okey.utility.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment that swaps a connect prompt or a friend list into one container, depending on the
 * friend data held in GameState.
 */
public class Fragment_Friends extends Fragment {
    /**
     * Static, so one listener is shared by every instance; each use is guarded by a null check,
     * and with no listener set, chat and connect taps do nothing.
     */
    public static GameStateListener friendsListener;

    private EditText searchField;
    private LinearLayout container;
    private View friendsView, noFriendsView;
    private FriendsAdapter adapter;
    /**
     * Stays null until a friend list layout is inflated; search, touch and item handlers are only
     * attached after that.
     */
    private ListView listView = null;
    private MynetImageView deleteButton, customerServiceButton;
    private MynetTextView inviteText;
    /**
     * Copied from the initial login data in onActivityCreated; loadFriends uses myFuid for block
     * and chat lookups, so that method must run after these are set.
     */
    private String myName, myFuid, myVip;

    public static Fragment_Friends newInstance() {
        Fragment_Friends fragmentFriends = new Fragment_Friends();

        return fragmentFriends;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // noFriendsView and friendsView start as null so the first loadFriends call inflates a
        // fresh layout into this view's container.
        View view = inflater.inflate(R.layout.fragment_friends, container, false);
        searchField = view.findViewById(R.id.etSearch);
        this.container = view.findViewById(R.id.llRoot);
        customerServiceButton = view.findViewById(R.id.musteri_hizmetleri);
        deleteButton = view.findViewById(R.id.mivDeleteBtn);
        inviteText = view.findViewById(R.id.mtvInvite);
        friendsView = null;
        noFriendsView = null;

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Nothing is loaded and no button handlers are attached unless the player is logged in,
        // since the initial login data must be present.
        if (GameUtils.isLoggedIn()) {
            Authorize authorize = InitialTask.initialData.data.authorize;

            myName = InitialTask.initialData.data.userInfo.name;
            myFuid = InitialTask.initialData.data.userInfo.fuid;
            myVip = InitialTask.initialData.data.userInfo.getStringVip();

            // Runs before the premium check, so the friend list appears whether or not the
            // customer-service button is shown.
            loadFriends();

            // Both authorize and its premium field must be non-null for the customer-service
            // button to appear; otherwise it is GONE and takes no space.
            if (authorize != null && authorize.premium != null) {
                customerServiceButton.setVisibility(View.VISIBLE);

                // Place the invite text and delete button to the left of the customer service button
                RelativeLayout.LayoutParams inviteLayoutParams = (RelativeLayout.LayoutParams) inviteText.getLayoutParams();
                RelativeLayout.LayoutParams deleteButtonLayoutParams = (RelativeLayout.LayoutParams) deleteButton.getLayoutParams();

                // Passing 0 clears the right-parent alignment; without this step, both rules would
                // apply and the views would not sit beside the button.
                inviteLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                inviteLayoutParams.addRule(RelativeLayout.LEFT_OF, customerServiceButton.getId());

                deleteButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                deleteButtonLayoutParams.addRule(RelativeLayout.LEFT_OF, customerServiceButton.getId());

            } else {
                customerServiceButton.setVisibility(View.GONE);
            }

            // Attached even when the button is hidden; it opens a chat with the fixed id "1" used
            // for customer service.
            customerServiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (friendsListener != null) {
                        PrivateChatList chatList = PrivateChatList.findByFriendAndMe("1", myFuid);
                        Users user = Users.findByFuid("1");

                        // Creates the local user row for id "1" on first use, so the chat screen
                        // has a name to show.
                        if (user == null) {
                            user = new Users("Müşteri Hizmetleri", "1");
                            user.save();
                        }

                        Long chatId = null;

                        // Reuses an existing chat row if there is one; otherwise it saves a new
                        // one so getId returns a stored id.
                        if (chatList != null) {
                            chatId = chatList.getId();
                        } else {
                            chatList = new PrivateChatList(myFuid, "1");
                            chatList.save();
                            chatId = chatList.getId();
                        }

                        if (chatId != null) {
                            PrivateChatHistory.markReadByChat(chatId);
                            // Passes the fixed id "1" and the value 1 in the same argument places
                            // where friend chats pass the friend's VIP and online values.
                            friendsListener.onPlayerJoined(user.name, "1", 1, myFuid, myName, chatId, 1);
                        }
                    }
                }
            });

            // The invite link is hidden without a Facebook login, but the search watcher can show
            // it again when the field is cleared.
            if (!Utils.isFacebookLoggedIn()) {
                inviteText.setVisibility(View.GONE);
            }

            inviteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inviteFriends();
                }
            });
        }
    }

    public void loadFriends() {
        try {
            // Handles two cases: no friends loaded, or a filled list. A null list and an empty
            // list are treated the same way.
            if (GameState.getInstance().facebookFriends == null || GameState.getInstance().facebookFriends.size() == 0) {
                friendsView = null;
                // If Facebook is connected but there are no friends, the container is left as it
                // is. The connect prompt is inflated only once, until a filled list resets
                // noFriendsView.
                if (!GameState.getInstance().facebookConnected && noFriendsView == null) {
                    noFriendsView = LayoutInflater.from(getActivity()).inflate(R.layout.view_nofriend_connect, null);

                    container.removeAllViews();
                    container.addView(noFriendsView);

                    MynetImageView mivConnectFacebook = noFriendsView.findViewById(R.id.fbConnect);

                    mivConnectFacebook.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The connect tap is sent through onGameEnd on the shared listener,
                            // not through a dedicated connect call.
                            if (friendsListener != null)
                                friendsListener.onGameEnd();
                        }
                    });
                }
            } else {
                noFriendsView = null;
                // The list layout is inflated only once. Setting adapter to null here forces a new
                // adapter to be made and attached to this new ListView below.
                if (friendsView == null) {
                    friendsView = LayoutInflater.from(getActivity()).inflate(R.layout.view_listview_friendchat, null);

                    container.removeAllViews();
                    container.addView(friendsView);

                    listView = friendsView.findViewById(R.id.lv);
                    listView.setSelector(android.R.color.transparent);
                    listView.setDivider(null);
                    adapter = null;
                }
                // The adapter, the search filter and the block flags all use this same list from
                // GameState, so changes to it are seen everywhere.
                final List<FacebookFriend> friends = GameState.getInstance().facebookFriends;

                // Clears every flag first, so a friend removed from the block table since the last
                // load shows as unblocked again.
                for (FacebookFriend friend : friends) {
                    friend.setIsBlocked(false);
                }

                List<PrivateChatBlockList> blockList = PrivateChatBlockList.findByMe(myFuid);

                for (PrivateChatBlockList user : blockList) {
                    // Block rows whose friendId matches no loaded friend are skipped.
                    FacebookFriend fFriend = GameUtils.findFriend(user.friendId, friends);

                    if (fFriend != null) {
                        fFriend.setIsBlocked(true);
                    }
                }

                // First load after inflating: create and attach the adapter and the item click
                // handler. Later loads just hand the current list to the existing adapter and
                // refresh it.
                if (adapter == null) {
                    adapter = new FriendsAdapter(getActivity(), this, friends, myFuid, myName, myVip);

                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                // The position maps into the adapter's current list, which may be
                                // the filtered search result rather than the full list.
                                FacebookFriend friend = adapter.getFriend(position);
                                PrivateChatBlockList user = PrivateChatBlockList.findByFriendAndMe(friend.getFuid(), myFuid);

                                // A block row for this friend means a toast is shown and no chat
                                // is opened.
                                if (user == null) {

                                    // Only the exact VIP string "1" may start a chat; a null or
                                    // any other value gets the purchase prompt.
                                    if (myVip != null && myVip.equals("1")) {
                                        String fName = "";
                                        try {
                                            fName = friend.getfName();

                                            // Shorten to first name plus surname initial
                                            String[] nameSurname = fName.split(" ");

                                            // Example: "John Smith Jr" splits into three parts and
                                            // becomes "John S."; a one-word name is kept whole.
                                            if (nameSurname.length > 1 && nameSurname[0] != null && nameSurname[1] != null) {
                                                fName = nameSurname[0] + " " + nameSurname[1].substring(0, 1).toUpperCase() + ".";
                                            }
                                        } catch (Exception e) {
                                            // An empty second part, as from a double space, makes
                                            // substring throw, and the full name is used instead.
                                            fName = friend.getfName();
                                        }

                                        if (friendsListener != null) {
                                            PrivateChatList chatList = PrivateChatList.findByFriendAndMe(friend.getFuid(), myFuid);
                                            Long chatId = null;

                                            if (chatList != null) {
                                                chatId = chatList.getId();
                                            } else {
                                                // The friend's user row is saved only when a new
                                                // chat row is created, so the chat screen can
                                                // resolve the friend's name.
                                                if (Users.findByFuid(friend.getFuid()) == null) {
                                                    new Users(friend.getfName(), friend.getFuid()).save();
                                                }

                                                chatList = new PrivateChatList(myFuid, friend.getFuid());
                                                chatList.save();
                                                chatId = chatList.getId();
                                            }

                                            if (chatId != null) {
                                                PrivateChatHistory.markReadByChat(chatId);
                                                friendsListener.onPlayerJoined(fName, friend.getFuid(), friend.getIsVip(), myFuid, myName, chatId, friend.getIsOnline());
                                            }
                                        }
                                    } else {
                                        // Confirming does nothing. Only the onCancel path opens
                                        // the purchase popup on the VIP tab.
                                        GameUtils.showConfirmDialog(getContext(), "", "Sohbet başlatabilmek için VIP olmalısınız.", true, "Vazgeç", "Devam", new GameUtils.ConfirmCallback() {
                                            @Override
                                            public void onConfirm() {}

                                            @Override
                                            public void onCancel() {
                                                SplashActivity.getInstance().showPurchase(null, PopupPurchase.VIP_TAB);
                                            }
                                        });
                                    }
                                } else {
                                    Toast.makeText(getActivity(), "Engelli biriyle konuşma başlatamazsınız.", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // Any failure while opening a chat is only printed, so the tap has
                                // no visible effect.
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    adapter.setFriends(friends);
                    adapter.notifyDataSetChanged();
                }

                // The watcher captures the full friends list, so each change filters from all
                // friends and not from the last filtered result.
                searchField.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) { }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Case-insensitive prefix match on the full name. For example, "jo" keeps
                        // "John Smith" but not "Mary Jones", and empty text matches everyone. With
                        // no friends at all, the filter is skipped.
                        if (friends.size() > 0) {
                            List<FacebookFriend> filteredFriends = new ArrayList<FacebookFriend>();

                            for (FacebookFriend friend : friends) {
                                if (friend.getfName().toLowerCase().startsWith(s.toString().toLowerCase())) {
                                    filteredFriends.add(friend);
                                }
                            }

                            adapter.setFriends(filteredFriends);
                            adapter.notifyDataSetChanged();
                        }

                        // The delete button and the invite link share one spot: empty text shows
                        // invite, and any text shows delete.
                        if (s.toString().length() == 0) {
                            deleteButton.setVisibility(View.GONE);
                            inviteText.setVisibility(View.VISIBLE);
                        } else {
                            deleteButton.setVisibility(View.VISIBLE);
                            inviteText.setVisibility(View.GONE);
                        }
                    }
                });

                searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Losing focus clears the text, which runs the watcher again and restores
                        // the full list and the invite link.
                        if (!hasFocus) {
                            searchField.setText("");
                            GameUtils.hideKeyboard(getActivity(),searchField);
                        }
                    }
                });

                listView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only a touch-down while the search field has focus is checked; screen
                        // coordinates are compared with the field's visible area on screen.
                        if (event.getAction() == MotionEvent.ACTION_DOWN && searchField.isFocused()) {
                            Rect outRect = new Rect();

                            searchField.getGlobalVisibleRect(outRect);

                            if(!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                                searchField.clearFocus();
                                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            }
                        }

                        // Returning false lets the list still handle the touch, so scrolling and
                        // item clicks work while the keyboard is being dismissed.
                        return false;
                    }
                });

                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing the text restores the full list through the watcher; clearing
                        // focus then runs the focus handler, which empties the field and hides the
                        // keyboard.
                        searchField.setText("");
                        searchField.clearFocus();
                        GameUtils.hideKeyboard(getActivity(),searchField);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard and resets the adapter's selection before the fragment leaves the screen.
     * Errors from the reset are caught so super.onPause still runs.
     */
    @Override
    public void onPause() {
        GameUtils.hideKeyboard(getActivity(),searchField);

        try {
            // adapter is null if no friend list was ever built, for example when the connect
            // prompt is showing.
            if(adapter != null) {
                adapter.resetSelection();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    public void inviteFriends() {
        // Without a Facebook login, only a warning toast is shown and no dialog is built.
        if (Utils.isFacebookLoggedIn()) {
            Bundle bundle = new Bundle();
            bundle.putString("message", "message to show");

            sendAppInvite("apprequests", bundle);
        } else {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.toast_warning_invite_friend_not_fb), Toast.LENGTH_SHORT).show();
        }
    }

    private void sendAppInvite(String title, Bundle data) {
        // The dialog is built first, but content, a callback and show are set up only when the SDK
        // reports that the invite dialog can be shown; otherwise the method returns silently.
        AppInviteDialog dialog = new AppInviteDialog(getActivity());

        if (AppInviteDialog.canShow()) {
            AppInviteContent.Builder builder = new AppInviteContent.Builder();
            builder.setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID");
            AppInviteContent content = builder.build();

            // The callback only logs the outcome: success with the result data, cancel, or the
            // error message. It does not change the UI or any state.
            FacebookCallback<AppInviteDialog.Result> InviteCallback = new FacebookCallback<AppInviteDialog.Result>() {
                @Override
                public void onSuccess(AppInviteDialog.Result result) {Log.i("FACE", "MainACtivity, InviteCallback - SUCCESS!" +result.getData());}

                @Override
                public void onCancel() {Log.i("FACE", "MainACtivity, InviteCallback - CANCEL!");}

                @Override
                public void onError(FacebookException e) {Log.e("FACE", "MainACtivity, InviteCallback - ERROR! " + e.getMessage());}
            };

            // A new CallbackManager is created for each call and is not kept in any field of this
            // fragment.
            dialog.registerCallback(CallbackManager.Factory.create(), InviteCallback);
            dialog.show(this, content);
        }
    }
}
