// Part of the stand-in for the game's servers (not the real server): the game socket with the
// <messages> protocol, lobbies' rooms and tables, a shuffled 106-tile deal per hand and simple bots.
// It relays moves in the form the other seats parse and judges no game rule.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import standin.server.State.LobbyDef;
import standin.server.State.Room;
import standin.server.State.RoomDef;
import standin.server.State.Table;
import standin.server.State.Tile;
import standin.server.State.User;

final class GameServer {
    // Game message codes (utility/GameMessageType.java).
    static final int SEND_NICKNAME = 1, LEFT_TABLE_VOLUNTEER = 6, SIT_TABLE = 8, JOIN_AN_OPPONENT = 9,
        JOIN_AN_AUDIENCE = 10, LEFT_AN_AUDIENCE = 11, LEFT_A_GAMER = 13, USER_SIT_A_TABLE = 17,
        START_GAME = 19, SEND_USER_ACTION = 20, GET_CARD_FROM_DECK = 31, SEND_HAND_OVER = 32,
        SEND_TABLE_INFO = 26, SEND_INIT_PARAMS = 42, SEND_INVITE_REQUEST = 44, INVALID_LOGIN = 46, GET_FRIENDS = 48, ADD_TO_FRIENDLIST_REQUEST = 54,
        ADD_TO_FRIENDLIST_ANSWER = 55, SOCKET_DISCONNECT = 67, ADD_CARD_TO_PER = 68,
        ADD_NEW_PER_AFTER_OPEN = 69, SWAP_REAL_OKEY = 70, OPEN_HAND_IMMEDIATELY = 71, GIVE_BACK_SOUTH = 72,
        NOTIFY_OPENING = 74, GET_GAME_STATUS = 78, GET_USERS_IN_LOBBY = 81, VIP_STATUS_UPDATED = 201,
        GET_PROFILE_DETAILS = 307, ENTER_ROOM = 500, LEAVE_ROOM = 501, GET_ROOMS_USERS_COUNT = 502,
        USER_RECEIVED_MONEY = 555, WITH_PARTNER = 558, ROUND_COUNT = 559, QUICK_PLAY = 777, TIME_BONUS = 803,
        SEND_ROOMS = 805, SEND_USERS = 806, SET_TABLES_INFO = 1034, USER_ACTION_ERROR = 2002,
        NEXT_DECK_CARD = 2003, DEAL_NEW_ROUND = 92, OPEN_TABLE_NEW = 2033, DIRECT_QUICKPLAY = 2034, GO_TO_FRIEND = 1037;
    // Chat codes (utility/MessageType2.java), sent with id 1.
    static final int CHAT_ONE_TO_ONE = 1, CHAT_TABLE = 2;

    private static final byte[] END = Wire.GAME_END.getBytes(StandardCharsets.US_ASCII);

