/*
 * Shows the lobby list: lobbies are sorted by user count, highest first, can be narrowed by a
 * name-prefix search, and a tap either opens a VIP purchase dialog or starts a game connection for
 * the chosen lobby. Two list fields hold the shared state: allLobbies is what the search reads,
 * and lobbies is what the adapter and tap handler read. The filter sets lobbies to a subset, and a
 * fresh load sets both to the same list. onViewCreated binds views, then onActivityCreated builds
 * the handler, colors and adapter, and onResume registers socketListener. That listener drives the
 * join chain: nickname reply, then join lobby, room entry, join room, and finally an audience or
 * table reply that opens the game.
 */
package com.lorneto.canak101okey.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.lorneto.canak101okey.MynetApplication;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.customviews.CustomFontEditText;
import com.lorneto.canak101okey.customviews.CustomFontTextView;
import com.lorneto.canak101okey.customviews.MynetImageView;
import com.lorneto.canak101okey.customviews.MynetTextView;
import com.lorneto.canak101okey.listeners.BaseCallback;
import com.lorneto.canak101okey.game.GameSession;
import com.lorneto.canak101okey.game.RoundState;
import com.lorneto.canak101okey.models.Lobby;
import com.lorneto.canak101okey.models.ProfileItem;
import com.lorneto.canak101okey.models.RoomStatuInfo;
import com.lorneto.canak101okey.models.SocketMessageItem;
import com.lorneto.canak101okey.models.SystemMessageItem;
import com.lorneto.canak101okey.models.TableStatuItem;
import com.lorneto.canak101okey.models.UserItem;
import com.lorneto.canak101okey.popup.PopupPurchase;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.socket.ServerMessages;
import com.lorneto.canak101okey.socket.SocketListener;
import com.lorneto.canak101okey.socket.SocketManager;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.GameUtils;
import com.lorneto.canak101okey.utility.Utils;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

// kategori secim ekrani (odasec)
public class Fragment_Lobby extends Fragment_Base implements View.OnClickListener {

    private ImageView backButton;
    private ImageView searchClearButton;
    private CustomFontEditText searchText;
    private ImageView refreshButton;
    private ListView lobbyList;
    /**
     * List that getCount, getView and the tap handler read. The filter may replace it with a
     * subset, so a row position always indexes this list and not allLobbies.
     */
    private ArrayList<Lobby> lobbies;
    /**
     * Full list the search runs over. Whenever a new list arrives it is set to the same reference
     * as lobbies.
     */
    private ArrayList<Lobby> allLobbies;
    private LobbyAdapter adapter;
    /**
     * Created lazily in getFilter. The one instance is reused for every keystroke.
     */
    private LobbyFilter lobbyFilter;
    /**
     * Created in onActivityCreated. startRefreshAnimation posts to it, so it must exist before
     * that call.
     */
    private Handler handler;
    /**
     * User-count threshold above which a lobby is treated as VIP. It stays 0 when the initial data
     * has no lobby settings, so then any lobby with a count above 0 is VIP. Example: with limit
     * 50, a lobby of 51 is VIP and one of 50 is not.
     */
    private int normalUserLimit = 0;
    /**
     * Resolved color values used by getView. They are 0 until onActivityCreated reads the
     * resources.
     */
    private int redColor = 0;
    private int blueColor = 0;

    /**
     * Tag for the errors the search filter logs.
     */
    private final String logTag = "ChooseLobbyActivity";

    private FrameLayout chatButtonFrame;
    private FrameLayout newMessageFrame;
    private MynetTextView newMessageText;
    private MynetImageView friendsChatOpenIcon;

    public static Fragment_Lobby newInstance() {
        return new Fragment_Lobby();
    }

