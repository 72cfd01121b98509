package com.lorneto.canak101okey.socket;

import android.content.DialogInterface;
import android.util.Log;

import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.models.InitialDataItem;
import com.lorneto.canak101okey.models.ManageServerCommand;
import com.lorneto.canak101okey.models.SocketMessageItem;
import com.lorneto.canak101okey.popup.MessagePopup;
import com.lorneto.canak101okey.popup.PopupListener;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.utility.ConnectionMonitor;
import com.lorneto.canak101okey.utility.GameState;

public class SocketManager {
    private static SocketManager instance = null;
    private SocketConnection gameConnection;
    private SocketConnection managerConnection;

    public static SocketManager getInstance() {
        if (instance == null) {
            instance = new SocketManager();
        }

        return instance;
    }

    private SocketManager() {

    }

    public void connectGame() {
        disconnectGame();

        InitialDataItem.InitialData.GateWay gateway = null;
        try {
            gateway = new InitialDataItem.InitialData.GateWay();
            gateway.port = GameState.getInstance().currentLobby.port;
            gateway.server = GameState.getInstance().currentLobby.host;
        } catch (Exception e) {
            e.printStackTrace();
        }

        gameConnection = new SocketConnection(gateway, "</messages>", SocketConnection.ConnectionType.GAME);
        gameConnection.setCallback(new SocketCallback() {
            @Override
            public void onConnect() {
                Log.v("NetworkConnection", "onConnect");

                ServerMessages.sendInitParams(gameConnection);                
            }

            @Override
            public void onDisconnect(String data) {
                Log.v("NetworkConnection", "onDisconnect");
            }

            @Override
            public void onConnectFailure() {
                Log.v("NetworkConnection", "onConnectFailure");

                if (ConnectionMonitor.getInstance().isConnected() && SplashActivity.getInstance() != null) {
                    SplashActivity.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            
                            new MessagePopup(SplashActivity.getInstance(), new PopupListener() {

                                @Override
                                public void onDismissed(DialogInterface dialog) {
                                    super.onDismissed(dialog);
                                }
                            }, "Oyun sunucusuna bağlanamıyor.").show();
                        }
                    });
                }
            }
        });
        gameConnection.connect();
    }

    public void connectManager() {
        disconnectManager();

        final String fuid = InitialTask.initialData.data.userInfo.fuid;
        InitialDataItem.InitialData.GateWay gateway = null;
        try {
            gateway = InitialTask.initialData.data.gateway;
        } catch (Exception e) {
            e.printStackTrace();
        }

        managerConnection = new SocketConnection(gateway, "<end>\u0000", SocketConnection.ConnectionType.MANAGER);
        managerConnection.setCallback(new SocketCallback() {
            @Override
            public void onConnect() {                
                String securityCode = "";
                if(InitialTask.initialData != null && InitialTask.initialData.data != null && InitialTask.initialData.data.userInfo != null && InitialTask.initialData.data.userInfo.sc != null) {
                	securityCode = InitialTask.initialData.data.userInfo.sc;
                }                
                String message = "{\"c\":" + ManageServerCommand.AUTHORIZE.getId() + ",\"fuid\":\"" + fuid + "\",\"switchServer\":\"" + "false" + "\",\"platform\":\"" + "android" + "\",\"sec\":\"" + securityCode + "\"}";
                sendManagerMessage(message);
                Log.w("MANAGER_CONNECT", "manager a baglanildi!");
            }

            @Override
            public void onDisconnect(String data) {
                Log.w("MANAGER_CONNECT", "manager koptu, do something!");
                SplashActivity.friendsLoaded = false;
                connectManager();
            }

            @Override
            public void onConnectFailure() {
                Log.w("MANAGER_CONNECT", "manager baglanamadi, do something!");
                if(SplashActivity.getInstance() != null) {
                    SplashActivity.getInstance().markAuthorized();
                }
            }
        });
        managerConnection.connect();
    }

    public void setListener(SocketListener listener) {
        SocketConnection.listener = listener;
    }

    public void disconnectGame() {
        if (gameConnection != null) {
            try {
                if (SplashActivity.getInstance() != null) {
                    SplashActivity.getInstance().networkListeners.remove(gameConnection);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            gameConnection.disconnect();
        }

        if (SplashActivity.getInstance() != null) {
            SplashActivity.getInstance().pendingCount = 0;
            SplashActivity.getInstance().facebookFriends.clear();
        }

        gameConnection = null;
    }

    public void disconnectManager() {
        if (managerConnection != null) {
            try {
                if (SplashActivity.getInstance() != null) {
                    SplashActivity.getInstance().networkListeners.remove(managerConnection);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            managerConnection.disconnect();
        }

        managerConnection = null;
    }

    public boolean isGameConnected() {
        return gameConnection != null ? gameConnection.isConnected() : false;
    }

    public boolean isManagerConnected() {
        return managerConnection != null ? managerConnection.isConnected() : false;
    }

    public void sendGameMessage(SocketMessageItem message) {
        if (gameConnection != null && gameConnection.isConnected()) {
            gameConnection.sendMessage(message);
        }
    }

    public void sendManagerMessage(String data) {
        Log.d("chat", "sendDataToManager");
        if (managerConnection != null && managerConnection.isConnected()) {
        	managerConnection.queueMessage(new Message<String>(data + "\u0000", Message.Direction.SEND));
        }
    }
}
