/*
 * Shows avatars and other pictures in ImageViews through the shared Universal Image Loader
 * instance, building the Facebook Graph picture address from a user id where a method needs it.
 * Chat senders with no id, or with an id that starts with "999", get the bundled guest icon
 * instead of a download.
 */
package com.lorneto.canak101okey.utility;

import android.widget.ImageView;

import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.models.ChatItem;
import com.lorneto.canak101okey.models.FacebookFriend;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AvatarLoader {


    public static void displayImage(String url, ImageView iv){
        ImageLoader.getInstance().displayImage(url, iv);
    }

    /**
     * Formats the id into the Graph picture path. displayFriendPicture builds the same address
     * from the friend's fuid.
     */
    public static void displayFacebookPicture(String fuid, ImageView iv){
        ImageLoader.getInstance().displayImage(String.format("https://graph.facebook.com/%s/picture", fuid), iv);
    }

    public static void displayFriendPicture(FacebookFriend item, ImageView iv) {
        ImageLoader.getInstance().displayImage(String.format("https://graph.facebook.com/%s/picture", item.getFuid()), iv);
    }

    public static void displayUrl(String url, ImageView iv) {
        ImageLoader.getInstance().displayImage(url, iv);
    }

    public static void displaySenderAvatar(ChatItem item, ImageView iv) {

        // The null check comes first, so startsWith is never called on a null id.
        if(item.getSenderId() == null || item.getSenderId().startsWith("999")){
            iv.setImageResource(R.drawable.guest_icon);
        }else {
            ImageLoader.getInstance().displayImage(GameUtils.getFacebookPictureUrl(item.getSenderId(), false), iv);
        }
    }
}
