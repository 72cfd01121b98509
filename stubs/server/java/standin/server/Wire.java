// Part of the stand-in for the game's servers (not the real server): framing, letter escapes and
// small text helpers shared by the game socket, the manager socket and the web API.
package standin.server;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

final class Wire {
    static final String GAME_END = "</messages>";
    static final String MANAGER_END = "<end>\u0000";

    // The client's SocketConnection.encodeChars/decodeChars table.
    private static final String[][] LETTERS = {
        {"\u00e7", "]c["}, {"\u0131", "]i["}, {"\u011f", "]g["}, {"\u015f", "]s["}, {"\u00fc", "]u["},
        {"\u00f6", "]o["}, {"\u00c7", "]C["}, {"\u0130", "]I["}, {"\u011e", "]G["}, {"\u015e", "]S["},
        {"\u00dc", "]U["}, {"\u00d6", "]O["}, {"\u00df", "]B["},
    };

    private Wire() {
    }

    /** A listener on 127.0.0.1; port 0 picks a free one. */
    static ServerSocket listen(int port) throws IOException {
        ServerSocket listener = new ServerSocket();
        listener.setReuseAddress(true);
        listener.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        return listener;
    }

    /** A daemon thread, started. */
    static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    /** Accepts connections on a daemon thread until stopped, handing each (without delay) on. */
    static void acceptLoop(String name, ServerSocket listener, BooleanSupplier stopped, Consumer<Socket> accepted) {
        daemon(name, () -> {
            while (!stopped.getAsBoolean()) {
                try {
                    Socket s = listener.accept();
                    if (stopped.getAsBoolean()) {
                        return;
                    }
                    s.setTcpNoDelay(true);
                    accepted.accept(s);
                } catch (IOException e) {
                    if (stopped.getAsBoolean()) {
                        return;
                    }
                }
            }
        });
    }

    /** Writes each queued frame to the socket until stopped or the peer goes away. */
    static void writeLoop(Socket socket, BlockingQueue<byte[]> out, BooleanSupplier stopped) {
        try {
            OutputStream os = socket.getOutputStream();
            while (!stopped.getAsBoolean()) {
                byte[] b = out.poll(500, TimeUnit.MILLISECONDS);
                if (b != null) {
                    os.write(b);
                    os.flush();
                }
            }
        } catch (IOException | InterruptedException e) {
            // the peer went away; its reader notices too
        }
    }

    /** Turkish letters to their escapes; anything else outside ASCII becomes '?'. */
    static String encode(String s) {
        for (String[] l : LETTERS) {
            s = s.replace(l[0], l[1]);
        }
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            b.append(c < 0x80 ? c : '?');
        }
        return b.toString();
    }

    static String decode(String s) {
        for (String[] l : LETTERS) {
            s = s.replace(l[1], l[0]);
        }
        return s;
    }

    /** One server-to-client game message, escaped and ASCII. id 1 = chat, 2 = game message. */
    static byte[] gameFrame(int id, int type, String value) {
        String wrapped = "<messages><enc-sck-id>" + id + "</enc-sck-id><enc-sck-type>" + type
            + "</enc-sck-type><enc-sck-str>" + (value == null ? "" : value) + "</enc-sck-str>" + GAME_END;
        return encode(wrapped).getBytes(StandardCharsets.US_ASCII);
    }

    /** Parses one client piece (without the trailing delimiter): {id, type, value}, or null. */
    static String[] parseGame(String piece) {
        String s = decode(piece);
        String id = tag(s, "enc-sck-id");
        String type = tag(s, "enc-sck-type");
        String value = tag(s, "enc-sck-str");
        if (id == null) {
            id = tag(s, "msg-id");
            type = tag(s, "type");
            value = tag(s, "msg-str");
        }
        if (id == null || type == null) {
            return null;
        }
        return new String[] {id.trim(), type.trim(), value == null ? "" : value};
    }

    private static String tag(String s, String name) {
        int a = s.indexOf("<" + name + ">");
        if (a < 0) {
            return null;
        }
        a += name.length() + 2;
        int b = s.indexOf("</" + name + ">", a);
        return b < 0 ? s.substring(a) : s.substring(a, b);
    }

    /** JSON with every non-ASCII character written as a \\u escape, then the manager's end mark. */
    static byte[] managerFrame(String json) {
        return (asciiJson(json) + MANAGER_END).getBytes(StandardCharsets.US_ASCII);
    }

    static String asciiJson(String json) {
        StringBuilder b = new StringBuilder(json.length());
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c < 0x80) {
                b.append(c);
            } else {
                b.append(String.format("\\u%04x", (int) c));
            }
        }
        return b.toString();
    }

    /** key=value&... (URL-encoded or not) into a map; later keys win. */
    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(urlDecode(k), urlDecode(v));
        }
        return m;
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** Names end up inside ';', '|', '+', '%', '#', '_', ',' and '`' separated fields. */
    static String cleanName(String s) {
        if (s == null) {
            return "";
        }
        return s.replaceAll("[;|+%#_,`$<>&\\r\\n\\t]", "").trim();
    }

    /** Free text (chat): no tags, no field separators the receiving parser splits on. */
    static String cleanText(String s) {
        if (s == null) {
            return "";
        }
        return s.replace('<', '(').replace('>', ')').replace('|', '/').replace("\u0000", "");
    }

    static int toInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }
}