    public Fragment_Lobby() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lobby, null);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // These lookups must finish before onActivityCreated, which attaches listeners and the
        // adapter to these views.
        this.backButton = (ImageView) v.findViewById(R.id.chooseLobbyBack);
        this.searchClearButton = (ImageView) v
                .findViewById(R.id.chooseLobbySearchClear);
        this.searchText = (CustomFontEditText) v
                .findViewById(R.id.chooseLobbySearchText);
        this.refreshButton = (ImageView) v
                .findViewById(R.id.chooseLobbyRefresh);
        this.lobbyList = (ListView) v.findViewById(R.id.chooseLobbyList);

        //Sohbet icin eklenenler
        this.chatButtonFrame = (FrameLayout) v.findViewById(R.id.flSohbetBtn);
        this.newMessageFrame = (FrameLayout) v.findViewById(R.id.flNewMessage);
        this.newMessageText = (MynetTextView) v.findViewById(R.id.mtvNewMessage);
        this.friendsChatOpenIcon = (MynetImageView) v.findViewById(R.id.ivFriendsChatOpen);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set first because socketListener ignores every message unless the current screen is
        // LOBBY.
        SplashActivity.currentScreen = SplashActivity.ScreenType.LOBBY;

        // When the session-loss redirect happens, none of the setup below runs and the handler,
        // adapter and colors stay unset.
        if (!MynetApplication.redirectIfSessionLost(getActivity())) {

            FlurryAgent.onPageView();
            bindHeaderListeners(getView());
            updateHeader();
            bindClickListeners();

            // The null-guarded chain leaves normalUserLimit at 0 when any link of the initial data
            // is missing.
            if (InitialTask.initialData != null && InitialTask.initialData.data != null && InitialTask.initialData.data.lobbySettings != null) {
                normalUserLimit = InitialTask.initialData.data.lobbySettings.allowedNormalUserLimit;
            }

            redColor = getResources().getColor(R.color.mynet_red);
            blueColor = getResources().getColor(R.color.mynet_blue);

            // The handler must exist before startRefreshAnimation, which posts its reset through
            // it.
            handler = new Handler();
            startRefreshAnimation();

            // This branch runs when GameState holds no list or an empty one. It
            // then shows the lobbies from the initial data sorted by usercount and asks for a
            // fresh list, which lobbyUpdateListener installs later.
            if (GameState.getInstance().lobbies == null || GameState.getInstance().lobbies.size() <= 0) {
                // sortedCopy is used here so that sorting does not reorder the list held in the
                // initial data.
                lobbies = sortedCopy(InitialTask.initialData.data.authorize.lobbies);
                GameUtils.loadLobbies(lobbyUpdateListener);
            } else {
                // Here GameState.lobbies holds at least one lobby, which is shown directly.
                lobbies = GameState.getInstance().lobbies;
                if (lobbies != null) {
                    // Sorts the shared GameState list in place, so its order changes for every
                    // other reader as well.
                    Collections.sort(lobbies, new UserCountComparator());
                }
            }

            // The list passed to the constructor only seeds ArrayAdapter. Row count and content
            // come from the lobbies field through the overrides below.
            adapter = new LobbyAdapter(getActivity(),
                    R.layout.item_choose_lobby_list, lobbies);
            lobbyList.setAdapter(adapter);

            lobbyList.setOnItemClickListener(itemClickListener);

            // Until a search publishes a subset, lobbies and allLobbies are the same list object.
            allLobbies = lobbies;
            // The text is cleared before the watcher is attached, so this reset starts no filter
            // pass.
            searchText.setText("");
            searchText.addTextChangedListener(new SearchTextWatcher());

            setupDrawerAndChat();

            // Refreshes the unread badge only when the chat fragment is already in place under
            // that tag.
            Fragment_Friend_Chat currentChatFragment = (Fragment_Friend_Chat) SplashActivity.getInstance().findFragment("SOHBET_FRAGMENT");
            if (currentChatFragment != null) {
                currentChatFragment.refreshUnreadBadge();
            }
        }
    }

    private void bindClickListeners() {
        // All three buttons share one onClick that dispatches on the view id.
        this.refreshButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.searchClearButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chooseLobbyBack:
                this.goBack();
                break;
            case R.id.chooseLobbyRefresh:
                this.refresh();
                break;
            case R.id.chooseLobbySearchClear:
                this.clearSearch();
                break;
        }
    }

    /**
     * The selected state is both the visual cue and a throttle, since refresh() ignores taps while
     * it is set. Example: a load at 0 s makes a tap at 2 s do nothing, and a tap at 3.1 s loads
     * again.
     */
    private void startRefreshAnimation() {
        refreshButton.setSelected(true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshButton.setSelected(false);
            }
        }, 3000);
    }

    /**
     * Copies element by element and then sorts, so the caller's list keeps its order. An empty
     * input gives an empty list.
     */
    private ArrayList<Lobby> sortedCopy(List<Lobby> lobbies) {
        ArrayList<Lobby> tempLobbies = new ArrayList<>();

        for (int i = 0; i < lobbies.size(); i++) {
            tempLobbies.add(lobbies.get(i));
        }

        Collections.sort(tempLobbies, new UserCountComparator());

        return tempLobbies;
    }

    /**
     * Filtering is asynchronous: this notify redraws with the current lobbies, and publishResults
     * notifies again once results arrive. Nothing happens while allLobbies is null.
     */
    private void filterLobbies(String filterValue) {
        if (allLobbies != null) {
            adapter.getFilter().filter(filterValue);
            adapter.notifyDataSetChanged();
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view,
                                int position, long id) {
            // Clearing the text fires the watcher, which starts a filter pass back to the full
            // list.
            if (searchText != null && getActivity() != null) {
                Utils.hideKeyboard(getActivity());
                searchText.setText("");
            }

            if (lobbies != null) {
                // publishResults runs later on the UI thread, so lobbies still holds the list the
                // user tapped and position matches the visible row.
                Lobby lobby = lobbies.get(position);

                // VIP gate: a lobby above the limit without active VIP only opens the purchase
                // dialog on its money tab. Example: limit 50, count 51, no VIP gives the dialog
                // and no connection.
                if (lobby.usercount > normalUserLimit && !GameUtils.isVipActive()) {
                    GameUtils.showPurchaseDialog(getActivity(), getString(R.string.alert_title_for_vip_lobby), getString(R.string.alert_message_for_vip_lobby),
                            getString(R.string.alert_vip), PopupPurchase.MONEY_TAB);
                } else {
                    // Stored before connecting because the SEND_NICKNAME handler reads it to send
                    // the join-lobby request.
                    GameState.getInstance().currentLobby = lobby;

                    SplashActivity.getInstance().showProgress("Lütfen Bekleyiniz..");
                    SocketManager.getInstance().connectGame();
                    Log.d("game", "init game connection");
                }
            }
        }
    };

    /**
     * Passed to GameUtils.loadLobbies. It posts its work to the UI thread because it touches the
     * adapter.
     */
    BaseCallback lobbyUpdateListener = new BaseCallback() {
        @Override
        public void onCallback() {

            SplashActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This swaps in the GameState list and sorts it in place, then updates the
                    // adapter's count and rows through getCount. allLobbies is set to the same
                    // list, so search filters the refreshed lobbies.
                    lobbies = GameState.getInstance().lobbies;
                    allLobbies = lobbies;
                    if (lobbies != null) Collections.sort(lobbies, new UserCountComparator());
                    adapter.notifyDataSetChanged();
                }
            });
        }
    };

    public void goBack() {
        SplashActivity.getInstance().goBack();
    }

    /**
     * Clearing the search first lets the refreshed list appear unfiltered.
     */
    public void refresh() {

        this.searchText.setText("");

        // While the button is still selected from an earlier load, only the search reset above
        // happens.
        if (!refreshButton.isSelected()) {
            SplashActivity.getInstance().showProgress("Güncelleniyor...");
            GameUtils.loadLobbies(lobbyUpdateListener);
            startRefreshAnimation();
        }
    }

    public void clearSearch() {
        this.searchText.setText("");
    }

    @Override
    public void onResume() {
        super.onResume();

        if (GameState.getInstance().currentLobby == null || !SocketManager.getInstance().isGameConnected()) {
            // clear friends cache
            SplashActivity.getInstance().facebookFriends.clear();
            SplashActivity.getInstance().pendingCount = 0;

            if (SplashActivity.chatListener != null) {
                SplashActivity.chatListener.onStart();
            }
        }
        FlurryAgent.logEvent("Lobby Secme Sayfasi Acildi");

        // clear friends cache
        SplashActivity.getInstance().facebookFriends.clear();
        SplashActivity.getInstance().pendingCount = 0;

        if (SplashActivity.chatListener != null) {
            SplashActivity.chatListener.onStart();
        }

        // After hiding progress and calling sendSocketDisconnect, this registers socketListener
        // with SocketManager, so later socket messages reach this fragment's handler.
        SplashActivity.getInstance().hideProgress();
        ServerMessages.sendSocketDisconnect();
        SocketManager.getInstance().setListener(socketListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The keyboard is hidden only while the fragment still has an activity to hide it from.
        if (searchText != null && getActivity() != null) {
            Utils.hideKeyboard(getActivity());
        }
    }

    /**
     * Receives socket messages once onResume has registered it. It returns true for every message,
     * handled or not.
     */
    private SocketListener socketListener = new SocketListener() {

        @Override
        public void onUserDataChanged() {
            super.onUserDataChanged();
            // Keeps the header's money display in step with changed user data.
            updateHeaderMoney();
        }

        @Override
        public boolean handleMessage(SocketMessageItem socketMessage) {
            super.handleMessage(socketMessage);

            // Messages that arrive while another screen is current are consumed without any
            // handling.
            if (SplashActivity.currentScreen == null
                    || SplashActivity.currentScreen != SplashActivity.ScreenType.LOBBY)
                return true;

            switch (socketMessage.getGameType()) {
                case SEND_NICKNAME:

                    // Nickname reply: stores the user and hides progress. With a saved round token
                    // and an active round it asks to return to that table, otherwise it shows the
                    // room screen. When round and turn are both -1 the round state is turned off.
                    UserItem user = (UserItem) ServerMessages.parseResponse(socketMessage).getItem();
                    GameState.getInstance().user = user;

                    SplashActivity.getInstance().hideProgress();

                    if (RoundState.getToken() != null && RoundState.isActive()) {
                        // oyundayken baglanti koptuysa masaya dönmek için DON(MASAYA DON) isteği gönderiyoruz
                        ServerMessages.sendGoToFriend(RoundState.getToken());
                        // el başladıktan sonra ve masaya o anda dönülmediyse round state i deactive yapiyoruz
                        if (RoundState.getTurn() == -1 && RoundState.getRound() == -1)
                            RoundState.setActive(false);
                    } else {
                        SplashActivity.getInstance().showRoom();
                    }

                    // Uses the lobby stored by the tap handler to join it on the server.
                    if (GameState.getInstance().currentLobby != null)
                        ServerMessages.sendJoinLobby(String.valueOf(GameState.getInstance().currentLobby.id));

                    break;

                case ENTER_ROOM:
                    // Room entry: stores the room. If a round is active with a round other than
                    // -1, it joins as audience using the saved turn, then always joins the room by
                    // its id.
                    RoomStatuInfo mRoomStatuInfo = (RoomStatuInfo) ServerMessages.parseResponse(socketMessage).getItem();
                    GameState.getInstance().currentRoom = mRoomStatuInfo;

                    if (RoundState.isActive() && RoundState.getRound() != -1) {
                        ServerMessages.sendJoinAudience(RoundState.getTurn());

                        // ove enter masada hata sonrasi yapilan istek ise round state deactive yapiliyor
                        if (RoundState.getTurn() == -1)
                            RoundState.setActive(false);
                    }

                    if (GameState.getInstance().currentRoom != null)
                        ServerMessages.sendJoinRoom(String.valueOf(GameState.getInstance().currentRoom.roomId));

                    break;

                case JOIN_AN_AUDIENCE:
                    // GameSession handles the table entry itself while it reports busy.
                    if (GameSession.isBusy()) {
                        GameSession.enterTable(getActivity(), socketMessage);
                    }

                    // The game screen opens only for an active round with a real turn. The table
                    // status is stored first because the game screen reads it from GameState.
                    if (RoundState.isActive() && RoundState.getTurn() != -1) {
                        TableStatuItem tableStatu = (TableStatuItem) ServerMessages.parseResponse(socketMessage).getItem();
                        GameState.getInstance().currentTable = tableStatu;

                        Bundle args = new Bundle();
                        args.putBoolean("isOpenTableFromLobby", true);
                        SplashActivity.getInstance().showGame(args);
                    }

                    break;

                case GO_TO_FRIEND:

                    // Handling of the go-to-friend reply is left entirely to SplashActivity.
                    SplashActivity.handleRoomJoin(socketMessage);

                    break;

                case GET_PROFILE_DETAILS:

                    ProfileItem profile = (ProfileItem) ServerMessages
                            .parseResponse(socketMessage).getItem();

                    // Parses the profile details and passes them to showProfile.
                    showProfile(profile);
                    break;

                case SEND_SYSTEM_MESSAGE:

                    // The message is parsed on the socket side and shown as a toast on the UI
                    // thread. isAdded is checked again inside the runnable because the fragment
                    // can detach before it runs.
                    final SystemMessageItem systemMessage = (SystemMessageItem) ServerMessages
                            .parseResponse(socketMessage).getItem();

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded() && getActivity() != null) {
                                    if (systemMessage != null) {
                                        GameUtils.showToast(SplashActivity.getInstance(), systemMessage.message);
                                    }
                                }
                            }
                        });
                    }

                    break;

                case INVALID_LOGIN:
                case LOGIN_FAILURE:

                    // For both failure types, the server's text clears the back stack and is shown
                    // in a popup on the UI thread.
                    final String message = ServerMessages.parseResponse(socketMessage).getStringValue();

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded() && getActivity() != null) {

                                    SplashActivity.getInstance().clearBackStack();

                                    SplashActivity.getInstance().showMessagePopup(message, getActivity());
                                }
                            }
                        });
                    }

                    break;
            }

            return true;
        }
    };

    /**
     * Raw comparator that orders lobbies by user count, highest first. Objects that are not Lobby
     * instances throw ClassCastException.
     */
    private class UserCountComparator implements Comparator {

        @Override
        public int compare(Object obj, Object obj1) {
            return compareUserCount((Lobby) obj, (Lobby) obj1);
        }

        public int compareUserCount(Lobby r1, Lobby r2) {
            // Example: 120 against 30 is neither smaller nor equal, so -1 is returned and 120
            // sorts first. Equal counts return 0 and keep their relative order.
            return r1.usercount < r2.usercount ? 1 : r1.usercount == r2.usercount ? 0 : -1;
        }
    }

    private class LobbyFilter extends Filter {

        // Invoked in a worker thread to filter the data according to the
        // constraint.
        @Override
        protected FilterResults performFiltering(CharSequence refilteredText) {
            // Both the query and the names are lowercased with the default locale, so matching
            // ignores case. A name matches when it starts with the query: "go" matches "Gold Room"
            // but not "Big Gold".
            refilteredText = refilteredText.toString().toLowerCase(
                    Locale.getDefault());

            FilterResults filterResult = new FilterResults();
            try {
                if (refilteredText.toString().length() > 0) {

                    ArrayList<Lobby> filtList = new ArrayList<Lobby>();
                    ArrayList<Lobby> filteredLobbies = new ArrayList<Lobby>();

                    // Copies allLobbies under the filter's own lock, so the loop runs on a
                    // snapshot instead of the live list.
                    synchronized (this) {
                        filtList.addAll(allLobbies);
                    }
                    for (int i = 0; i < filtList.size(); i++) {
                        if (filtList.get(i).name
                                .toLowerCase(Locale.getDefault()).startsWith(
                                        refilteredText.toString())) {
                            filteredLobbies.add(filtList.get(i));
                        }
                    }
                    filterResult.count = filteredLobbies.size();
                    filterResult.values = filteredLobbies;

                } else {
                    // An empty query returns allLobbies itself, so after publishing, lobbies and
                    // allLobbies are one object again.
                    synchronized (this) {
                        filterResult.count = allLobbies.size();
                        filterResult.values = allLobbies;
                    }
                }

            } catch (Exception e) {
                // After an exception the results keep null values, so publishResults sets lobbies
                // to null and the list shows no rows until the next pass.
                Utils.logError(logTag, "Error on Filtering: " + e.getMessage());
            }

            return filterResult;
        }

        // Invoked in the UI thread to publish the filtering results in the user
        // interface.
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {

            try {
                // Swapping the field is enough to change the rows, because getCount and getView
                // read it instead of the adapter's own storage.
                lobbies = (ArrayList<Lobby>) results.values;
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                Utils.logError(logTag, "Error on publishing filter results: "
                        + e.getMessage());
            }
        }
    }

    /***********
     * ADAPTERS
     ***********/

    private class LobbyAdapter extends ArrayAdapter<Lobby> {

        private LayoutInflater inflater;

        /**
         * The inflater is fetched once here and reused for every new row.
         */
        LobbyAdapter(Context context, int resourceId, ArrayList<Lobby> lobbies) {
            super(context, resourceId, lobbies);
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null list shows as an empty list instead of failing.
            return lobbies != null ? lobbies.size() : 0;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when there is no recycled view. Otherwise the holder
            // saved in the view's tag is reused to avoid repeated lookups.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.item_choose_lobby_list, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.nameText = (CustomFontTextView) convertView
                        .findViewById(R.id.chooseLobbyListItemName);
                viewHolder.countText = (CustomFontTextView) convertView
                        .findViewById(R.id.chooseLobbyListItemCount);
                viewHolder.vipIcon = convertView.findViewById(R.id.chooseLobbyListItemVipIcon);
                viewHolder.arrowIcon = (ImageView) convertView.findViewById(R.id.chooseLobbyListItemArrow);

                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();

            // Rows whose list or item is null are returned without their text or style being set.
            if (lobbies != null && lobbies.get(position) != null
                    && lobbies.get(position) != null && viewHolder != null) {
                viewHolder.nameText.setText(lobbies.get(position).name);

                int count = lobbies.get(position).usercount;
                // A count of -1 hides the count view entirely instead of showing the number.
                if (count != -1) {
                    viewHolder.countText.setText(String.valueOf(count));
                    viewHolder.countText.setVisibility(View.VISIBLE);
                } else
                    viewHolder.countText.setVisibility(View.GONE);

                // Both branches set every style attribute because a recycled row keeps the
                // previous lobby's icon, colors and arrow.
                if (lobbies.get(position).usercount > normalUserLimit) {
                    viewHolder.vipIcon.setVisibility(View.VISIBLE);

                    viewHolder.nameText.setTextColor(redColor);
                    viewHolder.countText.setTextColor(redColor);

                    viewHolder.arrowIcon.setImageResource(R.drawable.odasec_list_arrow_red);
                } else {
                    viewHolder.vipIcon.setVisibility(View.INVISIBLE);

                    viewHolder.nameText.setTextColor(blueColor);
                    viewHolder.countText.setTextColor(blueColor);

                    viewHolder.arrowIcon.setImageResource(R.drawable.odasec_list_arrow);
                }
            }

            return convertView;
        }

        @NonNull
        @Override
        public Filter getFilter() {
            // Creates the shared filter on first use and returns that same instance afterwards.
            if (Fragment_Lobby.this.lobbyFilter == null)
                Fragment_Lobby.this.lobbyFilter = new LobbyFilter();
            return Fragment_Lobby.this.lobbyFilter;
        }

    }

    /**
     * Caches a row's child views so getView can skip findViewById on recycled rows.
     */
    static class ViewHolder {
        CustomFontTextView nameText;
        CustomFontTextView countText;
        View vipIcon;
        ImageView arrowIcon;
    }

    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The clear button is visible only while the search box has text.
            if (TextUtils.isEmpty(s))
                searchClearButton.setVisibility(View.GONE);
            else
                searchClearButton.setVisibility(View.VISIBLE);

            // Every text change, including clearing from code, starts a new filter pass.
            filterLobbies(s.toString());
        }

    }

    /**
     * Unlocks the friends drawer, makes the chat button open it, and slides the button in after a
     * delay.
     */
    private void setupDrawerAndChat() {
        //arkadaslar drawer ı islk acilista sadece lobby sayfalarinda acilabilir yapiyoruz
        if (SplashActivity.getInstance() != null && SplashActivity.getInstance().drawerLayout != null)
            SplashActivity.getInstance().drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        chatButtonFrame.setVisibility(View.VISIBLE);
        friendsChatOpenIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SplashActivity.getInstance().drawerLayout != null) {
                    SplashActivity.getInstance().drawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        });

        //Sohbet butonu icin gecikmeli olarak kayma animasyonu baslatiliyor
        Handler handler = new Handler();
        // After 800 ms the chat button slides over 300 ms from no offset to the
        // R.dimen._minus40sdp offset. This happens only if the fragment is still added, because
        // getResources needs an attached fragment.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Fragment_Lobby.this.isAdded()) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(chatButtonFrame, "translationX", GameUtils.dpToPx(0), getResources().getDimensionPixelSize(R.dimen._minus40sdp));
                    animator.setDuration(300);
                    animator.start();
                }
            }
        }, 800);
    }

    /**
     * Can be called from any thread, since the work is posted to the UI thread. A count of 0 or
     * less hides the badge, and any positive count is shown as its number.
     */
    public void updateNewMessageCount(final int count) {
        SplashActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (count > 0) {
                    newMessageText.setText(String.valueOf(count));
                    newMessageFrame.setVisibility(View.VISIBLE);
                } else {
                    newMessageFrame.setVisibility(View.GONE);
                }
            }
        });
    }
}
