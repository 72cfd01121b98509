/*
 * Shows the leaderboard screen: a ListView of ranked players that switches between two scopes (all
 * players or Facebook friends) and two metrics (money or win count) through four tab views, whose
 * selected states are the only record of the current choice. onActivityCreated defaults to all
 * players by money, builds the adapter and asks the server for the top lists. onClick and
 * refreshList then point the fragment's items field at one of GameState's four lists, and the
 * adapter reads that field directly. While resumed, a socket listener handles profile and system
 * messages for this screen. A background task ranks Facebook friends into GameState.friendBests.
 */
package com.lorneto.canak101okey.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.customviews.CustomFontTextView;
import com.lorneto.canak101okey.models.BestsItem;
import com.lorneto.canak101okey.models.FacebookFriend;
import com.lorneto.canak101okey.models.ProfileItem;
import com.lorneto.canak101okey.models.SocketMessageItem;
import com.lorneto.canak101okey.models.SystemMessageItem;
import com.lorneto.canak101okey.models.TopListItem;
import com.lorneto.canak101okey.socket.ServerMessages;
import com.lorneto.canak101okey.socket.SocketListener;
import com.lorneto.canak101okey.socket.SocketManager;
import com.lorneto.canak101okey.utility.GameMessageType;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.GameUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Fragment_Bests extends Fragment_Base implements View.OnClickListener {

    /**
     * The list now on screen: the empty list made in onActivityCreated or one of GameState's four
     * top lists. BestsAdapter reads it on every count and draw.
     */
    private ArrayList<TopListItem> items;
    public BestsAdapter adapter;
    private View backButton;
    private View moneyTab, winnerTab, allTimeTab, friendsTab;
    private ListView bestsList;

    /**
     * Returns a new fragment with no arguments and does nothing else.
     */
    public static Fragment_Bests loadProfileImage() {
        return new Fragment_Bests();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bests, null);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // handleMessage only acts while currentScreen is TOPLIST, so this is set here and again in
        // onActivityCreated.
        SplashActivity.currentScreen = SplashActivity.ScreenType.TOPLIST;

        friendsTab = view.findViewById(R.id.tabBestsFriend);
        moneyTab = view.findViewById(R.id.tabMoney);
        winnerTab = view.findViewById(R.id.tabWinner);
        allTimeTab = view.findViewById(R.id.tabBestsAtAll);
        bestsList = (ListView) view.findViewById(R.id.bestsList);
        backButton = view.findViewById(R.id.bestsBack);

        friendsTab.setOnClickListener(this);
        allTimeTab.setOnClickListener(this);
        moneyTab.setOnClickListener(this);
        winnerTab.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FlurryAgent.onPageView();
        SplashActivity.currentScreen = SplashActivity.ScreenType.TOPLIST;
        bindHeaderListeners(getView());
        updateHeader();

        // Without Facebook the friends scope is hidden. With it, the friend ranking is built once
        // on a worker thread, only while GameState.friendBests is still null.
        if (!GameState.getInstance().facebookConnected) {
            friendsTab.setVisibility(View.GONE);
        } else {
            if (GameState.getInstance().friendBests == null) {
                new Thread(loadBestsTask).start();
            }
            friendsTab.setVisibility(View.VISIBLE);
        }

        items = new ArrayList<TopListItem>();

        // The ArrayAdapter keeps this first empty list, and later reassignments of items do not
        // reach it. That is why getCount and getView are overridden to read the items field
        // instead.
        adapter = new BestsAdapter(getActivity(), R.layout.item_bests_list, items);
        bestsList.setAdapter(adapter);

        // Default view is all players by money, which matches allMoneyList below; the friends
        // tab's selected state is not touched here.
        allTimeTab.setSelected(true);
        moneyTab.setSelected(true);
        items = GameState.getInstance().allMoneyList;
        adapter.notifyDataSetChanged();
        // The manager answers with TOP_LIST, which fills the four lists and calls refreshList.
        ServerMessages.sendTopList();
    }

    /**
     * Re-reads the list of the selected scope and metric from GameState.
     */
    public void refreshList() {
        // Re-running the selected metric tab's branch keeps the current scope. For example, with
        // friends and winner selected, onClick(winnerTab) finds allTimeTab unselected and shows
        // friendsWinnerList.
        onClick(winnerTab.isSelected() ? winnerTab : moneyTab);
    }


    @Override
    public void onClick(View v) {
        // Scope tabs choose the list by winnerTab's state, and metric tabs choose it by
        // allTimeTab's state, so the two flags together pick one of the four lists.
        switch (v.getId()) {
            case R.id.tabBestsFriend:
                friendsTab.setSelected(true);
                allTimeTab.setSelected(false);
                if (winnerTab.isSelected()) {
                    items = GameState.getInstance().friendsWinnerList;
                } else {
                    items = GameState.getInstance().friendsMoneyList;
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.tabBestsAtAll:
                friendsTab.setSelected(false);
                allTimeTab.setSelected(true);
                if (winnerTab.isSelected()) {
                    items = GameState.getInstance().allWinnerList;
                } else {
                    items = GameState.getInstance().allMoneyList;
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.tabWinner:
                if (allTimeTab.isSelected()) {
                    items = GameState.getInstance().allWinnerList;
                } else {
                    items = GameState.getInstance().friendsWinnerList;
                }
                adapter.notifyDataSetChanged();
                moneyTab.setSelected(false);
                winnerTab.setSelected(true);

                break;
            case R.id.tabMoney:
                if (allTimeTab.isSelected()) {
                    items = GameState.getInstance().allMoneyList;
                } else {
                    items = GameState.getInstance().friendsMoneyList;
                }
                adapter.notifyDataSetChanged();

                moneyTab.setSelected(true);
                winnerTab.setSelected(false);
                break;
            case R.id.bestsBack:
                // Falls through to default, which only breaks.
                goBack();
            default:
                break;
        }
    }


    /**
     * Cached in each row's tag so recycled rows skip the findViewById lookups.
     */
    static class BestsViewHolder {
        protected CustomFontTextView itemNumber;
        ImageView winnerIcon;
        ImageView userImage;
        CustomFontTextView userName;
        CustomFontTextView userMl;
    }

    private class BestsAdapter extends ArrayAdapter<TopListItem> {

        private LayoutInflater inflater;

        BestsAdapter(Context context, int resource, ArrayList<TopListItem> listItems) {
            super(context, resource, listItems);
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A GameState list that is still null gives zero rows instead of throwing.
            return items != null ? items.size() : 0;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows cannot be clicked or selected.
            return false;
        }

        @NonNull
        @Override
        public View getView(int position, View view, @NonNull ViewGroup parent) {
            // holder pattern
            BestsViewHolder holder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.item_bests_list, parent, false);

                holder = new BestsViewHolder();
                holder.itemNumber = (CustomFontTextView) view.findViewById(R.id.bestsListItemNumber);
                holder.winnerIcon = (ImageView) view.findViewById(R.id.bestsListItemWinnerIcon);
                holder.userName = (CustomFontTextView) view.findViewById(R.id.bestsListItemUserName);
                holder.userImage = (ImageView) view.findViewById(R.id.bestsListItemImage);
                holder.userMl = (CustomFontTextView) view.findViewById(R.id.bestsListItemUserML);

                view.setTag(holder);
            } else {
                holder = (BestsViewHolder) view.getTag();
            }

            // Rank display: position 0 shows the winner icon instead of a number, and position 2
            // shows "3".
            if (position == 0) {
                holder.winnerIcon.setVisibility(View.VISIBLE);
                holder.itemNumber.setVisibility(View.INVISIBLE);
            } else {
                holder.winnerIcon.setVisibility(View.INVISIBLE);
                holder.itemNumber.setText(String
                        .valueOf(position + 1));
                holder.itemNumber.setVisibility(View.VISIBLE);
            }

            holder.userName.setText(items.get(position).getName());

            // The metric text follows moneyTab's state at the time the row is drawn.
            if (moneyTab.isSelected()) {
                String userMoney = items.get(position).getMoney() + " ML";
                holder.userMl.setText(userMoney);
            } else {
                String userWin = items.get(position).getWincount() + " kez kazandi";
                holder.userMl.setText(userWin);
            }

            imageLoader.displayImage(GameUtils.getFacebookPictureUrl(items.get(position).getFuid(), true), holder.userImage);

            return view;
        }
    }

    /**
     * Runs on a worker thread. It ranks at most 20 friends by money and publishes them on the UI
     * thread.
     */
    private Runnable loadBestsTask = new Runnable() {
        @Override
        public void run() {


            if (GameState.getInstance().facebookFriends != null) {

                List<FacebookFriend> friends = GameState.getInstance().facebookFriends;

                final ArrayList<BestsItem> bestsItems = new ArrayList<BestsItem>();

                if (friends != null) {
                    // Caps the ranking at 20: 35 friends give 20 entries and 7 friends give 7.
                    int count = friends.size() < 20 ? friends.size() : 20;

                    // Sorts the shared GameState.facebookFriends list in place, highest money
                    // first, so every other reader of that list sees the new order.
                    Collections.sort(friends, new FriendMoneyComparator());

                    for (int i = 0; i < count; i++) {
                        FacebookFriend userItem = friends.get(i);
                        BestsItem bestsItem;
                        // A null entry is skipped but still uses one of the count slots. The rank
                        // is stored as the zero-based index as text.
                        if (userItem != null) {
                            bestsItem = new BestsItem(userItem.getFuid(), userItem.getfName(), String.valueOf(userItem.getMoney()), String.valueOf(i));
                            bestsItems.add(bestsItem);
                        }
                    }

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If the fragment was detached meanwhile, the result is dropped
                                // and friendBests stays null, so the next onActivityCreated starts
                                // the task again.
                                if (isAdded() && getActivity() != null) {
                                    GameState.getInstance().friendBests = new ArrayList<BestsItem>(bestsItems);

                                }
                            }

                        });
                    }
                }
            }

        }
    };

    @Override
    public void openBests() {

    }

    public void goBack() {
        SplashActivity.getInstance().goBack();
    }


    @Override
    public void onResume() {
        super.onResume();
        FlurryAgent.logEvent("En iyiler Sayfasi Acildi");
        // Registered on each resume so socket events reach this screen.
        SocketManager.getInstance().setListener(socketListener);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    private SocketListener socketListener = new SocketListener() {


        @Override
        public void onUserDataChanged() {
            super.onUserDataChanged();
            updateHeaderMoney();
        }

        @Override
        public boolean handleMessage(SocketMessageItem message) {
            super.handleMessage(message);
            // Messages are ignored unless the top list is the current screen; true is returned for
            // every message either way.
            if (SplashActivity.currentScreen != null
                    && SplashActivity.currentScreen == SplashActivity.ScreenType.TOPLIST) {
                if (message.getGameType() == GameMessageType.GET_PROFILE_DETAILS) {
                    final ProfileItem profileItem = (ProfileItem)ServerMessages.parseResponse(message).getItem();
                    showProfile(profileItem);
                } else if (message.getGameType() == GameMessageType.SEND_SYSTEM_MESSAGE) {
                    final SystemMessageItem systemMessageItem = (SystemMessageItem)ServerMessages.parseResponse(message).getItem();
                    // The toast is posted to the UI thread and skipped if the fragment is detached
                    // or no item was parsed.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded() && getActivity() != null) {
                                    if (systemMessageItem != null) {
                                        GameUtils.showToast(getActivity(), systemMessageItem.message);
                                    }
                                }
                            }
                        });
                    }
                }
            }
            return true;
        }
    };


    /**
     * Raw Comparator, so compare casts both arguments; any element that is not a FacebookFriend
     * throws ClassCastException.
     */
    private class FriendMoneyComparator implements Comparator {
        @Override
        public int compare(Object obj, Object obj1) {
            FacebookFriend userItem = (FacebookFriend) obj;
            FacebookFriend userItem2 = (FacebookFriend) obj1;
            return compareByMoney(userItem, userItem2);
        }

        public int compareByMoney(FacebookFriend obj1, FacebookFriend obj2) {
            long first = obj1.getMoney();
            long second = obj2.getMoney();
            // Sorts in descending order: first=500 and second=1200 return 1, so 1200 comes before
            // 500; equal amounts return 0.
            return first < second ? 1 : first > second ? -1 : 0;
        }
    }
}
