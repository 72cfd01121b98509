/*
 * Keeps one connected flag for the whole process behind a lazily created singleton, and reports
 * each change to a single registered listener. setConnected sets the flag and fires the callbacks,
 * while isConnected and isDisconnected only read it.
 */
package com.lorneto.canak101okey.utility;

public class ConnectionMonitor {
    private static ConnectionMonitor instance;
    private boolean connected = false;
    /**
     * Only one listener is held, so assigning a new one replaces the old one.
     */
    public ConnectionListener listener;

    public static ConnectionMonitor getInstance(){
        if(instance == null){
            instance = new ConnectionMonitor();
            return instance;
        }

        return instance;
    }

    public boolean isConnected(){
        return connected;
    }

    public boolean isDisconnected(){
        return !connected;
    }

    /**
     * The listener fires on every call, even when the value is unchanged, so setting true twice
     * calls onConnected twice.
     */
    public void setConnected(boolean connected){
        this.connected = connected;

        if(connected){

            if(listener != null){
                listener.onConnected();
            }

        }else{

            if(listener != null){
                listener.onDisconnected();
            }

        }
    }

    public interface ConnectionListener{
        void onDisconnected();
        void onConnected();
    }
}
