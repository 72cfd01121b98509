/*
 * Lifecycle events a socket connection reports: connected, disconnected with a user-facing text,
 * or failed to connect.
 */
package com.lorneto.canak101okey.socket;

public interface SocketCallback {

    void onConnect();

    void onDisconnect(String data);
    
    void onConnectFailure();
}
