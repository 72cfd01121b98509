/*
 * Callback that receives each UpdateNotification through onMessageReceived.
 */
package com.lorneto.canak101okey.models;

public interface ManagerListener {

    public void onMessageReceived(UpdateNotification item);
}
