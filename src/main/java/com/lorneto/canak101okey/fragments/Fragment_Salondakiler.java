/*
 * Shows a paged list of friends copied from SplashActivity's shared facebookFriends list, and lets
 * a VIP user open a private chat with one of them. loadFriends does its work on the UI thread. It
 * rebuilds the first page of up to 15 entries through loadInitialFriends and addFriend, then shows
 * either an empty-state message or a LoadMoreListView. That list's load-more callback appends up
 * to 15 more entries, starting just after the index SplashActivity.pendingCount records. Block
 * flags are recomputed from PrivateChatBlockList on every load. Pull-to-refresh resets
 * pendingCount and sends a users request; onRefresh does not rebuild the list itself.
 */
package com.lorneto.canak101okey.fragments;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.adapters.FriendsAdapter;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.customviews.LoadMoreListView;
import com.lorneto.canak101okey.customviews.MynetTextView;
import com.lorneto.canak101okey.listeners.GameStateListener;
import com.lorneto.canak101okey.models.FacebookFriend;
import com.lorneto.canak101okey.popup.PopupPurchase;
import com.lorneto.canak101okey.socket.ServerMessages;
import com.lorneto.canak101okey.sqllite.PrivateChatBlockList;
import com.lorneto.canak101okey.sqllite.PrivateChatHistory;
import com.lorneto.canak101okey.sqllite.PrivateChatList;
import com.lorneto.canak101okey.sqllite.Users;
import com.lorneto.canak101okey.utility.GameUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnRefreshListener so that the swipe gesture on swipeRefreshLayout calls onRefresh.
 */
