// Part of the stand-in for the game's servers (not the real server): start/stop, the test hooks,
// main(), and the web API. The app rewrites http(s)://HOST.example/PATH to <base>/HOST.example/PATH.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.server.State.LobbyDef;
import standin.server.State.RoomDef;
import standin.server.State.User;

public final class StandInServer {
    public static final int DEFAULT_WEB_PORT = 18080;
    public static final int DEFAULT_MANAGER_PORT = 18090;
    public static final int DEFAULT_GAME_PORT = 18100;
    private static final String HOST = "127.0.0.1";

    private final State st = new State();
    private final Gson gson = new Gson();
    private final GameServer game = new GameServer(this, st);
    private final ManagerServer manager = new ManagerServer(this, st);
    private HttpServer web;
    private ExecutorService webThreads;
    /** Private chat arrives twice (manager 106 and game chat 1); each copy not yet matched, by key. */
    private final Map<String, Deque<long[]>> chatEcho = new HashMap<>();

    private StandInServer() {
    }

    /** Starts the three listeners on 127.0.0.1; a port of 0 picks a free one. */
    public static StandInServer start(int webPort, int managerPort, int gamePort) {
        StandInServer s = new StandInServer();
        try {
            int g = s.game.start(gamePort);
            int m = s.manager.start(managerPort);
            s.web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), webPort), 0);
            s.webThreads = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-web");
                t.setDaemon(true);
                return t;
            });
            s.web.setExecutor(s.webThreads);
            s.web.createContext("/", s::handleWeb);
            s.web.start();
            synchronized (s.st) {
                s.st.gamePort = g;
                s.st.managerPort = m;
                s.st.webPort = s.web.getAddress().getPort();
            }
        } catch (IOException e) {
            s.stop();
            throw new UncheckedIOException(e);
        }
        return s;
    }

    /**
     * Closes the listeners. Accepted sockets stay open but silent.
     */
    public void stop() {
        game.stop();
        manager.stop();
        if (web != null) {
            web.stop(0);
        }
        if (webThreads != null) {
            webThreads.shutdownNow();
        }
    }

    public int getWebPort() {
        synchronized (st) {
            return st.webPort;
        }
    }

    public int getManagerPort() {
        synchronized (st) {
            return st.managerPort;
        }
    }

    public int getGamePort() {
        synchronized (st) {
            return st.gamePort;
        }
    }

    /** http://127.0.0.1:webPort, the base the app puts in front of HOST.example/PATH. */
    public String getBaseUrl() {
        return "http://" + HOST + ":" + getWebPort();
    }

    // ------------------------------------------------------------------ test hooks

    /** The login answer carries "banned":true (with message and ban end); the game socket refuses. */
    public void setBanned(boolean banned) {
        synchronized (st) {
            st.banned = banned;
        }
    }

    /** The login answer's "version"; above the app's version code forces an update. Null resets to "1". */
    public void setRequiredVersion(String version) {
        synchronized (st) {
            st.requiredVersion = version == null ? "1" : version;
        }
    }

    /** The login endpoint answers HTTP 500. */
    public void setFailLogin(boolean fail) {
        synchronized (st) {
            st.failLogin = fail;
        }
    }

    /** SIT_TABLE answers every seat with the refusal tableId;side;-1 ("table not valid"). */
    public void setRefuseSeats(boolean refuse) {
        synchronized (st) {
            st.refuseSeats = refuse;
        }
    }

    /** Codes the campaign check accepts (status 0); any other gets status 1. Default: OKEY101. */
    public void setCampaignCodes(String... codes) {
        synchronized (st) {
            st.campaignCodes.clear();
            st.campaignCodes.addAll(Arrays.asList(codes));
        }
    }

    /**
     * The login's daily bonus: each user gets it (added to the money) at the first login of the day;
     * -1 (the default) gives none. With webView the answer points at the bonus page instead.
     */
    public void setDailyBonus(long bonus, boolean webView) {
        synchronized (st) {
            st.dailyBonus = bonus;
            st.dailyBonusWebView = webView;
        }
    }

    /** The cross-game award each user can claim once (crossGame/claimAward.php); 0 (the default) none. */
    public void setCrossAward(long amount) {
        synchronized (st) {
            st.crossAward = amount;
        }
    }

    /** The login's permissions block asks for the storage permission on every start (default: asks nothing). */
    public void setAskPermissions(boolean ask) {
        synchronized (st) {
            st.askPermissions = ask;
        }
    }

    /**
     * The login's cross promotion for the main menu: type and action as a PopupCross entry's, shown for
     * the given milliseconds and dropped after a tap. A null type (the default) sends none.
     */
    public void setCrossPromotion(String type, String action, long millis) {
        synchronized (st) {
            st.crossPromotion = type == null ? null : new String[] {type, action};
            st.crossPromotionMillis = millis;
        }
    }

    /**
     * The PopupCross list (getAndroidPopupCross.php): each entry title, message, type and action as a
     * PopupCross entry's, dropped after a tap; returnOfGame opens it when the user leaves a game. None
     * (the default) sends an empty list and returnOfGame false.
     */
    public void setPopupCross(boolean returnOfGame, String[]... entries) {
        synchronized (st) {
            st.popupReturnOfGame = returnOfGame;
            st.popupList = entries;
        }
    }

    /** When set, a bot that discards finishes its hand with that tile (the hand-over follows). */
    public void setBotsFinish(boolean finish) {
        synchronized (st) {
            st.botsFinish = finish;
        }
    }

    /** Empties the draw pile at the user's table: the hand ends at the next discard. */
    public void emptyPile(String fuid) {
        synchronized (st) {
            User u = st.user(fuid);
            if (u != null && u.table != null && u.table.playing) {
                u.table.pile.clear();
            }
        }
    }

    /**
     * The game screen's promo banner: type ("ml" or "vip"), title, packet (the product it sells) and
     * detail; a null type (the default) offers none.
     */
    public void setInGamePromo(String type, String title, String packet, String detail) {
        synchronized (st) {
            st.inGamePromo = type == null ? null : new String[] {type, title, packet, detail};
        }
    }

    /** Delay before each bot move (default 300 ms). */
    public void setBotDelayMillis(long millis) {
        synchronized (st) {
            st.botDelayMillis = millis;
        }
    }

    /**
     * Delay after a person sits (SIT_TABLE or DIRECT_QUICKPLAY) before the stand-in starts the hand
     * itself if no START_GAME came (quick play and bot seats send none), or sends a running hand
     * (SEND_TABLE_INFO) to a person who took a bot's seat through quick play. Default 1500 ms; -1 = never
     * (START_GAME "dummy" then starts or resends the hand).
     */
    public void setAutoDealDelayMillis(long millis) {
        synchronized (st) {
            game.autoDealDelayMillis = millis;
        }
    }

    /** The push token the app registered (POST push.../devices) for this fuid, or null. */
    public String getPushToken(String fuid) {
        synchronized (st) {
            return st.pushTokens.get(fuid);
        }
    }

    /** The push ids whose click the app reported (POST push.../devices/click) for this fuid. */
    public List<String> getPushClicks(String fuid) {
        synchronized (st) {
            return new ArrayList<>(st.pushClicks.getOrDefault(fuid, new ArrayList<>()));
        }
    }

    /** The form fields of each complaint (complaint.php) this fuid sent. */
    public List<Map<String, String>> getComplaints(String fuid) {
        synchronized (st) {
            return new ArrayList<>(st.complaints.getOrDefault(fuid, new ArrayList<>()));
        }
    }

    /** How many purchase verifications the app asked for; every one was refused. */
    public int getVerifyRequests() {
        synchronized (st) {
            return st.verifyRequests;
        }
    }

    /** Makes the shuffles repeatable. */
    public void setRandomSeed(long seed) {
        synchronized (st) {
            st.random = new Random(seed);
        }
    }

    /** Sends raw JSON to the user's manager connection; false if it has none. */
    public boolean pushManagerCommand(String fuid, String json) {
        synchronized (st) {
            User u = st.user(fuid);
            if (u == null || u.manager == null) {
                return false;
            }
            u.manager.send(json);
            return true;
        }
    }

    /** Closes the user's manager connection from the server's side, as a server that goes away does. */
    public void closeManagerConnection(String fuid) throws IOException {
        synchronized (st) {
            st.user(fuid).manager.socket.close();
        }
    }

    /** Sends a game message (id 2) to the user's game connection; false if it has none. */
    public boolean pushGameMessage(String fuid, int type, String value) {
        return pushMessage(fuid, 2, type, value);
    }

    /** Sends a chat message (id 1, type 1 one-to-one or 2 table) to the user's game connection. */
    public boolean pushChatMessage(String fuid, int chatType, String value) {
        return pushMessage(fuid, 1, chatType, value);
    }

    private boolean pushMessage(String fuid, int id, int type, String value) {
        synchronized (st) {
            User u = st.user(fuid);
            if (u == null || u.game == null) {
                return false;
            }
            u.game.send(id, type, value);
            return true;
        }
    }

    /** Fuids of all users in the order they were made. */
    public List<String> getUserFuids() {
        synchronized (st) {
            return new ArrayList<>(st.users.keySet());
        }
    }

    public boolean isGameConnected(String fuid) {
        synchronized (st) {
            User u = st.user(fuid);
            return u != null && u.game != null;
        }
    }

    public boolean isManagerConnected(String fuid) {
        synchronized (st) {
            User u = st.user(fuid);
            return u != null && u.manager != null;
        }
    }

    /** The id of the user's manager connection, 0 if none; each new connection gets a new id. */
    public int getManagerConnectionId(String fuid) {
        synchronized (st) {
            User u = st.user(fuid);
            return u == null || u.manager == null ? 0 : u.manager.id;
        }
    }

    /** The user's money on record, or -1 for an unknown fuid. */
    public long getMoney(String fuid) {
        synchronized (st) {
            User u = st.user(fuid);
            return u == null ? -1 : u.money;
        }
    }

    /** Deals a hand at the user's table now, unless one is running (with setAutoDealDelayMillis(-1)). */
    public void startHand(String fuid) {
        synchronized (st) {
            User u = st.user(fuid);
            if (u != null && u.table != null && !u.table.playing) {
                game.deal(u.table);
            }
        }
    }

    /**
     * The seat side at the user's table lays these groups down as its opening (GROUP#GROUP..., the
     * form the client sends), on record and to everyone at the table; nothing without a hand in play.
     */
    public void layDown(String fuid, int side, String groups) {
        synchronized (st) {
            User u = st.user(fuid);
            if (u != null && u.table != null && u.table.playing) {
                game.layDown(u.table, side, groups);
            }
        }
    }

    /** The user's tiles in the hand in play (color:value:bucket each), empty without one. */
    public List<String> getHand(String fuid) {
        synchronized (st) {
            List<String> out = new ArrayList<>();
            User u = st.user(fuid);
            if (u != null && u.table != null && u.table.playing && u.table.sideOf(fuid) >= 0) {
                for (State.Tile x : u.table.hands.get(u.table.sideOf(fuid))) {
                    out.add(x.cvb());
                }
            }
            return out;
        }
    }

    /** The indicator (color:value:bucket) and the pile size of the user's table, or null without a hand. */
    public String getIndicatorAndPile(String fuid) {
        synchronized (st) {
            User u = st.user(fuid);
            return u == null || u.table == null || !u.table.playing ? null
                : u.table.indicator.cvb() + "/" + u.table.pile.size();
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int web = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_WEB_PORT;
        int mgr = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_MANAGER_PORT;
        int gm = args.length > 2 ? Integer.parseInt(args[2]) : DEFAULT_GAME_PORT;
        StandInServer s = start(web, mgr, gm);
        System.out.println("[standin] web " + s.getBaseUrl() + "  manager " + HOST + ":" + s.getManagerPort()
            + "  game " + HOST + ":" + s.getGamePort());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ shared by the listeners (hold st)

    GameServer gameServer() {
        return game;
    }

    JsonArray lobbiesJson() {
        JsonArray a = new JsonArray();
        for (LobbyDef l : st.lobbies) {
            JsonObject o = new JsonObject();
            o.addProperty("ID", l.id);
            o.addProperty("NAME", l.name);
            o.addProperty("NAMETR", l.name);
            o.addProperty("HOST", HOST);
            o.addProperty("PORT", st.gamePort);
            o.addProperty("UC", st.lobbyUserCount(l));
            a.add(o);
        }
        return a;
    }

    /** InitialData.Room: id, count, name, nameEng, bet (a string), vip (0/1). */
    JsonArray roomsJson() {
        JsonArray a = new JsonArray();
        for (RoomDef d : st.roomDefs) {
            int n = 0;
            for (User u : st.users.values()) {
                if (u.game != null && u.room != null && u.room.def == d) {
                    n++;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", d.id);
            o.addProperty("count", n);
            o.addProperty("name", d.name);
            o.addProperty("nameEng", d.nameEng);
            o.addProperty("bet", String.valueOf(d.bet));
            o.addProperty("vip", d.vip ? 1 : 0);
            a.add(o);
        }
        return a;
    }

    /** models/Authorize, as the manager's AUTHORIZE answer and the login's "authorize". */
    JsonObject authorizeJson() {
        JsonObject o = new JsonObject();
        o.addProperty("rc", 0);
        o.addProperty("c", 0);
        o.addProperty("ccu", String.valueOf(st.onlineCount()));
        o.addProperty("quick_lobby", "1");
        JsonObject premium = new JsonObject();
        premium.addProperty("imageURL", "");
        o.add("premium", premium);
        o.add("lobbies", lobbiesJson());
        o.add("rooms", roomsJson());
        return o;
    }

    void befriend(User a, User b) {
        if (a == null || b == null || a == b) {
            return;
        }
        a.friends.add(b.fuid);
        b.friends.add(a.fuid);
        game.sendFriends(a);
        game.sendFriends(b);
        if (a.manager != null) {
            manager.sendActivateFriend(a, b);
        }
        if (b.manager != null) {
            manager.sendActivateFriend(b, a);
        }
    }

    /**
     * The client sends each private message twice, over the manager (106) and the game socket (chat 1);
     * the receiver gets it once, over the manager when it has one (every screen hears the manager's chat;
     * only the game screen reads a chat on the game socket). True if the receiver is online.
     */
    boolean privateChat(User from, String toFuid, String text, boolean viaGame) {
        User to = st.user(toFuid);
        long now = System.currentTimeMillis();
        String key = from.fuid + "\u0000" + toFuid + "\u0000" + text;
        chatEcho.values().forEach(q -> q.removeIf(e -> now - e[0] > 10000));
        chatEcho.values().removeIf(Deque::isEmpty);
        Deque<long[]> q = chatEcho.computeIfAbsent(key, k -> new ArrayDeque<>());
        for (long[] e : q) {
            if ((e[1] == 1) != viaGame) {
                q.remove(e); // the other copy of a message already delivered
                return to != null && (to.game != null || to.manager != null);
            }
        }
        q.add(new long[] {now, viaGame ? 1 : 0});
        if (to == null) {
            return false;
        }
        if (to.manager != null) {
            manager.sendChat(to, from, text);
            return true;
        }
        if (to.game != null) {
            game.sendPrivateChat(to, from, text);
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ web API

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(String s) {
            return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(String s) {
            return new Reply(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handleWeb(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> p = Wire.parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            if (body.length > 0) {
                p.putAll(Wire.parseForm(new String(body, StandardCharsets.UTF_8)));
            }
            String host = "";
            String rest = path == null ? "/" : path;
            String[] segs = rest.split("/", 3);
            if (segs.length > 1 && segs[1].endsWith(".example")) {
                host = segs[1];
                rest = "/" + (segs.length > 2 ? segs[2] : "");
            }
            r = route(ex.getRequestMethod(), host, rest, p);
        } catch (RuntimeException e) {
            r = new Reply(500, "text/plain; charset=utf-8", "error".getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        if (r.body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(r.body);
            }
        }
        ex.close();
    }

    private Reply route(String method, String host, String rest, Map<String, String> p) {
        String path = rest.toLowerCase(Locale.ROOT);
        synchronized (st) {
            if (path.endsWith("/mobilapiandroidv6.php")) {
                return login(p); // H1
            }
            if (path.endsWith("/mobilapialltimesrich.php")) {
                return Reply.json("{\"allTimesRichest\":" + gson.toJson(bests()) + "}"); // H2
            }
            if (path.endsWith("/mobilapiweeklyrich.php")) {
                return Reply.json("{\"weeklyRichest\":" + gson.toJson(bests()) + "}"); // H3
            }
            if (path.endsWith("/getprofile.php")) {
                return profile(p.get("fuid")); // H4
            }
            if (path.endsWith("/getandroidpopupcross.php")) {
                return Reply.json(gson.toJson(popupCross())); // H5
            }
            if (path.endsWith("/devicestatus.php")) {
                return Reply.text("1"); // H6
            }
            if (path.endsWith("/getingamepromo.php")) {
                return inGamePromo(); // H8
            }
            if (path.endsWith("/adsaward.php")) {
                return adAward(p.get("fuid")); // H9
            }
            if (path.endsWith("/rating.php")) {
                return Reply.text("&status=done"); // H10
            }
            if (path.endsWith("/give_mobile_bonus_gifts.php")) {
                return Reply.json("{\"success\":true,\"message\":\"Hediyeniz hesab\u0131n\u0131za eklendi\",\"award\":\"0\"}"); // H11
            }
            if (path.endsWith("/claimaward.php")) {
                return crossAward(p.get("fuid"));
            }
            if (path.endsWith("/complaint.php")) {
                if (p.get("fuid") != null) {
                    synchronized (st) {
                        st.complaints.computeIfAbsent(p.get("fuid"), k -> new ArrayList<>()).add(p);
                    }
                }
                return Reply.text("Success=yes"); // H12
            }
            if (path.endsWith("/checkmobil.php")) {
                return campaign(p.get("kod"), p.get("fuid")); // H13
            }
            if (host.startsWith("push.") || path.startsWith("/devices")) {
                if (path.equals("/devices") && p.get("fuid") != null) {
                    st.pushTokens.put(p.get("fuid"), p.get("tokenID"));
                } else if (path.equals("/devices/click") && p.get("fuid") != null) {
                    st.pushClicks.computeIfAbsent(p.get("fuid"), k -> new ArrayList<>()).add(p.get("notificationId"));
                }
                return Reply.text("1"); // H14
            }
            if (path.contains("verify")) {
                st.verifyRequests++;
                return Reply.json("{\"valid\":0}"); // H15: no receipt can be checked here
            }
            if (path.endsWith(".png")) {
                return new Reply(200, "image/png", PIXEL);
            }
            if (host.startsWith("static.") || path.endsWith(".html") || path.contains("/complaints")) {
                return new Reply(200, "text/html; charset=utf-8",
                    ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>\u00c7anak Okey 101</title></head>"
                        + "<body><p>\u00c7anak Okey 101</p></body></html>").getBytes(StandardCharsets.UTF_8));
            }
            if ("POST".equals(method)) {
                return Reply.text("1"); // e.g. H7 (a URL from preferences): "1" means nothing to award
            }
            return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A 1x1 PNG for the robot picture. */
    private static final byte[] PIXEL = Base64.getDecoder().decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    /** H1: finds or makes the user and answers models/InitialDataItem. */
    private Reply inGamePromo() {
        String[] promo;
        synchronized (st) {
            promo = st.inGamePromo;
        }
        String[] f = promo != null ? promo : new String[] {"ml", "", "", ""};
        JsonObject o = new JsonObject();
        o.addProperty("type", f[0]);
        o.addProperty("title", f[1]);
        o.addProperty("packet", f[2]);
        o.addProperty("detail", f[3]);
        o.addProperty("success", promo != null ? "1" : "0");
        return Reply.json(gson.toJson(o));
    }

    private Reply login(Map<String, String> p) {
        if (st.failLogin) {
            return new Reply(500, "text/plain; charset=utf-8", "Internal Server Error".getBytes(StandardCharsets.UTF_8));
        }
        String fuid = p.getOrDefault("fuid", "").trim();
        String gplayId = p.getOrDefault("gplay_id", "").trim();
        User u = null;
        if (!gplayId.isEmpty() && !"null".equals(gplayId)) {
            u = st.user(st.fuidByGplayId.get(gplayId));
            if (u == null) {
                String name = p.getOrDefault("gplay_name", "").trim().split("\\s+")[0];
                u = st.user(fuid);
                if (u == null) {
                    u = st.newUser(null, name.isEmpty() ? null : name);
                }
                st.fuidByGplayId.put(gplayId, u.fuid);
            }
        } else if (!fuid.isEmpty() && !fuid.equals("-1") && !fuid.equals("null")) {
            u = st.userOrNew(fuid);
        }
        if (u == null) {
            u = st.newUser(null, null);
            u.name = "Misafir" + u.fuid.substring(Math.max(0, u.fuid.length() - 4));
        }

        long bonusToday = -1;
        String today = State.now().substring(0, 10);
        if (st.dailyBonus >= 0 && !today.equals(u.bonusDay)) {
            u.bonusDay = today;
            u.money += st.dailyBonus;
            bonusToday = st.dailyBonus;
        }

        JsonObject d = new JsonObject();
        d.addProperty("version", st.requiredVersion);
        d.addProperty("updateUrl", "market://details?id=com.lorneto.canak101okey");
        JsonObject info = new JsonObject();
        info.addProperty("fuid", u.fuid);
        info.addProperty("name", u.name);
        info.addProperty("joinDate", u.joinDate);
        info.addProperty("sc", "sc-" + u.fuid);
        info.addProperty("money", u.money);
        info.addProperty("exp", u.exp);
        info.addProperty("vip", u.vip);
        d.add("userInfo", info);
        JsonObject gw = new JsonObject();
        gw.addProperty("server", HOST);
        gw.addProperty("port", st.managerPort);
        gw.addProperty("secret", "");
        d.add("gatewayManage", gw);
        d.add("rooms", roomsJson());
        d.add("authorize", authorizeJson());
        JsonObject bonus = new JsonObject();
        bonus.addProperty("bonus", bonusToday);
        bonus.addProperty("bonusMsg", "");
        bonus.addProperty("dayCount", 0);
        bonus.addProperty("webViewUrl", st.dailyBonusWebView ? "https://static.example/mobile/dailyBonus.html" : "");
        bonus.addProperty("loginCount", 1);
        bonus.addProperty("showWebView", st.dailyBonusWebView);
        d.add("dailyBonus", bonus);
        JsonObject timers = new JsonObject();
        timers.addProperty("first", 30);
        timers.addProperty("general", 15);
        timers.addProperty("extra", 5);
        d.add("gameTimers", timers);
        JsonObject buy = new JsonObject();
        buy.add("puan", purchases(new String[][] {
            {"10.000 ML", "1,99", "10000", "ml_10000"}, {"50.000 ML", "7,99", "50000", "ml_50000"},
            {"200.000 ML", "24,99", "200000", "ml_200000"}, {"500.000 ML", "49,99", "500000", "ml_500000"},
            {"1.000.000 ML", "89,99", "1000000", "ml_1000000"}, {"2.500.000 ML", "199,99", "2500000", "ml_2500000"}}));
        buy.add("vip", purchases(new String[][] {
            {"VIP 7 G\u00fcn", "4,99", "7", "vip_7"}, {"VIP 30 G\u00fcn", "14,99", "30", "vip_30"},
            {"VIP 90 G\u00fcn", "34,99", "90", "vip_90"}, {"VIP 365 G\u00fcn", "99,99", "365", "vip_365"}}));
        d.add("buyInfo", buy);
        JsonObject ls = new JsonObject();
        ls.addProperty("tableCountInRoom", 4);
        ls.addProperty("allowedNormalUserLimit", State.NORMAL_USER_LIMIT);
        ls.addProperty("entranceMultiplierForNormal", 4);
        ls.addProperty("entranceMultiplierForVip", 3);
        d.add("lobbySettings", ls);
        JsonObject perm = new JsonObject();
        perm.addProperty("title", st.askPermissions ? "\u0130zinler" : "");
        perm.addProperty("desc", st.askPermissions ? "Ekran g\u00f6r\u00fcnt\u00fcs\u00fc i\u00e7in depolama izni gerekir." : "");
        perm.addProperty("img", "");
        JsonArray askPer = new JsonArray();
        if (st.askPermissions) {
            askPer.add(0);
        }
        perm.add("askPer", askPer);
        perm.addProperty("isAsk", st.askPermissions);
        perm.addProperty("often", 1);
        d.add("permissions", perm);
        if (st.crossPromotion != null) {
            JsonObject cross = new JsonObject();
            cross.addProperty("type", st.crossPromotion[0]);
            cross.addProperty("action", st.crossPromotion[1]);
            cross.addProperty("image", "cross_popup_golden");
            cross.addProperty("hideAfterClick", true);
            cross.addProperty("expiredTime", st.crossPromotionMillis);
            d.add("crossPromotion", cross);
        }
        d.add("toolTips", idTexts("text", "\u00c7anak burada birikir.", "S\u00fcreli bonusunu unutma.",
            "Bize buradan ula\u015fabilirsin.", "Arkada\u015flar\u0131nla buradan sohbet et.",
            "Di\u011fer oyunlar\u0131m\u0131za g\u00f6z at."));
        d.add("complaintStatus", idTexts("txt", "K\u00fcf\u00fcr", "Hakaret", "Di\u011fer"));
        d.add("gameComplaintTypes", idTexts("txt", "Oyun hatas\u0131", "Masa sorunu", "Di\u011fer"));
        d.add("quickrooms", new JsonArray());
        d.addProperty("purchaseText", "");
        d.addProperty("pepsiCamp", st.campaignCodes.isEmpty() ? 0 : 1);
        d.addProperty("userCount", st.onlineCount());
        d.addProperty("rst", 0);

        JsonObject o = new JsonObject();
        o.add("canakyuzbirokey", d);
        o.addProperty("banned", st.banned);
        o.addProperty("refID", "");
        o.addProperty("pushFuid", u.fuid);
        if (st.banned) {
            o.addProperty("message", "Hesab\u0131n\u0131z ge\u00e7ici olarak engellendi.");
            o.addProperty("banEndTime", (int) (System.currentTimeMillis() / 1000 + 86400));
            JsonObject b = new JsonObject();
            b.addProperty("fuid", u.fuid);
            b.addProperty("name", u.name);
            b.addProperty("joinDate", u.joinDate);
            b.addProperty("money", String.valueOf(u.money));
            b.addProperty("exp", String.valueOf(u.exp));
            b.addProperty("vip", String.valueOf(u.vip));
            b.addProperty("golden", "0");
            o.add("bannedUserInfo", b);
        }
        return Reply.json(gson.toJson(o));
    }

    private static JsonArray purchases(String[][] rows) {
        JsonArray a = new JsonArray();
        for (String[] r : rows) {
            JsonObject o = new JsonObject();
            o.addProperty("title", r[0]);
            o.addProperty("price", r[1]);
            o.addProperty("award", Long.parseLong(r[2]));
            o.addProperty("sku", r[3]);
            o.addProperty("currencyCode", "TRY");
            a.add(o);
        }
        return a;
    }

    /** [{"id":..,key:text}] with string ids for tool tips and int ids for complaint types. */
    private static JsonArray idTexts(String key, String... texts) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < texts.length; i++) {
            JsonObject o = new JsonObject();
            if (key.equals("text")) {
                o.addProperty("id", String.valueOf(i));
            } else {
                o.addProperty("id", i + 1);
            }
            o.addProperty(key, texts[i]);
            a.add(o);
        }
        return a;
    }

    /** BestsItem rows: fuid, ad (name), ml, rank, richest first. */
    private List<Map<String, String>> bests() {
        List<User> l = new ArrayList<>(st.users.values());
        l.sort(Comparator.comparingLong((User x) -> -x.money));
        List<Map<String, String>> out = new ArrayList<>();
        for (int i = 0; i < l.size() && i < 20; i++) {
            Map<String, String> m = new java.util.LinkedHashMap<>();
            m.put("fuid", l.get(i).fuid);
            m.put("ad", l.get(i).name);
            m.put("ml", String.valueOf(l.get(i).money));
            m.put("rank", String.valueOf(i + 1));
            out.add(m);
        }
        return out;
    }

    /** H4: ProfileItem by Gson field names, or "nope". */
    private Reply profile(String fuid) {
        User u = st.user(fuid == null ? null : fuid.trim());
        if (u == null) {
            return Reply.text("nope");
        }
        JsonObject o = new JsonObject();
        o.addProperty("fuid", u.fuid);
        o.addProperty("firstName", u.name);
        o.addProperty("lastName", u.surname);
        o.addProperty("pic", "");
        o.addProperty("age", 0);
        o.addProperty("gamesWon", u.wins);
        o.addProperty("gamesLost", u.losses);
        o.addProperty("gamesTotal", u.wins + u.losses);
        o.addProperty("gamesPot", 0);
        o.addProperty("potMax", 0);
        o.addProperty("money", String.valueOf(u.money));
        o.addProperty("experience", u.exp);
        o.addProperty("city", "\u0130stanbul");
        o.addProperty("joinDateStr", u.joinDate.substring(0, 10));
        o.addProperty("pStatus", "0");
        o.addProperty("isVip", u.vip == 1);
        o.addProperty("userGift", "0");
        o.addProperty("teamId", 0);
        o.addProperty("canGoProfile", true);
        return Reply.json(gson.toJson(o));
    }

    /** H5: PopupCrossData (keys follow its fields); the list and returnOfGame as set by setPopupCross. */
    private JsonObject popupCross() {
        JsonObject o = new JsonObject();
        o.addProperty("mainTitle", "Di\u011fer Oyunlar");
        o.addProperty("forChatTitle", "Sohbet i\u00e7in VIP ol");
        o.addProperty("returnOfGame", st.popupReturnOfGame);
        o.addProperty("chatNotEnough", false);
        JsonArray list = new JsonArray();
        for (String[] r : st.popupList) {
            list.add(popupEntry(r[0], r[1], r[2], r[3]));
        }
        o.add("popupList", list);
        o.add("forSohbetPurchase", popupEntry("VIP", "VIP ile s\u0131n\u0131rs\u0131z sohbet", "packet", "vip_30"));
        return o;
    }

    private static JsonObject popupEntry(String title, String message, String type, String action) {
        JsonObject e = new JsonObject();
        e.addProperty("title", title);
        e.addProperty("message", message);
        e.addProperty("image", "");
        e.addProperty("type", type);
        e.addProperty("action", action);
        e.addProperty("callback", "");
        e.add("data", new JsonArray());
        e.addProperty("hideAfterClick", true);
        return e;
    }

    /** H9: success, message, award (added to the user on record as well). */
    private Reply adAward(String fuid) {
        User u = st.user(fuid == null ? null : fuid.trim());
        JsonObject o = new JsonObject();
        o.addProperty("success", u != null);
        o.addProperty("message", u != null ? "500 ML kazand\u0131n\u0131z" : "Kullan\u0131c\u0131 bulunamad\u0131");
        o.addProperty("award", u != null ? "500" : "");
        if (u != null) {
            u.money += 500;
        }
        return Reply.json(gson.toJson(o));
    }

    /** Like the menu's Facebook cross-login award: "1" nothing to claim, else message, type 1 (money), amount. */
    private Reply crossAward(String fuid) {
        User u = st.user(fuid == null ? null : fuid.trim());
        if (u == null || st.crossAward <= 0 || u.crossAwardTaken) {
            return Reply.text("1");
        }
        u.crossAwardTaken = true;
        u.money += st.crossAward;
        JsonObject o = new JsonObject();
        o.addProperty("message", st.crossAward + " ML hediye kazand\u0131n\u0131z!");
        o.addProperty("type", 1);
        o.addProperty("amount", String.valueOf(st.crossAward));
        return Reply.json(gson.toJson(o));
    }

    /** H13: "status;x;campaign"; 0 a known code, 1 a wrong one, 98 used before, 3 no such user. */
    private Reply campaign(String code, String fuid) {
        User u = st.user(fuid == null ? null : fuid.trim());
        if (u == null) {
            return Reply.text("3;x;");
        }
        String known = null;
        for (String c : st.campaignCodes) {
            if (c.equalsIgnoreCase(code == null ? "" : code.trim())) {
                known = c;
            }
        }
        if (known == null) {
            return Reply.text("1;x;");
        }
        if (!u.usedCodes.add(known.toUpperCase(Locale.ROOT))) {
            return Reply.text("98;x;");
        }
        u.money += 1000;
        if (u.game != null) {
            u.game.game(GameServer.USER_RECEIVED_MONEY, String.valueOf(u.money));
        }
        return Reply.text("0;x;1.000 ML hediye kazand\u0131n\u0131z!");
    }
}
