/*
 * Groups chat messages by sender for the VIP chat list, with an optional attached profile.
 */
package com.lorneto.canak101okey.models;

import java.util.ArrayList;

public class VipChatItem{
    public String senderId;
    public String senderName;
    public ArrayList<ChatItem> messages;
    public boolean isSelected = false;
    public ProfileItem profileItem;

    public VipChatItem(ChatItem chatitem) {
        senderId = chatitem.senderId;
        senderName = chatitem.senderName;
        isSelected = true;
        addMessage(chatitem);
    }

    /**
     * Leaves messages null until the first addMessage call.
     */
    public VipChatItem(String fuid, String name){
        this.senderId = fuid;
        this.senderName = name;
        isSelected = true;
    }

    public void setProfileItem(ProfileItem profileItem){
        this.profileItem = profileItem;
    }

    public ProfileItem getProfileItem(){
        return profileItem;
    }

    /**
     * Creates the list on first use, so both constructors can share this path.
     */
    public void addMessage(ChatItem chat) {
        if (messages == null) {
            messages = new ArrayList<>();
        }

        messages.add(chat);
    }
}