    private final StandInServer owner;
    private final State st;
    private final Gson gson = new Gson();
    private final AtomicInteger connIds = new AtomicInteger();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "standin-game-timer");
        t.setDaemon(true);
        return t;
    });
    private ServerSocket listener;
    private volatile boolean stopped;
    long autoDealDelayMillis = 1500;

    GameServer(StandInServer owner, State st) {
        this.owner = owner;
        this.st = st;
    }

    /** One client connection: a reader thread, and a writer thread fed by a queue. */
    final class Conn {
        final int id = connIds.incrementAndGet();
        final Socket socket;
        private final LinkedBlockingQueue<byte[]> out = new LinkedBlockingQueue<>();
        String fuid;

        Conn(Socket socket) {
            this.socket = socket;
        }

        void send(int msgId, int type, String value) {
            if (!stopped) {
                out.offer(Wire.gameFrame(msgId, type, value));
            }
        }

        void game(int type, String value) {
            send(2, type, value);
        }

        private void writeLoop() {
            Wire.writeLoop(socket, out, () -> stopped);
        }

        private void readLoop() {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            try {
                InputStream in = socket.getInputStream();
                int n;
                while ((n = in.read(chunk)) >= 0) {
                    if (stopped) {
                        return;
                    }
                    buf.write(chunk, 0, n);
                    byte[] all = buf.toByteArray();
                    int start = 0;
                    int at;
                    while ((at = indexOf(all, END, start)) >= 0) {
                        String piece = new String(all, start, at - start, StandardCharsets.UTF_8);
                        start = at + END.length;
                        onPiece(this, piece);
                    }
                    buf.reset();
                    buf.write(all, start, all.length - start);
                }
            } catch (IOException e) {
                // connection reset by the client
            }
            if (!stopped) {
                synchronized (st) {
                    disconnected(this);
                }
                try {
                    socket.close(); // the client closed its side first
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static int indexOf(byte[] a, byte[] pat, int from) {
        outer:
        for (int i = from; i <= a.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (a[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    int start(int port) throws IOException {
        listener = Wire.listen(port);
        Wire.acceptLoop("standin-game-accept", listener, () -> stopped, this::accepted);
        return listener.getLocalPort();
    }

    /** Stops listening; accepted sockets are left open. */
    void stop() {
        stopped = true;
        timer.shutdownNow();
        try {
            if (listener != null) {
                listener.close();
            }
        } catch (IOException ignored) {
        }
    }

    private void accepted(Socket s) {
        Conn c = new Conn(s);
        System.out.println("[standin] game connection #" + c.id + " from " + s.getRemoteSocketAddress());
        Wire.daemon("standin-game-read-" + c.id, c::readLoop);
        Wire.daemon("standin-game-write-" + c.id, c::writeLoop);
    }

    // ------------------------------------------------------------------ dispatch

    private void onPiece(Conn c, String piece) {
        String[] m = Wire.parseGame(piece);
        if (m == null) {
            return;
        }
        int id = Wire.toInt(m[0], -1);
        int type = Wire.toInt(m[1], -1);
        String v = m[2];
        synchronized (st) {
            if (stopped) {
                return;
            }
            if (id == 2 && type == SEND_INIT_PARAMS) {
                init(c, v);
                return;
            }
            User u = st.user(c.fuid);
            if (u == null || u.game != c) {
                return; // not logged in on this connection, or replaced by a newer one
            }
            if (id == 1) {
                chat(u, type, v);
            } else if (id == 2) {
                handle(u, type, v);
            }
        }
    }

    private void handle(User u, int type, String v) {
        Conn c = u.game;
        Table t = u.table;
        switch (type) {
            case SEND_USERS:
                c.game(SEND_USERS, usersJson(u));
                break;
            case SEND_ROOMS:
                c.game(SEND_ROOMS, roomsJson());
                break;
            case GET_ROOMS_USERS_COUNT:
                c.game(GET_ROOMS_USERS_COUNT, roomCounts(u.lobbyId));
                break;
            case ENTER_ROOM:
                enterRoom(u, v);
                break;
            case SET_TABLES_INFO:
                c.game(SET_TABLES_INFO, tablesInfo(u.room != null ? u.room : st.room(u.lobbyId, 1)));
                break;
            case JOIN_AN_AUDIENCE:
                joinAudience(u, Wire.toInt(v, -1));
                break;
            case SIT_TABLE:
                sit(u, Wire.toInt(v, -1));
                break;
            case GET_GAME_STATUS:
                c.game(GET_GAME_STATUS, String.valueOf(t == null ? 2 : t.stateCode()));
                break;
            case START_GAME:
                if (t != null && t.sideOf(u.fuid) >= 0) {
                    if (t.playing) {
                        catchUp(t, u); // resume: the hand as it stands
                    } else if (!java.util.Arrays.asList(t.seats).contains(null)) {
                        deal(t); // only with the four seats taken (an opened table waits for its guests)
                    } else {
                        c.game(JOIN_AN_AUDIENCE, tableStatus(t, null, null)); // the opener seated itself: the seats, with names
                        startLater(t, u); // then bots take the seats no guest took
                    }
                }
                break;
            case QUICK_PLAY: {
                Table q = freeTable(roomFor(u));
                c.game(QUICK_PLAY, String.valueOf(q == null ? 0 : q.id));
                break;
            }
            case DIRECT_QUICKPLAY:
                directQuickPlay(u, v);
                break;
            case OPEN_TABLE_NEW:
                openTable(u, v);
                break;
            case GET_CARD_FROM_DECK:
                draw(u, v);
                break;
            case SEND_USER_ACTION:
                discard(u, v);
                break;
            case OPEN_HAND_IMMEDIATELY:
                open(u, v);
                break;
            case ADD_NEW_PER_AFTER_OPEN:
                addGroup(u, v);
                break;
            case ADD_CARD_TO_PER:
                addToGroup(u, v);
                break;
            case SWAP_REAL_OKEY:
                swapOkey(u, v);
                break;
            case GIVE_BACK_SOUTH:
                giveBack(u, v);
                break;
            case LEFT_TABLE_VOLUNTEER:
                leaveTable(u);
                break;
            case LEAVE_ROOM:
            case SOCKET_DISCONNECT:
                leaveTable(u);
                u.room = null;
                break;
            case USER_RECEIVED_MONEY:
                c.game(USER_RECEIVED_MONEY, String.valueOf(u.money));
                break;
            case VIP_STATUS_UPDATED:
                c.game(VIP_STATUS_UPDATED, String.valueOf(u.vip));
                break;
            case GET_PROFILE_DETAILS: {
                String p = profile(v.trim());
                if (p != null) {
                    c.game(GET_PROFILE_DETAILS, p);
                }
                break;
            }
            case GET_USERS_IN_LOBBY:
                c.game(GET_USERS_IN_LOBBY, usersInLobby(u));
                break;
            case SEND_INVITE_REQUEST:
                invite(u, v);
                break;
            case GO_TO_FRIEND: {
                // The friend's table id (SplashActivity.handleRoomJoin joins it as audience); -1 = none.
                User f = st.user(v.trim());
                c.game(GO_TO_FRIEND, f != null && f.game != null && f.table != null ? String.valueOf(f.table.id) : "-1");
                break;
            }
            case ADD_TO_FRIENDLIST_ANSWER:
                owner.befriend(u, st.user(v.trim()));
                break;
            case TIME_BONUS:
                timeBonus(u);
                break;
            case WITH_PARTNER:
                if (t != null) {
                    t.paired = "1".equals(v.trim());
                    toTable(t, WITH_PARTNER, t.id + ";" + flag(t.paired), null);
                }
                break;
            case ROUND_COUNT:
                if (t != null) {
                    String[] f = v.split(";", -1);
                    t.single = f.length > 0 && "1".equals(f[0]);
                    t.audienced = f.length > 1 && "1".equals(f[1]);
                    t.increased = f.length > 2 && "1".equals(f[2]);
                    toTable(t, ROUND_COUNT, t.id + ";" + flag(t.single) + ";" + flag(t.audienced) + ";"
                        + flag(t.increased), null);
                }
                break;
            case NOTIFY_OPENING:
            default:
                break; // nothing to answer
        }
    }

    private static String flag(boolean b) {
        return b ? "1" : "0";
    }

    // ------------------------------------------------------------------ login, lists, rooms

    private void init(Conn c, String v) {
        String[] f = v.split(";", -1);
        int lobbyId = Wire.toInt(f[0], 1);
        String fuid = f.length > 1 ? f[1].trim() : "";
        if (st.banned) {
            c.game(INVALID_LOGIN, "7");
            return;
        }
        User u = st.userOrNew(fuid);
        if (u == null) {
            c.game(INVALID_LOGIN, "4");
            return;
        }
        LobbyDef lobby = st.lobby(lobbyId);
        if (lobby == null) {
            c.game(INVALID_LOGIN, "1");
            return;
        }
        leaveTable(u); // a new login starts clean; an older connection of this user goes quiet
        u.room = null;
        u.game = c;
        u.lobbyId = lobby.id;
        c.fuid = u.fuid;
        c.game(SEND_NICKNAME, nickname(u, c, lobby));
        sendFriends(u);
    }

    /** The user's friends, fuid,name,isFB,ml,exp;... (the stand-in knows no Facebook friends). */
    void sendFriends(User u) {
        if (u == null || u.game == null || u.friends.isEmpty()) {
            return;
        }
        List<String> out = new ArrayList<>();
        for (String f : u.friends) {
            User fu = st.user(f);
            if (fu != null) {
                out.add(fu.fuid + "," + fu.name + ",0," + fu.money + "," + fu.exp);
            }
        }
        u.game.game(GET_FRIENDS, String.join(";", out));
    }

    /** The 23 fields UserItem reads (2, 3 and 10 unused). */
    private static String nickname(User u, Conn c, LobbyDef lobby) {
        String[] f = {u.name, u.surname, "x", "x", String.valueOf(u.money), String.valueOf(u.exp),
            String.valueOf(u.wins), String.valueOf(u.losses), "h" + u.fuid, "sock" + c.id, "x", lobby.name,
            "1", "1", "0", "0", "0", "1", String.valueOf(u.vip), "1", "0", "0", "0"};
        return String.join(";", f);
    }

    private String usersJson(User me) {
        JsonArray a = new JsonArray();
        for (User o : st.onlineGameUsers(me.lobbyId)) {
            if (o != me) {
                JsonObject j = new JsonObject();
                j.addProperty("fuid", o.fuid);
                j.addProperty("name", o.name);
                j.addProperty("isVip", o.vip == 1);
                j.addProperty("money", o.money);
                a.add(j);
            }
        }
        return gson.toJson(a);
    }

    private String roomsJson() {
        JsonArray a = new JsonArray();
        for (RoomDef d : st.roomDefs) {
            JsonObject j = new JsonObject();
            j.addProperty("id", d.id);
            j.addProperty("name", d.name);
            j.addProperty("tablesCount", 4);
            j.addProperty("gamePlay", 0);
            j.addProperty("gameMoney", 0);
            j.addProperty("bet", d.bet);
            j.addProperty("vipMinConnectBet", d.vip ? d.bet * 3 : 0);
            j.addProperty("minConnectBet", d.bet * 4);
            j.addProperty("vip", d.vip);
            a.add(j);
        }
        return gson.toJson(a);
    }

    private String roomCounts(int lobbyId) {
        List<String> out = new ArrayList<>();
        for (RoomDef d : st.roomDefs) {
            int n = 0;
            for (User o : st.onlineGameUsers(lobbyId)) {
                if (o.room != null && o.room.def == d) {
                    n++;
                }
            }
            out.add(d.id + "." + n);
        }
        return String.join(",", out);
    }

    private void enterRoom(User u, String v) {
        Room r = st.room(u.lobbyId, Wire.toInt(v, -1));
        if (r == null) {
            u.game.game(ENTER_ROOM, "0"); // no ';': the client reads a refusal
            return;
        }
        if (u.table != null && u.table.room != r) {
            leaveTable(u);
        }
        u.room = r;
        u.game.game(ENTER_ROOM, roomStatus(r));
    }

    /** roomId;paired;single;audienced;increased, each a '#' list of table ids or n. */
    private static String roomStatus(Room r) {
        List<String> paired = new ArrayList<>(), single = new ArrayList<>(), aud = new ArrayList<>(),
            inc = new ArrayList<>();
        for (Table t : r.tables) {
            String id = String.valueOf(t.id);
            if (t.paired) {
                paired.add(id);
            }
            if (t.single) {
                single.add(id);
            }
            if (t.audienced) {
                aud.add(id);
            }
            if (t.increased) {
                inc.add(id);
            }
        }
        return r.def.id + ";" + hashList(paired) + ";" + hashList(single) + ";" + hashList(aud) + ";" + hashList(inc);
    }

    private static String hashList(List<String> l) {
        return l.isEmpty() ? "n" : String.join("#", l);
    }

    /** tableId,fuid#0|fuid#0|..(seats 0..3, empty for a free seat),canak,roomId;... */
    private static String tablesInfo(Room r) {
        List<String> out = new ArrayList<>();
        for (Table t : r.tables) {
            String[] p = new String[4];
            for (int s = 0; s < 4; s++) {
                p[s] = t.seats[s] == null ? "" : t.seats[s] + "#0";
            }
            out.add(t.id + "," + String.join("|", p) + "," + t.pot() + "," + r.def.id);
        }
        return String.join(";", out);
    }

    private Room roomFor(User u) {
        if (u.room != null) {
            return u.room;
        }
        Room best = st.room(u.lobbyId, 1);
        for (RoomDef d : st.roomDefs) {
            if (!d.vip && d.bet * 4 <= u.money && st.room(u.lobbyId, d.id) != null) {
                best = st.room(u.lobbyId, d.id);
            }
        }
        return best;
    }

    private static Table freeTable(Room r) {
        if (r == null) {
            return null;
        }
        for (Table t : r.tables) {
            if (t.humanCount() == 0 && !t.playing) {
                return t;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ tables and seats

    /**
     * JOIN_AN_AUDIENCE value: tableId|x|TABLESTATU|WATCHER|STATE|pot|paired|single|audienced|increased|101|5;
     * the seat of leaveOut (a quick player, who seats itself on the game screen) is not listed.
     */
    private String tableStatus(Table t, User viewer, String leaveOut) {
        List<String> players = new ArrayList<>();
        for (int s = 0; s < 4; s++) {
            String f = t.seats[s];
            if (f == null || f.equals(leaveOut)) {
                continue;
            }
            User p = st.user(f);
            String money = String.valueOf(p != null ? p.money : t.botMoney.getOrDefault(f, State.BOT_MONEY));
            players.add(s + "+x+" + f + "+" + st.nameOf(f) + "+" + (p != null ? p.surname : "") + "+" + money + "+"
                + (p != null ? p.exp : 0) + "+0+" + (p != null ? p.vip : 0) + "+0+0+" + (t.handOut[s] ? 1 : 0));
        }
        Set<String> aud = new LinkedHashSet<>(t.audience);
        if (viewer != null) {
            aud.add(viewer.fuid); // the section after PLAYERS must not be empty
        }
        List<String> audience = new ArrayList<>();
        for (String f : aud) {
            User a = st.user(f);
            if (a != null) {
                audience.add("x+" + a.fuid + "+" + a.name + "+" + a.surname + "+" + a.money + "+" + a.exp + "+" + a.vip
                    + "+0+0");
            }
        }
        String tableStatu = t.id + ";0%" + String.join(";", players) + "%" + String.join(";", audience);
        return t.id + "|x|" + tableStatu + "|" + watcher(t) + "|" + t.state() + "|" + t.pot() + "|" + flag(t.paired)
            + "|" + flag(t.single) + "|" + flag(t.audienced) + "|" + flag(t.increased) + "|101|5";
    }

    /** The 19 backtick fields TableWatcher reads; per-seat lists in S, N, E, W order (sides 0..3). */
    private static String watcher(Table t) {
        String[] w = new String[19];
        java.util.Arrays.fill(w, "x");
        List<String> doubles = new ArrayList<>(), outs = new ArrayList<>(), thrown = new ArrayList<>();
        boolean anyThrown = false;
        for (int s = 0; s < 4; s++) {
            doubles.add(t.handOutDouble[s] ? "1" : "0");
            outs.add(t.handOut[s] ? "1" : "0");
            List<Tile> d = t.discards.get(s);
            thrown.add(d.isEmpty() ? "n" : tiles(d));
            anyThrown |= !d.isEmpty();
        }
        w[4] = String.join(";", doubles) + "#" + String.join(";", outs);
        w[5] = t.playing && !t.groups.isEmpty() ? String.join("#", t.groups) : "n";
        w[6] = t.playing && !t.pile.isEmpty() ? tiles(t.pile) : "n";
        w[7] = t.playing && anyThrown ? String.join("#", thrown) : "n";
        w[10] = t.rounds.isEmpty() ? "n" : String.join("%", t.rounds);
        w[16] = t.playing && t.indicator != null ? t.indicator.cvb() : "n";
        w[18] = "0#0#0#0";
        return String.join("`", w);
    }

    private static String tiles(List<Tile> l) {
        List<String> out = new ArrayList<>();
        for (Tile x : l) {
            out.add(x.cvb());
        }
        return String.join(";", out);
    }

    private void joinAudience(User u, int tableId) {
        Table t = st.tables.get(tableId);
        if (t == null) {
            u.game.game(JOIN_AN_AUDIENCE, "-1"); // parsed as no table: the client leaves
            return;
        }
        if (u.table != t) {
            leaveTable(u);
        }
        u.table = t;
        u.room = t.room;
        if (t.sideOf(u.fuid) < 0) {
            t.audience.add(u.fuid);
        }
        u.game.game(JOIN_AN_AUDIENCE, tableStatus(t, u, null));
        toTable(t, JOIN_AN_AUDIENCE, tableStatus(t, null, null), u.fuid); // the others learn u's name before u sits
    }

    private static String sitValue(Table t, int side, long money) {
        return t.id + ";" + side + ";x;" + t.seats[side] + ";0;" + t.state() + ";" + t.pot() + ";" + money;
    }

    private long moneyOf(Table t, String fuid) {
        User p = st.user(fuid);
        return p != null ? p.money : t.botMoney.getOrDefault(fuid, State.BOT_MONEY);
    }

    private void sit(User u, int side) {
        Table t = u.table;
        if (t == null || side < 0 || side > 3) {
            u.game.game(SIT_TABLE, (t == null ? 0 : t.id) + ";" + Math.max(side, 0) + ";-1");
            return;
        }
        int cur = t.sideOf(u.fuid);
        if (cur == side) {
            sendSeats(u, t, true);
            return;
        }
        String holder = t.seats[side];
        if ((holder != null && !State.isBot(holder)) || (cur >= 0 && t.playing) || st.refuseSeats) {
            u.game.game(SIT_TABLE, t.id + ";" + side + ";-1"); // seat taken: "table not valid"
            return;
        }
        if (cur >= 0) {
            t.seats[cur] = null;
            toTable(t, LEFT_A_GAMER, u.fuid + ";" + t.id + ";" + cur, null);
        }
        takeSeat(t, side, u, null); // a bot's seat is free for a person, in a hand too (the others' seats u has from its table status)
        fillBots(t, null);
        if (t.playing) {
            catchUp(t, u); // the bot's tiles are now this person's
        } else {
            startLater(t, u); // the client sends START_GAME itself, except from a bot's seat
        }
    }

    /**
     * After autoDealDelayMillis (by then the game screen is up): fills the seats still empty with
     * bots and deals if no hand is running, else sends u the running hand.
     */
    private void startLater(Table t, User u) {
        if (autoDealDelayMillis < 0) {
            return;
        }
        final int hand = t.handNo;
        later(autoDealDelayMillis, () -> {
            if (u.table != t || t.sideOf(u.fuid) < 0 || t.handNo != hand || u.game == null) {
                return;
            }
            if (t.playing) {
                catchUp(t, u);
            } else {
                fillBots(t, null);
                deal(t);
            }
        });
    }

    /**
     * SEND_TABLE_INFO for a person sitting down in a running hand:
     * canThrow`tableId`side`x`x`x`hand`turn`rounds`x`indicator`lastOwnDiscard`pot`nextTurn`firstTurn`penalties`dealer
     */
    private void catchUp(Table t, User u) {
        int s = t.sideOf(u.fuid);
        if (!t.playing || s < 0 || u.game == null) {
            return;
        }
        List<Tile> h = t.hands.get(s), own = t.discards.get(s);
        boolean firstTurn = t.turn == t.dealer && t.drawn && t.discards.stream().allMatch(List::isEmpty);
        u.game.game(SEND_TABLE_INFO, (t.turn == s && t.drawn) + "`" + t.id + "`" + s + "`x`x`x`"
            + (h.isEmpty() ? "n" : tiles(h)) + "`" + t.turn + "`n`x`" + t.indicator.cvb() + "`"
            + (own.isEmpty() ? "n" : own.get(own.size() - 1).cvb()) + "`" + t.pot() + "`" + Table.next(t.turn) + "`"
            + (firstTurn ? 1 : 0) + "`0#0#0#0`" + t.dealer);
        if (t.turn == s && !t.drawn && !t.pile.isEmpty()) {
            u.game.game(NEXT_DECK_CARD, t.pile.get(t.pile.size() - 1).cvb());
        }
    }

    /** Seats u at side (sending a bot there away), and tells everyone at the table but except. */
    private void takeSeat(Table t, int side, User u, String except) {
        String holder = t.seats[side];
        if (holder != null) {
            t.seats[side] = null;
            toTable(t, LEFT_A_GAMER, holder + ";" + t.id + ";" + side, except);
        }
        t.seats[side] = u.fuid;
        t.audience.remove(u.fuid);
        u.table = t;
        u.room = t.room;
        toTable(t, USER_SIT_A_TABLE, sitValue(t, side, u.money), except);
    }

    /** Tells u who else sits at the table (bots as JOIN_AN_OPPONENT, people as USER_SIT_A_TABLE: the client adds each). */
    private void sendSeats(User u, Table t, boolean withOwn) {
        for (int s = 0; s < 4; s++) {
            String f = t.seats[s];
            if (f == null || (!withOwn && f.equals(u.fuid))) {
                continue;
            }
            if (State.isBot(f)) {
                u.game.game(JOIN_AN_OPPONENT, s + ";" + f);
            } else {
                u.game.game(USER_SIT_A_TABLE, sitValue(t, s, moneyOf(t, f)));
            }
        }
    }

    private String freeBot(Table t) {
        for (String b : State.BOT_FUIDS) {
            if (t.sideOf(b) < 0) {
                return b;
            }
        }
        return null;
    }

    private void seatBot(Table t, int side, String except) {
        String bot = freeBot(t);
        if (bot == null) {
            return;
        }
        t.seats[side] = bot;
        t.botMoney.putIfAbsent(bot, State.BOT_MONEY);
        toTable(t, JOIN_AN_OPPONENT, side + ";" + bot, except);
    }

    private void fillBots(Table t, String except) {
        if (t.humanCount() == 0) {
            return;
        }
        for (int s = 0; s < 4; s++) {
            if (t.seats[s] == null) {
                seatBot(t, s, except);
            }
        }
    }

    /** Takes u off its table: a bot takes the seat while others play on, else the table empties. */
    void leaveTable(User u) {
        Table t = u.table;
        if (t == null) {
            return;
        }
        u.table = null;
        int side = t.sideOf(u.fuid);
        if (side >= 0) {
            t.seats[side] = null;
            toTable(t, LEFT_A_GAMER, u.fuid + ";" + t.id + ";" + side, null);
            if (t.humanCount() > 0) {
                seatBot(t, side, null);
                if (t.playing && t.turn == side) {
                    afterTurnChange(t);
                }
            } else {
                for (int s = 0; s < 4; s++) {
                    if (t.seats[s] != null) {
                        String bot = t.seats[s];
                        t.seats[s] = null;
                        toTable(t, LEFT_A_GAMER, bot + ";" + t.id + ";" + s, null);
                    }
                }
                t.playing = false;
                t.handNo++; // cancels pending bot moves
            }
        }
        if (t.audience.remove(u.fuid)) {
            toTable(t, LEFT_AN_AUDIENCE, u.fuid, null);
        }
    }

    private void disconnected(Conn c) {
        User u = st.user(c.fuid);
        if (u != null && u.game == c) {
            leaveTable(u);
            u.room = null;
            u.game = null;
        }
    }

    private void directQuickPlay(User u, String v) {
        int wanted = Wire.toInt(v, -1);
        Table t;
        if (wanted < 0) {
            Room r = roomFor(u);
            t = freeTable(r);
            if (t == null && r != null) {
                t = st.newTable(r, true, false, false, false);
            }
        } else {
            t = st.tables.get(wanted);
        }
        int side = t == null ? -1 : t.sideOf(u.fuid);
        if (t != null && side < 0) {
            for (int s : Table.ORDER) {
                if (t.seats[s] == null || State.isBot(t.seats[s])) {
                    side = s;
                    break;
                }
            }
        }
        JsonObject j = new JsonObject();
        j.addProperty("tableId", t == null ? wanted : t.id);
        j.addProperty("side", side);
        if (t == null || side < 0) {
            u.game.game(DIRECT_QUICKPLAY, gson.toJson(j)); // no joinAnAudience: nothing free
            return;
        }
        if (u.table != t) {
            leaveTable(u);
        }
        if (t.sideOf(u.fuid) < 0) {
            takeSeat(t, side, u, u.fuid);
            fillBots(t, u.fuid);
        }
        j.addProperty("joinAnAudience", tableStatus(t, u, u.fuid));
        // The room first: a room screen that gets ENTER_ROOM after the table opens goes to its tables.
        u.game.game(ENTER_ROOM, roomStatus(t.room));
        u.game.game(DIRECT_QUICKPLAY, gson.toJson(j));
        // The client seats itself locally and sends no START_GAME: the hand starts (or is sent) later.
        startLater(t, u);
    }

    private void openTable(User u, String v) {
        String[] f = v.split(";", -1);
        Room r = st.room(u.lobbyId, Wire.toInt(f[0], -1));
        if (r == null) {
            u.game.game(OPEN_TABLE_NEW, "-1");
            return;
        }
        Table t = st.newTable(r, f.length > 1 && "1".equals(f[1]), f.length > 2 && "1".equals(f[2]),
            f.length > 3 && "1".equals(f[3]), f.length > 4 && "1".equals(f[4]));
        leaveTable(u);
        takeSeat(t, 0, u, u.fuid); // the opener seats itself at the bottom on the game screen
        u.game.game(OPEN_TABLE_NEW, r.def.id + ";" + t.id + ";" + flag(t.single) + ";" + flag(t.audienced) + ";"
            + flag(t.increased) + ";" + flag(t.paired));
    }

    // ------------------------------------------------------------------ the hand

    void deal(Table t) {
        deal(t, null);
    }

    /** Deals the next hand: with the last hand's scores (a#b#c#d) as DEAL_NEW_ROUND, else a new game. */
    private void deal(Table t, String scores) {
        if (scores == null) {
            t.round = 0;
            t.rounds.clear();
            java.util.Arrays.fill(t.totals, 0);
        }
        t.handNo++;
        t.playing = true;
        t.pile.clear();
        t.groups.clear();
        for (int s = 0; s < 4; s++) {
            t.hands.get(s).clear();
            t.discards.get(s).clear();
            t.handOut[s] = false;
            t.handOutDouble[s] = false;
        }
        List<Tile> all = new ArrayList<>();
        for (int b = 0; b < 2; b++) {
            for (int c = 0; c < 4; c++) {
                for (int v = 1; v <= 13; v++) {
                    all.add(new Tile(c, v, b));
                }
            }
            all.add(new Tile(4, 14, b)); // fake okey
        }
        Collections.shuffle(all, st.random);
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).color < 4) {
                t.indicator = all.remove(i);
                break;
            }
        }
        t.dealer = 0;
        for (int s : Table.ORDER) {
            if (t.isHumanSeat(s)) {
                t.dealer = s;
                break;
            }
        }
        int side = t.dealer;
        for (int i = 0; i < 4; i++) {
            int n = side == t.dealer ? 22 : 21;
            for (int k = 0; k < n; k++) {
                t.hands.get(side).add(all.remove(all.size() - 1));
            }
            side = Table.next(side);
        }
        t.pile.addAll(all);
        t.turn = t.dealer;
        t.drawn = true; // the dealer starts with 22 tiles and only discards
        for (User p : tablePeople(t)) {
            if (scores == null) {
                p.game.game(START_GAME, startGameValue(t, t.sideOf(p.fuid)));
            } else {
                p.game.game(DEAL_NEW_ROUND, handsValue(t, t.sideOf(p.fuid)) + '$' + scores + '$' + t.dealer);
            }
        }
        afterTurnChange(t);
    }

    /** turn$side%hand x4$pile$indicator; others' hands hidden. */
    private String handsValue(Table t, int viewer) {
        StringBuilder b = new StringBuilder().append(t.turn);
        for (int s = 0; s < 4; s++) {
            b.append('$').append(s).append('%').append(s == viewer ? tiles(t.hands.get(s)) : "-1:-1:0");
        }
        return b.append('$').append(tiles(t.pile)).append('$').append(t.indicator.cvb()).toString();
    }

    /** handsValue$pot$fuid_ml|..$fuid_exp|..$dealer */
    private String startGameValue(Table t, int viewer) {
        StringBuilder b = new StringBuilder(handsValue(t, viewer));
        List<String> mls = new ArrayList<>(), exps = new ArrayList<>();
        for (int s : Table.ORDER) {
            String f = t.seats[s];
            User p = st.user(f);
            mls.add(f + "_" + moneyOf(t, f));
            exps.add(f + "_" + (p != null ? p.exp : 0));
        }
        b.append('$').append(t.pot())
            .append('$').append(String.join("|", mls)).append('$').append(String.join("|", exps)).append('$')
            .append(t.dealer);
        return b.toString();
    }

    private void afterTurnChange(Table t) {
        if (!t.playing) {
            return;
        }
        int s = t.turn;
        if (t.isHumanSeat(s)) {
            User p = st.user(t.seats[s]);
            if (!t.drawn && !t.pile.isEmpty() && p != null && p.game != null) {
                p.game.game(NEXT_DECK_CARD, t.pile.get(t.pile.size() - 1).cvb());
            }
        } else if (t.seats[s] != null) {
            final int hand = t.handNo;
            later(st.botDelayMillis, () -> botMove(t, hand, s));
        }
    }

    private void later(long millis, Runnable r) {
        if (stopped) {
            return;
        }
        try {
            timer.schedule(() -> {
                synchronized (st) {
                    if (!stopped) {
                        r.run();
                    }
                }
            }, Math.max(0, millis), TimeUnit.MILLISECONDS);
        } catch (java.util.concurrent.RejectedExecutionException e) {
            // stopped meanwhile
        }
    }

    /** A bot draws from the middle and throws the drawn tile (the dealing bot throws its last tile). */
    private void botMove(Table t, int hand, int s) {
        if (!t.playing || t.handNo != hand || t.turn != s || t.seats[s] == null || !State.isBot(t.seats[s])) {
            return;
        }
        List<Tile> h = t.hands.get(s);
        Tile out;
        if (!t.drawn) {
            if (t.pile.isEmpty()) {
                handOver(t, -1);
                return;
            }
            out = t.pile.remove(t.pile.size() - 1);
            h.add(out);
            t.drawn = true;
            toTable(t, GET_CARD_FROM_DECK, drawValue(t, s, out, true), null);
        } else {
            out = h.get(h.size() - 1);
        }
        h.remove(out);
        t.discards.get(s).add(out);
        int next = Table.next(s);
        toTable(t, SEND_USER_ACTION, s + ";" + next + ";" + out.color + ";" + out.value + ";" + out.bucket
            + ";no;no;0;0;false", null);
        if (st.botsFinish) {
            handOver(t, s);
        } else {
            endOfDiscard(t, next);
        }
    }

    private void endOfDiscard(Table t, int next) {
        if (t.pile.isEmpty()) {
            handOver(t, -1);
        } else {
            t.turn = next;
            t.drawn = false;
            afterTurnChange(t);
        }
    }

    private static String drawValue(Table t, int side, Tile x, boolean fromDeck) {
        return t.id + ";" + side + ";" + x.bucket + ";" + x.color + ";" + x.value + ";" + (fromDeck ? 1 : 0) + ";"
            + t.pile.size();
    }

    /** The seat on record, when u sits at a table with a hand in play; else -1. */
    private static int playingSide(User u) {
        Table t = u.table;
        return t == null || !t.playing ? -1 : t.sideOf(u.fuid);
    }

    private void draw(User u, String v) {
        int s = playingSide(u);
        Table t = u.table;
        if (s < 0 || t.turn != s || t.drawn) {
            return;
        }
        boolean fromDeck = !"0".equals(v.trim());
        List<Tile> from = fromDeck ? t.pile : t.discards.get(Table.previous(s));
        if (from.isEmpty()) {
            return;
        }
        Tile x = from.remove(from.size() - 1);
        t.hands.get(s).add(x);
        t.drawn = true;
        toTable(t, GET_CARD_FROM_DECK, drawValue(t, s, x, fromDeck), null);
    }

    /** C: tableId;side;color;value;bucket;groups|no;finish;perTotal (the side field is not trusted). */
    private void discard(User u, String v) {
        int s = playingSide(u);
        Table t = u.table;
        String[] f = v.split(";", -1);
        if (s < 0 || t.turn != s || f.length < 5) {
            u.game.game(USER_ACTION_ERROR, "0;");
            return;
        }
        int c = Wire.toInt(f[2], -1), val = Wire.toInt(f[3], -1), b = Wire.toInt(f[4], 0);
        String groups = f.length > 5 ? f[5] : "no";
        boolean finish = f.length > 6 && "1".equals(f[6].trim());
        int perTotal = f.length > 7 ? Wire.toInt(f[7], 0) : 0;
        Tile x = take(t.hands.get(s), c, val, b);
        t.discards.get(s).add(x != null ? x : new Tile(c, val, b));
        boolean opened = !groups.isEmpty() && !"no".equals(groups) && !"0".equals(groups);
        if (opened) {
            recordGroups(t, s, groups, true);
        }
        int next = Table.next(s);
        toTable(t, SEND_USER_ACTION, s + ";" + next + ";" + c + ";" + val + ";" + b + ";" + (opened ? groups : "no")
            + ";no;" + (opened ? 1 : 0) + ";" + perTotal + ";false", null);
        if (finish || t.hands.get(s).isEmpty()) { // the client flags only a finish with the okey
            handOver(t, s);
        } else {
            endOfDiscard(t, next);
        }
    }

    private static Tile take(List<Tile> hand, int c, int v, int b) {
        for (Tile x : hand) {
            if (x.same(c, v, b)) {
                hand.remove(x);
                return x;
            }
        }
        return null;
    }

    /** Keeps '#'-joined groups on the table and takes their tiles (bucket:color:value:...) out of the hand. */
    private static void recordGroups(Table t, int s, String groups, boolean opening) {
        boolean first = true;
        for (String g : groups.split("#")) {
            if (g.isEmpty()) {
                continue;
            }
            t.groups.add(g);
            String[] head = g.split("_");
            if (opening && first && !t.handOut[s]) {
                t.handOutDouble[s] = head.length > 2 && "1".equals(head[2]);
            }
            first = false;
            int us = g.lastIndexOf('_');
            for (String tile : g.substring(us + 1).split("\\+")) {
                String[] p = tile.split(":");
                if (p.length >= 3) {
                    take(t.hands.get(s), Wire.toInt(p[1], -9), Wire.toInt(p[2], -9), Wire.toInt(p[0], -9));
                }
            }
        }
        if (opening) {
            t.handOut[s] = true;
        }
    }

    /** C: tableId;side;GROUP#GROUP...;openValue -> side;GROUPS;0;openValue */
    private void open(User u, String v) {
        int s = playingSide(u);
        String[] f = v.split(";", -1);
        if (s < 0 || f.length < 3 || f[2].isEmpty()) {
            u.game.game(USER_ACTION_ERROR, "5;");
            return;
        }
        Table t = u.table;
        recordGroups(t, s, f[2], true);
        toTable(t, OPEN_HAND_IMMEDIATELY, s + ";" + f[2] + ";0;" + (f.length > 3 ? Wire.toInt(f[3], 0) : 0), null);
    }

    /** A seat's opening from StandInServer.layDown, sent as a person's opening is. */
    void layDown(Table t, int side, String groups) {
        recordGroups(t, side, groups, true);
        toTable(t, OPEN_HAND_IMMEDIATELY, side + ";" + groups + ";0;0", null);
    }

    /** C: tableId;side;GROUP -> side;GROUP */
    private void addGroup(User u, String v) {
        int s = playingSide(u);
        String[] f = v.split(";", -1);
        if (s < 0 || f.length < 3 || f[2].isEmpty()) {
            u.game.game(USER_ACTION_ERROR, "3;" + (f.length > 2 ? f[2] : ""));
            return;
        }
        recordGroups(u.table, s, f[2], false);
        toTable(u.table, ADD_NEW_PER_AFTER_OPEN, s + ";" + f[2], null);
    }

    /**
     * C: tableId;side;-1#-1#min#max#B:C:V:x:y:rn:rt#k -> side;<same key>. The tile leaves the hand and
     * joins group k on record (the order in which groups were laid down); no group k is refused.
     */
    private void addToGroup(User u, String v) {
        int s = playingSide(u);
        String[] f = v.split(";", -1);
        String[] key = f.length > 2 ? f[2].split("#") : new String[0];
        String[] p = key.length > 5 ? key[4].split(":") : new String[0];
        int k = key.length > 5 ? Wire.toInt(key[5], -1) : -1;
        if (s < 0 || p.length < 7 || k < 0 || k >= u.table.groups.size()) {
            u.game.game(USER_ACTION_ERROR, "2;");
            return;
        }
        take(u.table.hands.get(s), Wire.toInt(p[1], -9), Wire.toInt(p[2], -9), Wire.toInt(p[0], -9));
        // Groups keep their tiles as B:C:V:x:y:realOkType:realOkNumber; the key has the last two swapped.
        u.table.groups.set(k, u.table.groups.get(k) + "+" + String.join(":", p[0], p[1], p[2], p[3], p[4], p[6], p[5]));
        toTable(u.table, ADD_CARD_TO_PER, s + ";" + f[2], null);
    }

    /**
     * C: tableId;side;-1;-1;newB;newC;newV;oldB;oldC;oldV;k -> the same without tableId. The new tile
     * takes the old one's place in group k on record and the old one goes to the hand; a group k
     * without the old tile is refused.
     */
    private void swapOkey(User u, String v) {
        int s = playingSide(u);
        String[] f = v.split(";", -1);
        int k = f.length < 11 ? -1 : Wire.toInt(f[10], -1);
        String swapped = s < 0 || k < 0 || k >= u.table.groups.size() ? null
            : replaceTile(u.table.groups.get(k), f[7], f[8], f[9], f[4].trim() + ":" + f[5].trim() + ":" + f[6].trim() + ":0:0:-1:-1");
        if (swapped == null) {
            u.game.game(USER_ACTION_ERROR, "4;");
            return;
        }
        u.table.groups.set(k, swapped);
        List<Tile> hand = u.table.hands.get(s);
        Tile given = take(hand, Wire.toInt(f[5], -9), Wire.toInt(f[6], -9), Wire.toInt(f[4], -9));
        if (given != null) {
            hand.add(new Tile(Wire.toInt(f[8], -1), Wire.toInt(f[9], -1), Wire.toInt(f[7], 0)));
        }
        f[1] = String.valueOf(s);
        toTable(u.table, SWAP_REAL_OKEY, String.join(";", java.util.Arrays.copyOfRange(f, 1, f.length)), null);
    }

    /** Group g (header_TILE+TILE...) with its tile b:c:v replaced by with, or null when g has no such tile. */
    private static String replaceTile(String g, String b, String c, String v, String with) {
        int us = g.lastIndexOf('_');
        String[] tiles = g.substring(us + 1).split("\\+");
        for (int i = 0; i < tiles.length; i++) {
            String[] p = tiles[i].split(":");
            if (p.length >= 3 && p[0].equals(b.trim()) && p[1].equals(c.trim()) && p[2].equals(v.trim())) {
                tiles[i] = with;
                return g.substring(0, us + 1) + String.join("+", tiles);
            }
        }
        return null;
    }

    /** C: side;color;value;bucket (a discard taken back) -> the same with the seat on record */
    private void giveBack(User u, String v) {
        int s = playingSide(u);
        String[] f = v.split(";", -1);
        if (s < 0 || f.length < 4) {
            u.game.game(USER_ACTION_ERROR, "6;");
            return;
        }
        Table t = u.table;
        int c = Wire.toInt(f[1], -1), val = Wire.toInt(f[2], -1), b = Wire.toInt(f[3], 0);
        Tile x = take(t.hands.get(s), c, val, b);
        t.discards.get(Table.previous(s)).add(x != null ? x : new Tile(c, val, b));
        if (t.turn == s) {
            t.drawn = false;
        }
        toTable(t, GIVE_BACK_SOUTH, s + ";" + c + ";" + val + ";" + b, null);
    }

    /**
     * Scores the hand from the seats' state: -101 for the winner, 202 for a seat that has not opened,
     * else the value of the tiles left. A 4-hand table (not single) deals its next hand with these
     * scores until the fourth; then, as after each hand of a single-hand table, SEND_HAND_OVER
     * tableId;winnerFuid;winnerSide;potBroken;mls;exps;pot;scores;gainedML. mls and exps go S, E, N, W
     * (UserDetailedValue.GetDetailsUpToSide), scores and gainedML by side 0..3 (UserValue). winnerSide -1
     * (fuid 0) when the pile ran out; at a 4-hand table the lowest total wins the game.
     */
    private void handOver(Table t, int winner) {
        t.playing = false;
        t.handNo++;
        int[] score = new int[4];
        for (int s = 0; s < 4; s++) {
            for (Tile x : t.hands.get(s)) {
                score[s] += x.color < 4 ? x.value : 0;
            }
            if (s == winner) {
                score[s] = -101;
            } else if (!t.handOut[s]) {
                score[s] = 202;
            }
            t.totals[s] += score[s];
        }
        String scores = score[0] + "#" + score[1] + "#" + score[2] + "#" + score[3];
        if (!t.single) {
            t.rounds.add(scores);
            if (++t.round < 4) {
                deal(t, scores);
                return;
            }
            winner = -1;
            for (int s : Table.ORDER) {
                if (t.seats[s] != null && (winner < 0 || t.totals[s] < t.totals[winner])) {
                    winner = s;
                }
            }
        }
        long bet = t.room.def.bet;
        long[] gained = new long[4];
        List<String> mls = new ArrayList<>(), exps = new ArrayList<>();
        for (int s : Table.ORDER) {
            String f = t.seats[s];
            long g = winner < 0 || f == null ? 0 : s == winner ? 3 * bet : -bet;
            gained[s] = g;
            User p = st.user(f);
            if (p != null) {
                p.money += g;
                if (winner >= 0) {
                    if (s == winner) {
                        p.wins++;
                        p.exp += 25;
                    } else {
                        p.losses++;
                    }
                }
            } else if (f != null) {
                t.botMoney.put(f, t.botMoney.getOrDefault(f, State.BOT_MONEY) + g);
            }
            mls.add((f == null ? "0" : f) + "_" + (f == null ? 0 : moneyOf(t, f)));
            exps.add((f == null ? "0" : f) + "_" + (p != null ? p.exp : 0));
        }
        String winnerFuid = winner >= 0 && t.seats[winner] != null ? t.seats[winner] : "0";
        toTable(t, SEND_HAND_OVER, t.id + ";" + winnerFuid + ";" + winner + ";0;" + String.join("|", mls) + ";"
            + String.join("|", exps) + ";" + t.pot() + ";" + scores + ";" + gained[0] + "#" + gained[1] + "#"
            + gained[2] + "#" + gained[3], null);
    }

    // ------------------------------------------------------------------ people

    /** Everyone at the table with a game connection: seated people first, then the audience. */
    private List<User> tablePeople(Table t) {
        Set<String> ids = new LinkedHashSet<>();
        for (String f : t.seats) {
            if (f != null && !State.isBot(f)) {
                ids.add(f);
            }
        }
        ids.addAll(t.audience);
        List<User> out = new ArrayList<>();
        for (String f : ids) {
            User p = st.user(f);
            if (p != null && p.game != null && p.table == t) {
                out.add(p);
            }
        }
        return out;
    }

    private void toTable(Table t, int type, String value, String except) {
        for (User p : tablePeople(t)) {
            if (!p.fuid.equals(except)) {
                p.game.game(type, value);
            }
        }
    }

    /** Table chat C: tableId;senderFuid;text -> senderFuid|senderName|text; one-to-one C: receiver|text. */
    private void chat(User u, int type, String v) {
        if (type == CHAT_TABLE) {
            String[] f = v.split(";", 3);
            Table t = u.table != null ? u.table : st.tables.get(Wire.toInt(f[0], -1));
            if (t != null && f.length == 3) {
                String line = u.fuid + "|" + u.name + "|" + Wire.cleanText(f[2]);
                for (User p : tablePeople(t)) {
                    p.game.send(1, CHAT_TABLE, line);
                }
            }
        } else if (type == CHAT_ONE_TO_ONE) {
            String[] f = v.split("\\|", 2);
            if (f.length == 2) {
                owner.privateChat(u, f[0].trim(), f[1], true);
            }
        }
    }

    void sendPrivateChat(User to, User from, String text) {
        to.game.send(1, CHAT_ONE_TO_ONE, from.fuid + "|" + from.name + "|" + Wire.cleanText(text));
    }

    void sendFriendRequest(User to, User from) {
        to.game.game(ADD_TO_FRIENDLIST_REQUEST, from.fuid + ";" + from.name);
    }

    private String profile(String fuid) {
        User p = st.user(fuid);
        if (p == null && !State.isBot(fuid)) {
            return null;
        }
        String[] f;
        if (p != null) {
            f = new String[] {p.fuid, p.name, p.surname, "", "null", String.valueOf(p.wins), String.valueOf(p.losses),
                String.valueOf(p.wins + p.losses), "0", "0", String.valueOf(p.money), String.valueOf(p.exp),
                "\u0130stanbul", p.joinDate.substring(0, 10), "0", String.valueOf(p.vip), "0", "0", "1"};
        } else {
            f = new String[] {fuid, State.botName(fuid), "", "", "null", "0", "0", "0", "0", "0",
                String.valueOf(State.BOT_MONEY), "0", "\u0130stanbul", "2024-01-01", "0", "0", "0", "0", "0"};
        }
        return String.join("|", f);
    }

    private String usersInLobby(User me) {
        List<String> out = new ArrayList<>();
        for (User o : st.onlineGameUsers(me.lobbyId)) {
            if (o != me) {
                out.add(o.fuid + "|" + o.name + "|" + o.surname + "|x|" + o.level() + "|" + o.moneyInt() + "|" + o.vip);
            }
        }
        return String.join(";", out);
    }

    private void invite(User u, String v) {
        String[] f = v.split(";", -1);
        if (f.length < 2) {
            return;
        }
        User to = st.user(f[1].trim());
        if (to != null && to.game != null) {
            to.game.game(SEND_INVITE_REQUEST, Wire.toInt(f[0], 0) + ";" + u.name + ";" + u.fuid);
        }
    }

    private void timeBonus(User u) {
        if (u.timeBonusCount >= 3) {
            u.game.game(TIME_BONUS, "0");
            return;
        }
        u.timeBonusCount++;
        u.money += 250;
        u.game.game(TIME_BONUS, "250");
    }
}
