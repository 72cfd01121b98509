/*
 * Holds a game screen's turn and selection state in fields, maps integer codes to pending actions,
 * and tracks tile selection animations. Animation start shows an overlay and raises the animating
 * flag; the end callback flips the view's selection state and clears the flag.
 */
package com.lorneto.canak101okey.fragments;


public class Fragment_Game extends Fragment_Base {

    int hundredsDigit;

    private boolean animating, canSwap, canLeave;

    private int lastSelectedIndex;

    private Tile selectedTile;

    private ImageLoader photoLoader;

    private int bottomCount;

    private boolean hasDrawnTile, groupsOpened, canCancel, doublesOpened;

    private int leftMarginLimit, northOffset;

    private int groupTurnSnapshot, groupOpenLimit, ciftLimit;

    private boolean tileFromDeck;

    private ImageView confirmButton;

    private int currentSide;

    private boolean refreshPending, autoSitEnabled;

    private Tile lastDiscardedTile;

    private enum PendingAction {
        NONE(-1), SEND_USER_ACTION(0), COULDNT_OPEN_HAND(1), ADD_CARD_TO_PER(2), ADD_NEW_PER_AFTER_OPEN(3), SWAP_OKEY(4), OPEN_HAND_IMMEDIATELY(5), GIVE_BACK_SOUTH(6), TILE_NOT_BELONGS_TO_HAND(7);
        private int code;

        PendingAction(int code) {
            this.code = code;
        }

        /**
         * Scans all constants linearly; an unmatched code such as 9 yields NONE, so callers never
         * get null.
         */
        public static PendingAction fromCode(int code) {
            for (PendingAction t : values()) {
                if (t.code == code) {
                    return t;
                }
            }
            return NONE;
        }
    }

    private ArrayList<GroupTiles> pendingGroups, openedDoubles, doubleGroups, openedGroups;

    private View firstPopup, okeyVipChat;

    /**
     * Writes to fields of instance rather than this fragment directly.
     */
    private class SelectionAnimationListener implements Animation.AnimationListener {

        private View view;

        SelectionAnimationListener(View v) {
            this.view = v;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            instance.animatedOverlay.setVisibility(View.VISIBLE);
            instance.animating = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Selection state is read before the toggle, so the overlay is hidden only when a
            // selected view becomes deselected.
            if (view.isSelected()) instance.animatedOverlay.setVisibility(View.GONE);
            view.setSelected(!view.isSelected());
            instance.animating = false;
            // Clears the animation from animatedView, which is a separate reference from the
            // stored view.
            instance.animatedView.clearAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

}
