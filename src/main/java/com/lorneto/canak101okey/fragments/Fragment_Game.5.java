/*
 * Holds state for a game screen: input and animation flags, counters, dialogs and a socket
 * listener. An enum maps numeric server result codes to named results, and a nested animation
 * listener toggles a view's selection, working on the fragment through the static
 * Fragment_Game.instance.
 */
package com.lorneto.canak101okey.fragments;

import com.lorneto.canak101okey.utility.storage.PreferenceStore;

public class Fragment_Game extends Fragment_Base {

    private MynetImageView avatarImage;

    private boolean flagU;

    private boolean inputEnabled;

    /**
     * True from the start to the end of a selection animation, set only by
     * SelectionAnimationListener.
     */
    private boolean animating;

    private boolean asAudience;

    private int currentSide;

    private int groupTurnSnapshot;

    private int bottomCount;

    private int lastSelectedIndex;

    private Resources resources;

    private CustomDialog canakToolTip;

    private CustomDialog dialogViewN;

    int hundredsDigit;

    private SocketListener serverClient;

    // Result codes the server sends back for a user action
    private enum ActionResult {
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

        ActionResult(int code) {
            this.code = code;
        }

        /**
         * Linear scan over values(); any code with no match, such as 9 or -2, returns NONE, and so
         * does -1 itself.
         */
        public static ActionResult fromCode(int value) {
            ActionResult[] results = values();
            int length = results.length;
            ActionResult result;
            for (int i = 0; i < length; i++) {
                result = results[i];
                if (result.code == value) {
                    return result;
                }
            }
            result = NONE;
            return result;
        }
    }

    private class SelectionAnimationListener implements Animation.AnimationListener {
        private View view;

        SelectionAnimationListener(View toggle) {
            view = toggle;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Checked before the flip on the next line: a view that was selected is being
            // deselected, so the overlay shown at start is hidden again; otherwise it stays
            // visible.
            if (view.isSelected()) {
                Fragment_Game.instance.animatedOverlay.setVisibility(View.GONE);
            }
            view.setSelected(!view.isSelected());
            Fragment_Game.instance.animating = false;
            Fragment_Game.instance.animatedView.clearAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            Fragment_Game.instance.animatedOverlay.setVisibility(View.VISIBLE);
            Fragment_Game.instance.animating = true;
        }
    }

}
