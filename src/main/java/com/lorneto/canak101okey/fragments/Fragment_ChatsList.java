/*
 * Builds the private-chat list screen for the logged-in user from locally stored chats, or shows a
 * one-line placeholder text when there are none. onActivityCreated reads the user's id, name and
 * VIP flag from InitialTask.initialData and calls loadChatList, which can be called again later to
 * refresh the same views. For each stored chat, the partner is looked up first among GameState's
 * facebook friends and then in the Users table, and a ShowChatList row is filled with name, online
 * and VIP flags, unread count, last message and block state. Rows are sorted newest first with the
 * fuid "1" chat pinned on top. A tap goes through block and VIP checks into openChat, which hands
 * the chat to the static chatOpener listener.
 */
package com.lorneto.canak101okey.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.adapters.ChatListAdapter;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.customviews.MynetTextView;
import com.lorneto.canak101okey.listeners.JoinListener;
import com.lorneto.canak101okey.models.FacebookFriend;
import com.lorneto.canak101okey.models.ShowChatList;
import com.lorneto.canak101okey.sqllite.PrivateChatBlockList;
import com.lorneto.canak101okey.sqllite.PrivateChatHistory;
import com.lorneto.canak101okey.sqllite.PrivateChatList;
import com.lorneto.canak101okey.sqllite.Users;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.GameUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class Fragment_ChatsList extends Fragment {

    /**
     * Replaced on every loadChatList call with the rows PrivateChatList.findByMe returns for
     * myUid.
     */
    private List<PrivateChatList> chatList;
    /**
     * Non-null only while an inflated list is attached; the click listener reads this field at
     * click time rather than capturing an adapter.
     */
    public ChatListAdapter chatAdapter;
    private ListView listView = null;
    /**
     * Null means no list view is attached, either because nothing has loaded yet or because the
     * placeholder is shown; loadChatList checks this to decide whether to inflate.
     */
    private View listContainer;
    /**
     * Keeps the last non-empty friend list from GameState; a later empty or null list there does
     * not clear it.
     */
    private List<FacebookFriend> friends;
    private String myUid;
    private String myName;
    private LinearLayout rootLayout;
    /**
     * Only the string "1" lets a tap open any unblocked chat without the login-time check.
     */
    private String vipStatus;

    /**
     * Static, so it is shared by every instance; openChat does nothing at all when it is null.
     */
    public static JoinListener chatOpener;

    public static Fragment_ChatsList newInstance() {
        Fragment_ChatsList fragment = new Fragment_ChatsList();
        return fragment;
    }

    public Fragment_ChatsList() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_chatlist, container, false);
        rootLayout = (LinearLayout) v.findViewById(R.id.llRoot);
        // Forces the next loadChatList to inflate into this new rootLayout instead of reusing
        // views that belonged to an earlier view hierarchy.
        listContainer = null;
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When not logged in, myUid, myName and vipStatus stay null and the inflated layout is
        // left as it is.
        boolean isLogin = GameUtils.isLoggedIn();
        if (isLogin) {
            myUid = InitialTask.initialData.data.userInfo.fuid;
            vipStatus = InitialTask.initialData.data.userInfo.getStringVip();
            myName = InitialTask.initialData.data.userInfo.name;
            loadChatList();
        }

    }

    public void loadChatList() {
        try {
            chatList = PrivateChatList.findByMe(myUid);
            if (chatList != null && chatList.size() > 0) {


                // The list container is inflated and attached when missing, with a fresh adapter.
                // Later calls reuse it, and the adapter only gets new data.
                if (listContainer == null) {
                    // Clearing the adapter here makes the adapter-creation branch further down run
                    // for the newly inflated ListView.
                    chatAdapter = null;
                    listContainer = LayoutInflater.from(getActivity()).inflate(R.layout.view_listview_friendchat, null);
                    // Drops whatever was shown before, such as the empty-list placeholder.
                    rootLayout.removeAllViews();
                    rootLayout.addView(listContainer);
                    listView = (ListView) listContainer.findViewById(R.id.lv);
                    listView.setSelector(android.R.color.transparent);
                    listView.setDivider(null);
                }

                List<ShowChatList> items = new ArrayList<>();


                ShowChatList systemItem = null;

                // Online ids are consulted only for partners that are not found among the friends.
                ArrayList<String> onlineFriends = SplashActivity.onlineFriendIds;
                if (GameState.getInstance().facebookFriends != null && GameState.getInstance().facebookFriends.size() != 0)
                    friends = GameState.getInstance().facebookFriends;

                for (PrivateChatList item : chatList) {

                    // Stays null when there is no friend list, so the Users table is tried
                    // instead.
                    FacebookFriend ff = null;
                    if (friends != null && friends.size() > 0)
                        ff = GameUtils.findFriend(item.friendId, friends);

                    ShowChatList chat = new ShowChatList();

                    if (ff != null) {
                        chat.setfName(ff.getfName());
                        chat.setFuid(ff.getFuid());
                        chat.setIsOnline(ff.getIsOnline());
                        chat.setIsVip(ff.getIsVip());
                        chat.setUnReadMessageCount(PrivateChatHistory.countUnreadByChat(item.getId()));
                        List<PrivateChatHistory> ph = PrivateChatHistory.findByChat(item.getId());
                        // The first row findByChat returns is taken as the last message and its
                        // time.
                        if (ph.size() > 0) {
                            chat.setLastMessage(ph.get(0).message);
                            chat.setLastMessageTime(ph.get(0).creatingDate);
                        }
                        // Friend type 2 marks a buddy and 1 any other friend; partners found only
                        // in Users get 0.
                        if (ff.isBuddy())
                            chat.setFriendType(2);
                        else
                            chat.setFriendType(1);
                        // Any block row for this partner and user marks the chat as blocked.
                        PrivateChatBlockList pcbl = PrivateChatBlockList.findByFriendAndMe(ff.getFuid(), myUid);
                        if (pcbl != null)
                            chat.setIsBlocked(true);
                    } else {

                        // The int result is used as the online flag for partners that are not
                        // friends.
                        int isOnline = GameUtils.containsAnyString(item.friendId, onlineFriends);
                        // If the partner is neither a friend nor in Users, the row keeps
                        // ShowChatList's default values.
                        Users u = Users.findByFuid(item.friendId);
                        if (u != null) {
                            chat.setIsOnline(isOnline);
                            chat.setFriendType(0);
                            chat.setFuid(u.fuid);
                            chat.setfName(u.name);
                            chat.setIsVip(0);
                            chat.setUnReadMessageCount(PrivateChatHistory.countUnreadByChat(item.getId()));
                            List<PrivateChatHistory> ph = PrivateChatHistory.findByChat(item.getId());
                            if (ph.size() > 0) {
                                // messages from fuid "1" are stored as JSON
                                if (u.fuid.equals("1")) {
                                    try {
                                        // A message that is not JSON, or has no "msg" key, throws
                                        // and falls back to the raw text.
                                        JSONObject jb = new JSONObject(ph.get(0).message);
                                        chat.setLastMessage(jb.getString("msg"));
                                    } catch (Exception ex) {
                                        chat.setLastMessage(ph.get(0).message);
                                    }
                                } else
                                    chat.setLastMessage(ph.get(0).message);
                                chat.setLastMessageTime(ph.get(0).creatingDate);
                            }

                            PrivateChatBlockList pcbl = PrivateChatBlockList.findByFriendAndMe(u.fuid, myUid);
                            if (pcbl != null)
                                chat.setIsBlocked(true);
                        }
                    }
                    // Only one chat is held back for pinning; a later chat with fuid "1" replaces
                    // an earlier one.
                    if (chat.getFuid().equals("1"))
                        systemItem = chat;
                    else
                        items.add(chat);

                }

                // Sorts descending by last message time, e.g. times 300, 100, 200 become 300, 200,
                // 100; equal times compare as 0 and Collections.sort is stable, so ties keep
                // chatList order.
                Collections.sort(items, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareLastMessageTime((ShowChatList) o1, (ShowChatList) o2);
                    }

                    public int compareLastMessageTime(ShowChatList object1, ShowChatList object2) {
                        return (object1.getLastMessageTime() > object2.getLastMessageTime() ? -1 : (object1.getLastMessageTime() < object2.getLastMessageTime() ? 1 : 0));
                    }
                });

                // the fuid "1" entry is always pinned to the top
                if (systemItem != null) {
                    // The pinned chat gets VIP flag 1 whatever its lookup produced.
                    systemItem.setIsVip(1);
                    items.add(0, systemItem);
                }

                // The adapter and click listener are created only for a newly inflated list. The listener
                // reads chatAdapter at click time, so later setChatList data is what gets clicked.
                if (chatAdapter == null) {
                    chatAdapter = new ChatListAdapter(getActivity(), items, myUid, myName);
                    listView.setAdapter(chatAdapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ShowChatList chat = chatAdapter.getChat(position);
                            // The block check is repeated at tap time, so a block saved after the
                            // list loaded is still honoured.
                            PrivateChatBlockList pcbl = PrivateChatBlockList.findByFriendAndMe(chat.getFuid(), myUid);
                            if (pcbl == null) {
                                if (chat.getFuid().equals("1")) {
                                    openChat(chat);
                                } else {

                                    // Without VIP, a chat opens only if its stored history starts
                                    // with a message created after this login; otherwise the tap
                                    // does nothing and shows nothing.
                                    if (vipStatus != null && vipStatus.equals("1")) {
                                        openChat(chat);
                                    } else {

                                        PrivateChatList pcl = PrivateChatList.findByFriendAndMe(chat.getFuid(), myUid);
                                        if (pcl != null) {
                                            List<PrivateChatHistory> pch = PrivateChatHistory.findByChat(pcl.getId());
                                            if (pcl != null && pch != null && pch.size() > 0) {
                                                // With loginStartTime 1000, a first history row at
                                                // 1500 opens the chat and one at 900 does not.
                                                if (pch.get(0).creatingDate > SplashActivity.getInstance().loginStartTime) {
                                                    openChat(chat);
                                                }

                                            }
                                        }

                                    }

                                }
                            } else {
                                // Tapping a blocked partner only shows a short toast; openChat is
                                // not called.
                                Toast.makeText(getActivity(), "Engelli biriyle konuşma başlatamazsınız.", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });

                } else {

                    // Refresh path: the existing adapter and its listener are kept and only the
                    // rows change.
                    chatAdapter.setChatList(items);
                    chatAdapter.notifyDataSetChanged();
                }

            } else {
                // Cleared so that the next non-empty load inflates a fresh list; chatAdapter is
                // reset there.
                listContainer = null;
                MynetTextView placeHolder = new MynetTextView(getActivity());
                placeHolder.setText("Şu anda konuşma listenizde kimse yoktur.");
                placeHolder.setTextColor(Color.parseColor("#FFFFFF"));
                placeHolder.setPadding(20, 20, 20, 20);
                placeHolder.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                rootLayout.removeAllViews();
                rootLayout.addView(placeHolder);
            }


        } catch (Exception e) {
            // Any failure while loading is printed, and the screen keeps whatever views were
            // attached up to that point.
            e.printStackTrace();
        }
    }

    /**
     * Builds a short display name, then finds or creates the stored chat before calling
     * chatOpener.
     */
    private void openChat(ShowChatList chat) {
        String frn = null;
        if (!chat.getFuid().equals("1")) {
            try {
                String fName = chat.getfName();
                // Keeps the first word and the initial of the second, e.g. "Mary Ann Lee" becomes
                // "Mary A."; one word stays as it is, and "A  B" yields an empty second part whose
                // substring throws, so the catch uses the full name.
                String arr[] = fName.split(" ");
                if (arr.length > 1 && arr[0] != null && arr[1] != null)
                    fName = arr[0] + " " + arr[1].substring(0, 1).toUpperCase() + ".";
                frn = fName;
            } catch (Exception ex) {
                frn = chat.getfName();
            }
        } else
            frn = chat.getfName();
        // Without a listener nothing happens, not even marking messages as read.
        if (chatOpener != null) {
            PrivateChatList pcl = PrivateChatList.findByFriendAndMe(chat.getFuid(), myUid);
            Long pclId = null;
            if (pcl != null) {
                pclId = pcl.getId();
            } else {
                // A Users row is saved when missing, so later loads can resolve this partner by
                // fuid.
                Users ussr = Users.findByFuid(chat.getFuid());
                if (ussr == null) {
                    ussr = new Users(chat.getfName(), chat.getFuid());
                    ussr.save();
                }
                pcl = new PrivateChatList(myUid, chat.getFuid());
                pcl.save();
                pclId = pcl.getId();
            }
            if (pclId != null) {
                // Marks the chat read before handing it over, so the next loadChatList shows zero
                // unread for it.
                PrivateChatHistory.markReadByChat(pclId);
                chatOpener.onPlayerJoined(frn, chat.getFuid(), chat.getIsVip(), myUid, myName, pclId, chat.getIsOnline());
            }

        }
    }
}
