/*
 * Shows another player's profile in a popup built on PopupDialog. The constructor inflates the
 * layout, finds the views and clears every text field through setProfile(null); callers then pass
 * a real ProfileItem to fill in the name, money, game counts, level and photo. The block button
 * adds or removes the player in a JSON array stored in SessionPreferences under "blockedUsers",
 * and then asks the game fragment to redraw that player's seat. The VIP chat button closes the
 * popup through dismiss(true) when VIP is active and otherwise opens a purchase dialog. The
 * complaint button opens ComplaintDialog2 with the current profile and the chat items.
 */
package com.lorneto.canak101okey.popup;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.customviews.CustomFontTextView;
import com.lorneto.canak101okey.fragments.Fragment_Game;
import com.lorneto.canak101okey.models.ChatItem;
import com.lorneto.canak101okey.models.ProfileItem;
import com.lorneto.canak101okey.utility.GameUtils;
import com.lorneto.canak101okey.utility.PopupDialog;
import com.lorneto.canak101okey.utility.SessionPreferences;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OthersProfilePopup extends PopupDialog implements View.OnClickListener {

    private ImageView photoView, closeButton, sendGiftButton, vipChatButton, vipIcon, complaintButton, blockButton;
    private CustomFontTextView nameText, mlText, levelText, gameCountText, wonCountText;
    /**
     * Null until setProfile receives a non-null item; toggleBlock and reportComplaint read it when
     * their buttons are clicked.
     */
    public ProfileItem profile;
    private Fragment_Game fragment;
    /**
     * Stored as given and only passed on to the complaint dialog.
     */
    private ArrayList<ChatItem> chatItems;

    public OthersProfilePopup(Fragment_Game fragment, PopupListener listener, ArrayList<ChatItem> chatItems) {

        // The fragment must be set before create, because create and setProfile both use its
        // activity.
        this.listener = listener;
        this.fragment = fragment;

        // create supplies the inflated view that setupListeners reads, so it has to run before any
        // view lookup.
        create(fragment.getActivity(), R.layout.popup_profile_others);

        setupListeners();

        // Starts with blank text fields, so nothing from the layout shows before a profile
        // arrives.
        setProfile(null);

        // Assigned after setProfile, which does not use it; it is read only when the complaint
        // button is clicked.
        this.chatItems = chatItems;
    }

    /**
     * Finds every view in the inflated layout and routes the close, VIP chat, complaint and block
     * buttons to onClick. It must run before setProfile, which writes into these views.
     */
    private void setupListeners() {

        photoView = (ImageView) view.findViewById(R.id.popupProfileImage);
        nameText = (CustomFontTextView) view.findViewById(R.id.popupProfileName);
        mlText = (CustomFontTextView) view.findViewById(R.id.popupProfileML);
        gameCountText = (CustomFontTextView) view.findViewById(R.id.popupProfileGameCount);
        wonCountText = (CustomFontTextView) view.findViewById(R.id.popupProfileWonCount);
        levelText = (CustomFontTextView) view.findViewById(R.id.popupProfileLevel);

        closeButton = (ImageView) view.findViewById(R.id.popupClose);
        closeButton.setOnClickListener(this);
        sendGiftButton = (ImageView) view.findViewById(R.id.sendGift);
        sendGiftButton.setOnClickListener(this);
        vipChatButton = (ImageView) view.findViewById(R.id.vipChat);
        vipChatButton.setOnClickListener(this);
        vipIcon = (ImageView) view.findViewById(R.id.popupProfileVipIcon);
        complaintButton = (ImageView) view.findViewById(R.id.complaint);
        complaintButton.setOnClickListener(this);
        blockButton = (ImageView) view.findViewById(R.id.blockPlayer);
        blockButton.setOnClickListener(this);
    }

    // region ========================= public methods ===================================================

    public void setProfile(ProfileItem profile) {

        this.profile = profile;

        if (profile != null) {

            // The blocked state is read from stored preferences each time, so a player blocked in
            // an earlier popup still shows the block image.
            if (!GameUtils.isUserBlocked(fragment.getActivity(), profile.fuid)) {
                updatePhoto(false);
            } else {
                updatePhoto(true);
            }

            nameText.setText(profile.firstName + " " + profile.lastName);
            mlText.setText(GameUtils.formatMoneyText(profile.money));
            gameCountText.setText(String.valueOf(profile.gamesTotal));
            wonCountText.setText(String.valueOf(profile.gamesWon));

            // The level number is the first element of the returned array; a null result leaves
            // the level text as it was.
            int[] level = GameUtils.getLevelProgress(profile.experience);
            if (level != null) {
                levelText.setText(String.valueOf(level[0]));
            }

            // The VIP icon is only made visible here, so a non-VIP profile leaves it as the layout
            // or an earlier call left it.
            if(profile.isVip){
                vipIcon.setVisibility(View.VISIBLE);
            }

        } else {
            // A null profile blanks the photo and the texts but does not change the VIP icon.
            photoView.setImageBitmap(null);
            nameText.setText("");
            mlText.setText("");
            gameCountText.setText("");
            wonCountText.setText("");
            levelText.setText("");
        }


    }

    @Override
    public void onClick(View view) {

        // Buttons are told apart by view id; close only hides the popup, while VIP chat closes it
        // through dismiss(true).
        switch (view.getId()) {
            case R.id.popupClose:
                hide();
                break;
            case R.id.vipChat:
                // Without active VIP the popup stays open and the purchase dialog is shown on top
                // of it.
                if(GameUtils.isVipActive()){
                    dismiss(true);
                }else{
                    GameUtils.showPurchaseDialog(fragment.getActivity(),
                            fragment.getString(R.string.alert_title_for_vip_chat),
                            fragment.getString(R.string.alert_message_for_vip_chat),
                            fragment.getString(R.string.alert_vip),
                            1);
                }
                break;
            case R.id.complaint:
                reportComplaint();
                break;
            case R.id.blockPlayer:
                toggleBlock();
                break;
        }
    }

    /**
     * Reads the stored block state, flips it, and sets the photo to match the new state. Nothing
     * happens when no profile has been set.
     */
    private void toggleBlock() {
        if (profile != null) {
            if (!GameUtils.isUserBlocked(fragment.getActivity(), profile.fuid)) {
                blockUser();
                updatePhoto(true);
            } else {
                unblockUser();
                updatePhoto(false);
            }
            // Redraws the player's seat at the table so it reflects the new block state.
            fragment.updatePlayerView(GameUtils.findPlayerById(profile.fuid), false);
        }
    }

    /**
     * Finds the first stored entry whose "fuid" equals the profile's, removes it at the same
     * index, and writes the whole list back under "blockedUsers". For example, with the entries
     * {"fuid":"a"} and {"fuid":"b"} and profile fuid "b", index 1 is removed and only the "a"
     * entry is stored. An entry that throws JSONException is logged and skipped.
     */
    private void unblockUser() {
        SessionPreferences preferences= new SessionPreferences(fragment.getActivity());
        JSONArray blocked = GameUtils.getBlockedUsers(fragment.getActivity());
        if (blocked != null){
            for (int i = 0; i < blocked.length(); i++) {
                try {
                    JSONObject jsonArrayItem = blocked.getJSONObject(i);
                    if (jsonArrayItem == null) {
                        continue;
                    }
                    String fuid = jsonArrayItem.getString("fuid");
                    if (profile != null && fuid != null && fuid.equals(profile.fuid)) {
                        // The array is converted to a list so the entry can be removed at index i,
                        // then rebuilt as a JSONArray for storage.
                        ArrayList<String> stringsArray = GameUtils.jsonArrayToList(blocked);
                        stringsArray.remove(i);
                        blocked = new JSONArray(stringsArray);
                        preferences.storeString("blockedUsers", blocked.toString());
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Appends a {"fuid": ...} object and saves the whole array again. It does not check for
     * duplicates, so it relies on toggleBlock calling it only when the player is not already
     * blocked.
     */
    private void blockUser() {
        SessionPreferences preferences= new SessionPreferences(fragment.getActivity());
        JSONArray blocked = GameUtils.getBlockedUsers(fragment.getActivity());
        JSONObject block = new JSONObject();
        try {
            block.put("fuid", profile.fuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        blocked.put(block);
        preferences.storeString("blockedUsers", blocked.toString());
    }

    /**
     * The listener only calls the base PopupListener methods, so closing the complaint dialog does
     * nothing extra here.
     */
    private void reportComplaint() {
        ComplaintDialog2 complaintDialog = new ComplaintDialog2(profile, this.fragment.getActivity(), new PopupListener() {
            @Override
            public void onShown() {
                super.onShown();
            }

            @Override
            public void onDismissed(DialogInterface dialogInterface) {
                super.onDismissed(dialogInterface);
            }
        }, chatItems);
        complaintDialog.show();
    }

    // endregion

    private void updatePhoto(boolean isBlocked){
        // A blocked player always gets the block image; otherwise the photo depends on the user
        // type looked up from the fuid.
        if(isBlocked){
            photoView.setImageResource(R.drawable.user_block);
        } else {
            if(profile != null) {
                // A type other than 0 or 1 leaves the current image in place.
                int platformType = GameUtils.getUserType(fragment.getContext(), profile.fuid);

                // 0: guest, 1: user with a Facebook picture
                if (platformType == 0) {
                    photoView.setImageResource(R.drawable.guest_rounded);
                } else if (platformType == 1) {
                    ImageLoader.getInstance()
                            .displayImage(GameUtils.getFacebookPictureUrl(profile.fuid, false), photoView);
                }
                // Clears any background drawable behind the photo in both the guest and picture
                // cases.
                photoView.setBackgroundResource(0);
            }
        }
    }

}
