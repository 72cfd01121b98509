// Part of the stand-in for the game's servers (not the real server): the manager (gateway) socket.
// Client to server: JSON objects each ended by NUL. Server to client: JSON ended by "<end>" and NUL.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import standin.server.State.Room;
import standin.server.State.RoomDef;
import standin.server.State.Table;
import standin.server.State.User;

final class ManagerServer {
    // models/ManageServerCommand.java
    static final int AUTHORIZE = 0, QUICK_PLAY = 1, GET_LOBBIES = 2, GET_GLOBAL_ROOMS = 3, CCU = 6,
        GET_LOBBY_TO_OPEN_TABLE = 9, CHAT_STATUS = 105, CHAT = 106, GO_TO_YOUR_FRIEND = 107,
        SOCIAL_GET_ACTIVE_FRIENDS = 111, TOP_LIST = 118, SOCIAL_ACTIVATE_FRIEND = 119, ADD_FRIEND = 120,
        REMOVE_FRIEND = 121, FRIEND_REQUEST = 122, HEARTBEAT = 9999;

    private final StandInServer owner;
    private final State st;
    private final Gson gson = new Gson();
    private final AtomicInteger connIds = new AtomicInteger();
    private ServerSocket listener;
    private volatile boolean stopped;

    ManagerServer(StandInServer owner, State st) {
        this.owner = owner;
        this.st = st;
    }

    final class Conn {
        final int id = connIds.incrementAndGet();
        final Socket socket;
        private final LinkedBlockingQueue<byte[]> out = new LinkedBlockingQueue<>();
        String fuid;

        Conn(Socket socket) {
            this.socket = socket;
        }

        void send(String json) {
            if (!stopped) {
                out.offer(Wire.managerFrame(json));
            }
        }

        void send(JsonObject o) {
            send(gson.toJson(o));
        }

        private void writeLoop() {
            Wire.writeLoop(socket, out, () -> stopped);
        }

        private void readLoop() {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try {
                InputStream in = new java.io.BufferedInputStream(socket.getInputStream());
                int b;
                while ((b = in.read()) >= 0) {
                    if (stopped) {
                        return;
                    }
                    if (b != 0) {
                        buf.write(b);
                        continue;
                    }
                    String json = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
                    buf.reset();
                    if (!json.isEmpty()) {
                        onJson(this, json);
                    }
                }
            } catch (IOException e) {
                // connection reset by the client
            }
            if (!stopped) {
                synchronized (st) {
                    User u = st.user(fuid);
                    if (u != null && u.manager == this) {
                        u.manager = null;
                    }
                }
                try {
                    socket.close(); // the client closed its side first
                } catch (IOException ignored) {
                }
            }
        }
    }

    int start(int port) throws IOException {
        listener = Wire.listen(port);
        Wire.acceptLoop("standin-manager-accept", listener, () -> stopped, this::accepted);
        return listener.getLocalPort();
    }

    /** Stops listening; accepted sockets are left open. */
    void stop() {
        stopped = true;
        try {
            if (listener != null) {
                listener.close();
            }
        } catch (IOException ignored) {
        }
    }

