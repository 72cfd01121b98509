/*
 * Holds one row of a chat or friend list: a friend's id and name, online and VIP values, an unread
 * count, the last message with its time, and click and block state. Fields change only through
 * setters and start from the defaults below.
 */
package com.lorneto.canak101okey.models;

public class ShowChatList {
    private String fuid;
    private String fName;
    private int friendType = 0;
    /**
     * isOnline and isVip are ints rather than booleans and start at 0.
     */
    private int isOnline;
    private boolean isClicked = false;
    private int unReadMessageCount = 0;
    private String lastMessage = "";
    /**
     * Long.MIN_VALUE lies below any real timestamp, so a row with no message yet orders first
     * under an ascending numeric comparison of times.
     */
    private Long lastMessageTime = Long.MIN_VALUE;
    private boolean isBlocked = false;
    private int isVip;

    public boolean isBlocked() {
        return isBlocked;
    }

    public void setIsBlocked(boolean isBlocked) {
        this.isBlocked = isBlocked;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    /**
     * Returns the boxed Long, which is null if setLastMessageTime was given null, and unboxing it
     * then throws NullPointerException.
     */
    public Long getLastMessageTime() {
        return lastMessageTime;
    }

    public void setLastMessageTime(Long lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getFuid() {
        return fuid;
    }

    public void setFuid(String fuid) {
        this.fuid = fuid;
    }

    public String getfName() {
        return fName;
    }

    public void setfName(String fName) {
        this.fName = fName;
    }

    public int getFriendType() {
        return friendType;
    }

    public void setFriendType(int friendType) {
        this.friendType = friendType;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public boolean isClicked() {
        return isClicked;
    }

    public void setIsClicked(boolean isClicked) {
        this.isClicked = isClicked;
    }

    public int getUnReadMessageCount() {
        return unReadMessageCount;
    }

    public void setUnReadMessageCount(int unReadMessageCount) {
        this.unReadMessageCount = unReadMessageCount;
    }
}
