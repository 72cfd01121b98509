/*
 * Command codes paired with numeric ids that can be resolved in both directions: getId gives the
 * code, and get finds the constant for a code.
 */
package com.lorneto.canak101okey.models;

import android.util.SparseArray;

public enum ManageServerCommand {

    /**
     * Ids do not follow declaration order and have gaps; for example, QUICK_PLAY is 1 but comes
     * after GET_GLOBAL_ROOMS at 3. Each id is used once, so the lookup maps it to exactly one
     * constant.
     */
    AUTHORIZE(0), GET_LOBBIES(2), GET_GLOBAL_ROOMS(3), QUICK_PLAY(1), CCU(6), GET_LOBBY_TO_OPEN_TABLE(9), SOCIAL_AUTHORIZE(100), CHAT_STATUS(105), CHAT(106), SUPPORT_CHAT(201), SUPPORT_CHAT_STATUS(202), SUPPORT_TICKET_CHANGE(203), SUPPORT_TICKET_RATE(204), SYSTEM_NOTIFICATION(205), JOIN_LOBBY(108), LEAVE_LOBBY(109), JOIN_ROOM(112), LEAVE_ROOM(
            113), JOIN_TABLE(114), LEAVE_TABLE(115), START_GAME(116), FRIEND_REQUEST(122), ADD_FRIEND(120), REMOVE_FRIEND(121), HEARTBEAT(9999), SOCIAL_ACTIVE_FRIENDS(110), SOCIAL_GET_ACTIVE_FRIENDS(111), TOP_LIST(118), SOCIAL_ACTIVATE_FRIEND(119), GO_TO_YOUR_FRIEND(
            107);

    private final int id;

    ManageServerCommand(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    /**
     * Filled once when the enum class loads, keyed by each constant's id.
     */
    private static final SparseArray<ManageServerCommand> lookup = new SparseArray<ManageServerCommand>();

    static {
        for (ManageServerCommand s : values()) {
            lookup.put(s.getId(), s);
        }
    }

    /**
     * Returns null for an id with no constant, for example 4 or 10000.
     */
    public static ManageServerCommand get(int id) {
        return lookup.get(id);
    }
}