    private void accepted(Socket s) {
        Conn c = new Conn(s);
        System.out.println("[standin] manager connection #" + c.id + " from " + s.getRemoteSocketAddress());
        Wire.daemon("standin-manager-read-" + c.id, c::readLoop);
        Wire.daemon("standin-manager-write-" + c.id, c::writeLoop);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonObject reply(int c) {
        JsonObject o = new JsonObject();
        o.addProperty("rc", 0);
        o.addProperty("c", c);
        return o;
    }

    private void onJson(Conn conn, String json) {
        JsonObject o;
        int c;
        try {
            o = JsonParser.parseString(json).getAsJsonObject();
            c = Integer.parseInt(str(o, "c").trim());
        } catch (RuntimeException e) {
            return; // not a command
        }
        synchronized (st) {
            if (stopped) {
                return;
            }
            if (c == AUTHORIZE) {
                authorize(conn, str(o, "fuid").trim());
                return;
            }
            User u = st.user(conn.fuid);
            if (u == null || u.manager != conn) {
                return;
            }
            switch (c) {
                case QUICK_PLAY:
                    quickPlay(u);
                    break;
                case GET_LOBBIES:
                case GET_LOBBY_TO_OPEN_TABLE: {
                    JsonObject r = reply(c);
                    r.add("lobbies", owner.lobbiesJson());
                    conn.send(r);
                    break;
                }
                case GET_GLOBAL_ROOMS: {
                    JsonObject r = reply(c);
                    r.add("rooms", owner.roomsJson());
                    conn.send(r);
                    break;
                }
                case CCU: {
                    JsonObject r = reply(c);
                    r.addProperty("ccu", String.valueOf(st.onlineCount()));
                    conn.send(r);
                    break;
                }
                case CHAT: {
                    boolean delivered = owner.privateChat(u, str(o, "receiver").trim(), str(o, "msg"), false);
                    JsonObject r = reply(CHAT_STATUS);
                    r.add("mid", o.get("mid"));
                    r.addProperty("status", delivered ? 1 : 0);
                    r.addProperty("msg", "");
                    conn.send(r);
                    break;
                }
                case GO_TO_YOUR_FRIEND: {
                    User f = st.user(str(o, "fuid").trim());
                    JsonObject r = reply(c);
                    r.addProperty("fuid", str(o, "fuid").trim());
                    r.addProperty("fName", f == null ? "" : f.name);
                    addLocation(r, f);
                    conn.send(r);
                    break;
                }
                case SOCIAL_GET_ACTIVE_FRIENDS: {
                    JsonObject r = reply(c);
                    JsonArray a = new JsonArray();
                    for (String f : u.friends) {
                        User fu = st.user(f);
                        if (fu != null && (fu.game != null || fu.manager != null)) {
                            JsonObject e = new JsonObject();
                            e.addProperty("fuid", fu.fuid);
                            addLocation(e, fu);
                            a.add(e);
                        }
                    }
                    r.add("actives", a);
                    conn.send(r);
                    break;
                }
                case TOP_LIST:
                    conn.send(topList(u));
                    break;
                case ADD_FRIEND: {
                    String result = str(o, "result").trim().toLowerCase();
                    if (result.equals("1") || result.equals("true") || result.equals("yes") || result.equals("accept")) {
                        owner.befriend(u, st.user(str(o, "fuid").trim()));
                    }
                    break;
                }
                case REMOVE_FRIEND: {
                    User f = st.user(str(o, "fuid").trim());
                    u.friends.remove(str(o, "fuid").trim());
                    if (f != null) {
                        f.friends.remove(u.fuid);
                    }
                    break;
                }
                case FRIEND_REQUEST:
                    friendRequest(u, st.user(str(o, "fuid").trim()));
                    break;
                case HEARTBEAT:
                    conn.send(reply(HEARTBEAT));
                    break;
                default:
                    break; // 108/109/112-116 (where the user is) and others need no answer
            }
        }
    }

    private void authorize(Conn conn, String fuid) {
        User u = st.userOrNew(fuid);
        if (u == null) {
            JsonObject r = reply(AUTHORIZE);
            r.addProperty("rc", 1); // the client acts only on rc 0
            conn.send(r);
            return;
        }
        u.manager = conn;
        conn.fuid = u.fuid;
        JsonObject r = owner.authorizeJson();
        conn.send(r);
        for (String f : u.friends) {
            User fu = st.user(f);
            if (fu != null && fu.manager != null) {
                JsonObject a = reply(SOCIAL_ACTIVATE_FRIEND);
                a.addProperty("fuid", u.fuid);
                fu.manager.send(a);
            }
        }
    }

    private static void addLocation(JsonObject o, User f) {
        Table t = f == null ? null : f.table;
        Room r = f == null ? null : f.room;
        o.addProperty("lid", f == null || f.game == null ? 0 : f.lobbyId);
        o.addProperty("rid", r == null ? 0 : r.def.id);
        o.addProperty("tid", t == null ? 0 : t.id);
    }

    /** The reply shape is not in the client tree: lid/rid/tid of a table with a free seat. */
    private void quickPlay(User u) {
        int lobbyId = u.lobbyId > 0 ? u.lobbyId : 1;
        Room best = st.room(lobbyId, 1);
        for (RoomDef d : st.roomDefs) {
            if (!d.vip && d.bet * 4 <= u.money) {
                best = st.room(lobbyId, d.id);
            }
        }
        Table free = null;
        for (Table t : best.tables) {
            if (t.humanCount() == 0 && !t.playing) {
                free = t;
                break;
            }
        }
        JsonObject r = reply(QUICK_PLAY);
        r.addProperty("lid", lobbyId);
        r.addProperty("rid", best.def.id);
        r.addProperty("tid", free == null ? 0 : free.id);
        u.manager.send(r);
    }

    /** To the target: G ADD_TO_FRIENDLIST_REQUEST when it has a game connection, else the M command. */
    private void friendRequest(User from, User to) {
        if (to == null || to == from) {
            return;
        }
        if (to.game != null) {
            owner.gameServer().sendFriendRequest(to, from);
        } else if (to.manager != null) {
            JsonObject r = reply(FRIEND_REQUEST);
            r.addProperty("fuid", from.fuid);
            r.addProperty("fName", from.name);
            to.manager.send(r);
        }
    }

    void sendChat(User to, User from, String msg) {
        JsonObject r = reply(CHAT);
        r.addProperty("fuid", from.fuid);
        r.addProperty("senderName", from.name);
        r.addProperty("msg", msg);
        to.manager.send(r);
    }

    void sendActivateFriend(User to, User friend) {
        JsonObject r = reply(SOCIAL_ACTIVATE_FRIEND);
        r.addProperty("fuid", friend.fuid);
        to.manager.send(r);
    }

    /** Rows are TopListItem, under the keys SplashActivity reads for TOP_LIST. */
    private JsonObject topList(User me) {
        List<User> everyone = new ArrayList<>(st.users.values());
        List<User> friends = new ArrayList<>();
        friends.add(me);
        for (String f : me.friends) {
            User fu = st.user(f);
            if (fu != null) {
                friends.add(fu);
            }
        }
        JsonObject r = reply(TOP_LIST);
        r.add("money", rows(everyone, true));
        r.add("winner", rows(everyone, false));
        r.add("friendsMoney", rows(friends, true));
        r.add("friendsWinner", rows(friends, false));
        return r;
    }

    private static JsonArray rows(List<User> users, boolean byMoney) {
        List<User> l = new ArrayList<>(users);
        l.sort(byMoney ? Comparator.comparingLong((User x) -> -x.money) : Comparator.comparingInt((User x) -> -x.wins));
        List<User> byWins = new ArrayList<>(users);
        byWins.sort(Comparator.comparingInt((User x) -> -x.wins));
        JsonArray a = new JsonArray();
        for (int i = 0; i < l.size() && i < 20; i++) {
            User x = l.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("order", i + 1);
            o.addProperty("winorder", byWins.indexOf(x) + 1);
            o.addProperty("name", x.name);
            o.addProperty("wincount", x.wins);
            o.addProperty("money", String.valueOf(x.money));
            o.addProperty("fuid", x.fuid);
            o.addProperty("date", x.joinDate.substring(0, 10));
            o.addProperty("isvip", x.vip);
            a.add(o);
        }
        return a;
    }
}
