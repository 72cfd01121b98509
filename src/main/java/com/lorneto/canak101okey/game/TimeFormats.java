/*
 * Shares one static formatter for hours and minutes in 24-hour form, such as 09:05.
 */
package com.lorneto.canak101okey.game;

import com.lorneto.canak101okey.models.SocketResponseInnerItem;

import java.text.SimpleDateFormat;

public class TimeFormats extends SocketResponseInnerItem {
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
}
