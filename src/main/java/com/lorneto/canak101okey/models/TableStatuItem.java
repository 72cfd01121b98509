/*
 * Parses one table's status message from the socket into public fields. These are the table id,
 * the seat and audience lists, a snapshot of the game in progress, and the table options: pot,
 * paired, single play, audience, increase and the two limits. The array constructor hands index 2
 * to TableStatu and index 3 to TableWatcher. Those split their text further into TileValues,
 * GroupTiles, UserValue and per-seat UserPlayingData objects. The other constructor describes a
 * table with default limits and no status or watcher.
 */
package com.lorneto.canak101okey.models;

import android.text.TextUtils;

import com.lorneto.canak101okey.game.GameState;

import java.util.ArrayList;

public class TableStatuItem extends SocketResponseInnerItem {
    public int tableId;
    public TableStatu tableStatu;
    public TableWatcher tableWatcher;

    public boolean isTablePaired;
    public boolean isTableSinglePlay;
    public boolean isTableAudienced;
    public boolean isTableIncreased;
    public int potValue;
    public int increaseLimit;
    public int doubleLimit;
    public GameState gameStatu;

    /**
     * Leaves tableStatu and tableWatcher null, gives the limits their defaults of 101 and 5, and
     * marks the game NOTSTARTED.
     */
    public TableStatuItem(int tableid, boolean isPaired, boolean isSingle, boolean isAudience, boolean isIncrease, int pot) {
        tableId = tableid;
        isTableAudienced = isAudience;
        isTableSinglePlay = isSingle;
        isTablePaired = isPaired;
        isTableIncreased = isIncrease;
        potValue = pot;
        increaseLimit = 101;
        doubleLimit = 5;
        gameStatu = GameState.NOTSTARTED;
    }

    /**
     * Index 0 must parse as an int and index 2 must be present; index 1 is not read. Each later
     * field is read only when the array is long enough, so a shorter message keeps Java defaults.
     * For example, with a 6-entry array the flags stay false and increaseLimit and doubleLimit
     * stay 0, not the 101 and 5 of the other constructor.
     */
    public TableStatuItem(String[] data) {
        tableId = Integer.parseInt(data[0]);
        tableStatu = new TableStatu(data[2]);
        if (data.length > 3)
            tableWatcher = new TableWatcher(data[3]);
        if (data.length > 4)
            gameStatu = GameState.fromName(data[4]);
        if (data.length > 5)
            potValue = Integer.parseInt(data[5]);
        // Each flag is true only for the exact text "1"; any other text gives false.
        if (data.length > 6)
            isTablePaired = data[6].equals("1");
        if (data.length > 7)
            isTableSinglePlay = data[7].equals("1");
        if (data.length > 8)
            isTableAudienced = data[8].equals("1");
        if (data.length > 9)
            isTableIncreased = data[9].equals("1");
        if (data.length > 10)
            increaseLimit = Integer.parseInt(data[10]);
        if (data.length > 11)
            doubleLimit = Integer.parseInt(data[11]);
    }

    @Override
    public String toString() {
        return "Table Id: " + tableId +
                "Table Id: " + tableId +
                "Table Statu:  " + tableStatu +
                "Game statu: " + gameStatu +
                "Table Watcher" + tableWatcher +
                "Pot Value: " + isTableAudienced +
                "Is table increased: " + isTableIncreased +
                "Is table paired" + isTablePaired +
                "Is Table Single Play" + isTableSinglePlay +
                "Increase limit" + increaseLimit +
                "DpubleLimit: " + doubleLimit;
    }

    public class TableStatu {
        public ArrayList<PlayerItem> player;
        public ArrayList<AudienceItem> audience;

        TableStatu(String data) {
            // Drops everything up to and including the first ';' (with no ';', indexOf gives -1
            // and the whole text is kept), then splits the rest on '%'. Part 0 is ignored, part 1
            // holds the players and part 2 the audience. Example: "x;h%p1+a;p2+b%w1+c" gives two
            // players and one audience entry. Part 1 is read without a length check, so a
            // non-empty part must follow a '%'.
            String[] allData = data.substring(data.indexOf(";") + 1, data.length()).split("%");
            //playerxxx dataları ; ile ayrılmış. Onları böldük
            if (!allData[1].equals("")) {
                String[] playerData = allData[1].split(";");
                player = new ArrayList<PlayerItem>();
                for (String adata : playerData) {
                    //oyuncuların verileri + ile ayrıldı , onları da böldük.
                    player.add(new PlayerItem(adata.split("\\+")));
                }
            }
            // The audience section is optional; when it is absent or empty, audience stays null.
            if (allData.length > 2) {
                if (!allData[2].equals("")) {
                    audience = new ArrayList<AudienceItem>();
                    String[] playerData = allData[2].split(";");

                    for (String adata : playerData) {
                        audience.add(new AudienceItem(adata.split("\\+")));
                    }
                }
            }
        }
    }

