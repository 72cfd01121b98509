/*
 * Builds a user profile from a positional array of at least 23 strings; indexes 2, 3 and 10 are
 * not read. Name and surname go through GameUtils.decodeTurkishChars, and each flag is true only
 * for "1".
 */
package com.lorneto.canak101okey.models;

import android.text.TextUtils;

import com.lorneto.canak101okey.utility.GameUtils;

public class UserItem extends SocketResponseInnerItem {

    public String name,
            surname,
            socketId,
            mlCount,
            hashCode,
            lobbyName,
            giftOnProfile;
    public int experience,
            winCount,
            loseCount,
            teamId,
            dailyGift;
    public boolean voice,
            invite,
            isVip,
            canPost,
            isProfileHiden,
            hasShopped,
            hasCounter,
            canSeeChips;
    /**
     * Not set by this constructor, so it stays false here.
     */
    public boolean isTableAudienced;

    public UserItem(String[] data) {
        name = GameUtils.decodeTurkishChars(data[0]);

        // An empty surname is skipped, which leaves surname null.
        if(!TextUtils.isEmpty(data[1]))
            surname = GameUtils.decodeTurkishChars(data[1]);
        mlCount = data[4];
        experience = Integer.parseInt(data[5]);
        winCount = Integer.parseInt(data[6]);
        loseCount = Integer.parseInt(data[7]);
        hashCode = data[8];
        socketId = data[9];
        lobbyName = data[11];
        voice = data[12].equals("1");
        invite = data[13].equals("1");
        dailyGift = Integer.parseInt(data[14]);
        hasShopped = data[15].equals("1");
        hasCounter = data[16].equals("1");
        canSeeChips = data[17].equals("1");
        isVip = data[18].equals("1");
        canPost = data[19].equals("1");
        giftOnProfile = data[20];
        teamId = Integer.parseInt(data[21]);
        isProfileHiden = data[22].equals("1");
    }
}
