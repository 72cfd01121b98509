/*
 * Collects id and message pairs as JSON objects in one static array, but only while the game
 * screen is current. Constructing an instance replaces the array with an empty one. clear sets it
 * to null, and addMessage then ignores every call until a new MessageQueue is made.
 */
package com.lorneto.canak101okey.utility;

import com.lorneto.canak101okey.SplashActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageQueue {
    private static JSONArray messages;

    public MessageQueue() {
        messages = new JSONArray();
    }

    public JSONArray getMessages() {
        return messages;
    }

    public static void addMessage(int messageId, String message) {

        try {
            if (messages != null) {

                // Messages that arrive outside the game screen are dropped, not kept for later.
                if(SplashActivity.currentScreen != SplashActivity.ScreenType.GAME){

                    return;
                }

                JSONObject newItem = new JSONObject();
                newItem.put("id", messageId);
                newItem.put("message", message);
                messages.put(newItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clear(){
        messages = null;
    }
}