    public class TableWatcher {
        public UserPlayingData user1, user2, user3, user4;
        public TileValues okeyBelow;
        public ArrayList<TileValues> tilesOnCenter;
        public ArrayList<GroupTiles> groupsOnTable;
        public ArrayList<UserValue> rounds;

        TableWatcher(String text) {
            // Sections are separated by a backtick. Sections 4 and 7 are read without length
            // checks, so at least eight are needed. Sections 5, 6, 10, 16 and 18 are optional, and
            // "n" marks an empty one.
            String[] arr = text.split("`");
            /*Çift kallar*/
            String[] variables = arr[4].split("#");
            // Section 4 has two '#'-separated halves, each a ';'-separated list with one entry per
            // seat: the first half feeds handOutDouble and the second feeds handOut.
            String[] doubles = variables[0].split(";");
            String[] handOuts = variables[1].split(";");

            // When section 7 is "n", all four slots stay null, and UserPlayingData then treats
            // every seat as having no tiles.
            String[] remainingTiles = new String[4];
            if (!arr[7].equals("n")) {
                remainingTiles = arr[7].split("#");
            }
            if (arr.length > 16 && !arr[16].equals("") && !arr[16].equals("n")) {//okeyBelow
                okeyBelow = new TileValues(arr[16]);
            }

            // Stays empty when section 18 is missing; then turnPenalties[i] throws inside each
            // seat's try below, and all four user fields stay null.
            String[] turnPenalties = new String[0];

            if (arr.length > 18)
                turnPenalties = arr[18].split("#"); //oyuncuların oynadıkları turları cezalı atıp atmadığı

            if (arr.length > 5 && !arr[5].equals("n")) {//open fall situation
                String[] groups = arr[5].split("#");    //#Açılan Taşlar#
                groupsOnTable = new ArrayList<>();
                for (String group : groups)
                    groupsOnTable.add(new GroupTiles(group));
            }

            if (arr.length > 6) {//taşlar dipte
                if (!arr[6].equals("") && !arr[6].equals("n")) {
                    String[] tiles = arr[6].split(";");
                    tilesOnCenter = new ArrayList<>();
                    for (String tile : tiles)
                        tilesOnCenter.add(new TileValues(tile));
                }
            }

            if (arr.length > 10) {
                if (!arr[10].equals("n")) {
                    // Each '%'-separated round is four '#'-separated ints, one per seat.
                    String[] rounds_ = arr[10].split("%");
                    rounds = new ArrayList<>();
                    for (String round : rounds_)
                        rounds.add(new UserValue(round));
                }
            }

            // Seat i takes entry i of each per-seat list. A missing entry or an unparsable number
            // skips only that seat and leaves its user field null.
            try {
                user1 = new UserPlayingData(handOuts[0], doubles[0], turnPenalties[0], remainingTiles[0]);
            } catch (Exception ignored) {
            }
            try {
                user2 = new UserPlayingData(handOuts[1], doubles[1], turnPenalties[1], remainingTiles[1]);
            } catch (Exception ignored) {
            }
            try {
                user3 = new UserPlayingData(handOuts[2], doubles[2], turnPenalties[2], remainingTiles[2]);
            } catch (Exception ignored) {
            }
            try {
                user4 = new UserPlayingData(handOuts[3], doubles[3], turnPenalties[3], remainingTiles[3]);
            } catch (Exception ignored) {
            }
        }
    }

    public class UserPlayingData {
        public boolean handOut,
                handOutDouble;
        public int penalty;
        public ArrayList<TileValues> thrownTiles;

        /**
         * A flag is true only for "1", and pen must parse as an int or the constructor throws. A
         * null, empty or "n" tile list leaves thrownTiles null; otherwise each ';'-separated entry
         * becomes a TileValues.
         */
        UserPlayingData(String handOut_, String handOutDouble_, String pen, String trn) {
            handOut = handOut_.equals("1");
            handOutDouble = handOutDouble_.equals("1");
            penalty = Integer.parseInt(pen);
            if (!TextUtils.isEmpty(trn) && !trn.equals("n")) {
                thrownTiles = new ArrayList<>();
                String[] tiles = trn.split(";");
                for (String tile : tiles) {
                    thrownTiles.add(new TileValues(tile));
                }
            }
        }
    }
}
