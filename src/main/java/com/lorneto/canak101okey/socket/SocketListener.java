/*
 * Base class for receivers of parsed game messages. onMessage forwards to handleMessage, which
 * reacts to a few game types: a nickname message triggers a user-list request, friend lists go to
 * SplashActivity, invite and friend requests are queued for dialogs, and money or VIP updates are
 * stored. Subclasses can override handleMessage or the empty onUserDataChanged hook, which runs
 * after each money or VIP update.
 */
package com.lorneto.canak101okey.socket;

import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.models.SocketMessageItem;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.utility.GameMessageType;
import com.lorneto.canak101okey.utility.GameUtils;
import com.lorneto.canak101okey.utility.RequestDialogManager;
import com.lorneto.canak101okey.utility.Utils;

public abstract class SocketListener {

    private final String tag = "SocketListener";

    public void onMessage(SocketMessageItem item) {
        handleMessage(item);
    }

    public void onUserDataChanged() {

    }

    /**
     * The checks are separate ifs, not else-ifs, so each one is tested against every item.
     */
    public boolean handleMessage(SocketMessageItem item) {
    	
    	if(item.getGameType() == GameMessageType.SEND_NICKNAME) {
    		ServerMessages.sendUsers();
    	}
    	
        if (item.getGameType() == GameMessageType.SEND_USERS) {

            ServerMessages.parseResponse(item);
        }
        if (item.getGameType() == GameMessageType.GET_FRIENDS && SplashActivity.getInstance() != null) {
            SplashActivity.getInstance().onFriendsReceived(ServerMessages.parseResponse(item).getArray());
        }
        if (item.getGameType() == GameMessageType.SEND_INVITE_REQUEST || item.getGameType() == GameMessageType.ADD_TO_FRIENDLIST_REQUEST) {
            RequestDialogManager.enqueue(item);
        }

        // If the value does not parse as a long, only the error is logged; onUserDataChanged still
        // runs.
        if (item.getGameType() == GameMessageType.USER_RECEIVED_MONEY) {
            try {
                if (InitialTask.initialData != null) {
                    GameUtils.setMoney(Long.parseLong(ServerMessages.parseResponse(item).getStringValue()));
                }
            } catch (Exception e) {
                Utils.logError(tag, "Error on converting long: " + e.getMessage());
            }

            onUserDataChanged();
        }

        if (item.getGameType() == GameMessageType.VIP_STATUS_UPDATED) {
            if (InitialTask.initialData != null) {
                GameUtils.setVipLevel(ServerMessages.parseResponse(item).getIntValue());
            }

            onUserDataChanged();
        }

        // Returns true for every item, whatever its type.
        return true;
    }
}
