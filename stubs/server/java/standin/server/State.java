// Part of the stand-in for the game's servers (not the real server): the small in-memory state
// shared by the three listeners. Every access holds the State's monitor (synchronized (state)).
package standin.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class State {
    /** lobbySettings.allowedNormalUserLimit; the client shows a lobby whose UC is above it as VIP. */
    static final int NORMAL_USER_LIMIT = 100;
    static final long START_MONEY = 5000;
    static final long BOT_MONEY = 10000;
    static final String[] BOT_FUIDS = {"101", "102", "103"};
    static final String[] BOT_NAMES = {"Robot1", "Robot2", "Robot3"};

    // Settings a test can change through StandInServer.
    boolean banned;
    String requiredVersion = "1";
    boolean failLogin;
    boolean refuseSeats;
    final Set<String> campaignCodes = new LinkedHashSet<>(Arrays.asList("OKEY101"));
    long dailyBonus = -1;
    boolean dailyBonusWebView;
    long crossAward;
    boolean askPermissions;
    String[] crossPromotion;
    long crossPromotionMillis;
    boolean popupReturnOfGame;
    String[][] popupList = {};
    String[] inGamePromo;
    long botDelayMillis = 300;
    boolean botsFinish;
    Random random = new Random();

    int webPort;
    int managerPort;
    int gamePort;

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> fuidByGplayId = new HashMap<>();
    long nextFuid = 100001;
    final Map<String, String> pushTokens = new HashMap<>();
    final Map<String, List<String>> pushClicks = new HashMap<>();
    final Map<String, List<Map<String, String>>> complaints = new HashMap<>();
    int verifyRequests;

    final List<LobbyDef> lobbies = new ArrayList<>();
    final List<RoomDef> roomDefs = new ArrayList<>();
    final Map<String, Room> rooms = new LinkedHashMap<>();
    final Map<Integer, Table> tables = new LinkedHashMap<>();
    int nextTableId = 5;

    State() {
        lobbies.add(new LobbyDef(1, "Salon 1", false));
        lobbies.add(new LobbyDef(2, "Salon 2", false));
        lobbies.add(new LobbyDef(3, "VIP Salon", true));
        roomDefs.add(new RoomDef(1, "Oda 1", "Room 1", 100, false));
        roomDefs.add(new RoomDef(2, "Oda 2", "Room 2", 500, false));
        roomDefs.add(new RoomDef(3, "Oda 3", "Room 3", 1000, false));
        roomDefs.add(new RoomDef(4, "VIP Oda", "VIP Room", 5000, true));
        for (LobbyDef l : lobbies) {
            for (RoomDef d : roomDefs) {
                Room r = new Room(l, d);
                rooms.put(l.id + "/" + d.id, r);
                for (int i = 0; i < 4; i++) {
                    newTable(r, true, false, false, false);
                }
            }
        }
    }

    // ----- users

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    User newUser(String fuid, String name) {
        if (fuid == null) {
            fuid = String.valueOf(nextFuid++);
            while (users.containsKey(fuid)) {
                fuid = String.valueOf(nextFuid++);
            }
        }
        User u = new User(fuid, name == null || name.isEmpty() ? "Oyuncu" + fuid : name);
        users.put(fuid, u);
        return u;
    }

    User user(String fuid) {
        return fuid == null ? null : users.get(fuid);
    }

    /** A known user, or a new one with that fuid (so a client that outlives a server restart goes on). */
    User userOrNew(String fuid) {
        User u = user(fuid);
        if (u == null && fuid != null && fuid.matches("\\d{4,19}")) {
            u = newUser(fuid, "Misafir" + fuid);
        }
        return u;
    }

    static boolean isBot(String fuid) {
        for (String b : BOT_FUIDS) {
            if (b.equals(fuid)) {
                return true;
            }
        }
        return false;
    }

    static String botName(String fuid) {
        for (int i = 0; i < BOT_FUIDS.length; i++) {
            if (BOT_FUIDS[i].equals(fuid)) {
                return BOT_NAMES[i];
            }
        }
        return "Robot";
    }

    String nameOf(String fuid) {
        User u = user(fuid);
        return u != null ? u.name : isBot(fuid) ? botName(fuid) : "";
    }

    List<User> onlineGameUsers(int lobbyId) {
        List<User> out = new ArrayList<>();
        for (User u : users.values()) {
            if (u.game != null && u.lobbyId == lobbyId) {
                out.add(u);
            }
        }
        return out;
    }

    int onlineCount() {
        int n = 0;
        for (User u : users.values()) {
            if (u.game != null || u.manager != null) {
                n++;
            }
        }
        return n;
    }

    // ----- lobbies, rooms, tables

    LobbyDef lobby(int id) {
        for (LobbyDef l : lobbies) {
            if (l.id == id) {
                return l;
            }
        }
        return null;
    }

    /** UC as the client reads it: the VIP lobby is kept above the normal-user limit. */
    int lobbyUserCount(LobbyDef l) {
        int n = onlineGameUsers(l.id).size();
        return l.vip ? NORMAL_USER_LIMIT + 20 + n : n;
    }

    Room room(int lobbyId, int roomId) {
        return rooms.get(lobbyId + "/" + roomId);
    }

    RoomDef roomDef(int roomId) {
        for (RoomDef d : roomDefs) {
            if (d.id == roomId) {
                return d;
            }
        }
        return null;
    }

    Table newTable(Room r, boolean single, boolean audienced, boolean increased, boolean paired) {
        Table t = new Table(nextTableId++, r);
        t.single = single;
        t.audienced = audienced;
        t.increased = increased;
        t.paired = paired;
        r.tables.add(t);
        tables.put(t.id, t);
        return t;
    }

    // ----- model

    static final class User {
        final String fuid;
        String name;
        String surname = "";
        long money = START_MONEY;
        int exp;
        int vip;
        int wins;
        int losses;
        final String joinDate = now();
        final Set<String> friends = new LinkedHashSet<>();
        final Set<String> usedCodes = new LinkedHashSet<>();
        String bonusDay;
        boolean crossAwardTaken;
        int timeBonusCount;
        GameServer.Conn game;
        ManagerServer.Conn manager;
        int lobbyId;
        Room room;
        Table table;

        User(String fuid, String name) {
            this.fuid = fuid;
            this.name = Wire.cleanName(name);
        }

        int level() {
            return 1 + exp / 100;
        }

        int moneyInt() {
            return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, money));
        }
    }

    static final class LobbyDef {
        final int id;
        final String name;
        final boolean vip;

        LobbyDef(int id, String name, boolean vip) {
            this.id = id;
            this.name = name;
            this.vip = vip;
        }
    }

    static final class RoomDef {
        final int id;
        final String name;
        final String nameEng;
        final long bet;
        final boolean vip;

        RoomDef(int id, String name, String nameEng, long bet, boolean vip) {
            this.id = id;
            this.name = name;
            this.nameEng = nameEng;
            this.bet = bet;
            this.vip = vip;
        }
    }

    static final class Room {
        final LobbyDef lobby;
        final RoomDef def;
        final List<Table> tables = new ArrayList<>();

        Room(LobbyDef lobby, RoomDef def) {
            this.lobby = lobby;
            this.def = def;
        }
    }

    static final class Tile {
        final int color;
        final int value;
        final int bucket;

        Tile(int color, int value, int bucket) {
            this.color = color;
            this.value = value;
            this.bucket = bucket;
        }

        /** color:value:bucket, the TileValues(String) form. */
        String cvb() {
            return color + ":" + value + ":" + bucket;
        }

        boolean same(int c, int v, int b) {
            return color == c && value == v && bucket == b;
        }
    }

    /** Seats are absolute sides: SOUTH 0, NORTH 1, EAST 2, WEST 3; turns go 0 -> 2 -> 1 -> 3. */
    static final class Table {
        static final int[] ORDER = {0, 2, 1, 3};

        final int id;
        final Room room;
        boolean single;
        boolean audienced;
        boolean increased;
        boolean paired;
        final String[] seats = new String[4];
        final Set<String> audience = new LinkedHashSet<>();
        final Map<String, Long> botMoney = new HashMap<>();

        // The hand in play.
        boolean playing;
        int handNo;
        int dealer;
        int turn;
        boolean drawn;
        Tile indicator;
        final List<Tile> pile = new ArrayList<>();
        final List<List<Tile>> hands = new ArrayList<>();
        final List<List<Tile>> discards = new ArrayList<>();
        final List<String> groups = new ArrayList<>();
        final boolean[] handOut = new boolean[4];
        final boolean[] handOutDouble = new boolean[4];
        // The game of a 4-hand table (not single): hands played so far, their scores (a#b#c#d) and each seat's total.
        int round;
        final List<String> rounds = new ArrayList<>();
        final int[] totals = new int[4];

        Table(int id, Room room) {
            this.id = id;
            this.room = room;
            for (int i = 0; i < 4; i++) {
                hands.add(new ArrayList<>());
                discards.add(new ArrayList<>());
            }
        }

        static int next(int side) {
            for (int i = 0; i < 4; i++) {
                if (ORDER[i] == side) {
                    return ORDER[(i + 1) % 4];
                }
            }
            return 0;
        }

        static int previous(int side) {
            for (int i = 0; i < 4; i++) {
                if (ORDER[i] == side) {
                    return ORDER[(i + 3) % 4];
                }
            }
            return 0;
        }

        long pot() {
            return room.def.bet * 5;
        }

        int sideOf(String fuid) {
            for (int i = 0; i < 4; i++) {
                if (fuid != null && fuid.equals(seats[i])) {
                    return i;
                }
            }
            return -1;
        }

        boolean isHumanSeat(int side) {
            return seats[side] != null && !isBot(seats[side]);
        }

        int humanCount() {
            int n = 0;
            for (int i = 0; i < 4; i++) {
                if (isHumanSeat(i)) {
                    n++;
                }
            }
            return n;
        }

        String state() {
            return playing ? "PLAYING" : "NOTSTARTED";
        }

        int stateCode() {
            return playing ? 0 : 2;
        }
    }
}
