/*
 * Pairs a message id with a typed enum and a text value. Id 1 uses MessageType2 and id 2 uses
 * GameMessageType; each typed getter casts only for its own id and otherwise returns its NO_
 * marker value.
 */
package com.lorneto.canak101okey.models;

import com.lorneto.canak101okey.utility.GameMessageType;
import com.lorneto.canak101okey.utility.MessageType2;

public class SocketMessageItem {
    private int id;
    private String value;
    private Enum<?> type;

    public SocketMessageItem() {
        super();
    }

    /**
     * Any id other than 1 or 2 leaves type null.
     */
    public SocketMessageItem(int mesID, int typeID, String val) {
        id = mesID;
        if(mesID == 1)
            type = MessageType2.fromValue(typeID);
        else if (mesID == 2)
            type = GameMessageType.fromCode(typeID);
        value = val;
    }

    public SocketMessageItem(int mesID, Enum<?> type, String val) {
        id = mesID;
        this.type = type;
        value = val;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public GameMessageType getGameType() {
        return (id == 2) ? (GameMessageType) type : GameMessageType.NO_GAME_MESSAGE;
    }

    public MessageType2 getChatType() {
        return (id == 1) ? (MessageType2) type : MessageType2.NO_CHAT_MESSAGE;
    }

    /**
     * Returns null for any id other than 1 or 2, even when setType has stored a value.
     */
    public Enum<?> getType() {
        if(id == 2)
            return (GameMessageType) type;
        else if(id == 1)
            return (MessageType2) type;
        else return null;
    }

    /**
     * The value must match the id's enum, since getGameType and getChatType cast it on that basis.
     */
    public void setType(Enum<?> type) {
        this.type = type;
    }
}
