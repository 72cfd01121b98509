/*
 * Chat message model that can be built empty, from explicit fields, or by parsing a raw server
 * string. The parsing constructor decodes Turkish characters and stamps the current local time as
 * "HH:mm". All instances share one static formatter, which the static setter can replace, and any
 * replacement affects every later parse.
 */
package com.lorneto.canak101okey.models;

import com.lorneto.canak101okey.utility.GameUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatItem extends SocketResponseInnerItem
{
    public String senderId;
    public String senderName = "";
    public String message = "";
    private String time = "";
    private boolean isVip;
    /**
     * isPlayerMessage and isGuestMessage have setters but no getters here.
     */
    private boolean isPlayerMessage;
    private boolean isGuestMessage;

    public boolean isVip()
    {
        return isVip;
    }

    public void setVip(boolean vip)
    {
        isVip = vip;
    }

    public void setPlayerMessage(boolean isPlayerMessage)
    {
        this.isPlayerMessage = isPlayerMessage;
    }

    public void setGuestMessage(boolean isGuestMessage)
    {
        this.isGuestMessage = isGuestMessage;
    }

    /**
     * Public field with accessors, so code may set it either directly or through setFromMe.
     */
    public boolean fromMe = false;

    public boolean isFromMe()
    {
        return fromMe;
    }

    public void setFromMe(boolean fromMe)
    {
        this.fromMe = fromMe;
    }

    public String getSenderId()
    {
        return senderId;
    }

    public void setSenderId(String senderId)
    {
        this.senderId = senderId;
    }

    public String getSenderName()
    {
        return senderName;
    }

    public void setSenderName(String senderName)
    {
        this.senderName = senderName;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public String getTime()
    {
        return time;
    }

    public void setTime(String time)
    {
        this.time = time;
    }

    /**
     * SimpleDateFormat holds mutable internal state, so concurrent format calls on this shared
     * instance need outside synchronization.
     */
    public static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

    public static SimpleDateFormat getSimpleDateFormat()
    {
        return simpleDateFormat;
    }

    public static void setSimpleDateFormat(SimpleDateFormat simpleDateFormat)
    {
        ChatItem.simpleDateFormat = simpleDateFormat;
    }

    public ChatItem()
    {
    }

    public ChatItem(String senderId, String senderName, String message)
    {
        this.senderId = senderId;
        this.senderName = senderName;
        this.message = message;
    }

    public ChatItem(String data)
    {
        // A "|" selects the form id|name|message; any other data is read as id;message, and
        // senderName stays "". For example, "7|Guest|hi" gives senderId "7", senderName "Guest"
        // and message "hi", while "7;hi" gives senderId "7" and message "hi".
        if (data.contains("|"))
        {
            // The "|" is escaped because split takes a regex. The length checks let a short string
            // leave name or message at their "" defaults.
            String[] datas = data.split("\\|");
            senderId = datas[0];
            if (datas.length > 1)
                senderName = GameUtils.decodeTurkishChars(datas[1]);
            if (datas.length > 2)
                message = GameUtils.decodeTurkishChars(datas[2]);
        }
        else
        {
            String[] datas = data.split(";");
            senderId = datas[0];
            if (datas.length > 1)
                message = GameUtils.decodeTurkishChars(datas[1]);
        }
        // The timestamp records when this object was parsed; nothing in data supplies a time.
        time = simpleDateFormat.format(new Date());
    }
}
