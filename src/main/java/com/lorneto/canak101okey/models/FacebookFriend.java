/*
 * Mutable friend record that only stores values through plain getters and setters. Callers fill
 * every field themselves, since nothing is parsed here. The online and VIP states are ints while
 * the buddy, clicked and blocked states are booleans defaulting to false, so callers compare the
 * first two against numbers rather than testing them directly. Money is kept as a long, unlike the
 * String amounts in other models here.
 */
package com.lorneto.canak101okey.models;

public class FacebookFriend
{
    private String fuid;
    private String fName;
    private String lastseen;
    private String network;
    private String room;
    /**
     * Stored as an int, so whatever numeric code callers pass is kept unchanged.
     */
    private int isOnline;
    private boolean isBuddy = false;
    private boolean isClicked = false;
    private boolean isBlocked = false;
    /**
     * Also an int rather than a boolean, so it is read through getIsVip and compared as a number.
     */
    private int isVip;
    /**
     * A long, whereas FriendItem and AudienceItem keep money as text.
     */
    private long money;

    public boolean isBlocked()
    {
        return isBlocked;
    }

    public void setIsBlocked(boolean isBlocked)
    {
        this.isBlocked = isBlocked;
    }

    public boolean isClicked()
    {
        return isClicked;
    }

    public void setIsClicked(boolean isClicked)
    {
        this.isClicked = isClicked;
    }

    public String getFuid()
    {
        return fuid;
    }

    public void setFuid(String fuid)
    {
        this.fuid = fuid;
    }

    public String getfName()
    {
        return fName;
    }

    public void setfName(String fName)
    {
        this.fName = fName;
    }

    public String getLastseen()
    {
        return lastseen;
    }

    public void setLastseen(String lastseen)
    {
        this.lastseen = lastseen;
    }

    public String getNetwork()
    {
        return network;
    }

    public void setNetwork(String network)
    {
        this.network = network;
    }

    public String getRoom()
    {
        return room;
    }

    public void setRoom(String room)
    {
        this.room = room;
    }

    public int getIsOnline()
    {
        return isOnline;
    }

    public void setIsOnline(int isOnline)
    {
        this.isOnline = isOnline;
    }

    public boolean isBuddy()
    {
        return isBuddy;
    }

    public void setIsBuddy(boolean isBuddy)
    {
        this.isBuddy = isBuddy;
    }

    public int getIsVip()
    {
        return isVip;
    }

    public void setIsVip(int isVip)
    {
        this.isVip = isVip;
    }

    public long getMoney()
    {
        return money;
    }

    public void setMoney(long money)
    {
        this.money = money;
    }
}
