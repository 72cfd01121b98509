/*
 * Game screen fragment that holds the table's views, tile lists and game-state flags. refreshMoney
 * posts a UI-thread update of the money text and the avatar's visibility, read from the static
 * initial data. SelectionAnimationListener toggles a view's selected state when its animation ends
 * and sets a shared animating flag on the instance while it runs. PendingAction maps integer codes
 * to named actions.
 */
package com.lorneto.canak101okey.fragments;


public class Fragment_Game extends Fragment_Base {

    private TextView statusText, tourCountText, statusText3;

    private CustomFontTextView potText, tableBetText, moneyText, groupLimitText, ciftLimitText;

    private CustomDialog canakToolTip, timeBonusToolTip;

    private FrameLayout centerFrame, hintFrame, frameContainer;

    private LinearLayout bottomLayout, topLayout, secondBottomLayout;

    private ArrayList<TileView> handTiles, groupTableTiles, discardTiles;

    private ImageView backgroundImage, bottomBanner, avatarImage, statusImage, secondAvatarImage, roundsIndicator;

    int hundredsDigit;

    int onesDigit;

    private boolean pendingTableOpen, dialogDismissed, gameReady, newTableRequested, fromQuickPlay, openTableFromLobby, openTable;

    private boolean asAudience, canCancel, groupsOpened, doublesOpened;

    private int groupOpenLimit, ciftLimit;

    private Tile selectedTile;

    private Resources resources;

    private void refreshMoney() {
        if (getActivity() != null) {
            // View updates are posted to the UI thread because the caller may be on another
            // thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the runnable because the fragment can be detached
                    // between posting and running.
                    if (isAdded()) {
                        if (getActivity() != null) {
                            final InitialDataItem.InitialData.UserInfo info = InitialTask.initialData.data.userInfo;
                            moneyText.setText(GameUtils.formatMoneyText(info.money));
                            // The avatar is shown only while VIP is active and is hidden
                            // otherwise.
                            if (GameUtils.isVipActive()) {
                                avatarImage.setVisibility(View.VISIBLE);
                            } else {
                                avatarImage.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Toggles the selected state of a view when its animation ends,
     * showing the overlay while the animation runs.
     */
    private class SelectionAnimationListener implements Animation.AnimationListener {
        private View view;

        SelectionAnimationListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // The overlay and the animating flag stay on for the whole animation.
            instance.animatedOverlay.setVisibility(View.VISIBLE);
            instance.animating = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The overlay is hidden only when a selected view ends its animation and becomes
            // deselected. A view that becomes selected leaves the overlay visible.
            if (view.isSelected()) {
                instance.animatedOverlay.setVisibility(View.GONE);
            }

            view.setSelected(!view.isSelected());
            instance.animating = false;
            instance.animatedView.clearAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    private enum PendingAction {
        NONE(-1), SEND_USER_ACTION(0), COULDNT_OPEN_HAND(1), ADD_CARD_TO_PER(2),
        ADD_NEW_PER_AFTER_OPEN(3), SWAP_OKEY(4), OPEN_HAND_IMMEDIATELY(5), GIVE_BACK_SOUTH(6), TILE_NOT_BELONGS_TO_HAND(7);

        private int code;

        /**
         * Each constant stores its code; NONE uses -1 so it never matches a real action code.
         */
        PendingAction(int targetCode) {
            code = targetCode;
        }

        // Falls back to NONE for unknown codes
        public static PendingAction fromCode(int code) {
            // Linear scan over values(): fromCode(4) returns SWAP_OKEY and fromCode(9) finds no
            // match.
            for (PendingAction value : values()) {
                if (value.code == code) {
                    return value;
                }
            }

            return NONE;
        }
    }

}
