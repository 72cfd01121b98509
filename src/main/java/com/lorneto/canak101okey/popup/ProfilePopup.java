/*
 * Shows the signed-in player's own profile in a PopupDialog with profile and gift tabs. The
 * constructor inflates the layout, wires the buttons to onClick and blanks every field with
 * setProfile(null); callers later pass a ProfileItem to fill in the photo, name, money, join date,
 * friend count, game totals, win percentage and level bar. The money-plus and VIP buttons report
 * choices 0 and 1 to the PopupListener, close hides the popup, and the tab buttons only change
 * which tab is marked selected. The VIP button is hidden once at construction when GameUtils
 * reports that the user already has VIP.
 */
package com.lorneto.canak101okey.popup;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.customviews.CustomFontTextView;
import com.lorneto.canak101okey.customviews.SeekBarWithText;
import com.lorneto.canak101okey.models.ProfileItem;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.utility.GameConstants;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.GameUtils;
import com.lorneto.canak101okey.utility.PopupDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ProfilePopup extends PopupDialog implements View.OnClickListener {

    private ImageView photoView;
    private CustomFontTextView userNameText, mlText, joinDateText, friendsCountText, totalGameCountText, wonCountText, wonPercentageText, totalPotCountText;
    private ImageView tabProfile, tabGift, closeButton, mlPlusButton, vipButton;
    /**
     * Used only for display, since the touch listener set in setupListeners stops the user from
     * moving it.
     */
    private SeekBarWithText progressBar;

    public ProfilePopup(Context context, PopupListener listener) {

        // create must run first because it sets up the view that every lookup below reads from.
        create(context, R.layout.popup_profile);

        // Assigned after create; the buttons read it only on click, so this order is enough.
        this.listener = listener;

        setupListeners();

        setProfile(null);
    }

    private void setupListeners() {

        photoView = (ImageView) view.findViewById(R.id.popupProfileImage);
        userNameText = (CustomFontTextView) view.findViewById(R.id.popupProfileUserName);
        mlText = (CustomFontTextView) view.findViewById(R.id.popupProfileMl);
        joinDateText = (CustomFontTextView) view.findViewById(R.id.popupProfileJoinDate);
        friendsCountText = (CustomFontTextView) view.findViewById(R.id.popupProfileFriendsCount);
        totalGameCountText = (CustomFontTextView) view.findViewById(R.id.popupProfileTotalGameCount);
        wonCountText = (CustomFontTextView) view.findViewById(R.id.popupProfileWonCount);
        wonPercentageText = (CustomFontTextView) view.findViewById(R.id.popupProfileWonPercentage);
        totalPotCountText = (CustomFontTextView) view.findViewById(R.id.popupProfileTotalPotCount);
        progressBar = (SeekBarWithText) view.findViewById(R.id.popupProfileProgress);
        // Returning true consumes every touch, so the bar cannot be dragged and only shows level
        // progress.
        progressBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        closeButton = (ImageView) view.findViewById(R.id.popupClose);
        closeButton.setOnClickListener(this);
        mlPlusButton = (ImageView) view.findViewById(R.id.popupProfileMlPlus);
        mlPlusButton.setOnClickListener(this);
        tabProfile = (ImageView) view.findViewById(R.id.popupProfileTab);
        tabProfile.setOnClickListener(this);
        // The profile tab starts out selected, which matches the initial state that selectTab
        // expects.
        tabProfile.setSelected(true);
        tabGift = (ImageView) view.findViewById(R.id.popupProfileGiftTab);
        tabGift.setOnClickListener(this);
        vipButton = (ImageView)view.findViewById(R.id.popupProfileVip);
        vipButton.setOnClickListener(this);
        // Checked only here, so a VIP change after construction does not update the button.
        if(GameUtils.isVipFromData()){
            vipButton.setVisibility(View.GONE);
        }else{
            vipButton.setVisibility(View.VISIBLE);
        }

    }

    // region ========================= public methods ===================================================

    public void setProfile(ProfileItem profile) {

        // Any exception while filling the views is swallowed, which can leave them partly updated.
        try {

            if (profile != null) {

                // A linked account loads its picture URL from the fuid. A guest account formats
                // the image URL template from the initial data with the fuid, but only when the
                // whole chain is non-null. In any other case the photo is left unchanged.
                if (GameUtils.isFacebookLinked(SplashActivity.getInstance())) {
                    ImageLoader.getInstance()
                            .displayImage(GameUtils.getFacebookPictureUrl(profile.fuid, false), photoView, GameConstants.roundedImageOptions);
                } else if(GameUtils.isFacebookGuest(SplashActivity.getInstance())){
                    if(InitialTask.initialData != null && InitialTask.initialData.data != null && InitialTask.initialData.data.userInfo != null && InitialTask.initialData.data.userInfo.getGooglePlusImage() != null) {
                        ImageLoader.getInstance()
                                .displayImage(String.format(InitialTask.initialData.data.userInfo.getGooglePlusImage(), profile.fuid), photoView, GameConstants.roundedImageOptions);
                    }
                }

                // When real names are off, a guest-style name built from the first name and fuid
                // is shown instead of the full name.
                if (!GameState.getInstance().showRealNames) {
                    userNameText.setText(GameUtils.buildGuestName(profile.firstName, profile.fuid));
                } else {
                    userNameText.setText(profile.firstName + " " + profile.lastName);
                }
                mlText.setText(GameUtils.formatMoneyText(profile.money));
                joinDateText.setText(profile.joinDateStr);
                // Shows the size of GameState's friend list, or a blank when that list is null.
                friendsCountText.setText(GameState.getInstance().facebookFriends != null ? String.valueOf(GameState.getInstance().facebookFriends.size()) : "");
                totalGameCountText.setText(String.valueOf(profile.gamesTotal));
                wonCountText.setText(String.valueOf(profile.gamesWon));
                totalPotCountText.setText(String.valueOf(profile.potMax));

                // The check avoids dividing by zero; with zero games the percentage text keeps its
                // previous value. Integer division rounds down, so 7 wins out of 9 games gives 700
                // / 9 = 77.
                if (profile.gamesTotal != 0) {
                    int percentage = (profile.gamesWon * 100) / profile.gamesTotal;
                    wonPercentageText.setText(String.valueOf(percentage));
                }

                int[] level = GameUtils.getLevelProgress(profile.experience);
                if (level != null && level.length > 1) {
                    // Maps level[1] onto the bar as 12 + level[1]*76/100, so 0 gives 12, 50 gives
                    // 50 and 100 gives 88. This needs at least two elements, which the length
                    // check ensures.
                    int dimension = 12 + (level[1] * 76) / 100;
                    progressBar.setTextAndProgress(Integer.toString(level[0]), dimension);
                }
            } else {
                photoView.setImageBitmap(null);
                userNameText.setText("");
                mlText.setText("");
                joinDateText.setText("");
                friendsCountText.setText("");
                totalGameCountText.setText("");
                wonCountText.setText("");
                totalPotCountText.setText("");
                wonPercentageText.setText("");
                // A null profile resets the bar to level text "0" with no progress.
                progressBar.setTextAndProgress("0", 0);
            }

        } catch (Exception e) {

        }


    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // Choice 0 means money-plus and choice 1 (below) means VIP; the listener decides what
            // each one opens.
            case R.id.popupProfileMlPlus:
                if (listener != null)
                    listener.onSelected(0);
                break;

            case R.id.popupClose:
                hide();
                break;

            case R.id.popupProfileTab:
                selectTab(view.getId());
                break;

            case R.id.popupProfileGiftTab:
                selectTab(view.getId());
                break;

            case R.id.popupProfileVip:
                if (listener != null)
                    listener.onSelected(1);
                break;
        }
    }

    /**
     * Only swaps the selected state of the two tab images; clicking the tab that is already
     * selected changes nothing.
     */
    private void selectTab(int tabId) {
        if (tabId == R.id.popupProfileTab) {
            if (!tabProfile.isSelected()) {
                tabProfile.setSelected(true);
                tabGift.setSelected(false);
            }
        } else if (tabId == R.id.popupProfileGiftTab) {
            if (!tabGift.isSelected()) {
                tabGift.setSelected(true);
                tabProfile.setSelected(false);
            }
        }
    }

    // endregion

}