public class Fragment_Salondakiler extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Replaced by a freshly inflated view on every non-empty loadFriends call.
     */
    private LoadMoreListView listView;
    /**
     * Holds this fragment's own FacebookFriend copies, not the objects in SplashActivity's list.
     * It is cleared and refilled by loadInitialFriends, and the adapter is handed this same list.
     */
    private ArrayList<FacebookFriend> friends = new ArrayList<>();

    private FriendsAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Static, so it is shared by every instance. While it is null, tapping a friend as a VIP user
     * does nothing.
     */
    public static GameStateListener chatManager;
    private LinearLayout rootLayout;
    /**
     * Set only in onActivityCreated when a user is logged in; otherwise they stay null.
     */
    private String userFuid, vipFlag, userName;

    public static Fragment_Salondakiler newInstance() {
        return new Fragment_Salondakiler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_salondakiler, container, false);
        // rootLayout's children are swapped between the list view and the empty message.
        rootLayout = (LinearLayout)view.findViewById(R.id.llRoot);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (Build.VERSION.SDK_INT >= 14) {
            swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
        }

        // When no user is logged in, nothing is loaded and the layout keeps its inflated content.
        if(GameUtils.isLoggedIn()){
            userFuid = InitialTask.initialData.data.userInfo.fuid;
            vipFlag = InitialTask.initialData.data.userInfo.getStringVip();
            userName = InitialTask.initialData.data.userInfo.name;
            loadFriends();
        }
    }

    public void loadFriends() {
        try {
            // The guard keeps getActivity() from returning null if the fragment has detached
            // before the call.
            if(getActivity()!=null && isAdded()){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadInitialFriends();
                        // This is checked again inside the Runnable because the fragment can
                        // detach between posting it and running it.
                        if(getActivity()!=null && isAdded()){
                            swipeRefreshLayout.setRefreshing(false);
                            if (friends != null && friends.size() == 0) {
                                showEmptyMessage();
                            } else {
                                LayoutInflater inflater = LayoutInflater.from(getActivity());
                                View view = inflater.inflate(R.layout.view_listview_loadmore, null);
                                // Existing children are removed so that repeated loads do not
                                // stack several lists or messages.
                                rootLayout.removeAllViews();
                                rootLayout.addView(view);
                                listView = (LoadMoreListView) view.findViewById(R.id.lv);
                                listView.setSelector(android.R.color.transparent);
                                listView.setDivider(null);

                                listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                                    @Override
                                    public void onLoadMore() {
                                        // pendingCount is the index of the last friend added, so
                                        // size is the next index to load. For example, after a
                                        // first page of 15 (indices 0–14), pendingCount is 14 and
                                        // size is 15; with 40 friends, 40 − 15 = 25 ≥ 15, so
                                        // indices 15–29 are added.
                                        int size = SplashActivity.getInstance().pendingCount + 1;
                                        if (SplashActivity.getInstance().facebookFriends.size() - (size) >= 15) {
                                            for (int i = size; i < size + 15; i++) {
                                                addFriend(i);
                                            }
                                            listView.onLoadMoreComplete();
                                            if (adapter != null) {
                                                // The same friends list is passed again, and
                                                // notifyDataSetChanged makes the list redraw the
                                                // newly appended rows.
                                                adapter.setFriends(friends);
                                                adapter.notifyDataSetChanged();
                                            }
                                        } else {
                                            // The upper bound simplifies to
                                            // facebookFriends.size(), so this loop takes all
                                            // remaining friends. For example, with 40 friends and
                                            // size 30 it adds indices 30–39; when size is already
                                            // past the end, nothing is added.
                                            for (int i = size; i < size + SplashActivity.getInstance().facebookFriends.size() - (size); i++) {
                                                addFriend(i);
                                            }

                                            listView.onLoadMoreComplete();
                                            if (adapter != null) {
                                                adapter.setFriends(friends);
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                });

                                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                                    @Override
                                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                                    }

                                    @Override
                                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                        // This is the top pixel of the first visible child, or 0
                                        // when the list has no children.
                                        int topRowVerticalPosition = (listView == null || listView.getChildCount() == 0) ? 0 : listView.getChildAt(0).getTop();
                                        // Refresh is enabled only when the list is scrolled fully
                                        // to the top, so a downward drag in mid-list scrolls
                                        // instead of refreshing.
                                        swipeRefreshLayout.setEnabled((firstVisibleItem == 0) && (topRowVerticalPosition >= 0));
                                    }
                                });

                                // Every flag is reset first so that friends removed from the block
                                // list since the last load show as unblocked.
                                for (FacebookFriend facebookFriend : friends) {
                                    facebookFriend.setIsBlocked(false);
                                }

                                // Only entries whose friend is in the currently loaded page are
                                // marked, because findFriend searches friends.
                                List<PrivateChatBlockList> privateChatBlockLists = PrivateChatBlockList.findByMe(userFuid);
                                for (PrivateChatBlockList privateChatBlockList : privateChatBlockLists) {
                                    FacebookFriend friend = GameUtils.findFriend(privateChatBlockList.friendId, friends);
                                    if (friend != null)
                                        friend.setIsBlocked(true);
                                }

                                // A new adapter is created on each load, bound to this fragment
                                // and the logged-in user's id, name and VIP flag.
                                adapter = new FriendsAdapter(getActivity(), Fragment_Salondakiler.this, friends, userFuid, userName, vipFlag);
                                listView.setAdapter(adapter);

                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                        try {
                                            FacebookFriend friend = adapter.getFriend(i);
                                            // A block row for this friend and me stops the chat,
                                            // and the toast in the else branch is shown instead.
                                            PrivateChatBlockList block = PrivateChatBlockList.findByFriendAndMe(friend.getFuid(), userFuid);
                                            if (block == null) {
                                                // Only the string "1" counts as VIP; a null flag
                                                // takes the non-VIP dialog path.
                                                if (vipFlag != null && vipFlag.equals("1")) {
                                                    //vip user
                                                    String userNameShort = "";
                                                    try {
                                                        String userNameFull = friend.getfName();
                                                        // The name is shortened to its first word plus the
                                                        // initial of the second word. For example, "Ali Veli
                                                        // Can" becomes "Ali V.", and a one-word name is kept
                                                        // as it is.
                                                        String[] nameArr = userNameFull.split(" ");
                                                        if (nameArr.length > 1 && nameArr[0] != null && nameArr[1] != null) {
                                                            userNameShort = nameArr[0] + " " + nameArr[1].substring(0, 1).toUpperCase() + ".";
                                                        } else
                                                            userNameShort = friend.getfName();
                                                    } catch (Exception e) {
                                                        // With a double space, nameArr[1] is empty and
                                                        // substring throws, so the full name is used.
                                                        userNameShort = friend.getfName();
                                                    }

                                                    if (chatManager != null) {
                                                        // An existing chat row is reused; otherwise a Users
                                                        // row is saved if missing and a new PrivateChatList
                                                        // is created.
                                                        PrivateChatList privateChatList = PrivateChatList.findByFriendAndMe(friend.getFuid(), userFuid);
                                                        Long chatId = null;
                                                        if (privateChatList != null) {
                                                            chatId = privateChatList.getId();
                                                        } else {
                                                            if(Users.findByFuid(friend.getFuid())==null)
                                                                new Users(friend.getfName(), friend.getFuid()).save();
                                                            PrivateChatList p = new PrivateChatList(userFuid, friend.getFuid());
                                                            p.save();
                                                            // The id is read only after save().
                                                            chatId = p.getId();
                                                        }
                                                        if (chatId != null) {
                                                            // Messages in this chat are marked read before
                                                            // chatManager is told that the player joined.
                                                            PrivateChatHistory.markReadByChat(chatId);
                                                            chatManager.onPlayerJoined(userNameShort, friend.getFuid(),
                                                                    friend.getIsVip(), userFuid, userName, chatId, friend.getIsOnline());
                                                        }
                                                    }
                                                } else {
                                                    // Of the two callbacks, only onCancel acts: it opens
                                                    // the purchase popup on its VIP tab, while onConfirm
                                                    // is empty.
                                                    GameUtils.showConfirmDialog(getContext(), "", "Sohbet başlatabilmek için VIP olmalısınız.", true, "Vazgeç", "Devam", new GameUtils.ConfirmCallback() {
                                                        @Override
                                                        public void onConfirm() {

                                                        }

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
                                            // Any failure while opening the chat is only printed,
                                            // so the tap has no visible effect.
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }catch (Exception e){
            // An exception here is printed, and the current content stays on screen.
            e.printStackTrace();
        }
    }

    /**
     * Loads at most the first 15 friends. For example, with 8 friends it adds indices 0–7, and
     * pendingCount ends at 7.
     */
    private void loadInitialFriends() {
        friends.clear();
        if (SplashActivity.getInstance().facebookFriends.size() >= 15) {
            for (int i = 0; i < 15; i++) {
                addFriend(i);
            }
        } else {
            for (int i = 0; i < SplashActivity.getInstance().facebookFriends.size(); i++) {
                addFriend(i);
            }
        }

    }

    /**
     * Copies one friend by index from SplashActivity's list, always marking it online. An index
     * past the end is ignored and leaves pendingCount unchanged.
     */
    private void addFriend(int i){
        try {
            if(i < SplashActivity.getInstance().facebookFriends.size()){
                FacebookFriend facebookFriend = new FacebookFriend();
                facebookFriend.setfName(SplashActivity.getInstance().facebookFriends.get(i).getfName());
                facebookFriend.setIsVip(SplashActivity.getInstance().facebookFriends.get(i).getIsVip());
                facebookFriend.setMoney(SplashActivity.getInstance().facebookFriends.get(i).getMoney());
                facebookFriend.setFuid(SplashActivity.getInstance().facebookFriends.get(i).getFuid());
                facebookFriend.setIsOnline(1);
                friends.add(facebookFriend);
                // This records the last index copied, which the load-more callback uses to
                // continue from the next index.
                SplashActivity.getInstance().pendingCount = i;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a white 14sp text view in code and makes it the only child of rootLayout.
     */
    private void showEmptyMessage() {
        MynetTextView tvInfoMessage = new MynetTextView(getActivity());
        tvInfoMessage.setText("Hemen bir salona bağlan ve daha çok oyuncu ile sohbet keyfini yakala!");
        tvInfoMessage.setTextColor(Color.parseColor("#FFFFFF"));
        tvInfoMessage.setPadding(20, 20, 20, 20);
        tvInfoMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        rootLayout.removeAllViews();
        rootLayout.addView(tvInfoMessage);
    }

    @Override
    public void onRefresh() {
        // This resets paging, but loadInitialFriends overwrites pendingCount again the next time
        // loadFriends runs.
        SplashActivity.getInstance().pendingCount = 0;
        ServerMessages.sendUsers();
    }
}
