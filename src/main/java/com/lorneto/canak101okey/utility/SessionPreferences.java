/*
 * Wraps one private SharedPreferences file for the session, which holds login ids and tokens, push
 * state and settings flags under the public key constants. Every save or remove commits at once
 * through one shared editor and returns commit's success flag. Reads fetch the file again each
 * time. When a key is absent they fall back to null, 0 or false, or to true for getBooleanOrTrue.
 */
package com.lorneto.canak101okey.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionPreferences {
    /**
     * All keys live in this one file, opened in MODE_PRIVATE so only this app can read it.
     */
    private final String prefsName = "Canak101Session";
    public final String fuIdKey = "fuId";
    public final String hashKey = "HASH";
    public final String guestIdKey = "guestId";
    public final String settingVoiceKey = "settingVoice";
    public final String settingVibrateKey = "settingVibrate";
    public final String settingFacebookConnectionKey = "settingFacebookConnection";
    public final String settingHideFacebookProfileKey = "settingHideFacebookProfile";
    public final String settingGooglePlayLoginKey = "settingGooglePlayLogin";
    public final String settingIndicateAdditionsKey = "settingIndicateAdditions";
    public final String settingInviteKey = "settingInvite";
    public final String appShortCutKey = "appShortCut";
    public final String appLaunchCountKey = "appLaunchCount";
    public final String appRatedKey = "appRated";
    public final String regIdKey = "REG_ID";
    public final String fuidForPushKey = "FUID_FOR_PUSH";
    public final String pidKey = "PID";
    public final String accessTokenKey = "ACCESS_TOKEN";
    public final String pushStateKey = "PUSH_STATE";
    public final String notifyKey = "NOTIFY";
    public final String localPushIdKey = "LOCAL_PUSH_ID";
    public final String crossFbLoginKey = "cross_fb_login";
    public final String crossFbLoginStateKey = "cross_fb_login_state";
    public final String blockedUsersKey = "blockedUsers";
    public final String inGamePromoKey = "IN_GAME_PROMO";

    private Context context;
    /**
     * Created once in the constructor and reused. Every write commits right away, so no staged
     * edit is left behind for the next call.
     */
    private SharedPreferences.Editor editor;

    public SessionPreferences(Context context) {
        this.context = context;
        editor = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
    }

    public boolean saveString(String key, String value) {
        editor.putString(key, value);
        // commit writes synchronously on the calling thread and returns false if the write failed.
        return editor.commit();
    }

    public boolean saveLong(String key, long value) {
        editor.putLong(key, value);
        return editor.commit();
    }

    public boolean saveInt(String key, int value) {
        editor.putInt(key, value);
        return editor.commit();
    }

    public boolean saveBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * Same as saveString; the store methods only forward.
     */
    public boolean storeString(String key, String value) {
        return saveString(key, value);
    }

    public boolean storeInt(String key, int value) {
        return saveInt(key, value);
    }

    public boolean storeBoolean(String key, boolean value) {
        return saveBoolean(key, value);
    }

    public String getString(String key) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, null);
    }

    public long getLong(String key) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getLong(key, 0);
    }

    public int getInt(String key) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public boolean getBoolean(String key) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    /**
     * Suits flags that count as on until a value is saved.
     */
    public boolean getBooleanOrTrue(String key) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(key, true);
    }

    /**
     * Removes the key, so later reads return the getter's default again.
     */
    public boolean remove(String key) {
        editor.remove(key);
        return editor.commit();
    }
}
