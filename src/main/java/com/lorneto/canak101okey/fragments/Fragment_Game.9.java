/*
 * Game screen fragment fields, an enum that turns integer action codes into user action types, and
 * a listener that flips a view's selected state when an animation ends, sharing an overlay and an
 * animating flag through the static Fragment_Game.instance.
 */
package com.lorneto.canak101okey.fragments;


public class Fragment_Game extends Fragment_Base {

    private TextView statusText, scoreText, tourCountText;

    private ImageLoader photoLoader;

    private View seatProfileView, bottomUserClickArea, leftSeatButton, botSeatButton, drawButton, eastContainer;

    private ArrayList<ChatItem> chatItems, chatHistory, chatMessages;

    int hundredsDigit;

    int onesDigit;

    private enum UserActionType {
        NONE(-1),
        SEND_USER_ACTION(0),
        COULDNT_OPEN_HAND(1),
        ADD_CARD_TO_PER(2),
        ADD_NEW_PER_AFTER_OPEN(3),
        SWAP_OKEY(4),
        OPEN_HAND_IMMEDIATELY(5),
        GIVE_BACK_SOUTH(6),
        TILE_NOT_BELONGS_TO_HAND(7);

        private int code;

        UserActionType(int code) {
            this.code = code;
        }

        /**
         * Scans values in declaration order, so a code with no match, such as 9, yields NONE
         * rather than null.
         */
        public static UserActionType fromCode(int code) {
            for (UserActionType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return NONE;
        }
    }

    private class ToggleAnimationListener implements Animation.AnimationListener {
        private View target;

        ToggleAnimationListener(View target) {
            this.target = target;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Reads the selection before flipping it, so the overlay is hidden only when this
            // animation deselects the target.
            if (target.isSelected()) {
                Fragment_Game.instance.animatedOverlay.setVisibility(View.GONE);
            }
            target.setSelected(!target.isSelected());
            Fragment_Game.instance.animating = false;
            Fragment_Game.instance.animatedView.clearAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // The overlay shows and animating stays true while the animation runs, and
            // onAnimationEnd always resets animating.
            Fragment_Game.instance.animatedOverlay.setVisibility(View.VISIBLE);
            Fragment_Game.instance.animating = true;
        }
    }

      private boolean chatReady, dialogDismissed, tableStateFlag;

}
