/*
 * Holds the app's shared session data in one lazily created instance: the signed-in user, lobby,
 * room and table, tiles, players, rankings, Facebook data and toggles. Callers read and write the
 * public fields directly through getInstance(). reset() clears most session fields on a background
 * thread. isSdkAtLeast9 caches its SDK check in the private sdkFlag, which reset also clears.
 */
package com.lorneto.canak101okey.utility;

import android.os.Build;

import com.lorneto.canak101okey.models.AudienceItem;
import com.lorneto.canak101okey.models.BestsItem;
import com.lorneto.canak101okey.models.FacebookFriend;
import com.lorneto.canak101okey.models.GroupTiles;
import com.lorneto.canak101okey.models.Lobby;
import com.lorneto.canak101okey.models.PlayerItem;
import com.lorneto.canak101okey.models.RoomStatuInfo;
import com.lorneto.canak101okey.models.TableStatuItem;
import com.lorneto.canak101okey.models.TileValues;
import com.lorneto.canak101okey.models.TopListItem;
import com.lorneto.canak101okey.models.UserItem;
import com.lorneto.canak101okey.models.UserValue;

import java.util.ArrayList;
import java.util.List;

public class GameState {

    private static GameState instance = null;
    /**
     * -1 means not yet checked, 1 means SDK 9 or newer and 0 means older; only isSdkAtLeast9 and
     * reset write it.
     */
    private int sdkFlag = -1;

    public int selectedIndex = -1;

    public UserItem user = null;
    public int[] tileSet = null;
    public boolean sessionFlag = false;
    public boolean secondarySessionFlag = false;

    public ArrayList<String> stringItems = new ArrayList<String>();

    public Lobby currentLobby = null;
    public Lobby savedLobby = null;
    public RoomStatuInfo currentRoom = null;
    public TableStatuItem currentTable = null;
    public TileValues tileValue = null;
    public ArrayList<GroupTiles> groupTiles = null;
    public ArrayList<TileValues> tileValues = null;
    public ArrayList<TileValues> extraTileValues = null;
    public ArrayList<PlayerItem> players = null;
    public ArrayList<AudienceItem> audience = null;
    public ArrayList<UserValue> userValues = null;
    public UserValue userValue = null;
    public ArrayList<BestsItem> allTimeBests = null;
    public ArrayList<BestsItem> weeklyBests = null;
    public ArrayList<BestsItem> friendBests = null;
    public ArrayList<TopListItem> allMoneyList = null;
    public ArrayList<TopListItem> allWinnerList = null;
    public ArrayList<TopListItem> friendsMoneyList = null;
    public ArrayList<TopListItem> friendsWinnerList = null;
    public ArrayList<String> cachedStrings = null;
    public List<FacebookFriend> facebookFriends = null;
    public ArrayList<Lobby> lobbies = null;
    public ArrayList<String> extraStrings = null;
    public ArrayList<String> ignoredInvitations = null;

    public boolean facebookConnected = false;
    public boolean facebookLinked = false;
    public boolean showRealNames = true;
    public boolean invitationsEnabled = true;

    public boolean isFirstEnabled = true;
    public boolean isSecondEnabled = true;
    public boolean isThirdEnabled = true;
    public boolean isFourthEnabled = true;
    public boolean isFifthEnabled = true;

    public String textValue = "";

    /**
     * Creates the instance if it is absent; getInstance does the same on first use, so calling
     * this only decides when the allocation happens.
     */
    public static void init() {
        if (instance == null) {
            instance = new GameState();
        }
    }

    public static GameState getInstance() {
        if (instance == null) {
            instance = new GameState();
        }

        return instance;
    }

    /**
     * The clearing runs on a new thread, so reset returns before the fields change, and code that
     * reads them right after calling reset may still see the old values.
     */
    public static void reset() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // savedLobby, lobbies, the four TopListItem lists, ignoredInvitations, the
                // Facebook and invitation flags, selectedIndex, the game-screen fields and
                // ignoredFuids are not touched here and keep their values across a reset.
                getInstance().user = null;
                getInstance().tileSet = null;
                getInstance().sdkFlag = -1;
                getInstance().currentLobby = null;
                getInstance().currentRoom = null;
                getInstance().currentTable = null;
                getInstance().tileValue = null;
                getInstance().groupTiles = null;
                getInstance().tileValues = null;
                getInstance().extraTileValues = null;
                getInstance().players = null;
                getInstance().audience = null;
                getInstance().userValues = null;
                getInstance().userValue = null;
                getInstance().allTimeBests = null;
                getInstance().weeklyBests = null;
                getInstance().friendBests = null;
                getInstance().cachedStrings = null;
                getInstance().facebookFriends = null;
                getInstance().isFirstEnabled = true;
                getInstance().isSecondEnabled = true;
                getInstance().isThirdEnabled = true;
                getInstance().isFourthEnabled = true;
                getInstance().isFifthEnabled = true;

                // textValue becomes null here although it starts as an empty string, so readers
                // must handle both values.
                getInstance().textValue = null;

                getInstance().extraStrings = null;
                // stringItems gets a fresh empty list rather than null, so callers can keep adding
                // to it after a reset.
                getInstance().stringItems = new ArrayList<String>();
                Utils.logInfo("Variables", "Static data released!");
            }
        }).start();
    }

    /**
     * Computes the check once and caches it in sdkFlag; after reset sets the flag back to -1, the
     * next call computes it again.
     */
    public static boolean isSdkAtLeast9() {
        if (getInstance().sdkFlag == -1) {
            getInstance().sdkFlag = Build.VERSION.SDK_INT >= 9 ? 1 : 0;
        }

        return getInstance().sdkFlag == 1;
    }

    // Game screen (Fragment_Game): one field per concept.
    public TileValues indicator = null;
    public ArrayList<TileValues> drawPile = null;
    public ArrayList<TileValues> visibleMiddleTiles = null;
    public ArrayList<TileValues> thrownTiles = null;
    public ArrayList<UserValue> scoreValues = null;
    public UserValue penalties = null;
    public ArrayList<String> ignoredFuids = new ArrayList<String>();

}
