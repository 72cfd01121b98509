/*
 * Runs one TCP connection, game or manager, on its own thread. run opens the socket, reads bytes
 * as UTF-8 text, cuts the text at the delimiter and hands each piece as a READ message to its
 * SocketQueue, whose thread calls handleResponse. Outgoing text goes through the same queue as
 * SEND messages and reaches writeToSocket. Game traffic is decoded and parsed from <messages>
 * envelopes into SocketMessageItem objects for the static listener, while manager traffic is JSON
 * forwarded to SplashActivity. The expected call order is construct, setCallback, connect, then
 * disconnect; a Thread can be started only once, so SocketManager builds a new instance for every
 * reconnect.
 */
package com.lorneto.canak101okey.socket;

import android.text.TextUtils;

import com.activeandroid.util.Log;
import com.lorneto.canak101okey.NetworkChangeReceiver;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.models.InitialDataItem;
import com.lorneto.canak101okey.models.ManageServerCommand;
import com.lorneto.canak101okey.models.SocketMessageItem;
import com.lorneto.canak101okey.models.UpdateNotification;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.utility.GameMessageType;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.GameUtils;
import com.lorneto.canak101okey.utility.Utils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class SocketConnection extends Thread implements NetworkChangeReceiver.NetworkChangeListener {

    /**
     * Static, so every connection delivers to the one listener set through
     * SocketManager.setListener; only game messages whose type is non-null reach it.
     */
    public static SocketListener listener;
    /**
     * 1 means "not set": connect starts nothing while the port is still 1 or the host is empty.
     */
    private int port = 1;
    private String host = "";
    /**
     * Static, so an unfinished envelope kept by one parseMessages call is joined with text from
     * the next call, even across instances.
     */
    private static String partialMessage = "";
    public SocketCallback callback;
    private ConnectionType type;
    private InitialDataItem.InitialData.GateWay gateway;
    private SocketQueue queue;
    /**
     * Volatile because disconnect writes it from the caller's thread while the run loop reads it
     * on this thread.
     */
    private volatile boolean running;
    private Socket socket;
    private DataOutputStream output;
    private DataInputStream input;
    /**
     * Marks the end of one message in the stream; SocketManager passes "</messages>" for the game
     * and "<end>" plus a NUL character for the manager.
     */
    private String delimiter;

    public SocketConnection(InitialDataItem.InitialData.GateWay gateway, String delimiter, ConnectionType type) {
        try {
            this.gateway = gateway;
            this.delimiter = delimiter;
            this.type = type;
            queue = new SocketQueue(this);

            // Registering here makes onNetworkChanged fire; SocketManager's disconnect methods
            // remove the instance again.
            if (SplashActivity.getInstance() != null) {
                SplashActivity.getInstance().networkListeners.add(this);
            }

            // Host and port come from the current lobby (GAME) or the initial-data gateway
            // (MANAGER), not from the gateway argument.
            if (type == ConnectionType.GAME) {
                // If getLobby still leaves currentLobby null, the next line throws and the catch
                // below tears the connection down.
                if (GameState.getInstance().currentLobby == null) {
                    GameUtils.getLobby(true);
                }
                
                host = GameState.getInstance().currentLobby.host;
                port = GameState.getInstance().currentLobby.port;
            } else if (type == ConnectionType.MANAGER) {
                port = InitialTask.initialData.data.gateway.port;
                host = InitialTask.initialData.data.gateway.server;
                Log.d("manager", "portNumber : " + port + " host: " + host);
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (type == ConnectionType.GAME) {
                SocketManager.getInstance().disconnectGame();
            } else{
            	SocketManager.getInstance().disconnectManager();
            }
        }
    }

    @Override
    public void onNetworkChanged(boolean connected) {
        if (!connected) {
            if (callback != null) {
                callback.onDisconnect("Lütfen Internet Bağlantınızı Kontrol Ediniz.");
            }
        } else if (type == ConnectionType.GAME) {
            SocketManager.getInstance().connectGame();
        } else {
            SocketManager.getInstance().connectManager();
        }
    }

    public void setCallback(SocketCallback callback) {
        this.callback = callback;
    }

    /**
     * The queue thread is started before the reader so that READ pieces queued by run are
     * consumed. With no valid host or port, neither thread starts and no callback fires.
     */
    public void connect() {
        if (host != null && !host.equals("") && port != 1) {
            running = true;
            queue.startQueue();
            start();
        }
    }

    /**
     * The callback is cleared first, so the exception that closing the socket raises in run finds
     * no callback and reports no disconnect.
     */
    public void disconnect() {
        running = false;
        queue.stopQueue();
        callback = null;
        interrupt();
        // An interrupt does not end a blocking read; closing the socket does, and lets the server
        // see the connection go.
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Socket.isConnected stays true after close once a connect has succeeded, so this reports
     * whether the socket was ever connected.
     */
    public boolean isConnected() {
        return socket != null ? socket.isConnected() : false;
    }

    /**
     * Resolves the host, connects with a 3000 ms timeout and wraps the streams. On failure it
     * reports onConnectFailure and calls disconnect, which clears the callback, so the second
     * failure report in run usually finds no callback.
     */
    private boolean openSocket() {
        boolean ok = true;
        try {
            InetAddress hostAddress = InetAddress.getByName(host);
            InetSocketAddress inetSocketAddress = new InetSocketAddress(hostAddress, port);
            socket = new Socket();
            socket.connect(inetSocketAddress, 3000);
            socket.setKeepAlive(true);

            output = new DataOutputStream(socket.getOutputStream());
            input = new DataInputStream(socket.getInputStream());
        } catch (UnknownHostException e) {
            e.printStackTrace();
            ok = false;

            if (callback != null) {
                callback.onConnectFailure();
            }

            disconnect();
        } catch (IOException e) {
            e.printStackTrace();
            ok = false;

            if (callback != null) {
                callback.onConnectFailure();
            }

            disconnect();
        }

        return ok;
    }

    /**
     * The header type is the chat type value for id 1, the game type code for id 2 and -1 for any
     * other id. The whole envelope is Turkish-character encoded before it is queued.
     */
    public void sendMessage(SocketMessageItem message) {
        int type = -1;
        if (message.getId() == 1) {
            type = message.getChatType().value;
        } else if (message.getId() == 2) {
            type = message.getGameType().code;
        }

        String messageWrapper = wrapMessage(message.getId(), type, message.getValue());
        queue.enqueueSafe(new Message(encodeChars(messageWrapper), Message.Direction.SEND));
    }
    
    /**
     * Queues text as given, with no envelope or encoding; the manager path uses this for its
     * NUL-terminated JSON.
     */
    public void queueMessage(Message<String> message) {
    	queue.enqueueSafe(message);
    }

    /**
     * Runs on the queue thread; getBytes uses the platform default charset. A write failure is
     * reported through onDisconnect, but the socket is left open.
     */
    public void writeToSocket(String message) {
        if (output != null) {
            try {
                output.write(message.getBytes());
                output.flush();
            } catch (IOException e) {
                e.printStackTrace();

                if (callback != null) {
                    callback.onDisconnect("Sunucu ile iletişimnizde problem var.");
                }
            }
        }
    }

    /**
     * Handing reads to the queue keeps parsing and listener calls off the reader thread and in
     * arrival order with sends.
     */
    private void queueRead(String data) {
        queue.enqueue(new Message(data, Message.Direction.READ));
    }

    /**
     * Called on the queue thread with text that has the delimiter already removed.
     */
    public void handleResponse(String data) {
        if (type == ConnectionType.GAME) {
            String decoded = decodeChars(data);
            // split removed the delimiter, so it is appended again; for the game, where the
            // delimiter is "</messages>", this rebuilds a balanced envelope, e.g. "<messages>…"
            // becomes "<messages>…</messages>".
            ArrayList<SocketMessageItem> messages = parseMessages(decoded + delimiter);
            if (messages != null) {
                for (int i = 0; i < messages.size(); i++) {
                    if (messages.get(i) != null) {
                        // Items whose type could not be resolved are logged and dropped; null
                        // items from unknown formats are skipped.
                        if (messages.get(i).getType() == null) {
                            Utils.logInfo("SocketHelper", "Ignored message: " + messages.get(i).getValue());
                        } else {
                            if (listener != null) {
                                listener.onMessage(messages.get(i));
                            }

                            Utils.logInfo("SocketHelper", "*********[RECEIVED MESSAGE]******* : [" + messages.get(i).getType().toString() + "] " + messages.get(i).getValue());
                        }
                    }
                }
            }
        } else {
            // A manager reply is forwarded only when "rc" is "0" and "c" maps to a known
            // ManageServerCommand; a missing key makes get throw JSONException, which is only
            // logged.
            try {
                JSONObject temp = new JSONObject(data);
                if(temp.get("rc").toString().equals("0")) {
                    ManageServerCommand command = ManageServerCommand.get(Integer.parseInt(temp.get("c").toString()));
                    if(command != null && SplashActivity.getInstance() != null) {
                        SplashActivity.getInstance().onMessageReceived(new UpdateNotification(command, data));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        // openSocket has normally already reported the failure and cleared the callback through
        // disconnect, so this call usually does nothing.
        if (!openSocket()) {
            if (callback != null) {
                callback.onConnectFailure();
            }

            return;
        }

        // Fires on this thread before any read; SocketManager's callbacks use it to send the game
        // init parameters or the manager authorize command.
        if (callback != null) {
            callback.onConnect();
        }

        try {
            // Reads up to 10000 bytes at a time; stringBuffer holds the text since the last
            // delimiter across reads.
            byte[] bytebuffer = new byte[10000];
            int len;
            ByteArrayOutputStream bufferOutputStream = new ByteArrayOutputStream();
            StringBuffer stringBuffer = new StringBuffer();

            while (running) {
                if (socket.isConnected()) {
                    len = this.input.read(bytebuffer);

                    // -1 means the peer closed the stream; throwing routes it to the catch, which
                    // reports a disconnect.
                    if (len < 0) {
                        throw new IOException("End of stream");
                    }

                    if (len > 0) {
                        bufferOutputStream = new ByteArrayOutputStream();
                        bufferOutputStream.write(bytebuffer, 0, len);
                        stringBuffer.append(bufferOutputStream.toString("UTF-8"));

                        String response = stringBuffer.toString();

                        Utils.logInfo("SocketHelper", "RESPONSE:" + response);

                        // Nothing is queued until a delimiter appears; until then text keeps
                        // accumulating in stringBuffer.
                        if (response.contains(delimiter)) {
                            stringBuffer = new StringBuffer();

                            // the last piece is kept for the next read unless the response ended with the delimiter
                            String[] split = response.split(delimiter);
                            for (int i = 0; i < split.length; i++) {
                                String message = split[i];

                                if (i == split.length - 1) {
                                    if (response.endsWith(delimiter)) {
                                        queueRead(message);
                                    } else {
                                        stringBuffer.append(message);
                                    }
                                } else {
                                    queueRead(message);
                                }
                            }
                        }
                    }
                }

                // interrupted() also clears the flag; it is checked only after a read returns.
                if (interrupted()) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (callback != null) {
                callback.onDisconnect("Sunucu ile iletşiminizde problem var.");
            }
        }
    }

    private String decodeChars(String message) {
        return GameUtils.decodeTurkishChars(message);
    }

    private String encodeChars(String message) {
        return GameUtils.encodeTurkishChars(message);
    }

    /**
     * sckStr is inserted without escaping. Example: wrapMessage(2, 5, "x") gives
     * "<messages><enc-sck-id>2</enc-sck-id><enc-sck-type>5</enc-sck-type><enc-sck-str>x</enc-sck-str></messages>".
     */
    private static String wrapMessage(int sckId, int sckType, String sckStr) {
        String result = "<messages>" + "<enc-sck-id>" + sckId + "</enc-sck-id>" + "<enc-sck-type>" + sckType + "</enc-sck-type>" + "<enc-sck-str>" + sckStr + "</enc-sck-str>" + "</messages>";
        Utils.logInfo("SocketHelper", "*********[SENDING MESSAGE]******* : [" + GameMessageType.fromCode(sckType) + "] " + result);
        return result;
    }

    /**
     * With balanced tags, each <messages> body is extracted, parsed in the enc-sck-* or the
     * msg-id/type/msg-str format, and stripped until no "messages" text is left. With unbalanced
     * tags, the first fragment is stored in partialMessage and an empty list is returned; a later
     * fragment is joined to it, and once the result balances it is parsed recursively.
     */
    private ArrayList<SocketMessageItem> parseMessages(String messages) {
        ArrayList<SocketMessageItem> returnList = null;
        ArrayList<SocketMessageItem> messageList = new ArrayList<SocketMessageItem>();

        if (!Utils.hasUnbalancedTag(messages, "messages")) {
            while (messages.contains("messages")) {
                try {
                    String inputXML = Utils.extractXmlTag(messages, "messages");

                    SocketMessageItem parsedMessage = null;

                    try {
                        if (inputXML.contains("enc-sck-id") == true) {
                            int id = Integer.parseInt(Utils.extractXmlTag(inputXML, "enc-sck-id"));
                            int type = Integer.parseInt(Utils.extractXmlTag(inputXML, "enc-sck-type"));
                            String value = Utils.extractXmlTag(inputXML, "enc-sck-str");

                            parsedMessage = new SocketMessageItem(id, type, value);
                        } else if (inputXML.contains("msg-id")) {
                            int id = Integer.parseInt(Utils.extractXmlTag(inputXML, "msg-id"));
                            int type = Integer.parseInt(Utils.extractXmlTag(inputXML, "type"));
                            String value = Utils.extractXmlTag(inputXML, "msg-str");

                            parsedMessage = new SocketMessageItem(id, type, value);
                        }
                        // A body in neither format adds null; handleResponse skips null entries.
                        messageList.add(parsedMessage);
                    } catch (Exception e) {
                        Utils.logError("SocketHelper", "Error on parsing message: " + e.getMessage());
                    }
                    // Removing the processed body is what moves the loop on to the next envelope.
                    messages = stripFragments(messages, inputXML);
                } catch (Exception e) {
                    Utils.logError("SocketHelper", "Error on getting inputXML: " + e.getMessage());
                }
            }

            returnList = messageList;
        } else {
            if (TextUtils.isEmpty(partialMessage)) {
                partialMessage = messages;
                Utils.logDebug("SocketHelper", "Broken Message Has Received..." + "=" + partialMessage);

                // A broken piece with no opening tag cannot be completed, so it is dropped, a
                // disconnect is reported and null is returned.
                if (!messages.contains("<messages>")) {
                    partialMessage = "";

                    if (callback != null) {
                        callback.onDisconnect("Sunucu ile iletişiminizde problem var.");
                    }

                    return returnList;
                }
            } else {
                partialMessage = Utils.joinWithTag(messages, partialMessage, "messages");
                Utils.logDebug("SocketHelper", "Broken Message has combined...");

                if (!Utils.hasUnbalancedTag(partialMessage, "messages")) {
                    String brokenMessage = partialMessage;
                    partialMessage = "";
                    Utils.logDebug("SocketHelper", "Broken Message has fixed and in process...");
                    return parseMessages(brokenMessage);
                }
            }

            returnList = messageList;
        }

        return returnList;
    }

    /**
     * Removes a processed body, trying in turn the full envelope, the opening tag plus body, the
     * body plus closing tag, and the bare body, until the body no longer occurs. Example:
     * "<messages>A</messages><messages>B</messages>" with body "A" loses "<messages>A</messages>"
     * in case 0 and leaves "<messages>B</messages>".
     */
    private static String stripFragments(String messages, String inputXML) {
        int cursor = 0;

        // An empty body is allowed one pass only, which removes "<messages></messages>"; otherwise
        // contains("") would always be true and the loop would not end.
        while (messages.contains(inputXML) && (!inputXML.isEmpty() || cursor == 0)) {
            switch (cursor) {
                case 0:
                    messages = messages.replace("<messages>" + inputXML + "</messages>", "");
                    break;
                case 1:
                    messages = messages.replace("<messages>" + inputXML, "");
                    break;
                case 2:
                    messages = messages.replace(inputXML + "</messages>", "");
                    break;
                // replace removes every occurrence, so after this case the loop condition fails.
                case 3:
                    messages = messages.replace(inputXML, "");
                    break;
                default:
                    cursor = 0;
                    break;
            }
            cursor++;
        }
        return messages;
    }

    public enum ConnectionType {
        GAME,
        MANAGER,
    }
}
